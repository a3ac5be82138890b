/*
 * Заглушка: часовые пояса HP OpenView Service Desk; код пояса (Searchcode) - идентификатор пояса Java.
 */
package com.hp.ifc.sys;

import java.util.TimeZone;

public class AppTimeZone {

    public static TimeZone getTimeZone(String searchcode) {
        return TimeZone.getTimeZone(searchcode);
    }
}
