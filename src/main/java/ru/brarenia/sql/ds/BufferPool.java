/*
 * Reads pool settings from built-in defaults or a properties file, pushes each one into a
 * DataSourceImpl, and runs parameterized SQL for CachedRowSet objects. The row set carries the
 * statement text, parameters, paging limits and, afterwards, the results. For each query or update
 * the pool uses the row set's own connection if it has one, else borrows one from the data source
 * with the row set's or the pool's credentials. It then binds parameters, executes, writes rows,
 * counts, timings and exceptions back into the row set through the shared CachedRowSet_ helper,
 * and closes the borrowed connection. Failures are reported by a false return and an exception
 * stored in the row set rather than thrown. An optional AuditDatabase is created on demand and
 * shared with the data source, and a JVM shutdown hook registered at construction calls close()
 * unless the pool was already closed.
 */
package ru.brarenia.sql.ds;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import ru.brarenia.audit.AuditDatabase;
import ru.brarenia.logged.Log;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.sql.rowset.CachedRowSet_;
import ru.brarenia.util.Properties;
import ru.brarenia.util.Type;

/**
 * ConnectionImpl pool
 */
public class BufferPool {

    private String prefixMessage = getClass().getName() + ": ";
    /**
     * Defaults applied when no properties file is given, or when an optional property is missing
     * from the file.
     */
    public final int MAX_CONNECTIONS = 15;
    public final int ALIVED_CONNECTIONS = 1;
    public final boolean READ_ONLY = true;
    public final int REMOVE_TIMEOUT = 5; // не используется
    /**
     * Default cap on rows stored per query; getRecords uses this pool value only when the row
     * set's own max row is zero or negative.
     */
    public final int MAX_RECORDS = 3000;
    // если autoCommit=false работаем в режиме транзакции
    public final boolean AUTO_COMMIT = true;
    /**
     * These values equal the java.sql.Connection isolation constants, so a value from here or from
     * the properties file is passed unchanged to Connection.setTransactionIsolation.
     */
    public final int TRANSACTION_NONE = 0; // не используется
    public final int TRANSACTION_READ_UNCOMMITTED = 1; // чтение не фиксированных данных
    public final int TRANSACTION_READ_COMMITTED = 2; // чтение фиксированных данных
    public final int TRANSACTION_REPEATABLE_READ = 4;
    public final int TRANSACTION_SERIALIZABLE = 8;
    /**
     * By the JDBC meaning of read uncommitted, the default lets a query see changes that other
     * transactions have not yet committed.
     */
    public final int TRANSACTION_ISOLATION = TRANSACTION_READ_UNCOMMITTED;
    /**
     * Created in initBufferPool, set to null by close(), and rebuilt by getDataSource on the next
     * connection request; the setters write to it directly.
     */
    private DataSourceImpl dataSource; // Data Source
    private Log log;
    private String url;
    private String driver;
    private String user;
    private String password;
    /**
     * Copies of the settings last given to dataSource, returned by the getters; after a failed
     * file load they keep whatever they held before.
     */
    private int maxConnections;
    private int alivedConnections;
    private boolean readOnly;
    private int maxRecords;
    private boolean autoCommit;
    private int transactionIsolation;
    /**
     * Helper through which the pool writes into a CachedRowSet: its connection and credentials,
     * parameters, columns, records, update count, timing and exceptions.
     */
    private CachedRowSet_ crs_;
    /**
     * Set by close() and read by the shutdown hook, so a pool that was already closed is not
     * closed again at JVM exit.
     */
    private boolean isClose;
    /**
     * Scratch message text reused by the property check methods and by setFileProperties.
     */
    private String out;
    /**
     * Stays null until setAuditActive(true) is called; close() closes it and sets it back to null.
     */
    private AuditDatabase audit;

    /**
     * Uses the built-in defaults and a new Log; url, driver, user and password stay as the
     * placeholder until they are set.
     */
    public BufferPool() {
        initBufferPool(null, null);
    }

    /**
     * Loads the settings from the named properties file, with a new Log.
     */
    public BufferPool(String fileNameProperties) {
        initBufferPool(fileNameProperties, null);
    }

    public BufferPool(Log log) {
        initBufferPool(null, log);
    }

    public BufferPool(String fileNameProperties, Log log) {
        initBufferPool(fileNameProperties, log);
    }

