/*
 * Runs a three-stage job as a service: it downloads a text file over FTP into a buffer, parses
 * that buffer on a background thread, then saves the parse result to a database on another
 * background thread. Each stage starts by replacing its own log and error buffers, and callers
 * poll the matching is...Complite and isError... methods to learn when the stage has finished and
 * whether its error buffer received any text. The stages pass data through fields: generationMF,
 * filled by loading, is read by parsing, and the generation Vector given to the parser is then
 * given to the saver. The stages therefore run in the order load, parse, save, each after the
 * previous one reports completion. initNewInstance must run first because it builds the property
 * sets that the parse and save stages look up.
 */
package ru.brarenia.service;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import ru.brarenia.avtootvet.ParsingGeneration;
import ru.brarenia.avtootvet.SaveToDB;
import ru.brarenia.ftp.FtpThread;
import ru.brarenia.util.Properties;

public class Avtootvet extends Service {

    private final boolean DEBUG = true;
    private final boolean DEBUG_AVTOOTVET = false;
    private final boolean DEBUG_TIME_EXECUTE = false;

    private final int COUNT_PARAM_AVTOOTVET = 13;

    /**
     * Спиок установочных док.
     */
    private Vector generation;
    
    private boolean error = false;
    /**
     * Буфёр ошибки загрузки файла с сервера.
     */
    private StringBuffer errorLoadGeneration;
    private String errorTXT = "";
    /**
     * Лог загрузки файла с сервера.
     */
    private StringBuffer logLoadGeneration = new StringBuffer();
    /**
     * Буфёр загружаемого файла с сервера.
     */
    private StringBuffer generationMF;
    private PrintStream out;
    private FtpThread ftpThread;

    /**
     * Current parser runnable; null until the first parse starts, which
     * isParsingGenerationComplite reports as finished.
     */
    private ParsingGeneration pg;
    private StringBuffer generationHTML;
    private StringBuffer logParsing;
    private StringBuffer errorParsing;

    private SaveToDB stdb;
    private StringBuffer logSaveToDB;
    private StringBuffer errorSaveToDB;

    /**
     * The parsing thread and the save thread are both created in this group.
     */
    private ThreadGroup GROUP = new ThreadGroup("Avtootvet group");
    /**
     * Property sets keyed "SaveToDB", "ParsingGen" and "Preview"; null until initNewInstance runs.
     */
    private Hashtable listFilesProperties;

    public Avtootvet() {
        super();
    }

    /**
     * The base initialisation runs first so that getPropertyString can read the "FileProperties.*"
     * entries, which name the file loaded for each property set below.
     */
    public void initNewInstance() {
        super.initNewInstance();

        // задание значения переменным...
        generation = new Vector();

        error = false;
        errorTXT = "No error.";
        errorLoadGeneration = new StringBuffer();

        listFilesProperties = new Hashtable();
        listFilesProperties.put("SaveToDB", new Properties(getPropertyString("FileProperties.SaveToDB")));
        listFilesProperties.put("ParsingGen", new Properties(getPropertyString("FileProperties.ParsingGen")));
        listFilesProperties.put("Preview", new Properties(getPropertyString("FileProperties.Preview")));

    }

    /**
     * Returns null before initNewInstance has run, and also for a key other than the three stored
     * ones.
     */
    public Properties getFileProperties(String nameFileProperties) {
        if (listFilesProperties == null){
            return null;
        }
        return (Properties) listFilesProperties.get(nameFileProperties);
    }

    /**
     * Host, user, password and remote path come from the avtootvet argument, not from this
     * instance. The path is wrapped in single quotes, so a path a/b is requested as 'a/b'. If ftp
     * is null, nothing happens and the buffers from the previous call are kept.
     */
    public void loadGeneration(
            Avtootvet avtootvet
            , Ftp ftp
            , String seporator
            , String encoding) {
        
        if (ftp != null) {
            try {
                // New buffers are created and handed to the FtpThread by reference, so its log
                // lines, errors and downloaded text appear in this service's fields.
                this.logLoadGeneration = new StringBuffer();
                this.errorLoadGeneration = new StringBuffer();
                this.generationMF = new StringBuffer();

                ftpThread = ftp.getFtpThread();

                this.ftpThread.setHost(avtootvet.getPropertyString("ftp.host"));
                this.ftpThread.setUser(avtootvet.getPropertyString("ftp.user"));
                this.ftpThread.setPassword(avtootvet.getPropertyString("ftp.password"));

                this.ftpThread.setLogStringBuffer(this.logLoadGeneration);
                this.ftpThread.setLinkError(this.errorLoadGeneration);
                this.ftpThread.setAddedDebug(true);
                this.ftpThread.setAddedMetki(true);

                this.ftpThread.getFileASCIIToVar(
                        this.generationMF, new StringBuffer("'").append(avtootvet.getPropertyString("ftp.path.generation")).append("'").toString(),
                        seporator,
                        encoding);
            } catch (Exception e) {
                // Any non-empty text marks the error, because isErrorLoadGeneration only checks
                // the buffer length.
                this.errorLoadGeneration.append("true");
                this.log(e);
            }
        }
    }

