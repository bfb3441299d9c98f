package com.ibm.util.getopt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file name. Where standard streams are allowed, "-" stands for standard input or output.
 */
public class FileData extends StringData
{
  protected boolean stdio;

  /** The last argument is passed 0 by every caller and is not used. */
  public FileData(String mnemo, String description, String dflt, boolean stdio, int unused)
  {
    super(mnemo, description, dflt);
    this.stdio = stdio;
  }

  private boolean isStd()
  {
    // "-" is a plain name unless stdio is set.
    return stdio && "-".equals(value);
  }

  public File getFile()
  {
    return new File(value);
  }

  /** For "-" this is standard input, which skips by reading: a pipe cannot seek. */
  public InputStream getInputStream() throws IOException
  {
    if (!isStd())
      return new FileInputStream(value);
    return new FilterInputStream(System.in) {
      public long skip(long n) throws IOException
      {
        long skipped = 0;
        // Stops early at the end of input, returning the count skipped.
        while (skipped < n && read() >= 0)
          skipped++;
        return skipped;
      }
    };
  }

  /** For "-" this is System.out itself. */
  public OutputStream getOutputStream() throws IOException
  {
    // Closing the stream returned for "-" closes System.out.
    return isStd() ? System.out : new FileOutputStream(value);
  }

  protected void check(String text)
  {
    // Only emptiness is checked here.
    if (text.length() == 0)
      throw new IllegalArgumentException(mnemo + ": empty file name");
  }
}
