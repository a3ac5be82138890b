/*
 * Runs database sample programs with System.out captured by Console.capture, then checks their
 * printed text and the rows one program inserts. Each test matches fixed output fragments, so it
 * depends on the data that the programs' configuration and scripts provide. The monitor test first
 * links a fixed working directory path to the project directory, where the program expects its
 * files. It removes the link and its parent directories afterwards.
 */
package ru.belsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import ru.brarenia.Console;
import ru.brarenia.doklad.Doklad;
import ru.brarenia.gidKasant.Monitor;

class Db2ProgramsTest {

    @Test
    void testSQLComputesRouteLengthPerParagraph() throws Exception {
        String out = Console.capture(() -> testSQL.main(new String[0]));
        // Expects a count line and then two one-column rows, 84 and 381, each cell followed by a
        // tab.
        assertTrue(out.contains("count records: 2\n84\t\n381\t\n"), out);
    }

    @Test
    void testProcedureWithInParametersPrintsResultSet() throws Exception {
        // The properties file chooses the procedure call and its input values. With no output
        // parameters, only the result set rows are printed.
        String out = Console.capture(() -> testProcedure.main(new String[] {"conf/procedure.properties"}));
        assertTrue(out.contains("CALL DNS0PFP.STATIONS(?, ?)\nProcedure execute"), out);
        assertTrue(out.contains("No return parameters"), out);
        assertTrue(out.contains("ResultSet 1:\n1, Екатеринбург, 0\n2, Кузино, 84\n3, Шаля, 140\n"), out);
    }

    @Test
    void testProcedureWithInoutParameterPrintsIt() throws Exception {
        String out = Console.capture(() -> testProcedure.main(new String[] {"conf/procedureInOut.properties"}));
        // The INOUT parameter KM is sent as 100 and read back as 481 at position 3.
        assertTrue(out.contains("KM\t\tINOUT\tINTEGER\t\t100"), out);
        assertTrue(out.contains("[3] KM = 481"), out);
    }

    @Test
    void testFunctionPrintsMaximum() throws Exception {
        String out = Console.capture(() -> testFunction.main(new String[0]));
        assertEquals("4", out.trim());
    }

    @Test
    void dokladCopiesBothModesIntoOracleTable() throws Exception {
        // Each row is regime, train number and timestamp joined by single spaces, in the same form
        // that countRows builds in SQL.
        String[] rows = {"1 2401 2024-04-09 10:30:15", "1 2403 2024-04-09 11:05:00", "2 3311 2024-04-09 12:45:30"};
        // Counts are taken before the run so the test also passes on a reused database file. Each
        // row must gain exactly one copy, so 2 before means 3 after.
        int[] before = new int[rows.length];
        for (int i = 0; i < rows.length; i++)
            before[i] = countRows(rows[i]);
        Console.capture(() -> Doklad.main(new String[0]));
        for (int i = 0; i < rows.length; i++)
            assertEquals(before[i] + 1, countRows(rows[i]), rows[i]);
    }

    static int countRows(String row) throws Exception {
        // INIT runs the schema script on each connection, so the table exists before the first
        // count.
        String url = "jdbc:h2:./db/doklad;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:/sql/doklad.sql'";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            ResultSet rs = c.createStatement().executeQuery("select count(*) from IAPS.MIS_REGIME_SUT where REGIME || ' ' || POEZD_N || ' '"
                    + " || to_char(DATE_OP, 'yyyy-mm-dd hh24:mi:ss') = '" + row + "'");
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void monitorPrintsFeedFreshness() throws Exception {
        File link = new File("C:/Work/RAD/vcmWork");
        link.getParentFile().mkdirs();
        // Points the fixed path at the current project directory. Creating the link needs symlink
        // rights and fails if the link already exists.
        Files.createSymbolicLink(link.toPath(), new File("").getAbsoluteFile().toPath());
        try {
            String out = Console.capture(() -> Monitor.main(new String[0]));
            String[] lines = out.split("\n");
            assertEquals("null", lines[0]);
            // Freshness times are matched as ranges, such as 2:50 to 3:09, because they depend on
            // when the test runs.
            assertTrue(lines[3].matches("(2:5\\d|3:0\\d)"), out);
            assertTrue(lines[8].matches("1[12]:\\d\\d"), out);
            assertTrue(lines[12].matches("4[45]:\\d\\d"), out);
            assertTrue(lines[16].matches("7:0[45]:\\d\\d"), out);
            assertTrue(out.endsWith("\n1\n2\n\n30\n6\nEnd\n"), out);
            Monitor m = new Monitor("C:/Work/RAD/vcmWork/conf/GidKasant.properties");
            Thread.sleep(500);
            assertTrue(m.refresh());
            // If the count differs, the failure message shows the monitor's connection error.
            assertEquals(2, m.getCountFilesInGidUral(), m.getErrorConnectToCountFiles());
            m.close();
        } finally {
            // Deletes the link and then each parent in turn, because File.delete removes only
            // empty directories.
            link.delete();
            new File("C:/Work/RAD").delete();
            new File("C:/Work").delete();
            new File("C:").delete();
        }
    }
}
