/*
 * Заглушка: тела функций и процедур базы DB2C стенда DB2 (псевдонимы H2 из stubs/db2/DB2C.sql).
 * Каждая считает результат по таблицам этой базы.
 */
package db2;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DB2C {

    /** DNS0PFP.LMARSH: длина маршрута (км) по станциям, действующим на дату начала */
    public static int lmarsh(Connection c, long route, Date start) throws SQLException {
        PreparedStatement st = c.prepareStatement("SELECT COALESCE(MAX(Km) - MIN(Km), 0) FROM DNS0PFP.\"RouteStations\""
                + " WHERE ID_Route = ? AND D_Begin <= ?");
        st.setLong(1, route);
        st.setDate(2, start);
        ResultSet rs = st.executeQuery();
        rs.next();
        return rs.getInt(1);
    }

    /**
     * DNS0PFP.ROUTELENGTH(ROUTE IN, DSTART IN, KM INOUT): KM + длина маршрута на дату.
     * Строка результата повторяет параметры (H2 читает выходной параметр N из колонки N).
     */
    public static ResultSet routeLength(Connection c, BigDecimal route, Date start, int km) throws SQLException {
        PreparedStatement st = c.prepareStatement("SELECT CAST(? AS DECIMAL(13)) AS ROUTE, CAST(? AS DATE) AS DSTART,"
                + " CAST(? AS INTEGER) AS KM");
        st.setBigDecimal(1, route);
        st.setDate(2, start);
        st.setInt(3, route == null ? km : km + lmarsh(c, route.longValue(), start)); // null - запрос H2 списка колонок
        return st.executeQuery();
    }

    /** DNS0PFP.STATIONS(ROUTE IN, DSTART IN): станции маршрута, действующие на дату */
    public static ResultSet stations(Connection c, BigDecimal route, Date start) throws SQLException {
        PreparedStatement st = c.prepareStatement("SELECT \"Number\", Station, Km FROM DNS0PFP.\"RouteStations\""
                + " WHERE ID_Route = ? AND D_Begin <= ? ORDER BY \"Number\"");
        st.setBigDecimal(1, route);
        st.setDate(2, start);
        return st.executeQuery();
    }

    /** DNS0PFP.ROUTELIST(): маршруты с числом станций */
    public static ResultSet routeList(Connection c) throws SQLException {
        return c.createStatement().executeQuery("SELECT R.ID_Route, R.Name, COUNT(S.\"Number\") AS STATIONS"
                + " FROM DNS0PFP.Routes R LEFT JOIN DNS0PFP.\"RouteStations\" S ON S.ID_Route = R.ID_Route"
                + " GROUP BY R.ID_Route, R.Name ORDER BY R.ID_Route");
    }

    /** IAPS.DOKLAD(MODE): операции с поездами по режиму (1 или 2) */
    public static ResultSet doklad(Connection c, int mode) throws SQLException {
        PreparedStatement st = c.prepareStatement("SELECT KOD_S, POEZD_IND, NAME_S, DATE_OP, STAN_ESR, PARK_N, PUT_N,"
                + " VAG_COUNT, BRUTTO, KOD_OP, POEZD_N FROM IAPS.SUT WHERE REGIME = ? ORDER BY DATE_OP");
        st.setInt(1, mode);
        return st.executeQuery();
    }
}
