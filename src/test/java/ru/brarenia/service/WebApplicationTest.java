package ru.brarenia.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.brarenia.sql.rowset.CachedRowSet;

/** Веб-приложение по настоящему web.xml во встроенном Jetty. */
public class WebApplicationTest {

    static Server server;
    static ServletContext context;

    @BeforeAll
    static void start() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setParentLoaderPriority(true);
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        context = webapp.getServletContext();
        for (String name : new String[] {"vcmWorkDS", "dokladDS", "webPortal", "scheduler"}) {
            Service service = null;
            for (int i = 0; i < 200 && (service == null || service.getPropertyString("log.dir") == null); i++) {
                Thread.sleep(50);
                service = (Service) context.getAttribute(name);
            }
            synchronized (service) {
                // initNewInstance() InitService выполняет под этой блокировкой
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String get(String path) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    void servicesArePublishedAndPagesForward() throws Exception {
        assertTrue(context.getAttribute("vcmWorkDS") instanceof VcmWorkDS);
        assertTrue(context.getAttribute("dokladDS") instanceof DokladDS);
        assertTrue(context.getAttribute("scheduler") instanceof Scheduler_);
        String page = get("/scheduler?nameTask=no.such.Task");
        assertTrue(page.contains("newTask(\"no.such.Task\") = 0"), page);
    }

    @Test
    void portalPagePrintsTasksAndUsers() throws Exception {
        String page = get("/portal");
        assertTrue(page.contains("<tr><td>Avtootvet</td><td>Автоответы: генерация и статистика</td><td>да</td>\n"
                + "<td>Сидорова Анна Сергеевна<br></td>\n<td>Иванов Иван Иванович<br>Петров Пётр Петрович<br></td></tr>"), page);
        assertTrue(page.contains("<tr><td>Doklad</td><td>Доклад о режимах</td><td>нет</td>\n<td></td>\n"
                + "<td>Сидорова Анна Сергеевна<br></td></tr>"), page);
    }

    @Test
    void poolsAuditAndIsolation() {
        VcmWorkDS vcm = (VcmWorkDS) context.getAttribute("vcmWorkDS");
        int before = vcm.getAudit().size();
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL("SELECT COUNT(*) FROM PORTAL.SPUSER");
        assertTrue(vcm.executeQuery(crs) && !crs.isError());
        assertTrue(crs.next());
        assertEquals(Integer.valueOf(3), crs.getInteger(1));
        assertEquals(before + 1, vcm.getAudit().size());
        assertEquals("SELECT COUNT(*) FROM PORTAL.SPUSER", vcm.getAudit().getField(before, vcm.getAudit().FIELD_SQL_TEXT));
        DokladDS doklad = (DokladDS) context.getAttribute("dokladDS");
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, doklad.getTransactionIsolation());
        crs.setSQL("SELECT COUNT(*) FROM IAPS.MIS_REGIME_SUT");
        assertTrue(doklad.executeQuery(crs) && !crs.isError());
    }
}
