/*
 * After the parent's setup, sets the transaction isolation of this service's buffer pool from the
 * "transaction" property.
 */
package ru.brarenia.service;

import java.sql.Connection;

import ru.brarenia.sql.ds.BufferPool;

public class DokladDS extends ServiceBufferPool {

    private final boolean DEBUG = true;

    private BufferPool bp;

    public void initNewInstance() {
        super.initNewInstance();

        bp = getBufferPool();
        // Connection.TRANSACTION_READ_COMMITTED is passed as the fallback value for when
        // "transaction" is not configured.
        bp.setTransactionIsolation(getPropertyInt("transaction", Connection.TRANSACTION_READ_COMMITTED));

    }
}
