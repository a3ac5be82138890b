/*
 * Writes through Log into a temporary folder and checks two things: how the type string shapes the
 * file name, and that a ring of numbered files continues after the last one written. Each Log is
 * closed before its files are inspected.
 */
package ru.brarenia.logged;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.brarenia.date.Calendar;

class LogTest {

    @Test
    void fileNamesFollowTheType(@TempDir Path dir) {
        String date = new Calendar().getDBDate();
        // Each case pairs a type string with the file it must produce: "0,2,1" gives a numbered
        // ring file starting at 0, "1" gives a name with today's date from Calendar.getDBDate, and
        // "2" gives a plain name.
        String[][] cases = {{"0,2,1", "ring_Info_0.log"}, {"1", "ring_Info_" + date + ".log"}, {"2", "ring_Info.log"}};
        for (String[] c : cases) {
            // Only the second boolean flag is on in every case here, so the same output settings
            // are used for each type.
            Log log = new Log(dir.toString(), "ring", c[0], false, true, false, false, false, false);
            log.info("x");
            log.close();
            assertTrue(new File(dir.toFile(), c[1]).exists(), c[1]);
        }
    }

    @Test
    void ringGoesOnAfterTheNewestFile(@TempDir Path dir) throws Exception {
        Log log = new Log(dir.toString(), "ring", "0,2,1", false, true, false, false, false, false);
        // Six writes of 600 KiB make about 3.5 MiB spread over the ring files before the short
        // marker is written.
        char[] chunk = new char[600 * 1024];
        java.util.Arrays.fill(chunk, 'a');
        String text = new String(chunk);
        for (int i = 0; i < 6; i++) {
            log.info(text);
            Thread.sleep(20);
        }
        log.info("marker");
        log.close();
        File f0 = new File(dir.toFile(), "ring_Info_0.log");
        File f1 = new File(dir.toFile(), "ring_Info_1.log");
        // The expectation is that file 0 ends up holding more than 1 MiB and file 1 starts fresh
        // with just the marker line, under 1 KiB.
        assertTrue(f0.length() > 1024 * 1024, "file 0 keeps the third megabyte");
        assertTrue(new String(Files.readAllBytes(f1.toPath())).contains("marker"), "file 1 is the next one");
        assertTrue(f1.length() < 1024);
    }
}
