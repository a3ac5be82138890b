/*
 * Contract for a named, described audit log that keeps a bounded record count, can be switched on
 * or off, and is closed when finished.
 */
package ru.brarenia.audit;

public interface AuditInterface { 
	public String getName();
	public void setName(String name);
	
	public int getMaxRecords();
	public void setMaxRecords(int maxRecords);	
	
	public String getDescription();
	public void setDescription(String description);	
	
	public String toString();

	public int size();
	public void clear();
	
	public boolean isActive();
	public void setActive(boolean active);
	
	public void close();
}
