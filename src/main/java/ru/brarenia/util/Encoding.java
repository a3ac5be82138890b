package ru.brarenia.util;

/**
 * Набор часто используемых кодировок
 *
 */
public final class Encoding {
	/** EBCDIC кодировка */
	public static final String EBCDIC = new String("Cp1047");
	/** Кодировка MS DOS */
	public static final String DOS = new String("Cp866");
	/** Кодировка Windows */
	public static final String WINDOWS = new String("Cp1251");
}
