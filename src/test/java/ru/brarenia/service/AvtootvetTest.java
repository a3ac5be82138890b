/*
 * Runs the auto-answer service end to end inside the real web application. A generation text is
 * put on an embedded FTP server, then loaded, parsed and saved through the /avtootvet page, and
 * the database rows and report pages are checked. The FTP server and the web app are shared by
 * every test and started once in a fixed order. The parser, saver and Preview classes are also
 * driven directly on the data source the app publishes. Tests that change tables undo their
 * changes in finally blocks, so later tests see the sample rows.
 */
package ru.brarenia.service;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.brarenia.avtootvet.ParsingGeneration;
import ru.brarenia.avtootvet.Preview;
import ru.brarenia.avtootvet.SaveToDB;
import ru.brarenia.ftp.FtpTestServer;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Properties;

class AvtootvetTest {

    /**
     * The FTP root is static, so the same temporary folder serves every test in the class.
     */
    @TempDir
    static Path ftpRoot;
    static FtpServer ftpServer;
    static TestWebApp app;

    @BeforeAll
    static void start() throws Exception {
        // The FTP server is started before the web app, so the services can reach it as soon as
        // they initialise.
        ftpServer = FtpTestServer.start(ftpRoot.toFile());
        app = new TestWebApp();
    }

    @AfterAll
    static void stop() throws Exception {
        // The app is stopped before the FTP server, in the reverse of the start order.
        app.stop();
        ftpServer.stop();
    }

    /**
     * Runs a query through vcmWorkDS and flattens the result: columns are joined with "|" and rows
     * end with "\n". A failed query fails the test with the exception text.
     */
    static String rows(String sql) {
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL(sql);
        assertTrue(((VcmWorkDS) app.service("vcmWorkDS")).executeQuery(crs) && !crs.isError(), crs.getExceptionToString());
        StringBuffer out = new StringBuffer();
        while (crs.next()) {
            for (int i = 1; i <= crs.getColumnCount(); i++)
                out.append(i > 1 ? "|" : "").append(crs.getString(i));
            out.append('\n');
        }
        return out.toString();
    }

