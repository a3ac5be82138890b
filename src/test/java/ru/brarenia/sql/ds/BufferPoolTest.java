/*
 * Tests BufferPool on in-memory H2 databases. One group checks the connection limit and returning
 * connections. Another checks CachedRowSet cursors and typed getters. Others check the audit of
 * every pooled query, closing the physical connections, and a query that runs inside a connection
 * and transaction the caller owns. Each test uses its own database name, so their tables do not
 * mix.
 */
package ru.brarenia.sql.ds;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import ru.brarenia.audit.AuditDatabase;
import ru.brarenia.sql.rowset.CachedRowSet;

class BufferPoolTest {

    static BufferPool pool(String name, int maxConnections) {
        BufferPool bp = new BufferPool();
        bp.setDriver("org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections. INIT
        // creates table T, if missing, on every connect.
        bp.setUrl("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS T (ID INTEGER, NAME VARCHAR(20), F BOOLEAN)");
        bp.setUser("sa");
        bp.setPassword("sa");
        bp.setMaxConnections(maxConnections);
        return bp;
    }

    @Test
    void limitOfConnectionsAndReturnAfterFailedUpdate() {
        BufferPool bp = pool("limit", 1);
        CachedRowSet crs = new CachedRowSet();
        // Three failing updates on a pool of one must each give their connection back; otherwise
        // the select that follows would find no free connection.
        for (int i = 0; i < 3; i++) {
            crs.setSQL("insert into NO_SUCH_TABLE values (1)");
            assertFalse(bp.updateQuery(crs));
            assertTrue(crs.isError());
        }
        crs.setSQL("select count(*) from T");
        assertTrue(bp.executeQuery(crs) && !crs.isError(), crs.getExceptionToString());
        ConnectionImpl held = bp.getConnection(crs);
        assertNotNull(held);
        // With maxConnections 1, a second request while one connection is held gets null.
        assertNull(bp.getConnection(new CachedRowSet()), "pool of one refuses a second connection");
        bp.closeConnection(held);
        // Closing the same connection twice must return it to the pool only once, so exactly one
        // place is free afterwards.
        bp.closeConnection(held);
        assertNotNull(bp.getConnection(new CachedRowSet()));
        assertNull(bp.getConnection(new CachedRowSet()), "closing twice does not free two places");
        bp.close();
    }

    @Test
    void cursorAndTypedGetters() {
        BufferPool bp = pool("cursor", 2);
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL("delete from T");
        bp.updateQuery(crs);
        crs.setSQL("insert into T values (?, ?, ?)");
        crs.addParameter(1);
        crs.addParameter("one");
        crs.addParameter(Boolean.TRUE);
        assertTrue(bp.updateQuery(crs));
        // Parameters are numbered from 1. The second insert writes (2, "7", TRUE), since the third
        // parameter keeps its earlier value.
        crs.setParameter(1, 2);
        crs.setParameter(2, "7");
        assertTrue(bp.updateQuery(crs));
        crs.setSQL("select ID, NAME, F from T order by ID");
        assertTrue(bp.executeQuery(crs) && !crs.isError());
        assertEquals(2, crs.size());
        assertTrue(crs.next());
        assertEquals(Integer.valueOf(1), crs.getInteger(1));
        // "one" is not a number, so the overload that takes a default returns -1.
        assertEquals(-1, crs.getInteger(2, -1));
        assertEquals(Boolean.TRUE, crs.getBoolean(3));
        assertTrue(crs.next());
        // The text "7" in the NAME column is read back as the Integer 7.
        assertEquals(Integer.valueOf(7), crs.getInteger(2));
        assertFalse(crs.next());
        assertTrue(crs.previous());
        assertTrue(crs.first());
        assertEquals("one", crs.getString(2));
        // Before the first row, previous has nowhere to go and returns false.
        crs.beforeFirst();
        assertFalse(crs.previous());
        bp.close();
    }

    @Test
    void auditRecordsEveryQueryOfAPooledConnection() {
        BufferPool bp = pool("audit", 2);
        bp.setAuditActive(true);
        CachedRowSet crs = new CachedRowSet();
        for (int i = 0; i < 3; i++) {
            crs.setSQL("select ID from T where ID = ?");
            crs.addParameter(i);
            assertTrue(bp.executeQuery(crs) && !crs.isError());
        }
        // The pool reuses one connection for the three queries, so every record shares its connect
        // id and creation time, and the third record carries number 3.
        AuditDatabase audit = bp.getAudit();
        assertEquals(3, audit.size());
        Vector first = audit.getRecord(0);
        Vector last = audit.getRecord(2);
        assertEquals("select ID from T where ID = ?", last.get(audit.FIELD_SQL_TEXT));
        assertEquals("sa", last.get(audit.FIELD_USER));
        assertTrue(first.get(audit.FIELD_CONNECT_ID) instanceof Long);
        assertEquals(first.get(audit.FIELD_CONNECT_ID), last.get(audit.FIELD_CONNECT_ID));
        assertEquals(first.get(audit.FIELD_TIME_CREATE_CONNECTION), last.get(audit.FIELD_TIME_CREATE_CONNECTION));
        assertEquals(Long.valueOf(3), last.get(audit.FIELD_NUMBER_RECORD));
        // Older records of a reused connection get the remove flag, while the latest one stays
        // unflagged.
        assertEquals(Boolean.TRUE, first.get(audit.FIELD_FLAG_REMOVE), "a record of a reused connection is marked");
        assertEquals(Boolean.FALSE, last.get(audit.FIELD_FLAG_REMOVE));
        // Field names are looked up one past the record index, so FIELD_SQL_TEXT + 1 gives
        // "SQL_TEXT".
        assertEquals("SQL_TEXT", audit.getFieldName(audit.FIELD_SQL_TEXT + 1));
        audit.setMaxRecords(5);
        assertEquals(3, audit.size());
        // A limit of 5 is above the 3 records and changes nothing. A limit of 1 drops the flagged
        // records and keeps the same last record object.
        audit.setMaxRecords(1);
        assertEquals(1, audit.size(), "marked records are dropped down to the limit");
        assertSame(last, audit.getRecord(0));
        AuditDatabase empty = new AuditDatabase();
        // Setting a limit on an empty audit leaves it empty.
        empty.setMaxRecords(1);
        assertEquals(0, empty.size());
        bp.close();
    }

    @Test
    void auditSwitchedOnAfterUseAndCloseOfThePhysicalConnections() throws Exception {
        BufferPool bp = pool("late", 2);
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL("select count(*) from T");
        assertTrue(bp.executeQuery(crs));
        ConnectionImpl held = bp.getConnection(crs);
        ConnectionImpl second = bp.getConnection(crs);
        // One connection is returned and one is still held when auditing is switched on, so the
        // queries that follow run on connections opened before the switch.
        bp.closeConnection(held);
        bp.setAuditActive(true);
        for (int i = 0; i < 3; i++) {
            crs.setSQL("select count(*) from T where ID > " + i);
            assertTrue(bp.executeQuery(crs) && !crs.isError(), crs.getExceptionToString());
        }
        AuditDatabase audit = bp.getAudit();
        int audited = 0;
        for (int i = 0; i < audit.size(); i++) {
            if (audit.getRecord(i).get(audit.FIELD_SQL_TEXT).toString().startsWith("select count(*)")) {
                audited++;
            }
        }
        // Counts only records whose SQL starts with "select count(*)". All three queries must be
        // there, although the connections predate the audit.
        assertEquals(3, audited);
        // unwrap gives the physical H2 connections, so the test can check that they are closed.
        Connection physicalFree = held.unwrap(Connection.class);
        Connection physicalUsed = second.unwrap(Connection.class);
        bp.close();
        bp.closeConnection(second);
        // Closing may happen off the calling thread, so the test polls up to 50 times at 100 ms.
        for (int i = 0; i < 50 && !(physicalFree.isClosed() && physicalUsed.isClosed()); i++) {
            Thread.sleep(100);
        }
        assertTrue(physicalFree.isClosed(), "a free connection is closed with the pool");
        assertTrue(physicalUsed.isClosed(), "a connection in use is closed when it is given back");
    }

    @Test
    void queryInsideACallersTransactionKeepsIt() throws Exception {
        BufferPool bp = pool("tx", 2);
        CachedRowSet crs = new CachedRowSet();
        ConnectionImpl con = bp.getConnection(crs);
        // With the caller's connection set on the row set, the pool runs the queries on it and
        // leaves its auto-commit and transaction alone.
        crs.setConnection(con);
        con.setAutoCommit(false);
        crs.setSQL("insert into T values (99, 'tx', false)");
        assertTrue(bp.updateQuery(crs));
        crs.setSQL("select ID from T where ID = 99");
        assertTrue(bp.executeQuery(crs));
        // After rollback, a query on another pooled connection must find no row with ID 99.
        con.rollback();
        CachedRowSet other = new CachedRowSet();
        other.setSQL("select ID from T where ID = 99");
        assertTrue(bp.executeQuery(other));
        assertEquals(0, other.size());
        bp.closeConnection(con);
        bp.close();
    }
}
