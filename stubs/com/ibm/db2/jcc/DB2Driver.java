/*
 * Заглушка: сервер DB2 и драйвер IBM JCC недоступны. Этот драйвер принимает URL
 * jdbc:db2://host:port/NAME и jdbc:db2:NAME и передаёт соединение базе H2 в режиме DB2:
 * одна база в памяти на каждое NAME на всё время работы JVM, создаётся при первом обращении
 * из скрипта stubs/db2/NAME.sql. Хост, порт, пользователь и пароль не используются.
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

    private static final String PREFIX = "jdbc:db2:";
    private static final Set<String> created = new HashSet<String>();

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        // Text after the database name (NAME:property=value;) is dropped here, whereas the IBM
        // driver applies those properties.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.startsWith(PREFIX))
            name = name.substring(PREFIX.length());
        if (name.indexOf(':') >= 0)
            name = name.substring(0, name.indexOf(':'));
        String h2 = "jdbc:h2:mem:db2_" + name + ";MODE=DB2;DB_CLOSE_DELAY=-1";
        synchronized (created) {
            // The script runs only on the first connection to each name in this JVM.
            if (created.add(name))
                h2 += ";INIT=RUNSCRIPT FROM 'classpath:/db2/" + name + ".sql'";
            return new org.h2.Driver().connect(h2, sa());
        }
    }

    private static Properties sa() {
        Properties p = new Properties();
        p.setProperty("user", "sa");
        p.setProperty("password", "");
        return p;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 4;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
