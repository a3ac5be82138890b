package ru.brarenia.zos.smf;

/** 
 * Класс констант 
 * 
 */
public final class Constants
{
	
//	 Символ разделителя для свойств класса
	protected static final String DELIMETER = ",";
	
//	 Постоянный префикс для имен свойств триплетов
	protected static final String PREFIX_TRIPLET = "triplet";
	
//	 Постоянный префикс для имен свойств полей
	protected static final String PREFIX_FILED = "field";
	
	 // Постоянный префикс для имен подтипов
	protected static final String PREFIX_SUBTYPE = "subtype";
	
	 // Постоянный постфикс для полей типа
	protected static final String POFIX_TRIPLET_OFFSET = ".offset";
	
	// Постоянный postfix для полей типа
	protected static final String POFIX_TRIPLET_LENGTH = ".length";
	
	// Постоянный postfix для полей типа
	protected static final String POFIX_TRIPLET_NUMBER = ".number";
	
	// Постоянный postfix для полей типа
	protected static final String POFIX_TRIPLET_FIELD = ".field";
	
	// Постоянный postfix для полей типа
	protected static final String POFIX_DESCRIPTION = ".description";
	
	 // Постоянное имя поля Тип записи свойств Заголовка
	protected static final String NAME_FIELD_RECORD_TYPE = "Record type";
	
	 // Постоянное имя поля Подтип записи свойств Заголовка
	protected static final String NAME_FIELD_RECORD_SUBTYPE = "Record subtype";
	
	 // Постоянный префикс для имени папки
	protected static final String PREFIX_DIRECTORY_SMF = "prefixDirectory";
	
//	 Постоянное имя свойств Заголовков
	protected static final String NAME_PROPERTIES_HEADER = "nameProperties.header";
	
	 // Постоянное имя свойств Подтипов
	protected static final String NAME_PROPERTIES_SUBTYPE = "nameProperties.subtype";
	
	// Свойств Кодировки
	protected static final String ENCODING = "encoding";
	
//	 Свойств Разделитля бинарных данных
	protected static final String DELIMETER_BINARY = "delimeter.Binary";
	
//	 Свойств Разделитля гексовых данных
	protected static final String DELIMETER_HEX = "delimeter.Hex";
	
//	 Свойств Формата времени
	protected static final String FORMAT_TIME = "format.Time";
	
//	 Свойств Формата даты
	protected static final String FORMAT_DATE = "format.Date";
	
	// Типы данных
	protected static final String TEXT = "T";
	
	protected static final String INTEGER = "I";
	
	protected static final String SHORT = "S";
	
	protected static final String HEX = "H";
	
	protected static final String BINARY = "B";
	
	protected static final String BYTE = "BT";
	
	protected static final String LONG = "L";
	
	protected static final String IP = "IP";
	
	protected static final String DATE = "DT";
	
	protected static final String TIME = "TM";
	
//	 Строка заголовка
	protected static final int HEADER = 0;
	
//	 Строка подтипа
	protected static final int SUBTYPE = 1;
	
//	 Строка триплета
	protected static final int TRIPLET = 3;
	
//	 Строка поля (смещение)
	protected static final int FIELD_OFFSET = 0;
	
//	 Строка поля (наименование)
	public static final int FIELD_NAME = 1;
	
//	 Строка поля (размер)
	protected static final int FIELD_SIZE = 2;
	
//	 Строка поля (формат)
	protected static final int FIELD_FORMAT = 3;
	
//	 Строка поля (значение)
	public static final int FIELD_VALUE = 4;
	
//	 Строка поля (описание)
	public static final int FIELD_DESCRIPTION = 5;

}
