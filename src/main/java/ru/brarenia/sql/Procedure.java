/*
 * Runs a stored procedure from a call string such as "SCH.PROC(1, 'a,b', 3)". execute opens a new
 * connection and reads the procedure's parameter names, directions and types from SYSIBM.SYSPARMS.
 * It splits the literal argument list and rewrites the call with "?" placeholders. It then binds
 * IN values by declared type, registers OUT parameters and runs the statement. The connection and
 * statement stay in fields, so getOutParameters, getStringResultSet, getResultSet and
 * getSQLWarning read from the last call until close releases them. The four parameter vectors stay
 * aligned: index i describes call position i+1.
 */
package ru.brarenia.sql;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.sql.rowset.CachedRowSet_;

public class Procedure {
    // Database access
    String url    = null;
    String user   = null;
    String password = null;
    String driver = null;
    /**
     * Row cap per result set in getStringResultSet. 0 means unlimited, and setMaxRow turns
     * negative values into 0.
     */
    int maxRow = 0;

    Connection con = null;
    CallableStatement cstmt = null;
    /**
     * Filled again on each execute that parses arguments. The binding loop and getOutParameters
     * walk these vectors together by index.
     */
    Vector paramName = new Vector(); // имя параметра
    Vector paramDir  = new Vector(); // direction - in, out, inout
    Vector paramType = new Vector(); // тип данных параметра
    Vector paramValue= new Vector(); // значения параметров
    Log log = new Log();
    /**
     * Built lazily by getResultSet and reset to null by every execute, so the next read rebuilds
     * it from the new statement.
     */
    CachedRowSet crs = null;
    CachedRowSet_ crs_ = null;
    /**
     * Milliseconds spent in cstmt.execute on the last call when it produced a result set,
     * otherwise 0.
     */
    long time = 0;

    /**
     * Outcome of the last execute. getStringResultSet refuses to read while it is set.
     */
    boolean error = false;

    public Procedure() { }

