/*
 * Lists the entry names of a directory path, or returns null when the path is not a directory.
 */
package ru.brarenia.io;

import java.io.File;

public class Directory
{
  public Directory()
  {
  }

  public String[] getListFiles(String nameDirectory)
  {
    String[] listFiles = null;
    File f = new File(nameDirectory);

    if(f == null)
      return null;

    if(f.isDirectory())
      listFiles = f.list();

    return listFiles;
  }
}
