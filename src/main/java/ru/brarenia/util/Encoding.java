package ru.brarenia.util;

/**
 * Набор часто используемых кодировок
 *
 */
public final class Encoding {
	/** EBCDIC кодировка */
	public static final String EBCDIC = "Cp1047";
	/** Кодировка MS DOS */
	public static final String DOS = "Cp866";
	/** Кодировка Windows */
	public static final String WINDOWS = "Cp1251";
}
