/*
 * Wraps one GregorianCalendar, with Monday as the first day of the week, and exposes months
 * numbered 1 to 12 and weekdays numbered Monday 1 to Sunday 7. Every setter, adder and getter
 * reads or changes that single shared calendar. Text output goes through getTimeDate, which
 * replaces pattern tokens with padded numbers or Russian weekday and month names built by private
 * helpers. getDBTime, getDBDate and getDBTimestamp apply it to three patterns that start as the
 * FORMAT_DB constants and can be replaced. setTimeDateOfDB2 works the other way, reading fixed
 * character positions of a DB2-style timestamp into the same calendar fields.
 */
package ru.brarenia.date;

import java.util.GregorianCalendar;

import ru.brarenia.util.StringUtils;

/**
*
* <p><b>Данный класс предназначен для хранения времени и даты.</b>
*
* <P>Формат времени и даты:<P>
*                   w - день недели кратко, ww - день недели,
*                   d - день, dd - день с 0, m - месяц, mm - месяц с 0,
*                   M - название месяца, MM - название месяца в родительном падеже,
*                   abr - сокращённое название месяца,
*                   y - год 2-мя числами, yy - год 4-мя числами,
*                   h - час, hh - час с 0, n - минуты, nn - минуты с 0,
*                   s - секунды, ss - секунды с 0, z - миллисекунды, zz - миллисекунды с 0.<P>
*                   Пример формата DB2: <br>
*                           yy-mm-dd-hh.nn.ss.zz <br>
*                           2003-12-25-01.01.01.0000
*
*/
public class Calendar
{
    public final String FORMAT_DB_TIME      = "hh.nn.ss";
    public final String FORMAT_DB_DATE      = "yy-mm-dd";
    public final String FORMAT_DB_TIMESTAMP = "yy-mm-dd-hh.nn.ss.zz";

	//------------------------- Переменные для настроек
    private String formatDBTime;
    private String formatDBDate;
    private String formatDBTimestamp;
    /**
     * Package-visible and shared by every method; all field arithmetic, normalisation and range
     * handling is left to GregorianCalendar.
     */
    GregorianCalendar calendar;

	//------------------------- Конструктор
    public Calendar()
    {
        this( System.currentTimeMillis() );
    }

    /**
     * The calendar must exist before setTimeInMillis, because that method writes straight into it.
     */
    public Calendar(long time)
	{
        calendar = new GregorianCalendar();
        setTimeInMillis(time);

        formatDBTime = FORMAT_DB_TIME;
        formatDBDate = FORMAT_DB_DATE;
        formatDBTimestamp = FORMAT_DB_TIMESTAMP;

		// This changes only the week-based fields such as week of year; the weekday number from
		// getWeek does not depend on it.
		calendar.setFirstDayOfWeek( java.util.Calendar.MONDAY );
	}

	//------------------------- Методы для настроек
    public boolean setFormatDBTime(String format)
    {
        // A null or empty pattern is rejected with false and the previous pattern stays, so
        // getDBTime never sees an empty pattern set through here.
        if ( format == null || format.equals("")) return false;
        formatDBTime = format;
        return true;
	}
    public String getFormatDBTime() { return formatDBTime; }

    public boolean setFormatDBDate(String format)
    {
        if ( format == null || format.equals("")) return false;
        formatDBDate = format;
        return true;
    }
    public String getFormatDBDate() { return formatDBDate; }

    public boolean setFormatDBTimestamp(String format)
    {
        if ( format == null || format.equals("")) return false;
        formatDBTimestamp = format;
        return true;
    }
    public String getFormatDBTimestamp() { return formatDBTimestamp; }

	//------------------------- Методы для установы значений времени
    public void setTime(int hour, int minute, int second)
    {
        // HOUR_OF_DAY takes the 0 to 23 clock, so 15 means 3 PM, with no AM/PM handling.
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.set(java.util.Calendar.MINUTE, minute);
        calendar.set(java.util.Calendar.SECOND, second);
    }
    public void setHour(int hour) { calendar.set(java.util.Calendar.HOUR_OF_DAY, hour); }
    public void setMinute(int minute) { calendar.set(java.util.Calendar.MINUTE, minute); }
    public void setSecond(int second) { calendar.set(java.util.Calendar.SECOND, second); }
    public void setMillisecond(int millisecond) { calendar.set(java.util.Calendar.MILLISECOND, millisecond); }

