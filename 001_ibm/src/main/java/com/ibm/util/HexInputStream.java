package com.ibm.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes back from lines of hex digits, as HexOutputStream writes them; white space
 * between digits is passed over. With offset, each line's label (up to its ':') is skipped.
 */
public class HexInputStream extends FilterInputStream
{
  public boolean offset = false;

  private boolean lineStart = true;

  public HexInputStream(InputStream in)
  {
    // Buffered since bytes are read one at a time.
    super(new BufferedInputStream(in));
  }

  public int read() throws IOException
  {
    int high = digit(true);
    if (high < 0)
      return -1;
    int low = digit(false);
    // A digit without its pair at the end is an error, not a dropped half.
    if (low < 0)
      throw new IOException("odd number of hex digits");
    return (high << 4) | low;
  }

  /** The next hex digit's value, or -1 at the end. */
  private int digit(boolean endAllowed) throws IOException
  {
    while (true)
    {
      int c = in.read();
      if (c < 0)
        return -1;
      // Line ends are passed over and mark the next line's start for the label skip.
      if (c == '\n' || c == '\r')
      {
        lineStart = true;
        continue;
      }
      if (lineStart && offset)
      {
        // Skips the label through its ':'; a line without ':' is skipped whole.
        while (c >= 0 && c != ':' && c != '\n')
          c = in.read();
        lineStart = c == '\n';
        continue;
      }
      lineStart = false;
      if (Character.isWhitespace((char) c))
        continue;
      int v = Character.digit((char) c, 16);
      if (v < 0)
        throw new IOException("not a hex digit: `" + (char) c + "'");
      return v;
    }
  }

  /** Reads until len bytes are in or the input ends: never 0 before the end. */
  public int read(byte[] b, int off, int len) throws IOException
  {
    int n = 0;
    for (int c; n < len && (c = read()) >= 0; n++)
      b[off + n] = (byte) c;
    return n == 0 && len > 0 ? -1 : n;
  }
}
