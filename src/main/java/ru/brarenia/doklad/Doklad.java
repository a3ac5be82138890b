/*
 * Runs a configured database procedure twice, once with mode 1 and once with mode 2, and copies
 * each returned row into another database through a configured insert statement. main builds the
 * shared Log from the properties path first, reads settings into Properties, sets up a BufferPool
 * from the oracle.* keys and a Procedure from the db2.* keys, then for each mode puts the mode
 * into "<mode>" in callProcedure and sql.insert.doklad. print logs the result set before it is
 * copied. doTest is separate: it connects directly and prints the database version banner.
 */
package ru.brarenia.doklad;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.Procedure;
import ru.brarenia.sql.ds.BufferPool;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Properties;
import ru.brarenia.util.StringUtils;

public class Doklad {

	/**
	 * Shared by main and print; it stays null until main assigns it, so print only works after
	 * main has built the Log.
	 */
	static Log log = null;
	
	/**
	 * Loads the driver, opens a direct connection with a fixed URL and prints every row of the
	 * version view; a missing driver is only printed, so the failure then shows up at
	 * getConnection and lands in the outer catch.
	 */
	public static void doTest () {
	    try {
	        try {
	            Class.forName("oracle.jdbc.driver.OracleDriver");
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        } 
	        Connection conn; 
	        Statement stmt;
	        conn = DriverManager.getConnection("jdbc:oracle:oci8:@doclad","asoup2","<password>");
	        stmt = conn.createStatement();
	        ResultSet rset = stmt.executeQuery("select BANNER from SYS.V_$VERSION");
	        while (rset.next()) System.out.println (rset.getString(1));
	        stmt.close();
	    }
	    catch (Exception E){
	        System.out.println(E);
	        E.printStackTrace();
	    }
	}
	
	public static void main(String[] args) {
		
		String nameFileProperties = "${pathProject}/conf/doklad.properties";
		CachedRowSet crs;
		CachedRowSet crsOracle;
		String sql;
		BufferPool bpOracle;
		Procedure proc;
		Properties prop;
		StringUtils su;
		int i;
		String nameProc;
		
		// Built before everything else because Properties, BufferPool and both CachedRowSet
		// objects take it.
		log  = new Log(nameFileProperties);
		
		String msg = "\n=================================\n=                               =\n=         Start Doklad          =\n=                               =\n=================================";
		log.console(msg);
		log.info(msg);
		log.debug(msg);
		
		
		proc = new Procedure();
		
		prop = new Properties(nameFileProperties, log);
		
		bpOracle = new BufferPool(log);
		bpOracle.setDriver(prop.getString("oracle.driver"));
		bpOracle.setUrl(prop.getString("oracle.url"));
		bpOracle.setUser(prop.getString("oracle.user"));
		bpOracle.setPassword(prop.getString("oracle.password"));
		// The second argument to getInteger is the read-committed constant, passed as the default
		// for the oracle.transaction key.
		bpOracle.setTransactionIsolation(prop.getInteger("oracle.transaction", bpOracle.TRANSACTION_READ_COMMITTED));
		
		crs = new CachedRowSet(log);
		crsOracle = new CachedRowSet(log);
	
		
		
		proc.setDriver(prop.getString("db2.driver"));
		proc.setUrl(prop.getString("db2.url"));
		proc.setUser(prop.getString("db2.user"));
		proc.setPassword(prop.getString("db2.password"));
		
		su = new StringUtils();
		nameProc = "";
		
		try {
		
			nameProc = prop.getString("callProcedure");
			// Fills in the mode, so a callProcedure value such as "call P(<mode>)" becomes "call
			// P(1)".
			nameProc = su.replace(nameProc, "<mode>", "1");
			
			log.debug(nameProc);
			
			proc.execute(nameProc);
	
			// print reads through to the last row, so beforeFirst below rewinds the cursor and the
			// copy loop still sees every row.
			print(proc.getResultSet());
			
			crs = proc.getResultSet();
			
			crs.beforeFirst();
			
			sql = su.replace(prop.getString("sql.insert.doklad"), "<mode>", "1");
			
			
			// i counts only inserts that updateQuery reported as done; the first false stops the
			// loop, so later rows are skipped and the failed row is not counted.
			i = 0;
			while (crs.next()) {
				// Parameters are added in the order of the insert's placeholders: columns 5, 11,
				// 2, 4 trimmed, 1, 10, 6 and 7; the second argument to getInteger is -1, the
				// fallback for the integer columns.
				crsOracle.setSQL(sql);
				crsOracle.addParameter(crs.getInteger(5, -1));
				crsOracle.addParameter(crs.getInteger(11, -1));
				crsOracle.addParameter(crs.getString(2));
				// cut the last two characters so the value fits the to_date mask
				String tmp = crs.getString(4);
				// For example "abcdef" becomes "abcd"; a value shorter than two characters or a
				// null throws, and the outer catch then ends both passes.
				tmp = tmp.substring(0, tmp.length() - 2);
				crsOracle.addParameter(tmp);
				crsOracle.addParameter(crs.getString(1));
				crsOracle.addParameter(crs.getInteger(10, -1));
				crsOracle.addParameter(crs.getInteger(6, -1));
				crsOracle.addParameter(crs.getInteger(7, -1));
				
				if (!bpOracle.updateQuery(crsOracle))
					break;
				i++;
			}		
			
			log.debug(new StringBuffer("Insert ").append(i).append(" records.").toString());
			log.info(new StringBuffer("Insert ").append(i).append(" records.").toString());


			// Second pass: it repeats the mode 1 steps with mode 2 in both the call and the
			// insert.
			nameProc = prop.getString("callProcedure");
			nameProc = su.replace(nameProc, "<mode>", "2");
			
			log.debug(nameProc);
			
			proc.execute(nameProc);
	
			print(proc.getResultSet());

			crs = proc.getResultSet();
			
			crs.beforeFirst();
			
			sql = su.replace(prop.getString("sql.insert.doklad"), "<mode>", "2");
			

			i = 0;
			while (crs.next()) {
				
				crsOracle.setSQL(sql);
		
				crsOracle.addParameter(crs.getInteger(5, -1));
				crsOracle.addParameter(crs.getInteger(11, -1));
				crsOracle.addParameter(crs.getString(2));
				String tmp = crs.getString(4);
				tmp = tmp.substring(0, tmp.length() - 2);
				crsOracle.addParameter(tmp);
				crsOracle.addParameter(crs.getString(1));
				crsOracle.addParameter(crs.getInteger(10, -1));
				crsOracle.addParameter(crs.getInteger(6, -1));
				crsOracle.addParameter(crs.getInteger(7, -1));
				
				if (!bpOracle.updateQuery(crsOracle))
					break;
				i++;
			}
			
			
			log.debug(new StringBuffer("Insert ").append(i).append(" records.").toString());
			log.info(new StringBuffer("Insert ").append(i).append(" records.").toString());
		} catch (Exception e) {
			
			// Any exception ends the remaining work of both passes; it is logged and shown on the
			// console, and the closes below still run because nothing is rethrown.
			log.error(e);
			log.console(e);
		}
		
		bpOracle.close();
		proc.close();
		// The log is closed last, after the pool and the procedure that were built with it.
		log.close();
		
	}
	
