/*
 * Builds HTML fragments as plain strings: page-number links for paged lists, a table header row
 * with sort arrows, a month calendar grid, and a guarded entry point for table output that first
 * checks its data source and settings for null. The class has no fields, so each call builds its
 * markup from its arguments alone. The two getTableHTML overloads chain: the service-pool form
 * resolves a BufferPool, then hands it to the second form, which checks its inputs through
 * isParameterCorrect.
 */
package ru.brarenia.util;

import javax.servlet.http.HttpServletRequest;

import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;
import ru.brarenia.service.AccessToService;
import ru.brarenia.service.ServiceBufferPool;
import ru.brarenia.sql.ds.BufferPool;

/** 
 * Класс для работы с HTML-данными
 */
public class Html {

	/**
	 * Возвращает список ссылок на все страницы, которые также имеют 
	 * заданные ссылку и иные параметры
	 * @param url ссылка
	 * @param count кол-во сообщений
	 * @param view кол-во отображаемых сообщений
	 * @return список ссылок, разделённых пробелами (&nbsp;)
	 */ 
	public String GetLinkAllPage( String url, int count, int view ) {
		StringBuffer result = new StringBuffer( "" );
		// Page count is count/view rounded up, e.g. count=25, view=10 gives 2, then 2*10<25 raises
		// it to 3; view must not be zero.
		int pageInt = ( ( count / view ) );
		if ( pageInt * view < count ) pageInt++;
		// An empty list (count=0) still yields one page link, so the caller always gets at least
		// "1".
		if ( pageInt == 0 ) pageInt++;
		for ( int i = 0; i < pageInt; i++ ) {
			// Each page becomes "&nbsp;<a href="url&pg=N">N</a>&nbsp;" with N counted from 1.
			result = result.append( new StringBuffer( "&nbsp;<a href=\"" ).append( url ).append( "&pg=" ).append( i + 1 ).append( "\">" ).append( i + 1 ).append( "</a>&nbsp;" ).toString() );
		}
			  
		return result.toString();
	}

	/**
	 * Возвращает сформированную ссылку для отображения номеров 
	 * страниц (<<:<:[1:2:3]:>:>>)
	 * @param url ссылка
	 * @param count кол-во сообщений
	 * @param pg текущая страницы
	 * @param view кол-во отображаемых сообщений
	 * @return ссылка <<:<:[1:2:3]:>:>>
	 */
	public String GetLink( String url, int count, int pg, int view ) {
		// Passing temaid 0 keeps the "&tema=" parameter out of every generated link.
		return GetLink( url, count, pg, view, 0 );
	}

