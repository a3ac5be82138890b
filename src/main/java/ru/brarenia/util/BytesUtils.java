/*
 * Static helpers that decode big-endian integers from byte arrays and render byte ranges as hex or
 * binary text, as strings in a named charset, as IPv4 or IPv6 addresses, or as dates and times.
 * The overloads without offset, length or delimiter arguments forward to the fullest variant with
 * offset 0, the array length and a null delimiter. toDateString builds on the hex formatter, and
 * toTimeString builds on the four-byte int decoder. Every helper is stateless and reads the
 * caller's array in place.
 */
package ru.brarenia.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import ru.brarenia.date.Calendar;

public final class BytesUtils {

	/**
	 * Immutable empty byte array, which may be used to signify no value. */
	public static final byte[] NULL = new byte[0];

	public final static long eightBytesToLong(byte[] b) {
		return eightBytesToLong(b, 0);
	}

	public final static long eightBytesToLong(byte[] b, int offset) {
		// The eight bytes from offset are copied and read by BigInteger as a signed
		// two's-complement big-endian number, so a set top bit yields a negative long (eight 0xff
		// bytes give -1).
		byte[] bb = {b[offset], b[offset + 1], b[offset + 2], b[offset + 3], b[offset + 4], b[offset + 5], b[offset + 6], b[offset + 7]};
		return new BigInteger(bb).longValue();
	}

	public final static long fourBytesToLong(byte[] b) {
		return fourBytesToLong(b, 0);
	}

	public final static long fourBytesToLong(byte[] b, int offset) {
		// Only the first byte is widened to long before its 24-bit shift, so the result stays
		// unsigned in 0..4294967295. For example, ff 00 00 01 gives 4278190081 rather than a
		// negative value; the other terms fit below 2^24 and cannot set the sign bit.
		return(((long)(b[offset] & 0xff))<<24) | ((b[offset+1] & 0xff)<<16) | ((b[offset+2] & 0xff)<<8) | (b[offset+3] & 0xff);
	}

	public final static int fourBytesToInt(byte[] b) {
		return fourBytesToInt(b, 0);
	}

	public final static int fourBytesToInt(byte[] b, int offset) {
		// Returns -1 when fewer than four bytes remain from offset, instead of throwing.
		if (offset + 4 > b.length) return -1;
		
		// Signed result: a first byte of 0x80 or more lands in the int sign bit, so 80 00 00 00
		// gives Integer.MIN_VALUE.
		return((b[offset] & 0xff)<<24) | ((b[offset+1] & 0xff)<<16) | ((b[offset+2] & 0xff)<<8) | (b[offset+3] & 0xff);
	}

	public final static int twoBytesToInt(byte[] b) {
		return twoBytesToInt(b, 0);
	}

