/*
 * Drives Procedure against a database at "jdbc:db2:DB2C". The test checks how a call text with
 * parameters becomes a CALL statement, that a new call closes the previous connection, and the
 * text it leaves for the result or an error. Console.capture collects what execute prints, so the
 * tests can check the statement it built.
 */
package ru.brarenia.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ru.brarenia.Console;

class ProcedureTest {

    static Procedure db2() {
        return new Procedure("com.ibm.db2.jcc.DB2Driver", "jdbc:db2:DB2C", "db2adm", "secret");
    }

    @Test
    void callWithoutParametersSkipsTheCatalog() throws Exception {
        Procedure proc = db2();
        // A call with empty brackets must not print "Scheme =", so no catalog lookup is made for
        // it.
        String out = Console.capture(() -> assertTrue(proc.execute("DNS0PFP.ROUTELIST()")));
        assertFalse(out.contains("Scheme ="), out);
        // Result rows are printed as comma-separated values, each row ending with "\n".
        assertTrue(proc.getStringResultSet().contains("2578025890601, Екатеринбург - Пермь, 4\n2578025890602, Екатеринбург - Тюмень, 2\n"));
        proc.close();
    }

    @Test
    void secondCallClosesTheFirstAndBindsOnlyItsOwnParameters() throws Exception {
        Procedure proc = db2();
        Console.capture(() -> assertTrue(proc.execute("DNS0PFP.STATIONS(2578025890601, '2024-03-15')")));
        // The connection of the first call is kept, so the test can check that the second call
        // closes it.
        java.sql.Connection first = proc.con;
        Console.capture(() -> assertTrue(proc.execute("DNS0PFP.ROUTELIST()")));
        assertTrue(first.isClosed());
        assertTrue(proc.getStringResultSet().contains("Екатеринбург - Тюмень"));
        proc.close();
    }

    @Test
    void quotedArgumentKeepsItsComma() throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:db2:DB2C", "db2adm", "secret");
             java.sql.Statement st = c.createStatement()) {
            // Defines the procedure as an alias and registers one VARCHAR parameter for it in
            // SYSIBM.SYSPARMS, so Procedure finds exactly one parameter in the catalog.
            st.execute("CREATE ALIAS IF NOT EXISTS DNS0PFP.ECHO FOR 'java.net.URLDecoder.decode(java.lang.String)'");
            st.execute("INSERT INTO SYSIBM.SYSPARMS VALUES ('DNS0PFP', 'ECHO', 'TEXT', 'P', 'VARCHAR', 1)");
        }
        Procedure proc = db2();
        String out = Console.capture(() -> assertTrue(proc.execute("DNS0PFP.ECHO('Пермь, Тюмень')")));
        // The comma inside the quotes does not split the argument, so the CALL has a single
        // placeholder.
        assertTrue(out.contains("CALL DNS0PFP.ECHO(?)"), out);
        assertTrue(proc.getStringResultSet().contains("Пермь, Тюмень"));
        proc.close();
    }

    @Test
    void unknownProcedureReportsAnError() throws Exception {
        Procedure proc = db2();
        String out = Console.capture(() -> assertFalse(proc.execute("DNS0PFP.NOSUCH(1)")));
        assertTrue(out.contains("CALL DNS0PFP.NOSUCH(?)"), out);
        // A failed call leaves exactly this text as its result.
        assertEquals("---\nError execute!", proc.getStringResultSet());
        proc.close();
    }
}
