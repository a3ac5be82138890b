/*
 * Checked exception that carries only a message string.
 */
package ru.brarenia.ftp;

public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

}
