package ru.brarenia.util;

/**
 * Проверка типа объекта (точное соответствие классу, после проверки объект приводится к этому типу).
 */
public class Type {

	public boolean isInteger(Object obj) {
		return obj instanceof Integer;
	}

	public boolean isLong(Object obj) {
		return obj instanceof Long;
	}

	public boolean isFloat(Object obj) {
		return obj instanceof Float;
	}

	public boolean isDouble(Object obj) {
		return obj instanceof Double;
	}

	public boolean isString(Object obj) {
		return obj instanceof String;
	}

	public boolean isBoolean(Object obj) {
		return obj instanceof Boolean;
	}
}
