/*
 * Заглушка: интерфейс клиентского API HP OpenView Service Desk - только члены, которые вызывает проект.
 */
package com.hp.itsm.api.interfaces;

public interface IFullName {
    String getFirstName();
    String getLastName();
    String getMiddleName();
    String getSuffix();
    String getTitle();
}
