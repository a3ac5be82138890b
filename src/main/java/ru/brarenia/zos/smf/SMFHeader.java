/*
 * Decodes the fixed header of one assembled SMF record into a table of field rows, driven by a
 * header properties description. load walks numbered field entries, each giving offset, name, size
 * and format, and adds one row per field. It picks out the record type and subtype from fields
 * with those exact names. It also records where the header ends and how many triplet entries the
 * description lists, which callers use as the base offset and loop bound for the triplets and the
 * subtype section. The getters return meaningful values only after load has run.
 */
package ru.brarenia.zos.smf;

import ru.brarenia.data.Records;
import ru.brarenia.logged.Log;
import ru.brarenia.util.BytesUtils;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.Properties;

/** 
 * Класс хранение сведений о заголовке и подтипе типа записей SMF 
 * 
 */
public class SMFHeader extends Records
{
  // Внутренние переменные -----------------------------------------------------------------------
     private Log          log;
     /**
      * Number of consecutive tripletN.offset keys in the header properties, counted at the end of
      * load; 0 before load.
      */
     private int          countTriplets; // Количество триплетов
     private Properties   prop;
     private int          type    = -1; // Тип записи SMF
     /**
      * Stays -1 unless load meets a field named "Record subtype"; callers treat -1 as a record
      * without a subtype section.
      */
     private int          subtype; // Подтип записи SMF
     /**
      * End offset (offset plus size) of the last field entry parsed, not the largest one; callers
      * use it as the start of the data after the header.
      */
     private int          length; // Длина секции заголовка
     private String       encoding; // Texts encoding
     /**
      * Length of the whole array passed to load, so when several segments are joined it covers all
      * of them.
      */
     private int          lengthRecord; // Длина всех сегментов SMFxLEN
     
  // Конструкторы --------------------------------------------------------------------------------
	 /**
     * Конструктор дублирует вызов другого конструктора
     * @see SMFHeader#SMFHeader(Properties, Log)
     */
    protected SMFHeader(Properties prop)
    {
      this(prop, new Log());
    }  
    
  // Конструктор
    /**
     * Конструктор создает заголовок на основе свойств заголовка 
     * @param  prop       свойства заголовка
     * @param  log        лог для записи сообщений об ошибках
     */
       protected SMFHeader(Properties prop, Log log)
       {
         subtype = -1;
         this.prop = prop;
         this.log = log;
         lengthRecord=0;    
       }
       
  // Методы --------------------------------------------------------------------------------------
     
     // ВЕРНУТЬ 
     // (===================================================================)
        /**
         * Выдать количество триплетов
         * @return <code>int</code>
         */
           protected int countTriplets()
           {
             return countTriplets;
           }
        /** 
         * Выдать подтип
         * @return <code>int</code>
         */
           public int getSubtype()
           {
             return subtype;
           } 
        /**
         * Вернуть тип записи SMFxRTY 
         * @return <code>int</code>        
         */
           public int getType()
           {
             return type;
           }
        /**
         * Вернуть длину секции заголовка 
         * @return <code>int</code>        
         */
           public int length()
           {
             return length;
           }
        /**
         * Вернуть сумарную длиную всех записей SMFxLEN 
         * @return <code>int</code>           
         */
           public int lengthRecord()
           {
             return lengthRecord;
           }
     
