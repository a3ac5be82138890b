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
        String out = Console.capture(() -> assertTrue(proc.execute("DNS0PFP.ROUTELIST()")));
        assertFalse(out.contains("Scheme ="), out);
        assertTrue(proc.getStringResultSet().contains("2578025890601, Екатеринбург - Пермь, 4\n2578025890602, Екатеринбург - Тюмень, 2\n"));
        proc.close();
    }

    @Test
    void unknownProcedureReportsAnError() throws Exception {
        Procedure proc = db2();
        String out = Console.capture(() -> assertFalse(proc.execute("DNS0PFP.NOSUCH(1)")));
        assertTrue(out.contains("CALL DNS0PFP.NOSUCH(?)"), out);
        assertEquals("---\nError execute!", proc.getStringResultSet());
        proc.close();
    }
}
