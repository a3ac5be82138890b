/*
 * Заглушка: преобразование дат клиентского API HP OpenView Service Desk. Дата - номер дня
 * (25569.0 = 1970-01-01 00:00 UTC, дробная часть - доля суток).
 */
package com.hp.ifc.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApiDateUtils {

    public static Date double2Date(Double value) {
        return new Date(Math.round((value.doubleValue() - 25569) * 86400000d));
    }

    public static Double date2Double(Date date) {
        return Double.valueOf(date.getTime() / 86400000d + 25569);
    }

    public static String double2LocalizedJavaDate(Double value, Locale locale, TimeZone timeZone) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        format.setTimeZone(timeZone);
        return format.format(double2Date(value));
    }
}