     // ЗАГРУЗИТЬ 
     // (===================================================================)
       /**
        * Загрузить поля из переданной записи  
        * @param  data       запись типов SMF
        * @param  propMain   главные свойства
        */
          protected boolean load(byte[] data, Properties propMain)
          {
            String        nameField;
            String        stringStep;
            String[]      strMas; // Временная переменная для хранения массива строк
            int           offsetField; // Временная переменная для хранения смещения поля
            int           sizeField; // Временная переменная для хранения размера поля
            String        format; // Временная переменная для хранения формата поля
            int           i = 1; // Итератор цикла
            String        delimeterBinary;
            String        delimeterHex;
            String        formatDate;
            String        formatTime;
            
            // Set before the null check, so it holds the data length even when load fails.
            lengthRecord=data.length;
            
            if (propMain==null)
            {
              logError("Main file properties = NULL");
              return false;
            }
            
            // Any missing key leaves null here, and that null is passed on to BytesUtils
            // unchanged.
            encoding=propMain.getString(Constants.ENCODING);
            delimeterBinary=propMain.getString(Constants.DELIMETER_BINARY);
            delimeterHex=propMain.getString(Constants.DELIMETER_HEX);
            formatDate=propMain.getString(Constants.FORMAT_DATE);
            formatTime=propMain.getString(Constants.FORMAT_TIME);
            
          // Разбираем строки по порядку пока не дойдем до конца
            Parameter param = new Parameter();
            // Entries are read as field1, field2, ... and parsing stops at the first missing
            // number, so with field1, field2 and field4 present field4 is never read.
            stringStep = prop.getString((Constants.PREFIX_FILED.concat(String.valueOf(i))));
            length = 0;
            for (;stringStep != null; stringStep = prop.getString((Constants.PREFIX_FILED.concat(String.valueOf(i)))))
            {
              strMas = stringStep.split(Constants.DELIMETER);
              if (strMas==null)
              {
                logError("String not split");
                return false;
              }
              // An entry such as "0,Record length,2,S" splits into offset, name, size and format;
              // any elements after the fourth are ignored.
              if (strMas.length < 4)
              {
                logError("String not include 4 elements: \n" + stringStep);
                return false;
              }
              // A result of -1 is taken to mean the text is not an integer, so an offset or size
              // written as -1 is rejected too.
              offsetField = param.getInteger(strMas[Constants.FIELD_OFFSET], -1);
              if (offsetField == -1)
              {
                logError("Parameter \"Offset\" not type INTEGER: " + strMas[Constants.FIELD_OFFSET]);
                return false;
              }
              // Starts a new row whose cells follow Constants.FIELD_OFFSET through
              // FIELD_DESCRIPTION. If a later check fails, load returns false and the rows already
              // added stay in place.
              addRecord();
              addField(new Integer(offsetField));
              nameField = param.getString(strMas[Constants.FIELD_NAME].trim(), ("")); 
                addField(nameField);
              sizeField = param.getInteger(strMas[Constants.FIELD_SIZE].trim(), (-1)); 
              if (sizeField == -1)
              {
                logError("Parameter \"Size\" not type INTEGER: " + strMas[Constants.FIELD_SIZE]);
                return false;
              }
              // Overwritten for every entry, so after the loop it is the end of the last listed
              // field: offset 14 with size 4 gives 18.
              length=(offsetField+sizeField);
                addField(new Integer(sizeField));
              
              format=strMas[Constants.FIELD_FORMAT].trim();
              addField(format);
              
              if (format.equals(Constants.BINARY))
              {
                addField(BytesUtils.toBinaryString(data, offsetField, sizeField, delimeterBinary));
              }
              else
              if (format.equals(Constants.BYTE))
              {
                addField(new Integer(BytesUtils.oneByteToInt(data, offsetField)));
              }
              else 
              if (format.equals(Constants.SHORT))
              {
                addField(new Integer(BytesUtils.twoBytesToInt(data, offsetField)));
              }
              else
              if (format.equals(Constants.INTEGER))
              {
                addField(new Integer(BytesUtils.fourBytesToInt(data, offsetField)));
              }
              else
              if (format.equals(Constants.LONG))
              {
                addField(new Long(BytesUtils.eightBytesToLong(data, offsetField)));
              }
              else
              if (format.equals(Constants.TEXT))
              {
                addField(BytesUtils.toString(data, offsetField, sizeField, encoding));
              }
              else
              if (format.equals(Constants.DATE))
              {
                addField(BytesUtils.toDateString(data, offsetField, sizeField, formatDate));
              }
              else
              if (format.equals(Constants.TIME))
              {
                addField(BytesUtils.toTimeString(data, offsetField, sizeField, formatTime));
              }
              else
              if (format.equals(Constants.HEX))
              {
                addField(BytesUtils.toHexString(data, offsetField, sizeField, delimeterHex));
              }
              else
              if (format.equals(Constants.IP))
              {
                addField(BytesUtils.toIPString(data, offsetField, sizeField));
              }
              else
              {
                // An unknown code aborts the whole load.
                logError("Parameter \"Format\" unknow: " + strMas[Constants.FIELD_FORMAT]);
                return false;
              }
              // The subtype is always read as two bytes and the type as one byte at the field's
              // offset, whatever format the entry declares; the name must match exactly, including
              // case and spaces.
              if (nameField.equals(Constants.NAME_FIELD_RECORD_SUBTYPE))
              {
                subtype = BytesUtils.twoBytesToInt(data, offsetField);
              }
              if (nameField.equals(Constants.NAME_FIELD_RECORD_TYPE))
              {
                type = BytesUtils.oneByteToInt(data, offsetField);
              }
              
              // Taken from fieldN.description; when that key is absent a null cell is added, so
              // every row still has six cells.
              addField((prop.getString(Constants.PREFIX_FILED.concat(String.valueOf(i)).concat(Constants.POFIX_DESCRIPTION))));
              
              i++;
            }
            countTriplets=0;
            // Triplets are counted the same way: with triplet1.offset and triplet2.offset present
            // but not triplet3.offset the count is 2.
            stringStep=prop.getString((Constants.PREFIX_TRIPLET+(countTriplets+1)+Constants.POFIX_TRIPLET_OFFSET));
            while (stringStep!=null)
            {
              countTriplets++;
              stringStep=prop.getString((Constants.PREFIX_TRIPLET+(countTriplets+1)+Constants.POFIX_TRIPLET_OFFSET));
            }
            
            return true;
          }
          
    // Приватные методы ----------------------------------------------------------------------------
      /**
       * Дублировать сообщение во все лог-файлы (и в консоль)
       * @param message сообщение для лога
       */  
         private void logError(String message)
         {
           log.debug(message);
           log.error(message);
           log.console(message);
         }
      /**
       * Дублировать исключение во все лог-файлы (и в консоль)
       * @param e исключение
       */ 
         private void logError(Throwable e)  
         {
           log.debug(e);
           log.error(e);
           log.console(e);
         }   
}
