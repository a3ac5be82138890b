/*
 * Downloads files from an FTP server through one commons-net FTPClient kept for the bean's
 * lifetime. ftpConnect must run first: it connects on the default port, logs in and switches to
 * passive mode, and turns any negative reply into an FtpException carrying the server's reply
 * text. The get methods return null while not connected. Otherwise they fetch the whole file into
 * memory through retrieve, and either return it or write it to a local file with save. close logs
 * out and disconnects.
 */
package ru.brarenia.ftp;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 *  FtpBean: FTP-клиент (порт 21, пассивный режим), работает через commons-net.<br>
 *  Отрицательный ответ сервера - FtpException с текстом ответа.
 *
 * @see			FtpObserver
 * @see			FtpException
 */
public class FtpBean {

    /**
     * A single client is reused by every call, and its connection state decides whether the get
     * methods do any work.
     */
    private FTPClient client = new FTPClient();
    private String ftpEncoding = null;

    public void ftpConnect(String server, String user, String password)
            throws IOException, FtpException {
        client.connect(server, FTP.DEFAULT_PORT);
        // A greeting that is not a 2xx reply is reported with its text, and the socket is closed
        // first so the bean can connect again.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new FtpException(reply);
        }
        boolean login;
        // An I/O failure during login still closes the socket before the exception is rethrown.
        try {
            login = client.login(user, password);
        } catch (IOException e) {
            client.disconnect();
            throw e;
        }
        // A rejected login, such as reply 530, returns false and is reported like a bad greeting.
        if (!login) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new FtpException(reply);
        }
        client.enterLocalPassiveMode();
    }

    public void close() throws IOException, FtpException {
        if (!client.isConnected())
            return;
        // The finally block disconnects even when logout fails, but the logout exception still
        // propagates.
        try {
            client.logout();
        } finally {
            client.disconnect();
        }
    }

    /**
     * Кодировка текста при передаче ASCII (null - US-ASCII)
     */
    public void setFtpEncoding(String ftpEncoding) {
        this.ftpEncoding = ftpEncoding;
    }

    public String getAsciiFile(String ftpFile, String separator)
            throws IOException, FtpException {
        if (!client.isConnected())
            return null;
        String text = new String(retrieve(ftpFile, FTP.ASCII_FILE_TYPE),
                ftpEncoding == null ? "US-ASCII" : ftpEncoding);
        // Normalising \r\n to \n first keeps one separator per line break: "a\r\nb" with ";"
        // becomes "a;b", not "a\r;b".
        return text.replace("\r\n", "\n").replace("\n", separator);
    }

    public void getAsciiFile(String ftpFile, String localFile, String separator)
            throws IOException, FtpException {
        String text = getAsciiFile(ftpFile, separator);
        // The bytes are re-encoded with the same charset used for decoding, or US-ASCII when none
        // is set.
        if (text != null)
            save(localFile, text.getBytes(ftpEncoding == null ? "US-ASCII" : ftpEncoding));
    }

    public byte[] getBinaryFile(String ftpFile) throws IOException, FtpException {
        if (!client.isConnected())
            return null;
        return retrieve(ftpFile, FTP.BINARY_FILE_TYPE);
    }

    public void getBinaryFile(String ftpFile, String localFile) throws IOException, FtpException {
        byte[] data = getBinaryFile(ftpFile);
        if (data != null)
            save(localFile, data);
    }

    private byte[] retrieve(String ftpFile, int fileType) throws IOException, FtpException {
        // A rejected TYPE command or a failed retrieval, such as 550 for a missing file, raises
        // FtpException with the reply text.
        if (!client.setFileType(fileType))
            throw new FtpException(client.getReplyString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!client.retrieveFile(ftpFile, out))
            throw new FtpException(client.getReplyString());
        return out.toByteArray();
    }

    private void save(String localFile, byte[] data) throws IOException {
        // Overwrites localFile, and the stream is closed in finally even when write fails.
        FileOutputStream out = new FileOutputStream(localFile);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