	/**
	 * Logs a header of column names, then column type names, then each row separated by commas, in
	 * the same column order as the insert; it leaves the cursor after the last row.
	 */
	private static void print(CachedRowSet crs) {
		
		StringBuffer sb = new StringBuffer("\n");
		
		sb.append(new StringBuffer(String.valueOf(crs.getColumnName(5))).append("\t").
				  append(crs.getColumnName(11)).append("\t").
				  append(crs.getColumnName(2)).append("\t").
				  append(crs.getColumnName(4)).append("\t").
				  append(crs.getColumnName(1)).append("\t").
				  append(crs.getColumnName(10)). append("\t").
				  append(crs.getColumnName(6)).append("\t").
				  append(crs.getColumnName(7)).append("\n").toString());
		
		sb.append(new StringBuffer(String.valueOf(crs.getColumnTypeName(5))).append("\t").
				  append(crs.getColumnTypeName(11)).append("\t").
				  append(crs.getColumnTypeName(2)).append("\t").
				  append(crs.getColumnTypeName(4)).append("\t").
				  append(crs.getColumnTypeName(1)).append("\t").
				  append(crs.getColumnTypeName(10)). append("\t").
				  append(crs.getColumnTypeName(6)).append("\t").
				  append(crs.getColumnTypeName(7)).append("\n").toString());
		
		while (crs.next()) {
			sb.append(crs.getString(5));
			sb.append(", ");
			sb.append(crs.getString(11));
			sb.append(", ");
			sb.append(crs.getString(2));
			sb.append(", ");
			sb.append(crs.getString(4));
			sb.append(", ");
			sb.append(crs.getString(1));
			sb.append(", ");
			sb.append(crs.getString(10));
			sb.append(", ");
			sb.append(crs.getString(6));
			sb.append(", ");
			sb.append(crs.getString(7));
			sb.append("\n");
			
		}
		
		// Adds the row count from size() and the SQL execution time in milliseconds from
		// getTimeExecuteSQL.
		sb.append(new StringBuffer("Count - ").
				append(crs.size()).
				append(", ").
				append(crs.getTimeExecuteSQL()).
				append(" ms.\n").toString());
		
		log.debug(sb.toString());
	}

}
