package ru.belsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import ru.brarenia.Console;
import ru.brarenia.zos.smf.SMFReader_HE;

class SmfProgramsTest {

    @Test
    void testSMFPrintsFilteredRecordsAndWritesTripletTable() throws Exception {
        File html = new File("log/triplets.html");
        html.delete();
        String out = Console.capture(() -> testSMF.main(new String[0]));
        assertTrue(out.contains("data.length=255"), out);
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
    void smfReaderPrintsEveryRecordAndEnds() throws Exception {
        File dir = new File("c:");
        dir.mkdir();
        File dump = new File(dir, "smfdump_block.bin");
        Files.copy(new File("conf/smf/smfdump_block.bin").toPath(), dump.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            String out = Console.capture(() -> SMFReader_HE.main(new String[0]));
            assertTrue(out.startsWith(" Type(30.01) SSID(SYS1.JES2) Date(2024-04-09 "), out);
            assertTrue(out.contains("Type(70.00)"), out);
            assertTrue(out.contains(" Type(30.04) SSID(SYS1.JES2)"), out);
            assertEquals(4, out.split("\n").length, out);
        } finally {
            dump.delete();
            dir.delete();
        }
    }
}
