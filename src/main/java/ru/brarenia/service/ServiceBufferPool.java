/*
 * A service that wraps a BufferPool, built in initNewInstance from the same properties-file name
 * as the base service and from its log. Every query, connection and audit method hands the work to
 * that pool, and the one-argument executeQuery uses the pool's default transaction isolation.
 * Calling these methods before initNewInstance throws NullPointerException because bp is still
 * null. interrupt closes the pool before the base class closes the log.
 */
package ru.brarenia.service;

import java.sql.Connection;

import ru.brarenia.audit.AuditDatabase;
import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.BufferPool;
import ru.brarenia.sql.ds.ConnectionImpl;
import ru.brarenia.sql.rowset.CachedRowSet;

public class ServiceBufferPool extends Service {

    private BufferPool bp;
    private Log log;

    public void initNewInstance() {
        super.initNewInstance();
        
        this.log = getLog();
        // Falls back to a log named after this class when the base class did not create one.
        if (log == null){
            this.log = new Log();
            this.log.setFileName(this.getClass().getName());
        }
        this.bp = new BufferPool(getNameFileProperties(), this.log);
    }

    protected BufferPool getBufferPool() {
        return bp;
    }

    public boolean executeQuery(final CachedRowSet crs) {
        return executeQuery(crs, this.bp.getTransactionIsolation());
    }

    public boolean executeQuery(final CachedRowSet crs, int transactionIsolation) {
        return bp.executeQuery(crs, transactionIsolation);
    }

    public boolean updateQuery(final CachedRowSet crs) {
        return bp.updateQuery(crs);
    }

    public ConnectionImpl getConnection(CachedRowSet crs) {
        return bp.getConnection(crs);
    }

    public Connection getConnection(String userName, String userPassword, CachedRowSet crs) {
        return bp.getConnection(userName, userPassword, crs);
    }

    public int getMaxRecords() {
        return bp.getMaxRecords();
    }

    public int getTransactionIsolation() {
        return bp.getTransactionIsolation();
    }

    public String getUser() {
        return bp.getUser();
    }

    public void closeConnection(Connection con) {
        bp.closeConnection(con);
    }

    public AuditDatabase getAudit() {
        return bp.getAudit();
    }

    public void interrupt() {
        // The pool is closed first, while the base log is still open.
        bp.close();
        super.interrupt();
    }
}
