/*
 * Заглушка: "домашние" объекты HP OpenView Service Desk (поиск, открытие, создание). Один класс
 * обслуживает все интерфейсы *Home: findAll<Тип> - все сущности типа, open<Тип>(id) - по ID или OID,
 * findWorkorder - наряды, удовлетворяющие условию.
 */
package com.hp.itsm.api.impl;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;

import com.hp.itsm.api.ApiSDSession;
import com.hp.itsm.api.interfaces.*;

public class ApiHome implements IAccountHome, IAssignmentHome, IChangeHome, IConfigurationItemHome, IFolderHome,
        IImpactHome, IIncidentHome, IPersonHome, IProblemHome, IRegistrationHome, IServicecallHome, IWorkorderHome {

    private final ApiSDSession session;
    private final ApiData data;

    public ApiHome(ApiSDSession session, ApiData data) {
        this.session = session;
        this.data = data;
    }

    private Object[] find(String type, Class<?> iface, ApiWhere where, Long id) {
        List<ApiEntity> found = data.all(type);
        for (int i = found.size() - 1; i >= 0; i--) {
            ApiEntity e = found.get(i);
            if ((where != null && !where.matches(e)) || (id != null && !id.equals(e.value("ID", Long.class))
                    && !id.equals(e.value("OID", Long.class))))
                found.remove(i);
        }
        Object[] result = (Object[]) Array.newInstance(iface, found.size());
        for (int i = 0; i < result.length; i++)
            result[i] = found.get(i).as(iface);
        return result;
    }

    private Object open(String type, Class<?> iface, Long id) {
        Object[] found = find(type, iface, null, id);
        if (found.length == 0)
            throw new RuntimeException(type + " " + id + " does not exist");
        return found[0];
    }

    /** Учётные записи с этим именем входа и паролем */
    public IAccount[] findAccount(String login, String password) {
        ApiWhere where = new ApiWhere();
        where.add("LoginName", login);
        where.add("Password", password);
        return (IAccount[]) find("Account", IAccount.class, where, null);
    }

    public ApiSDSession getSession() {
        return session;
    }

    public IAssignmentWhere createAssignmentWhere() {
        return new ApiWhere();
    }

    public IRegistrationWhere createRegistrationWhere() {
        return new ApiWhere();
    }

    public IWorkorderWhere createWorkorderWhere() {
        return new ApiWhere();
    }

    public Object createIncidentWhere() {
        return new ApiWhere();
    }

    public Object createServicecallWhere() {
        return new ApiWhere();
    }

    public IFolder[] findAllFolder() {
        return (IFolder[]) find("Folder", IFolder.class, null, null);
    }

    public IImpact[] findAllImpact() {
        return (IImpact[]) find("Impact", IImpact.class, null, null);
    }

    public IWorkorder[] findAllWorkorder() {
        return (IWorkorder[]) find("Workorder", IWorkorder.class, null, null);
    }

    public IWorkorder[] findWorkorder(IWorkorderWhere where) {
        return (IWorkorder[]) find("Workorder", IWorkorder.class, (ApiWhere) where, null);
    }

    public IIncident[] findIncident(Long id) {
        return (IIncident[]) find("Incident", IIncident.class, null, id);
    }

    public IIncident openIncident(Long id) {
        return (IIncident) open("Incident", IIncident.class, id);
    }

    public IServicecall openServicecall(Long id) {
        return (IServicecall) open("Servicecall", IServicecall.class, id);
    }

    public IPerson openPerson(Long id) {
        return (IPerson) open("Person", IPerson.class, id);
    }

    public Object openChange(Long id) {
        return open("Change", ITopEntity.class, id);
    }

    public Object openProblem(Long id) {
        return open("Problem", ITopEntity.class, id);
    }

    public Object openConfigurationItem(Long id) {
        return open("ConfigurationItem", ITopEntity.class, id);
    }

    /** Новый наряд, не сохранённый на сервере */
    public IWorkorder openNewWorkorder() {
        return new ApiWorkflow(new ApiEntity(data, "Workorder", new HashMap<String, String>()));
    }
}