    public Procedure(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDriver() {
        return this.driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public void setMaxRow(int maxRow) {
        if (maxRow<0) maxRow = 0;
        this.maxRow = maxRow;
    }

    public void setLog(Log log) {
        this.log = log;
    }
    
    /**
    * Выполняет вызов хранимой процедуры
    * @param nameProcedure  вызов процедуры в виде строки
    * @return boolean       true, если ошибок не было
    */
    public boolean execute(String nameProcedure) {
        error = false;
        // Only paramDir drives binding, so a call written with empty parentheses, which skips the
        // catalog lookup, binds and registers nothing.
        paramDir = new Vector(); // параметры прежнего вызова не передаются
        System.out.println(nameProcedure);
        try {
            Class.forName(driver).newInstance();
            // Соединение с БД (соединение прежнего вызова закрываем)
            if (con != null) con.close();
            con = DriverManager.getConnection(url, user, password);

            // Убираем пробелы у названия процедуры
            String tmp = nameProcedure.trim();
            // All spaces are removed only to detect an empty argument list, so "S.P( )" is treated
            // like "S.P()".
            while (tmp.indexOf(" ") >= 0) {
                tmp = new StringBuffer(tmp.substring(0, tmp.indexOf(" "))).append(tmp.substring(tmp.indexOf(" ") + 1, tmp.length())).toString();
            }
            if (tmp.indexOf("()") == -1) {
                // Определяем параметры
                String schema = "";
                String procName = "";
                // Read from the original string. The schema is everything before the first '.',
                // and the name runs from there to the first '(' (for "SCH.PROC(1)" the schema is
                // "SCH" and the name is "PROC").
                schema = nameProcedure.substring(0, nameProcedure.indexOf("."));
                procName = nameProcedure.substring(nameProcedure.indexOf(".") + 1, nameProcedure.indexOf("("));
                System.out.println(new StringBuffer("Scheme = ").append(schema).append(", procedure name = ").append(procName).toString());
                // Ordered by ordinal, so catalog row k matches the k-th literal argument.
                String sql = new StringBuffer("Select schema, name, parmname, rowtype, typename from SYSIBM.SYSPARMS ").append(" where schema = ? ").
                        append("and name = ? ").append(" order by ordinal").toString();
                PreparedStatement stm = con.prepareStatement(sql);
                if (stm == null) {
                    System.out.println("Prepared Statement = NULL");
                    error = true;
                    return !error;
                }
                stm.setString(1, schema);
                stm.setString(2, procName);
                ResultSet rs = stm.executeQuery();
                if (rs == null) {
                    System.out.println("Result Set = NULL");
                    stm.close();
                    error = true;
                    return !error;
                }
                paramName = new Vector();
                paramDir = new Vector();
                paramType = new Vector();
                paramValue = new Vector();
                System.out.println("Param name\tNaprav\tParam type\tValue");
                String strTmp = "";
                // Takes the text between the first '(' and the first ')' and appends a comma so
                // that every value ends at one. "1,'a,b', 2" splits into "1", "'a,b'" and "2".
                strTmp = new StringBuffer(nameProcedure.substring(nameProcedure.indexOf("(") + 1, nameProcedure.indexOf(")"))).append(",").toString();
                while (strTmp.length() > 1) {
                    int comma = strTmp.indexOf(",");
                    // запятая внутри строки в кавычках значения не разделяет
                    while (strTmp.substring(0, comma).replaceAll("[^']", "").length() % 2 == 1) comma = strTmp.indexOf(",", comma + 1);
                    paramValue.add(strTmp.substring(0, comma).trim());
                    strTmp = strTmp.substring(comma + 1, strTmp.length());
                }
                int i = 0;
                while (rs.next()) {
                    paramName.add(rs.getString(3).trim());

                    strTmp = rs.getString(4);
                    // Catalog codes P, O and B become IN, OUT and INOUT. Any other code is kept as
                    // read, and such a parameter is neither bound nor registered later.
                    if (strTmp.equals("P")) {
                        paramDir.add("IN");
                    }
                    else if (strTmp.equals("O")) {
                        paramDir.add("OUT");
                    }
                    else if (strTmp.equals("B")) {
                        paramDir.add("INOUT");
                    }
                    else {
                        paramDir.add(strTmp);
                    }

                    paramType.add(rs.getString(5).trim());

                    System.out.print(new StringBuffer().append(paramName.get(paramName.size() - 1)).append("\t").toString());
                    // Pads short names with an extra tab so the console columns line up.
                    if (paramName.get(i).toString().length() < 8) {
                        System.out.print("\t");
                    }

                    System.out.print(new StringBuffer().append(paramDir.get(paramDir.size() - 1)).append("\t").append(paramType.get(paramType.size() - 1)).append("\t").toString());
                    if (paramType.get(i).toString().length() < 8) {
                        System.out.print("\t");
                    }

                    // If the catalog lists more parameters than the call supplies, this index
                    // fails, execute is caught as an error, and it returns false.
                    System.out.println(paramValue.get(i));
                    i++;
                }
                rs.close();
                stm.close();

                // The comma test covers the whole call string. Without a comma, a single "?"
                // replaces the arguments; otherwise there is one "?" per parsed value, so
                // "SCH.PROC(1,'x',3)" becomes "SCH.PROC(?, ?, ?)".
                int pos = nameProcedure.indexOf(",");
                if (pos == -1) {
                    nameProcedure = new StringBuffer(nameProcedure.substring(0, nameProcedure.indexOf("(") + 1)).append("?").append(nameProcedure.substring(nameProcedure.indexOf(")"), nameProcedure.length())).toString();
                }
                else {
                    i = paramValue.size();

                    strTmp = "?";
                    for (int j = 1; j < i; j++) {
                        strTmp = new StringBuffer(strTmp).append(", ?").toString();
                    }

                    nameProcedure = new StringBuffer(nameProcedure.substring(0, nameProcedure.indexOf("(") + 1)).append(strTmp).append(nameProcedure.substring(nameProcedure.indexOf(")"), nameProcedure.length())).toString();
                }
            }

            System.out.println(new StringBuffer("CALL ").append(nameProcedure).toString());

            // Закрываем предыдущий вызов
            if (cstmt!=null) cstmt.close();
            cstmt = con.prepareCall(new StringBuffer("CALL ").append(nameProcedure).toString());

            // Only IN and INOUT values are bound, and only for the ten type names below. Parse
            // errors such as new BigDecimal("abc") end the call as an error.
            for (int i = 0; i < paramDir.size(); i++) {
                if (paramDir.get(i).toString().equals("IN") || paramDir.get(i).toString().equals("INOUT")) {
                    if (paramType.get(i).toString().equals("CHAR")) {
                        String strTmpChar = paramValue.get(i).toString();
                        // One leading and one trailing quote are stripped, so "'abc'" is bound as
                        // abc while inner quotes stay.
                        if (strTmpChar!=null && strTmpChar.length()>0 && strTmpChar.substring(0,1).equals("'")) strTmpChar = strTmpChar.substring(1);
                        if (strTmpChar!=null && strTmpChar.length()>0 && strTmpChar.substring(strTmpChar.length()-1,strTmpChar.length()).equals("'")) strTmpChar = strTmpChar.substring(0,strTmpChar.length()-1);
                        cstmt.setString(i + 1, strTmpChar);
                    }
                    else if (paramType.get(i).toString().equals("DATE")) {
                        Calendar cal = new Calendar();
                        Calendar cal2 = new Calendar();
                        // All quotes are removed, then a zero time of day is appended so that
                        // setTimeDateOfDB2 receives full timestamp text.
                        String strTmpDate = paramValue.get(i).toString();
                        if (strTmpDate!=null)
                            while(strTmpDate.indexOf("'")>-1) strTmpDate = new StringBuffer(strTmpDate.substring(0,strTmpDate.indexOf("'"))).append(strTmpDate.substring(strTmpDate.indexOf("'")+1)).toString();

                        cal.setTimeDateOfDB2(new StringBuffer(strTmpDate).append("-00.00.00.0").toString());
                        cal2.setTimeDateOfDB2("1970-01-01-00.00.00.0");
                        // Both instants are parsed by the same Calendar method, so the Date is the
                        // span from the epoch as that method reads it.
                        Date date = new Date(cal.getTimeInMillis() - cal2.getTimeInMillis());
                        cstmt.setDate(i + 1, date);
                    }
                    else if (paramType.get(i).toString().equals("DECIMAL")) {
                        cstmt.setBigDecimal(i + 1, new BigDecimal(paramValue.get(i).toString()));
                    }
                    else if (paramType.get(i).toString().equals("DOUBLE")) {
                        cstmt.setDouble(i + 1, new Double(paramValue.get(i).toString()).doubleValue());
                    }
                    else if (paramType.get(i).toString().equals("INTEGER")) {
                        cstmt.setInt(i + 1, new Integer(paramValue.get(i).toString()).intValue());
                    }
                    else if (paramType.get(i).toString().equals("REAL")) {
                        // REAL is bound through setDouble and SMALLINT through setInt, the same
                        // setters as DOUBLE and INTEGER.
                        cstmt.setDouble(i + 1, new Double(paramValue.get(i).toString()).doubleValue());
                    }
                    else if (paramType.get(i).toString().equals("SMALLINT")) {
                        cstmt.setInt(i + 1, new Integer(paramValue.get(i).toString()).intValue());
                    }
                    else if (paramType.get(i).toString().equals("TIME")) {
                        Calendar cal = new Calendar();
                        Calendar cal2 = new Calendar();
                        String strTmpTime = paramValue.get(i).toString();
                        if (strTmpTime!=null)
                            while(strTmpTime.indexOf("'")>-1) strTmpTime = new StringBuffer(strTmpTime.substring(0,strTmpTime.indexOf("'"))).append(strTmpTime.substring(strTmpTime.indexOf("'")+1)).toString();

                        // The time is placed after the epoch date and given a ".0" fraction, so
                        // the value must supply only the time-of-day part.
                        cal.setTimeDateOfDB2(new StringBuffer("1970-01-01-").append(strTmpTime).append(".0").toString());
                        cal2.setTimeDateOfDB2("1970-01-01-00.00.00.0");
                        Time time = new Time(cal.getTimeInMillis() - cal2.getTimeInMillis());
                        cstmt.setTime(i + 1, time);
                    }
                    else if (paramType.get(i).toString().equals("TIMESTAMP")) {
                        Calendar cal = new Calendar();
                        Calendar cal2 = new Calendar();
                        String strTmpDateTime = paramValue.get(i).toString();
                        if (strTmpDateTime!=null)
                            while(strTmpDateTime.indexOf("'")>-1)
                                strTmpDateTime = new StringBuffer(strTmpDateTime.substring(0,strTmpDateTime.indexOf("'"))).append(strTmpDateTime.substring(strTmpDateTime.indexOf("'")+1)).toString();

                        // TIMESTAMP text is passed whole after removing quotes.
                        cal.setTimeDateOfDB2(strTmpDateTime);
                        cal2.setTimeDateOfDB2("1970-01-01-00.00.00.0");
                        Timestamp timestamp = new Timestamp(cal.getTimeInMillis() - cal2.getTimeInMillis());
                        cstmt.setTimestamp(i + 1, timestamp);
                    }
                    else if (paramType.get(i).toString().equals("VARCHAR")) {
                        String strTmpVarchar = paramValue.get(i).toString();
                        if (strTmpVarchar!=null && strTmpVarchar.length()>0 && strTmpVarchar.substring(0,1).equals("'")) strTmpVarchar = strTmpVarchar.substring(1);
                        if (strTmpVarchar!=null && strTmpVarchar.length()>0 && strTmpVarchar.substring(strTmpVarchar.length()-1,strTmpVarchar.length()).equals("'")) strTmpVarchar = strTmpVarchar.substring(0,strTmpVarchar.length()-1);
                        cstmt.setString(i + 1, strTmpVarchar);
                    }
                }
                // INOUT parameters pass both tests, so they are bound above and also registered
                // here.
                if (paramDir.get(i).toString().equals("OUT") || paramDir.get(i).toString().equals("INOUT")) {
                    if (paramType.get(i).toString().equals("CHAR")) {
                        cstmt.registerOutParameter(i + 1, Types.CHAR);
                    }
                    else if (paramType.get(i).toString().equals("DATE")) {
                        cstmt.registerOutParameter(i + 1, Types.DATE);
                    }
                    else if (paramType.get(i).toString().equals("DECIMAL")) {
                        cstmt.registerOutParameter(i + 1, Types.DECIMAL);
                    }
                    else if (paramType.get(i).toString().equals("DOUBLE")) {
                        cstmt.registerOutParameter(i + 1, Types.DOUBLE);
                    }
                    else if (paramType.get(i).toString().equals("INTEGER")) {
                        cstmt.registerOutParameter(i + 1, Types.INTEGER);
                    }
                    else if (paramType.get(i).toString().equals("REAL")) {
                        cstmt.registerOutParameter(i + 1, Types.REAL);
                    }
                    else if (paramType.get(i).toString().equals("SMALLINT")) {
                        cstmt.registerOutParameter(i + 1, Types.SMALLINT);
                    }
                    else if (paramType.get(i).toString().equals("TIME")) {
                        cstmt.registerOutParameter(i + 1, Types.TIME);
                    }
                    else if (paramType.get(i).toString().equals("TIMESTAMP")) {
                        cstmt.registerOutParameter(i + 1, Types.TIMESTAMP);
                    }
                    else if (paramType.get(i).toString().equals("VARCHAR")) {
                        cstmt.registerOutParameter(i + 1, Types.VARCHAR);
                    }
                }
            }

            time = System.currentTimeMillis();

            // CallableStatement.execute returns true only when the first result is a ResultSet. A
            // procedure without one still succeeds, but time is set to 0.
            if (cstmt.execute()) {
                System.out.println("Procedure execute");
                time = System.currentTimeMillis() - time;
            }
            else {
                cstmt.getResultSet();
                System.out.println("Procedure NOT execute!");
                time = 0;
            }
        }
        catch (SQLException e) {
            // Any failure makes execute return false. The connection and statement are left open
            // for close to release.
            error = true;
            System.out.println(e.toString());
            e.printStackTrace(System.out);
        }
        catch (Exception e) {
            error = true;
            System.out.println(e.toString());
            e.printStackTrace(System.out);
        }
        try {
            // Warnings are printed even after a failed call.
            if (cstmt != null && cstmt.getWarnings() != null) {
                System.out.println(new StringBuffer("---\nWARNING:\n").append(cstmt.getWarnings()).toString());
            }
        }
        catch (SQLException sqle) {
            System.out.println(sqle);
        }
        crs = null;
        return !error;
    }

    /**
    * Получить параметры из Callable
    * @param cstmt      Callable
    * @return String    Строку с выходными параметрами
    */
    public String getOutParameters(CallableStatement cstmt) {
        // Reads from the given statement but labels values with paramName and paramDir from the
        // last execute.
        this.cstmt = cstmt;
        return getOutParameters();
    }

    public String getOutParameters() {

        StringBuffer out = new StringBuffer("---\nReturn parameters:\n");
        boolean append = false;
        try {
            for (int i = 0; i < paramDir.size(); i++) {
                // indexOf("OUT") matches both OUT and INOUT. An exception stops the loop, and the
                // lines built so far are returned.
                if (paramDir.get(i).toString().indexOf("OUT") > -1) {
                    String s = cstmt.getString(i + 1);
                    if (s != null) {
                        out.append(new StringBuffer("[").append(i + 1).append("] ").append(paramName.get(i)).append(" = ").append(s).append("\n").toString());
                    }
                    else {
                        out.append(new StringBuffer("[").append(i + 1).append("] ").append(paramName.get(i)).append(" = NULL\n").toString());
                    }
                    append = true;
                }
            }
        }
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        if (!append) out.append("No return parameters\n");
        return out.toString();
    }

    /**
    * Получить в виде строки результирующий набор
    * @return String    Строка с результирующим набором
    */
    public String getStringResultSet(CallableStatement cstmt) {
        this.cstmt = cstmt;
        return getStringResultSet();
    }

    public String getStringResultSet() {
        if (error) return "---\nError execute!";
        StringBuffer out = new StringBuffer("---\n");
        int currentCountRow;
        int countColumn;
        if (cstmt == null) {
            return "Error: cstmt = NULL";
        }
        int count = 0;
        try {
            // With count at 0 the first result is read without advancing. After that,
            // getMoreResults moves to the next result, and the loop ends when it returns false or
            // a result is null.
            while (count <= 0 || cstmt.getMoreResults()) {
                ResultSet rs = cstmt.getResultSet();
                if (rs == null) break;
                ResultSetMetaData rsmd = rs.getMetaData();
                out.append(new StringBuffer("ResultSet ").append(count + 1).append(":\n").toString());
                countColumn = rsmd.getColumnCount();
                currentCountRow = 0;
                while (rs.next()) {
                    for (int i = 0; i < countColumn; i++) {
                        // SQL NULL values print as "null" because StringBuffer appends a null
                        // String that way.
                        out.append(rs.getString(i + 1));
                        if (i < countColumn - 1) out.append(", ");
                    }
                    out.append("\n");
                    currentCountRow++;
                    // With maxRow 2, each result set contributes at most two rows.
                    if (maxRow>0 && currentCountRow>=maxRow) break;
                }
                out.append("\n");

                rsmd = null;
                rs.close();
                count++;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Возвращает результирующий набор данных.
     */
    public CachedRowSet getResultSet() {
        // The cached set is returned until the next execute. An exception, including a null
        // statement, is stored in the set through crs_.setException, and the partial set is still
        // returned.
        if (crs != null) return crs;
        // This local flag shadows the field, so failures here do not change what execute reported.
        boolean error = false;
        ResultSet resultSet = null;
        ResultSetMetaData metadata = null;
        crs = new CachedRowSet();
        crs_ = new CachedRowSet_();
        crs_.setTimeExecuteSQL(crs, time);
        try {
            resultSet = cstmt.getResultSet();
            metadata = resultSet.getMetaData();
            // Параметры.
            for (int index = 1; index <= metadata.getColumnCount(); index++) {
                crs_.addColumnName(crs, metadata.getColumnName(index));
                crs_.addColumnTypeName(crs, metadata.getColumnTypeName(index));
            }
            // Извлекаем данные.
            long fromRecord = crs.getStartRow();
            long maxRecords = crs.getMaxRow();
            int index = 0;
            while (resultSet.next()) {
                // && binds before ||. With maxRecords at 0 or below every row is kept and
                // fromRecord is ignored. With a start of 2 and a maximum of 3, rows at zero-based
                // indexes 2, 3 and 4 are kept, and the rest are still read and skipped.
                if (maxRecords <= 0 || index >= fromRecord && crs.size() < maxRecords) {
                    Vector record = new Vector();
                    error = getRecord(resultSet, metadata, record, crs);
                    // The row that failed is not added, and reading stops.
                    if (error) break;
                    crs_.addRocord(crs, record);
                }
                index++;
            }

        } catch (Exception e) {
            logError(e);
            crs_.setException(crs, e);
            error = true;
        } finally {
            try {
                if (resultSet != null) resultSet.close();
            } catch (Exception e) {
                logError(e);
                crs_.setException(crs, e);
                error = true;
            }
        }
        return crs;
    }

    /**
     * Переносим данные во внутренний буфер.
     */
    private boolean getRecord(ResultSet resultSet, ResultSetMetaData metadata, Vector record, CachedRowSet crs) {
        // Returns true on failure, the reverse of execute's result.
        boolean error = false;
        try {
            int columnCount = metadata.getColumnCount();
            for (int indexColumn = 1; indexColumn <= columnCount; indexColumn++)
                record.add(resultSet.getObject(indexColumn));
        } catch (Exception e) {
            logError(e);
            crs_.setException(crs, e);
            error = true;
        }
        return error;
    }
    
    /**
    * Возвращает информацию о SQL-warnings
    * @return String    Строка в виде, возвращаемой getWarnings()
    */
    public String getSQLWarning() {
        // Returns an empty string when there is no statement or no warning.
        String result = "";
        SQLWarning w = null;
        if (cstmt != null) {
            try {
                w = cstmt.getWarnings();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (w != null) result = w.toString();
        return result;
    }

    /**
     * Закрывает соединение и освобождает ранее используемые ресурсы.
     */
    public void close() {
        // Fields are set to null so later reads see no statement, and getStringResultSet then
        // answers "Error: cstmt = NULL".
        if (cstmt != null) {
            try {
                cstmt.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            cstmt = null;
        }
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            con = null;
        }
    }

    private void logDebug(String message) {
        message = new StringBuffer(getClass().getName()).append(": ").append(message).toString();
        log.debug(message);
        log.console(message);
    }

    private void logInfo(String message) {
        log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        log.info(message);
        log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
    }

    private void logWarn(String message) {
        log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        log.info(message);
        log.warn(message);
        log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
    }

    private void logError(String message) {
        log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        log.error(message);
        log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
    }

    /**
     * Sends the throwable to the debug, error and console outputs of the configured Log.
     */
    private void logError(Throwable t) {
        log.debug(t);
        log.error(t);
        log.console(t);
    }

    public void finalyze() {
        close();
    }

}