	/**
	 * Возвращает сформированную ссылку для отображения номеров страниц
	 * (<<:<:[1:2:3]:>:>>)
	 * @param url ссылка
	 * @param count кол-во сообщений
	 * @param pg текущая страницы
	 * @param view кол-во отображаемых сообщений
	 * @param temaid номер темы, добавляется к ссылкам, если больше 0
	 * @return ссылка <<:<:[1:2:3]:>:>>
	 */
	private String GetLink( String url, int count, int pg, int view, int temaid ) {
		String ferst = "";
		String prev = "";
		String last = "";
		String next = "";
		String pageStr = "";

		// When everything fits on one page (count <= view) all parts stay empty and only the bare
		// font wrapper is returned.
		if ( count > view ) {
			int pageInt = ( ( count / view ) );
			if ( pageInt * view < count ) pageInt++;
			// Clamps pg into 1..pageInt, so an out-of-range request shows the nearest real page.
			if ( pg > pageInt ) pg = pageInt;
			if ( pg < 1 ) pg = 1;
			// Window start is pg-5, shifted left while pg+tmpK passes the last page; e.g.
			// pageInt=20, pg=18 moves startPg 13 to 10, giving pages 10..20.
			int startPg = pg - 5;
			int tmpK = 5;
			while ( ( pg + tmpK ) > pageInt && startPg > 1 ) {
				startPg--;
				tmpK--;
			}
			// For any pg up to 10 the window always starts at page 1, e.g. pg=8 shows pages 1..11.
			if ( ( pg - 10 ) < 1 ) startPg = 1;

			String urlPg = new StringBuffer( String.valueOf( url ) ).append( "&pg=" ).toString();
			String temaidTxt = "";
			if ( temaid > 0 ) temaidTxt = new StringBuffer( "&tema=" ).append( temaid ).toString();

			// On the first page the "<<" and "<" markers are plain text instead of links.
			if ( pg == 1 ) {
				ferst = "<b><<</b>&nbsp;:&nbsp;";
				prev = "<&nbsp;:&nbsp;";
			} else {
				ferst = new StringBuffer( "<a href=\"" ).append( urlPg ).append( 1 ).append( temaidTxt ).append( "\"><b><<</b></a>&nbsp;:&nbsp;" ).toString();
				prev = new StringBuffer( "<a href=\"" ).append( urlPg ).append( pg - 1 ).append( temaidTxt ).append( "\"><</a>&nbsp;:&nbsp;" ).toString();
			}

			// On the last page ">>" and ">" are plain text; the ">>" marker always shows the total
			// page count in brackets.
			if ( pg == pageInt ) {
				last = new StringBuffer( "<b>>></b> (" ).append( pageInt ).append( ")&nbsp;:&nbsp;" ).toString();
				next = ">&nbsp;:&nbsp;";
			} else {
				last = new StringBuffer( "<a href=\"" ).append( urlPg ).append( pageInt ).append( temaidTxt ).append( "\"><b>>></b> (" ).append( pageInt ).append( ")</a>" ).toString();
				next = new StringBuffer( "<a href=\"" ).append( urlPg ).append( pg + 1 ).append( temaidTxt ).append( "\">></a>&nbsp;:&nbsp;" ).toString();
			}

				// Shows at most 11 numbers from startPg, stopping early past the last page; the
				// current page is highlighted without a link.
				for ( int j = startPg; j < ( startPg + 11 ); j++ ) {
					if ( j > pageInt )
						break;
					if ( j == pg )
						pageStr = new StringBuffer( pageStr ).append( "<font class=textSelect>" ).append( j ).append( "</font>&nbsp;:&nbsp;" ).toString();
					else
						pageStr = new StringBuffer( pageStr ).append( "<a href=\"" ).append( urlPg ).append( j ).append( temaidTxt ).append( "\">" ).append( j ).append( "</a>&nbsp;:&nbsp;" ).toString();
				}

		}

		// Output order is first, previous, page numbers, next, last, all inside one font element.
		return new StringBuffer( "<font class=text>" ).append( ferst ).append( prev ).append( pageStr ).append( next ).append( last ).append( "</font>" ).toString();
	}

	/**
	 * Возвращает заголовок HTML-таблицы
	 * @param nameColumns массив наименований колонок
	 * @param link ссылка
	 * @param sort номер сортируемой колонки
	 * @param dir 0-убывание, 1-возрастание
	 * @return заголовок HTML-таблицы (тег {@code <tr>})
	 */
	public String getLinkHeadTable( String[] nameColumns, String link, int sort, int dir ) {
		String NO_SORT = "[ns]";
		StringBuffer result = new StringBuffer();
		// sort arrives 1-based and is lowered to match the 0-based loop index, so sort=2 marks
		// column index 1; sort=1 marks nothing, since column 0 is never sortable.
		sort--;
		// Column 0 is written as a plain header with no links; nameColumns must hold at least one
		// element.
		result.append( new StringBuffer( "<tr><th>" ).append( nameColumns[0] ).append( "</th>" ).toString() );
		for ( int i = 1; i < nameColumns.length; i++ ) {
			result.append( "<th nowrap>&nbsp;" );
			// A name prefixed with "[ns]" is shown without that prefix and without sort links.
			if ( nameColumns[i].startsWith( NO_SORT ) ) {
				result.append( nameColumns[i].substring( NO_SORT.length() ) );
			} else {
				// The sorted column shows its current direction as a green icon and links only to
				// the opposite direction; dir other than 0 is treated as ascending.
				if ( sort == i ) {
					if ( dir == 0 ) {
						result.append( new StringBuffer( 
								 "<img border=\"0\" src=\"images/greenDown.gif\">&nbsp;" )
								.append( nameColumns[i] ).append( "&nbsp;" )
								.append( "<a href=\"" ).append( link ).append( "&sort=" ).append( i + 1 )
								.append( "&dir=1\"><img border=\"0\" src=\"images/redUp.gif\"></a>" ).toString() );
					} else {
						 result.append( new StringBuffer( 
								 "<a href=\"" ).append( link ).append( "&sort=" ).append( i + 1  )
								.append( "&dir=0\"><img border=\"0\" src=\"images/redDown.gif\"></a>&nbsp;" )
								.append( nameColumns[i] ).append( "&nbsp;" )
								.append( "<img border=\"0\" src=\"images/greenUp.gif\">" ).toString() );
					}
				} else {
					 // Unsorted columns get both a descending and an ascending link, each passing
					 // the 1-based column number.
					 result.append( new StringBuffer( 
							 "<a href=\"" ).append( link ).append( "&sort=" ).append( i + 1 )
							.append( "&dir=0\"><img border=\"0\" src=\"images/redDown.gif\"></a>&nbsp;" )
							.append( nameColumns[i] ).append( "&nbsp;" )
							.append( "<a href=\"" ).append( link ).append( "&sort=" ).append( i + 1 )
							.append( "&dir=1\"><img border=\"0\" src=\"images/redUp.gif\"></a>" ).toString());
				}
			}
			result.append( "&nbsp;</th>" );
		}
		result.append( "</tr>" );
		return result.toString();
	}

