/*
 * Loads raw SMF data from a local file or over FTP, as the properties choose, and parses it
 * through SMF with an optional type and subtype filter. It then dumps the parsed records twice.
 * One pass goes to the console and log, field by field; the other writes every triplet section
 * into an HTML table file. The static log and properties are set in main before either helper
 * runs, and print relies on the log. Both helpers rewind the records and dispatch each field
 * object on a substring of its class name. Any exception in main is sent to the debug log, the
 * error log and the console.
 */
package ru.belsanor;

import ru.brarenia.data.Records;
import ru.brarenia.ftp.FtpBean;
import ru.brarenia.io.LoadFile;
import ru.brarenia.io.SaveFile;
import ru.brarenia.logged.Log;
import ru.brarenia.util.Properties;
import ru.brarenia.zos.smf.Constants;
import ru.brarenia.zos.smf.SMF;
import ru.brarenia.zos.smf.SMFHeader;
import ru.brarenia.zos.smf.SMFSubtype;
import ru.brarenia.zos.smf.SMFTriplet;

public class testSMF
{

  /**
   * Shared by main and the helpers; it stays null until main assigns it, which is why print checks
   * it.
   */
  static Log log = null;
  /**
   * Must be assigned before printTripletToHTML, which reads the output file name from it.
   */
  static Properties prop;

  public static void main(String[] args)
  {
    log = new Log("${pathProject}/conf/smf/SMF.properties");
    SMF smf = new SMF("${pathProject}/conf/smf/SMF.properties", log);

    prop = new Properties("${pathProject}/conf/smf/SMF.properties");

    try
    {
      // -1 is the value returned when the key is absent.
      int type = prop.getInteger("smf.type", -1);
      int subtype = prop.getInteger("smf.subtype", -1);

      // A subtype is never used without a type: type absent and subtype 30 become (-1, -1).
      if (type == -1) // сыскать все
        subtype = -1;

      String target = prop.getString("file.target");
      // A missing target ends quietly, and the finally block still closes the log.
      if (target == null)
        return;

      byte[] bs = null;

      // Only "local" and "ftp" select a source; any other value returns without parsing.
      if (target.equals("local")) // local file
      {
        LoadFile lf = new LoadFile();
        bs = lf.loadFileAsBytes(prop.getString("smf.nameFile"));
      } else
      if (target.equals("ftp")) // ftp
      {
        FtpBean ftp = new FtpBean();
        ftp.ftpConnect(prop.getString("ftp.host"), prop.getString("ftp.user"), prop.getString("ftp.password"));
        // The connection is closed even if the download throws, and the exception then reaches the
        // outer catch.
        try
        {
          bs = ftp.getBinaryFile(prop.getString("ftp.file"));
        } finally
        {
          ftp.close();
        }
      } else
        return;


      print("data.length=" + bs.length);

      // The type and subtype are passed as read, so -1 may reach the parser.
      smf.loadData(bs, type, subtype);
      print(" ---=== View ===---");

      // воспроизведение
      Records records = smf.getRecordsSMF();
      print(records.size() + "");

      // вывод всех записей
      printAll(records);
      // This works after printAll because it calls beforeFirst again and so walks all records from
      // the start.
      printTripletToHTML(records);

    } catch (Exception e)
    {
      if (log != null)
      {
        log.debug(e);
        log.error(e);
        log.console(e);
      }
    } finally
    {
      log.close();
    }
  }

  /**
   * Writes each message to both the console and the info log, and writes nothing when the log is
   * null.
   */
  public static void print(String out)
  {
    if (log != null)
      log.console(out);
    if (log != null)
      log.info(out);
  }

