/*
 * A base class for services. A caller sets the service name and the properties-file name, then
 * calls initNewInstance, which uses that file name to create the Log and load the Properties and
 * writes a startup banner. The property getters work before loading too: they return the given
 * default, or null, while properties is null. interrupt closes the log and sets it to null, so
 * getLog returns null afterwards. Subclasses extend initNewInstance and interrupt, calling the
 * base versions.
 */
package ru.brarenia.service;

import ru.brarenia.logged.Log;
import ru.brarenia.util.Properties;

/**
 * <p>
 * <code>Title:</code>Базовый класс инициализации сервиса
 * </p>
 * <p>
 * <code>Description:</code>Клас управляет загрузкой и созданием сервисов
 * </p>
 */
public class Service implements ServiceInterface {
    private final boolean DEBUG = false;
    private String nameService;
    /**
     * Used both as the log name and as the properties source, so it must be set before
     * initNewInstance.
     */
    private String nameFileProperties;
    private Properties properties;
    private Log log;

    public String getNameService() {
        return nameService;
    }

    public void setNameService(final String nameService) {
        this.nameService = nameService;
    }

    public String getNameFileProperties() {
        return nameFileProperties;
    }

    public void setNameFileProperties(final String nameFileProperties) {
        this.nameFileProperties = nameFileProperties;
    }

    /**
     * Создаёт журнал и загружает свойства сервиса из props-файла.
     */
    public void initNewInstance() {
        this.log = new Log(getNameFileProperties());
        this.properties = new Properties(getNameFileProperties());

        // The same banner is written once at every log level and to the console, so it appears
        // whatever level the log is set to.
        this.log.debug(printInfoToLog());
        this.log.info(printInfoToLog());
        this.log.warn(printInfoToLog());
        this.log.error(printInfoToLog());
        this.log.fatal(printInfoToLog());
        this.log.console(printInfoToLog());

        System.out.println(printInfoToLog());
    }
    
    /**
     * Includes the runtime class name, so each subclass shows its own name in the banner.
     */
    protected String printInfoToLog(){
        return new StringBuffer(
        "Load Service...\n" + 
        "\n" + 
        "\t**************************************************************\n" + 
        "\t* Title:              ru.brarenia.service.ServiceApp             *\n" + 
        "\t                      ").append(this.getClass().getName()).append("\n").append(
        "\t* Vendor:             Acme Corp, (c) 2006                    *\n" + 
        "\t* Manager of project: Project Manager                        *\n" + 
        "\t* Mailto:             manager@mail.example                   *\n" + 
        "\t**************************************************************\n").toString();
    }

    /**
     * Метод возвращает список свойств полученный из props-файла.
     */
    public String getListProperties() {
        if (properties == null) {
            return "properties = NULL";
        }
        return properties.toString();
    }

    public String getPropertyString(String nameParametr) {
        if (properties == null) {
            return null;
        }
        // A missing key returns whatever properties.getString gives for a null default.
        return getPropertyString(nameParametr, null);
    }

    public String getPropertyString(String nameParameter, String defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        return properties.getString(nameParameter, defaultValue);
    }

    public int getPropertyInt(String nameParameter, int defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        return properties.getInteger(nameParameter, defaultValue);
    }

    public boolean getPropertyBoolean(String nameParameter,
            boolean defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        return properties.getBoolean(nameParameter, defaultValue);
    }

    public void setProperty(String propertyName, String propertyValue) {
    }

    public void removeProperty(String propertyName) {
    }

    public void log(String message) {
        System.out.println(message);
    }

    /**
     * A null throwable is ignored. The stack trace goes to standard output, not to the Log.
     */
    public void log(Throwable e) {
        if (e == null) {
            return;
        }

        e.printStackTrace(System.out);
    }

    protected Log getLog() {
        return log;
    }

    /**
     * Subclasses that copied the log reference into their own field keep a reference to the closed
     * Log after this runs.
     */
    public void interrupt() {
        this.log("Call interrupt service: " + nameService);
        if (log != null) log.close();
        log = null;
    }
}
