/*
 * Holds a fixed table that maps FTP command strings to arrays of one-digit strings, exposed as a
 * ListResourceBundle. Keys must match exactly, including any trailing space, so "CWD " and "CWD"
 * are different keys.
 */
package ru.brarenia.ftp;

import java.util.ListResourceBundle;

/*
 * FtpReplyResourceBundle: Класс с данными для статуса 300 ответов FTP<br>
 *
 */

class FtpReplyResourceBundle extends ListResourceBundle {
  /**
   * Returns the shared static table itself on every call, so the bundle's lookup is built from
   * that array.
   */
  public Object[][] getContents() {
    return cmdGrps;
  }

  /**
   * Each row is a key followed by a String array, for example "USER " maps to {"3","2"} and "RNFR
   * " maps to {"3"}.
   */
  static final Object[][] cmdGrps =
  {
	  {"FTP_INIT",new String[]{"2"}} //обязательное значение 300 кода
	  ,{"ACCT ",new String[]{"2"}}
	  ,{"APPE ",new String[]{"1","2"}}
	  ,{"CDUP",new String[]{"2"}}
	  ,{"CWD ",new String[]{"2"}}
	  ,{"DELE ",new String[]{"2"}}
	  ,{"LIST",new String[]{"1","2"}}
	  ,{"MKD ",new String[]{"2"}}
	  ,{"PASV",new String[]{"2"}}
	  ,{"PASS ",new String[]{"2","3"}}
	  ,{"PORT ",new String[]{"2"}}
	  ,{"PWD",new String[]{"2"}}
	  ,{"QUIT",new String[]{"2"}}
	  ,{"RETR ",new String[]{"1","2"}}
	  ,{"RNFR ",new String[]{"3"}}
	  ,{"RNTO ",new String[]{"2"}}
	  ,{"REST ",new String[]{"3"}}
	  ,{"RMD ",new String[]{"2"}}
	  ,{"SITE ",new String[]{"2"}}
	  ,{"STOR ",new String[]{"1","2"}}
	  ,{"SYST",new String[]{"2"}}
	  ,{"TYPE ",new String[]{"2"}}
	  ,{"USER ",new String[]{"3","2"}}
	  
  };
  
}
