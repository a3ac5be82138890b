/*
 * Wraps an FtpBean for FTP connections and downloads, either to a local file or returned in memory
 * as bytes or text. No method throws: each operation catches any exception, prints it, sets error
 * and stores its text in lastError. A success clears only error, so lastError keeps the text of
 * the last failure. Every download first resets num_of_bytes, which byteRead and byteWrite then
 * increase. ASCII downloads split lines with a separator that defaults to "\n" and can be read
 * from the "seporator" service property.
 */
package ru.brarenia.service;

import ru.brarenia.ftp.FtpBean;
import ru.brarenia.ftp.FtpObserver;

public class Ftp_old extends Service implements FtpObserver{
    FtpBean ftp;
    final String SEPORATOR = "\n";
    /**
     * Running byte total; it is reset to zero at the start of each download and raised by both
     * byteRead and byteWrite.
     */
    private long num_of_bytes;
    boolean error = false;
    String lastError = "";
    String seporator;
    
    public Ftp_old() {
        ftp = new FtpBean();
        num_of_bytes = 0;
        seporator = SEPORATOR;
    }
    
    /**
     * If called before initNewInstance has loaded properties, the base getter returns the default,
     * so the separator stays "\n".
     */
    public void getProperties(){
        seporator = getPropertyString("seporator", SEPORATOR);
    }

    public void initNewInstance() {
        super.initNewInstance();
    }
    
    /**
     * Logs in as anonymous with an empty password.
     */
    public void connect(String host) {
        this.connect(host, "anonymous", "");
    }

    public void connect(String host, String user) {
        this.connect(host, user, "");
    }

    public void connect(String host, String user, String password) {
        try{
            ftp.ftpConnect(host, user, password);
            this.error = false;
            
        } 
        catch(Exception e){
             System.out.println(e);
             this.error = true;
             this.lastError = e.toString();
        }
    }

    public void close() {
        try {
            if (this.ftp != null) {
                this.ftp.close();
            }
            // error is cleared even when no bean exists to close.
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
    }

    /**
     * Скачивание файла бинарно в локальную систему.
     * @param nameFile имя файла на сервере.
     * @param nameLocalFile имя локального файла.
     */
    public void getFileBinary(String nameFile, String nameLocalFile) {
        try {
            this.num_of_bytes = 0;
            
            ftp.getBinaryFile(nameFile, nameLocalFile);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
    }
    
    public byte[] getFileBinary(String nameFile){
        // On failure the one-byte array is returned rather than null, so callers must check
        // isError to detect a failed download.
        byte[] result = new byte[1];
        try {
            this.num_of_bytes = 0;
            result = ftp.getBinaryFile(nameFile);
            this.error = false;
        }
        catch(Exception e){
             System.out.println(e);
             this.error = true;
             this.lastError = e.toString();
        }
        
        return result;
    }
        
    public String getFileASCII(String nameFile){
        return this.getFileASCII(nameFile, seporator);
    }
    
    public String getFileASCII(String nameFile, String seporator){
        String result = "";
        try {
            this.num_of_bytes = 0;
            // The plain ASCII variants set the encoding to null, while the Encoding variants set
            // the given one; all of them share one bean.
            ftp.setFtpEncoding(null);
            result = ftp.getAsciiFile(nameFile, seporator);
            this.error = false;
        }
        catch(Exception e){
             System.out.println(e);
             this.error = true;
             this.lastError = e.toString();
        }
        
        return result;
    }

    public void getFileASCII(String nameFile, String nameLocalFile, String seporator) {
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(null);
            ftp.getAsciiFile(nameFile, nameLocalFile, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
    }
    
    /**
     * Uses the separator field, which is "\n" unless getProperties changed it.
     */
    public String getFileASCIIEncoding(String nameFile, String encoding){
        return this.getFileASCIIEncoding(nameFile, seporator, encoding);
    }
    
    public String getFileASCIIEncoding(String nameFile, String seporator, String encoding){
        String result = "";
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(encoding);
            result = ftp.getAsciiFile(nameFile, seporator);
            this.error = false;
        }
        catch(Exception e){
             System.out.println(e);
             this.error = true;
             this.lastError = e.toString();
        }
        
        return result;
    }

    public void getFileASCIIEncoding(String nameFile, String nameLocalFile, String seporator, String encoding) {
        try {
            this.num_of_bytes = 0;
            ftp.setFtpEncoding(encoding);
            ftp.getAsciiFile(nameFile, nameLocalFile, seporator);
            this.error = false;
        } catch (Exception e) {
            System.out.println(e);
            this.error = true;
            this.lastError = e.toString();
        }
    }

    /**
     * Reads and writes add to the same counter.
     */
    public void byteRead(int bytes) {
        this.num_of_bytes += bytes;
    }

    public void byteWrite(int bytes) {
        this.num_of_bytes += bytes;
    }



    public boolean isError(){
        return this.error;
    }

    public String getLastError(){
        return this.lastError;
    }
}
