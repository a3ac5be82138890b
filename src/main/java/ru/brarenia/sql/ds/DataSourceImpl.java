/*
 * Keeps a pool of JDBC connections grouped by user name. getConnection first asks findConnection
 * for an open free connection of that user; otherwise it opens a new one through DriverManager. It
 * then applies the configured auto-commit, read-only and isolation settings and records the
 * connection in usedConnections. removeToFree moves a connection from usedConnections back to
 * freeConnections, and removeCloseConnection drops one from the free list. The constructor
 * registers a shutdown hook, and close sets the destroy flag so no further connection is handed
 * out, then wakes threads waiting on each free connection and detaches the log.
 */
package ru.brarenia.sql.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import ru.brarenia.audit.AuditDatabase;
import ru.brarenia.logged.Log;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.sql.rowset.CachedRowSet_;

class DataSourceImpl implements DataSource {

    /**
     * Static, so every instance shares it; getThreads returns this group, not the threads field.
     */
    private static final ThreadGroup GROUP = new ThreadGroup("DataSource group");
    private final boolean DEBUG = true;
    /**
     * Defaults copied into maxRecords, countRecords and fromRecord by initDataSourceImpl; this
     * class only stores and returns those values.
     */
    private final long MAX_RECORDS = 3000L;
    private final long COUNT_RECORDS = -1L;
    private final long FROM_RECORD = 0L;
    /**
     * Milliseconds, matching the unit setRemoveTimeout converts seconds into.
     */
    private static final long DEFAULT_REMOVE_TIMEOUT = 30000L;
    private String database,
            username,
            password;
    private ThreadGroup threads;
    /**
     * High-water mark of usedConnections.size(), raised in getConnection and never lowered.
     */
    private int infoMaxConnections;
    /**
     * Caps only connections in use; free pooled connections are not counted against it.
     */
    private int maxConnections;
    private int alivedConnections;
    private long maxRecords;
    private long countRecords;
    private long fromRecord;
    private Vector freeConnections,
            usedConnections;
    private boolean autoCommit,
            readOnly;
    private int transactionIsolation;
    /**
     * Once true, findConnection reuses nothing and getConnection creates nothing, so both return
     * null.
     */
    private boolean destroy;
    private long removeTimeout;
    private Log log;
    private AuditDatabase audit;
    private boolean isClose = false;
    private CachedRowSet_ crs_;

    public DataSourceImpl() {
        initDataSourceImpl(null);
    }

    public DataSourceImpl(Log log) {
        initDataSourceImpl(log);
    }

    /**
     * Each call registers another shutdown hook and replaces both vectors, dropping whatever they
     * held. With no log given, a new Log is created whose file name is this class's name.
     */
    public void initDataSourceImpl(Log log) {
        this.setHook();
        infoMaxConnections = 0;
        freeConnections = new Vector();
        usedConnections = new Vector();
        autoCommit = true;
        readOnly = true;
        transactionIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
        destroy = false;
        maxConnections = 5;
        alivedConnections = 0;
        removeTimeout = DEFAULT_REMOVE_TIMEOUT;  //30 sec.
        maxRecords = MAX_RECORDS;
        countRecords = COUNT_RECORDS;
        fromRecord = FROM_RECORD;
        crs_ = new CachedRowSet_();
        if (log == null) {
            log = new Log();
            log.setFileName(this.getClass().getName());
        }
        this.log = log;
        this.audit = null;
    }

    ThreadGroup getThreads() {
        return GROUP;
    }

    public int getLoginTimeout()
            throws SQLException {
        return DriverManager.getLoginTimeout();
    }

    public void setLoginTimeout(int seconds)
            throws SQLException {
        DriverManager.setLoginTimeout(seconds);
    }

    /**
     * Lock order here is this, then usedConnections, then freeConnections; getConnection takes
     * this before usedConnections, so keep that order to avoid deadlock.
     */
    synchronized void removeToFree(ConnectionImpl connection) {
        synchronized (usedConnections) {
            usedConnections.remove(connection);
        }
        synchronized (freeConnections) {
            freeConnections.add(connection);
        }
    }

    synchronized void removeCloseConnection(ConnectionImpl connection) {
        synchronized (freeConnections) {
            freeConnections.remove(connection);
        }
    }

