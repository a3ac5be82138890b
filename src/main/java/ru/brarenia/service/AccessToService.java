/*
 * Hands out a service's log and a buffer-pool service's pool by calling the matching getter.
 */
package ru.brarenia.service;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.BufferPool;

public class AccessToService {
    
    public BufferPool getBufferPool(ServiceBufferPool sbp) {
        return sbp.getBufferPool();
    }
    
    public Log getLog(Service service) {
        return service.getLog();
    }

}