	public final static int twoBytesToInt(byte[] b, int offset) {
		// Unsigned 16-bit big-endian value in 0..65535; for example, 01 02 gives 258.
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	public final static int oneByteToInt(byte b) {
		// The mask undoes sign extension, so the byte -1 becomes 255.
		return b & 0xff;
	}
	
	public final static int oneByteToInt(byte[] b) {
		return oneByteToInt(b, 0);
	}

	public final static int oneByteToInt(byte[] b, int offset) {
		return b[offset] & 0xff;
	}

	/**
	 * Преобразует массив в хекс-строковое представление байт без разделителя
	 * 
	 * @param aByteArray
	 *            байт-массив для преобразования
	 * @return HEX-строка
	 */
	public static String toHexString(byte[] aByteArray) {
		return toHexString(aByteArray, 0, aByteArray.length, null);
	}

	public static String toHexString(byte[] aByteArray, String delimeter) {
		return toHexString(aByteArray, 0, aByteArray.length, delimeter);
	}

	/**
	 * Преобразует массив в хекс-строковое представление данных, начиная с позиции
	 * aStartX, без разделителя
	 * 
	 * @param aByteArray
	 *            байт-массив для преобразования
	 * @param aStartX
	 *            начальная позиция в массиве aByteArray
	 * @return HEX-строка
	 */
	public static String toHexString(byte[] aByteArray, int aStartX) {
		return toHexString(aByteArray, aStartX, aByteArray.length, null);
	}

	public static String toHexString(byte[] aByteArray, int aStartX, String delimeter) {
		return toHexString(aByteArray, aStartX, aByteArray.length, delimeter);
	}
	/**
	 * Преобразует массив в хекс-строковое представление данных, начиная с позиции
	 * aStartX, без разделителя
	 * 
	 * @param aByteArray
	 *            байт-массив для преобразования
	 * @param aStartX
	 *            начальная позиция в массиве aByteArray
	 * @param aLength
	 *            количество байт для преобразования
	 * @return HEX-строка
	 */
	public static String toHexString(byte[] aByteArray, int aStartX, int aLength) {
		return toHexString(aByteArray, aStartX, aLength, null);
	}

	/**
	 * An empty array or a start at or past the end gives an empty string. A negative start becomes
	 * 0, and a non-positive length means the whole array, which is then clipped to what remains:
	 * with 10 bytes, start 8 and length 5, only 2 bytes are printed. A null delimiter means none,
	 * and size is only a capacity hint.
	 */
	public static String toHexString(byte[] aByteArray, int aStartX, int aLength, String delimeter) {
		int i;
		int len = aByteArray.length;
		if (len == 0)
			return "";
		if (aStartX >= len)
			return "";
		if (aStartX < 0)
			aStartX = 0;
		if (aLength <= 0)
			aLength = len;
		if ((aStartX + aLength) > len)
			aLength = len - aStartX;
		int size = aLength * 2;
		if (delimeter!=null) {
			// An empty delimiter is turned into a single space, so only null gives output with no
			// separator.
			if (delimeter.equals("")) delimeter = " ";
			size += (aLength - 1) * delimeter.length();
		}
		StringBuffer str = new StringBuffer(size);
		int xEnd = aStartX + aLength;
		for (int x = aStartX; x < xEnd; ++x) {
			i = oneByteToInt(aByteArray[x]);
			if (delimeter!=null && x > aStartX)
				str.append(delimeter);
			// Integer.toHexString drops leading zeros and uses lower case, so values below 16 are
			// padded: 10 prints as "0a".
			if (i < 16)
				str.append("0").append(Integer.toHexString(i));
			else
				str.append(Integer.toHexString(i));
		}
		return str.toString();
	}
	
	public static String toBinaryString(byte[] aByteArray) {
		return toBinaryString(aByteArray, 0, aByteArray.length, null);
	}

	public static String toBinaryString(byte[] aByteArray, String delimeter) {
		return toBinaryString(aByteArray, 0, aByteArray.length, delimeter);
	}
	/**
	 * Преобразует массив в двоичное строковое представление данных, начиная с позиции
	 * aStartX, без разделителя
	 * 
	 * @param aByteArray
	 *            байт-массив для преобразования
	 * @param aStartX
	 *            начальная позиция в массиве aByteArray
	 * @return двоичная строка
	 */
	public static String toBinaryString(byte[] aByteArray, int aStartX) {
		return toBinaryString(aByteArray, aStartX, aByteArray.length, null);
	}

	public static String toBinaryString(byte[] aByteArray, int aStartX, String delimeter) {
		return toBinaryString(aByteArray, aStartX, aByteArray.length, delimeter);
	}

	/**
	 * Преобразует массив в двоичное строковое представление данных, начиная с позиции
	 * aStartX, без разделителя
	 * 
	 * @param aByteArray
	 *            байт-массив для преобразования
	 * @param aStartX
	 *            начальная позиция в массиве aByteArray
	 * @param aLength
	 *            количество байт для преобразования
	 * @return двоичная строка
	 */
	public static String toBinaryString(byte[] aByteArray, int aStartX, int aLength) {
		return toBinaryString(aByteArray, aStartX, aLength, null);
	}

	/**
	 * Same range clamping and delimiter rules as the hex formatter, with eight characters per
	 * byte.
	 */
	public static String toBinaryString(byte[] aByteArray, int aStartX, int aLength, String delimeter) {
		int len = aByteArray.length;
		if (len == 0)
			return "";
		if (aStartX >= len)
			return "";
		if (aStartX < 0)
			aStartX = 0;
		if (aLength <= 0)
			aLength = len;
		if ((aStartX + aLength) > len)
			aLength = len - aStartX;
		int size = aLength * 8;
		if (delimeter!=null) {
			if (delimeter.equals("")) delimeter = " ";
			size += (aLength - 1) * delimeter.length();
		}
		StringBuffer str = new StringBuffer(size);
		int xEnd = aStartX + aLength;
		for (int x = aStartX; x < xEnd; x++) {
			if (delimeter!=null && x > aStartX) str.append(delimeter);
			StringBuffer tmpS = new StringBuffer(Integer.toBinaryString(aByteArray[x] & 0xff));
			// Pads the binary text to eight digits, so 5 prints as "00000101".
			while (tmpS.length() < 8) {
				tmpS.insert(0, "0");
			}
			str.append(tmpS);
		}
		return str.toString();
	}

	public static String toString(byte[] data) {
		return toString(data, 0, data.length, null);
	}
	
	public static String toString(byte[] data, String encoding) {
		return toString(data, 0, data.length, encoding);
	}
	
	public static String toString(byte[] data, int off) {
		return toString(data, off, data.length - off, null);
	}
	
	public static String toString(byte[] data, int off, String encoding) {
		return toString(data, off, data.length - off, encoding);
	}
	
	public static String toString(byte[] data, int off, int len) {
		return toString(data, off, len, null);
	}
	
	/**
	 * The offset and length go straight to the String constructor. A null encoding uses the
	 * platform default charset, and a charset name the JVM does not know (names such as those in
	 * Encoding are passed here) gives null instead of an exception.
	 */
	public static String toString(byte[] data, int off, int len, String encoding) {
		String result = null;
		try {
			if (encoding != null) {
				result = new String(data, off, len, encoding);
			} else {
				result = new String(data, off, len);
			}
		} catch (UnsupportedEncodingException uee) {
			result = null;
		}
		return result;
	}
	
	public static String toIPString(byte[] data, int off, int len) {
		StringBuffer result = new StringBuffer();
		if (len == 4) {
			for (int i = 0; i < 4; i++) {
				result.append(oneByteToInt(data, off + i));
				if (i < 3) result.append(".");
			}
		} else if (len == 16) {
			for (int i = 0; i < 8; i++) {
				result.append(Integer.toHexString(twoBytesToInt(data, off + i * 2)));
				if (i < 7) result.append(":");
			}
		}
		return result.toString();
	}
	
	public static String toDateString(byte[] data, int off, int len, String format) {
		String result = null;
		if (format == null) return null;
		if (len != 4) return null;
		Calendar cal = new Calendar();
		// The four bytes are printed as eight hex digits, and those digits are parsed as decimal.
		// The first four digits are years after 1900 and the next three are the day of the year;
		// the eighth digit is not used. For example, bytes 00 99 10 0f give "0099100f", which is
		// year 1999 and day 100. A non-decimal digit makes parseInt throw NumberFormatException. A
		// null format or a length other than 4 returns null before any parsing.
		cal.setYear(1900 + Integer.parseInt(toHexString(data, off, len).substring(0, 4)));
		cal.setDayOfYear(Integer.parseInt(toHexString(data, off, len).substring(4, 7)));
		result = cal.getTimeDate(format);
		return result;
	}
	
	public static String toTimeString(byte[] data, int off, int len, String format) {
		String result = null;
		if (format == null) return null;
		if (len != 4) return null;
		// The value is read as a signed count of hundredths of a second. It is multiplied by 10
		// into milliseconds and added after the time fields are zeroed: 360000 becomes 3600000 ms,
		// which is one hour.
		int time = fourBytesToInt(data, off);
		Calendar cal = new Calendar();
		cal.setTime(0, 0, 0);
		cal.setMillisecond(0);
		cal.addMillisecond(time * 10);
		result = cal.getTimeDate(format);
		return result;
	}
	
}
