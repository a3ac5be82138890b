/*
 * Builds a log and a buffer pool from one audit properties file, enables auditing, then closes the
 * pool before the log.
 */
package ru.belsanor;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.BufferPool;

public class testAuditDB {

  public static void main(String[] args) {
    Log log = new Log("${pathTest}/conf/test/audit.properties");
    BufferPool bp = new BufferPool("${pathTest}/conf/test/audit.properties");
    bp.setLog(log);
    bp.setAuditActive(true);
    bp.close();
    log.close();
  }
}
