/*
 * An in-memory audit log whose records are Vectors holding countFields slots, kept in order in the
 * records Vector. Subclasses set countFields, the field names in nameFields, and the maxRecords
 * behaviour. Records are read back with 0-based record and field indexes, while field names use
 * 1-based indexes. Switching the log inactive or calling clear drops all records. After close,
 * records and nameFields are null until addRecord recreates records.
 */
package ru.brarenia.audit;

import java.util.Vector;

public class Audit implements AuditInterface {
	private final int COUNT_FIELDS = 1;
	private final int	COUNT_RECORDS = 1000;
	
	private String name;
	private String description;  
	/**
	 * Stored only here; AuditDatabase enforces it.
	 */
	protected int maxRecords;
	private int countRecords;
	protected Vector records;
	protected Vector nameFields;
	private boolean active;
	/**
	 * Bounds the field index accepted by getField; subclasses overwrite it after the super
	 * constructor runs.
	 */
	protected int countFields = COUNT_FIELDS;
	
	public Audit() {
		this("Audit-" + System.currentTimeMillis());
	}
	
	public Audit(String name) {
		setName(name);
		setDescription("");
		// Starts the log with an empty records list so size and addRecord work right away.
		clear();
		active = false;
		countRecords = COUNT_RECORDS;
	}
	
	public String getName() {
		return name;
	} 
	
	public void setName(String name) {
		if (name == null) 
			name = "";
		this.name = name;
	}
	
	public int getMaxRecords() {
		return maxRecords;
	}
	
	public synchronized void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		if (description == null)
			description = "";
		this.description = description;
	}
	
	public String toString() {
		return name + " (" + description + ")";
	}
	
	public synchronized int size() {
		if (records == null)
			return 0;
		else
			return records.size();
	}
	
	public synchronized void clear() {
		records = new Vector();
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		// Deactivating discards every stored record; activating keeps the current ones.
		if (!active)
			clear();
		this.active = active;
	}

	/**
	 * Returns the live record already in the list, so callers fill it with set(index, value).
	 */
	public Vector addRecord() {
		if (records == null)
			records = new Vector();
		Vector record = new Vector();
		for (int i = 0; i < countFields; i++)
			record.add(new Object());
		records.add(record);
		return record;
	}
	
	public Vector getRecord(int indexRecord) {
		if (records == null)
			throw new NullPointerException("Audit is NULL.");
		if (records.size() == 0)
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexField = " + indexRecord
					 + ". Count records = 0.");
		else if (indexRecord < 0 || indexRecord >= records.size())
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexRecord = " + indexRecord 
					 + ". Between 0 and " + (records.size()-1) + ".");
		
		return (Vector) records.get(indexRecord);
	}
	
	public Object getField(int indexRecord, int indexField) {
		if (records == null)
			throw new NullPointerException("Audit is NULL.");
		if (records.size() == 0)
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexRecord = " + indexRecord 
					+ ". Count records = 0.");
		else if (indexRecord < 0 || indexRecord >= records.size())
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexRecord = " + indexRecord 
					+ ". Between 0 and " + (records.size()-1) + ".");
		// Checked against countFields rather than the record's own size.
		if (indexField < 0 || indexField >= countFields)
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexField = " + indexField
					+ ". Between 0 and " + (countFields-1) + ".");
		
		Vector record = (Vector) records.get(indexRecord);
		if (record == null)
			throw new NullPointerException("Record (" + indexRecord + ") is NULL.");

		return record.get(indexField);
	}
	
	public String getFieldName(int indexField) {
		// Callers pass 1-based indexes, so getFieldName(1) returns nameFields element 0.
		indexField--;
		if (nameFields == null)
			throw new NullPointerException("Names fields is NULL.");
		if (nameFields.size() == 0)
			throw new ArrayIndexOutOfBoundsException(
						"Out of Index. indexField = " + (indexField+1) + ". Count fields = 0.");
		else if (indexField < 0 || indexField >= nameFields.size())
			throw new ArrayIndexOutOfBoundsException("Out of Index. indexField = " + (indexField+1) 
					+ ". Between 1 and " + nameFields.size() + ".");
		
		return (String) nameFields.get(indexField);
	}
	
	public void close() {
		records = null;
		nameFields = null;
	}
	
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
