/*
 * Wraps one physical JDBC connection for the DataSourceImpl pool and passes almost every
 * Connection method straight to it. Each wrapper starts its own daemon watcher thread in the
 * pool's thread group. That thread sleeps on the wrapper's monitor. Once the wrapper is returned
 * with close(), the thread closes the physical connection if the pool is being destroyed. It also
 * closes it if the wrapper stayed free for removeTimeout while the pool holds more than
 * alivedConnections connections. close() marks the wrapper free, hands it to the pool through
 * removeToFree and wakes the watcher. incrementCount marks it busy again on reuse. Lifecycle data
 * go into an optional audit record.
 */
package ru.brarenia.sql.ds;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import ru.brarenia.audit.AuditDatabase;

/**
 * Соединение пула DataSourceImpl: close() возвращает его в пул,
 * closeConnection() закрывает физическое соединение.
 */
public class ConnectionImpl implements Connection, Runnable {

    /**
     * Shared id counter, read and bumped only under the class lock, so ids are unique within the
     * JVM and start at 1.
     */
    private static long lastIdConnection = 0;
    private DataSourceImpl ds;
    private Connection connection;
    private String userName;
    private long idConnection;
    /**
     * Number of times the wrapper has been handed out: 1 at creation, plus one per incrementCount.
     */
    private long count;
    /**
     * The audit row is created lazily by getAuditRecord and stays null while auditing is absent or
     * inactive.
     */
    private Vector auditRecord;
    private long timeCreate;
    /**
     * Time of the last close(), which the watcher compares against removeTimeout.
     */
    private long timeFree;
    /**
     * Both flags are volatile because callers write them and the watcher thread reads them. free
     * is true while the wrapper sits in the pool, and closed becomes true once the physical
     * connection is closed.
     */
    private volatile boolean free = false;
    private volatile boolean closed = false;

    ConnectionImpl(DataSourceImpl ds, Connection connection, String userName) {
        this.ds = ds;
        this.connection = connection;
        this.userName = userName;
        synchronized (ConnectionImpl.class) {
            // For example, the third wrapper created in the JVM gets id 3.
            idConnection = ++lastIdConnection;
        }
        count = 1;
        timeCreate = System.currentTimeMillis();
        // Creates the audit row at construction, so the create time, id and user are recorded,
        // provided the pool's audit is active now.
        getAuditRecord();
        // The thread starts last, after every field is set, because run() reads free, timeFree and
        // ds at once. Daemon status keeps an idle watcher from holding the JVM open.
        Thread thread = new Thread(ds.getThreads(), this, "Connection " + idConnection);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Ожидание соединения: свободное соединение закрывается при закрытии пула
     * или если его не брали removeTimeout и соединений больше alivedConnections
     */
    public void run() {
        // Each pass waits, then re-checks under the pool's monitor. While the wrapper is busy the
        // wait has no timeout and ends only on notify. While it is free the wait lasts
        // removeTimeout. The wait is skipped when the wrapper is free and the pool is being
        // destroyed.
        while (true) {
            synchronized (this) {
                try {
                    if (free == false || ds.getDestroy() == false)
                        wait(free == true ? ds.getRemoveTimeout() : 0);
                } catch (InterruptedException e) {
                    // An interrupt ends the watcher without closing the physical connection.
                    return;
                }
            }
            // The decision is taken with the wrapper's monitor released, so this thread never
            // holds both monitors at once.
            synchronized (ds) {
                if (closed == true) {
                    return;
                }
                // Example: removeTimeout is 60000, alivedConnections is 2, the pool has 3
                // connections and the wrapper has been free for 61 s, so the physical connection
                // is closed. With only 2 connections it stays open and the loop waits again.
                if (free == true && (ds.getDestroy() == true
                        || (System.currentTimeMillis() - timeFree >= ds.getRemoveTimeout()
                        && ds.getCountConnections() > ds.getAlivedConnections()))) {
                    closeConnection();
                    return;
                }
            }
        }
    }

    String getUserName() {
        return userName;
    }

    long getIdConnection() {
        return idConnection;
    }

    long getCount() {
        return count;
    }

    /**
     * Clearing free means the watcher, after its current timed wait runs out, finds the wrapper
     * busy and returns to an untimed wait.
     */
    synchronized void incrementCount() {
        count++;
        free = false;
    }

    /**
     * Returns the existing row if there is one. Otherwise, when the pool's audit is active, it
     * adds a row filled with create time, id, user and status "Create". It returns null when
     * auditing is off.
     */
    Vector getAuditRecord() {
        AuditDatabase audit = ds.getAudit();
        if (auditRecord == null && audit != null && audit.isActive() == true) {
            auditRecord = audit.addRecord();
            auditRecord.set(audit.FIELD_TIME_CREATE_CONNECTION, new Long(timeCreate));
            auditRecord.set(audit.FIELD_CONNECT_ID, new Long(idConnection));
            auditRecord.set(audit.FIELD_USER, userName);
            auditRecord.set(audit.FIELD_CONNECT_STATUS, "Create");
        }
        return auditRecord;
    }

    void setAuditRecord(Vector auditRecord) {
        this.auditRecord = auditRecord;
    }

    /**
     * Возврат соединения в пул (повторный вызов ничего не делает)
     */
    public void close() throws SQLException {
        // The free check and set happen under one lock, so of two concurrent close() calls only
        // one returns the wrapper to the pool.
        synchronized (this) {
            if (free == true) {
                return;
            }
            free = true;
            timeFree = System.currentTimeMillis();
        }
        // Called with the wrapper's monitor released.
        ds.removeToFree(this);
        synchronized (this) {
            // Wakes the watcher from its untimed wait so the removeTimeout countdown starts from
            // timeFree.
            notify();
        }
    }

    /**
     * Закрытие физического соединения и удаление его из пула
     */
    void closeConnection() {
        // Set first so the watcher loop stops at its next check.
        closed = true;
        try {
            // A failure to close is logged rather than thrown, so the wrapper is still removed
            // from the pool below.
            connection.close();
        } catch (SQLException e) {
            ds.logError(e.toString());
        }
        if (auditRecord != null) {
            auditRecord.set(ds.getAudit().FIELD_TIME_CLOSE_CONNECTION, new Long(System.currentTimeMillis()));
        }
        ds.removeCloseConnection(this);
    }

    /**
     * Reports the physical connection, so a wrapper returned to the pool with close() still reads
     * false here.
     */
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }

