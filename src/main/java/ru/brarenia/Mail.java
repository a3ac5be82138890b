package ru.brarenia;

public class Mail {  
	private String serverSMTP;
	private String user;
	private String password;
	private String charset;  
	private boolean auth;
	private String lastError;
	
	public Mail() {
		serverSMTP = "";
		user = "";
		password = "";
		charset = "";  
		auth = false;
		lastError = "";
	}	
	
	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerSMTP() {
		return serverSMTP;
	}

	public void setServerSMTP(String serverSMTP) {
		this.serverSMTP = serverSMTP;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getLastError() {
		return lastError;
	}	

	public boolean sendMail(String email, String from, String subject, String text) {
		throw new Error("Unresolved compilation problems: \n\tjavax.mail cannot be resolved or is not a type\n\tjavax.mail cannot be resolved\n\tjavax.mail cannot be resolved or is not a type\n\tjavax.mail cannot be resolved or is not a type\n\tjavax.mail cannot be resolved\n\tjavax.mail cannot be resolved\n\tjavax.mail cannot be resolved or is not a type\n\tjavax.activation cannot be resolved or is not a type\n\tjavax.mail cannot be resolved or is not a type\n");
	}
}
