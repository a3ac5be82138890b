/*
 * Checks how BytesUtils turns raw record fields into text (times, packed dates, bit and hex dumps,
 * EBCDIC strings, unsigned words and IPv6 addresses), and that a null argument makes loading
 * return false.
 */
package ru.brarenia.zos.smf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.brarenia.util.BytesUtils;

class DecodingTest {

    @Test
    void smfFieldFormats() throws Exception {
        byte[] time = {0x00, 0x39, (byte) 0xB3, (byte) 0x95}; // 3781525 сотых = 10:30:15.25
        assertEquals("10:30:15.250", BytesUtils.toTimeString(time, 0, 4, "hh:nn:ss.zz"));
        byte[] date = {0x01, 0x24, 0x36, 0x5F}; // 0cyydddF: 2024, день 365
        // 2024 is a leap year, so day 365 is December 30.
        assertEquals("2024-12-30", BytesUtils.toDateString(date, 0, 4, "yy-mm-dd"));
        byte[] flags = {(byte) 0x80, 0x05};
        assertEquals("10000000 00000101", BytesUtils.toBinaryString(flags, 0, 2, ""));
        assertEquals("80 05", BytesUtils.toHexString(flags, 0, 2, ""));
        byte[] ebcdic = {(byte) 0xE2, (byte) 0xE8, (byte) 0xE2, (byte) 0xF1};
        assertEquals("SYS1", BytesUtils.toString(ebcdic, 0, 4, "Cp1025"));
        assertEquals("YS1", BytesUtils.toString(ebcdic, 1, "Cp1025"));
        // The four bytes are read as unsigned big-endian, so the result is 4026531841, not a
        // negative int.
        assertEquals(0xF0000001L, BytesUtils.fourBytesToLong(new byte[] {(byte) 0xF0, 0, 0, 1}));
        byte[] ipv6 = {0x20, 0x01, 0x0d, (byte) 0xb8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        // Each group is printed in hex without leading zeros and without :: compression.
        assertEquals("2001:db8:0:0:0:0:0:1", BytesUtils.toIPString(ipv6, 0, 16));
    }

    @Test
    void errorsWithoutAGivenLog() {
        assertFalse(new SMF("${pathProject}/conf/smf/SMF.properties").loadData(null));
        assertFalse(new SMFHeader(null).load(new byte[40], null));
    }
}
