/*
 * Reads a properties file whose name may contain a system-parameter placeholder, then serves
 * trimmed string values and typed conversions of them. The constructor resolves the name through
 * StringUtils and calls load once, and isLoad reports whether that load succeeded. Typed getters
 * go through getString and hand the text to Parameter. Each primitive overload falls back to its
 * default when the name is null or the boxed getter returns null. An optional Log receives the
 * load and lookup messages.
 */
package ru.brarenia.util;

import java.io.File;
import java.io.FileInputStream;

import ru.brarenia.logged.Log;

public class Properties {
	private String nameFile;
	private Log log;
	/**
	 * Converts trimmed property text to the values returned by the getInteger, getBoolean,
	 * getLong, getFloat and getDouble overloads.
	 */
	private Parameter parameter = new Parameter();
	private java.util.Properties properties = new java.util.Properties();
	private String str;
	private boolean isLoad;
	/**
	 * True when the constructor received no Log. close clears the log reference only in that case,
	 * and setLog sets this to false.
	 */
	private boolean selfLog;

	public Properties(String nameFile) {
		this(nameFile, null, null, null);
	}

	public Properties(String nameFile, String metkaBegin, String metkaEnd) {
		this(nameFile, metkaBegin, metkaEnd, null);
	}

	public Properties(String nameFile, Log log) {
		this(nameFile, null, null, log);
	}

	public Properties(String nameFile, String metkaBegin, String metkaEnd, Log log) {
		if(log == null)
			selfLog = true;
		else
			selfLog = false;
		this.log = log;
		StringUtils su = new StringUtils();
		// Custom placeholder markers are used only when both are given; otherwise "${" and "}"
		// apply. Only the first placeholder is replaced, with the value from
		// Parameter.getSystemParameter or "<null>" when that lookup gives null.
		if(metkaBegin != null && metkaEnd != null)
			this.nameFile = su.replaceSystemParameter(nameFile, metkaBegin, metkaEnd);
		else
			this.nameFile = su.replaceSystemParameter(nameFile);
		load();
	}

	private void load() {
		// Reset first, so that a missing, unreadable or failing file leaves isLoad false.
		isLoad = false;
		if(nameFile != null) {
			File file = new File(nameFile);
			if(file.exists() && file.canRead()) {
				try {
					properties.load(new FileInputStream(file));
					if(log != null) {
						str = getClass().getName()+".loadProperties(): Properties load. File properites \""+nameFile+"\"";
						log.debug(str);
						log.info(str);
						log.console(str);
					}
					isLoad = true;
				} catch(Exception e) {
					if(log != null) {
						str = getClass().getName()+".loadProperties(): Properties not load. File properites: \""+nameFile+"\"";
						log.debug(str);
						log.debug(e);
						log.info(str);
						log.console(str);
						log.error(str);
						log.error(e);
						log.console(e);
					}
				}
			} else {
				if(log != null) {
					str = getClass().getName()+".loadProperties(): File properites: "+nameFile+" not found.";
					log.debug(str);
					log.info(str);
					log.error(str);
					log.console(str);
				}
			}
		}
	}

	public void setLog(Log log) {
		this.log = log;
		selfLog = false;
	}

	public String getString(String nameParameter) {
		return getString(nameParameter, null);
	}

	/**
	 * Returns the value with surrounding whitespace removed, e.g. "  8080 " becomes "8080". When
	 * the key is absent, defaultValue is returned cast to String. A null name returns null without
	 * reading the properties.
	 */
	public String getString(String nameParameter, Object defaultValue) {
		if(nameParameter == null)
			return null;
		String str = null;
		try {
			str = properties.getProperty(nameParameter);
			if(str != null)
				str = str.trim();
			else
				str = (String)defaultValue;
		} catch(Exception e) {
			str = (String)defaultValue;
			String err;
			if(defaultValue == null)
				err = getClass().getName()+".getProperty("+nameParameter+", null)"+": No parameter.";
			else
				err = getClass().getName()+".getProperty("+nameParameter+", "+defaultValue.toString()+")"+": No parameter.";
			if(log != null) {
				log.debug(err);
				log.debug(e);
				log.info(err);
				log.error(err);
				log.error(e);
				log.console(err);
				log.console(e);
			}
		}
		return str;
	}

	public Integer getInteger(String nameParameter) {
		if(nameParameter == null)
			return null;
		String str = getString(nameParameter, null);
		if(str == null)
			return null;
		return parameter.getInteger(str);
	}

	public int getInteger(String nameParameter, int defaultValue) {
		if(nameParameter == null)
			return defaultValue;
		// Example: with no "port" key, getString gives null, so getInteger(String) returns null
		// and the default, e.g. 80, is returned.
		Integer i = getInteger(nameParameter);
		if(i == null)
			return defaultValue;
		return i.intValue();
	}

	public Boolean getBoolean(String nameParameter) {
		if(nameParameter == null)
			return null;
		String str = getString(nameParameter, null);
		if(str == null)
			return null;
		return parameter.getBoolean(str);
	}

	public boolean getBoolean(String nameParameter, boolean defaultValue) {
		if(nameParameter == null)
			return defaultValue;
		Boolean b = getBoolean(nameParameter);
		if(b == null)
			return defaultValue;
		return b.booleanValue();
	}

	public Long getLong(String nameParameter) {
		if(nameParameter == null)
			return null;
		String str = getString(nameParameter, null);
		if(str == null)
			return null;
		return parameter.getLong(str);
	}

	public long getLong(String nameParameter, long defaultValue) {
		if(nameParameter == null)
			return defaultValue;
		Long l = getLong(nameParameter);
		if(l == null)
			return defaultValue;
		return l.longValue();
	}

	public Float getFloat(String nameParameter) {
		if(nameParameter == null)
			return null;
		String str = getString(nameParameter, null);
		if(str == null)
			return null;
		return parameter.getFloat(str);
	}

	public float getFloat(String nameParameter, float defaultValue) {
		if(nameParameter == null)
			return defaultValue;
		Float f = getFloat(nameParameter);
		if(f == null)
			return defaultValue;
		return f.floatValue();
	}

	public Double getDouble(String nameParameter) {
		if(nameParameter == null)
			return null;
		String str = getString(nameParameter, null);
		if(str == null)
			return null;
		return parameter.getDouble(str);
	}

	public double getDouble(String nameParameter, double defaultValue) {
		if(nameParameter == null)
			return defaultValue;
		Double d = getDouble(nameParameter);
		if(d == null)
			return defaultValue;
		return d.doubleValue();
	}

	public boolean isLoad() {
		return isLoad;
	}

	public String getNameFile() {
		return nameFile;
	}

	/**
	 * Writes the message to standard output rather than to the Log.
	 */
	private void log(String message) {
		System.out.println(message);
	}

	/**
	 * Обнуляет ссылку на лог, если он не был передан извне.
	 * Не желательно использовать методы класса после выполнения close().
	 */
	public void close() {
		if(selfLog)
			log = null;
	}

	public void finalize() throws Throwable {
		close();
		super.finalize();
	}
}