	/**
	 * Проверяет параметр на null и при ошибке пишет сообщение в лог
	 * @param log лог (может быть null)
	 * @param obj проверяемый параметр
	 * @param comment наименование параметра для сообщения
	 * @return false, если параметр равен null
	 */
	private boolean isParameterCorrect( Log log, Object obj, String comment ) {
		//если полученный параметр равен null
		if ( obj==null ) {
			// With no log the null is reported only through the false result.
			if ( log!=null ) {
				// The message always names getTableHTML, the only caller shown, and goes to both
				// debug and error levels.
				String out = new StringBuffer( getClass().getName() ).append( ".getTableHTML():" )
							 .append( "\tERROR! " ).append( comment ).append( " = NULL!" ).toString();
				log.debug( out );
				log.error( out );
			}
			return  false;
		}
		
		return true;
	}

	public String getTableHTML( HttpServletRequest req, Log log, Properties prop, String nameSQL, Object[] paramReplace, Object[] paramSQL, ServiceBufferPool sbp ) {
		AccessToService ats = new AccessToService();
		// getBufferPool is called once for the null check and again for the hand-off, so both
		// calls must resolve the same pool.
		if ( !isParameterCorrect( log, ats.getBufferPool( sbp ), "Service BufferPool" ) ) {
			return "<font class=\"textError\">Ошибка в получении данных!</font>";
		}
		return getTableHTML( req, log, prop, nameSQL, paramReplace, paramSQL, ats.getBufferPool( sbp ) );
	}

	public String getTableHTML( HttpServletRequest req, Log log, Properties prop, String nameSQL, Object[] paramReplace, Object[] paramSQL, BufferPool bp ) {
		StringBuffer result = new StringBuffer( "" );
		
		// Checks stop at the first null, so only that parameter is logged.
		if ( !isParameterCorrect( log, bp, "BufferPool" ) ||  
			 !isParameterCorrect( log, prop, "File properties" ) ||  
			 !isParameterCorrect( log, nameSQL, "Name SQL" ) )  {
			return "<font class=\"textError\">Ошибка в получении данных!</font>";
		}
		
		
		return result.toString();
	}

