/*
 * Writes the current time in milliseconds through each Log level and the console method, then
 * prints what getError returns and closes the log.
 */
package ru.belsanor;

import java.util.GregorianCalendar;

import ru.brarenia.logged.Log;

public class testLog
{
  public static void main(String[] args)
  {
    Log log = new Log("C:/Work/RAD/vcmWork/log/test", "testLog", "1,3,100", true, true, true, true, true, true);

    log.debug(System.currentTimeMillis() + "");
    log.debug(System.currentTimeMillis() + "");
    log.info(System.currentTimeMillis() + "");
    log.warn(System.currentTimeMillis() + "");

    log.error(System.currentTimeMillis() + "");

    log.fatal(System.currentTimeMillis() + "");
    log.console(System.currentTimeMillis() + "");

    Object obj = new Object();
    try
    {
      synchronized (obj)
      {
      }
    } catch (Exception e)
    {
      System.out.println(e.toString());
    }

    System.out.println("Error:");
    System.out.println(log.getError());

    GregorianCalendar cal = new GregorianCalendar();
    cal.getTimeInMillis();

    log.close();
  }

  /**
   * Assigning to str changes only this method's copy of the reference, so a caller's variable
   * still points to its original String.
   */
  static void change(String str)
  {
    str = "xyz";
  }
}
