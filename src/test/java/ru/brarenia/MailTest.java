/*
 * Starts a local SMTP server with one user and checks that Mail delivers a message with a
 * non-ASCII subject and body without logging in. It then switches on authentication with a wrong
 * password and expects the refusal through a false result and getLastError, with no second message
 * delivered.
 */
package ru.brarenia;

import static org.junit.jupiter.api.Assertions.*;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailTest {

    @Test
    void sendsOverSmtpAndReportsARefusal() throws Exception {
        // Binds port 25 on loopback, so the test cannot run where that port is taken or needs
        // privileges.
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("monitor@vcm.example", "monitor", "secret");
        smtp.start();
        try {
            Mail mail = new Mail();
            mail.setServerSMTP("127.0.0.1");
            mail.setCharset("UTF-8");
            assertTrue(mail.sendMail("admin@vcm.example", "monitor@vcm.example", "Отчёт", "Данные обновлены"), mail.getLastError());
            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Отчёт", got[0].getSubject());
            // trim ignores line breaks added around the body.
            assertEquals("Данные обновлены", ((String) got[0].getContent()).trim());
            mail.setAuth(true);
            mail.setUser("monitor");
            mail.setPassword("wrong");
            assertFalse(mail.sendMail("admin@vcm.example", "monitor@vcm.example", "Отчёт", "x"));
            assertTrue(mail.getLastError().contains("AuthenticationFailed"), mail.getLastError());
            // The count stays at one because the refused send delivered nothing.
            assertEquals(1, smtp.getReceivedMessages().length);
        } finally {
            smtp.stop();
        }
    }
}
