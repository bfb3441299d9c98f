package com.ibm.util.getopt;

/**
 * A part of a command line: an option set, an argument or a list of arguments. Each takes its
 * words from the command line in turn and keeps what it took.
 */
public abstract class ArgEater implements Cloneable
{
  protected String mnemo;
  protected String description;

  protected ArgEater(String mnemo, String description)
  {
    this.mnemo = mnemo;
    this.description = description;
  }

  public String getMnemo()
  {
    return mnemo;
  }

  public String getDescription()
  {
    return description;
  }

  /** Back to the state before anything was taken. */
  public abstract void reset();

  /** What was taken, or the default. */
  public abstract Object getValue();

  /**
   * Takes words from argv starting at pos and returns the position after them; throws
   * IllegalArgumentException with a message for the user when they do not fit.
   */
  abstract int eat(String[] argv, int pos, GetOptSpec spec);

  /** How it stands in the usage line. */
  abstract String usage();

  /** Its lines in the help text, the description starting at column. */
  void help(StringBuffer out, int column)
  {
    // Parts without a mnemo get no help line.
    if (mnemo != null)
      GetOptSpec.helpLine(out, "  " + mnemo, description, column);
  }

  /** Its field in the options form. */
  abstract GetOptComponent makeComponent();

  /**
   * A shallow copy; ArgList makes one per argument from its template.
   */
  protected Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Cannot happen, as the class is Cloneable.
      throw new InternalError(e.toString());
    }
  }
}
