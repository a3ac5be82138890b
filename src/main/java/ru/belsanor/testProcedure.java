/*
 * Prints JVM identification properties, then loads connection settings from a properties file and
 * uses them to configure a Procedure. The file is the first argument, or c:\config.properties when
 * no argument is given. It executes the call text stored under callProcedure, prints the output
 * parameters and the result set as text, and then closes the procedure.
 */
package ru.belsanor;

import ru.brarenia.sql.Procedure;
import ru.brarenia.util.Properties;

public class testProcedure
{

  public static void main(String[] args)
  {
    System.out.println("Java version      : " + System.getProperty("java.runtime.version"));
    System.out.println("Java version full : " + System.getProperty("java.fullversion"));
    System.out.println("Java name         : " + System.getProperty("java.runtime.name"));
    System.out.println("Java vendor       : " + System.getProperty("java.vendor"));
    System.out.println("Java home         : " + System.getProperty("java.home"));
    System.out.println("------------------");

    String nameConfig = "c:\\config.properties";
    // Only the first argument is read, and any others are ignored.
    if (args.length > 0)
      nameConfig = args[0];

    Properties prop = new Properties(nameConfig);
    Procedure proc = new Procedure();
    proc.setDriver(prop.getString("driver"));

    proc.setUrl(prop.getString("url"));

    proc.setUser(prop.getString("user"));
    proc.setPassword(prop.getString("password"));

    // 5 is passed as the second argument for maxRow, which the other keys are not given.
    proc.setMaxRow(prop.getInteger("maxRow", 5));
    proc.execute(prop.getString("callProcedure"));

    System.out.println(proc.getOutParameters());
    System.out.println(proc.getStringResultSet());
    proc.close();
  }
}
