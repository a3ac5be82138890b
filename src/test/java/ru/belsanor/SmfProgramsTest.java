package ru.belsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.brarenia.Console;
import ru.brarenia.zos.smf.SMFReader_HE;

class SmfProgramsTest {

    @Test
    void testSMFPrintsFilteredRecordsAndWritesTripletTable() throws Exception {
        // Deleted first, so the read below cannot find a table left by an earlier run.
        File html = new File("log/triplets.html");
        html.delete();
        String out = Console.capture(() -> testSMF.main(new String[0]));
        assertTrue(out.contains("data.length=255"), out);
        // There are two subtype 1 records; subtype 4 and type 70 records are filtered out by the
        // configuration.
        assertEquals(2, out.split("type=30, subtype=1, length header=32").length - 1, out);
        assertFalse(out.contains("subtype=4"), out);
        assertFalse(out.contains("type=70"), out);
        assertTrue(out.contains("Header flag byte, 11011110, SMF30FLG"), out);
        assertTrue(out.contains("Time, 10:30:15, SMF30TME"), out);
        assertTrue(out.contains("Date, 2024-04-09, SMF30DTE"), out);
        assertTrue(out.contains("Name: Job start"), out);
        assertTrue(out.contains("00 05,01,JES2    ,"), out);
        assertTrue(out.contains("BACKUP  ,ADRDSSU ,DUMP    ,"), out);
        String table = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        assertTrue(table.contains("<td>Секция подсистемы</td>"), table);
        assertTrue(table.contains("<td>PAYROLL </td><td>IEFBR14 </td><td>STEP1   </td>"), table);
        assertTrue(table.endsWith("</table></body></html>"), table);
    }

    @Test
    void testSMFGoesOnPastSubtypesTheLayoutDoesNotList(@TempDir Path dir) throws Exception {
        byte[] dump = Files.readAllBytes(Paths.get("conf/smf/smfdump_block.bin"));
        // A copy of the dump from offset 0xb4 on, with byte 22 set to 5, is appended to the dump;
        // the run below reports it as subtype 5.
        byte[] subtype5 = Arrays.copyOfRange(dump, 0xb4, dump.length);
        subtype5[22] = 5;
        Files.write(dir.resolve("dump.bin"), dump);
        Files.write(dir.resolve("dump.bin"), subtype5, StandardOpenOption.APPEND);
        Path smf = Files.createDirectories(dir.resolve("conf/smf/type30"));
        Files.createDirectories(dir.resolve("log"));
        // Only these three layout files are copied, so subtypes 4 and 5 have no layout.
        for (String name : new String[] {"header.properties", "subtype.properties", "subtype1.properties"})
            Files.copy(Paths.get("conf/smf/type30", name), smf.resolve(name));
        // Read and written as ISO-8859-1, so every byte outside the replaced text is kept
        // unchanged. The subtype filter becomes -1, and the dump and table paths point into the
        // temporary directory.
        Files.write(dir.resolve("conf/smf/SMF.properties"), new String(Files.readAllBytes(Paths.get("conf/smf/SMF.properties")), "ISO-8859-1")
                .replace("smf.subtype=1", "smf.subtype=-1").replace("conf/smf/smfdump_block.bin", dir.resolve("dump.bin").toString())
                .replace("log/triplets.html", dir.resolve("triplets.html").toString()).getBytes("ISO-8859-1"));
        String pathProject = System.getProperty("pathProject");
        // pathProject points the program at the temporary directory; the old value is restored in
        // finally.
        System.setProperty("pathProject", dir.toString());
        try {
            String out = Console.capture(() -> testSMF.main(new String[0]));
            // Unlisted subtypes are reported and skipped; the subtype 1 records are still printed
            // and the table is still written.
            assertEquals(2, out.split("type=30, subtype=1, length header=32").length - 1, out);
            assertTrue(out.contains("Subtype not load. Type SMF = 30, subtype = 4"), out);
            assertTrue(out.contains("Subtype not load. Type SMF = 30, subtype = 5"), out);
            assertTrue(new String(Files.readAllBytes(dir.resolve("triplets.html")), "UTF-8").contains("<td>PAYROLL </td>"));
        } finally {
            System.setProperty("pathProject", pathProject);
        }
    }

    @Test
    void smfReaderPrintsEveryRecordAndEnds() throws Exception {
        // SMFReader_HE reads the dump from this fixed location.
        File dir = new File("c:");
        dir.mkdir();
        File dump = new File(dir, "smfdump_block.bin");
        Files.copy(new File("conf/smf/smfdump_block.bin").toPath(), dump.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TimeZone zone = TimeZone.getDefault();
        // Printed dates depend on the default time zone, so it is fixed for the run and restored
        // afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            String out = Console.capture(() -> SMFReader_HE.main(new String[0]));
            assertTrue(out.startsWith(" Type(30.01) SSID(SYS1.JES2) Date(2024-04-09 10:30:15.25) "), out);
            assertTrue(out.contains("Type(70.00)"), out);
            assertTrue(out.contains(" Type(30.04) SSID(SYS1.JES2)"), out);
            // One line per record, four in all.
            assertEquals(4, out.split("\n").length, out);
        } finally {
            TimeZone.setDefault(zone);
            dump.delete();
            dir.delete();
        }
    }
}
