/*
 * Returns the largest value of one column of a DB2 table as an int. maxField opens its own
 * connection through DriverManager and quotes the column and table names with the driver's
 * identifier quoting. It splices them into the QUERY template in place of its two markers, runs
 * the query and reads the first column of the returned row. Resources are closed on both the
 * success and failure paths, and non-SQL failures are rethrown as SQLException.
 */
package ru.brarenia.sql.functions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MaxField {
    final static String nameField = "<nameField>";
    final static String nameTable = "<nameTable>";
    /**
     * The markers must each occur once in the template, since substitution replaces only the first
     * match found by indexOf; QUERY is read on every call, so reassigning it changes later
     * queries.
     */
    public static String QUERY = "SELECT MAX(" + nameField + ") FROM " + nameTable;

    // ----------------------------------------------------
    // public static maxField
    // ----------------------------------------------------
    public static int maxField(String nameFieldValue,
            String nameTableValue)
            throws SQLException {
        int outint = -1;
        Connection db2Conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            Class.forName("com.ibm.db2.jcc.DB2Driver");
            db2Conn = DriverManager.getConnection("jdbc:db2:DB2C", "db2adm", "<db2-password>");
            // substitute the field and table names into the query template
            Statement names = db2Conn.createStatement();
            try {
                nameFieldValue = enquoteName(names, nameFieldValue);
                nameTableValue = enquoteName(names, nameTableValue);
            } finally {
                names.close();
            }
            String query = QUERY;
            // For example, the column ID, a plain identifier left unquoted, turns the template
            // into SELECT MAX(ID) FROM <nameTable>, and the next line fills the table marker the
            // same way.
            query = query.substring(0, query.indexOf(nameField)) + nameFieldValue + query.substring(query.indexOf(nameField) + nameField.length());
            query = query.substring(0, query.indexOf(nameTable)) + nameTableValue + query.substring(query.indexOf(nameTable) + nameTable.length());
            st = db2Conn.prepareStatement(query);
            rs = st.executeQuery();
            // MAX over an empty table still yields one row holding SQL NULL, which getInt reads as
            // 0, so the initial -1 is returned only when no row comes back.
            if (rs.next() == true) {
                outint = rs.getInt(1);
            }
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (db2Conn != null) {
                db2Conn.close();
            }
            return (outint);
        } catch (SQLException sqle) {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (db2Conn != null) {
                db2Conn.close();
            }
            throw sqle;

        } catch (Exception e) {
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
            if (db2Conn != null) {
                db2Conn.close();
            }
            System.out.println(e.toString());
            // This wraps, for instance, the ClassNotFoundException raised when the driver class
            // cannot be loaded.
            SQLException sqle = new SQLException("Not SQL Exception:\n" + e.toString());
            throw sqle;
        }
    }

    private static String enquoteName(Statement st, String name) throws SQLException {
        // The limit of -1 keeps trailing empty parts. SCHEMA.ORDERS is split into SCHEMA and
        // ORDERS, each is quoted on its own and the parts are rejoined with dots, so the dot is
        // never taken as part of one identifier.
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(st.enquoteIdentifier(parts[i], false));
        }
        return sb.toString();
    }
}
