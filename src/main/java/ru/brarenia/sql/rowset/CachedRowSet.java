package ru.brarenia.sql.rowset;

import java.util.Vector;

import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.ConnectionImpl;
import ru.brarenia.util.Parameter;

/**
 * Класс для поддержки функций набора строк, аналогично interface
 * <code>javax.sql.rowset.CachedRowSet</code>. <br>
 * Особенности данного класса:
 * <ul>
 *  <li>Работа без <i>interface</i> (не нужно переопределять никакие методы);
 *  <li>Посредством <code>Vector</code> реализована универсальность результирующего
 *  набор данных, т.к. при возврате результирующего набора используеться метод
 *  <code>Vector.get(int)</code>, что позволяет работать с любым результирующем набор
 *  данных;
 *  <li> Нет отслеживания состояния записи (т.е. после изменения данных в
 *  методе <code>getXxx(int)</code> эти изменения не отловяться). 
 * </ul>
 **/
public class CachedRowSet {
    /** Текущая строка из <code>records</code> */
    private int rowCurrent;

    /** Флаг ошибок исполнения запроса */
    private boolean error;

    /** Исключение при исполнении запроса */
    private Exception exception;

    /** Список названий столбцов */
    private Vector columnNames;

    /** Список типов столбцов */
    private Vector columnTypeNames;

    /** Список параметров для селекта */
    private Vector parameter;

    /** Список уникальных ключей  */
    private String[] keys;

    /** Список записей */
    private Vector records;

    /** Максималное количество записей */
    private int maxRow;

    /** Начальная строка записи */
    private int startRow;

    /** Количество измененных записей после
     * <code>execute()</code> */
    private int countUpdateRow;

    /** Строка SQL-запроса */
    private String sql;

    /** Соединение с БД */
    private ConnectionImpl con;

    /** Имя пользователя чьим правами выполнять запрос */
    private String userName;

    /** Пароль пользователя */
    private String password;

    /** Время исполнения SQL-запроса */
    private long timeExecuteSQL;

    /** Объект журналирования */
    private Log log;

    /** Указатель на класс Parameter */
    private Parameter parameterUtils;

    /** Если <code>true</code> - значит был вызван <code>close()</code>,
     * иначе - false. По умолчанию <code>false</code> */
    private boolean isClose;

    /** Если <code>true</code> - в конструктор не был передан
     * <code>log</code>, иначе если <code>false</code> - был передан в
     * <code>CachedRowSet(Log log)</code> или задан через <code>setLog(Log)</code> */
    private boolean selfLog;

    /**
     * Конструктор с вызовов метода <code>CachedRowSet(Log)</code>,
     * и передачи в нем <code>null</code>.
     * @see #CachedRowSet(Log)
     **/
    public CachedRowSet() {
        this(null);
    }

    /**
     * Конструктор с использованием класса журналирования.
     * @param log объект для журналировании
     **/
    public CachedRowSet(Log log) {
        setHook();
        
        if (log == null) {
            selfLog = true;
        } else {
            selfLog = false;
        }
        this.log = log;

        // -1 puts the cursor before the first row, so the first next() lands on row 0.
        rowCurrent     = -1;
        maxRow         = 0;
        startRow       = 0;
        error          = false;
        exception      = null;
        columnNames    = new Vector();
        columnTypeNames= new Vector();
        parameter      = new Vector();
        records        = new Vector();
        // This stays -1 until setCountUpdateRow is called. setSQL does not reset it, so a value
        // from an earlier execution stays visible.
        countUpdateRow = -1;
        sql            = null;
        con            = null;
        userName       = null;
        password       = null;
        timeExecuteSQL = 0;
        parameterUtils = new Parameter();
        isClose = false;
    }

    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>Object</code>
     **/
    public void addParameter(Object parameter) {
        this.parameter.add(parameter);
    }

    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>int</code>
     **/
    public void addParameter(int parameter) {
        // Each primitive overload stores its own wrapper type. addParameter(5) stores an Integer,
        // addParameter(5L) a Long and addParameter(5.0) a Double, so the type seen later depends
        // on the overload the compiler picks.
        this.parameter.add(new Integer(parameter));
    }

    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>String</code>
     **/
    public void addParameter(String parameter) {
        this.parameter.add(parameter);
    }

    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>long</code>
     **/
    public void addParameter(long parameter) {
        this.parameter.add(new Long(parameter));
    }
    
    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>float</code>
     **/
    public void addParameter(float parameter) {
        this.parameter.add(new Float(parameter));
    }

