package com.ibm.util;

/**
 * A table of strings for a program's messages; the classes that NLSTool generates extend it with
 * their table.
 */
public class StringBundle
{
  protected String[] table;

  public StringBundle(String[] table)
  {
    this.table = table;
  }

  /** The text to show for a message. */
  public String format(String text)
  {
    // The text is returned unchanged; table is not consulted here.
    return text;
  }
}
