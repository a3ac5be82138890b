package ru.brarenia.zos.smf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.RandomAccessFile;

/**
 * Reads segmented SMF records from a file. Unlike SMF, the record starts directly with the flag
 * byte, with no reserved bytes in front.
 */
public class SMFReader_HE
  {
    
  // Внутренние переменные -----------------------------------------------------------------------
    
    RandomAccessFile smffile;
    byte[] record;
    
  // Конструкторы --------------------------------------------------------------------------------
    
    public SMFReader_HE(String filename) throws Exception
    {
      smffile = new RandomAccessFile(filename, "r");
      record = null;
    }

  // Методы --------------------------------------------------------------------------------------

    public static void main(String args[]) throws Exception
    {
      SMFReader_HE smfreader = new SMFReader_HE("c:/smfdump_block.bin");
      System.out.println(smfreader.getRecord());
      try
      {
        // The loop ends only through EOFException. RandomAccessFile throws it at end of file, and
        // it is also raised when a record is too short for its header.
        while(true)
        {
          System.out.println(smfreader.getRecord());
        }
      } catch (java.io.EOFException eofe) { smfreader.smffile.close(); }
    }
    
    /**
     * Segment layout: flag byte, unsigned two-byte length, data. An end of file mid-segment
     * propagates and leaves record partial.
     */
    public int readRecord() throws Exception
    {
      // Подфункция, дописывающая очередной "сырой" сегмент записи в байт-буфер.
      // Значение функции - признак последнего сегмента

      byte[] buffer;
      byte[] newrecord;

      int flag;
      int SMFxLEN;
      
      flag = smffile.readUnsignedByte();
      
      SMFxLEN = smffile.readUnsignedShort();
      
      buffer = new byte[SMFxLEN];
      smffile.readFully(buffer);

      // Добавим в размазанную запись текущий сегмент
      if(record == null)
      {
        // Это первый сегмент
        record = buffer;
      } else {
        // Добавка сегмента
        newrecord = new byte[record.length + buffer.length]; // аллоцируем новый буфер
        System.arraycopy(record, 0, newrecord, 0, record.length); // копируем старое содержимое
        System.arraycopy(buffer, 0, newrecord, record.length, buffer.length); // копируем новые данные
        record = newrecord; // и присваеваем старому буферу новое содержимое
      }
      
      return flag;     
    }
    
    public void readFullRecord() throws Exception
    {
      // Загружает в плоский буфер record полную запись

      record = null;

      // Flag 0 means another segment follows; any other value ends the record.
      while(readRecord() == 0){}
    }
    
    public SMFRecord_HE getRecord() throws Exception
    {
      // Возвращает завершенную запись

      SMFRecord_HE smfrecord;
      
      byte[] SMFxSID;
      byte[] SMFxSSI;
      
      int SMFxFLG;    // Байт флагов
      int SMFxRTY;    // Байт типа записи
      int SMFxTME;    // Время 0.01 секунд от начала суток по гринвичу
      int SMFxDTE;    // Дата в формате 00YYDDDS, где: S=0, DDD - julian day
      int SMFxSTY;    // Подтип записи, если есть
      
      readFullRecord();
      
      // Читаем заголовок
      DataInputStream infile = new DataInputStream(new ByteArrayInputStream(record));
      
      // Offsets: flag 0, type 1, time 2 to 5, date 6 to 9, system id 10 to 13. With bit 0x40 of
      // the flag set, subsystem id 14 to 17 and subtype 18 to 19 follow.
      SMFxFLG = infile.readUnsignedByte();
      SMFxRTY = infile.readUnsignedByte();
      SMFxTME = infile.readInt();
      SMFxDTE = infile.readInt();
      SMFxSID = new byte[4];
      infile.readFully(SMFxSID);
      
      // Создаем запись
      smfrecord = new SMFRecord_HE();
      smfrecord.setType(SMFxRTY, SMFxSID);
      smfrecord.setDate(SMFxTME, SMFxDTE);
      
      // Если флаг наличия подтипа присутствует
      if ((SMFxFLG & 0x40) > 0)
      {
        SMFxSSI = new byte[4];
        infile.readFully(SMFxSSI);
        SMFxSTY = infile.readUnsignedShort();
        smfrecord.setSubtype(SMFxSTY, SMFxSSI);
      }
      smfrecord.setData(record);
      
      return smfrecord;
    }
  }
