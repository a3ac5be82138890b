/*
 * Заглушка: интерфейс клиентского API HP OpenView Service Desk - только члены, которые вызывает проект.
 */
package com.hp.itsm.api.interfaces;

public interface IAccount {
    Boolean getAllowEmail();
    Boolean getAllowInAssignment();
    Boolean getConcurrentUser();
    String getCurrencyDecimalSymbol();
    Boolean getCurrencyDisplayLeadingZero();
    String getCurrencyGroupingSymbol();
    String getCurrencyNegativePrefix();
    ITimeZone getDefaultTimeZone();
    String getDisplayName();
    String getEmail();
    String getLoginName();
    Boolean getNamedUser();
    IPerson[] getPerson_Account();
}
