package ru.brarenia.util;

/**
 * Класс для автоматического преобразования различных типов данных.
 * 
 */
public class Parameter {

	Type type = new Type();

	/**
	 * Преобразует имеющейся объект в Integer
	 * @param obj
	 * @return параметр, преобразованный с Integer, либо null, если приведение невозможно
	 */
	public Integer getInteger(Object obj){
		// Only Integer, Double, Long and String inputs are converted. Any other type, or
		// unparsable text, gives null.
		if (obj == null)
			return null;

		if (type.isInteger(obj))
			return (Integer)obj;

		if (type.isDouble(obj)){
			Double d = (Double)obj;
			// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
			return new Integer(d.intValue());
		}

		// intValue keeps only the low 32 bits of a Long, so 4294967297L gives 1.
		if (type.isLong(obj))
			return new Integer(((Long)obj).intValue());

		if (type.isString(obj)){
			try{
				// Surrounding spaces are trimmed here but not in getLong, where " 5" gives null.
				int i = Integer.parseInt(((String)obj).trim());
				return new Integer(i);
			} catch (NumberFormatException nfe){

			}
		}

		return null;
	}

	/**
	 * Преобразует имеющейся объект в int
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public int getInteger(Object obj, int defaultValue){
		// Conversion failure also gives the default rather than 0, e.g. for "abc".
		if (obj == null)
			return defaultValue;
		Integer i = getInteger(obj);
		if(i == null){
			return defaultValue;
		}
		return i.intValue();
	}

	/**
	 * Преобразует имеющейся объект в Long
	 * @param obj
	 * @return параметр, преобразованный с Long, либо null, если приведение невозможно
	 */
	public Long getLong(Object obj){
		if (obj == null)
			return null;

		// Double and Float inputs give null here rather than a truncated value.
		if (type.isLong(obj))
			return (Long)obj;

		if (type.isInteger(obj)){
			return new Long(getInteger(obj).longValue());
		}

		if (type.isString(obj)){
			try{
				long l = Long.parseLong((String)obj);
				return new Long(l);
			} catch (NumberFormatException nfe){

			}
		}

		return null;
	}

	/**
	 * Преобразует имеющейся объект в long
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public long getLong(Object obj, long defaultValue){
		if (obj == null)
			return defaultValue;
		Long l = getLong(obj);
		if (l == null){
			return defaultValue;
		}
		return l.longValue();
	}

	/**
	 * Преобразует имеющейся объект в Double
	 * @param obj
	 * @return параметр, преобразованный с Double, либо null, если приведение невозможно
	 */
	public Double getDouble(Object obj){
		if (obj == null)
			return null;

		if (type.isDouble(obj))
			return (Double)obj;

		// Text such as "1e3" or "NaN" also parses.
		if (type.isString(obj)){
			try{
				double d = Double.parseDouble((String)obj);
				return new Double(d);
			} catch (NumberFormatException nfe){

			}
		}

		if (type.isInteger(obj) || type.isLong(obj))
			return new Double(((Number) obj).doubleValue());

		return null;
	}

	/**
	 * Преобразует имеющейся объект в double
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public double getDouble(Object obj, double defaultValue){
		if (obj == null)
			return defaultValue;
		Double d = getDouble(obj);
		if (d == null)
			return defaultValue;

		return (double)d;
	}

	/**
	 * Преобразует имеющейся объект в Float
	 * @param obj
	 * @return параметр, преобразованный с Float, либо null, если приведение невозможно
	 */
	public Float getFloat(Object obj){

		if (obj == null)
			return null;

		// Only Float and String inputs are converted, so an Integer or a Double gives null.
		if (type.isFloat(obj))
			return (Float)obj;

		if (type.isString(obj)){
			try{
				float d = Float.parseFloat((String)obj);
				return new Float(d);

			} catch (NumberFormatException nfe){

			}
		}

		return null;
	}

	/**
	 * Преобразует имеющейся объект в float
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public float getFloat(Object obj, float defaultValue){
		if (obj == null)
			return defaultValue;
		Float d = getFloat(obj);
		if (d == null){
			return defaultValue;
		}
		return d.floatValue();
	}

	/**
	 * Преобразует имеющейся объект в String
	 * @param obj
	 * @return параметр, преобразованный с String, либо null, если приведение невозможно
	 */
	public String getString(Object obj){
		if (obj == null)
			return null;
		// Non-string values are not converted with toString, so a number gives null.
		if (type.isString(obj))
			return (String)obj;
		return null;
	}

	/**
	 * Преобразует имеющейся объект в String
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public String getString(Object obj, String defaultValue){
		if (obj == null)
			return defaultValue;
		if (type.isString(obj)){
			return (String)obj;
		}
		return defaultValue;
	}

    /**
    * Преобразует имеющейся объект в Boolean
    * если попытаться преобразовать строки y;n;yes;no;true;false;on;off;да;нет, то будет получен Boolean.
    * Латинские значения сравниваются без учёта регистра
    * @param obj
    * @return параметр, преобразованный с Boolean, либо null, если приведение невозможно
    */
	public Boolean getBoolean(Object obj){

		if (obj == null)
			return null;

		if (type.isBoolean(obj))
			return (Boolean)obj;

		if (type.isString(obj)){
			String tmp = (String)obj;

			// Latin words ignore case, but the Russian words match only the three spellings
			// listed. The string is not trimmed, so " yes" gives null.
			if( tmp.equalsIgnoreCase("y") ||
				tmp.equalsIgnoreCase("yes")||
				tmp.equalsIgnoreCase("true")||
				tmp.equalsIgnoreCase("on") ||
				tmp.equals("да") ||
				tmp.equals("Да") ||
				tmp.equals("ДА")) {
				return new Boolean(true);
			} else
				if(tmp.equalsIgnoreCase("n") ||
				   tmp.equalsIgnoreCase("no")||
				   tmp.equalsIgnoreCase("false")||
				   tmp.equalsIgnoreCase("off") ||
				   tmp.equals("нет") ||
				   tmp.equals("Нет") ||
				   tmp.equals("НЕТ")) {

				return new Boolean(false);
			}
		}

		return null;
	}

	/**
	 * Преобразует имеющейся объект в boolean
	 * @param obj
	 * @param defaultValue значение, возвращаемое в случае неудачи преобразования
	 * @return
	 */
	public boolean getBoolean(Object obj, boolean defaultValue){
		if (obj == null)
			return defaultValue;
		Boolean bool = getBoolean(obj);
		if (bool == null)
			return defaultValue;

		return bool.booleanValue();
	}

	/**
	 * Извлекает System параметры
	 * @param key ключ
	 * @return значение ключа
	 */
	public String getSystemParameter(String key){
		// Returns null when the property is not set.
		return System.getProperty(key);
	}

	/**
	 * Сохраняет переданнный ключ и значение в System параметры
	 * @param key ключ
	 * @param value значение ключа
	 */
	public void setSystemParameter(String key, String value){
		// System.setProperty throws NullPointerException for a null key or value.
		System.setProperty(key, value);
	}
}
