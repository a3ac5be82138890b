/*
 * Заглушка: сеанс клиентского API HP OpenView Service Desk. Сервера нет: данные сервера - в памяти
 * (com.hp.itsm.api.impl.ApiData, затравка stubs/com/hp/itsm/api/<сервер>.txt); вход проверяется по
 * учётным записям затравки (LoginName, Password).
 */
package com.hp.itsm.api;

import com.hp.itsm.api.impl.ApiData;
import com.hp.itsm.api.impl.ApiHome;
import com.hp.itsm.api.interfaces.*;

public class ApiSDSession {

    private ApiHome home;
    private IAccount account;

    private ApiSDSession(ApiData data) {
        this.home = new ApiHome(this, data);
    }

    public static ApiSDSession openSession(String host, String user, String password) {
        ApiSDSession session = new ApiSDSession(ApiData.server(host));
        IAccount[] accounts = session.home.findAccount(user, password);
        if (accounts.length == 0)
            throw new RuntimeException("Login failed for user " + user + " on " + host);
        session.account = accounts[0];
        return session;
    }

    private ApiHome home() {
        if (home == null)
            throw new RuntimeException("Session is closed");
        return home;
    }

    public void closeConnection() {
        home = null;
    }

    public IAccount getCurrentAccount() {
        home();
        return account;
    }

    public IAccountHome getAccountHome() { return home(); }
    public IAssignmentHome getAssignmentHome() { return home(); }
    public IChangeHome getChangeHome() { return home(); }
    public IConfigurationItemHome getConfigurationItemHome() { return home(); }
    public IFolderHome getFolderHome() { return home(); }
    public IImpactHome getImpactHome() { return home(); }
    public IIncidentHome getIncidentHome() { return home(); }
    public IPersonHome getPersonHome() { return home(); }
    public IProblemHome getProblemHome() { return home(); }
    public IRegistrationHome getRegistrationHome() { return home(); }
    public IServicecallHome getServicecallHome() { return home(); }
    public IWorkorderHome getWorkorderHome() { return home(); }
    public Object getPriorityHome() { return home(); }
    public Object getTemplateHome() { return home(); }
    public Object getWorkflowHome() { return home(); }
    public Object getWorkgroupHome() { return home(); }
    public Object getWorkorderCategoryHome() { return home(); }
    public Object getWorkorderClosureCodeHome() { return home(); }
    public Object getWorkorderStatusHome() { return home(); }
}
