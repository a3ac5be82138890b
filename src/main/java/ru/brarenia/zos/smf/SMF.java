package ru.brarenia.zos.smf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import ru.brarenia.data.Records;
import ru.brarenia.logged.Log;
import ru.brarenia.util.Properties;

/**
 * Parses a byte stream of segmented SMF records. For each record it appends the header, its
 * triplets, the subtype and its triplets to one Records store, using property files chosen by
 * record type.
 */
public class SMF {
    // Внутренние переменные -----------------------------------------------------------------------
      private Log log;
      /**
       * Never cleared, so repeated loadData calls keep appending to the same store.
       */
      private Records recordsSMF; // Хранилище записей SMF
      private String fileProperties; // Полный путь файла со свойствами данных
      /**
       * The reassembled record: four zero bytes, then the data of all its segments without their
       * three-byte segment prefixes.
       */
      private byte[] record; // Запись SMFxLEN
      /**
       * Set by readRecord when the stream runs out.
       */
      private boolean eof;
      
    // Конструкторы --------------------------------------------------------------------------------
      /**
       * Конструктор дублирует вызов другого конструктора
       * @see SMF#SMF(String, Log)
       */
         public SMF(String fileProperties)
         {
           this(fileProperties, new Log());
         }      
      /**
       * Конструктор класс <code>SMF</code>
       * @param fileProperties полный путь файла данных
       * @param log переменная для логирования
       */
         public SMF(String fileProperties, Log log)
         {
           this.log=log;
           recordsSMF=new Records();
           this.fileProperties=fileProperties;
         }
      
    // Методы --------------------------------------------------------------------------------------
       
       // ПОЛУЧИТЬ   
       // (===================================================================)
         /**
          * Возвратить хранилище SMF записей
          * @return <code>Records</code>
          */
           public Records getRecordsSMF()
           {
             return recordsSMF;
           }
      
      // ЗАГРУЗИТЬ 
      // (===================================================================)
        /**
         * Загрузить данные 
         * @param data данные в виде массива байт
         * @return Успешность загрузки <code>true</code> если данные были загружены, иначе <code>false</code>
         */
           public boolean loadData(byte[] data)
           {
             // -1 for type or subtype means no filtering on that value.
             return loadData(data, -1, -1);
           }
        /**
         * Загрузить данные определенного типа
         * @param data данные в виде массива байт
         * @param type желаемый тип 
         * @return Успешность загрузки <code>true</code> если данные были загружены, иначе <code>false</code>
         */
           public boolean loadData(byte[] data, int type)
           {
             return loadData(data, type, -1);
           }
           
