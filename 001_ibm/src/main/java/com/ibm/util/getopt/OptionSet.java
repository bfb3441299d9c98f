/*
 * Reads options off the command line for a GetOptSpec, from the given position up to the first
 * word that is not an option or a lone "-", or just past "--". A long option is matched on the
 * text before any '='. Short letters are read one at a time, so several flags can share one dash,
 * and the first letter that takes a value ends the word. Each option found is marked set and then
 * told through taken, which is how --help prints and ends the program. The form part leaves out
 * help and the GUI trigger.
 */
package com.ibm.util.getopt;

/**
 * The options, taken from the command line until the first word that is not one; "--" ends
 * them too.
 */
public class OptionSet extends ArgEater
{
  protected Option[] options;

  /** The second argument is passed null by every caller and is not used. */
  public OptionSet(Option[] options, Object unused)
  {
    super("options", null);
    this.options = options;
  }

  public Object getValue()
  {
    return options;
  }

  public void reset()
  {
    for (int i = 0; i < options.length; i++)
      options[i].reset();
  }

  /**
   * Returns the position of the first word left for the next eater. For example, "-ab foo" at pos
   * 0, with b taking a value, sets a, gives foo to b through eat and returns 2; "-abfoo" gives b
   * the rest of the word and returns 1.
   */
  int eat(String[] argv, int pos, GetOptSpec spec)
  {
    while (pos < argv.length)
    {
      String a = argv[pos];
      if (a.equals("--"))
        return pos + 1;
      if (!a.startsWith("-") || a.equals("-"))
        return pos;
      pos++;
      if (a.startsWith("--"))
      {
        int eq = a.indexOf('=');
        Option o = find(eq < 0 ? a : a.substring(0, eq), '\0');
        if (eq < 0)
          pos = o.eat(argv, pos, spec);
        else if (o.data == null)
          throw new IllegalArgumentException("option " + o.mnemo + " takes no value");
        else
          ((StringData) o.data).set(a.substring(eq + 1));
        take(o, spec);
        continue;
      }
      for (int i = 1; i < a.length(); i++)
      {
        Option o = find(null, a.charAt(i));
        if (o.data != null)
        {
          if (i + 1 < a.length())
            ((StringData) o.data).set(a.substring(i + 1));
          else
            pos = o.eat(argv, pos, spec);
          take(o, spec);
          break;
        }
        take(o, spec);
      }
    }
    return pos;
  }

  private static void take(Option o, GetOptSpec spec)
  {
    o.set = true;
    o.taken(spec);
  }

  private Option find(String longName, char shortName)
  {
    for (int i = 0; i < options.length; i++)
      if (longName != null ? longName.equals(options[i].mnemo) : shortName == options[i].shortName)
        return options[i];
    // A name that matches no option ends parsing with this message, which parse then reports.
    throw new IllegalArgumentException("unknown option `"
        + (longName != null ? longName : "-" + shortName) + "'");
  }

  String usage()
  {
    return "[options]";
  }

  void help(StringBuffer out, int column)
  {
    out.append("Options:\n");
    for (int i = 0; i < options.length; i++)
      options[i].help(out, column);
  }

  GetOptComponent makeComponent()
  {
    GetOptContainer c = new GetOptContainer();
    for (int i = 0; i < options.length; i++)
      if (!(options[i] instanceof HelpOption || options[i] instanceof GUITrigger))
        c.add(options[i].makeComponent(), true);
    return c;
  }
}
