/*
 * Reads whole files or byte ranges into byte arrays or strings. Every overload ends in the
 * four-argument File reader, which opens a stream, reads into the caller's buffer and closes the
 * stream. The string readers read from the start of the file and decode a slice of what they read.
 */
package ru.brarenia.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LoadFile
{
  public LoadFile()
  {
  }

  /*
   * Просто загрузка файла
   */
  public byte[] loadFileAsBytes(String nameFile) throws IOException
  { return loadFileAsBytes(new File(nameFile)); }

  public byte[] loadFileAsBytes(File file) throws IOException
  {
    // The buffer is sized from file.length() cast to int, taken once before the file is opened.
    byte[] b = new byte[(int) file.length()];
    loadFileAsBytes(file, b);

    return b;
  }

  public void loadFileAsBytes(File file, byte[] buf) throws IOException
  { loadFileAsBytes(file, buf, 0, buf.length); }

  public void loadFileAsBytes(String _nameFile, byte[] buf) throws IOException
  { loadFileAsBytes(new File(_nameFile), buf, 0, buf.length); }

  public void loadFileAsBytes(String _nameFile, byte[] buf, int offset, int length) throws IOException
  { loadFileAsBytes(new File(_nameFile), buf, offset, length); }

  public void loadFileAsBytes(File file, byte[] buf, int offset, int length) throws IOException
  {
    FileInputStream f = new FileInputStream(file);

    try
    {
      // readNBytes stops at end of stream, so if the file is shorter than length, the rest of the
      // buffer keeps its zeros.
      f.readNBytes(buf, offset, length);
    }
    catch(Exception ex)
    {
      System.out.println(ex);
      ex.printStackTrace(System.out);
      // The failure is printed to standard output first, then rethrown wrapped in an IOException.
      throw new IOException(ex);
    }
    finally
    {
      try{ f.close(); } catch(Exception e){}
    }
  }


  /*
   * Загрузка файла как string
   */
  public String loadFileAsString(String nameFile) throws IOException
  { return loadFileAsStirng(new File(nameFile)); }

  public String loadFileAsStirng(File file) throws IOException
  { return loadFileAsString(file, 0, (int)file.length()); }

  public String loadFileAsString(String _nameFile, int offset, int length) throws IOException
  { return loadFileAsString(new File(_nameFile), offset, length); }

  public String loadFileAsString(File file, int offset, int length) throws IOException
  {
    // The read always starts at byte zero, so offset plus length bytes are needed; with offset 10
    // and length 5, fifteen bytes are read and bytes 10 to 14 are kept.
    byte[] buf = new byte[offset + length];
    loadFileAsBytes(file, buf, 0, offset + length);

    // Decoding uses the platform default charset.
    return new String(buf, offset, length);
  }
}
