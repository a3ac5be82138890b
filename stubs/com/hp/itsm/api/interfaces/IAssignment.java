/*
 * Заглушка: интерфейс клиентского API HP OpenView Service Desk - только члены, которые вызывает проект.
 */
package com.hp.itsm.api.interfaces;

public interface IAssignment {
    IPerson getAssContrOutPers();
    IWorkgroup getAssWorkgroup();
    IPerson getAssigneePerson();
    String getAssignorInformation();
    IPerson getAssignorPerson();
    IWorkgroup getAssignorWorkgroup();
    String getReferenceNumber();
    String getToInformation();
}
