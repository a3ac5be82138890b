/*
 * Заглушка: интерфейс клиентского API HP OpenView Service Desk - только члены, которые вызывает проект.
 */
package com.hp.itsm.api.interfaces;

import com.hp.itsm.api.ApiSDSession;

public interface IAccountHome {
    ApiSDSession getSession();
}