    /**
     * Polls every 100 ms, up to 300 times (about 30 seconds). "load" ends when its completion flag
     * is set. "parse" ends when its log contains "Thread end", and "save" when its log contains
     * "Data commit". Either of those two also ends on "rollback", so a failed step stops the wait
     * and the assertions that follow report it. Running out of tries fails the test with the step
     * name.
     */
    static void waitFor(String what) throws Exception {
        Avtootvet avtootvet = (Avtootvet) app.service("avtootvet");
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            String log = what.equals("load") ? avtootvet.getLogLoadGeneration()
                    : what.equals("parse") ? avtootvet.getLogParsingGeneration() : avtootvet.getLogSaveToDB();
            if (what.equals("load") ? avtootvet.isLoadGenerationComplite()
                    : log != null && (log.contains(what.equals("parse") ? "Thread end" : "Data commit") || log.contains("rollback")))
                return;
        }
        fail(what);
    }

    static String runPipeline(String generation) throws Exception {
        // The file name includes the quote characters, so it is written exactly as
        // 'SYS2.AO.GENERATION' in the FTP root.
        Files.write(ftpRoot.resolve("'SYS2.AO.GENERATION'"), generation.getBytes("UTF-8"));
        // Each step is requested only after the previous one has been waited for, so the steps run
        // strictly in order: load, then parse, then save.
        app.get("/avtootvet?step=load");
        waitFor("load");
        app.get("/avtootvet?step=parse");
        waitFor("parse");
        app.get("/avtootvet?step=save");
        waitFor("save");
        // The bare /avtootvet page is returned because it carries the status of all three steps.
        return app.get("/avtootvet");
    }

    @Test
    void pipelineLoadsParsesAndSavesAndEndsADroppedAnswerBack() throws Exception {
        String generation = new String(Files.readAllBytes(Paths.get("conf/avtootvet/generation.txt")), "UTF-8");
        String page = runPipeline(generation);
        assertTrue(page.contains("Загрузка</td><td>завершена: true, ошибка: false"), page);
        assertTrue(page.contains("Разбор</td><td>завершён: true, ошибка: false"), page);
        assertTrue(page.contains("ошибка: false, Save avtootvet 4 of 4"), page);
        assertTrue(page.contains("Количество автоответов в генерации - <font class=\"textGreen\">4</font>"), page);
        String saved = "SELECT A.AVTOOTVET, A.NMABONENT, A.CMAVTOOTVET, G.ISSERVER, G.T1, G.T2, G.T8, G.LOGICGROUP, S.STATUSABONENT"
                + " FROM AOGEN.SPGENAVTOOTVET G JOIN AO.SPAVTOOTVET A ON A.IDAVTOOTVET = G.IDAVTOOTVET"
                + " LEFT JOIN AOGEN.SPGENSTATUS S ON S.IDGENSTATUSABONENT = G.IDGENSTATUSABONENT WHERE G.IDCHANNEL IS NOT NULL ORDER BY A.AVTOOTVET";
        // Columns follow the SELECT: abonent, name, comment, server flag, T1, T2, T8, logic group
        // and status. For example, MOSKVA is saved with ISSERVER 1, T2 "S", T8 "(8", group 1 and
        // status A, while EKATER has ISSERVER 0 and an empty T2.
        assertEquals("(EKATER 00002|EKB|Екатеринбург|0|1||(8|1|B\n(MOSKVA 00001|MOSKVA|Москва|1|1|S|(8|1|A\n"
                + "(PERM00 00003|PERM|Пермь|1|1|S|(8|2|A\n(TYUMEN 00004|TYUMEN|Тюмень|1|1|S|(8|1|A\n", rows(saved));
        String card = app.get("/avtootvet?report=card&ao=" + TestWebApp.encode("(MOSKVA 00001"));
        // MOSKVA was saved with ISSERVER 1 above, and the card must render that as "Да".
        assertTrue(card.contains("Принадлежит серверу:</td><td>Да</td>"), card);
        // The regex removes the whole AO line of EKATER up to its newline, and the pipeline runs
        // again on what is left.
        runPipeline(generation.replaceAll("AO '\\(EKATER[^\n]*\n", ""));
        // After the rerun, EKATER has an end date and no generation row (null id), while MOSKVA
        // has no end date and still has generation row 2.
        assertEquals("(EKATER 00002|true|null\n(MOSKVA 00001|false|2\n", rows("SELECT A.AVTOOTVET, A.DTENDGEN IS NOT NULL,"
                + " G.IDGENAVTOOTVET FROM AO.SPAVTOOTVET A LEFT JOIN AOGEN.SPGENAVTOOTVET G ON A.IDAVTOOTVET = G.IDAVTOOTVET"
                + " WHERE A.AVTOOTVET IN ('(EKATER 00002', '(MOSKVA 00001') ORDER BY A.AVTOOTVET"));
    }

    @Test
    void previewReportsOnTheSampleRows() throws Exception {
        // Preview reads its SQL settings from the "Preview" properties of the running auto-answer
        // service.
        Preview preview = new Preview((VcmWorkDS) app.service("vcmWorkDS"), ((Avtootvet) app.service("avtootvet")).getFileProperties("Preview"));
        assertEquals(2, preview.getCountByDate("2024-04-09", "2024-04-09"));
        String byDate = preview.getByDate("2024-04-09", 1, 10, 2, 1, "l", "l2");
        assertTrue(byDate.contains("(MOSKVA 00001") && byDate.contains("4800") && byDate.contains("(EKATER 00002"), byDate);
        assertEquals(2, preview.getCountByAvtootvet("(MOSKVA 00001"));
        String byAo = preview.getByAvtootvet("(MOSKVA 00001", 1, 10, 2, 1, "l", "l2");
        assertTrue(byAo.contains("2024-04-10") && byAo.contains("5200"), byAo);
        assertTrue(preview.getByNoWorking(1, 10, 2, 1, "l", "card").contains("(OMSK00 00005"));
        // A null date is accepted here, and the count is expected to be 2.
        assertEquals(2, preview.getCountByLastDate(null));
        assertTrue(preview.getByLastDate(1, 10, 2, 1, null, "l", "l2").contains("2024-04-10"));
        assertEquals(2, preview.getCountFullInfo("(MOSKVA 00001", "2024-04-09"));
        String full = preview.getFullInfo("(MOSKVA 00001", "2024-04-09", 1, 10, 2, 1, "l", "l2");
        // A full-info row must carry its time, message text and source system.
        assertTrue(full.contains("08:15:00") && full.contains("ПОЕЗД 2401 ПРИБЫЛ") && full.contains("АСОУП"), full);
        String card = preview.getInfoAvtootvet("(OMSK00 00005");
        assertTrue(card.contains("Автоответ вне генерации") && card.contains("Омск"), card);
        assertTrue(app.get("/avtootvet?report=byDate&date=2024-04-09").contains("(EKATER 00002"));
    }

    static String report(String path) throws Exception {
        String page = app.get(path);
        // Cutting the page at "<p>Всего: " drops the header, so index comparisons only see the
        // report body. If the marker is missing, indexOf gives -1 and substring throws, which
        // fails the test.
        return page.substring(page.indexOf("<p>Всего: "));
    }

    static String sortLink(String page, String report) {
        // Takes the first link back to the same report that carries sort and dir parameters. A
        // leading slash is added so that get can request it as a path.
        Matcher link = Pattern.compile("href=\"(avtootvet\\?report=" + report + "&[^\"]*&sort=\\d+&dir=\\d)\"").matcher(page);
        assertTrue(link.find(), page);
        return "/" + link.group(1);
    }

    @Test
    void reportPagesSortBothWaysAndTheirSortLinksGiveTheReportBack() throws Exception {
        // Sorting by column 3 with dir=0 puts MOSKVA before EKATER, and dir=1 reverses the order.
        String down = report("/avtootvet?report=byDate&date=2024-04-09&sort=3&dir=0");
        assertTrue(down.indexOf("(MOSKVA 00001") < down.indexOf("(EKATER 00002"), down);
        String up = report("/avtootvet?report=byDate&date=2024-04-09&sort=3&dir=1");
        assertTrue(up.indexOf("(EKATER 00002") < up.indexOf("(MOSKVA 00001"), up);
        // Following a sort link from the page must give back the same report with both rows.
        String sorted = report(sortLink(up, "byDate"));
        assertTrue(sorted.startsWith("<p>Всего: 2</p>") && sorted.contains("(EKATER 00002"), sorted);
        String full = report("/avtootvet?report=fullInfo&ao=" + TestWebApp.encode("(MOSKVA 00001") + "&date=2024-04-09");
        sorted = report(sortLink(full, "fullInfo"));
        assertTrue(sorted.startsWith("<p>Всего: 2</p>") && sorted.contains("ПОЕЗД 2401 ПРИБЫЛ"), sorted);
    }

    static Vector parse(String text, StringBuffer log) {
        // The short form parses with a fresh error buffer and the live "ParsingGen" properties.
        return parse(text, log, new StringBuffer(), ((Avtootvet) app.service("avtootvet")).getFileProperties("ParsingGen"));
    }

    static Vector parse(String text, StringBuffer log, StringBuffer error, Properties properties) {
        // The parser fills this empty vector. run is called directly, so parsing finishes on the
        // calling thread before the vector is returned.
        Vector generation = new Vector();
        ParsingGeneration pg = new ParsingGeneration((VcmWorkDS) app.service("vcmWorkDS"), generation, error,
                new StringBuffer(text), new StringBuffer(), "\n", properties);
        pg.setLogStringBuffer(log);
        pg.run();
        return generation;
    }

    @Test
    void parserRules() {
        StringBuffer log = new StringBuffer();
        // The line starting with "*" is a comment and yields nothing, even though it contains an
        // AO text. The header line gives element 0, and "SOCA,1,(2,1)" opens a group whose entries
        // follow.
        Vector generation = parse("* комментарий, AO '(COMMENT 0000'\n AO '(CBEPД 760001' 00000020\nSOCA,1,(2,1)\n"
                + "AO '(AAAAAA 00011',L,AAA,S,1,S,3,4,5,6,7,(8) Первый 1А\nAO '(BBBBBB 00012',L,BBB,(A,T),9,,3,4,5,6,7,(8) Второй", log);
        assertFalse(log.toString().contains("[e]"), log.toString());
        assertEquals("(CBEPД 760001", generation.get(0));
        // Layout of the result: element 1 is the group. Group index 0 is its type, and group index
        // 2 holds the entries, with the two AO lines at indices 1 and 2.
        Vector group = (Vector) generation.get(1);
        assertEquals("SOCA", group.get(0));
        Vector first = (Vector) ((Vector) group.get(2)).get(1);
        Vector second = (Vector) ((Vector) group.get(2)).get(2);
        assertEquals("(AAAAAA 00011", first.get(0));
        assertEquals("S", first.get(3));
        // A parenthesised field such as "(A,T)" stays one field, even though it contains a comma.
        assertEquals("(A,T)", second.get(3));
        assertEquals("1", first.get(4));
        assertEquals("S", first.get(5));
        assertEquals("9", second.get(4));
        assertEquals("(8", second.get(11));
        assertEquals("Первый 1А", first.get(12).toString().trim(), "a last word that is not a number stays");
        assertEquals("Второй", second.get(12).toString().trim(), "the last line needs no separator after it");
        log.setLength(0);
        // XXXX is not a known group type, so the parser logs an "[e]ERROR!" line.
        parse(" AO '(CBEPД 760001'\nXXXX,1,(1,1)\nAO '(AAAAAA 00011',L,AAA,S,1,S,3,4,5,6,7,(8) x\n", log);
        assertTrue(log.toString().contains("[e]ERROR!"), log.toString());
        StringBuffer error = new StringBuffer();
        // Properties built from a file that does not exist leave the group types unloaded, so
        // parsing reports an error in the error buffer.
        parse("SOCA,1,(1,1)\n", log, error, new Properties("no such file"));
        assertTrue(error.length() > 0, "group types not loaded is a parse error");
        ru.brarenia.avtootvet.Utils utils = new ru.brarenia.avtootvet.Utils();
        // Fields are counted from 1 across the commas: "AO '(X 00001'" is 1, L is 2, X is 3, A is
        // 4 and "1" is 5, so index 5 gives "1" and index 8 gives "4".
        assertEquals("1", utils.GetTParametrAvtootvet("AO '(X 00001',L,X,A,1,S,3,4", 5));
        assertEquals("4", utils.GetTParametrAvtootvet("AO '(X 00001',L,X,A,1,S,3,4", 8));
        assertEquals("SOCA,1,2", utils.DeleteComment("SOCA,1,2"));
        ru.brarenia.Utils text = new ru.brarenia.Utils();
        assertTrue(text.Include("SOCA", "SOCA"));
        // A leading "*" in the pattern lets "Пермь 7" match inside the longer text.
        assertTrue(text.Include("AO 'X' Пермь 7", "*Пермь 7"));
        StringBuffer replaced = new StringBuffer("abab");
        // Replace changes every occurrence in place, so "abab" becomes "xx".
        text.Replace(replaced, "ab", "x");
        assertEquals("xx", replaced.toString());
    }

    @Test
    void saveWithAParameterMissingFromItsPropertiesIsRolledBack(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("SaveToDB.properties");
        // Replacing "param.t8=" with "#" turns the t8 entry into a comment line, so that parameter
        // is missing. The copy is written as ISO-8859-1, the encoding of the source text read by
        // Files.readString.
        Files.write(conf, Files.readString(Paths.get("conf/avtootvet/SaveToDB.properties")).replace("param.t8=", "#").getBytes("ISO-8859-1"));
        Vector generation = parse(new String(Files.readAllBytes(Paths.get("conf/avtootvet/generation.txt")), "UTF-8"), new StringBuffer());
        StringBuffer error = new StringBuffer();
        StringBuffer log = new StringBuffer();
        SaveToDB save = new SaveToDB((VcmWorkDS) app.service("vcmWorkDS"), generation, error, new Properties(conf.toString()));
        save.setLogStringBuffer(log);
        // run executes on this thread, so the log and error buffer are complete when the
        // assertions read them.
        save.run();
        assertTrue(log.toString().contains("[e]Data rollback!"), log.toString());
        assertTrue(error.length() > 0);
    }

    @Test
    void reportsShowAnUnknownSenderAndSortTheLastDateColumns() throws Exception {
        VcmWorkDS ds = (VcmWorkDS) app.service("vcmWorkDS");
        Preview preview = new Preview(ds, ((Avtootvet) app.service("avtootvet")).getFileProperties("Preview"));
        // Three rows are added: a message from sender 999, which has no auto-answer row;
        // auto-answer 7 with the abonent name 'AAA' and the comment 'Яхрома'; and a statistics row
        // dated 2024-04-08 for auto-answer 7.
        String[] add = {"INSERT INTO AO.MESSTD240409 (NUMBERMESSAGE, IDAVTOOTVETSENDER, IDAVTOOTVETRECIPIENT) VALUES (TIMESTAMP '2024-04-09 10:00:00', 999, 1)",
            "INSERT INTO AO.SPAVTOOTVET (IDAVTOOTVET, AVTOOTVET, IDIVC, NMABONENT, CMAVTOOTVET) VALUES (7, '(ZZZZZZ 00007', 1, 'AAA', 'Яхрома')",
            "INSERT INTO AO.ALLMESSTDSTAT VALUES (DATE '2024-04-08', 7, 1, 1, 1, 1)"};
        // The statistics row is deleted before auto-answer 7 it refers to.
        String[] remove = {"DELETE FROM AO.MESSTD240409 WHERE IDAVTOOTVETSENDER = 999", "DELETE FROM AO.ALLMESSTDSTAT WHERE IDAVTOOTVET = 7",
            "DELETE FROM AO.SPAVTOOTVET WHERE IDAVTOOTVET = 7"};
        try {
            for (String sql : add)
                update(ds, sql);
            String full = preview.getFullInfo("(MOSKVA 00001", "2024-04-09", 1, 10, 2, 1, "l", "l2");
            // The sender 999 has no auto-answer, so its name shows as "<не известно>".
            assertTrue(full.contains("10:00:00") && full.contains("<не известно>"), full);
            String byAbonent = preview.getByLastDate(1, 10, 8, 1, null, "l", "l2");
            // Sorting by column 8 puts abonent 'AAA' (ZZZZZZ) before 'EKB' (EKATER).
            assertTrue(byAbonent.indexOf("(ZZZZZZ 00007") < byAbonent.indexOf("(EKATER 00002"), byAbonent);
            String byComment = preview.getByLastDate(1, 10, 9, 1, null, "l", "l2");
            assertTrue(byComment.contains("Комментарий&nbsp;<img border=\"0\" src=\"images/greenUp.gif\">"), byComment);
            // Sorting by column 9 orders the comments, and "Москва" comes before "Яхрома" in
            // Cyrillic order.
            assertTrue(byComment.indexOf("(MOSKVA 00001") < byComment.indexOf("(ZZZZZZ 00007"), byComment);
        } finally {
            for (String sql : remove)
                update(ds, sql);
        }
    }

    static void update(VcmWorkDS ds, String sql) {
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL(sql);
        // Fails the test with the exception text if the update reports failure or leaves an error
        // on the row set.
        assertTrue(ds.updateQuery(crs) && !crs.isError(), crs.getExceptionToString());
    }

    @Test
    void ftpOldPageShowsAFileOrTheError() throws Exception {
        // The file has CRLF line ends, and the page is expected to show them as plain "\n" inside
        // <pre>.
        Files.write(ftpRoot.resolve("note.txt"), "line 1\r\nline 2\r\n".getBytes("US-ASCII"));
        String page = app.get("/ftpOld?host=127.0.0.1&user=mvs&password=secret&file=note.txt");
        assertTrue(page.contains("<pre>line 1\nline 2\n</pre>"), page);
        page = app.get("/ftpOld?host=127.0.0.1&user=mvs&password=secret&file=missing.txt");
        // A missing file shows the FTP reply code 550 in the error text.
        assertTrue(page.contains("Ошибка: ") && page.contains("550"), page);
    }
}
