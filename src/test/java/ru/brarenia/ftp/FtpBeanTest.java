package ru.brarenia.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpBeanTest {

    @Test
    void binaryAsciiAndMissingFile(@TempDir Path dir) throws Exception {
        byte[] binary = {0, 1, (byte) 0x80, (byte) 0xff, 13, 10};
        Files.write(dir.resolve("data.bin"), binary);
        Files.write(dir.resolve("text.txt"), "Привет\r\nмир\r\n".getBytes("windows-1251"));
        FtpServer server = FtpTestServer.start(dir.toFile());
        try {
            FtpBean ftp = new FtpBean();
            ftp.ftpConnect("127.0.0.1", "mvs", "secret");
            assertArrayEquals(binary, ftp.getBinaryFile("data.bin"));
            ftp.setFtpEncoding("windows-1251");
            assertEquals("Привет<br>мир<br>", ftp.getAsciiFile("text.txt", "<br>"));
            File local = dir.resolve("copy.txt").toFile();
            ftp.getAsciiFile("text.txt", local.getPath(), "|");
            assertEquals("Привет|мир|", new String(Files.readAllBytes(local.toPath()), "windows-1251"));
            FtpException e = assertThrows(FtpException.class, () -> ftp.getBinaryFile("missing.bin"));
            assertTrue(e.getMessage().startsWith("550"), e.getMessage());
            ftp.close();
            assertThrows(FtpException.class, () -> new FtpBean().ftpConnect("127.0.0.1", "mvs", "wrong"));
        } finally {
            server.stop();
        }
    }
}
