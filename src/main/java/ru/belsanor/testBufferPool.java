/*
 * Runs a chain of SQL statements through a connection pool, reusing one row set for every step.
 * The chain is a delete read from a properties file, then three inserts that share one statement
 * with changing parameters, then a select on a fixed table printed to the console. Last comes a
 * select from the same file, printed forwards, read at chosen rows, and printed backwards. Each
 * write step goes on only when the pool call returned true and the row set records no error;
 * otherwise the row set's exception is logged. When the delete statement is found, the pool and
 * both logs are closed at the end.
 */
package ru.belsanor;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.BufferPool;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Properties;

public class testBufferPool
{
  public static void main(String[] args)
  {
    System.out.println("testBufferPool Start");

    // The pool's log is built from the same properties file that configures the pool itself.
    Log logBP = new Log("${pathProject}/conf/test/BufferPool.properties");

    // Подключим пул соединений
    BufferPool bp = new BufferPool("${pathProject}/conf/test/BufferPool.properties", logBP);

    Log logCRS = new Log("${pathProject}/conf/test/CachRowSet.properties");

    // This one row set carries the SQL, parameters, results and error state through every step
    // below, so each step overwrites what the previous one left.
    CachedRowSet crs = new CachedRowSet(logCRS);

    // удаление
    Properties prop = new Properties("${pathProject}/conf/test/CachRowSet.properties");
    String sql = prop.getString("sql.delete");
    // A missing key gives null, and then no statement is run at all.
    if (sql == null)
    {
      logCRS.error("Error get SQL from file: " + logCRS.getAbsoluteFileName());
    } else
    {

      crs.setSQL(sql);
      // Both checks must pass: the pool's return value and the row set's own error flag.
      if (bp.updateQuery(crs) && !crs.isError())
      {
        logCRS.debug("SQL:\n\t" + crs.getSQLAndParameters());
        String str = "delete " + crs.getCountUpdateRow() + " records, " + crs.getTimeExecuteSQL() + " ms";
        logCRS.debug(str);
        logCRS.info(str);

        // добавлениe
        sql = prop.getString("sql.insert");
        if (sql == null)
        {
          logCRS.error("Error get SQL from file: " + logCRS.getAbsoluteFileName());
        } else
        {

          crs.setSQL(sql);
          // Parameters are appended in order, so position 1 holds the integer and position 2 the
          // string, the positions that setParameter uses below.
          crs.addParameter(1);
          crs.addParameter("string 1");
          if (bp.updateQuery(crs) && !crs.isError())
          {
            logCRS.debug("SQL:\n\t" + crs.getSQLAndParameters());
            str = "insert " + crs.getCountUpdateRow() + " records, " + crs.getTimeExecuteSQL() + " ms";
            logCRS.debug(str);
            logCRS.info(str);
            // еще 2 записи
            crs.setParameter(1, 2);
            crs.setParameter(2, "string 2");
            if (bp.updateQuery(crs) && !crs.isError())
            {
              logCRS.debug("SQL:\n\t" + crs.getSQLAndParameters());
              str = "insert " + crs.getCountUpdateRow() + " records, " + crs.getTimeExecuteSQL() + " ms";
              logCRS.debug(str);
              logCRS.info(str);
              crs.setParameter(1, 3);
              crs.setParameter(2, "string 3");
              if (bp.updateQuery(crs) && !crs.isError())
              {
                logCRS.debug("SQL:\n\t" + crs.getSQLAndParameters());
                str = "insert " + crs.getCountUpdateRow() + " records, " + crs.getTimeExecuteSQL() + " ms";
                logCRS.debug(str);
                logCRS.info(str);

                System.out.println("----------------");
                crs.setSQL("select * from Sample.table");
                if (bp.executeQuery(crs) && !crs.isError())
                {
                  // Column indexes are 1-based and run up to getColumnCount inclusive.
                  for (int i = 1;i <= crs.getColumnCount();i++)
                  {
                    System.out.print(crs.getColumnName(i) + "\t");
                  }
                  System.out.println();
                  // next advances the cursor and returns false once no row is left.
                  while (crs.next()) // пока не пуст
                  {
                    for (int i = 1;i <= crs.getColumnCount();i++)
                    {
                      System.out.print(crs.getString(i) + "\t");
                    }
                    System.out.println();
                  }
                } else {
                  // A failure here is only printed, and the configured select below still runs.
                  System.out.println("Error: " + crs.getExceptionToString());
                }

                  // This select runs whether or not the fixed-table select succeeded.
                  sql = prop.getString("sql.select");
                  if (sql == null)
                  {
                    logCRS.error("Error get SQL from file: " + logCRS.getAbsoluteFileName());
                  } else
                  {

                    crs.setSQL(sql);
                    if (bp.executeQuery(crs) && !crs.isError())
                    {
                      logCRS.debug("SQL:\n\t" + crs.getSQLAndParameters());
                      // For a select the row count comes from size rather than getCountUpdateRow.
                      str = "select " + crs.size() + " records, " + crs.getTimeExecuteSQL() + " ms";
                      logCRS.debug(str);
                      logCRS.info(str);

                      for (int i = 1;i <= crs.getColumnCount();i++)
                      {
                        System.out.print(crs.getColumnName(i) + "\t");
                      }
                      System.out.println();
                      while (crs.next()) // пока не пуст
                      {
                        for (int i = 1;i <= crs.getColumnCount();i++)
                        {
                          System.out.print(crs.getString(i) + "\t");
                        }
                        System.out.println();
                      }
                      // The forward loop leaves the cursor past the end, so it is moved back to
                      // row 1 before reading.
                      crs.first();
                      System.out.println(crs.getInteger(1));
                      System.out.println(crs.getInteger(2, 9999999));
                      // last and then previous give column 2 of the last row and of the row before
                      // it.
                      crs.last();
                      System.out.println(crs.getString(2));
                      crs.previous();
                      System.out.println(crs.getString(2));
                      // Putting the cursor past the last row lets the loop below, which uses
                      // previous, visit rows from last to first.
                      crs.afterLast();

                      for (int i = 1;i <= crs.getColumnCount();i++)
                      {
                        System.out.print(crs.getColumnName(i) + "\t");
                      }
                      System.out.println();
                      while (crs.previous()) // пока не пуст
                      {
                        for (int i = 1;i <= crs.getColumnCount();i++)
                        {
                          System.out.print(crs.getString(i) + "\t");
                        }
                        System.out.println();
                      }

                    } else
                    {
                      logCRS.error(crs.getException());
                    }
                  }

                } else
                {
                  logCRS.error(crs.getException());
                }
              } else
              {
                logCRS.error(crs.getException());
              }
            } else
            {
              logCRS.error(crs.getException());
            }
          }
        } else
        {
          logCRS.error(crs.getException());
        }
      }
      // Reached after the delete branch whatever the later steps returned.
      bp.close();
      logBP.close();
      logCRS.close();
      System.out.println("testBufferPool End");
    }
}
