/*
 * Loads impact entries from an API session into a Records table of OID and text pairs, and
 * collects failures as text instead of throwing. The constructor calls loadLibrary, which resets
 * the state, loads and prints the impacts, and then callers read isLoad and getListError.
 */
package ru.brarenia.espp;

import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.ILocalizableItem;

import ru.brarenia.data.Records;

public class Library {

	private UserSession        us;
	private ApiSDSession       espp;

	private Records            impact;

	private boolean            isLoad;
	private StringBuffer       listError;
	
	public static void main(String[] args) {
		
	}
	
	public Library(UserSession us) {
		this.us = us;
		this.espp = us.getEspp();
		loadLibrary();
	}
	
	public boolean isLoad() {
		return isLoad;
	}
	
	public String getListError() {
		return listError.toString();
	}
	
	/**
	 * Each impact adds a record holding its OID, then its text; if an exception occurs, the partly
	 * filled records are returned.
	 */
	private Records loadItems(ILocalizableItem[] li, String nameRecords) {
		
		Records records = new Records();
		
		try {
			
			// the passed array is replaced by a fresh lookup of impacts
			li = espp.getImpactHome().findAllImpact();
			
			if (li.length > 0) {
				for (int i = 0; i < li.length; i++) {
					records.addRecord();
					records.addField(li[i].getOID());
					records.addField(li[i].getText());
				}
			
				return records;
				
			}
			
		} catch(Exception e) {
			listError.append(new StringBuffer("Error ").append(nameRecords).append(": \n").append(e.toString()).append("\n\n").toString());
		}
		
		return records;
		
	}
	
	public boolean loadLibrary() {
		
		isLoad = false;
		
		// This buffer is reset before loadItems runs, because loadItems appends its errors to it.
		listError = new StringBuffer("");
		
		if ((us != null) && (espp != null) && !us.isEmpty()) {
			
			try {
				
				impact = loadItems(espp.getImpactHome().findAllImpact(), "Impact");
				System.out.println(impact.toString("\n"));
				
			} catch (Exception e) {
				listError.append(new StringBuffer("Error loadLibrary:\n").append(e.toString()).append("\n\n").toString());
			}

			// This is set even when an error was recorded; it stays false only when the session
			// check fails.
			isLoad = true;
		}
		
		return isLoad();
	}

}
