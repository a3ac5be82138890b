/*
 * Loads a properties file whose path contains a ${pathProject} placeholder, then prints one value
 * of each supported type: string, integer, long, float, double and four booleans. If isLoad
 * reports failure, it prints the file name and returns before reading any key.
 */
package ru.belsanor;

import ru.brarenia.logged.Log;
import ru.brarenia.util.Properties;

public class testProperties
{
  private static Properties prop;
  private static Log log;

  public static void main(String[] args)
  {
    log = new Log();
    prop = new Properties("${pathProject}/conf/test/file.properties", log);
    if (!prop.isLoad())
    {
      System.out.println("Properties not load, file: " + prop.getNameFile());
      return;
    }

    System.out.println("stroka: " + prop.getString("stroka"));
    System.out.println("int: " + prop.getInteger("int"));

    // int2 is the only key read with a second argument, here 0.
    System.out.println("int2: " + prop.getInteger("int2", 0));

    System.out.println("long: " + prop.getLong("long"));
    System.out.println("float: " + prop.getFloat("float"));
    System.out.println("double: " + prop.getDouble("double"));

    System.out.println("bool1: " + prop.getBoolean("bool1"));
    System.out.println("bool2: " + prop.getBoolean("bool2"));
    System.out.println("bool3: " + prop.getBoolean("bool3"));
    System.out.println("bool4: " + prop.getBoolean("bool4"));
  }
}
