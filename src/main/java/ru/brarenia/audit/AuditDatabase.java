/*
 * Database audit log with 15 named fields per record, indexed by the FIELD_ constants. addRecord
 * gives each record a running number from 1 and a removal flag set to false. setMaxRecords trims
 * only records whose flag callers have set to true, so the log can stay above the limit.
 */
package ru.brarenia.audit;

import java.util.Vector;

public class AuditDatabase extends Audit {
	public final int COUNT_FIELDS = 15;
	private final boolean DEFAULT_FLAG_REMOVE = false;
	
	public final int FIELD_NUMBER_RECORD = 0;
	public final int FIELD_FLAG_REMOVE = 1;
	public final int FIELD_TIME_CREATE_CONNECTION = 2;
	public final int FIELD_CONNECT_ID = 3;
	public final int FIELD_USER = 4;
	public final int FIELD_SQL_TEXT = 5;
	public final int FIELD_SQL_PARAMETERS = 6;
	public final int FIELD_TIME_START_EXECUTE = 7;
	public final int FIELD_TIME_END_EXECUTE = 8;
	public final int FIELD_SQL_WARNING = 9;
	public final int FIELD_SQL_EXCEPTION = 10;
	public final int FIELD_CONNECT_STATUS = 11;
	public final int FIELD_GROUP = 12;	
	public final int FIELD_TIME_CLOSE_CONNECTION = 13;
	public final int FIELD_MESSAGE = 14;
	
	/**
	 * clear does not reset it, so numbers keep rising across clears.
	 */
	private long numberRecord; 

	public AuditDatabase() {
		this("AuditDatabase-" + System.currentTimeMillis());
	}
	
	public AuditDatabase(String name) {
    	super(name);
   		// Replaces the base value so getField accepts indexes 0 to 14.
   		countFields = COUNT_FIELDS;
   		numberRecord = 0;
   		nameFields = new Vector(java.util.Arrays.asList(new String[] {"NUMBER_RECORD", "FLAG_REMOVE",
   				"TIME_CREATE_CONNECTION", "CONNECT_ID", "USER", "SQL_TEXT", "SQL_PARAMETERS", "TIME_START_EXECUTE",
   				"TIME_END_EXECUTE", "SQL_WARNING", "SQL_EXCEPTION", "CONNECT_STATUS", "GROUP",
   				"TIME_CLOSE_CONNECTION", "MESSAGE"}));
	}	 
	
	public Vector addRecord() {
		if (records == null)
			records = new Vector();
		Vector record = new Vector();
		for (int i = 0; i < COUNT_FIELDS; i++)
			record.add("");
		record.set(FIELD_FLAG_REMOVE, new Boolean(DEFAULT_FLAG_REMOVE));
		numberRecord++;
		record.set(FIELD_NUMBER_RECORD, new Long(numberRecord));
		synchronized (records) {
			records.add(record);
		}
		return record;
	}
	
	public synchronized void setMaxRecords(int maxRecords) {
		Vector record;
		Boolean flagRemove;
		
		this.maxRecords = maxRecords;
		
        // A limit of zero or below stores the value but removes nothing.
        if (records != null && maxRecords > 0) {
        	int i = 0;
		    // Scans from the oldest record and removes flagged ones until size reaches the limit.
		    // For example, with limit 2 and records #1 flagged, #2 unflagged and #3 flagged, only
		    // #1 is removed.
		    do {
			    if (records.size() <= maxRecords)
			    	return;
			    record = (Vector) records.get(i);
			    flagRemove = (Boolean) record.get(FIELD_FLAG_REMOVE);
			    if (flagRemove) {
			    	records.remove(i);
			    	// Cancels the following increment so the record shifted into slot i is checked
			    	// next.
			    	i--;
			    }
			    i++;
		    } while (i < records.size());
        }
	}	
	
}
