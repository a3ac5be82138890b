/*
 * Starts the web application once for the class and checks several things through it: the services
 * it publishes as context attributes, the scheduler and portal pages, how the portal behaves when
 * its data fails to load, and the connection pools with their audit and isolation level. The
 * single app is shared by every test and stopped after all of them.
 */
package ru.brarenia.service;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.brarenia.sql.rowset.CachedRowSet;

public class WebApplicationTest {

    static TestWebApp app;

    @BeforeAll
    static void start() throws Exception {
        app = new TestWebApp();
    }

    @AfterAll
    static void stop() throws Exception {
        app.stop();
    }

    @Test
    void servicesArePublishedAndPagesForward() throws Exception {
        assertTrue(app.service("vcmWorkDS") instanceof VcmWorkDS);
        assertTrue(app.service("dokladDS") instanceof DokladDS);
        assertTrue(app.service("scheduler") instanceof Scheduler_);
        // An unknown task class must be reported as newTask returning 0 on the page.
        String page = app.get("/scheduler?nameTask=no.such.Task");
        assertTrue(page.contains("newTask(\"no.such.Task\") = 0"), page);
    }

    @Test
    void portalPagePrintsTasksAndUsers() throws Exception {
        String page = app.get("/portal");
        // The expected row lists the task code, its title, a yes or no flag and two user cells.
        // Each user name is followed by <br>.
        assertTrue(page.contains("<tr><td>Avtootvet</td><td>Автоответы: генерация и статистика</td><td>да</td>\n"
                + "<td>Сидорова Анна Сергеевна<br></td>\n<td>Иванов Иван Иванович<br>Петров Пётр Петрович<br></td></tr>"), page);
        assertTrue(page.contains("<tr><td>Doklad</td><td>Доклад о режимах</td><td>нет</td>\n<td></td>\n"
                + "<td>Сидорова Анна Сергеевна<br></td></tr>"), page);
    }

    @Test
    void portalPageSaysWhenItsDataDidNotLoad() throws Exception {
        WebPortal wp = (WebPortal) app.service("webPortal");
        VcmWorkDS vcm = (VcmWorkDS) app.service("vcmWorkDS");
        CachedRowSet crs = new CachedRowSet();
        // Renaming the user table makes the next dataLoad fail, so the page must show the "not
        // loaded" notice.
        crs.setSQL("ALTER TABLE PORTAL.SPUSER RENAME TO SPUSER_MOVED");
        assertTrue(vcm.updateQuery(crs), crs.getExceptionToString());
        try {
            wp.dataLoad(vcm);
            String page = app.get("/portal");
            assertTrue(page.contains("<p>Данные портала не загружены (журнал webPortal_Fatal.log)</p>"), page);
        } finally {
            // The table is renamed back and the data reloaded, so later tests see the portal data
            // again.
            crs.setSQL("ALTER TABLE PORTAL.SPUSER_MOVED RENAME TO SPUSER");
            vcm.updateQuery(crs);
            wp.dataLoad(vcm);
        }
    }

    @Test
    void poolsAuditAndIsolation() {
        VcmWorkDS vcm = (VcmWorkDS) app.service("vcmWorkDS");
        // The audit size is taken first, so exactly one new record can be expected for the single
        // query.
        int before = vcm.getAudit().size();
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL("SELECT COUNT(*) FROM PORTAL.SPUSER");
        assertTrue(vcm.executeQuery(crs) && !crs.isError());
        assertTrue(crs.next());
        // The sample data holds three portal users.
        assertEquals(Integer.valueOf(3), crs.getInteger(1));
        assertEquals(before + 1, vcm.getAudit().size());
        // The new record sits at the old size as its index and holds the exact SQL text.
        assertEquals("SELECT COUNT(*) FROM PORTAL.SPUSER", vcm.getAudit().getField(before, vcm.getAudit().FIELD_SQL_TEXT));
        DokladDS doklad = (DokladDS) app.service("dokladDS");
        // The doklad pool is expected to use READ COMMITTED.
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, doklad.getTransactionIsolation());
        crs.setSQL("SELECT COUNT(*) FROM IAPS.MIS_REGIME_SUT");
        assertTrue(doklad.executeQuery(crs) && !crs.isError());
    }
}
