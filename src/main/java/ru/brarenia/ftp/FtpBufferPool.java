/*
 * Creates FtpThread objects in one shared ThreadGroup, naming them with a rising counter. Each new
 * thread receives the log sinks set on the pool at that moment. Logging writes each message to up
 * to four sinks at once: a PrintWriter, a PrintStream (standard output by default), a StringBuffer
 * and a String. Sinks must be configured before getFtpThread is called, because threads are handed
 * the sinks only when they are created.
 */
package ru.brarenia.ftp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class FtpBufferPool {
    private PrintWriter outWriter;
    private PrintStream outStream;
    private String outString;
    private StringBuffer outStringBuffer;
    
    private ThreadGroup threads;
    private FtpThread ftpThread;
    
    private SimpleDateFormat dateFormat;
  
    /**
     * Incremented before use, so the first thread is named "Ftp thread-1".
     */
    private long idThread;

    /**
     * Lock that makes the counter increment and thread creation in getFtpThread atomic across
     * callers.
     */
    private Object obj = new Object();


    public FtpBufferPool() {
        this.threads = new ThreadGroup("FtpBufferPool group");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        this.idThread = 0;
        
        try {
            setLogStream(System.out);
        } catch (Exception ex) {
            log(ex);
        }
    }

    public ThreadGroup getThreads() {
        return threads;
    }

    /**
     * A failure while copying sinks is logged, and the thread is still returned. The ftpThread
     * field keeps only the most recently created thread.
     */
    public FtpThread getFtpThread() {
        synchronized (obj) {
            this.idThread++;
            this.ftpThread = new FtpThread(this.threads, "Ftp thread-"+this.idThread);
            try {
                if (this.outWriter != null) this.ftpThread.setLogMainWriter(this.outWriter);
                if (this.outStream != null) this.ftpThread.setLogMainStream(this.outStream);
                if (this.outString != null) this.ftpThread.setLogMainString(this.outString);
                if (this.outStringBuffer != null) this.ftpThread.setLogMainStringBuffer(this.outStringBuffer);
            } catch (Exception ex) {
                log(ex);
            }
            log("Create ftpThread ("+this.idThread+")");
            return this.ftpThread;
        }
    }

    public PrintWriter getLogWriter() throws Exception {
        return this.outWriter;
    }

    public void setLogWriter(PrintWriter out) throws Exception {
        this.outWriter = out;
    }

    public PrintStream getLogStream() throws Exception {
        return this.outStream;
    }

    public void setLogStream(PrintStream out) throws Exception {
        this.outStream = out;
    }

    public String getLogString() throws Exception {
        return this.outString;
    }

    /**
     * Strings are immutable, so log replaces this field with a longer String. The caller's own
     * String never changes, and the accumulated text is read back through getLogString.
     */
    public void setLogString(String out) throws Exception {
        this.outString = out;
    }

    public StringBuffer getLogStringBuffer() throws Exception {
        return this.outStringBuffer;
    }

    public void setLogStringBuffer(StringBuffer out) throws Exception {
        this.outStringBuffer = out;
    }

    /**
     * Writes to every sink that is not null. With only the default stream set, the message is
     * simply printed to System.out.
     */
    public void log(String message) {
        if (this.outWriter != null) this.outWriter.println(message);
        if (this.outStream != null) this.outStream.println(message);
        if (this.outStringBuffer != null) this.outStringBuffer.append(message+"\n");
        if (this.outString != null) this.outString += message+"\n";
    }

    public void log(StringBuffer message) {
        // A null message is ignored.
        if (message != null) log(message.toString());
    }

    public void log(Throwable message) {
        if (message != null) log(message.toString());
    }
}