    /**
     * Registers the shutdown hook first, then creates the log if none is given, the helper and the
     * data source before any setter runs, because every setter writes to dataSource. With a file
     * name, only setFileProperties fills the settings. If that file fails to load, the fields keep
     * Java defaults (null, 0, false) and nothing is pushed to dataSource.
     */
    private void initBufferPool(String fileNameProperties, Log log) {
        setHook();
        if (log == null) {
            log = new Log();
            // The log file is named after the fully qualified class name.
            log.setFileName(getClass().getName());
        }
        this.log = log;
        crs_ = new CachedRowSet_();
        dataSource = new DataSourceImpl(log);
        audit = null;

        if (fileNameProperties != null) {
            setFileProperties(fileNameProperties);
        } else {
            // Placeholder value: setDriver keeps it out of the data source, while setUrl, setUser
            // and setPassword pass it on.
            setUrl("<not set>");
            setDriver("<not set>");
            setUser("<not set>");
            setPassword("<not set>");
            setMaxConnections(MAX_CONNECTIONS);
            setAlivedConnections(ALIVED_CONNECTIONS);
            setReadOnly(READ_ONLY);
            setMaxRecords(MAX_RECORDS);
            setAutoCommit(AUTO_COMMIT);
            setTransactionIsolation(TRANSACTION_ISOLATION);
        }
    }

    /**
     * Проверка и установка свойства
     *
     * @param nameProperty имя свойства
     * @param obj value свойства
     * @return true, если поле OK
     */
    private boolean checkObligatoryProperty(String nameProperty, Object obj) {
        // Same check, with the value written to the log in clear text.
        return checkObligatoryProperty(nameProperty, obj, true);
    }

    /**
     * Проверка и установка свойства
     *
     * @param nameProperty имя свойства
     * @param obj value свойства
     * @param printValue выводить ли значение в лог
     * @return true, если поле OK
     */
    private boolean checkObligatoryProperty(String nameProperty,
                                            Object obj,
                                            boolean printValue) {
        // A null value means the property is absent: an error is logged and false is returned, so
        // the caller stores the placeholder. Otherwise the value is logged, shown as ***** when
        // printValue is false, as it is for the password.
        if (obj == null) {
            out = new StringBuffer("Property \"").append(nameProperty).append(
                    "\" not found.\n\t Buffer pool NOT set!").toString();
            logError(out);
            return false;
        } else {
            if (printValue) {
                out = new StringBuffer("Property \"").append(nameProperty).
                        append("\" = ").append(obj.toString()).toString();
            } else {
                out = new StringBuffer("Property \"").append(nameProperty).
                        append("\" = *****").toString();
            }
            logInfo(out);
        }
        return true;
    }

    /**
     * Установка свойства, которое не обязательное
     *
     * @param nameProperty имя свойства
     * @param obj value свойства
     * @param objDefault значение по умолчанию
     * @return true, если поле OK
     */
    private boolean checkNotObligatoryProperty(String nameProperty,
                                               Object obj, Object objDefault) {
        // objDefault must not be null, because its text goes into the warning. It is only reported
        // here; the caller applies the default when false is returned.
        if (obj == null) {
            out = new StringBuffer("Property \"").append(nameProperty).append(
                    "\" not found. Set value default = ").append(objDefault.
                    toString()).toString();
            logWarn(out);
            return false;
        } else {
            out = new StringBuffer("Property \"").append(nameProperty).append(
                    "\" = ").append(obj.toString()).toString();
            logInfo(out);
        }
        return true;
    }

