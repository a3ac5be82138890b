/*
 * Holds a private Hashtable that is created empty for each instance; the constructor does nothing
 * else.
 */
package ru.brarenia.http;

import java.util.Hashtable;

public class UserSession
{
  private Hashtable h = new Hashtable();

  public UserSession()
  {
  }
}
