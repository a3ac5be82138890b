/*
 * Runs one query through a BufferPool that is given a DB2 driver, a URL and credentials, and
 * collects the result into a CachedRowSet. On success it prints tab-separated column names, the
 * row count and each row. Otherwise it prints the row set's exception text, and in both cases it
 * closes the pool.
 */
package ru.belsanor;

import ru.brarenia.sql.ds.BufferPool;
import ru.brarenia.sql.rowset.CachedRowSet;

public class testSQL
{
  public static void main(String[] args)
  {
      BufferPool bp = new BufferPool();

      bp.setUrl("jdbc:db2://db.example:4446/DB2C");
      bp.setDriver("com.ibm.db2.jcc.DB2Driver");
      bp.setUser("<USER>");
      bp.setPassword("<PASSWORD>");

      CachedRowSet crs = new CachedRowSet();
      crs.setSQL("SELECT DNS0PFP.LMARSH(R.ID_Route,P.D_Start) from DNS0PFP.Paragraphs P, DNS0PFP.Routes R WHERE ID_Route=2578025890601");

    if(bp.executeQuery(crs) && !crs.isError())
    {
      // Column indexes run from 1 to getColumnCount, following JDBC numbering.
      for (int i=1;i<=crs.getColumnCount();i++)
      {
        System.out.print(crs.getColumnName(i)+"\t");
      }
      System.out.println();

      System.out.println("count records: "+crs.size());
      if(crs.size()>0)
        while(crs.next()) // пока не пуст
        {
          for (int i=1;i<=crs.getColumnCount();i++)
          {
            System.out.print(crs.getString(i)+"\t");
          }
          System.out.println();
        }
    } else
      System.out.println("Error: " + crs.getExceptionToString());

    bp.close();
  }
}
