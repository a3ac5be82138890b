/*
 * Sends one plain-text email over SMTP through JavaMail, using server, credentials, charset and
 * auth flag set on the object beforehand. sendMail builds session properties from these fields,
 * composes the message and sends it, catching any exception instead of throwing it. Callers check
 * the boolean result and read getLastError for the exception text.
 */
package ru.brarenia;

public class Mail {  
	private String serverSMTP;
	private String user;
	private String password;
	private String charset;  
	private boolean auth;
	private String lastError;
	
	/**
	 * Fields start empty rather than null, so an unset charset reaches sendMail as empty.
	 */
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
		try {
			java.util.Properties props = new java.util.Properties();
			props.put("mail.smtp.host", serverSMTP);
			props.put("mail.smtp.auth", String.valueOf(auth));
			javax.mail.Session session = javax.mail.Session.getInstance(props);
			javax.mail.internet.MimeMessage message = new javax.mail.internet.MimeMessage(session);
			// Empty or null both become null, which leaves the charset choice to JavaMail.
			String cs = (charset == null || charset.length() == 0) ? null : charset;
			message.setFrom(new javax.mail.internet.InternetAddress(from));
			message.setRecipients(javax.mail.Message.RecipientType.TO, javax.mail.internet.InternetAddress.parse(email, false));
			message.setSubject(subject, cs);
			message.setText(text, cs);
			message.setSentDate(new java.util.Date());
			// The same flag drives mail.smtp.auth above, so credentials are passed only when the
			// session expects login.
			if (auth)
				javax.mail.Transport.send(message, user, password);
			else
				javax.mail.Transport.send(message);
			// Clearing on success keeps lastError tied to the latest call only.
			lastError = "";
			return true;
		} catch (Exception e) {
			lastError = e.toString();
			return false;
		}
	}
}
