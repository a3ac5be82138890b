/*
 * Writes byte arrays or string slices to files. Every byte overload ends in the four-argument File
 * writer, which opens the file, writes the range and closes the stream. Every string overload ends
 * in the four-argument string writer, which cuts the slice, converts it with the charset names and
 * passes the bytes to that byte writer. The two charset names are shared state, set by the
 * constructors or setters and read at each string write. A null name means the platform default is
 * used.
 */
package ru.brarenia.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveFile
{
  /**
   * When non-null, the string is first encoded with the default charset and then decoded again
   * with this charset name before it is written.
   */
  private String  sourceCodePage;
  private String  targetCodePage;

  public SaveFile()
  { this(null, null); }

  public SaveFile(String targetCodePage)
  { this(targetCodePage, null); }

  public SaveFile(String targetCodePage, String sourceCodePage)
  {
    this.targetCodePage = targetCodePage;
    this.sourceCodePage = sourceCodePage;
  }

  public void setTargetCodePage(String targetCodePage)
  { this.targetCodePage = targetCodePage; }

  public void setSourceCodePage(String sourceCodePage)
  { this.sourceCodePage = sourceCodePage; }

  public void saveFileAsByte(String nameFile, byte[] buf) throws IOException
  { saveFileAsByte(new File(nameFile), buf, 0, buf.length); }

  public void saveFileAsByte(File file, byte[] buf) throws IOException
  { saveFileAsByte(file, buf, 0, buf.length); }

  /**
   * These overloads write from offset to the end of the array; a 10-byte array with offset 3
   * writes 7 bytes.
   */
  public void saveFileAsByte(String nameFile, byte[] buf, int offset) throws IOException
  { saveFileAsByte(new File(nameFile), buf, offset, buf.length - offset); }

  public void saveFileAsByte(File file, byte[] buf, int offset) throws IOException
  { saveFileAsByte(file, buf, offset, buf.length - offset); }

  public void saveFileAsByte(String nameFile, byte[] buf, int offset, int length) throws IOException
  { saveFileAsByte(new File(nameFile), buf, offset, length); }

  /*
   * Просто записать байты в файл
   */
  public void saveFileAsByte(File file, byte[] buf, int offset, int length) throws IOException
  {
    // Opening without append truncates any existing file, so each call replaces the whole file
    // content.
    FileOutputStream f = new FileOutputStream(file);

    try
    {
      f.write(buf, offset, length);
    }
    catch(Exception ex)
    {
      System.out.println(ex);
      ex.printStackTrace(System.out);
      throw new IOException(ex);
    }
    finally
    {
      try{ f.close(); } catch(Exception e){}
    }
  }

  public void saveFileAsString(String fileName, String str) throws IOException
  { saveFileAsString(new File(fileName), str, 0, str.length()); }

  public void saveFileAsString(File file, String content) throws IOException
  { saveFileAsString(file, content, 0, content.length()); }

  public void saveFileAsString(String fileName, String str, int off) throws IOException
  { saveFileAsString(new File(fileName), str, off, str.length() - off); }

  public void saveFileAsString(File file, String content, int off) throws IOException
  { saveFileAsString(file, content, off, content.length() - off); }

  public void saveFileAsString(String fileName, String str, int off, int len) throws IOException
  { saveFileAsString(new File(fileName), str, off, len); }
  /*
   * Запись содержимого строки в файл,
   * возможно преобразование кода страницы
   */
  public void saveFileAsString(File file, String content, int off, int len) throws IOException
  {
    // The slice runs from index off up to, but not including, off + len; with off 2 and len 3 it
    // keeps characters 2 to 4. A bad range throws before the file is opened.
    content = content.substring(off, off + len);
    if(sourceCodePage != null)
      content = new String(content.getBytes(), sourceCodePage);

    // An unknown charset name throws UnsupportedEncodingException here, before anything is
    // written.
    byte[] b = targetCodePage != null ? content.getBytes(targetCodePage) : content.getBytes();
    saveFileAsByte(file, b, 0, b.length);
  }
}