  public static void printTripletToHTML(Records records)
  {
    StringBuffer outHTML = new StringBuffer();
    // Space-separated triplet names that already have header rows, so the header rows are added
    // once per name; the check is a substring search.
    String printHeader = "";
    outHTML.append("<html><body><table border=1 width=\"100%\">");


    records.beforeFirst();
    while (records.next())
    {
      while (records.nextField())
      {
        Object o = records.getField();
        // indexOf > 0 matches a name that follows a package prefix.
        if (o.getClass().getName().indexOf("SMFTriplet") > 0)
        {
          SMFTriplet smfTriplet = (SMFTriplet) o;
          smfTriplet.first();

          if (printHeader.indexOf(smfTriplet.getTripletName()) == -1)
          {
            outHTML.append("<tr>");
            outHTML.append("<th nowrap>Triplet name</th>");
            outHTML.append("<th nowrap>Triplet description</th>");

            // The first header row holds two fixed columns and then one column per field from
            // sizeRecord; the second row repeats the name and description with the field
            // descriptions in bold.
            for (int i = 0; i < smfTriplet.sizeRecord(); i++)
            {
              outHTML.append("<th>" + smfTriplet.getNameField(i) + "</th>");
            }
            outHTML.append("</tr><tr>");

            outHTML.append("<td>" + smfTriplet.getTripletName() + "</td>");
            outHTML.append("<td>" + smfTriplet.getTripletDescription() + "</td>");

            for (int i = 0; i < smfTriplet.sizeRecord(); i++)
            {
              outHTML.append("<td><b>" + smfTriplet.getDescriptionField(i) + "</b></td>");
            }

            outHTML.append("</tr>");

            printHeader += " " + smfTriplet.getTripletName();
          }

          // печатаем
          smfTriplet.beforeFirst();
          // beforeFirst above rewinds after the earlier first(), so every row is printed, each
          // with a blank description cell.
          while (smfTriplet.next())
          {
            outHTML.append("<tr>");
            outHTML.append("<td>" + smfTriplet.getTripletName() + "</td>");
            outHTML.append("<td>&nbsp;</td>");

            while (smfTriplet.nextField())
            {
              outHTML.append("<td>" + smfTriplet.getField() + "</td>");
            }

            outHTML.append("</tr>");
          }
        }
      }
    }

    outHTML.append("</table></body></html>");
    SaveFile sf = new SaveFile();
    try
    {
      // A write failure is printed with its stack trace and not rethrown.
      sf.saveFileAsString(prop.getString("smf.htmlFileName"), outHTML.toString());
    } catch (Exception e)
    {
      print(e.toString());
      e.printStackTrace();
    }
  }

  public static void printAll(Records records)
  {
    // Replaced for each triplet, so every triplet is printed as its own block.
    StringBuffer out = new StringBuffer();

    records.beforeFirst();
    while (records.next())
    {
      while (records.nextField())
      {

        Object o = records.getField();

        if (o.getClass().getName().indexOf("SMFHeader") > 0)
        {
          SMFHeader smfHeader = (SMFHeader) o;
          print("Length record = " + smfHeader.lengthRecord());
          print("type=" + smfHeader.getType() + ", subtype=" + smfHeader.getSubtype() + ", length header="
                                             + smfHeader.length());
          smfHeader.beforeFirst();
          while (smfHeader.next())
          {
            // Each row prints its name, value and description, chosen by the Constants keys.
            print(smfHeader.getField(Constants.FIELD_NAME) + ", " + smfHeader.getField(Constants.FIELD_VALUE) + ", " + smfHeader.getField(Constants.FIELD_DESCRIPTION));
          }
        } else if (o.getClass().getName().indexOf("SMFSubtype") > 0)
        {
          SMFSubtype smfSubtype = (SMFSubtype) o;
          print("Name: " + smfSubtype.getSubtypeName().toString().trim());
          print("Length subtype: " + smfSubtype.length());
          smfSubtype.beforeFirst();
          // The full text of the subtype goes only to the debug log.
          if (log != null)
            log.debug(smfSubtype.toString("\n"));
          while (smfSubtype.next())
          {
            print(smfSubtype.getField(Constants.FIELD_NAME) + ", " + smfSubtype.getField(Constants.FIELD_VALUE) + ", " + smfSubtype.getField(Constants.FIELD_DESCRIPTION));

          }
        } else if (o.getClass().getName().indexOf("SMFTriplet") > 0)
        {
          SMFTriplet smfTriplet = (SMFTriplet) o;
          out = new StringBuffer();
          // заголовок
          for (int i = 0; i < smfTriplet.sizeRecord(); i++)
          {
            out.append(smfTriplet.getNameField(i) + ",");
          }
          out.append("\n");

          // Two comma-terminated header lines, one of names and one of descriptions, come before
          // the data rows.
          for (int i = 0; i < smfTriplet.sizeRecord(); i++)
          {
            out.append(smfTriplet.getDescriptionField(i) + ",");
          }
          out.append("\n");

          out.append("length triplet=" + smfTriplet.length() + "\n");

          smfTriplet.beforeFirst();
          while (smfTriplet.next())
          {
            while (smfTriplet.nextField())
            {
              out.append(smfTriplet.getField() + ",");
            }
            out.append("\n");
          }

          print(out.toString());

        } else
        {
          // Objects of any other class are written as their toString to the console and the debug
          // log.
          if (log != null)
            log.console(o.toString());
          if (log != null)
            log.debug(o.toString());
        }
      }
    }
  }
}
