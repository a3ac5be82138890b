/*
 * Wraps an FtpBean connection in methods that never throw. Each connect, close and download
 * catches any Exception, prints it to standard output, sets the error flag and stores the
 * exception text. A successful call clears the flag again. Callers must therefore check isError
 * and getLastError after each call, because the flag only describes the most recent operation. The
 * text downloads first set the bean's encoding: null in the plain variants, the given value in the
 * Encoding variants. The byteRead and byteWrite methods add to a byte counter that every download
 * resets to zero first.
 */
package ru.brarenia.ftp;

public class Ftp implements FtpObserver {
    FtpBean ftp;
    /**
     * Line separator given to the text downloads when the caller passes none.
     */
    final String SEPORATOR = "\n";
    /**
     * Running byte total fed by byteRead and byteWrite, reset at the start of every download.
     */
    private long num_of_bytes;
    /**
     * Reflects only the last call; any success clears it, so a later success hides an earlier
     * failure.
     */
    boolean error = false;
    /**
     * Only failures overwrite this, so it keeps the last failure's text even after later
     * successes.
     */
    String lastError = "";

    public Ftp() {
        this.ftp = new FtpBean();
        this.num_of_bytes = 0;        
    }

    public void run() {
    }

    public void connect(String server) {
        // Anonymous login with an empty password.
        connect(server, "anonymous", "");
    }

    public void connect(String server, String user) {
        connect(server, user, "");
    }
    
    /**
     * A failed connect only sets the error flag, so later downloads run against an unconnected
     * bean unless the caller checks isError.
     */
    public void connect(String server, String user, String pass) {
        try {
            this.ftp.ftpConnect(server, user, pass);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);            
            this.error = true;
            this.lastError = e.toString();
        }
    }

    public void close() {
         try {
            this.ftp.close();
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
    }

    /**
     * Both names go unchanged to the bean's two-argument getBinaryFile; nothing is returned, so
     * the outcome is visible only through isError.
     */
    public void getFileBinary(String fileName, String fileFTP) {
        try {
            this.num_of_bytes = 0;
            this.ftp.getBinaryFile(fileName, fileFTP);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }    
    }
    
    /**
     * On failure this returns the one-byte placeholder array rather than null, so a non-null
     * result does not mean success.
     */
    public byte[] getFileBinary(String fileName) {
        byte[] result = new byte[1];
        try {
            this.num_of_bytes = 0;
            result = this.ftp.getBinaryFile(fileName);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
        return result;
    }
    
    public String getFileASCII(String fileName) {
        return getFileASCII(fileName, this.SEPORATOR);
    }
    
    /**
     * The encoding is reset to null before reading, so an encoding left by an earlier
     * getFileASCIIEncoding call does not carry over. Returns an empty string on failure.
     */
    public String getFileASCII(String fileName, String seporator) {
        String result = "";
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(null);
            result = ftp.getAsciiFile(fileName, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }        
        return result;
    }
    
    public void getFileASCII(String fileName, String fileFTP, String seporator) {
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(null);
            ftp.getAsciiFile(fileName, fileFTP, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }        
    }    
    
    public String getFileASCIIEncoding(String fileName, String encoding) {
        return getFileASCIIEncoding(fileName, this.SEPORATOR, encoding);
    }
    
    /**
     * The encoding stays set on the bean after this call, until a plain getFileASCII call resets
     * it to null.
     */
    public String getFileASCIIEncoding(String fileName, String seporator, String encoding) {
        String result = "";
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(encoding);
            result = ftp.getAsciiFile(fileName, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }        
        return result;
    }
    
    public void getFileASCIIEncoding(String fileName, String fileFTP, String seporator, String encoding) {
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(encoding);
            ftp.getAsciiFile(fileName, fileFTP, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }        
    }    
    
    /**
     * Reads and writes add to one total: 100 bytes read then 20 written gives 120.
     */
    public void  byteRead(int num) {
        this.num_of_bytes += num;
    }
    
    public void  byteWrite(int num) {
        this.num_of_bytes += num;
    }   
    
    public boolean isError() {
        return this.error;
    }
    
    public String getLastError() {
        return this.lastError;
    }
}
