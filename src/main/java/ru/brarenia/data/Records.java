package ru.brarenia.data;

import java.util.Vector;

/**
 * Класс реализующий хранение записей и полей записей. По сути двумерный массив.
 */
public class Records {

    private int indexCurrentField;
    private int indexCurrentRecord;
    private Vector records;

    public Records () {
        clear();
    }
    /**
 * Добавляет поле к записи
 */
public synchronized void addField(
        int indexRecord,
        Object value) {
    if (records==null) {
        return;
    };
    Vector record = getRecord(indexRecord);
    if (record!=null) {
        record.add(value);
        lastField(indexRecord);
    };
}

/**
 * Добавляет поле к текущей записи
 */
public void addField(Object value) {
    addField(indexCurrentRecord, value);
}

/**
 * Добавляет запись к коллекции записей
 */
public synchronized Vector addRecord() {
    Vector record = new Vector();
    addRecord(record);
    return record;
}

/**
 * Добавляет запись к коллекции записей
 */
public synchronized Vector addRecord(String[] fields) {
    addRecord();
    for (int i=0;i<fields.length;i++) {
        addField(fields[i]);
    };
    beforeFirstField();
    return getRecord();
}

/**
 * Добавляет запись к коллекции записей
 */
public synchronized void addRecord(Vector record) {
    records.add(record.clone());
    last();
    beforeFirstField();
}

/**
 * Добавляет записи к коллекции записей
 */
public synchronized void addRecords(Vector records) {
    for (int i=0;i<records.size();i++) {
        addRecord((Vector)records.get(i));
    };
}

/**
 * Переводит курсор на конец коллекции записей
 */
public void afterLast() {
    if (records!=null) {
        indexCurrentRecord = records.size();
    };
}

/**
 * Переводит курсор на конец текущей записи
 */
public void afterLastField() {
    afterLastField(indexCurrentRecord);
}

/**
 * Переводит курсор на конец записи
 */
public void afterLastField(int indexRecord) {
    if (records==null) {
        return;
    };
    Vector record = (Vector)records.get(indexRecord);
    if (record == null) {
        return;
    };
    indexCurrentField=record.size();
}

/**
 * Переводит курсор на начало коллекции записей
 */
public void beforeFirst() {
     indexCurrentRecord=-1;
     indexCurrentField=-1;
}

/**
 * Переводит курсор на начало текущей записи
 */
public void beforeFirstField() {
    beforeFirstField(indexCurrentRecord);
}

/**
 * Переводит курсор на начало записи
 */
public void beforeFirstField(int indexRecord) {
    indexCurrentRecord=indexRecord;
    indexCurrentField=-1;
}

/**
 * Очищает коллекцию записей
 */
public synchronized void clear() {
    indexCurrentRecord = -1;
    indexCurrentField = -1;
    records = new Vector();
}

/**
 * Очищает текущую запись
 */
public synchronized void clearRecord() {
    clearRecord(indexCurrentRecord);
}

/**
 * Очищает запись
 */
public synchronized void clearRecord(int indexRecord) {
    if (records==null) {
        return;
    };
    records.set(indexRecord, new Vector());
    indexCurrentField=-1;
}

/**
 * Переводит курсор на первую запись коллекции
 */
public void first() {
    indexCurrentRecord=0;
    indexCurrentField=0;
}

/**
 * Переводит курсор на первое поле текущей записи
 */
public void firstField() {
    firstField(indexCurrentRecord);
}

/**
 * Переводит курсор на первое поле записи
 */
public void firstField(int indexRecord) {
    indexCurrentRecord=indexRecord;
    indexCurrentField=0;
}

/**
 * Возвращает текущее поле текущей записи
 */
public Object getField() {
    return getField(indexCurrentRecord,indexCurrentField);
}

/**
 * Возвращает поле текущей записи
 */
public Object getField(int indexField) {
    return getField(indexCurrentRecord,indexField);
}

/**
 * Возвращает поле записи
 */
public Object getField(int indexRecord,
                       int indexField) {
    if (records==null) {
        return null;
    };
    Vector record = getRecord(indexRecord);
    return record.get(indexField);
}

/**
 * Возвращает текущую запись
 */
public Vector getRecord() {
    return getRecord(indexCurrentRecord);
}

/**
 * Возвращает запись
 */
public Vector getRecord(int indexRecord) {
    if (indexRecord<size() && indexRecord >= 0) {
        Vector result = new Vector();
                try {
        result = (Vector) records.get(indexRecord);
                } catch (Exception e) {
                System.out.println (e);
                e.printStackTrace (System.out);
                
                };
        return result;
    } else {
        throw new ArrayIndexOutOfBoundsException(indexRecord);
    }
}

/**
 * Переводит курсор на последнюю запись коллекции
 */
public void last() {
    indexCurrentRecord=records.size()-1;
    beforeFirstField();
}

/**
 * Переводит курсор на последнее поле текущей записи
 */
public void lastField() {
    lastField(indexCurrentRecord);
}

/**
 * Переводит курсор на последнее поле записи
 */
public void lastField(int indexRecord) {
    if (records==null) {
        return;
    };
    Vector record = (Vector)records.get(indexRecord);
    if (record == null) {
        return;
    };
    indexCurrentRecord=indexRecord;
    indexCurrentField=record.size()-1;
}

/**
 * Переводит курсор на следующую запись коллекции
 */
public boolean next() {
    indexCurrentRecord++;
    if (indexCurrentRecord>=records.size()) {
        indexCurrentRecord=records.size();
        return false;
    } else {
        beforeFirstField();
    };
    return true;
}

/**
 * Переводит курсор на следующее поле текущей записи
 */
public boolean nextField() {
    return nextField(indexCurrentRecord);
}

/**
 * Переводит курсор на следующее поле записи
 */
public boolean nextField(int indexRecord) {
    if (records==null) {
        return false;
    };
    Vector record = (Vector)records.get(indexRecord);
    if (record == null) {
        return false;
    };
    indexCurrentRecord=indexRecord;
    indexCurrentField++;
    if (indexCurrentField>=record.size()) {
        indexCurrentField=record.size();
        return false;
    };
    return true;
}

/**
 * Переводит курсор на предыдущую запись коллекции
 */
public boolean previous() {
    indexCurrentRecord--;
    if (indexCurrentRecord<0) {
        indexCurrentRecord=-1;
        return false;
    } else {
        beforeFirstField();
    };
    return true;
}

/**
 * Переводит курсор на предыдущее поле текущей записи
 */
public boolean previousField() {
    return previousField(indexCurrentRecord);
}

/**
 * Переводит курсор на предыдущее поле записи
 */
public boolean previousField(int indexRecord) {
    if (records==null) {
        return false;
    };
    Vector record = (Vector)records.get(indexRecord);
    if (record == null) {
        return false;
    };
    indexCurrentRecord=indexRecord;
    indexCurrentField--;
    if (indexCurrentField<0) {
        indexCurrentField=-1;
        return false;
    };
    return true;
}

/**
 * Устанавливает поле в запись
 */
public synchronized void setField(int indexRecord,
                                  int indexField,
                                  Object value) {
    Vector record = getRecord(indexRecord);
    record.set(indexField, value);
    indexCurrentRecord=indexRecord;
    indexCurrentField=indexField;
}

/**
 * Устанавливает поле в текущей записи
 */
public void setField(int indexField,
                     Object value) {
    setField(indexCurrentRecord, indexField, value);
}

/**
 * Устанавливает поле в текущей записи под текущим индексом текущей записи
 */
public void setField(Object value) {
    setField(indexCurrentRecord, indexCurrentField, value);
}

/**
 * Устанавливает запись в коллекцию
 */
public synchronized void setRecord(int indexRecord,
                                   Vector record) {
    records.set(indexRecord, record);
    indexCurrentRecord=indexRecord;
}

/**
 * Устанавливает запись в коллекцию под текущим индексом записи
 */
public void setRecord(Vector record) {
    setRecord(indexCurrentRecord, record);
}

/**
 * Определяет количество записей в коллекции
 */
public int size() {
    if (records==null) {
        return 0;
    };
    return records.size();
}

/**
 * Определяет количество полей текущей записи
 */
public int sizeRecord() {
    return sizeRecord(indexCurrentRecord);
}

/**
 * Определяет количество полей записи
 */
public int sizeRecord(int indexRecord) {
    if (records==null) {
        return 0;
    };
    if (records.size()==0) {
        return 0;
    };
    Vector record = (Vector)records.get(indexRecord);
    if (record == null) {
        return 0;
    };
    return record.size();
}

public String toString() {
    return toString (null);
}

public String toString(String delimeterRecords) {
    Vector record;
    StringBuffer buffer = new StringBuffer();
    for (int i=0;i<records.size();i++) {
        record = (Vector) records.get(i);
        if (delimeterRecords!=null) {
            buffer.append(delimeterRecords);
        };
        buffer.append(record.toString());
    };
    return buffer.toString();
}

public synchronized Object clone() {
    Records tmp = new Records();
    tmp.addRecords((Vector)records.clone());
    return tmp;
}

}
