/*
 * Wraps one service desk API login: set the user and password, then call connect, which opens the
 * session and copies the account's first linked person's name, email and job title into fields.
 * After a failed connect or close, the session is null and the profile fields hold "<error>";
 * isEmpty reports whether a session is open.
 */
package ru.brarenia.espp;

import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.IAccount;
import com.hp.itsm.api.interfaces.IFullName;
import com.hp.itsm.api.interfaces.IPerson;

public class UserSession {
	
	String user;
	String password;
	ApiSDSession espp;
	String lastError = "<none>";
	String fullName = "<error>";
	String email = "<error>";
	String jobTitle = "<error>";
	
	public static void main(String[] args) {		
		
	}
	
	protected ApiSDSession getEspp() {
		return espp;
	}

	public boolean connect() {
		try {
			// Cleared first so a successful connect doesn't report an earlier failure.
			lastError = "<none>";

			espp = ApiSDSession.openSession("sd-server.example", user, password);
			IAccount a = espp.getCurrentAccount();
			IPerson[] p = a.getPerson_Account();
			// With no linked person, the profile fields keep their current values.
			if (p.length > 0) {
				IFullName fn = p[0].getFullName();
				// Joined as last, first, middle name, e.g. "Ivanov Ivan Petrovich".
				fullName = ""+fn.getLastName()+" "+fn.getFirstName()+" "+fn.getMiddleName();
				email = p[0].getEmail();
				jobTitle = p[0].getJobtitle();
			}

			return true;
		} catch (Exception e) {
			System.out.println(e.toString());	
			// close resets lastError, so the exception text must be stored after it.
			this.close();			
			lastError = e.toString();
			return false;
		}
	}
	
	public boolean isEmpty() {
		return (espp == null);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;				
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;		
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getLastError() {
		return lastError;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getJobTitle() {
		return jobTitle;
	}
	
	/**
	 * User and password stay set, so connect can be called again with the same login.
	 */
	public void close() {
		System.out.println("Close ESPP");
		if (espp != null) espp.closeConnection();
		espp = null;
		lastError = "<none>";
		fullName = "<error>";
		email = "<error>";
		jobTitle = "<error>";
	}

	
	public void finalize() {
		System.out.println("Finalize ESPP");
		this.close();
	}
	
}