    public String getLogLoadGeneration() {
        return this.logLoadGeneration.toString();
    }

    /**
     * Returns true when no download has been started yet.
     */
    public boolean isLoadGenerationComplite() {
        if (this.ftpThread != null) {
            return !this.ftpThread.isActive();
        }
        return true;
    }

    public boolean isErrorLoadGeneration() {
        // A null buffer, before any load, counts as no error.
        if (this.errorLoadGeneration == null || this.errorLoadGeneration.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public StringBuffer getGeneration() {
        return this.generationMF;
    }

    /**
     * The generation Vector is replaced on every call, even when parsing is not started. If the
     * ParsingGen properties are missing, the method returns without a thread, and pg still refers
     * to any earlier parser.
     */
    public void parsingGeneration(
            VcmWorkDS vcmWorkDS, String seporator) {
        this.generation = new Vector();
        this.logParsing = new StringBuffer();
        this.errorParsing = new StringBuffer();
        this.generationHTML = new StringBuffer();

        Properties propParsingGen = getFileProperties("ParsingGen");
        if (propParsingGen == null) {
            logParsing.append(new StringBuffer("File properties \"").append(getPropertyString("FileProperties.ParsingGen")).append("\" = NULL").toString());
            System.out.println(new StringBuffer("File properties \"").append(getPropertyString("FileProperties.ParsingGen")).append("\" = NULL").toString());
            return;
        }

        // generationMF is null when loadGeneration never ran or ftp was null.
        if (this.generationMF == null || this.generationMF.length() == 0) {

            this.logParsing.append("Generation from MF empty.");

        } else {

            this.pg = new ParsingGeneration(
                    vcmWorkDS,
                    this.generation,
                    this.errorParsing,
                    this.generationMF,
                    this.generationHTML,
                    seporator,
                    propParsingGen);

            this.pg.setLog(getLog());

            this.pg.setLogStringBuffer(this.logParsing);

            // Returns right after start, and the results arrive later in the buffers passed to the
            // parser.
            Thread th = new Thread(GROUP, pg, "Avtootvet parsing generation");
            th.start();
        }
    }

    public boolean isParsingGenerationComplite() {
        if (this.pg != null) // Для избежания NullPointerException.
        {
            return !this.pg.isActive();
        } else {
            return true;
        }
    }

    public String getLogParsingGeneration() {
        if (this.logParsing == null) {
            return null;
        }
        return this.logParsing.toString();
    }

    public StringBuffer getGenerationHTML() {
        return this.generationHTML;
    }

    public boolean isErrorParsingGeneration() {
        if (this.errorParsing == null || this.errorParsing.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The saver receives the generation Vector object that the latest parsingGeneration call also
     * handed to its parser. Without SaveToDB properties, only the log is written and stdb keeps
     * any earlier saver.
     */
    public void saveToDB(VcmWorkDS vcmWorkDS) {

        this.logSaveToDB = new StringBuffer();
        this.errorSaveToDB = new StringBuffer();


        Properties propSaveToDB = getFileProperties("SaveToDB");
        if (propSaveToDB == null) {
            logSaveToDB.append(new StringBuffer("File properties \"").append(getPropertyString("FileProperties.SaveToDB")).append("\" = NULL").toString());
            System.out.println(new StringBuffer("File properties \"").append(getPropertyString("FileProperties.SaveToDB")).append("\" = NULL").toString());
            return;
        }

        this.stdb = new SaveToDB(vcmWorkDS, this.generation, this.errorSaveToDB, propSaveToDB);

        this.stdb.setLogStringBuffer(this.logSaveToDB);

        Thread th = new Thread(GROUP, stdb, "Avtootvet save to DB");
        th.start();
    }

    public boolean isSaveToDBComplite() {
        if (this.stdb != null)// Для избежания NullPointerException.
        {
            return !this.stdb.isActive();
        } else {
            return true;
        }
    }

    public String getLogSaveToDB() {
        if (this.logSaveToDB == null) {
            return null;
        }
        return this.logSaveToDB.toString();
    }

    public boolean isErrorSaveToDB() {
        if (this.errorSaveToDB == null || this.errorSaveToDB.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string until a save has been started.
     */
    public String getInfoWork() {
        if (this.stdb != null) {
            return this.stdb.getInfoWork();
        } else {
            return "";
        }
    }
}
