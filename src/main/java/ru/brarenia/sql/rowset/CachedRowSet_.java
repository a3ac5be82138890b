package ru.brarenia.sql.rowset;

import java.util.Vector;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.ConnectionImpl;

/**
 * Класс для доступа к защищенным методам
 * класс <code>CachedRowSet</code>.
 **/
public class CachedRowSet_ {
    /**
     * Добавленние новой строки к списку записей <code>records</code>
     *
     * @param record строка с результатом запроса
     **/
    public void addRocord(CachedRowSet crs, Vector record) {
        crs.addRecord(record);
    }

    /**
     * Задание исключения <code>exception</code>
     **/
    public void setException(CachedRowSet crs, Exception e) {
        crs.setException(e);
    }

    /**
     * Возвращает соединение с БД.
     *
     * @return соединение с БД
     */
    public ConnectionImpl getConnection(CachedRowSet crs) {
        return crs.getConnection();
    }

    /**
     * Возвращает имя пользователя.
     *
     * @return имя пользователя в БД
     */
    public String getUserName(CachedRowSet crs) {
        return crs.getUserName();
    }

    /**
     * Возвращает пароль пользователя из БД.
     *
     * @return password пароль пользователя в БД
     */
    public String getPassword(CachedRowSet crs) {
        return crs.getPassword();
    }

    /** Добавленние имени колонки.
     *
     * @param columnName новое имя
     **/
    public void addColumnName(CachedRowSet crs, String columnName) {
        crs.addColumnName(columnName);
    }

    /**
     * Добавленние имени типа.
     *
     * @param columnTypeName новое имя
     **/
    public void addColumnTypeName(CachedRowSet crs, String columnTypeName) {
        crs.addColumnTypeName(columnTypeName);
    }
    
    /**
     * Установка количества измененных записей после execute().
     *
     * @param countUpdateRow измененные записи после execute()
     **/
    public void setCountUpdateRow(CachedRowSet crs, int countUpdateRow) {
        crs.setCountUpdateRow(countUpdateRow);
    }

    /**
     * Возвращает записи-результат исполнения запроса
     *
     * @return все записи
     **/
    public Vector getRecords(CachedRowSet crs) {
        return crs.getRecords();
    }

    /**
     * Возвращает параметр <code>number</code>
     *
     * @param number номер параметра для запроса
     * @return парамет в виде Object
     **/
    public Object getParameter(CachedRowSet crs, int number) {
        return crs.getParameter(number);
    }

    /**
     * Возвращает количество параметров
     *
     * @return количества параметров
     **/
    public int getCountParameter(CachedRowSet crs) {
        return crs.getCountParameter();
    }

    /**
     * Установка времени исполнения SQL.
     *
     * @param timeExecuteSQL время исполнения SQL
     **/
    public void setTimeExecuteSQL(CachedRowSet crs, long timeExecuteSQL) {
        crs.setTimeExecuteSQL(timeExecuteSQL);
    }

    /**
     * Вернуть объект журналирования.
     * @return объект журналирования
     **/
    public Log getLog(CachedRowSet crs) {
        return crs.getLog();
    }

    /**
     * Очистка записей.
     **/
    public void clearRecords(CachedRowSet crs) {
        crs.clearRecords();
    }
}
