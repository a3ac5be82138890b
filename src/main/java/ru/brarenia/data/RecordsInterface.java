package ru.brarenia.data;

import java.util.Vector;

/**
 * Интерфейс для операций с коллекцией записей
 */

public interface RecordsInterface {

/**
 * Возвращает запись
 */
public Vector getRecord(int indexRecord);

/**
 * Добавляет запись к коллекции записей
 */
public Vector addRecord();

/**
 * Добавляет запись к коллекции записей
 */
public void addRecord(Vector record);

/**
 * Устанавливает запись в коллекцию
 */
public void setRecord(int indexRecord,
                      Vector record);

/**
 * Возвращает поле записи
 */
public Object getField(int indexRecord,
                       int indexField);

/**
 * Устанавливает поле в запись
 */
public void setField(int indexRecord,
                     int indexField,
                     Object value);

/**
 * Определяет количество записей в коллекции
 */
public int size();

/**
 * Определяет количество полей записи
 */
public int sizeRecord(int indexRecord);

/**
 * Переводит курсор на следующую запись коллекции
 */
public boolean next();

/**
 * Переводит курсор на следующее поле записи
 */
public boolean nextField(int indexRecord);

/**
 * Переводит курсор на предыдущую запись коллекции
 */
public boolean previous();

/**
 * Переводит курсор на предыдущее поле записи
 */
public boolean previousField(int indexRecord);

/**
 * Переводит курсор на первую запись коллекции
 */
public void first();

/**
 * Переводит курсор на первое поле записи
 */
public void firstField(int indexRecord);

/**
 * Переводит курсор на начало коллекции записей
 */
public void beforeFirst();

/**
 * Переводит курсор на начало записи
 */
public void beforeFirstField(int indexRecord);

/**
 * Переводит курсор на последнюю запись коллекции
 */
public void last();

/**
 * Переводит курсор на последнее поле записи
 */
public void lastField(int indexRecord);

/**
 * Переводит курсор на конец коллекции записей
 */
public void afterLast();

/**
 * Переводит курсор на конец записи
 */
public void afterLastField(int indexRecord);

/**
 * Очищает коллекцию записей
 */
public void clear();

/**
 * Очищает запись
 */
public void clearRecord(int indexRecord);

}
