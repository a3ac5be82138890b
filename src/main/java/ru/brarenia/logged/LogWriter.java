/*
 * Appends bytes to a file by wrapping a RandomAccessFile as an OutputStream. Every constructor
 * moves to the end of the file, so writes extend what is already there.
 */
package ru.brarenia.logged;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class LogWriter extends OutputStream {
  private RandomAccessFile random;

  public LogWriter(File file) throws IOException {
    this(new RandomAccessFile(file, "rw"));
  }
  public LogWriter(String name) throws IOException {
    this(new RandomAccessFile(name, "rw"));
  }
  protected LogWriter(RandomAccessFile random) throws IOException {
    this.random = random;
    // For a 100-byte file, the next byte goes to offset 100 rather than overwriting offset 0.
    random.seek(random.length());
  }
  public void write(int b) throws IOException {
    // writeByte keeps only the low eight bits of b.
    random.writeByte(b);
  }
  public long length() throws IOException {
    return random.length();
  }
  public void close() throws IOException {
    random.close();
  }
}