    /**
     * Добавление нового параметра в запрос.
     * @param parameter параметрв в виде <code>double</code>
     **/
    public void addParameter(double parameter) {
        this.parameter.add(new Double(parameter));
    }

    /**.
     * Задание параметров запросы по номеру <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>Object</code>
     **/
    public boolean setParameter(int number, Object parameter) {
        // Если ничего не передано - выходим
        if (parameter == null) {
            return false;
        }
        
        // Если номер превышает размер массива или меньше 1 - выходим
        if ((number > this.parameter.size()) || (number < 1)) {
            return false;
        }

        try {
            // Positions are 1-based and may only replace a slot that already exists. After two
            // addParameter calls, setParameter(2, x) replaces the second value, while
            // setParameter(3, x) and setParameter(0, x) return false. Null values are rejected
            // above, although addParameter(Object) accepts null.
            this.parameter.set(number - 1, parameter);
            return true;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            String out = new StringBuffer("ERROR!\n\tsetParameter(")
                    .append(number).append(", ").append(parameter.toString())
                    .append("):").toString();
            logError(out);
            logError(aioobe);
            return false;
        }
    }

    /**
     * Задание параметров запросы по позиции <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>int</code>
     * @see #setParameter(int, Object)
     **/
    public boolean setParameter(int number, int parameter) {
        return setParameter(number, new Integer(parameter));
    }

    /**
     * Задание параметров запросы по номеру <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>String</code>
     * @see #setParameter(int, Object)
     **/
    public boolean setParameter(int number, String parameter) {
        return setParameter(number, (Object)parameter);
    }

    /**
     * Задание параметров запросы по позиции <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>long</code>
     * @see #setParameter(int, Object)
     **/
    public boolean setParameter(int number, long parameter) {
        return setParameter(number, new Long(parameter));
    }

    /**
     * Задание параметров запросы по позиции <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>float</code>
     * @see #setParameter(int, Object)
     **/
    public boolean setParameter(int number, float parameter) {
        return setParameter(number, new Float(parameter));
    }

    /**
     * Задание параметров запросы по позиции <code>number</code>
     * @param number позиция параметра в списке
     * @param parameter параметр в виде <code>double</code>
     * @see #setParameter(int, Object)
     **/
    public boolean setParameter(int number, double parameter) {
        return setParameter(number, new Double(parameter));
    }
    
    /**
     * Очистка параметров.
     **/
    public void clearParameters() {
        // A new Vector replaces the old one, so the list is not null after this call and later
        // addParameter calls start again at position 1.
        parameter = new Vector();
    }

