/*
 * Holds the given byte array as-is and reports its length in bytes.
 */
package ru.brarenia.zos.smf;

public class SMFRecord {
	protected byte[] data;

	public SMFRecord(byte[] data) {
		this.data = data;
	}

	public int length() {
		return data.length;
	}
}
