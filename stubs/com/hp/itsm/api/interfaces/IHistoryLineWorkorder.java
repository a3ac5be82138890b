/*
 * Заглушка: интерфейс клиентского API HP OpenView Service Desk - только члены, которые вызывает проект.
 */
package com.hp.itsm.api.interfaces;

public interface IHistoryLineWorkorder extends ITopEntity {
    String getInformation();
    String getNewValue();
    IRegistration getRegistration();
    Double getSpentTime();
    String getSubject();
    Boolean getSystem();
    String getValueFrom();
    String getValueTo();
}