	/**
	 * Builds a month grid for month m: a navigation row, weekday headers, then weeks running
	 * Monday to Sunday with one link per day.
	 */
	private String getCalendar( int m ) {
		Calendar cal = new Calendar();
		cal.setMonth( m );
		
		String path = "?";
		
		String result = "<table border=0 width=100% align=center class=text><tr><td align=center>";
		
		// Steps back one month for the "<<" link, forward for the title, forward again for ">>",
		// then back, leaving cal on month m.
		cal.addMonth( -1 );
		result = new StringBuffer( result ).append( "<a href=" ).append( path ).append( "date=" ).append( cal.getTimeDate( "yy-mm-dd" ) ).append( ">" ).append( "<<</a>" ).toString();
		
		cal.addMonth( 1 );
		result = new StringBuffer( result ).append( "&nbsp;&nbsp;&nbsp;" ).append( cal.getTimeDate( "M" ) ).append( "&nbsp;&nbsp;&nbsp;" ).toString();
		
		cal.addMonth( 1 );
		result = new StringBuffer( result ).append( "<a href=" ).append( path ).append( "date=" ).append( cal.getTimeDate( "yy-mm-dd" ) ).append( ">" ).append( ">></a>" ).toString();
		cal.addMonth( -1 );
		
		result = new StringBuffer( result ).append( "</td></tr></table>" ).toString();
		// Weekday header runs Monday to Sunday; Saturday and Sunday get the textSelect class.
		result = new StringBuffer( result ).append( "<table border=0 width=100% class=text><tr>" ).append( "<td align=right><small>Пн</td></small>" ).append( "<td align=right><small>Вт</td></small>" ).append( "<td align=right><small>Ср</td></small>" ).append( "<td align=right><small>Чт</td></small>" ).append( "<td align=right><small>Пт</td></small>" ).append( "<td  align=right class=textSelect><small>Сб</small></td>" ).append( "<td  align=right class=textSelect><small>Вс</small></td></tr>" ).toString();
		result = new StringBuffer( result ).append( "<tr>" ).toString();
		
		// Moves from the 1st back to the nearest Monday, so the grid starts on a Monday inside the
		// previous month when needed.
		cal.setDay( 1 );
		String week = cal.getTimeDate( "w" );
		while ( !week.equals( "Пн" ) ) {
			cal.addDay( -1 );
			week = cal.getTimeDate( "w" );
		}
		
		int day = 0;
		String dayTxt = cal.getTimeDate( "d" );
		try {
			day = Integer.parseInt( dayTxt, 10 );
		} catch ( Exception e ) {
			day = 1;
		}
		// Days from the previous month are emitted as empty cells until the 1st is reached again.
		while ( day != 1 ) {
			result = new StringBuffer( result ).append( "<td align=\"right\"></td>" ).toString();
			cal.addDay( 1 );
			dayTxt = cal.getTimeDate( "d" );
			try {
				day = Integer.parseInt( dayTxt, 10 );
			} catch ( Exception e ) {
				day = 1;
			}
		}
		int i = 1;
		// Emits each day of month m until the day number wraps to 1, which means cal has moved
		// into the following month.
		do {
			String weekColor = " class=\"notRestDayCalendar\"";
			week = cal.getTimeDate( "w" );
			if ( week.equals( "Вс" ) || week.equals( "Сб" ) ) weekColor = " class=\"restDayCalendar\"";
			result = new StringBuffer( result ).append( "<td align=right>" ).append( "<a" ).append( weekColor ).append( " href=\"" ).append( path ).append( "&date=" ).append( cal.getTimeDate( "yy-mm-dd" ) ).append( "&typeNews=archiv\">" ).append( day ).append( "</a></td>" ).toString();
			// Sunday closes the week row and opens the next.
			if ( week.equals( "Вс" ) ) {
				result = new StringBuffer( result ).append( "</tr><tr>" ).toString();
			}
			cal.addDay( 1 );
			dayTxt = cal.getTimeDate( "d" );
			try {
				day = Integer.parseInt( dayTxt, 10 );
			} catch ( Exception e ) {
				day = 1;
			}
			i++;
		} while ( day != 1 );

		week = cal.getTimeDate( "w" );
		// Pads the last week with empty cells up to Sunday; e.g. a month ending on Wednesday adds
		// four cells, Thursday to Sunday.
		while ( !week.equals( "Вс" ) ) {
			result = new StringBuffer( result ).append( "<td></td>" ).toString();
			cal.addDay( 1 );
			week = cal.getTimeDate( "w" );
			if ( week.equals( "Вс" ) ) result = new StringBuffer( result ).append( "<td></td>" ).toString();
		}
		
		// If the month ended on Sunday, the padding above has already added a full row of seven
		// empty cells before the table closes.
		result = new StringBuffer( result ).append( "</tr></table>" ).toString();
		return result;
	}
}
