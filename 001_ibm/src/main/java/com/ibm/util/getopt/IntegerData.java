package com.ibm.util.getopt;

/**
 * A whole number within [min, max].
 */
public class IntegerData extends StringData
{
  protected long min, max;

  /** The last two arguments are passed null by every caller and are not used. */
  public IntegerData(String mnemo, String description, long dflt, long min, long max,
      Object unused1, Object unused2)
  {
    // A null mnemo becomes "number"; the default is kept as its decimal text.
    super(mnemo == null ? "number" : mnemo, description, Long.toString(dflt));
    this.min = min;
    this.max = max;
  }

  public long getLong()
  {
    return Long.parseLong(value);
  }

  /** The value, cut to the int range. */
  public int getInt()
  {
    // For example 3000000000 gives Integer.MAX_VALUE rather than a wrapped negative number.
    return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, getLong()));
  }

  protected void check(String text)
  {
    long v;
    try
    {
      // Trimmed here and in set, so " 42 " passes the check and is stored as "42".
      v = Long.parseLong(text.trim());
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException("`" + text + "' is not a number");
    }
    if (v < min || v > max)
      throw new IllegalArgumentException(v + " is out of range [" + min + ", " + max + "]");
  }

  public void set(String text)
  {
    super.set(text.trim());
  }
}
