/*
 * Builds HTML fragments and row counts for pages that show per-avtootvet message statistics. Each
 * method runs one SQL query, or two in getInfoAvtootvet, through the shared vcmWorkDS using a new
 * CachedRowSet. Count methods pair with list methods: getCountByX returns the total for a filter,
 * and getByX returns one page of the same set as an HTML table. The list methods number rows with
 * ROW_NUMBER over the chosen sort column and keep rows begin through begin+count-1, so begin is
 * 1-based. On a failed query the count methods return -1 and the HTML methods return an error
 * message instead of a table.
 */
package ru.brarenia.avtootvet;

import ru.brarenia.service.VcmWorkDS;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Html;
import ru.brarenia.util.Properties;
import ru.brarenia.util.StringUtils;

public class Preview {
	/**
	 * Key of the properties entry that holds the SQL for getByNoWorking. That text is expected to
	 * contain the <columnSort> and <url> placeholders and exactly two ? markers, because only the
	 * row range is bound.
	 */
	private String SQL_SELECT_BYNOWORKING = "sql.select.ByNoWrking";
	
	/**
	 * Data source shared by every method. Its executeQuery result and crs.isError() must both show
	 * success before any row is read.
	 */
	VcmWorkDS vcmWorkDS;
	/**
	 * Stays null when the one-argument constructor is used. In that case getByNoWorking returns an
	 * error message without querying.
	 */
	Properties properties = null;
	/**
	 * Used only by getByNoWorking to fill placeholders in the configured SQL.
	 */
	StringUtils su;
	
	/**
	 * Leaves properties null, so every method except getByNoWorking works with this constructor.
	 */
	public Preview(VcmWorkDS vcmWorkDS){
		this(vcmWorkDS, null);
	}

	public Preview(VcmWorkDS vcmWorkDS, Properties properties){
		this.vcmWorkDS = vcmWorkDS;
		this.properties = properties;
		su = new StringUtils();
	}
	
	/**
	 * Counts ALLMESSTDSTAT rows whose date equals date1, which is bound as a string parameter.
	 * Returns -1 if the query fails, and also when getInteger cannot read the count, because -1 is
	 * its default.
	 */
	public int getCountByDate(String date1, String date2){
		String sql = "select count(*) from AO.ALLMESSTDSTAT where date = ?";
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(date1);
		
		int result = -1;
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError()){ 
			// count(*) returns exactly one row, so next() is called once and its result is not
			// checked.
			crs.next();
			result = crs.getInteger(1, -1);
		}
		else{
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Returns one page of the statistics for a single date, one row per avtootvet. link is handed
	 * to the header builder for the sort links. link2 is the base URL of each row's detail link;
	 * &ao= and &date= are appended to it, so link2 should already carry a query string.
	 */
	public String getByDate(String date, int begin, int count, 
			int sortColumn, int sortDirection, String link, String link2){
		// columnSort		
		if (sortColumn < 2 || sortColumn > 6){
			// Column 1 is the row number and cannot be sorted. For example, sortColumn 1 or 7
			// becomes 2, so the rows are ordered by avtootvet.
			sortColumn = 2;
		}

		// Maps the header index to a fixed column name: 2 is avtootvet, and 3 to 6 are the four
		// counters. Only these literals are concatenated into the ORDER BY.
		String columnName = "avtootvet";
		if (sortColumn == 3){
			columnName = "putMessage";
		}
		else if (sortColumn == 4){
			columnName = "getMessage";
		}
		else if (sortColumn == 5){
			columnName = "putByte";
		}
		else if (sortColumn == 6){
			columnName = "getByte";
		}

		// Получение данных		
		String sql = 
			"SELECT * " + 
			" FROM (" +
			"  select ROW_NUMBER() OVER(ORDER BY " + columnName;
			
		// sortDirection 0 means descending. Any other value keeps the default ascending order.
		if (sortDirection == 0){
			sql += " desc";
		}
		// The inner query numbers every row for the date in sort order as R. The outer WHERE keeps
		// the requested window, and ORDER BY R returns the page in that same order.
		sql += ") AS R," +
			"        avtootvet, putMessage, getMessage, putByte, getByte " +
			" from AO.ALLMESSTDSTAT a" +
			" left join ao.spAvtootvet b " +
			"     on (a.idavtootvet=b.idavtootvet) " +
			"     where date = ? " +
			" ) " +
			" AS XXX " +
			" WHERE R BETWEEN ? AND ? ORDER BY R";

		String result = "<table border = \"1\" align=center class=text>";
		
		Html html = new Html();
		
		String[] nameColumns = {
				"№",
				"Автоответ",
				"Сообщ. отпр.",
				"Сообщ. отпр.",
				"Байт отпр.",
				"Байт получ."
			};
			
		// Receives the normalized sortColumn, so the header marks the column actually used for
		// ordering.
		result += html.getLinkHeadTable(nameColumns, link, sortColumn, sortDirection);
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(date);
		crs.addParameter(begin);
		// The upper bound is inclusive. For example, begin 21 and count 10 bind 21 and 30, which
		// gives ten rows.
		crs.addParameter(begin + count - 1);
				
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			while (crs.next())
			{
				// Column 2 (avtootvet) becomes a link that opens the detail view for this
				// avtootvet on the requested date in a new window. The counters are printed as
				// returned.
				result += "<tr>" +
					"<td align=right>" + crs.getString(1) + "</td>" +
					"<td align=\"center\"><a href=\"" + link2 + "&ao=" + crs.getString(2) + "&date=" + date + "\" target=\"_blank\">" + crs.getString(2) + "</a></td>" +
					"<td align=right>" + crs.getString(3) + "</td>" +
					"<td align=right>" + crs.getString(4) + "</td>" +
					"<td align=right>" + crs.getString(5) + "</td>" +
					"<td align=right>" + crs.getString(6) + "</td>" +
					"</tr>";
			}
			// The table is closed only on success. On failure the whole result, including the
			// header already built, is replaced by the error message.
			result += "</table>";
		}
		else
		{
			result = "<font class=textError>Ошибка в получении данных!</font>";
		}
		return result;
	}

