/*
 * Заглушка: условие поиска HP OpenView Service Desk. Условия складываются по И и проверяются на данных:
 * равенство поля (ID), ссылка на тот же объект (AssigneePerson), вложенное условие для связанного объекта
 * (Assignment, Registration), диапазон <Поле>Range = {от, до}.
 */
package com.hp.itsm.api.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.hp.itsm.api.interfaces.IAssignmentWhere;
import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.IRegistrationWhere;
import com.hp.itsm.api.interfaces.IWorkorderWhere;

public class ApiWhere implements IWorkorderWhere, IAssignmentWhere, IRegistrationWhere {

    private final Map<String, Object> criteria = new LinkedHashMap<String, Object>();

    public void addCriteriumOnID(Long id) {
        criteria.put("ID", id);
    }

    public void addCriteriumOnAssignment(IAssignmentWhere where) {
        criteria.put("Assignment", where);
    }

    public void addCriteriumOnRegistration(IRegistrationWhere where) {
        criteria.put("Registration", where);
    }

    public void addCriteriumOnAssigneePerson(IPerson person) {
        criteria.put("AssigneePerson", person);
    }

    public void addCriteriumOnCreatedRange(Double[] range) {
        criteria.put("CreatedRange", range);
    }

    void add(String field, String value) {
        criteria.put(field, value);
    }

    boolean matches(ApiEntity entity) {
        for (Map.Entry<String, Object> c : criteria.entrySet()) {
            String field = c.getKey();
            Object criterium = c.getValue();
            if (criterium instanceof Double[]) {
                Double value = (Double) entity.value(field.substring(0, field.length() - "Range".length()), Double.class);
                Double[] range = (Double[]) criterium;
                if (value == null || value.doubleValue() < range[0].doubleValue() || value.doubleValue() > range[1].doubleValue())
                    return false;
            } else if (criterium instanceof String) {
                if (!criterium.equals(entity.values.get(field)))
                    return false;
            } else if (criterium instanceof Long) {
                if (!criterium.equals(entity.value(field, Long.class)))
                    return false;
            } else {
                String key = entity.values.get(field);
                if (key == null)
                    return false;
                ApiEntity linked = entity.data.get(key);
                if (criterium instanceof ApiWhere ? !((ApiWhere) criterium).matches(linked) : linked != ApiEntity.of(criterium))
                    return false;
            }
        }
        return true;
    }
}