        /**
         * Загрузить данные определенного типа и подтипа
         * @param data данные в виде массива байт
         * @param type желаемый тип 
         * @param subtype желаемый подтип 
         * @return Успешность загрузки <code>true</code> если данные были загружены, иначе <code>false</code>
         */
           public boolean loadData(byte[] data, int type, int subtype)
           {
             int      SMFxRTY; // Байт типа записи SMF
             Properties propHeader; // Свойства заголовка SMF
             Properties propSubtype; // Свойства подтипов SMF
             String   pathPropertiesHeader; // Полный путь файла свойств заголовка SMF
             String   pathPropertiesSubtype; // Полный путь файла свойств подтипа SMF
             SMFHeader smfHeader; // Временный объект для хранения заголовка SMF
             SMFSubtype smfSubtype; // Временный объект для хранения подтипа SMF
             SMFTriplet smfTriplet; // Временный объект для хранения триплета SMF
             DataInputStream dis;
             int                          i; // Итератор
             String                       str;
              
             // Reset because eof is an instance field and a previous call ends with it true.
             // Without this, the next call would return at once.
             eof=false;
             
             // Returns false only for null data, missing main properties or an I/O error. A
             // failure inside one record is stored as a text record and loading moves on.
             if (data==null)
             {
               logError("Data = NULL");
               return false;
             }
              
             // Создание потока входных данных класса
               dis = new DataInputStream(new ByteArrayInputStream(data));
            
             // Понадобятся свойства основного файла
               Properties prop = new Properties(fileProperties);
               if (prop==null)
               {
                 logError("Not open file properties: " + fileProperties);
                 return false;
               }
            
             // Загрузка констант из главного файла свойств
               String namePropertiesHeader=prop.getString(Constants.NAME_PROPERTIES_HEADER);
               if (namePropertiesHeader==null)
               {
                 logError("Not found property (" + Constants.NAME_PROPERTIES_HEADER + ") in file properties (" + prop.getNameFile() + ")");
                 return false;
               }
               // Trimmed because these values are joined into file paths below.
               namePropertiesHeader=namePropertiesHeader.trim();
               String namePropertiesSubtype=prop.getString(Constants.NAME_PROPERTIES_SUBTYPE);
               if (namePropertiesSubtype==null)
               {
                 logError("Not found property (" + Constants.NAME_PROPERTIES_SUBTYPE + ") in file properties (" + prop.getNameFile() + ")");
                 return false;
               } 
               namePropertiesSubtype=namePropertiesSubtype.trim();
               String prefixDirectory=prop.getString(Constants.PREFIX_DIRECTORY_SMF);
               if (prefixDirectory==null)
               {
                 logError("Not found property (" + Constants.PREFIX_DIRECTORY_SMF + ") in file properties (" + prop.getNameFile() + ")");
                 return false;
               }    
               prefixDirectory=prefixDirectory.trim();
             
             // An EOFException from disRecord ends the whole load with false, and records already
             // stored stay. It is raised when a record has fewer than six bytes, that is, under
             // two bytes of segment data.
             try {
             for (;;)
             {
               readFullRecord(dis);
               // End of input discards the record being assembled, including a partly read one.
               if (eof)
               {
                 dis.close();
                 return true;
               }
               DataInputStream disRecord = new DataInputStream(new ByteArrayInputStream(record));
               // These reads only advance to the type byte at offset 5 (2 + 2 + 1).
               disRecord.readUnsignedShort(); // SMFxLEN
               
               disRecord.readUnsignedShort(); // SMFxSEG
               
               disRecord.readUnsignedByte(); // SMFxFLG
               
               SMFxRTY=disRecord.readUnsignedByte(); // SMFxRTY
               
               // Если не заданный тип записи-пропускаем этап определения данных
                 if ((type!=-1)&&(type!=SMFxRTY))
                 {
                   // Records of another type leave nothing in recordsSMF.
                   continue;
                 }
               
               // Составляем путь которые указывают расположение свойств заголовка
               // такого типа
                 pathPropertiesHeader=fileProperties.substring(0, (fileProperties.lastIndexOf('/')+1)).concat(prefixDirectory);
                 pathPropertiesHeader=pathPropertiesHeader.concat(String.valueOf(SMFxRTY)).concat("/").concat(namePropertiesHeader);
               
               // Открываем соответственные свойства из общего хранилища
                 propHeader = new Properties(pathPropertiesHeader);
                 if (!propHeader.isLoad())
                 {
                   str="File properties \"" + pathPropertiesHeader + "\" not found or not open";
                   logError(str);
                   // A failing record becomes a record holding only the message, so the output
                   // keeps one entry per parsed record.
                   recordsSMF.addRecord();
                   recordsSMF.addField(str);
                   continue;
                 }
               
               // Создаем соответствующий данному типу заголовок
                 smfHeader=new SMFHeader(propHeader, log);
               
               // Загружаем данные
                 if (!smfHeader.load(record,prop))
                 {
                   str="Header not load. Type SMF = " + SMFxRTY;
                   logError(str); 
                   recordsSMF.addRecord();
                   recordsSMF.addField(str);
                   continue;
                 }
               
               // Если не заданный подтип- пропускаем этап определения триплетов и подтипа
                 if ((subtype!=-1)&&(subtype!=smfHeader.getSubtype()))
                 {
                   // The subtype filter can only run after the header is loaded, because the
                   // subtype comes from it. With a subtype filter set, a header without a subtype
                   // field (subtype -1) is always skipped.
                   continue;
                 }
               
               // Добавляем заголовок
                 recordsSMF.addRecord();
                 // Field order inside one record: header, header triplets, subtype, subtype
                 // triplets.
                 recordsSMF.addField(smfHeader); 
                 
               // Если обнаружены триплеты- добавляем каждый
                 for (i=1; i<=smfHeader.countTriplets(); i++)
                 {
                   smfTriplet= new SMFTriplet(propHeader, log);
                   // The header section length is passed as the base for the header triplets.
                   if (!smfTriplet.load(record, i, (smfHeader.length()), prop, smfHeader))
                   {
                     str="Triplet (" + i + " ) form Header not load. Type SMF = " + SMFxRTY;
                     logError(str);
                     recordsSMF.addField(str);
                     continue;
                   }
                   recordsSMF.addField(smfTriplet);
                 }
                 
               // Если это запись с подтипом- читаем подтип
                 if (smfHeader.getSubtype()>-1)
                 {
                   // Составляем путь которые указывают расположение свойств подтипа такого типа
                   pathPropertiesSubtype=fileProperties.substring(0, (fileProperties.lastIndexOf('/')+1)).concat(prefixDirectory);
                   pathPropertiesSubtype=pathPropertiesSubtype.concat(String.valueOf(SMFxRTY)).concat("/").concat(namePropertiesSubtype);
                   
                   // Открываем соответственные свойства из общего хранилища
                     propSubtype = new Properties(pathPropertiesSubtype);
                     if (!propSubtype.isLoad())
                     {
                       str="File properties \"" + pathPropertiesSubtype + "\" not found or not open";
                       logError(str);
                       // The header is already stored in its own record, so this message opens a
                       // second record.
                       recordsSMF.addRecord();
                       recordsSMF.addField(str);
                       // Continues the outer loop with the next SMF record.
                       continue;
                     }
                   
                   // Создаем соответствующий данному типу подтип
                     smfSubtype=new SMFSubtype(propSubtype, log);
                   
                   // Загружаем данные
                     if (!smfSubtype.load(record,(smfHeader.length()), prop,smfHeader.getSubtype()))
                     {
                       str="Subtype not load. Type SMF = " + SMFxRTY + ", subtype = " + smfHeader.getSubtype();
                       logError(str);
                       recordsSMF.addRecord();
                       recordsSMF.addField(str);
                       continue;
                     }
                     
                   // Добавляем подтип в список
                     recordsSMF.addField(smfSubtype); 
                   
                   // Если обнаружены триплеты- добавляем каждый
                     for (i=1; i<=smfSubtype.countTriplets(); i++)
                     {
                       smfTriplet= new SMFTriplet(smfSubtype.getProperties(), log);
                       // Subtype triplets use header length plus subtype length as their base.
                       if (!smfTriplet.load(record, i, (smfHeader.length()+smfSubtype.length), prop,smfSubtype))
                       {
                         str="Triplet (" + i + " ) form Subtype not load. Type SMF = " + SMFxRTY + ", subtype = " + smfHeader.getSubtype();
                         logError(str);
                         recordsSMF.addField(str);
                         continue;
                       }
                       recordsSMF.addField(smfTriplet);
                     }
                 }
                 
               disRecord.close();
             }
             
             } catch (IOException ioe) {logError(ioe);return false;}
           }
        
        
    // Приватные методы ----------------------------------------------------------------------------
      /**
       * Дублировать сообщение во все лог-файлы (и в консоль)
       * @param message сообщение для лога
       */  
         private void logError(String message)
         {
           // Every message goes to debug, error and console output.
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
         /**
          * Считать полную запись (возможно собраную из нескольких частей) 
          * @param dis поток чтения из отчета
          */  
            private void readFullRecord(DataInputStream dis) throws IOException
            {
              // Reset so the next readRecord starts a new buffer with the four reserved bytes.
              record=null;
              // A flag of 0 means more segments follow. Any other flag ends the record, including
              // the -1 returned at end of input, so the loop always stops.
              while (readRecord(dis)==0){ }
            }
         /**
          * Считать одну часть записи и дописать ее в общую запись
          * (перед первой частью резервируются 4 байта под заголовок)
          * @param dis поток чтения из отчета
          * @return флаг сегмента, либо -1 при достижении конца данных
          */  
            private int readRecord(DataInputStream dis) throws IOException
            {
              byte[]                       buffer;
              byte[]                       newRecord;
              int                          flag = -1;
              int                          SMFxLEN;
              try {
              // Each segment is one flag byte, an unsigned big-endian two-byte length (0 to
              // 65535), then that many data bytes.
              flag = dis.readUnsignedByte();
              SMFxLEN = dis.readUnsignedShort();
              
              buffer = new byte[SMFxLEN];
              dis.readFully(buffer);
              if (record==null)
              {
                // Example: a first segment of 10 bytes gives a 14-byte record with data at offsets
                // 4 to 13.
                record = new byte[buffer.length+4];
                System.arraycopy(buffer, 0, record, 4, buffer.length);
              }
              else 
              {
                // Later segments are appended without reserved bytes: 14 + 6 gives 20.
                newRecord = new byte[(record.length+buffer.length)];
                System.arraycopy(record, 0, newRecord, 0, record.length);
                System.arraycopy(buffer, 0, newRecord, record.length, buffer.length);
                record=newRecord;
              }
              } catch (EOFException eofe) {eof=true;}
              return flag;
            }       
}
