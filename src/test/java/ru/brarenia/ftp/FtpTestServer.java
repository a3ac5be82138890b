package ru.brarenia.ftp;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/** FTP-сервер для тестов: 127.0.0.1:21, пользователь mvs/secret, корень home. */
public class FtpTestServer {

    public static FtpServer start(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("mvs");
        user.setPassword("secret");
        // The absolute path is stored so that the user's home does not depend on the working
        // directory the server resolves it from.
        user.setHomeDirectory(home.getAbsolutePath());
        // The user is saved into the factory's user manager before createServer, so the server
        // knows the login when it starts.
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