    /**
     * Установка свойств для ConnectionImpl Pool из файла
     *
     * @param fileNameProperties имя файла с параметрами
     */
    public void setFileProperties(String fileNameProperties) {
        Properties prop;
        // Hands the pool log to Properties when one is set, so both write to the same log.
        if (log != null) {
            prop = new Properties(fileNameProperties, log);
        } else {
            prop = new Properties(fileNameProperties);
        }
        // If the file could not be loaded, no field and no data source setting changes; the else
        // branch only logs.
        if (prop.isLoad()) {
            String property;
            String s;
            Integer i;
            Boolean b;

            // Each property is read and checked, and when present it is stored both in the field
            // and in dataSource. A missing obligatory property leaves the field as the placeholder
            // and does not touch dataSource.
            property = "url";
            s = prop.getString(property);
            if (checkObligatoryProperty(property, s)) {
                url = s;
                dataSource.setDatabase(s);
            } else {
                url = "<not set>";
            }

            property = "driver";
            s = prop.getString(property);
            if (checkObligatoryProperty(property, s)) {
                driver = s;
                dataSource.setDriver(s);
            } else {
                driver = "<not set>";
            }

            property = "user";
            s = prop.getString(property);
            if (checkObligatoryProperty(property, s)) {
                user = s;
                dataSource.setUsername(s);
            } else {
                user = "<not set>";
            }

            property = "password";
            s = prop.getString(property);
            // Checked with printValue false, so the password value appears masked in the log.
            if (checkObligatoryProperty(property, s, false)) {
                password = s;
                dataSource.setPassword(s);
            } else {
                password = "<not set>";
            }

            // A missing maxConnections or alivedConnections falls back through its setter, which
            // also pushes the default to dataSource and logs it.
            property = "maxConnections";
            i = prop.getInteger(property);
            if (checkNotObligatoryProperty(property, i, new Integer(
                    MAX_CONNECTIONS))) {
                maxConnections = i.intValue();
                dataSource.setMaxConnections(i.intValue());
            } else {
                setMaxConnections(MAX_CONNECTIONS);
            }

            property = "alivedConnections";
            i = prop.getInteger(property);
            if (checkNotObligatoryProperty(property, i, new Integer(
                    ALIVED_CONNECTIONS))) {
                alivedConnections = i.intValue();
                dataSource.setAlivedConnections(i.intValue());
            } else {
                setAlivedConnections(ALIVED_CONNECTIONS);
            }

            // A missing maxRecords, transactionIsolation, readOnly or autoCommit sets only the
            // field; dataSource keeps the value it had before.
            property = "maxRecords";
            i = prop.getInteger(property);
            if (checkNotObligatoryProperty(property, i, new Integer(
                    MAX_RECORDS))) {
                maxRecords = i.intValue();
                dataSource.setMaxRecords(i.intValue());
            } else {
                maxRecords = MAX_RECORDS;
            }

            property = "transactionIsolation";
            i = prop.getInteger(property);
            if (checkNotObligatoryProperty(property, i, new Integer(
                    TRANSACTION_ISOLATION))) {
                transactionIsolation = i.intValue();
                dataSource.setTransactionIsolation(i.intValue());
            } else {
                transactionIsolation = TRANSACTION_ISOLATION;
            }

            property = "readOnly";
            b = prop.getBoolean(property);
            if (checkNotObligatoryProperty(property, b, new Boolean(
                    READ_ONLY))) {
                readOnly = b.booleanValue();
                dataSource.setReadOnly(b.booleanValue());
            } else {
                readOnly = READ_ONLY;
            }

            property = "autoCommit";
            b = prop.getBoolean(property);
            if (checkNotObligatoryProperty(property, b, new Boolean(
                    AUTO_COMMIT))) {
                autoCommit = b.booleanValue();
                dataSource.setAutoCommit(b.booleanValue());
            } else {
                autoCommit = AUTO_COMMIT;
            }

        } else {
            out = new StringBuffer("Properties NOT load from file \"").append(
                    fileNameProperties).append(
                    "\".\n\t Buffer pool NOT set!").toString();
            logError(out);
        }
    }

    /**
     * Получить Data Source, создав его при необходимости
     *
     * @return DataSource
     */
    private DataSource getDataSource() {
        // dataSource is null only after close(). A new DataSourceImpl is then built with the
        // no-argument constructor, and this code does not reapply the stored url, driver,
        // credentials or limits to it. A constructor failure is logged and null is returned.
        if (dataSource == null) {
            try {
                dataSource = new DataSourceImpl();
                logInfo("Create new Data Source");
            } catch (Exception e) {
                logError(e);
            }
        }
        return dataSource;
    }

    /**
     * Получение ConnectionImpl из пула имени по умолчанию
     *
     * @param set CacheRowSet
     * @return ConnectionImpl connection
     */
    public ConnectionImpl getConnection(CachedRowSet set) {
        // Borrows a connection with the pool's configured user and password.
        return getConnection(user, password, set);
    }

    /**
     * Получение ConnectionImpl из пула имени пользователя user
     *
     * @param user String
     * @param password String
     * @param set CacheRowSet
     * @return ConnectionImpl connection
     */
    public ConnectionImpl getConnection(String user, String password,
                                        CachedRowSet set) {
        // Returns null when the data source gives no connection or throws. When it throws, the
        // exception is also stored in the row set so the caller can read it.
        ConnectionImpl con = null;
        try {
            con = getDataSource().getConnection(user,
                password, set);
            if (con == null) {
                logError("Connection NOT provided form pool");
                return null;
            }
        } catch (Exception e) {
            crs_.setException(set, e);
            logError("Connection not provided form pool");
        }
        return con;
    }

