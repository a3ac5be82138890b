/*
 * After the parent's initialisation, switches on auditing for this service's buffer pool.
 */
package ru.brarenia.service;

import ru.brarenia.sql.ds.BufferPool;

public class VcmWorkDS extends ServiceBufferPool {

    private final boolean DEBUG = true;

    private BufferPool bp;

    public void initNewInstance() {
        super.initNewInstance();

        bp = getBufferPool();
        bp.setAuditActive(true);

    }
}