    /**
     * Возврат параметра <code>number</code>
     *
     * @param number номер параметра для запроса
     * @return парамет в виде Object
     **/
    protected Object getParameter(int number) {
        Object obj = null;
        
        if (parameter == null) {
            return null;
        }
        
        try {
            // The number is 1-based. A zero, negative or past-the-end number lands in the catch
            // and gives null, the same result as a stored null parameter.
            obj = parameter.get(number - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
	    
        }
	return obj;
    }

    /**
     * Возврат количества параметров
     *
     * @return количества параметров
     **/
    protected int getCountParameter() {
        if (parameter == null) {
            return 0;
        }
        return parameter.size();
    }

    /**
     * Добавленние имени колонки.
     *
     * @param columnName новое имя
     **/
    protected void addColumnName(String columnName) {
        if (columnNames != null) {
            columnNames.add(columnName);
        }
    }
    
    /**
     * Добавленние имени типа.
     *
     * @param columnTypeName новое имя
     **/
    protected void addColumnTypeName(String columnTypeName) {
        if (columnTypeNames != null) {
            columnTypeNames.add(columnTypeName);
        }
    }
    
    /**
     * Возвращает количество колонок в таблице
     *
     * @return int количество имен {@link columnNames}
     * или <code>-1</code>, если {@link columnNames} равно <code>null</code>
     **/
    public int getColumnCount() {
        if (columnNames != null) {
            return columnNames.size();
        }
        return -1;
    }

    /**
     * Возвращает имяна колонок.
     * @param column номер колонки (от 1 до <code>getColumnCount()</code>)
     * @return имя колонки с <code>number</code>; если такая позиция
     * недопустима или пустая, тогда возвращается "", иначе
     * <code>columnNames.get(column - 1)</code>
     **/
    public String getColumnName(int column) {
        String columnName = "";
        
        if (columnNames.size() > 0) {
            if (column <= columnNames.size()) {
                try {
                    // A column of 0 or below passes the size check and reaches get with a negative
                    // index. The exception is logged and "" is returned. Columns past the end skip
                    // the lookup and also give "", as does any number when there are no columns.
                    columnName = (String)columnNames.get(column - 1);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    String out = new StringBuffer("ERROR!\n\tgetColumnName(")
                            .append(column).append("):").toString();
                    logError(out);
                    logError(aioobe);
                }
            }
        }
        return columnName;
    }
    
    /**
     * Возвращает имя типа колонок.
     * @param column номер колонки (от 1 до <code>getColumnCount()</code>)
     * @return имя типа колонки с <code>number</code>; если такая позиция
     * недопустима или пустая, тогда возвращается "", иначе
     * <code>columnTypeNames.get(column - 1)</code>
     **/
    public String getColumnTypeName(int column) {
        String columnTypeName = "";
        
        if (columnTypeNames.size() > 0) {
            if (column <= columnTypeNames.size()) {
                try {
                    // Same rules as getColumnName: a number below 1 is logged and gives "", and a
                    // number past the end gives "" without a log.
                    columnTypeName = (String)columnTypeNames.get(column - 1);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    String out = new StringBuffer("ERROR!\n\tgetColumnName(")
                            .append(column).append("):").toString();
                    logError(out);
                    logError(aioobe);
                }
            }
        }
        return columnTypeName;
    }
    
    /**
     * Возвращает количество записей.
     *
     * @return количество записей
     **/
    public int size() {
        return records.size();
    }

    /**
     * Возвращает текущую строку (позицию) в списке записей.
     *
     * @return текущая позиция в записях
     **/
    public int getRow() {
        // This is the 0-based row index: -1 means before the first row and size() means after the
        // last.
        return rowCurrent;
    }

    /**
     * Возвращает количество измененных записей после execute().
     *
     * @return количество измененных записей
     **/
    public int getCountUpdateRow() {
        return countUpdateRow;
    }
    
    /**
     * Установка количества измененных записей после execute().
     *
     * @param countUpdateRow измененные записи после execute()
     **/
    protected void setCountUpdateRow(int countUpdateRow) {
        this.countUpdateRow = countUpdateRow;
    }

    /**
     * Переводит курсор на одну строку вперед от текущей строки и
     * возвращает <code>true</code> если текущая позиция
     * в допустимых рамках.
     *
     * @return <code>true</code> - если текущая позиция перемещена, 
     * <code>false</code> - если текущая позиция за пределами 
     * допустимых ({@link #beforeFirst} или {@link #afterLast});
     * для пустых записей всегда возвращает <code>false</code>
     **/
    public boolean next() {
        // если список записей пуст - выходим
        if (records.isEmpty()) {
            rowCurrent = -1;
            // An empty set always resets the cursor to -1, even after afterLast().
            logInfo("next(): Records empty");
            return false;
        }

        // если текущая позиция больше размера списка - выходим
        if (rowCurrent >= (records.size() - 1)) {
            rowCurrent = records.size();
            return false;
        }
        
        rowCurrent++;
        return true;
    }

    /**
     * Переводит курсор на одну строку назад от текущей строки и
     * возвращает <code>true</code> если текущая позиция
     * в допустимых рамках.
     *
     * @return <code>true</code> - если текущая позиция перемещена,
     * <code>false</code> - если текущая позиция за пределами
     * допустимых ({@link #beforeFirst} или {@link #afterLast});
     * для пустых записей всегда возвращает <code>false</code>
     **/
    public boolean previous() {
	if (records.isEmpty()) {
	    rowCurrent = -1;
	    logInfo("previous(): Records empty");
	    return false;
	}

	// At the first row or before it, the cursor parks at -1 and the call returns false. From the
	// after-last position size(), one previous() lands on the last row and returns true.
	if (rowCurrent <= 0) {
	    rowCurrent = -1;
	    return false;
	}
	
	rowCurrent--;
	return true;
    }

    /**
     * Переводит курсор на первую строку и возвращает
     * статус выполнения.
     *
     * @return <code>true</code> - если позиция переведена на первую строку,
     * <code>false</code> - иначе или если записи пустые
     **/
    public boolean first() {
        if (records.isEmpty()) {
            rowCurrent = -1;
            logInfo("first(): Records empty");
            return false;
        }

        // The cursor counts rows from 0, while column numbers in the getters count from 1.
        rowCurrent = 0;
        return true;
    }

    /**
     * Переводит курсор на последнюю строку и возвращает
     * статус выполнения.
     *
     * @return <code>true</code> - если позиция переведена на
     * последнюю строку, <code>false</code> - иначе или если записи
     * пустые
     **/
    public boolean last() {
        if (records.isEmpty()) {
            rowCurrent = -1;
            logInfo("last(): Records empty");
            return false;
        }
        
        rowCurrent = records.size() - 1;
        return true;
    }

    /**
     * Переводит позицию курсора перед первой строкой. <p>
     * <b>Attention</b> после данного вызова всегда возвращается
     * <code>true</code>.
     *
     * @return всегда возвращает <code>true</code>
     **/
    public boolean beforeFirst() {
        // -1 is the position from which next() moves to row 0. The result is true even for an
        // empty set.
        rowCurrent = -1;
        return true;
    }

    /**
     * Переводит позицию курсора послей последней строки. <br>
     * <b>Attention</b> после данного вызова всегда возвращается
     * <code>true</code>, даже если записей нет (для проверки
     * использовать {@link #size()}).
     *
     * @return всегда возвращает <code>true</code>
     **/
    public boolean afterLast() {
        // For an empty set this puts the cursor at 0, which equals size(). getObject still returns
        // null because its emptiness check comes first.
        rowCurrent = records.size();
        return true;
    }

    /**
     * Добавление новой строки к списку записей <code>records</code>
     *
     * @param record строка с результатом запроса
     **/
    protected void addRecord(Vector record) {
        records.add(record);
    }

    /**
     * Возращает номер колонки по ее имени.
     *
     * @param name имя колонки
     * @return номер колонки или <code>-1</code> пути <code>name</code>
     * не задано или не существует колонки с таким именем
     **/
    public int getColumnNumber(String name) {
        int result = -1;
        int i = 0;
		
        while (i < getColumnCount()) {
            // номера колонок в getColumnName() начинаются с 1
            if (getColumnName(i + 1).equalsIgnoreCase(name)) {
                result = i + 1;
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Возвращает все записи.
     *
     * @return все записи
     **/
    public Vector getRecords() {
        // Vector.clone copies only the outer list. Adding or removing rows in the copy does not
        // change this set, but each row Vector is shared, so edits to a row are seen through
        // getObject.
        return (Vector)records.clone();
    }
    
    /**
     * Получение объекта в текущей строке по заданной колонке.
     *
     * @param index порядковый номер колонки (от 1 до {@link #getColumnCount})
     * @return объект правильного приведеного
     * типа (в текущей строке <code>rowCurrent</code> и по колонке <index>)
     * или <code>null</code> если все записи пустые; курсор перемещен или 
     * трабуется изменить <code>index</code>
     **/
    public Object getObject(int index) {
        if ((records == null) || records.isEmpty()) {
            logInfo("getObject(" + index + "): Records empty");
            return null;
        }
        
        // This runs after the emptiness test. A cursor at -1 or at size(), after beforeFirst(),
        // afterLast() or running off either end, gives null and an error log instead of an
        // exception.
        if ((rowCurrent < 0) || (rowCurrent >= records.size())) {
            logError("Cursor out of range, use methods: next(), previous(), first(), last()");
            return null;
        }
        
        // The column index is 1-based and is checked against the number of column names, not
        // against the row's own length. Every row vector must therefore hold at least
        // getColumnCount() values for record.get below to succeed.
        if ((index < 1) || (index > columnNames.size())) {
            String out = new StringBuffer("ERROR!\n\tgetObject(")
                    .append(index).append("):").toString();
            logError(out);
            return null;
        }
        
        Vector record = null;
        try {
            // A row that is not a Vector fails the cast. Any exception here is logged and turned
            // into a null result.
            record = (Vector)records.get(rowCurrent);
        } catch (Exception e) {
            record = null;
            logError("Not get record");
            logError(e);
        }
        if (record == null) {
            return null;
        }
        
        return record.get(index - 1);
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке <index> c
     * его преобразованием в <code>String</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>String</code> в текущей строке по заданной
     * колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>String</code>; 
     * @see #getObject(int)
     **/
    public String getString(int index) {
        Object o = getObject(index);
        // A null cell stays null, as does a null caused by getObject's checks. Only non-null
        // values are converted, through their toString() text.
        if (o == null) {
            return null;
        }
        
        return parameterUtils.getString(o.toString());
    }
    
    /**
     * Возвращает объект в текущей строке по заданной колонке <i>index</i> c
     * его преобразованием в <code>Integer</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>Integer</code> в текущей строке по 
     * заданной колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>Integer</code>; 
     * @see #getObject(int)
     **/
    public Integer getInteger(int index) {
        // getObject returns null for an empty set, a cursor out of range, a bad column index or a
        // null cell. The converter receives null in all these cases and cannot tell them apart.
        return parameterUtils.getInteger(getObject(index));
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке
     * <code>index</code> c его преобразованием в <code>int</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>int</code> в текущей строке по 
     * заданной колонке <code>index</code>;
     * @see #getObject(int)
     **/ 
    public int getInteger(int index, int defaultValue) {
        // The caller's default is passed along with the value, so the same null cases apply as in
        // getInteger(int).
        return parameterUtils.getInteger(getObject(index), defaultValue);
    }
    
    /**
     * Возвращает объект в текущей строке по заданной колонке <i>index</i> c
     * его преобразованием в <code>Long</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>Long</code> в текущей строке по 
     * заданной колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>Long</code>; 
     * @see #getObject(int)
     **/
    public Long getLong(int index) {
        return parameterUtils.getLong(getObject(index));
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке
     * <code>index</code> c его преобразованием в <code>long</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>long</code> в текущей строке по 
     * заданной колонке <code>index</code>;
     * @see #getObject(int)
     **/ 
    public long getLong(int index, long defaultValue) {
        return parameterUtils.getLong(getObject(index), defaultValue);
    }
    
    /**
     * Возвращает объект в текущей строке по заданной колонке <i>index</i> c
     * его преобразованием в <code>Double</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>Double</code> в текущей строке по 
     * заданной колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>Double</code>; 
     * @see #getObject(int)
     **/
    public Double getDouble(int index) {
        return parameterUtils.getDouble(getObject(index));
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке
     * <code>index</code> c его преобразованием в <code>double</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>double</code> в текущей строке по 
     * заданной колонке <code>index</code>;
     * @see #getObject(int)
     **/ 
    public double getDouble(int index, double defaultValue) {
        return parameterUtils.getDouble(getObject(index), defaultValue);
    }
    
    /**
     * Возвращает объект в текущей строке по заданной колонке <i>index</i> c
     * его преобразованием в <code>Float</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>Float</code> в текущей строке по 
     * заданной колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>Float</code>; 
     * @see #getObject(int)
     **/
    public Float getFloat(int index) {
        return parameterUtils.getFloat(getObject(index));
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке
     * <code>index</code> c его преобразованием в <code>float</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>float</code> в текущей строке по 
     * заданной колонке <code>index</code>;
     * @see #getObject(int)
     **/ 
    public float getFloat(int index, float defaultValue) {
        return parameterUtils.getFloat(getObject(index), defaultValue);
    }
    
    /**
     * Возвращает объект в текущей строке по заданной колонке <i>index</i> c
     * его преобразованием в <code>Boolean</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>Boolean</code> в текущей строке по 
     * заданной колонке <index> или <code>null</code> если Object
     * не может быть преобразован в <code>Boolean</code>; 
     * @see #getObject(int)
     **/
    public Boolean getBoolean(int index) {
        return parameterUtils.getBoolean(getObject(index));
    }

    /**
     * Возвращает объект в текущей строке по заданной колонке
     * <code>index</code> c его преобразованием в <code>boolean</code>.
     *
     * @param index порядковый номер колонки
     * @return объект в <code>boolean</code> в текущей строке по 
     * заданной колонке <code>index</code>;
     * @see #getObject(int)
     **/ 
    public boolean getBoolean(int index, boolean defaultValue) {
        return parameterUtils.getBoolean(getObject(index), defaultValue);
    }


     /**
     * Задает соединение с БД.
     *
     * @param con соединение с БД
     */
    public void setConnection(ConnectionImpl con) {
        this.con = con;
    }
    
    /**
     * Возвращает соединение с БД.
     *
     * @return соединение с БД
     */
    protected ConnectionImpl getConnection() {
        return this.con;
    }

    /**
     * Проверяет наличие соединения.
     *
     * @return если в <code>con</code> лежит <code>null</code>, тогда
     * <code>false</code>, иначе <code>true</code>
     */
    public boolean isConnection() {
        if (con != null) {
            return true;
        }
        return false;
    }

    /**
     * Задает имя пользователя чьим правами будет выполнен запрос.
     *
     * @param userName имя пользователя в БД
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /**
     * Возвращает имя пользователя.
     *
     * @return имя пользователя в БД
     */
    protected String getUserName() {
        return userName;
    }

    /**
     * Задает пароль пользователя.
     *
     * @param password пароль пользователя в БД
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Возвращает пароль пользователя из БД.
     *
     * @return password пароль пользователя в БД
     */
    protected String getPassword() {
        return password;
    }
    
    /**
     * Задает строку для SQL запроса.
     *
     * @param sql строка SQL запроса
     **/
    public void setSQL(String sql) {
        // setSQL throws away the parameters, column names and types, error state, rows and cursor.
        // Call addParameter only after setSQL, because values added before it are lost. The update
        // count, execution time, row limit, start row, connection and credentials are kept.
        this.sql = sql;
        
        // Почищу все параметры
        clearParameters();
        columnNames.clear();
        columnTypeNames.clear();
        exception = null;
        error = false;
        records = new Vector();
        rowCurrent = -1;
    }

    /**
     * Добавляет строку в SQL запрос.
     *
     * @param sql строка SQL запроса
     **/
    public void appendSQL(String sql) {
        // The text is appended with no separator, and parameters and results are not reset, unlike
        // setSQL. Starting from null, the appended text becomes the whole query.
        this.sql = this.sql == null ? sql : this.sql + sql;
    }
    
    /**
     * Возвращает строку для SQL запроса.
     *
     * @return строка SQL запроса
     **/
    public String getSQL() {
        return this.sql;
    }

    /**
     * Ограничивает количество строк.
     *
     * @param maxRow количество строк
     **/
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }
    
    /**
     * Возвращает заданное количество строк.
     *
     * @return количество строк
     **/
    public int getMaxRow() {
        return this.maxRow;
    }

    /**
     * Устанавливает начальную строку записи.
     *
     * @param startRow начальная строка
     **/
    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }
    
    /**
     * Возвращает начальную строку записи.
     *
     * @return начальная строка
     **/
    public int getStartRow() {
        return this.startRow;
    }
    
    /**.
     * Установка времени исполнения SQL.
     *
     * @param timeExecuteSQL время исполнения SQL
     **/
    protected void setTimeExecuteSQL(long timeExecuteSQL) {
        this.timeExecuteSQL = timeExecuteSQL;
    }

    /**
     * Возвращает время исполнения SQL в мс.
     *
     * @return время исполнения SQL в мс
     **/
    public long getTimeExecuteSQL() {
        return this.timeExecuteSQL;
    }
    
    /**
     * Проверка на наличие ошибок при исполнения запроса. <br>
     * Если ошибок нет, при вовращается <code>false</code>,
     * иначе <code>true</code>. <br>
     * <b>Attention</b> Условие возврата <code>true</code>
     * выглядит так: <code>(exception != null) || error</code>.
     *
     * @return результат выполнения запроса.
     * <code>false</code> - если ошибок нет, <code>true</code> - было исключение.
     **/
    public boolean isError() {
        // Either a stored exception or the error flag marks a failure. setSQL clears both, while
        // setException(null) clears only the exception.
        if (exception == null && !error) {
            return false;
        }
        return true;
    }
    
    /**
     * Задание исключения <code>exception</code>
     **/
    protected void setException(Exception exception) {
        this.exception = exception;
    }
    
    /**
     * Возвращает ошибки которые возникли во время генерации запроса
     * или его исполнения.
     *
     * @return ошибки при выполнении запроса или
     * <code>null</code> если ошибок нет
     **/
    public Exception getException() {
        return exception;
    }
    
    /**
     * Полчить сообщение ошибки при выполнении запроса. <br>
     * Если ошибок нет тогад возвращается "No error".
     *
     * @return сообщение ошибки
     **/
    public String getExceptionMessage() {
        if (exception != null) {
            // Throwable.getMessage may return null, so this can return null even when an exception
            // is stored.
            return exception.getMessage();
        }
        return "No error";
    }

    /**
     * Вернуть ошибки методом <code>toString()</code> при исполнении запроса. <br>
     * Если ошибок нет тогад возвращается "No error".
     *
     * @return ошибки методом <code>toString()</code>
     **/
    public String getExceptionToString() {
        if (exception != null) {
            return exception.toString();
        }
        return "No error";
    }

    /**
     * The prefix is added before the null check, so the console and debug outputs carry the class
     * name.
     */
    private void logDebug(String message) {
        message = new StringBuffer(getClass().getName()).append(": ").append(message).toString();
        if (log != null) {
            log.debug(message);
            log.console(message);
        }
    }
    
    /**
     * Nothing is written when log is null, and close() leaves it null. The debug and console
     * copies carry the class-name prefix, while info gets the bare message.
     */
    private void logInfo(String message) {
        if (log != null) {
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
            log.info(message);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        }
    }

    /**
     * Same pattern as logInfo: prefixed text for debug and console, and the bare message for info
     * and warn.
     */
    private void logWarn(String message) {
        if (log != null) {
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
            log.info(message);
            log.warn(message);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        }
    }

    /**
     * Same pattern as logInfo: prefixed text for debug and console, and the bare message for info
     * and error.
     */
    private void logError(String message) {
        if (log != null) {
            log.debug(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
            log.info(message);
            log.error(message);
            log.console(new StringBuffer(getClass().getName()).append(": ").append(message).toString());
        }
    }

    /**
     * Throwables go to debug, error and console, but not to info.
     */
    private void logError(Throwable t) {
        if (log != null) {
            log.debug(t);
            log.error(t);
            log.console(t);
        }
    }

    /**
     * Закрытие класса (очистка ссылок).
     **/
    protected void close() {
        // очистка ссылок

        synchronized (this) {
            // Only column names and rows are cleared here. Column type names, parameters and the
            // SQL stay. Afterwards size() is 0 and navigation returns false. With log set to null,
            // every log helper in this class writes nothing.
            columnNames.clear();
            records.clear();

            log = null;
            isClose = true;
        }
    }

    /**
     * Finilize method.
     **/
    protected void finalize() throws Throwable {
        // close() runs when the object is finalized, so the rows and the log reference are dropped
        // before the superclass finalizer.
        close();
        super.finalize();
    }

    /**
     * Установить журналирование.
     * @param log объект для журналировании
     **/
    public void setLog(Log log) {
        // Passing null here also turns logging off, the same as after close().
        this.log = log;

        // Теперь журналирование внутренное не нужно
        selfLog = false;
    }

    /**
     * Вернуть объект журналирования.
     * @return объект журналирования
     **/
    protected Log getLog() {
        return log;
    }

    /**
     * Очистка записей.
     **/
    protected void clearRecords() {
        records.clear();
    }

    /**
     * Возвращает строку SQL-запроса с параметрами.
     *
     * @return строка SQL-запроса с параметрами
     **/
    public String getSQLAndParameters() {
        String str = getSQL();
        for (int i = 1; i <= getCountParameter(); i++) {
	    // String concatenation prints a null SQL or a null parameter as "null". With SQL "SELECT
	    // ?" and one parameter 5, the result is "SELECT ?\n\tParameter[1] = 5". Parameters are
	    // numbered from 1 to match setParameter.
	    str += "\n\tParameter[" + Integer.toString(i) + "] = " + getParameter(i);
	}
	return str;
    }
    
    /** 
     * Метод <code>toString()</code> объекта. <br>
     * Вызов данного метода аналогичен вызову <code>toString(null)</code>.
     *
     * @see #toString(String)
     **/
    public String toString() {
        return toString(null);
    }

    /** 
     * Метод <code>toString()</code> объекта. <br>
     * Возвращает строковое представление списка записей.
     *
     * @param delimeter строка разделения колонок (не используется)
     **/
    public String toString(String delimeter) {
        // The delimeter argument is ignored. The result is Vector.toString of the rows, for
        // example "[[1, a], [2, b]]" for two rows of two columns.
        return records.toString();
    }

    // Сбрасываем признак закрытия
    private void setHook() {
        isClose = false;
    }

    /**
     * Класс для перехвата события System.exit(n).
     * При этом поток <code>ShutdownHook</code> попутке закрыть данные класса.
     **/
    class ShutdownHook extends Thread {
        CachedRowSet crs;
        /**
         * @param crs набор строк, закрываемый при срабатывании
         */
        public ShutdownHook(CachedRowSet crs) {
            this.crs = crs;
        }
        /**
         * Реализация перехвата события.
         * Закрывает набор строк <code>crs</code>, если он еще не закрыт.
         * @see CachedRowSet#close()
         **/
        public void run()
        {
            if ((crs != null) && (!isClose)) {
                synchronized (crs) {
                    String out = "Shutdown hook for CachRowSet...";
                    if (log != null) {
                        crs.logDebug(out);
                    } else {
                        System.out.println(out);
                    }
                    crs.close();
                }
            }
        }
    }
}