    /**
     * Уровень изоляции меняется только при его изменении (не прерывает транзакцию)
     */
    public void setTransactionIsolation(int level) throws SQLException {
        // Costs one getTransactionIsolation call; when the level already matches, the driver's
        // setter is not called.
        if (connection.getTransactionIsolation() != level) {
            connection.setTransactionIsolation(level);
        }
    }

    /**
     * From here on, each method delegates unchanged to the physical connection, so statements,
     * savepoints and settings created through the wrapper belong to that connection.
     */
    public <T> T unwrap(Class<T> a) throws SQLException { return connection.unwrap(a); }
    public Array createArrayOf(String a, Object[] b) throws SQLException { return connection.createArrayOf(a, b); }
    public Blob createBlob() throws SQLException { return connection.createBlob(); }
    public CallableStatement prepareCall(String a) throws SQLException { return connection.prepareCall(a); }
    public CallableStatement prepareCall(String a, int b, int c) throws SQLException { return connection.prepareCall(a, b, c); }
    public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { return connection.prepareCall(a, b, c, d); }
    public Clob createClob() throws SQLException { return connection.createClob(); }
    public DatabaseMetaData getMetaData() throws SQLException { return connection.getMetaData(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return connection.getTypeMap(); }
    public NClob createNClob() throws SQLException { return connection.createNClob(); }
    public PreparedStatement prepareStatement(String a) throws SQLException { return connection.prepareStatement(a); }
    public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { return connection.prepareStatement(a, b); }
    public PreparedStatement prepareStatement(String a, int b) throws SQLException { return connection.prepareStatement(a, b); }
    public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { return connection.prepareStatement(a, b, c); }
    public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { return connection.prepareStatement(a, b, c, d); }
    public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { return connection.prepareStatement(a, b); }
    public Properties getClientInfo() throws SQLException { return connection.getClientInfo(); }
    public SQLWarning getWarnings() throws SQLException { return connection.getWarnings(); }
    public SQLXML createSQLXML() throws SQLException { return connection.createSQLXML(); }
    public Savepoint setSavepoint() throws SQLException { return connection.setSavepoint(); }
    public Savepoint setSavepoint(String a) throws SQLException { return connection.setSavepoint(a); }
    public Statement createStatement() throws SQLException { return connection.createStatement(); }
    public Statement createStatement(int a, int b) throws SQLException { return connection.createStatement(a, b); }
    public Statement createStatement(int a, int b, int c) throws SQLException { return connection.createStatement(a, b, c); }
    public String getCatalog() throws SQLException { return connection.getCatalog(); }
    public String getClientInfo(String a) throws SQLException { return connection.getClientInfo(a); }
    public String getSchema() throws SQLException { return connection.getSchema(); }
    public String nativeSQL(String a) throws SQLException { return connection.nativeSQL(a); }
    public Struct createStruct(String a, Object[] b) throws SQLException { return connection.createStruct(a, b); }
    public boolean getAutoCommit() throws SQLException { return connection.getAutoCommit(); }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    public boolean isValid(int a) throws SQLException { return connection.isValid(a); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { return connection.isWrapperFor(a); }
    public int getHoldability() throws SQLException { return connection.getHoldability(); }
    public int getNetworkTimeout() throws SQLException { return connection.getNetworkTimeout(); }
    public int getTransactionIsolation() throws SQLException { return connection.getTransactionIsolation(); }
    public void abort(Executor a) throws SQLException { connection.abort(a); }
    public void clearWarnings() throws SQLException { connection.clearWarnings(); }
    public void commit() throws SQLException { connection.commit(); }
    public void releaseSavepoint(Savepoint a) throws SQLException { connection.releaseSavepoint(a); }
    public void rollback() throws SQLException { connection.rollback(); }
    public void rollback(Savepoint a) throws SQLException { connection.rollback(a); }
    public void setAutoCommit(boolean a) throws SQLException { connection.setAutoCommit(a); }
    public void setCatalog(String a) throws SQLException { connection.setCatalog(a); }
    public void setClientInfo(Properties a) throws SQLClientInfoException { connection.setClientInfo(a); }
    public void setClientInfo(String a, String b) throws SQLClientInfoException { connection.setClientInfo(a, b); }
    public void setHoldability(int a) throws SQLException { connection.setHoldability(a); }
    public void setNetworkTimeout(Executor a, int b) throws SQLException { connection.setNetworkTimeout(a, b); }
    public void setReadOnly(boolean a) throws SQLException { connection.setReadOnly(a); }
    public void setSchema(String a) throws SQLException { connection.setSchema(a); }
    public void setTypeMap(Map<String, Class<?>> a) throws SQLException { connection.setTypeMap(a); }
}
