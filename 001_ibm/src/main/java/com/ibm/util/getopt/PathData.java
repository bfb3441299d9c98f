package com.ibm.util.getopt;

import java.io.File;
import java.util.StringTokenizer;

/**
 * A search path: names separated by the platform's path separator.
 */
public class PathData extends StringData
{
  /** The last two arguments are passed 0 and null by every caller and are not used. */
  public PathData(String mnemo, String description, String dflt, int unused1, Object unused2)
  {
    super(mnemo, description, dflt);
  }

  /** The path's elements joined with sep. */
  public String getPathString(char sep)
  {
    StringBuffer out = new StringBuffer();
    // Empty elements are dropped, because StringTokenizer skips adjacent separators. With ':' as
    // the separator, "a::b" and sep ';' give "a;b"; a null value gives "".
    StringTokenizer st = new StringTokenizer(value == null ? "" : value, File.pathSeparator);
    while (st.hasMoreTokens())
    {
      if (out.length() > 0)
        out.append(sep);
      out.append(st.nextToken());
    }
    return out.toString();
  }
}
