/*
 * Writes timestamped messages to up to five separate per-level files (Debug, Info, Warn, Error,
 * Fatal), each switched on by its own flag, and optionally echoes text to the console. Settings
 * come from a properties file or from constructor arguments. The mode parsed by setTypeLog decides
 * how openFile names and replaces files: a ring of numbered files capped by size, one file per
 * day, or one fixed file per level. The String and Throwable level methods write through log under
 * the shared lock and then check whether the current file must be replaced, in which case they
 * call openFile again. In daily mode a Timer thread closes every file just before midnight and
 * reopens them for the new date, while the logger's own problems go to standard output and collect
 * in a buffer read by getError.
 */
package ru.brarenia.logged;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import ru.brarenia.date.Calendar;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.Properties;
import ru.brarenia.util.StringUtils;

/**
 * State is the configuration fields at the bottom plus, for each level, a PrintWriter wrapping a
 * LogWriter; a level writes only when its flag is set and its PrintWriter is non-null.
 */
public class Log {

    /**
     * Every file level starts off and console output on, so no file is opened and only console()
     * produces output until the level setters are called.
     */
    public Log() {
        isLogDebug = false;
        isLogInfo = false;
        isLogWarn = false;
        isLogError = false;
        isLogFatal = false;
        setLogConsole(true);
    }

    /**
     * Reads all settings from the named properties file; the markers passed on are null, so the
     * single-argument forms of Properties and replaceSystemParameter are used.
     */
    public Log(String fileProperties) {
        this(fileProperties, null, null);
    }

    /**
     * Field initializers such as error, cal and lock run before this body even though they are
     * declared further down, so logError and openFile can use them while the properties are
     * loaded.
     */
    private Log(String fileProperties, String metkaBegin, String metkaEnd) {
        loadFileProperties(fileProperties, metkaBegin, metkaEnd);
    }

    /**
     * typeLog, countFiles and sizeFile are set to -1 before parsing so the ring checks in
     * setTypeLog see only values from this string, and the level setters come after it because
     * they open files only when typeLog is valid. absoluteFileName is not set here; only
     * loadFileProperties fills it.
     */
    public Log(String pathFile, String fileName, String typeLog, boolean isLogDebug, boolean isLogInfo, boolean isLogWarn, boolean isLogError, boolean isLogFatal, boolean isLogConsole) {
        setPathFile(pathFile);
        this.fileName = fileName;
        this.typeLog = -1;
        this.countFiles = -1;
        this.sizeFile = -1;
        setTypeLog(typeLog);

        setLogDebug(isLogDebug);
        setLogInfo(isLogInfo);
        setLogWarn(isLogWarn);
        setLogError(isLogError);
        setLogFatal(isLogFatal);
        setLogConsole(isLogConsole);
    }

    public void loadFileProperties(String nameFile) {
        loadFileProperties(nameFile, null, null);
    }

