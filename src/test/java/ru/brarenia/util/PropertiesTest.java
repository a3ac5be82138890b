/*
 * Tests a properties reader loaded through a path with a ${...} placeholder, and the text formats
 * of a calendar, including parsing a DB2-style timestamp.
 */
package ru.brarenia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.brarenia.date.Calendar;

class PropertiesTest {

    @Test
    void typedGettersAndDefaults(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("a.properties"), "s= text \ni=abc\nb=\\u043d\\u0435\\u0442\nd=2.5\n".getBytes("ISO-8859-1"));
        System.setProperty("testDir", dir.toString());
        Properties p = new Properties("${testDir}/a.properties");
        assertTrue(p.isLoad());
        assertEquals(dir + "/a.properties", p.getNameFile());
        assertEquals("text", p.getString("s", "def"));
        assertEquals("def", p.getString("missing", "def"));
        assertNull(p.getString("missing"));
        assertNull(p.getInteger("i"));
        assertEquals(7, p.getInteger("i", 7));
        // A value that is not true gives Boolean.FALSE rather than null, unlike getInteger on the
        // non-number "abc", which gives null.
        assertEquals(Boolean.FALSE, p.getBoolean("b"));
        assertEquals(2.5, p.getDouble("d", 0.0));
        assertFalse(new Properties("${noSuchProperty}/a.properties").isLoad());
    }

    @Test
    void calendarFormats() {
        Calendar cal = new Calendar();
        cal.setDate(2024, 3, 5);
        cal.setTime(7, 8, 9);
        cal.setMillisecond(12);
        assertEquals("2024-03-05", cal.getDBDate());
        assertEquals("07.08.09", cal.getDBTime());
        assertEquals("2024-03-05-07.08.09.012", cal.getDBTimestamp());
        // Single letters give unpadded fields and a two-digit year (24). Doubled letters, as used
        // below, pad to two digits and give the full year (2003). n stands for minutes.
        assertEquals("5.3.24 7:8:9", cal.getTimeDate("d.m.y h:n:s"));
        cal.setTimeDateOfDB2("2003-12-25-01.02.03.0000");
        assertEquals("2003-12-25 01:02:03", cal.getTimeDate("yy-mm-dd hh:nn:ss"));
        assertEquals("2003-12-25-01.02.03.000", cal.getDBTimestamp());
        // The fraction is read as a decimal part of a second, so .0000 gives 000 and .5 gives 500
        // milliseconds.
        cal.setTimeDateOfDB2("2003-12-25-01.02.03.5");
        assertEquals("2003-12-25-01.02.03.500", cal.getDBTimestamp());
        assertThrows(IllegalArgumentException.class, () -> cal.setTimeDateOfDB2("2003-1x-25-01.02.03.0"));
    }
}
