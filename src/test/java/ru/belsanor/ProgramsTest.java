/*
 * Runs general sample programs and a source generator with System.out captured, then checks their
 * output and the files they write. The log test creates a fixed log directory and removes it and
 * its parents in finally. The generator test uses a small input file in a JUnit temporary
 * directory.
 */
package ru.belsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.brarenia.Console;
import ru.brarenia.date.Calendar;

class ProgramsTest {

    @Test
    void testLogWritesDailyFilesAndClosesOnce() throws Exception {
        File dir = new File("C:/Work/RAD/vcmWork/log/test");
        dir.mkdirs();
        try {
            // Output printed during the 300 ms pause after main returns is also captured, because
            // the pause runs inside the capture.
            String out = Console.capture(() -> { testLog.main(new String[0]); Thread.sleep(300); });
            // File names carry today's date as getDBDate formats it, for example testLog_Info_
            // followed by that date and .log.
            String date = new Calendar().getDBDate();
            for (String level : new String[] {"Debug", "Info", "Warn", "Error", "Fatal"}) {
                assertTrue(new File(dir, "testLog_" + level + "_" + date + ".log").exists(), level);
            }
            // The debug file must hold exactly three lines.
            assertEquals(3, Files.readAllLines(new File(dir, "testLog_Debug_" + date + ".log").toPath()).size());
            // Splitting on "Log close" gives one more piece than there are matches, so length - 1
            // counts them, and exactly one close message is expected.
            assertEquals(1, out.split("Log close").length - 1, out);
            assertFalse(out.contains("Log file = NULL (C:/Work/RAD/vcmWork/log/test"), out);
        } finally {
            // Files go first, because each directory can only be deleted once it is empty.
            for (File f : dir.listFiles()) f.delete();
            new File("C:/Work/RAD/vcmWork/log/test").delete();
            new File("C:/Work/RAD/vcmWork/log").delete();
            new File("C:/Work/RAD/vcmWork").delete();
            new File("C:/Work/RAD").delete();
            new File("C:/Work").delete();
            new File("C:").delete();
        }
    }

    @Test
    void testPropertiesPrintsTypedValues() throws Exception {
        String out = Console.capture(() -> testProperties.main(new String[0]));
        // All typed values must appear as one contiguous block in this order.
        assertTrue(out.contains("stroka: Hello\nint: 42\nint2: 0\nlong: 1234567890123\nfloat: 1.5\ndouble: 2.25\n"
                + "bool1: true\nbool2: false\nbool3: true\nbool4: null\n"), out);
    }

    @Test
    void testShceduledRunsTaskOnce() throws Exception {
        // Timing starts before the capture: the run must take at least 5000 ms and print the
        // example task exactly once.
        long start = System.currentTimeMillis();
        String out = Console.capture(() -> testShceduled.main(new String[0]));
        assertEquals(1, out.split("Execute Example: ").length - 1, out);
        assertTrue(System.currentTimeMillis() - start >= 5000);
    }

    @Test
    void testBufferPoolInsertsAndSelects() throws Exception {
        String out = Console.capture(() -> testBufferPool.main(new String[0]));
        // The first select lists rows 1 to 3. The later sequence lacks row 1, prints single
        // values, lists the rows in descending order and must end with the end marker.
        assertTrue(out.contains("ID\tNAME\t\n1\tstring 1\t\n2\tstring 2\t\n3\tstring 3\t\n"), out);
        assertTrue(out.contains("ID\tNAME\t\n2\tstring 2\t\n3\tstring 3\t\n2\n9999999\nstring 3\nstring 2\n"
                + "ID\tNAME\t\n3\tstring 3\t\n2\tstring 2\t\ntestBufferPool End"), out);
    }

    @Test
    void testAuditDBBuildsPoolFromPathTest() throws Exception {
        String out = Console.capture(() -> testAuditDB.main(new String[0]));
        // The pool's url property must be the in-memory H2 database taken from the test
        // configuration.
        assertTrue(out.contains("Property \"url\" = jdbc:h2:mem:audit"), out);
        assertTrue(out.contains("Buffer pool close"), out);
    }

    @Test
    void createJavaInstrumentsMethodsAndConstructors(@TempDir Path dir) throws Exception {
        Path jad = dir.resolve("proba.jad");
        Files.write(jad, ("public class proba\n{\n    public proba()\n    {\n    }\n\n"
                + "    public void load(Connection con) throws SQLException\n    {\n"
                + "        con.setAutoCommit(true);\n"
                + "        PreparedStatement ps = con.prepareStatement(\"select count(*) from T\");\n"
                + "        Statement st = con.createStatement();\n"
                + "        ResultSet rs = st.executeQuery(\"select 1\");\n    }\n}\n").getBytes());
        String out = Console.capture(() -> CreateJava.main(new String[] {jad.toString(), "trace"}));
        // The tool prints the class name and each method it processed, then End!.
        assertTrue(out.contains("proba\nload\nEnd!"), out);
        String java = new String(Files.readAllBytes(dir.resolve("proba.java")));
        // Each generated trace line carries the class, method, per-object id, statement variable
        // name and timestamp or SQL text.
        assertTrue(java.contains("trace(\"Trace: \" + this.getClass().getName() + \".load(), id=\" + id + \", name=st, ts="), java);
        assertTrue(java.contains(", name=st, sql=\" + \"select 1\");"), java);
        // A long id field initialised from the clock is inserted before the constructor.
        assertTrue(java.contains("\nlong id = System.currentTimeMillis();\n\n    public proba()"), java);
        assertTrue(java.contains(", name=ps, sql=\" + \"select count(*) from T\");"), java);
        // Lines that create no statement are kept unchanged, including their indentation.
        assertTrue(java.contains("        con.setAutoCommit(true);\n"), java);
    }
}
