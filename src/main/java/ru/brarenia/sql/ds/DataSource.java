/*
 * Declares a package-private contract for obtaining ConnectionImpl objects bound to a
 * CachedRowSet, with or without credentials, plus a login timeout setting.
 */
package ru.brarenia.sql.ds;

import java.sql.SQLException;

import ru.brarenia.sql.rowset.CachedRowSet;

interface DataSource {

    ConnectionImpl getConnection(CachedRowSet crs
    ) throws SQLException;
    
    ConnectionImpl getConnection(String userName, String password, CachedRowSet crs
    ) throws SQLException;

    void setLoginTimeout(int seconds) throws SQLException;

    int getLoginTimeout() throws SQLException;

}
