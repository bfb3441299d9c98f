package com.ibm.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes as lines of hex digits: newline bytes a line, a space after every separate bytes,
 * and, with offset digits, each line starting with the offset of its first byte ("0020: ").
 */
public class HexOutputStream extends FilterOutputStream
{
  public boolean lowercase = true;
  public int newline = 16;
  public int separate = 1;
  public int offset = 0;

  private long count;

  public HexOutputStream(OutputStream out)
  {
    super(out);
  }

  public void write(int b) throws IOException
  {
    // Position of this byte in its line; 0 starts a new line.
    int inLine = (int) (count % newline);
    if (inLine == 0 && offset > 0)
    {
      String label = Long.toHexString(count);
      for (int i = label.length(); i < offset; i++)
        out.write('0');
      out.write(digits(label).getBytes("ISO8859_1"));
      out.write(':');
      out.write(' ');
    }
    else if (inLine > 0 && inLine % separate == 0)
    {
      out.write(' ');
    }
    // Bit 0x100 forces three digits and the first is dropped: 0x0A becomes "0a".
    String hex = digits(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
    out.write(hex.charAt(0));
    out.write(hex.charAt(1));
    count++;
    if (count % newline == 0)
      out.write('\n');
  }

  private String digits(String s)
  {
    return lowercase ? s : s.toUpperCase();
  }

  /** Ends the last line, then closes the stream below. */
  public void close() throws IOException
  {
    // A full last line already has its newline.
    if (count % newline != 0)
      out.write('\n');
    super.close();
  }
}
