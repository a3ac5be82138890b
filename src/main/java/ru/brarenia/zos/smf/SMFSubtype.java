package ru.brarenia.zos.smf;

import java.util.Vector;

import ru.brarenia.data.Records;
import ru.brarenia.logged.Log;
import ru.brarenia.util.BytesUtils;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.Properties;

/**
 * Класс для хранения данных в формате .smf файла (отдельный subtype в record).
 *
 */
public class SMFSubtype extends Records {

	int countTriplets;
	String encoding;
	Properties prop;
	int length;
	Log log;
	Vector subtypeHeader;
	
	
	/**
	 * prop starts as the file listing the subtypeN lines; load replaces it with that subtype's own
	 * file, so getProperties returns that file afterwards.
	 */
	protected SMFSubtype(Properties prop,Log log){
		
		this.prop=prop;
		this.log=log;
		
		countTriplets=0;
		subtypeHeader=new Vector();
		length=0;
		
	}
	
	
	private void logError(String error){
		log.debug(error);
		log.error(error);
		log.console(error);
	}
	
	private void logError(Throwable error){
		log.debug(error);
		log.error(error);
		log.console(error);
	}
	
	/**
	 * Количество триплетов в данном subtype
	 */
	protected int countTriplets(){ return countTriplets;	}
	
	/**
	 * Получить properties для данного subtype
	 */
	protected Properties getProperties(){ return prop; 	}
	
	/**
	 * Получить название subtype
	 */
	public Object getSubtypeName() { 
		// Index 0 holds the subtype number from the matching subtypeN line and index 1 its name;
		// null before a successful load or if the line has only one item.
		if(subtypeHeader.size()>1){
			return subtypeHeader.get(1); 
		}
		return null;
	}
	
