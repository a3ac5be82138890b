/*
 * Boots the real web application from src/main/webapp in an embedded Jetty on a free local port.
 * The constructor waits until each named service is published and initialised. After that, tests
 * call service to get those objects and get to fetch pages over HTTP. The server is shared across
 * a test class and ends with stop.
 */
package ru.brarenia.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/** Веб-приложение по настоящему web.xml во встроенном Jetty (127.0.0.1, свободный порт). */
public class TestWebApp {

    /**
     * Kept so that get can read the port actually bound and stop can shut the server down.
     */
    Server server;
    /**
     * The services publish themselves as attributes of this context, and service reads them from
     * here.
     */
    ServletContext context;

    TestWebApp() throws Exception {
        server = new Server();
        // No port is set, so the connector binds a free port chosen at start, and get reads it
        // back with getLocalPort.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // Annotation scanning is inserted before JettyWebXmlConfiguration, so annotated components
        // are found when the context starts.
        Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up in the test classpath first, so the test and the web app share the
        // same service classes and casts between them work.
        webapp.setParentLoaderPriority(true);
        // Only apache-jsp jars on the container classpath are scanned.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        context = webapp.getServletContext();
        // Each service counts as ready once it is published and its "log.dir" property is set. The
        // wait is up to 200 times 50 ms, about 10 seconds, per service. If a service never
        // appears, synchronizing on null throws NullPointerException and the constructor fails.
        for (String name : new String[] {"vcmWorkDS", "dokladDS", "webPortal", "scheduler", "ftp", "avtootvet", "ftpOld"}) {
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

    Object service(String name) {
        return context.getAttribute(name);
    }

    String get(String path) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is always decoded as UTF-8.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String encode(String value) throws Exception {
        // Used for query values such as "(MOSKVA 00001", whose brackets and space need escaping.
        return URLEncoder.encode(value, "UTF-8");
    }

    void stop() throws Exception {
        server.stop();
    }
}
