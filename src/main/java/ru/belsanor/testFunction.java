/*
 * Prints the result of MaxField.maxField for column Number of table DNS0PFP.RouteStations, and
 * prints any exception.
 */
package ru.belsanor;

import ru.brarenia.sql.functions.MaxField;

public class testFunction
{

  public static void main(String[] args)
  {
    try
    {
    System.out.println(MaxField.maxField("Number", "DNS0PFP.RouteStations"));

    }
    catch(Exception e)
    {
      System.out.println("Main: "+e.toString());
      e.printStackTrace();
    }
  }
}