	/**
	 * Длина subtype
	 */
	public int length(){ return length; }
	
	
	/**
	 * Заполнить данные subtype на основании данных, из file properties
	 * @param data - набор байтов, хранящий данные
	 * @param offset - смещение в data, относительно которого идет вычисление offset
	 * @param propMain - настройки main файла
	 * @param subtype - номер subtype, информации по которому необходимо получить
	 */
	protected boolean load(byte[] data, int offset, Properties propMain,int subtype){
		
		if(propMain==null){
			logError("Main file properties = NULL");
			return false;
		}
		
		// Получаем кодировку
		encoding=propMain.getString("encoding");
		
		// Получаем шаблоны форматирования
		String delimeterBinary=propMain.getString("delimeter.Binary");	// разделитель между байтами в бинарном выводе
		String delimeterHex=propMain.getString("delimeter.Hex");		// разделитель между байтами в hex выводе
		String formatDate=propMain.getString("format.Date");			// шаблон для вывода Date
		String formatTime=propMain.getString("format.Time");			// шаблон для вывода Time
		
		
		// Получаем название subtype
		Parameter param=new Parameter();	// вспом. класс для привидения типов
		String fieldLine;
		String strMas[];
		int i=1; // нумерация subtype в файле properties начинается с 1
		// The scan stops at the first missing subtypeN key, so numbering must have no gaps; the
		// first line whose leading item parses to subtype wins.
		for(
				fieldLine=prop.getString("subtype"+i); 
				fieldLine!=null; 	
				fieldLine=prop.getString("subtype"+i)
		){
			
			// Парсим запись в конфигурационном файле, представим ее в виде String[]
			strMas=fieldLine.split(",");
			if(strMas==null){
				logError("String not split");
				return false;
			}

			// Проверяем, попался ли нам искомый subtype
			if(param.getInteger(strMas[0],-1)==subtype){
				
				// Разбираем нужный найденный subtype на заголовки и заносим их в Vector
				for(int j=0;j<strMas.length;j++){	subtypeHeader.add(strMas[j]);		}
				break;
			}
			
			
			i++;
		}
		// не смогли найти описание подтипа
		if(subtypeHeader.size()==0){
			logError("In file properties \""+prop.getNameFile()+"\" not found description subtype #"+subtype);
			return false;
		}
		
		// Теперь получаем данные из второго файлового properties (subtypeN.properties)
		String nameProp=prop.getNameFile();
		// Inserts the subtype number before the last dot of the file name, e.g. "smf.properties"
		// with subtype 30 gives "smf30.properties". The name must contain a dot, or substring
		// throws.
		prop=new Properties(nameProp.substring(0,nameProp.lastIndexOf("."))+subtype+nameProp.substring(nameProp.lastIndexOf(".")));

		// не смогли открыть файл properties
		if(!prop.isLoad()){
			String out="File properties \""+prop.getNameFile()+"\" not found or not open";
			logError(out);
			return false;
		}
		
				
		int offsetData;	
		int lengthData;
		String nameData;
		String format;
		// Each fieldK line yields one record of offset, name, size, format, value and description,
		// in that order; readers index it with Constants.FIELD_*, so the addField order must not
		// change.
		fieldLine=prop.getString("field1");
		length=0;
		for(
				i=1;
				fieldLine!=null;
				i++,fieldLine=prop.getString("field"+i)
		){
			
			// Парсим запись в конфигурационном файле, представим ее в виде String[]
			strMas=fieldLine.split(",");
			if(strMas==null){
				logError("String not split");
				return false;
			}
			if(strMas.length<4){
				logError("String not include 4 elements: \n"+fieldLine);
				return false;
			}
			
			
		/** Смотрим, какие данные необходимо перевести **/
			// смещение данных
			offsetData=param.getInteger(strMas[Constants.FIELD_OFFSET],-1); 
			
			// -1 marks a parse failure, so an offset written as -1 is rejected too; other negative
			// values pass.
			if(offsetData==-1){
				logError("Parameter \"Offset\" not type INTEGER: "+strMas[Constants.FIELD_OFFSET]);
				return false;
			}
			
			addRecord();// добавляем запись
			addField(new Integer(offsetData));	// и заносим в нее данные о смещении
		// ----
			
			
			// Получаем имя структуры данных
			nameData=param.getString(strMas[Constants.FIELD_NAME].trim(),"");
			addField(nameData); // заносим в запись данные о имени структуры
		// ---
			
			
			// Получаем длину этой структуры данных
			lengthData=param.getInteger(strMas[Constants.FIELD_SIZE].trim(),-1); 
			if(lengthData==-1){
				logError("Parameter \"Size\" not type INTEGER: "+strMas[Constants.FIELD_SIZE]);
				return false;
			}
			
			// Keeps the end of the last listed field, e.g. offset 20 and size 4 give 24, so fields
			// must be listed by ascending offset for this to be the subtype length.
			length=offsetData+lengthData;
			
			addField(new Integer(lengthData)); // заносим в запись данные о длине структуры
		// ---------
			
			
			// Форматируем, получаем строковое представление данных
			format=strMas[Constants.FIELD_FORMAT].trim(); 
			addField(format); // заносим в запись формат строкового представления данных
			
			
	// Formats: тут заносим форматы, которые умеет распознать программа      ---------------------------
			if(
				format.equals("B")		// Binary
			){
				addField(BytesUtils.toBinaryString(data,offset+offsetData,lengthData,delimeterBinary));
			}else
			if(
				format.equals("BT")		// Byte
			){
				addField(new Integer(BytesUtils.oneByteToInt(data,offset+offsetData)));
			}else
			if(
				format.equals("S")		// Short - 16bit
			){
				addField(new Integer(BytesUtils.twoBytesToInt(data,offset+offsetData)));
			}else
			if(
				format.equals("I") 		// Integer - 32bit
			){
				addField(new Integer(BytesUtils.fourBytesToInt(data,offset+offsetData)));	
			}else
			if(
				format.equals("L")		// Long - 64bit
			){
				addField(new Long(BytesUtils.eightBytesToLong(data,offset+offsetData)));
			}else
			if(
				format.equals("T") 		// string
			){
				addField(BytesUtils.toString(data,offset+offsetData,lengthData,encoding));
			}else
			if(
				format.equals("DT")		// Date Time
			){
				addField(BytesUtils.toDateString(data,offset+offsetData,lengthData,formatDate));
			}else
			if(
				format.equals("TM")		// Time
			){
				addField(BytesUtils.toTimeString(data,offset+offsetData,lengthData,formatTime));
			}else
			if(
				format.equals("H")      // Hex Format
			){
				addField(BytesUtils.toHexString(data,offset+offsetData,lengthData,delimeterHex));
			}else
			if(
				format.equals("IP")		// IP адрес
			){
				addField(BytesUtils.toIPString(data,offset+offsetData,lengthData));		
			}else{
				logError("Parameter \"Format\" unknow: "+strMas[Constants.FIELD_FORMAT]);
				return false;
			}
			
	// Formats:     ---------------------------------------------------------------------------------------

			// Теперь получаем описание structure из second file properties (subtypeN.properties)
			addField(prop.getString("field"+i+".description"));
			

		}
		
		// Теперь определим количество триплетов в subtype
		countTriplets=0;
		// Counts tripletK.offset keys in the subtype file from 1 up to the first gap.
		while(prop.getString("triplet"+(countTriplets+1)+".offset")!=null)
			countTriplets++;
		
		return true;
	}
	
	
}
