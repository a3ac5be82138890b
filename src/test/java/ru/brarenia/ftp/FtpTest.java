/*
 * Starts a local FTP server over a temporary directory and exercises Ftp with text and binary
 * downloads, both to memory and to files. It then checks error reporting for a missing file and a
 * wrong password. Finally it checks that FtpThread transfers that cannot log in, or have no host
 * set, still end and report inactive.
 */
package ru.brarenia.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpTest {

    @Test
    void synchronousDownloadsAndLastError(@TempDir Path dir) throws Exception {
        // The text file is in Cp866 with CRLF endings, so both decoding and line-break conversion
        // are checked.
        Files.write(dir.resolve("a.txt"), "one\r\nдва\r\n".getBytes("Cp866"));
        Files.write(dir.resolve("b.bin"), new byte[] {1, 2, (byte) 0xfe});
        FtpServer server = FtpTestServer.start(dir.toFile());
        try {
            Ftp ftp = new Ftp();
            ftp.connect("127.0.0.1", "mvs", "secret");
            assertFalse(ftp.isError(), ftp.getLastError());
            // Each CRLF becomes one ";", giving "one;два;".
            assertEquals("one;два;", ftp.getFileASCIIEncoding("a.txt", ";", "Cp866"));
            assertArrayEquals(new byte[] {1, 2, (byte) 0xfe}, ftp.getFileBinary("b.bin"));
            Path local = dir.resolve("copy.bin");
            ftp.getFileBinary("b.bin", local.toString());
            assertArrayEquals(new byte[] {1, 2, (byte) 0xfe}, Files.readAllBytes(local));
            ftp.getFileASCIIEncoding("a.txt", dir.resolve("copy.txt").toString(), "\n", "Cp866");
            assertEquals("one\nдва\n", new String(Files.readAllBytes(dir.resolve("copy.txt")), "Cp866"));
            ftp.getFileBinary("missing.bin");
            assertTrue(ftp.isError());
            // 550 is the FTP reply for an unavailable file, and the error is recorded rather than
            // thrown.
            assertTrue(ftp.getLastError().contains("550"), ftp.getLastError());
            ftp.close();
            Ftp wrong = new Ftp();
            wrong.connect("127.0.0.1", "mvs", "wrong");
            assertTrue(wrong.isError());
            // 530 is the reply to a rejected login.
            assertTrue(wrong.getLastError().contains("530"), wrong.getLastError());
            FtpThread refused = new FtpThread(new ThreadGroup("test"), "refused");
            refused.setHost("127.0.0.1");
            refused.setUser("mvs");
            refused.setPassword("wrong");
            FtpThread noHost = new FtpThread(new ThreadGroup("test"), "no host");
            for (FtpThread thread : new FtpThread[] {refused, noHost}) {
                thread.getFileASCIIToVar(new StringBuffer(), "a.txt");
                // join waits for the thread to finish, so isActive is read only after the attempt
                // has ended.
                thread.join();
                assertFalse(thread.isActive(), "a failed transfer without an error link still ends");
            }
        } finally {
            server.stop();
        }
    }
}