	//------------------------- Методы для установки значений даты
    public void setDate(int year, int month, int day)
    {
        // Callers pass the month as 1 to 12; it is stored as 0 to 11, the numbering of
        // java.util.Calendar, so 12 becomes 11.
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);
        calendar.set(java.util.Calendar.MONTH, month-1);
        calendar.set(java.util.Calendar.YEAR, year);
    }
    public void setDay(int day) { calendar.set(java.util.Calendar.DAY_OF_MONTH, day); }
    public void setDayOfYear(int day) { calendar.set(java.util.Calendar.DAY_OF_YEAR, day); }
    /**
     * The same minus one as in setDate, so setMonth and getMonth agree on 1 to 12.
     */
    public void setMonth(int month) { calendar.set(java.util.Calendar.MONTH, month-1); }
    public void setYear(int year) { calendar.set(java.util.Calendar.YEAR, year); }
    // Пн[1],Вт[2],Ср[3],Чт[4],Пт[5],Сб[6],Вс[7]
    public void setWeek(int week) { if ( ++week == 8 ) week = 1; calendar.set(java.util.Calendar.DAY_OF_WEEK, week); }

    /**
     * Each add rolls over into larger fields, so addTime(0, 70, 0) moves the time forward by one
     * hour and ten minutes.
     */
    public void addTime(int hour, int minute, int second)
    {
        calendar.add(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.add(java.util.Calendar.MINUTE, minute);
        calendar.add(java.util.Calendar.SECOND, second);
    }
    public void addHour(int hour) { calendar.add(java.util.Calendar.HOUR_OF_DAY, hour); }
    public void addMinute(int minute) { calendar.add(java.util.Calendar.MINUTE, minute); }
    public void addSecond(int second) { calendar.add(java.util.Calendar.SECOND, second); }
    public void addMillisecond(int millisecond) { calendar.add(java.util.Calendar.MILLISECOND, millisecond); }

    /**
     * Arguments come in day, month, year order, the reverse of setDate. Days are added before
     * months: from the 30th of January in a non-leap year, addDate(1, 1, 0) gives the 31st, then
     * adding a month clamps to the 28th of February; adding the month first would end on the 1st
     * of March.
     */
    public void addDate(int day, int month, int year)
    {
        calendar.add(java.util.Calendar.DATE, day);
        calendar.add(java.util.Calendar.MONTH, month);
        calendar.add(java.util.Calendar.YEAR, year);
    }
    public void addDay(int day) { calendar.add(java.util.Calendar.DAY_OF_MONTH, day); }
    public void addMonth(int month) { calendar.add(java.util.Calendar.MONTH, month); }
    public void addYear(int year) { calendar.add(java.util.Calendar.YEAR, year); }
	/**
	 * Calendar.add treats DAY_OF_WEEK like DAY_OF_MONTH, so the argument counts days.
	 */
	public void addWeek(int week) { calendar.add(java.util.Calendar.DAY_OF_WEEK, week); }

    /**
     * Only the instant is reset to now; the stored patterns and first-day-of-week setting stay.
     */
    public void setCurrentTimeDate()
    {
        calendar.setTimeInMillis( System.currentTimeMillis() );
    }
	//------------------------- Методы для получения значения времени и даты
    public int getWeek()
    {
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting one gives Monday 1 through
        // Saturday 6 and Sunday 0, which becomes 7. setWeek does the reverse by adding one and
        // wrapping 8 back to 1.
        int result = calendar.get( java.util.Calendar.DAY_OF_WEEK ) - 1;

        // Потому что SUNDAY - 0 день, в переводе с англ. - воскресенье.
        if ( result == 0 ) result = 7;
        return result;
    }
    public int getDay() { return calendar.get( java.util.Calendar.DAY_OF_MONTH ); }
    public int getMonth() { return calendar.get( java.util.Calendar.MONTH ) + 1; }
    public int getYear() { return calendar.get( java.util.Calendar.YEAR ); }
    public int getHour() { return calendar.get( java.util.Calendar.HOUR_OF_DAY ); }
    public int getMinute() { return calendar.get( java.util.Calendar.MINUTE ); }
    public int getSecond() { return calendar.get( java.util.Calendar.SECOND ); }
    public int getMillisecond() { return calendar.get( java.util.Calendar.MILLISECOND ); }
    /**
     * Returns the length of the current month, not the day, for example 29 for February of a leap
     * year and 31 for December.
     */
    public int getDayOfMonth() { return calendar.getActualMaximum( java.util.Calendar.DAY_OF_MONTH ); }

	//------------------------- Вспомогательные методы, для всего этого
    private String getWeek_w()
    {
        // Any value outside 1 to 7 yields an empty string; getWeek only returns 1 to 7, so in
        // practice one of the short names is always chosen.
        switch ( getWeek() )
        {
            case 1: return "Пн";
            case 2: return "Вт";
            case 3: return "Ср";
            case 4: return "Чт";
            case 5: return "Пт";
            case 6: return "Сб";
            case 7: return "Вс";
            default: return "";
        }
    }

    private String getWeek_ww()
    {
        switch ( getWeek() )
        {
             case 1: return "Понедельник";
             case 2: return "Вторник";
             case 3: return "Среда";
             case 4: return "Четверг";
             case 5: return "Пятница";
             case 6: return "Суббота";
             case 7: return "Воскресенье";
             default: return "";
         }
    }

    private String getDay_d()
	{
        return new StringBuffer().append( getDay() ).toString();
	}

    /**
     * Pads to two digits, 7 gives "07" and 25 stays "25"; the hour, minute and second helpers
     * below follow the same rule.
     */
    private String getDay_dd()
	{
		int i = getDay();
        if ( i < 10 ) return new StringBuffer("0").append(i).toString();
        else return new StringBuffer().append( i ).toString();
    }

    private String getMonth_m()
	{
        return new StringBuffer().append( getMonth() ).toString();
	}

    private String getMonth_mm()
	{
		int i = getMonth();
        if ( i < 10 ) return new StringBuffer("0").append(i).toString();
        else return new StringBuffer().append( i ).toString();
    }

    private String getMonth_M()
    {
        switch ( getMonth() )
        {
            case 1: return "январь";
            case 2: return "февраль";
            case 3: return "март";
            case 4: return "апрель";
            case 5: return "май";
            case 6: return "июнь";
            case 7: return "июль";
            case 8: return "август";
            case 9: return "сентябрь";
            case 10: return "октябрь";
            case 11: return "ноябрь";
            case 12: return "декабрь";
            default: return "";
        }
    }

	/**
	 * Genitive month names, used after a day number, as in "25 декабря"; getMonth_M gives the
	 * nominative form.
	 */
	private String getMonth_MM()
    {
        switch ( getMonth() )
        {
            case 1: return "января";
            case 2: return "февраля";
            case 3: return "марта";
            case 4: return "апреля";
            case 5: return "мая";
            case 6: return "июня";
            case 7: return "июля";
            case 8: return "августа";
            case 9: return "сентября";
            case 10: return "октября";
            case 11: return "ноября";
            case 12: return "декабря";
            default: return "";
        }
    }

    private String getMonth_abr()
    {
        switch ( getMonth() )
        {
            case 1: return "янв";
            case 2: return "фев";
            case 3: return "мар";
            case 4: return "апр";
            case 5: return "май";
            case 6: return "июн";
            case 7: return "июл";
            case 8: return "авг";
            case 9: return "сен";
            case 10: return "окт";
            case 11: return "ноя";
            case 12: return "дек";
            default: return "";
        }
    }

    private String getYear_y()
	{
        // Drops the first two characters of the year's digits, so 2003 gives "03".
        return new StringBuffer().append( getYear() ).toString().substring(2);
    }

    private String getYear_yy()
	{
        return new StringBuffer().append( getYear() ).toString();
	}

    private String getHour_h()
	{
        return new StringBuffer().append( getHour() ).toString();
	}

    private String getHour_hh()
	{
		int i = getHour();
        if ( i < 10 ) return new StringBuffer("0").append(i).toString();
        else return new StringBuffer().append( i ).toString();
	}

    private String getMinute_m()
	{
        return new StringBuffer().append( getMinute() ).toString();
	}

    private String getMinute_mm()
	{
		int i = getMinute();
        if ( i < 10 ) return new StringBuffer("0").append(i).toString();
        else return new StringBuffer().append( i ).toString();
	}

    private String getSecond_s()
	{
		return new StringBuffer().append( getSecond() ).toString();
	}

    private String getSecond_ss()
	{
		int i = getSecond();
        if ( i < 10 ) return new StringBuffer("0").append(i).toString();
        else return new StringBuffer().append( i ).toString();
    }

    private String getMillisecond_z()
	{
		return new StringBuffer().append( getMillisecond() ).toString();
	}

    /**
     * Pads to three digits: 7 gives "007", 45 gives "045", 123 stays "123".
     */
    private String getMillisecond_zz()
	{
		int i = getMillisecond();
        if ( i < 100 ) {
            if ( i < 10 ) return new StringBuffer("00").append(i).toString();
            else return new StringBuffer("0").append(i).toString();
        } else return new StringBuffer().append( i ).toString();
    }

	//------------------------- Возвращает время и дату в определенном формате
    public String getTimeDate(String formatTimeDate)
	{
        // A null or empty pattern is returned as it is, null or "", without touching the calendar.
        if ( formatTimeDate == null || formatTimeDate.equals("")) return formatTimeDate;

        StringUtils u = new StringUtils();

        // Tokens are replaced one kind at a time, and each doubled token comes before its single
        // letter so that, for example, "dd" is turned into a padded day before "d" could match
        // each half. The inserted text is digits or Cyrillic, so later Latin tokens do not match
        // it again.
        formatTimeDate = u.replaceAll(formatTimeDate, "ww", new StringBuffer().append( this.getWeek_ww() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "w", new StringBuffer().append( this.getWeek_w() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "dd", new StringBuffer().append( this.getDay_dd() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "d", new StringBuffer().append( this.getDay_d() ).toString());
        // Lowercase m is the month number and M the month name; minutes use n, so "hh.nn" is hour
        // and minute.
        formatTimeDate = u.replaceAll(formatTimeDate, "mm", new StringBuffer().append( this.getMonth_mm() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "MM", new StringBuffer().append( this.getMonth_MM() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "m", new StringBuffer().append( this.getMonth_m() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "M", new StringBuffer().append( this.getMonth_M() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "abr", new StringBuffer().append( this.getMonth_abr() ).toString());
        // "yy" gives four digits and must come before "y", so "yy-mm-dd" keeps the full year
        // rather than two two-digit years.
        formatTimeDate = u.replaceAll(formatTimeDate, "yy", new StringBuffer().append( this.getYear_yy() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "y", new StringBuffer().append( this.getYear_y() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "hh", new StringBuffer().append( this.getHour_hh() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "h", new StringBuffer().append( this.getHour_h() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "nn", new StringBuffer().append( this.getMinute_mm() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "n", new StringBuffer().append( this.getMinute_m() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "ss", new StringBuffer().append( this.getSecond_ss() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "s", new StringBuffer().append( this.getSecond_s() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "zz", new StringBuffer().append( this.getMillisecond_zz() ).toString());
        formatTimeDate = u.replaceAll(formatTimeDate, "z", new StringBuffer().append( this.getMillisecond_z() ).toString());

        return formatTimeDate;
	}

	//------------------------- Возвращает время в формате базы данных DB2
    public String getDBTime()
	{
        // Uses the current formatDBTime, "hh.nn.ss" unless setFormatDBTime replaced it; the two
        // methods below do the same for the date and timestamp patterns.
        return getTimeDate( formatDBTime );
	}

    //------------------------- Возвращает дату в формате базы данных DB2
    public String getDBDate()
	{
        return getTimeDate( formatDBDate );
	}

    //------------------------- Возвращает время и дату в формате базы данных DB2
    public String getDBTimestamp()
	{
        return getTimeDate( formatDBTimestamp );
	}

    //------------------------- Вспомогательный метод
    private String getTimeDate2(String formatTimeDate)
	{
		// Builds the result in one left-to-right scan; at each token letter it peeks at the next
		// character to choose the doubled or single form and skips past what it has consumed. Most
		// letters match in either case, but M and m stay distinct as month name and month number.
		int i = 0;
        char[] chars = formatTimeDate.toCharArray();
        String result = "";

        for ( i = 0; i < formatTimeDate.length(); i++ ) {
			// A doubled token is consumed by the extra i++, so "ddd" reads as "dd" then "d": day 5
			// gives "055".
			switch ( chars[i] )
			{
			//------------------------- Если день
			case 'D':
			case 'd':
				// dd или DD
				if ( i + 1 < formatTimeDate.length() &&
						(chars[i + 1] == 'd' || chars[i + 1] == 'D'))
				{
                    result = new StringBuffer().append(result).append(getDay_dd()).toString();
					i++;
				}
				// d или D
				else
				{
                    result = new StringBuffer().append(result).append(getDay_d()).toString();
				}
				break;

			//------------------------- Если час
			case 'H':
			case 'h':
				// hh или HH
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'h' || chars[i + 1] == 'H') )
				{
                    result = new StringBuffer().append(result).append(getHour_hh()).toString();
					i++;
				}
				// h или H
				else
				{
                    result = new StringBuffer().append(result).append(getHour_h()).toString();
				}
				break;

			//------------------------- Если месяц
			case 'M':
				// MM
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'M') )
				{
                    result = new StringBuffer().append(result).append( getMonth_MM() ).toString();
					i++;
				}
				// M
				else
				{
                    result = new StringBuffer().append(result).append( getMonth_M() ).toString();
				}
				break;

			// Only lowercase m means the month number here; an uppercase M goes to the month-name
			// case above.
			case 'm':
				// mm
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'm') )
				{
                    result = new StringBuffer().append(result).append( getMonth_mm() ).toString();
					i++;
				}
				// m
				else
				{
                    result = new StringBuffer().append(result).append( getMonth_m() ).toString();
				}
				break;

			// "abr" needs two following characters, checked with i + 2, and the two extra
			// increments skip the "br" once the abbreviated month has been appended.
			case 'a':
				//abr
				if ( (i + 2 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'b') &&
					 (chars[i + 2] == 'r'))
				{
                    result = new StringBuffer().append(result).append( getMonth_abr() ).toString();
					i++;
					i++;
				}
				break;

			//------------------------- Если минуты
			case 'N':
			case 'n':
				// nn или NN
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'n' || chars[i + 1] == 'N') )
				{
                    result = new StringBuffer().append(result).append( getMinute_mm() ).toString();
					i++;
				}
				// n или N
				else
				{
                    result = new StringBuffer().append(result).append( getMinute_m() ).toString();
				}
				break;

			//------------------------- Если секунды
			case 'S':
			case 's':
				// ss или SS
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 's' || chars[i + 1] == 'S') )
				{
                    result = new StringBuffer().append(result).append( getSecond_ss() ).toString();
					i++;
				}
				// s или S
				else
				{
                    result = new StringBuffer().append(result).append( getSecond_s() ).toString();
				}
				break;

			//------------------------- Если неделя
			case 'W':
			case 'w':
				// ww или WW
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'w' || chars[i + 1] == 'W') )
				{
                    result = new StringBuffer().append(result).append( getWeek_ww() ).toString();
					i++;
				}
				// w или W
				else
				{
                    result = new StringBuffer().append(result).append( getWeek_w() ).toString();
				}
				break;

			//------------------------- Если год
			case 'Y':
			case 'y':
				// yy или YY
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'y' || chars[i + 1] == 'Y') )
				{
                    result = new StringBuffer().append(result).append( getYear_yy() ).toString();
					i++;
				}
				// y или Y
				else
				{
                    result = new StringBuffer().append(result).append( getYear_y() ).toString();
				}
				break;

			//------------------------- Если миллисекунды
			case 'Z':
			case 'z':
				// zz или ZZ
				if ( (i + 1 < formatTimeDate.length()) &&
					 (chars[i + 1] == 'z' || chars[i + 1] == 'Z') )
				{
                    result = new StringBuffer().append(result).append( getMillisecond_zz() ).toString();
					i++;
				}
				// z или Z
				else
				{
                    result = new StringBuffer().append(result).append( getMillisecond_z() ).toString();
				}
				break;

			//------------------------- Если другой символ
			default:
                // Any character that is not a token letter, such as '-', '.' or a space, is copied
                // unchanged.
                result = new StringBuffer().append(result).append( chars[i] ).toString();
				break;
			}
		}

		return result;
	}

	//------------------------- Устанавливает время и дату из строки в формате DB2
    public void setTimeDateOfDB2(String timeOfDB2) // Например: 2003-12-25-01.01.01.0000
	{
		// Null input throws NullPointerException here, before any try block turns errors into
		// IllegalArgumentException.
		char[] chars = timeOfDB2.toCharArray();
        String result = "";
		int i = 0;

        // The message quotes the rejected input and an example of the layout; every failure below
        // throws an IllegalArgumentException with this text.
        String exception = new StringBuffer("'").append(timeOfDB2).append("' - неправильный формат DB2.").append(" Пример правильного: 2003-12-25-01.01.01.0000").toString();

		//------------------------- Получаем год
		try
		{
            // Fields are read from fixed positions: year 0 to 3, month 5 to 6, day 8 to 9, hour 11
            // to 12, minute 14 to 15, second 17 to 18, fraction from 20. The separator characters
            // are never checked. A string that is too short fails with an array index error, which
            // is caught and rethrown.
            result = new StringBuffer().append(chars[0]).append(chars[1]).append(chars[2]).append(chars[3]).toString();
			i = Integer.parseInt(result, 10);
			// Each field is written as soon as it is parsed, so a failure later on leaves the year
			// and any fields before it already changed.
			setYear(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем месяц
		try
		{
            // The two-digit month is 1-based in the text; setMonth subtracts one.
            result = new StringBuffer().append(chars[5]).append(chars[6]).toString();
			i = Integer.parseInt(result, 10);
			setMonth(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем день
		try
		{
            result = new StringBuffer().append(chars[8]).append(chars[9]).toString();
			i = Integer.parseInt(result, 10);
			setDay(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем час
		try
		{
            result = new StringBuffer().append(chars[11]).append(chars[12]).toString();
			i = Integer.parseInt(result, 10);
			setHour(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем количество минут
		try
		{
            result = new StringBuffer().append(chars[14]).append(chars[15]).toString();
			i = Integer.parseInt(result, 10);
			setMinute(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем количество секунд
		try
		{
            result = new StringBuffer().append(chars[17]).append(chars[18]).toString();
			i = Integer.parseInt(result, 10);
			setSecond(i);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}

		//------------------------- Получаем миллисекунды (дробная часть секунд может отсутствовать)
		try
		{
            // The fraction is padded with two zeros and cut to three digits to give milliseconds:
            // "0000" gives "000", 0 ms; "5" gives "500", 500 ms; "123456" gives "123". A string of
            // 20 or fewer characters sets 0 ms.
            result = timeOfDB2.length() > 20 ? new StringBuffer(timeOfDB2.substring(20)).append("00").substring(0, 3) : "0";
			setMillisecond(Integer.parseInt(result, 10));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(exception);
		}
	}

	//------------------------- Медоты get и set для работы непосредственно с GregorianCalendar
    public long getTimeInMillis() { return calendar.getTimeInMillis(); }

    /**
     * Only the instant is replaced; the patterns and first-day-of-week setting stay.
     */
    public void setTimeInMillis(long millis) { calendar.setTimeInMillis(millis); }
}
