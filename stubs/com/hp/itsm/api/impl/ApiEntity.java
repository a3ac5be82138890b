/*
 * Заглушка: объект сервера HP OpenView Service Desk (учётная запись, лицо, справочник, назначение...).
 * Один класс обслуживает все интерфейсы сущностей: get<Поле>() читает поле из затравки и приводит его
 * к типу результата (Double - номер дня, 25569.0 = 1970-01-01 UTC; "today+0.4" - от начала текущих местных суток).
 */
package com.hp.itsm.api.impl;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

public class ApiEntity implements InvocationHandler {

    final ApiData data;
    final String type;
    final Map<String, String> values;
    private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

    ApiEntity(ApiData data, String type, Map<String, String> values) {
        this.data = data;
        this.type = type;
        this.values = values;
    }

    /** Сущность как объект API: наряд - ApiWorkflow, остальное - прокси интерфейса */
    synchronized Object as(Class<?> iface) {
        if (type.equals("Workorder"))
            iface = ApiWorkflow.class;
        Object object = objects.get(iface);
        if (object == null) {
            object = type.equals("Workorder") ? new ApiWorkflow(this)
                    : Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, this);
            objects.put(iface, object);
        }
        return object;
    }

    static ApiEntity of(Object object) {
        if (object instanceof ApiWorkflow)
            return ((ApiWorkflow) object).entity;
        return (ApiEntity) Proxy.getInvocationHandler(object);
    }

    Object value(String name, Class<?> type) {
        String raw = values.get(name);
        if (raw == null)
            return name.equals("ItemType") ? this.type : null;
        if (type == Double.class) {
            if (raw.startsWith("today"))
                return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() / 86400d + 25569 + Double.parseDouble(raw.substring(5));
            return Double.valueOf(raw);
        }
        if (type == Long.class)
            return Long.valueOf(raw);
        if (type == Boolean.class)
            return Boolean.valueOf(raw);
        if (type == String.class)
            return raw;
        if (type.isArray()) {
            String[] keys = raw.split(",");
            Object array = Array.newInstance(type.getComponentType(), keys.length);
            for (int i = 0; i < keys.length; i++)
                Array.set(array, i, data.get(keys[i].trim()).as(type.getComponentType()));
            return array;
        }
        return data.get(raw).as(type);
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("equals"))
            return proxy == args[0];
        if (name.equals("hashCode"))
            return System.identityHashCode(proxy);
        if (name.equals("toString"))
            return type + "[" + values.get("OID") + "]";
        return value(name.substring(3), method.getReturnType());
    }
}
