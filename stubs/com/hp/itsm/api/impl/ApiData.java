/*
 * Заглушка: "база данных" сервера HP OpenView Service Desk в памяти, по одной на имя сервера,
 * загружается из файла-затравки com/hp/itsm/api/<сервер>.txt (stubs/). Блок "[Тип ключ]" - сущность,
 * строки "Поле=значение" - её поля; ссылки на другие сущности - их ключи (через запятую для массивов).
 */
package com.hp.itsm.api.impl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiData {

    private static final Map<String, ApiData> servers = new HashMap<String, ApiData>();
    private final Map<String, ApiEntity> entities = new LinkedHashMap<String, ApiEntity>();
    private long lastOID = 1000;

    public static synchronized ApiData server(String host) {
        ApiData data = servers.get(host);
        if (data == null) {
            InputStream in = ApiData.class.getResourceAsStream("/com/hp/itsm/api/" + host + ".txt");
            if (in == null)
                throw new RuntimeException("Unknown host: " + host);
            data = new ApiData();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                ApiEntity entity = null;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#"))
                        continue;
                    if (line.startsWith("[")) {
                        String[] head = line.substring(1, line.length() - 1).trim().split("\\s+");
                        entity = data.add(head[0], head[1]);
                    } else {
                        int eq = line.indexOf('=');
                        entity.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
                reader.close();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            servers.put(host, data);
        }
        return data;
    }

    synchronized ApiEntity add(String type, String key) {
        ApiEntity entity = new ApiEntity(this, type, new HashMap<String, String>());
        entity.values.put("OID", String.valueOf(++lastOID));
        if (key != null)
            entities.put(key, entity);
        return entity;
    }

    ApiEntity get(String key) {
        ApiEntity entity = entities.get(key);
        if (entity == null)
            throw new RuntimeException("No object: " + key);
        return entity;
    }

    List<ApiEntity> all(String type) {
        List<ApiEntity> result = new ArrayList<ApiEntity>();
        for (ApiEntity entity : entities.values())
            if (entity.type.equals(type))
                result.add(entity);
        return result;
    }
}