    /**
     * Scans the free list for the first connection whose user name equals userName and that
     * reports itself open. That connection is taken out of the list and returned; otherwise the
     * method returns null. A null userName never matches.
     */
    private synchronized ConnectionImpl findConnection(String userName) {
        ConnectionImpl connection = null,
                freeConnection;
        if (freeConnections.size() > 0 && destroy == false) {
            Vector isClosedConnections = new Vector();
            synchronized (freeConnections) {
                Enumeration enumeration = freeConnections.elements();
                while (connection == null && enumeration.hasMoreElements() == true) {
                    freeConnection = (ConnectionImpl) enumeration.nextElement();
                    if (freeConnection.getUserName().equals(userName) == true) {
                        try {
                            // A closed match is not returned; it is collected and closed after the
                            // free-list lock is released.
                            if (freeConnection.isClosed() == false) {
                                connection = freeConnection;
                            } else {
                                isClosedConnections.add(freeConnection);
                            }
                        } catch (Exception e) {
                            logError(this.getClass().getName() + ".findConnection(userName):");
                            logError(e);
                        }
                    }
                }
                // Wakes any thread waiting on the chosen connection's monitor and bumps the count
                // that getConnection later logs, before the connection leaves the free list.
                if (connection != null) {
                    synchronized (connection) {
                        connection.notify();
                    }
                    connection.incrementCount();
                    freeConnections.remove(connection);
                }
            }
            if (isClosedConnections.size() > 0) {
                Enumeration enumeration = isClosedConnections.elements();
                while (enumeration.hasMoreElements() == true) {
                    ConnectionImpl isClosed = (ConnectionImpl) enumeration.nextElement();
                    synchronized (isClosed) {
                        isClosed.notify();
                    }
                    isClosed.closeConnection();
                }
            }
        }
        return (connection);
    }

    /**
     * Any failure is only logged; getConnection still adds the connection to usedConnections with
     * whatever settings took effect.
     */
    private void setDefaultParameters(Connection connection) {
        try {
            connection.setAutoCommit(autoCommit);
            connection.setReadOnly(readOnly);
            connection.setTransactionIsolation(transactionIsolation);
        } catch (Exception exception) {
            logError(exception);
        }
    }

    /**
     * Uses the username and password set on this data source.
     */
    public ConnectionImpl getConnection(CachedRowSet crs) {
        return getConnection(username, password, crs);
    }

    /**
     * Returns a pooled or new connection, or null when the pool is destroyed, the limit is
     * reached, credentials are missing or opening fails. In the last case the exception is also
     * passed to crs through crs_.
     */
    public synchronized ConnectionImpl getConnection(String userName, String password, CachedRowSet crs) {
        ConnectionImpl connection = null;
        try {
            connection = findConnection(userName);
            if (destroy == false) {
                if (connection == null) {
                    // With maxConnections 5 and five connections in use, a sixth request for a
                    // user with no free connection logs a warning and gets null. A request that
                    // findConnection can serve skips this check.
                    if (usedConnections.size() >= maxConnections) {
                        logWarn("Limit connection (" + usedConnections.size() +
                                "), try later: " + database + ":" + userName);
                        return connection;
                    }
                    if (database == null || userName == null || password == null) {
                        logError("Error!\ndatabase = " + database + "\nusername = " + userName + "\npassword = *****");
                        return connection;
                    }
                    // DriverManager applies the login timeout set by setLoginTimeout; an
                    // SQLException here falls to the catch below.
                    connection = new ConnectionImpl(this, DriverManager.getConnection(database, userName, password), userName);
                    logInfo("Create new connection to database: " +
                            connection.getIdConnection() + " " + database + ":" + userName);
                } else {
                    logInfo("Get connection from pools:         " +
                            connection.getIdConnection() + " " + database + ":" + connection.getCount());
                    // On reuse, the current audit record is closed off as "Next" and flagged for
                    // removal. A fresh record from audit.addRecord then takes over the connection
                    // id, creation time and user, and becomes the connection's record.
                    if (audit != null && audit.isActive() == true) {
                        Vector auditRecordNext = audit.addRecord();
                        Vector auditRecord = connection.getAuditRecord();
                        synchronized (auditRecord) {
                            /*
                             *  auditRecord
                             *  Mark for record
                             */
                            auditRecord.set(audit.FIELD_MESSAGE, "Used more...");
                            auditRecord.set(audit.FIELD_CONNECT_STATUS, "Next");
                            synchronized (auditRecordNext) {
                                // carry the identifying fields over to the next audit record
                                auditRecordNext.set(audit.FIELD_CONNECT_ID, auditRecord.get(audit.FIELD_CONNECT_ID));
                                auditRecordNext.set(audit.FIELD_TIME_CREATE_CONNECTION, auditRecord.get(audit.FIELD_TIME_CREATE_CONNECTION));
                                auditRecordNext.set(audit.FIELD_MESSAGE, "Wait use...");
                                auditRecordNext.set(audit.FIELD_USER, auditRecord.get(audit.FIELD_USER).toString());
                                auditRecordNext.set(audit.FIELD_CONNECT_STATUS, "Wait use");
                                auditRecord.set(audit.FIELD_FLAG_REMOVE, new Boolean(true));
                                connection.setAuditRecord(auditRecordNext);
                            }
                        }
                    }
                }
                // Reused and new connections alike get the default parameters again, so settings
                // changed by a previous user are reset.
                synchronized (usedConnections) {
                    setDefaultParameters(connection);
                    usedConnections.add(connection);
                }
                if (usedConnections.size() > infoMaxConnections) {
                    infoMaxConnections = usedConnections.size();
                }
            }

        } catch (Exception exception) {
            crs_.setException(crs, exception);
            logError(exception);
        }
        return (connection);
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return (database);
    }

