package com.ibm.util.getopt;

import com.ibm.util.StringBundle;

/** The option parser's own messages. */
public class GetOpt
{
  /**
   * Built from an empty array, so the bundle holds no entries.
   */
  public static final StringBundle NLS = new StringBundle(new String[0]);
}
