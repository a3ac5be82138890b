package ru.brarenia.zos.smf;

import ru.brarenia.data.Records;
import ru.brarenia.logged.Log;
import ru.brarenia.util.BytesUtils;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.Properties;

/**
 * Класс для храненения данных о triplet в record (subtype)
 *
 */
public class SMFTriplet extends Records {
	private String tripletName;
	private String tripletDescription;
	private int count;
	private int length;
	/**
	 * Header rows, one per tripletN.fieldK line, in the SMFSubtype column layout; the value column
	 * is null because values differ per repeat and sit in this object's own records.
	 */
	private Records recordsHeader;
	private Properties prop;
	private String encoding;
	private Log log;
	
	
	/**
	 * prop must be the per-subtype file that holds the tripletN.* keys.
	 */
	protected SMFTriplet(Properties prop,Log log){
		this.prop=prop;
		this.log=log;
		recordsHeader=new Records();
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
	 * Количество повторений данного триплета в записи о subtype
	 */
	public int count(){
		// Taken from the subtype field named by tripletN.number; below 1 means no repeat records.
		return count;
	}
	
	/**
	 * Получить нужное описание поля структуры записи
	 * @param indexField - номер искомого поля
	 */
	public String getDescriptionField(int indexField){
		// indexField is 0-based, so tripletN.fieldK is index K-1.
		return (String)recordsHeader.getField(indexField,Constants.FIELD_DESCRIPTION);
	}
	
	/**
	 * Получить нужное название поля структуры записи
	 * @param indexField - номер искомого поля
	 */
	public String getNameField(int indexField){
		return (String)recordsHeader.getField(indexField,Constants.FIELD_NAME);
	}
	
	/**
	 * Получить название триплета
	 */
	public String getTripletName(){
		return tripletName;
	}

	
	/**
	 * Получить описание триплета
	 */
	public String getTripletDescription(){	return tripletDescription;	}
	
	/**
	 * Длина триплета
	 */
	public int length(){	return length;	}
	
	/**
	 * Заполнить данные о триплете на основании данных, из file properties
	 * @param data - набор байтов, хранящий данные
	 * @param triplet - номер триплета, в котором необходимо искать параметры offset, length, number
	 * @param offset - смещение в data, относительно которого идет вычисление offset
	 * @param propMain - настройки main файла
	 * @param recordSubtype - объект, содержащий данные о subtype
	 */
	protected boolean load(byte[] data,int triplet,int offset,Properties propMain,Records recordSubtype){
		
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
		
		
		Parameter param=new Parameter(); // вспом. класс для привидения типов
		
		/** Определим параметры offset, length, number для триплета */
		
		// offset triplet
		String fieldTripletOffset=prop.getString("triplet"+triplet+".offset"); 
		if(fieldTripletOffset==null){	// offset триплета в записи не описан
			logError("Parameter \"triplet"+triplet+".offset\" not found. File proprties: "+prop.getNameFile());
			return false;
		}
		
		
		// length triplet
		String fieldTripletLength=prop.getString("triplet"+triplet+".length"); 
		if(fieldTripletLength==null){	// length триплета в записи не описан
			logError("Parameter \"triplet"+triplet+".length\" not found. File proprties: "+prop.getNameFile());
			return false;
		}
		
		// number triplet
		String fieldTripletNumber=prop.getString("triplet"+triplet+".number"); 
		if(fieldTripletNumber==null){	// number триплета в записи не описан
			logError("Parameter \"triplet"+triplet+".number\" not found. File proprties: "+prop.getNameFile());
			return false;
		}
		
		// разбираем offset triplet
		int fieldIndex=param.getInteger(fieldTripletOffset.substring(
				(fieldTripletOffset.indexOf("field")+"field".length()),
				fieldTripletOffset.length()),-1
			);
		// Each of the offset, length and number keys names a subtype field as "fieldK"; the digits
		// after "field" form a 1-based index, e.g. "field5" reads subtype record 4.
		if(fieldIndex==-1){
			logError("Not cut INTEGER form parameter \""+fieldTripletOffset+"\"");
			return false;
		}
		int offsetTriplet=param.getInteger(recordSubtype.getField(fieldIndex-1,Constants.FIELD_VALUE),-1);
		// A -1 offset is only logged; the range check below rejects it when number is above zero.
		if(offsetTriplet==-1){
			logError("Not valid value \""+fieldTripletOffset+"\"");
		}
		
		// разбираем length triplet
		fieldIndex=param.getInteger(fieldTripletLength.substring(
				(fieldTripletLength.indexOf("field")+"field".length()),
				fieldTripletLength.length()),-1
			);
		if(fieldIndex==-1){
			logError("Not cut INTEGER form parameter \""+fieldTripletLength+"\"");
			return false;
		}
		int lengthTriplet=param.getInteger(recordSubtype.getField(fieldIndex-1,Constants.FIELD_VALUE),-1);
		// Likewise a -1 length is only logged and is caught by the range check when number is
		// above zero.
		if(lengthTriplet==-1){
			logError("Not valid value \""+fieldTripletLength+"\"");
		}

		// разбираем number triplet
		fieldIndex=param.getInteger(fieldTripletNumber.substring(
				(fieldTripletNumber.indexOf("field")+"field".length()),
				fieldTripletNumber.length()),-1
			);
		if(fieldIndex==-1){
			logError("Not cut INTEGER form parameter \""+fieldTripletNumber+"\"");
			return false;
		}
		int numberTriplet=param.getInteger(recordSubtype.getField(fieldIndex-1,Constants.FIELD_VALUE),-1);
		if(numberTriplet==-1){
			logError("Not valid value \""+fieldTripletNumber+"\"");
			return false;
		}
		
		
		// формируем проверку что все offset, length, number триплета
		// не выходят за пределы массива
		if(numberTriplet>0 && (offsetTriplet<0 || lengthTriplet<0 ||
				(long)offsetTriplet+(long)lengthTriplet*numberTriplet>data.length)){
			// All repeats must fit: offset + length*number may not exceed data.length, summed in
			// long so large values cannot wrap; e.g. offset 100, length 20, number 3 need 160
			// bytes. The offset indexes data directly.
			logError("Not valid offset, length and length data");
			return false;
		}
		
		// расчитываем количество повторений данного триплета и добавляем Records
		// для хранения данных
		count=numberTriplet;
		// One record per repeat. With count below 1 none are made, the per-field range check and
		// conversion are skipped and an unknown format goes unnoticed, but header rows are still
		// built.
		for(int i=0;i<count;i++){ addRecord();	}
		
		
		// сохраняем оставшееся информацию по триплету
		tripletName="triplet"+triplet;
		tripletDescription=prop.getString("triplet"+triplet+".description");
		
		
		/** Смотрим, какие данные в этом триплете необходимо перевести и переводим 
		 * внутри count - это количество повторений данного триплета
		 * 
		 */
		
		int offsetData;	// смещение данных в триплете
		int lengthData;		// длина данных в триплете
		String nameData;		// имя структуры куда собираются эти данные
		String format;		// формат куда переводятся данные в триплете
		
		length=0;
		// Field offsets in tripletN.fieldK lines are relative to the start of one repeat; lines
		// are read until the first missing K.
		int i=1;
		String fieldLine=prop.getString("triplet"+triplet+".field"+i);
		String strMas[];
		for(
				;
				fieldLine!=null;
				i++,fieldLine=prop.getString("triplet"+triplet+".field"+i)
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
			
			if(offsetData==-1){
				logError("Parameter \"Offset\" not type INTEGER: "+strMas[Constants.FIELD_OFFSET]);
				return false;
			}
			
			recordsHeader.addRecord();// добавляем запись
			recordsHeader.addField(new Integer(offsetData));	// и заносим в нее данные о смещении
		// ----
			
			
			// Получаем имя структуры данных
			nameData=param.getString(strMas[Constants.FIELD_NAME].trim(),"");
			recordsHeader.addField(nameData); // заносим в запись данные о имени структуры
		// ---
			
			
			// Получаем длину этой структуры данных
			lengthData=param.getInteger(strMas[Constants.FIELD_SIZE].trim(),-1); 
			if(lengthData==-1){
				logError("Parameter \"Size\" not type INTEGER: "+strMas[Constants.FIELD_SIZE]);
				return false;
			}
			
			// End of the last listed field within one repeat, not lengthTriplet; e.g. field offset
			// 4 and size 8 give 12.
			length=offsetData+lengthData;
			
			if(count>0 && ((long)offsetTriplet+offsetData<0 ||
					(long)offsetTriplet+offsetData+(long)lengthTriplet*(count-1)+lengthData>data.length)){
				logError("Not valid offset, length and length data");
				return false;
			}
			
			recordsHeader.addField(new Integer(lengthData)); // заносим в запись данные о длине структуры
		// ---------
			
			
			// Форматируем, получаем строковое представление данных
			format=strMas[Constants.FIELD_FORMAT].trim(); 
			recordsHeader.addField(format); // заносим в запись формат строкового представления данных
			
			
		// Formats: тут заносим форматы, которые умеет распознать программа    ---------------------------
			//промежуточная ячейка
			recordsHeader.addField(null);
			
			// The null added just before keeps the description at Constants.FIELD_DESCRIPTION.
			// Repeat j starts at offsetTriplet + lengthTriplet*j, and its values go to record j.
			for(int j=0;j<count;j++){
				if(
					format.equals("B")		// Binary
				){
					addField(j,BytesUtils.toBinaryString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData,delimeterBinary));
				}else
				if(
					format.equals("BT")	// Byte
				){
					addField(j,new Integer(BytesUtils.oneByteToInt(data,offsetTriplet+offsetData+(lengthTriplet*j)))
					);
				}else
				if(
					format.equals("S")		// Short - 16bit
				){
					addField(j,new Integer(BytesUtils.twoBytesToInt(data,offsetTriplet+offsetData+(lengthTriplet*j))));
				}else
				if(
					format.equals("I") 		// Integer - 32bit
				){
					addField(j,new Integer(BytesUtils.fourBytesToInt(data,offsetTriplet+offsetData+(lengthTriplet*j))));
				}else
				if(
					format.equals("L")		// Long - 64bit
				){
					addField(j,new Long(BytesUtils.eightBytesToLong(data,offsetTriplet+offsetData+(lengthTriplet*j))));
				}else
				if(
					format.equals("T") 		// string
				){
					addField(j,BytesUtils.toString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData,encoding));
				}else
				if(
					format.equals("DT")		// Date Time
				){
					addField(j,BytesUtils.toDateString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData,formatDate));
				}else
				if(
					format.equals("TM")		// Time
				){
					addField(j,BytesUtils.toTimeString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData,formatTime));
				}else
				if(
					format.equals("H")		// Hex format
				){
					addField(j,BytesUtils.toHexString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData,delimeterHex));
				}else
				if(
					format.equals("IP")		// IP адрес
				){
					addField(j,BytesUtils.toIPString(data,offsetTriplet+offsetData+(lengthTriplet*j),lengthData));
				}else{
					logError("Parameter \"Format\" unknow: "+strMas[Constants.FIELD_FORMAT]);
					return false;
				}
			}
	// Formats:     ---------------------------------------------------------------------------------------

			// Теперь получаем описание structure из second file properties (subtypeN.properties)
			recordsHeader.addField(prop.getString("triplet"+triplet+".field"+i+".description"));
			

		}
		
		
		return true;
	}
	
}