    /**
     * Loading the class lets a JDBC driver register itself with DriverManager; failures go to
     * System.err, not the log.
     */
    public void setDriver(String driver) {
        if (driver != null) {
            try {
                Class.forName(driver).newInstance();
            } catch (Exception exception) {
                exception.printStackTrace(System.err);
            }
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return (password);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return (username);
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setTransactionIsolation(int transactionIsolation) {
        this.transactionIsolation = transactionIsolation;
    }

    /**
     * Returns milliseconds, so after setRemoveTimeout(30) this returns 30000.
     */
    public int getRemoveTimeout() {
        return (int) removeTimeout;
    }

    public void setRemoveTimeout(int seconds) {
        removeTimeout = seconds * 1000L;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setAlivedConnections(int alivedConnections) {
        this.alivedConnections = alivedConnections;
    }

    public int getAlivedConnections() {
        return alivedConnections;
    }

    public void setMaxRecords(long maxRecords) {
        this.maxRecords = maxRecords;
    }

    public long getMaxRecords() {
        return maxRecords;
    }

    public void setCountRecords(long countRecords) {
        this.countRecords = countRecords;
    }

    public long getCountRecords() {
        return countRecords;
    }

    public void setFromRecord(long fromRecord) {
        this.fromRecord = fromRecord;
    }

    public long getFromRecord() {
        return fromRecord;
    }

    public int getFreeConnections() {
        return (freeConnections.size());
    }

    public int getInfoMaxConnections() {
        return infoMaxConnections;
    }

    /**
     * Counts in-use plus free connections; connections being closed after findConnection are no
     * longer in either list.
     */
    public int getCountConnections() {
        return (usedConnections.size() + freeConnections.size());
    }

    public boolean getDestroy() {
        return (destroy);
    }

    /**
     * destroy is set first so concurrent findConnection calls stop reusing connections. The free
     * connections stay in the list and are only notified, not closed here.
     */
    protected void close() {
        destroy = true;
        if (freeConnections.size() > 0) {
            synchronized (freeConnections) {
                Enumeration enumeration = freeConnections.elements();
                while (enumeration.hasMoreElements()) {
                    ConnectionImpl connection = (ConnectionImpl) enumeration.nextElement();
                    synchronized (connection) {
                        connection.notify();
                    }
                }
            }
        }
        // The log is nulled and isClose set under the instance lock, so the shutdown hook sees a
        // consistent state and skips a second close.
        synchronized (this) {
            String out = "Data source close";
            if (log != null) {
                logInfo(out);
            } else {
                System.out.println(out);
            }
            log = null;
            isClose = true;
        }
    }

    /**
     * Closes the pool when the object is garbage collected.
     */
    protected void finalize()
            throws Throwable {
        close();
        super.finalize();
    }

    public void setLog(Log log) {
        this.log = log;
    }

    protected Log getLog() {
        return (log);
    }

    /**
     * Info messages go to the debug and info outputs; warnings and errors below also go to the
     * console.
     */
    private void logInfo(String out) {
        log.debug(out);
        log.info(out);
    }

    private void logWarn(String out) {
        log.debug(out);
        log.warn(out);
        log.console(out);
    }

    void logError(String out) {
        log.debug(out);
        log.error(out);
        log.console(out);
    }

    private void logError(Throwable out) {
        log.debug(out);
        log.error(out);
        log.console(out);
    }

    /**
     * Called once per initDataSourceImpl; the hook holds a reference to this instance until the
     * JVM exits.
     */
    private void setHook() {
        ShutdownHook shutdownHook = new ShutdownHook(this);
        Runtime.getRuntime().addShutdownHook(shutdownHook);
        isClose = false;
    }

    /**
     * Runs at JVM shutdown and closes the data source unless close has already run.
     */
    class ShutdownHook extends Thread {

        DataSourceImpl ds;

        public ShutdownHook(DataSourceImpl ds) {
            this.ds = ds;
        }

        public void run() {
            // isClose and log here are the enclosing instance's fields, which is the same object
            // as ds since setHook passes this. The ds lock is reentered by close.
            if (ds != null && isClose == false) {
                synchronized (ds) {
                    String out = "Shutdown hook for DataSource...";
                    if (log != null) {
                        ds.logInfo(out);
                    } else {
                        System.out.println(out);
                    }
                    ds.close();
                }
            }
        }

    }

    protected AuditDatabase getAudit() {
        return audit;
    }

    /**
     * A null audit disables the audit bookkeeping in getConnection.
     */
    protected void setAudit(AuditDatabase audit) {
        this.audit = audit;
    }
}