    /**
     * Reads log.dir, log.nameFile and log.type, then the five level flags and the console flag,
     * each defaulting to false. A missing directory, name or type records an error and returns at
     * once, keeping any fields already changed and leaving the level flags as they were.
     */
    public void loadFileProperties(String nameFile, String metkaBegin, String metkaEnd) {
        Properties prop;
        if ((metkaBegin != null) && (metkaEnd != null))
            prop = new Properties(nameFile, metkaBegin, metkaEnd);
        else
            prop = new Properties(nameFile);
        // Later error messages use the name as Properties reports it, not the argument.
        nameFile = prop.getNameFile();


        String tmp = prop.getString(PROP_LOG_PATH, null);
        if (tmp == null) {
            logError(new StringBuffer().append("File properties \"").append(nameFile).append("\", property \"").append(PROP_LOG_PATH).append("\" not set!").toString());
            return;
        }
        StringUtils su = new StringUtils();
        // With both markers given, substitution in the directory uses them; otherwise the
        // single-argument form is used.
        if ((metkaBegin != null) && (metkaEnd != null))
            this.pathFile = su.replaceSystemParameter(tmp, metkaBegin, metkaEnd);
        else
            this.pathFile = su.replaceSystemParameter(tmp);

        tmp = prop.getString(PROP_LOG_NAMEFILE, null);
        if (tmp == null) {
            logError(new StringBuffer().append("Properties \"").append(PROP_LOG_NAMEFILE).append("\" not set!").toString());
            return;
        }
        this.fileName = tmp;

        // The already substituted path goes through the single-argument replaceSystemParameter
        // once more and is joined to the file name with a forward slash.
        this.absoluteFileName = new StringBuffer().append(su.replaceSystemParameter(this.pathFile)).append("/").append(fileName).toString();

        tmp = prop.getString(PROP_LOG_TYPE, null);
        if (tmp == null) {
            logError(new StringBuffer().append("Properties \"").append(PROP_LOG_TYPE).append("\" not set!").toString());
            return;
        }
        // Resetting to -1 first keeps ring settings from an earlier load from passing the checks
        // in setTypeLog.
        this.typeLog = -1;
        this.countFiles = -1;
        this.sizeFile = -1;
        setTypeLog(tmp);

        // Level setters run last, once path, name and type are known, because each enabled flag
        // opens its file immediately.
        setLogDebug(prop.getBoolean(PROP_LOG_DEBUG, false));
        setLogInfo(prop.getBoolean(PROP_LOG_INFO, false));
        setLogWarn(prop.getBoolean(PROP_LOG_WARN, false));
        setLogError(prop.getBoolean(PROP_LOG_ERROR, false));
        setLogFatal(prop.getBoolean(PROP_LOG_FATAL, false));
        setLogConsole(prop.getBoolean(PROP_LOG_CONSOLE, false));
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stays null unless loadFileProperties got as far as reading the file name.
     */
    public String getAbsoluteFileName() {
        return absoluteFileName;
    }

    /**
     * Affects only files opened afterwards; writers already open keep their files.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    /**
     * The first character picks the mode: 0 ring, 1 daily archive, 2 single file. Null, empty or
     * any other value gives -1, after which the level setters only store their flags. More than
     * one error can be recorded for a single string.
     */
    public void setTypeLog(String typeLog) {
        if ((typeLog == null) || (typeLog.length() == 0)) {
            this.typeLog = -1;
            logError("Incorrect type log");
            return;
        }
        Parameter parameter = new Parameter();
        // Only the first character is parsed, with -1 as the fallback, so "1" and "1,x" both give
        // 1.
        this.typeLog = parameter.getInteger(typeLog.substring(0, 1), -1);
        if ((this.typeLog != TYPE_LOG_CIRCLE) && (this.typeLog != TYPE_LOG_ARCHIVE) && (this.typeLog != TYPE_LOG_ODINARNIY)) {
            this.typeLog = -1;
            logError("Incorrect type log, not equals 0, 1 or 2");
            return;
        }

        // A ring needs exactly three comma-separated parts: type, number of files and size in
        // bytes. For "0,5,2097152" countParam reaches 3, countFiles becomes 5 and sizeFile
        // 2097152; for "0,5" countParam stops at 2 and typeLog falls back to -1.
        if (this.typeLog == TYPE_LOG_CIRCLE) {
            // The tokenizer starts with whitespace delimiters for the first hasMoreTokens check,
            // and nextToken(SEPORATOR_TYPE_LOG) switches it to commas for the rest of the scan.
            StringTokenizer st = new StringTokenizer(typeLog);
            int countParam = 0;
            while (st.hasMoreTokens()) {
                countParam++;
                String tmp = st.nextToken(SEPORATOR_TYPE_LOG);
                if (countParam == 2) this.countFiles = parameter.getInteger(tmp, -1);
                if (countParam == 3) this.sizeFile = parameter.getInteger(tmp, -1);
            }
            if (countParam != 3) {
                this.typeLog = -1;
                logError("Incorrect count parameters to type log circle");
            }
            // These checks rely on the caller having reset countFiles and sizeFile to -1; a parse
            // failure also yields -1 through the fallback.
            if (countFiles == -1) {
                this.typeLog = -1;
                logError("Incorrect parameter \"count files\"");
            }
            if (sizeFile == -1) {
                this.typeLog = -1;
                logError("Incorrect parameter \"size file\"");
            }
        }
    }

    /**
     * Closes the current writer pair of the level named by typeLog (the parameter, one of the LOG_
     * names, not the field) and opens a new pair on a file whose name depends on the mode. The
     * level methods call this while already holding lock, which is allowed because Java monitors
     * are reentrant. An IOException is only reported through logError.
     */
    private void openFile(PrintWriter logFile, String typeLog) {
        synchronized (lock) {
            if (this.typeLog == TYPE_LOG_CIRCLE) {
                // Sizes below one MiB are raised to 1048576 bytes, so a log.type of "0,3,1000"
                // still rotates at 1 MiB.
                if (sizeFile < 1 * 1024 * 1024) sizeFile = 1 * 1024 * 1024;

                // With zero ring files nothing is opened and the level keeps its earlier writer,
                // null on a first open, so level calls then report a null file.
                if (countFiles == 0) return;

                try {
                    File file = null;
                    int lastIndex = 0;
                    long newest = -1;
                    // Picks the most recently modified existing ring file, named like
                    // <path>/<name>_Debug_3.log; the >= lets a later index win a tie, and when
                    // none exists lastIndex stays 0.
                    for (int i = 0; i < countFiles; i++) {
                        file = new File(new StringBuffer().append(pathFile).append("/").append(fileName).append("_").append(typeLog).append("_").append(i).append(".log").toString());
                        if (file.exists() && file.lastModified() >= newest) {
                            newest = file.lastModified();
                            lastIndex = i;
                        }
                    }

                    file = new File(new StringBuffer().append(pathFile).append("/").append(fileName).append("_").append(typeLog).append("_").append(lastIndex).append(".log").toString());
                    // The ring advances only when the newest file is over the limit, wrapping to 0
                    // after the last index and deleting the file already in the new slot. Example:
                    // countFiles 3 and a 1.5 MiB _2 file with a 1 MiB limit give lastIndex 3,
                    // wrapped to 0, so _0.log is deleted and reopened.
                    if (file.length() > sizeFile) {
                        lastIndex++;
                        if (lastIndex >= countFiles) lastIndex = 0;

                        file = new File(new StringBuffer().append(pathFile).append("/").append(fileName).append("_").append(typeLog).append("_").append(lastIndex).append(".log").toString());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // The old PrintWriter and LogWriter are closed before being replaced; the new
                    // PrintWriter is created with auto-flush, so each println is passed on at
                    // once.
                    if (typeLog.equals(LOG_DEBUG)) {
                        if (fileDebug != null) fileDebug.close();
                        if (logDebug != null) logDebug.close();
                        logDebug = new LogWriter(file);
                        fileDebug = new PrintWriter(logDebug, true);
                        return;
                    }
                    if (typeLog.equals(LOG_INFO)) {
                        if (fileInfo != null) fileInfo.close();
                        if (logInfo != null) logInfo.close();
                        logInfo = new LogWriter(file);
                        fileInfo = new PrintWriter(logInfo, true);
                        return;
                    }
                    if (typeLog.equals(LOG_WARN)) {
                        if (fileWarn != null) fileWarn.close();
                        if (logWarn != null) logWarn.close();
                        logWarn = new LogWriter(file);
                        fileWarn = new PrintWriter(logWarn, true);
                        return;
                    }
                    if (typeLog.equals(LOG_ERROR)) {
                        if (fileError != null) fileError.close();
                        if (logError != null) logError.close();
                        logError = new LogWriter(file);
                        fileError = new PrintWriter(logError, true);
                        return;
                    }
                    if (typeLog.equals(LOG_FATAL)) {
                        if (fileFatal != null) fileFatal.close();
                        if (logFatal != null) logFatal.close();
                        logFatal = new LogWriter(file);
                        fileFatal = new PrintWriter(logFatal, true);
                        return;
                    }
                } catch (IOException ioe) {
                    logError(ioe.toString());
                    logError(ioe);
                }
            } else if (this.typeLog == TYPE_LOG_ARCHIVE) {
                try {
                    // Archive files depend on the Timer thread for the midnight roll-over; it is
                    // started here unless one is already running.
                    if ((timer == null) || (!timer.isRun()))
                        setTimer();

                    // A fresh Calendar replaces the shared cal, and dateCreated records the day
                    // the file was opened, which the level methods compare with the current date;
                    // the file is <path>/<name>_<level>_<getDBDate value>.log.
                    cal = new Calendar();
                    dateCreated = cal.getDBDate();
                    File file = new File(new StringBuffer().append(pathFile).append("/").append(fileName).append("_").append(typeLog).append("_").append(dateCreated).append(".log").toString());
                    if (typeLog.equals(LOG_DEBUG)) {
                        if (fileDebug != null) fileDebug.close();
                        if (logDebug != null) logDebug.close();
                        logDebug = new LogWriter(file);
                        fileDebug = new PrintWriter(logDebug, true);
                    } else if (typeLog.equals(LOG_INFO)) {
                        if (fileInfo != null) fileInfo.close();
                        if (logInfo != null) logInfo.close();
                        logInfo = new LogWriter(file);
                        fileInfo = new PrintWriter(logInfo, true);
                    } else if (typeLog.equals(LOG_WARN)) {
                        if (fileWarn != null) fileWarn.close();
                        if (logWarn != null) logWarn.close();
                        logWarn = new LogWriter(file);
                        fileWarn = new PrintWriter(logWarn, true);
                    } else if (typeLog.equals(LOG_ERROR)) {
                        if (fileError != null) fileError.close();
                        if (logError != null) logError.close();
                        logError = new LogWriter(file);
                        fileError = new PrintWriter(logError, true);
                    } else if (typeLog.equals(LOG_FATAL)) {
                        if (fileFatal != null) fileFatal.close();
                        if (logFatal != null) logFatal.close();
                        logFatal = new LogWriter(file);
                        fileFatal = new PrintWriter(logFatal, true);
                    }
                } catch (IOException ioe) {
                    logError(ioe.toString());
                    logError(ioe);
                }
            } else if (this.typeLog == TYPE_LOG_ODINARNIY) {
                try {
                    // The file is <path>/<name>_<level>.log; this mode is never rotated by the
                    // level methods.
                    File file = new File(new StringBuffer().append(pathFile).append("/").append(fileName).append("_").append(typeLog).append(".log").toString());
                    if (typeLog.equals(LOG_DEBUG)) {
                        if (fileDebug != null) fileDebug.close();
                        if (logDebug != null) logDebug.close();
                        logDebug = new LogWriter(file);
                        fileDebug = new PrintWriter(logDebug, true);
                    } else if (typeLog.equals(LOG_INFO)) {
                        if (fileInfo != null) fileInfo.close();
                        if (logInfo != null) logInfo.close();
                        logInfo = new LogWriter(file);
                        fileInfo = new PrintWriter(logInfo, true);
                    } else if (typeLog.equals(LOG_WARN)) {
                        if (fileWarn != null) fileWarn.close();
                        if (logWarn != null) logWarn.close();
                        logWarn = new LogWriter(file);
                        fileWarn = new PrintWriter(logWarn, true);
                    } else if (typeLog.equals(LOG_ERROR)) {
                        if (fileError != null) fileError.close();
                        if (logError != null) logError.close();
                        logError = new LogWriter(file);
                        fileError = new PrintWriter(logError, true);
                    } else if (typeLog.equals(LOG_FATAL)) {
                        if (fileFatal != null) fileFatal.close();
                        if (logFatal != null) logFatal.close();
                        logFatal = new LogWriter(file);
                        fileFatal = new PrintWriter(logFatal, true);
                    }
                } catch (IOException ioe) {
                    logError(ioe.toString());
                    logError(ioe);
                }
            }
        }
    }

    public boolean isLogDebug() {
        return isLogDebug;
    }

    /**
     * The flag is stored first, so it holds even when typeLog is -1 and no file can be opened.
     * Turning the level on reopens its file; turning it off closes the PrintWriter but keeps the
     * reference, and debug() then returns at its flag check before reaching it.
     */
    public void setLogDebug(boolean isLogDebug) {
        this.isLogDebug = isLogDebug;
        if (typeLog == -1) return;
        if (isLogDebug) openFile(fileDebug, LOG_DEBUG);
        else if (fileDebug != null) fileDebug.close();
    }

    public boolean isLogError() {
        return isLogError;
    }

    /**
     * Same pattern as setLogDebug, for the Error writer pair.
     */
    public void setLogError(boolean isLogError) {
        this.isLogError = isLogError;
        if (typeLog == -1) return;
        if (isLogError) openFile(fileError, LOG_ERROR);
        else if (fileError != null) fileError.close();
    }

    /**
     * Same pattern as setLogDebug, for the Fatal writer pair.
     */
    public void setLogFatal(boolean isLogFatal) {
        this.isLogFatal = isLogFatal;
        if (typeLog == -1) return;
        if (isLogFatal) openFile(fileFatal, LOG_FATAL);
        else if (fileFatal != null) fileFatal.close();
    }

    public boolean isLogFatal() {
        return isLogFatal;
    }

    /**
     * Same pattern as setLogDebug, for the Info writer pair.
     */
    public void setLogInfo(boolean isLogInfo) {
        this.isLogInfo = isLogInfo;
        if (typeLog == -1) return;
        if (isLogInfo) openFile(fileInfo, LOG_INFO);
        else if (fileInfo != null) fileInfo.close();
    }

    public boolean isLogInfo() {
        return isLogInfo;
    }

    public boolean isLogWarn() {
        return isLogWarn;
    }

    /**
     * Same pattern as setLogDebug, for the Warn writer pair.
     */
    public void setLogWarn(boolean isLogWarn) {
        this.isLogWarn = isLogWarn;
        if (typeLog == -1) return;
        if (isLogWarn) openFile(fileWarn, LOG_WARN);
        else if (fileWarn != null) fileWarn.close();
    }

    public String getPathFile() {
        return pathFile;
    }

    /**
     * Substitution is applied before storing; only files opened afterwards use the new path, and
     * absoluteFileName is not updated.
     */
    public void setPathFile(String pathFile) {
        StringUtils su = new StringUtils();
        this.pathFile = su.replaceSystemParameter(pathFile);
    }

    /**
     * Same as the single-argument form, but substitution uses the given markers.
     */
    public void setPathFile(String pathFile, String metkaBegin, String metkaEnd) {
        StringUtils su = new StringUtils();
        this.pathFile = su.replaceSystemParameter(pathFile, metkaBegin, metkaEnd);
    }

    /**
     * The message is printed to standard output and appended with a newline to the error buffer,
     * which is only ever appended to and is read through getError.
     */
    private void logError(String error) {
        System.out.println(error);
        this.error.append(new StringBuffer().append(error).append("\n").toString());
    }


    /**
     * Only prints the stack trace; nothing is added to the error buffer.
     */
    private void logError(Throwable e) {
        e.printStackTrace(System.out);
    }

    public String getError() {
        return (error == null) ? null : error.toString();
    }


    /**
     * Prefixes the current time, formatted by the shared cal with timeDateFormat, to the message.
     * The refresh and the format happen inside lock so two writers cannot interleave time values.
     * A null writer is skipped silently, and since PrintWriter.println does not throw IOException,
     * the catch only sees runtime exceptions.
     */
    private void log(PrintWriter fileLog, String typeLog, String str) {
        if (fileLog != null) {
            try {
                synchronized (lock) {
                    cal.setCurrentTimeDate();
                    fileLog.println(new StringBuffer().append(cal.getTimeDate(timeDateFormat)).append(str).toString());
                }
            } catch (Exception e) {
                logError(new StringBuffer().append("Exception, try write to file ").append(typeLog).append("(").append(pathFile).append("/").append(fileName).append("_").append(typeLog).append(")").toString());
                logError(e.toString());
                logError(e);
            }
        }
    }

    /**
     * Writes t.toString() after the timestamp, then the full stack trace into the same file.
     */
    private void log(PrintWriter fileLog, String typeLog, Throwable t) {
        if (fileLog != null) {
            try {
                synchronized (lock) {
                    cal.setCurrentTimeDate();
                    fileLog.println(new StringBuffer().append(cal.getTimeDate(timeDateFormat)).append(t.toString()).toString());
                    t.printStackTrace(fileLog);
                }
            } catch (Exception e) {
                logError(new StringBuffer().append("Exception, try write to file ").append(typeLog).append("(").append(pathFile).append("/").append(fileName).append("_").append(typeLog).append(")").toString());
                logError(e.toString());
                logError(e);
            }
        }
    }


    /**
     * setLogConsole keeps printStream non-null whenever isLogConsole is true, so with console
     * output on, the timestamped branch is the one taken.
     */
    public void console(Throwable t) {
        if (!isLogConsole) return;

        if (printStream != null) {
            cal.setCurrentTimeDate();
            printStream.println(new StringBuffer().append(cal.getTimeDate(timeDateFormat)).append(t.toString()).toString());
            t.printStackTrace(printStream);
        } else t.printStackTrace(System.out);
    }

    /**
     * Same routing as console(Throwable), writing a single timestamped line.
     */
    public void console(String str) {
        if (!isLogConsole) return;

        if (printStream != null) {
            cal.setCurrentTimeDate();
            printStream.println(new StringBuffer().append(cal.getTimeDate(timeDateFormat)).append(str).toString());
        } else System.out.println(str);
    }


    /**
     * Ignored silently when the level is off; with the level on but no open file, the attempt is
     * recorded through logError. After writing, and still under lock, the file is replaced when a
     * ring file has grown past sizeFile or, in archive mode, when today's date differs from
     * dateCreated. Example: with sizeFile 1048576, a length of 1048600 after this line makes
     * openFile move to the next ring slot.
     */
    public void debug(String str) {
        if (!isLogDebug) return;
        if (fileDebug == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_DEBUG).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileDebug, LOG_DEBUG, str);
                cal.setCurrentTimeDate();

                // The IOException handled below can only come from the LogWriter length call,
                // because log and openFile handle their own exceptions.
                if (((typeLog == TYPE_LOG_CIRCLE) && (logDebug.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileDebug, LOG_DEBUG);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_DEBUG).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * Same as debug(String), except a null t is ignored and the stack trace is written too.
     */
    public void debug(Throwable t) {
        if (!isLogDebug) return;
        if (t == null) return;
        if (fileDebug == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_DEBUG).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileDebug, LOG_DEBUG, t);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logDebug.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileDebug, LOG_DEBUG);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_DEBUG).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * A null obj throws NullPointerException from toString before the flag check, even with Debug
     * off.
     */
    public void debug(Object obj) {
        debug(obj.toString());
    }

    /**
     * This and the other primitive and char[] overloads turn the value into text and go through
     * debug(String); a null char[] throws from the String constructor.
     */
    public void debug(boolean b) {
        debug(new StringBuffer().append(b).toString());
    }

    public void debug(char c) {
        debug(new StringBuffer().append(c).toString());
    }

    public void debug(char[] c) {
        debug(new String(c));
    }

    public void debug(int i) {
        debug(new StringBuffer().append(i).toString());
    }

    public void debug(long l) {
        debug(new StringBuffer().append(l).toString());
    }

    public void debug(float f) {
        debug(new StringBuffer().append(f).toString());
    }

    public void debug(double d) {
        debug(new StringBuffer().append(d).toString());
    }


    /**
     * Same steps as debug(String), using the Info flag, writer pair and rotation check.
     */
    public void info(String str) {
        if (!isLogInfo) return;
        if (fileInfo == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_INFO).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileInfo, LOG_INFO, str);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logInfo.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileInfo, LOG_INFO);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_INFO).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * Same as info(String) but for a Throwable; null is ignored.
     */
    public void info(Throwable t) {
        if (!isLogInfo) return;
        if (t == null) return;
        if (fileInfo == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_INFO).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileInfo, LOG_INFO, t);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logInfo.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileInfo, LOG_INFO);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_INFO).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * A null obj throws NullPointerException before the flag check.
     */
    public void info(Object obj) {
        info(obj.toString());
    }

    public void info(boolean b) {
        info(new StringBuffer().append(b).toString());
    }

    public void info(char c) {
        info(new StringBuffer().append(c).toString());
    }

    public void info(char[] c) {
        info(new String(c));
    }

    public void info(int i) {
        info(new StringBuffer().append(i).toString());
    }

    public void info(long l) {
        info(new StringBuffer().append(l).toString());
    }

    public void info(float f) {
        info(new StringBuffer().append(f).toString());
    }

    public void info(double d) {
        info(new StringBuffer().append(d).toString());
    }


    /**
     * Same steps as debug(String), using the Warn flag, writer pair and rotation check.
     */
    public void warn(String str) {
        if (!isLogWarn) return;
        if (fileWarn == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_WARN).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileWarn, LOG_WARN, str);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logWarn.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileWarn, LOG_WARN);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_WARN).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * Same as warn(String) but for a Throwable; null is ignored.
     */
    public void warn(Throwable t) {
        if (!isLogWarn) return;
        if (t == null) return;
        if (fileWarn == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_WARN).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileWarn, LOG_WARN, t);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logWarn.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileWarn, LOG_WARN);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_WARN).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * A null obj throws NullPointerException before the flag check.
     */
    public void warn(Object obj) {
        warn(obj.toString());
    }

    public void warn(boolean b) {
        warn(new StringBuffer().append(b).toString());
    }

    public void warn(char c) {
        warn(new StringBuffer().append(c).toString());
    }

    public void warn(char[] c) {
        warn(new String(c));
    }

    public void warn(int i) {
        warn(new StringBuffer().append(i).toString());
    }

    public void warn(long l) {
        warn(new StringBuffer().append(l).toString());
    }

    public void warn(float f) {
        warn(new StringBuffer().append(f).toString());
    }

    public void warn(double d) {
        warn(new StringBuffer().append(d).toString());
    }


    /**
     * Same steps as debug(String), using the Error flag, writer pair and rotation check.
     */
    public void error(String str) {
        if (!isLogError) return;
        if (fileError == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_ERROR).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileError, LOG_ERROR, str);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logError.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileError, LOG_ERROR);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_ERROR).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * Same as error(String) but for a Throwable; null is ignored.
     */
    public void error(Throwable t) {
        if (!isLogError) return;
        if (t == null) return;
        if (fileError == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_ERROR).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileError, LOG_ERROR, t);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logError.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileError, LOG_ERROR);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_ERROR).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * A null obj throws NullPointerException before the flag check.
     */
    public void error(Object obj) {
        error(obj.toString());
    }

    public void error(boolean b) {
        error(new StringBuffer().append(b).toString());
    }

    public void error(char c) {
        error(new StringBuffer().append(c).toString());
    }

    public void error(char[] c) {
        error(new String(c));
    }

    public void error(int i) {
        error(new StringBuffer().append(i).toString());
    }

    public void error(long l) {
        error(new StringBuffer().append(l).toString());
    }

    public void error(float f) {
        error(new StringBuffer().append(f).toString());
    }

    public void error(double d) {
        error(new StringBuffer().append(d).toString());
    }

    /**
     * Same steps as debug(String), using the Fatal flag, writer pair and rotation check.
     */
    public void fatal(String str) {
        if (!isLogFatal) return;
        if (fileFatal == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_FATAL).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileFatal, LOG_FATAL, str);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logFatal.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileFatal, LOG_FATAL);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_FATAL).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * Same as fatal(String) but for a Throwable; null is ignored.
     */
    public void fatal(Throwable t) {
        if (!isLogFatal) return;
        if (t == null) return;
        if (fileFatal == null) {
            logError(new StringBuffer().append("Log file = NULL (").append(pathFile).append("/").append(fileName).append("_").append(LOG_FATAL).append(")").toString());
            return;
        }
        synchronized (lock) {
            try {
                log(fileFatal, LOG_FATAL, t);
                cal.setCurrentTimeDate();

                if (((typeLog == TYPE_LOG_CIRCLE) && (logFatal.length() > sizeFile)) || ((typeLog == TYPE_LOG_ARCHIVE) && (!dateCreated.equals(cal.getDBDate()))))
                    openFile(fileFatal, LOG_FATAL);
            } catch (IOException ioe) {
                logError(new StringBuffer().append("Exception, try get size file (").append(pathFile).append("/").append(fileName).append("_").append(LOG_FATAL).append(")").toString());
                logError(ioe.toString());
                logError(ioe);
            }
        }
    }

    /**
     * A null obj throws NullPointerException before the flag check.
     */
    public void fatal(Object obj) {
        fatal(obj.toString());
    }

    public void fatal(boolean b) {
        fatal(new StringBuffer().append(b).toString());
    }

    public void fatal(char c) {
        fatal(new StringBuffer().append(c).toString());
    }

    public void fatal(char[] c) {
        log(fileFatal, LOG_FATAL, new String(c));
    }

    public void fatal(int i) {
        fatal(new StringBuffer().append(i).toString());
    }

    public void fatal(long l) {
        fatal(new StringBuffer().append(l).toString());
    }

    public void fatal(float f) {
        fatal(new StringBuffer().append(f).toString());
    }

    public void fatal(double d) {
        fatal(new StringBuffer().append(d).toString());
    }

    /**
     * Keeps printStream and isLogConsole in step: on selects System.out, off clears it, and
     * console() then returns at its flag check.
     */
    public void setLogConsole(boolean b) {
        isLogConsole = b;
        if (b) printStream = System.out;
        else printStream = null;
    }

    public String getTimeDateFormat() {
        return timeDateFormat;
    }

    /**
     * The pattern is passed to Calendar.getTimeDate on every file and console write made after
     * this call.
     */
    public void setTimeDateFormat(String timeDateFormat) {
        this.timeDateFormat = timeDateFormat;
    }


    /**
     * Flags are left as they were, so later level calls find a null PrintWriter and record "Log
     * file = NULL" through logError instead of writing; the Timer reopens files by calling the
     * level setters again.
     */
    public void close() {
        String nameLog = getFileName();
        if (nameLog == null) nameLog = "<unknown>";
        String out = new StringBuffer().append("Log close (name file or object: ").append(nameLog).append(")").toString();
        debug(out);
        info(out);
        warn(out);
        error(out);
        fatal(out);
        console(out);
        // строки "Log close" пишутся до lock: debug() и другие уровни тоже берут lock
        synchronized (lock) {
            try {
                if (fileDebug != null) {
                    logDebug.close();
                    fileDebug.close();
                    fileDebug = null;
                }
                if (fileInfo != null) {
                    logInfo.close();
                    fileInfo.close();
                    fileInfo = null;
                }
                if (fileWarn != null) {
                    logWarn.close();
                    fileWarn.close();
                    fileWarn = null;
                }
                if (fileError != null) {
                    logError.close();
                    fileError.close();
                    fileError = null;
                }
                if (fileFatal != null) {
                    logFatal.close();
                    fileFatal.close();
                    fileFatal = null;
                }
                // Only a running Timer is stopped. The Timer clears isRun before it calls close()
                // at midnight, so its own close does not cancel the reopen that follows.
                if ((timer != null) && (timer.isRun()))
                    timer.close();
            } catch (Exception e) {
                logError(e.toString());
                logError(e);
            }
        }
    }

    /**
     * Runs close() if the JVM finalizes the object; only levels that are still open receive the
     * closing note.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }


    /**
     * Codes compared with the first character of log.type.
     */
    private final int TYPE_LOG_CIRCLE = 0;
    private final int TYPE_LOG_ARCHIVE = 1;
    private final int TYPE_LOG_ODINARNIY = 2;
    /**
     * Separates the ring parameters in log.type, as in "0,5,2097152".
     */
    private final String SEPORATOR_TYPE_LOG = ",";
    /**
     * Default pattern passed to Calendar.getTimeDate; its trailing " - " separates the time from
     * the message.
     */
    private final String TIME_DATE_FORMAT = "yy-mm-dd hh:nn:ss - ";

    /**
     * Level names appear in file names and messages, and openFile picks the writer pair by
     * comparing its argument with them using equals.
     */
    private final String LOG_DEBUG = "Debug";
    private final String LOG_INFO = "Info";
    private final String LOG_WARN = "Warn";
    private final String LOG_ERROR = "Error";
    private final String LOG_FATAL = "Fatal";
    private final String LOG_CONSOLE = "Console";

    /**
     * Keys read by loadFileProperties; the level and console keys are read as booleans that
     * default to false.
     */
    private final String PROP_LOG_PATH = "log.dir";
    private final String PROP_LOG_NAMEFILE = "log.nameFile";
    private final String PROP_LOG_TYPE = "log.type";
    private final String PROP_LOG_DEBUG = "log.Debug";
    private final String PROP_LOG_INFO = "log.Info";
    private final String PROP_LOG_WARN = "log.Warn";
    private final String PROP_LOG_ERROR = "log.Error";
    private final String PROP_LOG_FATAL = "log.Fatal";
    private final String PROP_LOG_CONSOLE = "log.Console";

    private String fileName;
    private boolean isLogDebug;
    private boolean isLogInfo;
    private boolean isLogWarn;
    private boolean isLogError;
    private boolean isLogFatal;
    private boolean isLogConsole;
    /**
     * Directory after system-parameter substitution, joined to file names with "/".
     */
    private String pathFile;
    private PrintStream printStream;
    private int typeLog; // 0 - кольцо, 1 - архив, 2 - одинарный файл
    private int countFiles; // для кольца, сколько файлов
    private int sizeFile; // для кольца, размер одного файла в байтах
    /**
     * Shared by all levels for timestamps and replaced on each archive open; the file-writing
     * paths use it inside lock.
     */
    private Calendar cal = new Calendar();

    /**
     * One PrintWriter per level; null means never opened or closed by close(), while
     * setLogX(false) closes it without setting it to null.
     */
    private PrintWriter fileDebug = null;
    private PrintWriter fileInfo = null;
    private PrintWriter fileWarn = null;
    private PrintWriter fileError = null;
    private PrintWriter fileFatal = null;

    /**
     * The writer wrapped by the matching PrintWriter; its length() drives ring rotation.
     */
    private LogWriter logDebug = null;
    private LogWriter logInfo = null;
    private LogWriter logWarn = null;
    private LogWriter logError = null;
    private LogWriter logFatal = null;

    private String timeDateFormat = TIME_DATE_FORMAT;
    private StringBuffer error = new StringBuffer();
    /**
     * Day from getDBDate when an archive file was last opened; one value is shared by all levels.
     */
    private String dateCreated;
    private String absoluteFileName;

    /**
     * Guards writing and writer replacement; openFile and the level methods take it, and the Timer
     * reaches it through close() and the setters.
     */
    private Object lock = new Object();
    /**
     * Created on the first archive open and reused afterwards; thread refers to the most recently
     * started thread running it.
     */
    private Timer timer;
    private Thread thread;


    private void setHook() {
    }

    /**
     * Writes a shutdown note to the Debug and Info levels and to the console, then closes the log.
     * It locks the Log object itself, not lock, so it does not block the level methods, which take
     * lock on their own.
     */
    class ShutdownHook implements Runnable {
        Log log;

        public ShutdownHook(Log log) {
            this.log = log;
        }

        public void run() {
            if (this.log != null) {
                synchronized (log) {
                    String nameLog = log.getFileName();
                    if (nameLog == null) nameLog = "<unknown>";
                    String out = new StringBuffer().append("Shutdown hook for Log (name file or object: ").append(nameLog).append(")...").toString();
                    log.debug(out);
                    log.info(out);
                    log.console(out);
                    log.close();
                }
            }
        }

    }

    private Object o = new Object();

    /**
     * A new thread is started only when no Timer is running, and the existing Timer object is
     * reused; the thread name includes getAbsoluteFileName().
     */
    private void setTimer() {
        if ((timer == null) || (!timer.isRun())) {
            if (timer == null)
                timer = new Timer(this);
            thread = new Thread(timer, new StringBuffer().append("Timer Log (").append(getAbsoluteFileName()).append(")").toString());
            thread.start();
        }
    }

    // Closes the log just before midnight and reopens the files for the new day
    class Timer implements Runnable {
        Log log;
        Object o = new Object();
        private boolean isRun;
        private boolean isClose;

        /**
         * isRun starts true, so openFile treats the Timer as running as soon as it exists.
         */
        Timer(Log log) {
            this.log = log;
            this.isRun = true;
            this.isClose = false;
        }

        /**
         * Holds o for the whole cycle; o.wait releases it, so close() can enter and notifyAll can
         * end the wait early. The target is 23:59:59.500 from cal, and wait is that time minus
         * now. Example: at 23:59:59.800 the difference is -300, so 86400000 is added and the
         * thread waits 86399700 ms.
         */
        public void run() {
            // Any exception, including an InterruptedException from wait, is swallowed and ends
            // this thread without a record.
            try {
                synchronized (o) {
                    isRun = true;
                    Calendar cal = new Calendar();
                    cal.setTime(23, 59, 59);
                    cal.setMillisecond(500);

                    long wait = (cal.getTimeInMillis() - System.currentTimeMillis());
                    if (wait < 1) wait += 24 * 60 * 60 * 1000L; // открыт в последние полсекунды дня
                    o.wait(wait);
                    // isRun is cleared before log.close(), so close() does not stop this Timer;
                    // stopping it would set isClose and skip the reopen below.
                    isRun = false;

                    if (!isClose) log.close();

                    if (!isClose) {
                        // A 501 ms wait after 23:59:59.500 lands just past midnight, so openFile
                        // picks up the new date. isRun stays true during the setters so that
                        // openFile does not start a second Timer thread.
                        isRun = true;
                        o.wait(501);

                        log.setLogDebug(log.isLogDebug);
                        log.setLogInfo(log.isLogInfo);
                        log.setLogWarn(log.isLogWarn);
                        log.setLogError(log.isLogError);
                        log.setLogFatal(log.isLogFatal);
                        isRun = false;

                        // A new thread runs this same Timer for the following night; it blocks on
                        // o until this run leaves its synchronized block.
                        log.setTimer();

                        // Each enabled level gets a note about the reopen; disabled levels ignore
                        // theirs.
                        log.debug(new StringBuffer().append("Timer open Log: ").append(log.getPathFile()).append("_").append(log.LOG_DEBUG).append("_").append(cal.getDBDate()).append(".log").toString());
                        log.info(new StringBuffer().append("Timer open Log: ").append(log.getPathFile()).append("_").append(log.LOG_INFO).append("_").append(cal.getDBDate()).append(".log").toString());
                        log.warn(new StringBuffer().append("Timer open Log: ").append(log.getPathFile()).append("_").append(log.LOG_WARN).append("_").append(cal.getDBDate()).append(".log").toString());
                        log.error(new StringBuffer().append("Timer open Log: ").append(log.getPathFile()).append("_").append(log.LOG_ERROR).append("_").append(cal.getDBDate()).append(".log").toString());
                        log.fatal(new StringBuffer().append("Timer open Log: ").append(log.getPathFile()).append("_").append(log.LOG_FATAL).append("_").append(cal.getDBDate()).append(".log").toString());
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets isClose and wakes the waiting thread, so run returns without closing or reopening
         * anything.
         */
        public void close() {
            synchronized (o) {
                isClose = true;
                o.notifyAll();
            }
        }

        /**
         * Read without synchronization; it is false only between the midnight wake-up and the
         * close, and again after the reopen until the next thread takes o.
         */
        public boolean isRun() {
            return isRun;
        }
    }
}