	/**
	 * Counts statistic rows for one avtootvet across all dates. The join is needed because
	 * ALLMESSTDSTAT holds only idAvtootvet, while the filter is on the avtootvet value from
	 * spAvtootvet.
	 */
	public int getCountByAvtootvet(String avtootvet){
		String sql = 
			"select count(*) from AO.ALLMESSTDSTAT a left join ao.spAvtootvet b " +
			" on (a.idAvtootvet=b.idAvtootvet) " +
			" where avtootvet = ?";
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(avtootvet);	
		
		int result = -1;
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			crs.next();
			result = crs.getInteger(1, -1);
		}
		else
			result = -1;
		
		return result;
	}
	
	/**
	 * Mirrors getByDate with the roles swapped: the avtootvet is fixed and each row is one date,
	 * sorted by date by default. Each row links to link2 with the fixed avtootvet and that row's
	 * date.
	 */
	public String getByAvtootvet(String avtootvet, int begin, int count, 
			int sortColumn, int sortDirection, String link, String link2){
		// columnSort		
		if (sortColumn < 2 || sortColumn > 6){
			sortColumn = 2;
		}

		// Header index 2 maps to date here, and 3 to 6 map to the same four counters as in
		// getByDate.
		String columnName = "date";
		if (sortColumn == 3){
			columnName = "putMessage";
		}
		else if (sortColumn == 4){
			columnName = "getMessage";
		}
		else if (sortColumn == 5){
			columnName = "putByte";
		}
		else if (sortColumn == 6){
			columnName = "getByte";
		}

		// Получение данных		
		String sql = 
			"SELECT * " + 
			" FROM (" +
			"  select ROW_NUMBER() OVER(ORDER BY " + columnName;
			
		if (sortDirection == 0){
			sql += " desc";
		}
		sql += ") AS R," +
			"        date, putMessage, getMessage, putByte, getByte, a.idAvtootvet " +
			" from AO.ALLMESSTDSTAT a" +
			" left join ao.spAvtootvet b " +
			"     on (a.idavtootvet=b.idavtootvet) " +
			"     where avtootvet = ? " +
			" ) " +
			" AS XXX " +
			" WHERE R BETWEEN ? AND ? ORDER BY R";

		String result = "<table border = \"1\" align=center class=text>";
		
		Html html = new Html();
		
		String[] nameColumns = {
				"№",
				"Дата",
				"Сообщ. отпр.",
				"Сообщ. отпр.",
				"Байт отпр.",
				"Байт получ."
			};
			
		result += html.getLinkHeadTable(nameColumns, link, sortColumn, sortDirection);
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(avtootvet);
		crs.addParameter(begin);
		// Same inclusive window as getByDate: rows begin through begin+count-1.
		crs.addParameter(begin + count - 1);
		
				
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			while (crs.next())
			{
				result += "<tr>" +
					"<td align=right>" + crs.getString(1) + "</td>" +
					"<td><a href=\"" + link2 + "&ao=" + avtootvet + "&date=" + crs.getString(2) + "\" target=\"_blank\">" + crs.getString(2) + "</a></td>" +
					"<td align=right>" + crs.getString(3) + "</td>" +
					"<td align=right>" + crs.getString(4) + "</td>" +
					"<td align=right>" + crs.getString(5) + "</td>" +
					"<td align=right>" + crs.getString(6) + "</td>" +	
					"</tr>";
			}
			result += "</table>";
		}
		else
		{
			// On failure, prints the SQL and the exception text to standard output, then returns
			// the error message.
			System.out.println(crs.getSQL());
			System.out.println(crs.getExceptionToString());
			result = "<font class=textError>Ошибка в получении данных!</font>";
		}
		return result;
	}
	
	/**
	 * Counts every row of AVTOOTVETNOTWORING with no filter. This total pairs with the paging in
	 * getByNoWorking.
	 */
	public int getCountByNoWorking(){
		String sql = 
			"select count(*) from AO.AVTOOTVETNOTWORING";

		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		
		int result = -1;
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			crs.next();
			result = crs.getInteger(1, -1);
		}
		else
			result = -1;
		
		return result;
	}
	
	/**
	 * Lists the rows of the not-working set with SQL taken from properties rather than built in
	 * code. Only the ORDER BY text and link2 are substituted into it, and only the row range is
	 * bound as parameters.
	 */
	public String getByNoWorking(int begin, int count, 
			int sortColumn, int sortDirection, String link, String link2){
		System.out.println("1.1");
		// Without a properties object there is no SQL text, so the method stops here with its own
		// error message.
		if (properties == null){
			return "<font class=textError>Ошибка в получении данных!<br>Не указан файл свойств.</font>";	
		}

		// columnSort		
		if (sortColumn < 2 || sortColumn > 6){
			sortColumn = 2;
		}
		
		// Index 2 is avtootvet, 3 and 4 are the end and begin generation dates, 5 is the abonent
		// and 6 is the comment.
		String columnName = "avtootvet";
		if (sortColumn == 3){
			columnName = "dtEndGen";
		}
		else if (sortColumn == 4){
			columnName = "dtBeginGen";
		}
		else if (sortColumn == 5){
			columnName = "nmAbonent";
		}
		else if (sortColumn == 6){
			columnName = "cmAvtootvet";
		}

		if (sortDirection == 0){
			// Unlike the other list methods, " desc" is appended to columnName itself, because the
			// whole ORDER BY expression goes into the <columnSort> placeholder.
			columnName += " desc";
		}
		
		// The SQL is read from properties on every call.
		String sql = properties.getString(SQL_SELECT_BYNOWORKING);
		
		sql = su.replace(sql, "<columnSort>", columnName);
		// link2 is written into the SQL text wherever the configured query places <url>. It is not
		// passed as a bound parameter.
		sql = su.replace(sql, "<url>", link2);

		String result = "<table border = \"1\" align=center class=text>";
		
		Html html = new Html();
		
		String[] nameColumns = {
				"№",
				"Автоответ",
				"Удален",
				"Добавлен",
				"Абонент",
				"Комментарий"
			};
			
		result += html.getLinkHeadTable(nameColumns, link, sortColumn, sortDirection);
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(begin);
		// Only the row window is bound, so the configured query must take its range as its only
		// two ? markers.
		crs.addParameter(begin + count - 1);
				
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			while (crs.next())
			{
				result += "<tr>";
				result += "<td align=right>" + crs.getString(1) + "</td>" + 
				"<td align=\"center\">" + crs.getString(2) + "</td>";
			
				// Columns 3 and 4 are dates. A null or empty value is shown as an "unknown" marker
				// rather than an empty cell.
				String tmp = crs.getString(3);
				if (tmp == null || tmp.equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}
				result += "<td>" + tmp + "</td>";
				tmp = crs.getString(4);
				if (tmp == null || tmp.equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}
				result += "<td>" + tmp + "</td>";

				// Columns 5 and 6 (abonent, comment) use a "not set" marker instead of "unknown".
				tmp = crs.getString(5);
				if (tmp == null || tmp.equals("")){
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				}
				result += "<td>" + tmp + "</td>";

				tmp = crs.getString(6);
				if (tmp == null || tmp.equals("")){
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				}
				result += "<td>" + tmp + "</td>";

				result += "</tr>";
			}
			result += "</table>";
		}
		else
		{
			System.out.println(crs.getSQL());
			System.out.println(crs.getExceptionToString());
			result = "<font class=textError>Ошибка в получении данных во время выполнения запроса!</font>";
		}
		return result;
	}
	
	/**
	 * Returns an HTML card for one avtootvet. It first looks the avtootvet up in
	 * AOGEN.SPGENAVTOOTVET, joined with the IVC, status, channel, channel-group and type-group
	 * lookups. If that finds a row, it renders two side-by-side inner tables, with abonent data on
	 * the left and group and channel data on the right. If it finds none, it falls back to
	 * AO.SPAVTOOTVET and renders a shorter card headed as being outside generation.
	 */
	public String getInfoAvtootvet(String avtootvet){
		StringBuffer result = new StringBuffer();
		
		String sql = 
			" select nmAbonent, cmAvtootvet, dtEndGen, dtBeginGen, isServer, " +
			"\tnmIVC, statusAbonent, dsStatusAbonent,  " +
			"\tnmTypeGroup, cmTypeGroup, g.number as numberGroup, cmGenTypeGroup, " +
			"\tf.number as numberGroupChannel, dsGroupChannel, " +
			"\te.number as NumberChannel, dsChannel, logicGroup " +
			" from AOGEN.SPGENAVTOOTVET a" +
			" left join AO.SPAVTOOTVET b " +
			"\ton (a.idAvtootvet = b.idAvtootvet) " +
			"\t\t\t\t\t\t\tleft join ao.spIVC c " +
			"\ton (b.idIVC = c.idIVC) " +
			"\t\t\t\t\t\t\tleft join aoGen.spGenStatus d " +
			"\ton (a.IDGENSTATUSABONENT = d.IDGENSTATUSABONENT) " +
			"\t\t\t\t\t\t\tleft join aoGen.spGenChannel e " +
			"\ton (a.idChannel = e.idChannel) " +
			"\t\t\t\t\t\t\t left join aoGen.spGenGroupChannel f " +
			"\ton (e.idGroupChannel = f.idGroupChannel) " +
			"\t\t\t\t\t\t\tleft join aoGen.spGenTypeGroup g " +
			"\ton (f.idTypeGroup = g.idTypeGroup) " +
			"\t\t\t\t\t\t\tleft join ao.spTypeGroup h " +
			"\ton (f.idTypeGroup = h.idTypeGroup) " + 
			" where avtootvet = ?"; 
		
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(avtootvet);
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError()){
			result.append("<table border=\"0\" class=\"text\" align=\"center\">");
			// An empty result from the first query is what switches to the fallback query, not a
			// query error.
			if (crs.size() > 0){
				// Only the first row is rendered, even if the joins produce several.
				crs.next();
				result.append("<tr><td valign=\"top\"><table border=\"0\" class=\"text\" width=\"100%\" valign=\"top\">");
				String tmp = crs.getString(1);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td>Абонент:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(2);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td valign=\"top\">Комментарий:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(3);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Удален из генерации:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(4);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Добавлен в генерацию:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				result.append(
					"<tr>" +
						"<td nowrap>Принадлежит серверу:</td>" +
						"<td>");
				// isServer is shown as "Да" only when it equals 1. Any other value, including one
				// that getInteger cannot read and replaces with 0, gives "Нет".
				if (crs.getInteger(5, 0) == 1)
					tmp = "Да";
				else tmp = "Нет";
				result.append(tmp + "</td>" +
					"</tr>");
				// A missing IVC name means "Нет" here rather than an unknown marker.
				tmp = crs.getString(6);
				if (tmp == null || tmp.equals(""))
					tmp = "Нет";
				result.append(
					"<tr>" +
						"<td nowrap>Принадлежит ИВЦ:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(7);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td nowrap valign=\"top\">Статус абонента:</td>" +
						"<td>" + tmp); 
				// The status description is appended after a dash only when it is present, so a
				// status without a description shows alone.
				tmp = crs.getString(8); 
				if (tmp != null && !tmp.equals(""))
					result.append(" - " + tmp);
				result.append("</td></tr></table></td>");
				result.append("<td><table border=\"0\" class=\"text\" width=\"100%\">");
				tmp = crs.getString(9); 
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задана></font>";
				result.append(
					"<tr><td valign=\"top\">Группа:</td>" +
					"<td>" + tmp);
				// The type-group comment is added in parentheses only when it is non-empty.
				tmp = crs.getString(10); 
				if (tmp != null && !tmp.equals(""))
					result.append(" (" + tmp + ")");
				result.append("</td></tr>");
				tmp = crs.getString(11);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Номер группы:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(12);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td valign=\"top\">Комментарий:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(13);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Номер группы канала:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(14);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задано></font>";
				result.append(
					"<tr>" +
						"<td valign=\"top\">Описание:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(15);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Номер канала:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(16);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задано></font>";
				result.append(
					"<tr>" +
						"<td valign=\"top\">Описание:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				tmp = crs.getString(17);
				if (tmp == null || tmp.equals(""))
					tmp = "<font class=\"textUnknown\"><не задана></font>";
				result.append(
					"<tr>" +
						"<td nowrap>Логическая группа:</td>" +
						"<td>" + tmp + "</td>" +
					"</tr>");
				result.append("</td></tr></table></td></tr>");
			}
			else{
				// Fallback query for an avtootvet with no generation record. It reads only the
				// basic fields and the IVC name.
				sql = 
					" select nmAbonent, cmAvtootvet, dtEndGen, dtBeginGen, nmIVC " +
					" from AO.SPAVTOOTVET a" +
					" left join ao.spIVC b " +
					" on (a.idIVC = b.idIVC) " +
					" where avtootvet = ?"; 
				
				
				// The same CachedRowSet object is reused for the second query.
				crs.setSQL(sql);
				crs.addParameter(avtootvet);
				
				if (vcmWorkDS.executeQuery(crs) && !crs.isError()){
					crs.next();
					// A centered banner spanning both columns marks this card as outside
					// generation.
					result.append("<tr><td colspan=\"2\" class=\"textSelect\" align=\"center\">Автоответ вне генерации</td></tr>");
					result.append("<tr><td>");
					String tmp = crs.getString(1);
					// The fallback card shows missing values as plain text, without the
					// textUnknown styling used in the first card.
					if (tmp == null || tmp.equals(""))
						tmp = "<не задан>";
					result.append(
						"<tr>" +
							"<td>Абонент:</td>" +
							"<td>" + tmp + "</td>" +
						"</tr>");
					tmp = crs.getString(2);
					if (tmp == null || tmp.equals(""))
						tmp = "<не задан>";
					result.append(
						"<tr>" +
							"<td valign=\"top\">Комментарий:</td>" +
							"<td>" + tmp + "</td>" +
						"</tr>");
					tmp = crs.getString(3);
					if (tmp == null || tmp.equals(""))
						tmp = "<не известно>";
					result.append(
						"<tr>" +
							"<td nowrap>Удален из генерации:</td>" +
							"<td>" + tmp + "</td>" +
						"</tr>");
					tmp = crs.getString(4);
					if (tmp == null || tmp.equals(""))
						tmp = "<не известно>";
					result.append(
						"<tr>" +
							"<td nowrap>Добавлен в генерацию:</td>" +
							"<td>" + tmp + "</td>" +
						"</tr>");
					tmp = crs.getString(5);
					if (tmp == null || tmp.equals(""))
						tmp = "<не известно>";
					result.append(
						"<tr>" +
							"<td nowrap>Принадлежит ИВЦ:</td>" +
							"<td>" + tmp + "</td>" +
						"</tr>");
				}
				else{
					System.out.println(crs.getSQL());
					System.out.println(crs.getExceptionToString());
					// An early return discards the partly built buffer and gives only the error
					// message.
					return "<font class=textError>Ошибка в получении данных!</font>";
				}			
			}
			result.append("</table>");
		}
		else{
			System.out.println(crs.getSQL());
			System.out.println(crs.getExceptionToString());
			return "<font class=textError>Ошибка в получении данных!</font>";
		}
		// On success the outer table is closed once, after either branch has appended its rows.
		return result.toString();
	}
	
	// -- Количество сообщений автоответа за дату
	public int getCountFullInfo(String ao, String date){
		// The table name is built from the date, so anything other than a 10-character string
		// returns 0. A bad date therefore gives 0, while a failed query gives -1.
		if (date.length() != 10){
			return 0;
		}
		
		// For input shaped like YYYY-MM-DD, characters 2–3, 5–6 and 8–9 give YYMMDD. The
		// separators at positions 4 and 7 are dropped without being checked.
		date = date.substring(2, 4) +
			date.substring(5, 7) + 
			date.substring(8); 

		// дата подставляется в имя таблицы, допускаются только цифры
		if (!date.matches("\\d{6}")){
			return 0;
		}
			
		// Counts messages in that day's MESSTD table in which ao is either the sender or the
		// recipient. Each side is resolved through its own spAvtootvet join.
		String sql = 
			"select count(*) from ao.MESSTD" + date + " a " +  
			" \t\t    left join ao.spAvtootvet b " +
			" on (a.idAvtootvetSender = b.idAvtootvet) " +
			"\t\t\tleft join ao.spAvtootvet c " +
			" on (a.idAvtootvetRecipient = c.idAvtootvet)" +
			" where b.avtootvet = ? or c.avtootvet = ?";
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(ao);
		// The same value is bound twice, once for the sender match and once for the recipient
		// match.
		crs.addParameter(ao);
		
		int result = -1;
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			crs.next();
			result = crs.getInteger(1, -1);
		}
		else
			result = -1;
		
		return result;
	}
	
	// -- Вывод общей информации для автоответа
	public String getFullInfo(String ao, String date, 
			int begin, int count, int sortColumn, int sortDirection,
			String link, String linkHead){

		// columnSort		
		if (sortColumn < 2 || sortColumn > 11){
			// getFullInfo lists one day's messages sent or received by ao, with sortable columns 2
			// to 11. Column 12 (the message) is never a sort key, because anything above 11 falls
			// back to 2, which is the message time.
			sortColumn = 2;
		}
		
		// Index 3 and 4 are the sender and recipient avtootvet, 5 the direction, 6 and 7 the
		// sender and recipient applications, 8 to 10 the message and document numbers, and 11 the
		// length.
		String columnName = "numberMessage";
		if (sortColumn == 3){
			columnName = "b.avtootvet";
		}
		else if (sortColumn == 4){
			columnName = "c.avtootvet";
		}
		else if (sortColumn == 5){
			columnName = "nmDirectionMessage";
		}
		else if (sortColumn == 6){
			columnName = "e.nmApplication";
		}
		else if (sortColumn == 7){
			columnName = "f.nmApplication";
		}
		else if (sortColumn == 8){
			columnName = "nmNumberMessage";
		}
		else if (sortColumn == 9){
			columnName = "nmNumberMessageIVC";
		}
		else if (sortColumn == 10){
			columnName = "nmDocumentIVC";
		}
		else if (sortColumn == 11){
			columnName = "length";
		}
		
		// дата подставляется в имя таблицы, допускаются только цифры
		if (date == null || date.length() != 10){
			// Unlike getCountFullInfo, a null or badly shaped date here produces an error message
			// rather than 0.
			return "<font class=textError>Ошибка в получении данных!</font>";
		}
		String tableDate = date.substring(2, 4) +
			date.substring(5, 7) + 
			date.substring(8);
		if (!tableDate.matches("\\d{6}")){
			return "<font class=textError>Ошибка в получении данных!</font>";
		}
		
		String sql = 
			"SELECT * " + 
			" FROM (" +
			"select ROW_NUMBER() OVER(ORDER BY " + columnName;
			
		if (sortDirection == 0){
			sql += " desc";
		}
		// numberMessage is cast to time for the "Время" column, while the ORDER BY still uses the
		// raw numberMessage. The aliases c2 and f2 keep the second avtootvet and nmApplication
		// columns distinct.
		sql += ") AS R," +
			"  cast(numberMessage as time), b.avtootvet, c.avtootvet c2, nmDirectionMessage, " +
			" e.nmApplication, f.nmApplication f2, " +
			" nmNumberMessage, nmNumberMessageIVC, " +
			" nmDocumentIVC, length, message " +
			" from AO.MESSTD" + 
			tableDate + " a" +
			" left join ao.spAvtootvet b " + 
			" on (a.idAvtootvetSender = b.idAvtootvet) " +
			"\tleft join ao.spAvtootvet c " + 
			" on (a.idAvtootvetRecipient = c.idAvtootvet) " +
			"\tleft join AO.SPDIRECTIONMESSAGE d " + 
			" on (a.idDirectionMessage = d.idDirectionMessage) " +
			"\tleft join AO.SPAPPLICATION e " +
			" on (a.idApplicationSender = e.idApplication) " + 
			"\tleft join AO.SPAPPLICATION f " +
			" on (a.idApplicationRecipient = f.idApplication) " + 
			"\tleft join AO.SPNUMBERMESSAGE g " +
			" on (a.idNumber1Message = g.idNumberMessage) " + 
			"\tleft join AO.SPNUMBERMESSAGEIVC h " +
			" on (a.idNumberMessageIVC = h.idNumberMessageIVC) " + 
			"\tleft join AO.SPDOCUMENTSIVC i " +
			" on (a.idDocumentIVC = i.idDocumentIVC) " +
			" where b.avtootvet = ? or c.avtootvet = ? " +
			") "+ 
			" AS XXX " + 
			" WHERE R BETWEEN ? AND ? ORDER BY R";
		
		String result = "<table border = \"1\" align=center class=text>";
		
		
		Html html = new Html();
		
		// Twelve labels match R plus the eleven selected columns, in the same order as the SELECT
		// list.
		String[] nameColumns = {
				"№",
				"Время",
				"Отправитель",
				"Получатель",
				"Направление",
				"Приложение отпр.",
				"Приложение получ.",
				"№ сообщения",
				"№ сооб. ИВЦ",
				"Документ ИВЦ",
				"Длина",
				"[ns]Сообщение"
			};

		
		// linkHead drives the sort links in the header, while link is used for the sender and
		// recipient links in the rows.
		result += html.getLinkHeadTable(nameColumns, linkHead, sortColumn, sortDirection);
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		crs.addParameter(ao);
		crs.addParameter(ao);
		crs.addParameter(begin);
		// ao is bound twice for the sender and recipient filter, then the inclusive row window
		// follows.
		crs.addParameter(begin + count - 1);
				
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			while (crs.next())
			{
				result += "<tr>";
				result += "<td align=\"center\">" + crs.getString(1) + "</td>" + 
				"<td align=\"center\">" + crs.getString(2) + "</td>";
				String tmp = crs.getString(3);
				// Each party cell shows the counterpart avtootvet as a link to its own view, while
				// ao itself stays plain text. A null value means the id had no match in
				// spAvtootvet.
				if (tmp == null){
					result += "<td nowrap align=\"center\"><font class=\"textUnknown\"><не известно></font></td>";
				}
				else if (!tmp.equals(ao)){
					result += "<td nowrap align=\"center\"><a href=\"" + link + "&ao=" + tmp + "\">" + tmp + "</a></td>";	
				}
				else{
					result += "<td nowrap align=\"center\">" + tmp + "</td>";
				}
				tmp = crs.getString(4);
				if (tmp == null){
					result += "<td nowrap align=\"center\"><font class=\"textUnknown\"><не известно></font></td>";
				}
				else if (!tmp.equals(ao)){
					result += "<td nowrap align=\"center\"><a href=\"" + link + "&ao=" + tmp + "\">" + tmp + "</a></td>";	
				}
				else{
					result += "<td nowrap align=\"center\">" + tmp + "</td>";
				}
				tmp = crs.getString(5);
				// From here on, values that are only whitespace also count as missing, because
				// they are trimmed before the empty check.
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}
				result += "<td nowrap>" + tmp + "</td>";
				
				tmp = crs.getString(6);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}
				result += "<td nowrap align=\"center\">" + tmp + "</td>";
				tmp = crs.getString(7);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}
				result += "<td nowrap align=\"center\">" + tmp + "</td>";
				tmp = crs.getString(8);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				}
				result += "<td nowrap align=\"center\">" + tmp + "</td>";

				tmp = crs.getString(9);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не задан></font>";
				}				
				result += "<td nowrap align=\"center\">" + tmp + "</td>";
				tmp = crs.getString(10);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не известно></font>";
				}				
				result += "<td nowrap align=\"center\">" + tmp + "</td>";
				tmp = crs.getString(11);
				if (tmp == null || tmp.trim().equals("")){
					tmp = "<font class=\"textUnknown\"><не известна></font>";
				}				
				result += "<td nowrap align=\"right\">" + tmp + "</td>";
				tmp = crs.getString(12);
				if (tmp == null || tmp.trim().equals("")){
					// An empty message becomes a non-breaking space, so the cell still has
					// content.
					tmp = "&nbsp;";
				}				
				result += "<td nowrap>" + tmp + "</td>";
				result += "</tr>";
			}
			result += "</table>";
		}
		else
		{
			result = "<font class=textError>Ошибка в получении данных!</font>";
		}
		return result;
		
	}
	
	/**
	 * Any non-null onlyGen restricts the count to rows with a match in aoGen.spGenAvtootvet. The
	 * left join combined with IS NOT NULL works as that filter.
	 */
	public int getCountByLastDate(String onlyGen){
		String sql = "select count(*) from AO.AVTOOTVETLastDate ";
		if (onlyGen != null){
			sql = " select count(*) from AO.AVTOOTVETLastDate a" +
				" left join aoGen.spGenAvtootvet c " +
				" on (a.idAvtootvet = c.idAvtootvet) " +
				" where c.idAvtootvet is not null";		
		}
		
		CachedRowSet crs = new CachedRowSet();
		crs.setSQL(sql);
		
		int result = -1;
		
		if (vcmWorkDS.executeQuery(crs) && !crs.isError())
		{
			crs.next();
			result = crs.getInteger(1, -1);
		}
		else
			result = -1;
		
		return result;
	}

	/**
	 * Pages through AVTOOTVETLastDate, joined with spAvtootvet for the descriptive fields and with
	 * spGenAvtootvet to tell whether each avtootvet is in generation. The onlyGen filter is the
	 * same one getCountByLastDate uses, so the totals match.
	 */
	public String getByLastDate(int begin, int count, 
			int sortColumn, int sortDirection, String onlyGen, String link, String link2){		
			// columnSort		
			if (sortColumn < 2 || sortColumn > 9){
				// Sortable indexes run from 2 to 9, one for each data column shown.
				sortColumn = 2;
			}
			
			String columnName = "date";
			if (sortColumn == 3){
				columnName = "avtootvet";
			}
			else if (sortColumn == 4){
				columnName = "idIVC";
			}
			else if (sortColumn == 5){
				columnName = "dtEndGen";
			}
			else if (sortColumn == 6){
				columnName = "dtBeginGen";
			}
			else if (sortColumn == 7){
				columnName = "c.idAvtootvet";
			}
			else if (sortColumn == 8){
				columnName = "nmAbonent";
			}
			else if (sortColumn == 9){
				columnName = "cmAvtootvet";
			}
			
			String sql = 
				"SELECT * " + 
				" FROM (" +
				"select ROW_NUMBER() OVER(ORDER BY " + columnName;
				
			if (sortDirection == 0){
				sql += " desc";
			}
			sql += ") AS R," +
				"  date, avtootvet, idIVC, dtEndGen, " + 
				" dtBeginGen, c.idAvtootvet, nmAbonent, cmAvtootvet " +
				" from AO.AVTOOTVETLastDate a" +
				" left join ao.spAvtootvet b " +
				" \ton (a.idAvtootvet = b.idAvtootvet) " +
				"\t\tleft join aoGen.spGenAvtootvet c " +
				" \ton (a.idAvtootvet = c.idAvtootvet) ";
			if (onlyGen != null){
				// The filter goes inside the subquery, so ROW_NUMBER numbers only the filtered
				// rows and the page window stays consistent with the filtered count.
				sql += " where c.idAvtootvet is not null"; 
			}
			sql += ") "+ 
				" AS XXX " + 
				" WHERE R BETWEEN ? AND ? ORDER BY R";
			
			String result = "<table border = \"1\" align=center class=text>";

			Html html = new Html();
			
			String[] nameColumns = {
					"№",
					"Дата",
					"Автоответ",
					"Принад. ИВЦ",
					"Удален",
					"Добавлен",
					"В генерации",
					"Абонент",
					"Комментарий"
				};
				
			result += html.getLinkHeadTable(nameColumns, link, sortColumn, sortDirection);
			
			CachedRowSet crs = new CachedRowSet();
			crs.setSQL(sql);
			crs.addParameter(begin);
			crs.addParameter(begin + count - 1);
					
			if (vcmWorkDS.executeQuery(crs) && !crs.isError())
			{
				while (crs.next())
				{
					result += 
						"<tr>" + 
							"<td align=\"right\">" + crs.getString(1) + "</td>" +
							"<td align=\"center\">" + crs.getString(2) + "</td>" +
							"<td align=\"center\" nowrap><a href=\"" + link2 + "&ao=" + crs.getString(3) + "&result=\">" + crs.getString(3) + "</a></td>";
					// A null idIVC is read as -1 and shown as "Нет". Any other value shows "Да",
					// so an idIVC that is itself -1 would also show "Нет".
					int tmpInt = crs.getInteger(4, -1);
					if (tmpInt == -1){
						result += "<td align=\"center\"><font class=\"textFalse\">Нет</font></td>";
					}
					else{
						result += "<td align=\"center\"><font class=\"textTrue\">Да</font></td>";
					}
					
					String tmp = crs.getString(5);			
					if (tmp == null || tmp.trim().equals("")){
						tmp = "<font class=\"textUnknown\"><не известно></font>";
					}				
					result += "<td align=\"center\" nowrap>" + tmp + "</td>";

					tmp = crs.getString(6);			
					if (tmp == null || tmp.trim().equals("")){
						tmp = "<font class=\"textUnknown\"><не известно></font>";
					}				
					result += "<td align=\"center\" nowrap>" + tmp + "</td>"; 
					
					// c.idAvtootvet is null when the left join to spGenAvtootvet finds no match.
					// That is read as -1, so the "В генерации" cell shows "Нет".
					tmpInt = crs.getInteger(7, -1);
					if (tmpInt == -1){
						result += "<td align=\"center\"><font class=\"textFalse\">Нет</font></td>";
					}
					else{
						result += "<td align=\"center\"><font class=\"textTrue\">Да</font></td>";
					}
					
					tmp = crs.getString(8);			
					if (tmp == null || tmp.trim().equals("")){
						tmp = "<font class=\"textUnknown\"><не задан></font>";
					}				
					result += "<td nowrap>" + tmp + "</td>";
					
					tmp = crs.getString(9);			
					if (tmp == null || tmp.trim().equals("")){
						tmp = "<font class=\"textUnknown\"><не задан></font>";
					}				
					result += "<td nowrap>" + tmp + "</td>";
					
					result += "</tr>";
				}
				result += "</table>";
			}
			else
			{
				// As in the other list methods, a failed query replaces the header already built
				// with only the error message.
				result = "<font class=textError>Ошибка в получении данных!</font>";
			}
			return result;
	}
}
