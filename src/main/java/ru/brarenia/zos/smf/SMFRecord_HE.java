/*
 * Holds the decoded header values of one SMF record (type, subtype, system ids, timestamp)
 * together with a copy of its bytes, and prints them as a one-line summary. Type and subtype use
 * -1 as unset, which toString turns into dashes.
 */
package ru.brarenia.zos.smf;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SMFRecord_HE
  {
  
  // Внутренние переменные -----------------------------------------------------------------------
    
    protected int type=-1;
    protected int subtype=-1;
    protected Timestamp date=null;
    protected String sid="";
    protected String subsid="";
    protected byte[] data=null;
    protected GregorianCalendar calendar;
    protected boolean isSubtype;
  
  // Конструкторы --------------------------------------------------------------------------------
  
    public SMFRecord_HE()
    {
      calendar = new GregorianCalendar();
      isSubtype=false;
    }
  
  // Методы --------------------------------------------------------------------------------------

    public void setType(int type, byte[] sid) throws Exception
    {
      this.type = type;
      // An unsupported charset name makes the String constructor throw
      // UnsupportedEncodingException.
      this.sid = new String(sid, "1025");
    }

    public void setSubtype(int subtype, byte[] subsid) throws Exception
    {
      this.subtype = subtype;
      this.subsid = new String(subsid, "1025");
    }
    
    public boolean hasType()
    {
      if(type != -1) return true;
      return false;
    }
    
    public boolean hasSubtype()
    {
      if(subtype != -1) return true;
      return false;
    }
    
    public void setDate(int SMFxTME, int SMFxDTE) throws Exception
    {
      String smf_date;
      
      // The date is read through its hex digits: 0x0123045F gives "123045f", so 1900 plus 123 is
      // the year and 045 is the day of the year.
      smf_date = Integer.toHexString(SMFxDTE);
      
      // After clear, the lenient calendar rolls the large millisecond value over: 360000
      // hundredths become 3,600,000 ms, one hour past midnight in the default time zone.
      calendar.clear();
      // SMFxTME хранится в сотых долях секунды
      calendar.set(Calendar.MILLISECOND, SMFxTME * 10);
      calendar.set(Calendar.YEAR, 1900 + Integer.parseInt(smf_date.substring(0,3)));
      calendar.set(Calendar.DAY_OF_YEAR, Integer.parseInt(smf_date.substring(3,6)));
      
      date = new Timestamp(calendar.getTimeInMillis());
    }
    
    public void setData(byte[] data)
    {
      // Keeps a copy, so later changes to the caller's array do not show here.
      this.data = data.clone();
    }
    
    public String toString()
    {
      // Pads to two digits: type 5 with subtype 1 prints as Type(05.01).
      DecimalFormat df = new DecimalFormat("00");
      StringBuffer result = new StringBuffer();
      
      if(!hasType()) return "Type(--.--)";
      
      result.append(" Type(");
      result.append(df.format(type));
      result.append(".");
      
      if(hasSubtype()) result.append(df.format(subtype));
                  else result.append("--");
      
      result.append(")");
      
      // SID
      result.append(" SSID(");
      result.append(sid);
      
      result.append(".");
      if(hasSubtype()) result.append(subsid);
                  else result.append("----");
      
      result.append(")");
      // End SID
      
      result.append(" Date(");
      result.append(date);
      result.append(") ");
      
      result.append(" Length(");
      result.append(data.length);
      result.append(") ");
      
      return result.toString();
    }
  }