    /**
     * Закрыть ConnectiоnImpl
     *
     * @param con ConnectionImpl connection
     */
    public void closeConnection(Connection con) {
        // A null connection is ignored; close failures are logged and swallowed.
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
                logError("Connection not close");
            }
        }
    }

    /**
     * Передача параметров в SQL
     *
     * @param prepareStm PreparedStatement
     * @param set CachedRowSet
     * @return boolean
     */
    private boolean setParameters(PreparedStatement prepareStm,
                                  CachedRowSet set) {
        // Returns true on error, the reverse of the public query methods. Parameters are bound in
        // order by their 1-based JDBC index, each with the typed setter its branch casts to, and
        // setObject for anything else. Only SQLException is caught here.
        Type type = new Type();
        boolean error = false;
        try {
            // The first SQLException stops binding; parameters already bound stay set, but callers
            // then skip execution because true is returned.
            for (int j = 0; j < crs_.getCountParameter(set); j++) {
                Object obj = crs_.getParameter(set, j + 1);
                if (type.isInteger(obj)) {
                    prepareStm.setInt(j + 1, ((Integer) obj).intValue());
                } else if (type.isString(obj)) {
                    prepareStm.setString(j + 1, (String) obj);
                } else if (type.isLong(obj)) {
                    prepareStm.setLong(j + 1, ((Long) obj).longValue());
                } else if (type.isFloat(obj)) {
                    prepareStm.setFloat(j + 1, ((Float) obj).floatValue());
                } else if (type.isDouble(obj)) {
                    prepareStm.setDouble(j + 1, ((Double) obj).doubleValue());
                } else {
                    prepareStm.setObject(j + 1, obj);
                }
            }
        } catch (SQLException sqle) {
            error = true;
            logError(sqle);
            crs_.setException(set, sqle);
        }
        return error;
    }

    /**
     * Печать на экран SQL-запроса
     *
     * @param method String
     * @param set CachedRowSet
     */
    private void printSQLAndParameters(String method, CachedRowSet set) {
        // Written at debug level and to the console, with the parameters as the row set renders
        // them.
        logDebug(new StringBuffer("SQL:\n\t").append(set.getSQLAndParameters()).
                 toString());
    }

    /**
     * Изменения в БД с завершением транзакции, если autoCommit = true
     *
     * @param set CachedRowSet
     * @return boolean
     */
    public boolean updateQuery(CachedRowSet set) {
        // Timing starts before the connection is obtained, so the stored time includes borrowing
        // it.
        long timeBegin = System.currentTimeMillis();
        String method = "updateQuery(CachedRowSet)";
        Connection con;
        PreparedStatement prepareStm = null;
        String sql;
        boolean error = false;

        // A connection already assigned to the row set is used as it is. Otherwise credentials
        // carried by the row set are preferred over the pool's, but only when both user and
        // password are non-null.
        con = crs_.getConnection(set);
        String user = crs_.getUserName(set);
        String password = crs_.getPassword(set);

        if (con == null) {
            if (user != null && password != null) {
                con = getConnection(user, password, set);
            } else {
                con = getConnection(set);
            }
        }
        if (con != null) {
            try {
                sql = set.getSQL();
                if (sql == null) {
                    Exception e = new Exception("SQL = NULL!");
                    crs_.setException(set, e);
                    log.debug("SQL = NULL!");
                    log.error("SQL = NULL!");
                    log.console("SQL = NULL!");
                    error = true;
                } else {
                    prepareStm = con.prepareStatement(sql);
                    error = setParameters(prepareStm, set);
                    if (!error) {
                        printSQLAndParameters(method, set);
                        // The count is reset to -1 first, so if executeUpdate throws, the row set
                        // shows -1 rather than the count of an earlier statement.
                        crs_.setCountUpdateRow(set, -1);
                        crs_.setCountUpdateRow(set, prepareStm.executeUpdate());
                        logInfo(new StringBuffer("Update SQL: ").append(set.
                                getCountUpdateRow()).append(" records").
                                toString());
                    }
                }
            } catch (Exception e) {
                logError(e);
                crs_.setException(set, e);
                logError(new StringBuffer(method).append(" Error").toString());
                logError(new StringBuffer("SQL:\n\t").append(set.
                        getSQLAndParameters()).toString());
                logError(e);
                error = true;
            }

            // аудит
            try {
                if (audit != null) {
                    audit.isActive();
                }
            } catch (Exception e) {
                log.error(new StringBuffer("Audit Exception (").append(method).
                          append("):").toString());
                logError(e);
            }

            // Закрыть statement
            try {
                // Reached even after a failed execute, because the catch above does not return, so
                // the statement is always closed once it was prepared.
                if (prepareStm != null) {
                    prepareStm.close();
                }
            } catch (Exception e) {
                logError(new StringBuffer(method).append(" Error: close statement").
                         toString());
                logError(e);
                crs_.setException(set, e);
                error = true;
            }

            // Закрыть Connection, если ConnectionImpl не назначен в CachedRowSet
            try {
                // A connection carried by the row set belongs to the caller, who must close it; a
                // connection borrowed by this call is closed here.
                if (!set.isConnection()) {
                    con.close();
                }
            } catch (Exception e) {
                logError(new StringBuffer(method).append(" Error: close connection").
                         toString());
                logError(e);
                crs_.setException(set, e);
                error = true;
            }
        } else {
            // No connection was obtained; getConnection has already logged the cause and, if an
            // exception was thrown, stored it in the row set.
            error = true;
        }
        // Time is written only on success, so a failed call leaves whatever timing the row set
        // held before.
        if (!error) {
            long time = System.currentTimeMillis() - timeBegin;
            crs_.setTimeExecuteSQL(set, time);
            logInfo(new StringBuffer("Update SQL: ").append(set.
                    getTimeExecuteSQL()).append(" ms").toString());
        }
        return (!error);
    }

    /**
     * Выполнить запрос к БД с режимом изоляции транзакций пула
     *
     * @param set CachedRowSet
     * @return boolean
     */
    public boolean executeQuery(CachedRowSet set) {
        // Uses the pool's configured isolation, as set by setFileProperties or
        // setTransactionIsolation.
        return executeQuery(set, transactionIsolation);
    }

    /**
     * Выполнить запрос к БД
     *
     * @param set CachedRowSet
     * @param transactionIsolation int
     * @return boolean
     */
    public boolean executeQuery(CachedRowSet set, int transactionIsolation) {
        // Returns true on success. Old records are cleared first, so paging and the record cap
        // count only rows from this query.
        long timeBegin = System.currentTimeMillis();
        ConnectionImpl con = null;
        String method = "executeQuery(CachedRowSet)";
        boolean error = false;
        crs_.clearRecords(set);

        con = crs_.getConnection(set);
        String user = crs_.getUserName(set);
        String password = crs_.getPassword(set);
        if (con == null) {
            if (user != null && password != null) {
                con = getConnection(user, password, set);
            } else {
                con = getConnection(set);
            }
        }

        if (con != null) {
            try {
                // Isolation is set on every call, so a connection that the row set keeps and
                // reuses takes this call's level. A failure here marks the call failed, but the
                // query still runs.
                con.setTransactionIsolation(transactionIsolation);
            } catch (SQLException sqle) {
                logError(new StringBuffer(method).
                         append(" Error: set transaction isolation").toString());
                logError(sqle);
                crs_.setException(set, sqle);
                error = true;
            }

            try {
                // With auditing active, the connection's audit record is filled by field index
                // before and after execution. FIELD_MESSAGE is overwritten step by step and ends
                // as "Execute END". The parameters are copied into a new Vector in 1-based order.
                if (audit != null && audit.isActive()) {
                    Vector auditRecord = con.getAuditRecord();
                    auditRecord.set(audit.FIELD_TIME_START_EXECUTE, new Long(System.
                            currentTimeMillis()));
                    auditRecord.set(audit.FIELD_MESSAGE, "Prepare SQL...");
                    auditRecord.set(audit.FIELD_SQL_TEXT, set.getSQL());
                    Vector param = new Vector();
                    for (int j = 0; j < crs_.getCountParameter(set); j++) {
                        param.add(
                                crs_.getParameter(set, j + 1));
                    }
                    auditRecord.set(audit.FIELD_SQL_PARAMETERS, param);
                    auditRecord.set(audit.FIELD_MESSAGE, "Execute SQL...");

                    // выполняем SQL
                    error = getRecords(set, con) || error;

                    // The end time, the exception stored in the row set and the connection
                    // warnings are captured after the rows have been read.
                    auditRecord.set(audit.FIELD_TIME_END_EXECUTE, new Long(System.
                            currentTimeMillis()));
                    auditRecord.set(audit.FIELD_SQL_EXCEPTION, set.getException());
                    auditRecord.set(audit.FIELD_SQL_WARNING, con.getWarnings());
                    auditRecord.set(audit.FIELD_MESSAGE, "Execute END");
                } else {
                    // getRecords comes first in the OR, so it always runs, and an earlier
                    // isolation error is still kept.
                    error = getRecords(set, con) || error;
                }
            } catch (Exception e) {
                // An exception from the audit calls is logged but does not set error by itself.
                log.error(new StringBuffer("Audit Exception (").append(method).
                          append("):").toString());
                logError(e);
            }

            // Закрыть Connection, если ConnectionImpl не назначен в CachedRowSet
            try {
                // Same ownership rule as in updateQuery: only a connection borrowed by this call
                // is closed.
                if (!set.isConnection()) {
                    con.close();
                }
            } catch (Exception e) {
                logError(new StringBuffer(method).
                         append(" Error: close connection").toString());
                logError(e);
                crs_.setException(set, e);
                error = true;
            }
        } else {
            error = true;
        }
        if (!error) {
            // The time covers clearing, borrowing, setting isolation, audit bookkeeping and
            // fetching.
            crs_.setTimeExecuteSQL(set, System.currentTimeMillis() - timeBegin);
            logInfo(new StringBuffer("Select: ").append(set.size()).
                    append(" records").toString());
            logInfo(new StringBuffer("Select SQL: ").append(set.
                    getTimeExecuteSQL()).append(" ms").toString());
        }
        return (!error);
    }

    /**
     * Получить записи из БД
     *
     * @param set CachedRowSet
     * @param con ConnectionImpl
     * @return boolean
     */
    private boolean getRecords(CachedRowSet set, Connection con) {
        // Returns true on error. With a null connection nothing runs and false is returned;
        // executeQuery passes only a non-null connection. The statement is closed in finally, so
        // it is released on every path.
        boolean error = false;
        String method = "executeQuery(CachedRowSet, Connection)";
        String sql;

        if (con != null) {
            PreparedStatement prepareStm = null;
            try {
                sql = set.getSQL();
                // Missing SQL text is recorded as an exception in the row set, and no statement is
                // prepared.
                if (sql == null) {
                    Exception e = new Exception("SQL = NULL!");
                    crs_.setException(set, e);
                    log.debug("SQL = NULL!");
                    log.error("SQL = NULL!");
                    log.console("SQL = NULL!");
                    error = true;
                } else {
                    prepareStm = con.prepareStatement(sql);
                    error = setParameters(prepareStm, set);
                    if (!error) {
                        printSQLAndParameters(method, set);
                        error = getRecords(prepareStm, set);
                    }
                }
            } catch (Exception e) {
                logError(new StringBuffer(method).append(" Error").toString());
                logError(new StringBuffer("SQL:\n\t").append(set.
                        getSQLAndParameters()).toString());
                logError(e);
                crs_.setException(set, e);
                error = true;
            } finally {
                // Закрыть statement
                try {
                    if (prepareStm != null) {
                        prepareStm.close();
                    }
                } catch (Exception e) {
                    logError(new StringBuffer(method).append(" Error").toString());
                    logError(e);
                    crs_.setException(set, e);
                    error = true;
                }
            }
        }
        return error;
    }

    /**
     * Получение записей из PreparedStatement в ResultSet
     *
     * @param prepareStm PreparedStatement
     * @param set CacheRowSet
     * @return boolean
     */
    private boolean getRecords(PreparedStatement prepareStm, CachedRowSet set) {
        // Returns true on error. Column names and type names are appended for every column before
        // any row is read. Rows are counted from 0: rows before the start row are skipped, and
        // later rows are stored until set.size() reaches the cap. Example: start row 10 and max
        // row 5 over 100 rows skips rows 0 to 9, stores rows 10 to 14, and still steps through
        // rows 15 to 99 without storing them.
        boolean error = false;
        long fromRecord;
        long maxRecords;
        long curRecord;
        int column;
        ResultSet resultSet = null;
        ResultSetMetaData resultMT = null;
        try {
            resultSet = prepareStm.executeQuery();
            resultMT = resultSet.getMetaData();
            for (column = 1; column <= resultMT.getColumnCount(); column++) {
                crs_.addColumnName(set, resultMT.getColumnName(column));
                crs_.addColumnTypeName(set, resultMT.getColumnTypeName(column));
            }

            fromRecord = set.getStartRow();
            maxRecords = set.getMaxRow();
            // Zero or a negative max row means the pool's maxRecords applies, 3000 unless
            // configured otherwise.
            if (maxRecords <= 0) {
                maxRecords = getMaxRecords();
            }
            curRecord = 0;

            // выборка записей из БД
            while (resultSet.next()) {
                if (curRecord >= fromRecord) {
                    if (set.size() < maxRecords) {
                        Vector record = new Vector();
                        error = getRecord(resultSet, resultMT, record, set);
                        if (error) {
                            // A failed row read stops fetching; the partial row is not added, and
                            // rows stored before it remain.
                            break;
                        }
                        // добавляем записи в буфер
                        crs_.addRocord(set, record);
                    }
                }
                curRecord++;
            }
        } catch (Exception e) {
            logError(e);
            crs_.setException(set, e);
            error = true;
        } finally {
            // The result set is closed even after a failure, and a close error also marks the call
            // failed.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                logError(e);
                crs_.setException(set, e);
                error = true;
            }
        }
        return (error);
    }

    /**
     * получение записи из ResultSet
     *
     * @param resultSet ResultSet
     * @param resultMT ResultSetMetaData
     * @param rec Vector
     * @param set CacheRowSet
     * @return boolean
     */
    private boolean getRecord(ResultSet resultSet, ResultSetMetaData resultMT,
                              Vector rec, CachedRowSet set) {
        // Appends each column value in 1-based column order as getObject returns it. Returns true
        // on error, leaving rec partly filled.
        boolean error = false;
        int columnCount;
        int column;
        try {
            columnCount = resultMT.getColumnCount();
            // получение записи из ResultSet
            for (column = 1; column <= columnCount; column++) {
                rec.add(resultSet.getObject(column));
            }
        } catch (Exception e) {
            logError(e);
            crs_.setException(set, e);
            error = true;
        }
        return (error);
    }

    /**
     * Получить количество поддерживаемых соединений
     *
     * @return int
     */
    public int getAlivedConnections() {
        return alivedConnections;
    }

    /**
     * Установить количество поддерживаемых соединений
     *
     * @param alivedConnections int
     */
    public void setAlivedConnections(int alivedConnections) {
        // Each setter updates the field, forwards the value to dataSource and logs it; dataSource
        // is dereferenced directly, so these setters need a pool that has not been closed.
        this.alivedConnections = alivedConnections;
        dataSource.setAlivedConnections(alivedConnections);
        logInfo(new StringBuffer("Set alived connections = ").append(
                alivedConnections).toString());
    }

    /**
     * Получить автоустановку авто-выполнения транзакции
     *
     * @return boolean
     */
    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * Установить автоустановку авто-выполнения транзакции (true)
     * Если autoCommit = false работаем в режиме транзакции
     *
     * @param autoCommit boolean
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        dataSource.setAutoCommit(autoCommit);
        logInfo(new StringBuffer("Set auto commit = ").append(autoCommit).
                toString());
    }

    /**
     * Получить название драйвера
     *
     * @return String
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Установить название драйвера
     *
     * @param driver String
     */
    public void setDriver(String driver) {
        this.driver = driver;
        // driver must not be null, since equals is called on it. The placeholder is kept in the
        // field and logged but not given to the data source.
        if (!driver.equals("<not set>")) {
            dataSource.setDriver(driver);
        }
        logInfo(new StringBuffer("Set driver = ").append(driver).toString());
    }

    /**
     * Получить максимальное число соединений
     *
     * @return int
     */
    public int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Установить максимальное число соединений
     *
     * @param maxConnections int
     */
    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
        dataSource.setMaxConnections(maxConnections);
        logInfo(new StringBuffer("Set max connections = ").
                append(maxConnections).toString());
    }

    /**
     * получить максимальное количество записей из БД
     *
     * @return int
     */
    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * Установить максимальное количество записей из БД
     *
     * @param maxRecords int
     */
    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
        dataSource.setMaxRecords(maxRecords);
        logInfo(new StringBuffer("Set max records = ").append(maxRecords).
                toString());
    }

    /**
     * Получить пароль доступа
     *
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Установить пароль доступа
     *
     * @param password String
     */
    public void setPassword(String password) {
        this.password = password;
        dataSource.setPassword(password);
        // Only asterisks are logged here, not the value.
        logInfo("Set password = ****");
    }

    /**
     * Получить режим read only
     *
     * @return boolean
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Установить режим read only
     *
     * @param readOnly boolean
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        dataSource.setReadOnly(readOnly);
        logInfo(new StringBuffer("Set read only = ").append(readOnly).toString());
    }

    /**
     * Получить режим изоляции транзакций
     *
     * @return int
     */
    public int getTransactionIsolation() {
        return transactionIsolation;
    }

    /**
     * Установить режим изоляции транзакций
     * Возможные значения: <br>
     * TRANSACTION_NONE = 0; // не используется <br>
     * TRANSACTION_READ_UNCOMMITTED = 1; // чтение не фиксированных данных <br>
     * TRANSACTION_READ_COMMITTED = 2; // чтение фиксированных данных <br>
     * TRANSACTION_REPEATABLE_READ = 4; <br>
     * TRANSACTION_SERIALIZABLE = 8; <br>
     *
     * @param transactionIsolation int
     */
    public void setTransactionIsolation(int transactionIsolation) {
        this.transactionIsolation = transactionIsolation;
        // Any int is accepted and passed on; the listed constants are the meaningful values.
        dataSource.setTransactionIsolation(transactionIsolation);
        logInfo(new StringBuffer("Set transaction isolation = ").
                append(transactionIsolation).toString());
    }

    /**
     * Получить URL адрес БД
     *
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * Установить URL адрес БД
     *
     * @param url String
     */
    public void setUrl(String url) {
        this.url = url;
        dataSource.setDatabase(url);
        logInfo(new StringBuffer("Set url = ").append(url).toString());
    }

    /**
     * Получить имя пользователя
     *
     * @return String
     */
    public String getUser() {
        return user;
    }

    /**
     * Установить имя пользователя
     *
     * @param user String
     */
    public void setUser(String user) {
        this.user = user;
        dataSource.setUsername(user);
        logInfo(new StringBuffer("Set user = ").append(user).toString());
    }

    /**
     * Установить класс обработки логов
     *
     * @param log Log
     */
    public void setLog(Log log) {
        // Replaces the log for both the pool and its data source. The private log helpers check
        // for null and then write nothing.
        this.log = log;
        dataSource.setLog(log);
    }

    /**
     * Debug опции
     *
     * @param info String
     */
    private void logDebug(String info) {
        if (log != null) {
            // Debug messages carry the class name prefix in both the debug log and the console.
            info = new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString();
            log.debug(info);
            log.console(info);
        }
    }

    /**
     * Info опции
     *
     * @param info String
     */
    private void logInfo(String info) {
        if (log != null) {
            // Info messages go to the debug log and the console with the class name prefix, and
            // without the prefix to the info log.
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
            log.info(info);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
        }
    }

    /**
     * Warn опции
     *
     * @param info String
     */
    private void logWarn(String info) {
        if (log != null) {
            // Warnings are written to the info and warn logs, and with the prefix to the debug log
            // and the console.
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
            log.info(info);
            log.warn(info);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
        }
    }

    /**
     * Error опции
     *
     * @param info String
     */
    private void logError(String info) {
        if (log != null) {
            // Errors go to the debug log and the console with the prefix, and without it to the
            // error log.
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
            log.error(info);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(
                    info).toString());
        }
    }

    /**
     * Error опции
     *
     * @param t Throwable
     */
    private void logError(Throwable t) {
        if (log != null) {
            // The throwable goes to the debug, error and console outputs as the Log class renders
            // it.
            log.debug(t);
            log.error(t);
            log.console(t);
        }
    }

    /**
     * Закрыть buffer pool и все соединения
     */
    public void close() {
        // Synchronized on the pool, the same lock the shutdown hook takes, so a hook and an
        // explicit close do not run this body at once. The log is cleared after the closing
        // message, so later helper messages are dropped, and isClose makes the hook skip this
        // pool.
        synchronized (this) {
            if (dataSource != null) {
                dataSource.close();
            }
            dataSource = null;
            String out = "Buffer pool close";
            // With no log left, the message goes to standard output instead.
            if (log != null) {
                logInfo(out);
            } else {
                System.out.println(out);
            }
            log = null;
            // флаг, что соединения уже закрыты
            isClose = true;
            if (audit != null) {
                audit.close();
            }
            audit = null;
        }
    }

    /**
     * Получить класс аудита БД
     *
     * @return AuditDatabase
     */
    public AuditDatabase getAudit() {
        return audit;
    }

    /**
     * Установить состояние аудита
     *
     * @param auditActive boolean
     */
    public void setAuditActive(boolean auditActive) {
        // An existing audit object is switched on or off. A new one is created and handed to the
        // data source only when enabling, so turning auditing off before one exists leaves audit
        // null.
        if (audit != null) {
            audit.setActive(auditActive);
        } else {
            if (auditActive) {
                audit = new AuditDatabase();
                audit.setActive(auditActive);
                dataSource.setAudit(audit);
            }
            // не создаем audit, если аудит не включается
        }
    }

    /**
     * Получить состояние аудита БД. Если audit не назначен, то
     * вернет false
     *
     * @return boolean
     */
    public boolean isAuditActive() {
        if (audit != null) {
            return audit.isActive();
        } else {
            return false;
        }
    }

    /**
     * Создаем shutdown hook. Closes the connections at the time of JVM shutdown
     */
    static class ShutdownHook extends Thread {

        /**
         * Pool to close at JVM exit; since the runtime holds the registered hook, this reference
         * keeps the pool reachable until then.
         */
        BufferPool bp;

        public ShutdownHook(BufferPool bp) {
            this.bp = bp;
        }

        /**
         * Reads isClose before taking the lock, then logs and calls close(), which takes the same
         * lock again; Java monitors are reentrant, so this does not block.
         */
        public void run() {
            if (bp != null) {
                if (!bp.isClose) {
                    synchronized (bp) {
                        String out = "Shutdown hook for BufferPool...";
                        if (bp.log != null) {
                            bp.logInfo(out);
                        } else {
                            System.out.println(out);
                        }
                        bp.close();
                    }
                }
            }
        }
    }

    /**
     * Закрыть buffer pool при сборке мусора
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        // Calls close() even if the pool was already closed; close() checks dataSource and audit
        // for null, so a second call only logs or prints the closing message.
        this.close();
        super.finalize();
    }

    /**
     * Создаем shutdown hook. Closes the connections at the time of JVM shutdown
     */
    private void setHook() {
        // Called first in initBufferPool, so each pool instance registers its own hook with the
        // runtime.
        ShutdownHook shutdownHook = new ShutdownHook(this);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
        isClose = false;
    }
}
