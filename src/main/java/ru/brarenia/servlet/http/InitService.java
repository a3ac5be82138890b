/*
 * Creates the Service class named by the "nameClass" init parameter, configures it by reflection
 * from the other init parameters, and starts it on a thread in a static thread group. Each
 * parameter value first goes through stringUtils.replaceSystemParameter. The run method publishes
 * the service as a servlet context attribute named by "nameService", then calls initNewInstance
 * while holding the service's monitor, and removes the attribute if that call throws. GET requests
 * are forwarded to the "forwardURI" init parameter, and destroy calls interrupt on the service.
 */
package ru.brarenia.servlet.http;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ru.brarenia.service.Service;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.StringUtils;

public class InitService extends HttpServlet implements Runnable {
    /**
     * Static, so the threads started by every instance of this servlet in the class loader share
     * one group.
     */
    private static final ThreadGroup GROUP = new ThreadGroup("Web group");

    private String PREFIX_ENVIRONMENT = "vcm.";

    private Service service = null;
    private String serviceName = null;

    private Parameter param = new Parameter();

    private StringUtils stringUtils = new StringUtils();

    public InitService() {
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Инициализируем сервис.
        try {
            // Needs a public no-argument constructor. Any failure aborts init with a
            // ServletException, including a missing parameter or a class that does not implement
            // Service (ClassCastException).
            service = (Service)Class.forName(getInitParameter("nameClass")).newInstance();
        }
        catch (Exception e) {
            log(getInitParameter("nameClass"));
            throw new ServletException(e);
        }
        if (service == null) throw new ServletException("Service is null.");
        // Установим параметры сервиса.
        Enumeration enumeration = getInitParameterNames();
        while (enumeration.hasMoreElements()) {
            String parameterName = (String) enumeration.nextElement();
            String parameter = getInitParameter(parameterName);
            // Возможно, что указан системный параметр. Возьмем его значение.
            parameter = stringUtils.replaceSystemParameter(parameter);
            // The value names a servlet context attribute. The setter name is "set" plus the
            // simple name of the attribute's runtime class, so an attribute of class
            // com.example.Pool is passed to setPool(com.example.Pool). A null attribute or a
            // missing setter is logged, and the remaining parameters are still processed.
            if ("setContextObject".equals(parameterName)) {
                try {
                    Object contextObject = config.getServletContext().getAttribute(parameter);
                    // Получим метод.
                    String className = contextObject.getClass().getName();
                    String methodName = "set";
                    int position = className.lastIndexOf('.');
                    // A class in the default package has no dot, so its whole name is used.
                    if (position > 0) methodName += className.substring(position+1);
                    else methodName += className;
                    Class[] classes = new Class[1];
                    // getMethod matches parameter types exactly, so the setter must declare the
                    // runtime class itself, not a supertype or interface.
                    classes[0] = Class.forName(className);
                    // Получили массив типов.
                    Method method = service.getClass().getMethod(methodName, classes);
                    method.invoke(service, config.getServletContext().getAttribute(parameter));
                }
                catch (Exception e) {
                    log("initService: ", e);
                    e.printStackTrace(System.out);
                }
            }
            else if (!"nameClass".equals(parameterName)) {
                // Устанавливаем конфигурацию строковым сеттером.
                try {
                    // Every other parameter, including nameService and forwardURI, is offered to a
                    // String setter. Parameter "timeout" calls setTimeout(String). Failures are
                    // printed and skipped.
                    Class[] classes = new Class[1];
                    classes[0] = Class.forName("java.lang.String");
                    // Получили массив типов.
                    Method method = service.getClass().
                            getMethod("set"+parameterName.substring(0, 1).
                            toUpperCase()+parameterName.substring(1), classes);
                    method.invoke(service, parameter);
                }
                catch (Exception e) {
                    System.out.println(e);
                    e.printStackTrace(System.out);
                }
            }
        }
        // If nameService is absent the thread is named "null", and run returns at once without
        // publishing or initializing the service.
        serviceName = getInitParameter("nameService");
        Thread thread = new Thread(GROUP, this, "" + serviceName);
        thread.start();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // A missing or unreachable forwardURI surfaces as a ServletException.
            getServletConfig().getServletContext().getRequestDispatcher(getInitParameter("forwardURI")).forward(request, response);
        }
        catch (Exception e) {
            throw new ServletException(e);
        }
    }

    public void destroy() {
        // The service is null only if init never got past creating it.
        if (service != null) service.interrupt();
        super.destroy();
    }

    public void run() {
        if (service == null || serviceName == null) return;
        // The attribute is visible to other code before initNewInstance finishes.
        getServletContext().setAttribute(serviceName, service);
        log(new StringBuffer("Service [").append(serviceName).append("] add to ServletContext").toString());
        // Holding the service's monitor makes initialization exclusive against any other code that
        // synchronizes on the same object.
        synchronized (service) {
            try {
                service.initNewInstance();
            }
            catch (Exception e) {
                log(new StringBuffer("Service ").append(serviceName).append(" failed: ").toString(), e);
                getServletContext().removeAttribute(serviceName);
            }
        }
    }
}
