/*
 * Takes a run of command-line words, each through a fresh copy of a template ArgEater, and keeps
 * the copies in args. eat stops at the end of the words, at max, or at an option word when asked
 * to, then enforces min. The form field made by makeComponent shows the values joined by spaces.
 * On commit it splits the edited text and takes the words again through eat.
 */
package com.ibm.util.getopt;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * From min to max arguments, each taken by a copy of the template.
 */
public class ArgList extends ArgEater
{
  protected ArgEater template;
  protected int min, max;
  protected boolean stopAtOption;
  protected Vector args = new Vector();

  /** With stopAtOption, a word starting with '-' ends the list. */
  public ArgList(String mnemo, String description, ArgEater template, int min, int max,
      boolean stopAtOption)
  {
    super(mnemo, description);
    this.template = template;
    this.min = min;
    this.max = max;
    this.stopAtOption = stopAtOption;
  }

  public int numberOfArgs()
  {
    return args.size();
  }

  /** The n-th argument taken, or dflt when there are fewer. */
  public ArgEater getNthArg(int n, ArgEater dflt)
  {
    return n < args.size() ? (ArgEater) args.elementAt(n) : dflt;
  }

  /** The values of the arguments taken. */
  public Object getValue()
  {
    Vector v = new Vector();
    for (int i = 0; i < args.size(); i++)
      v.addElement(((ArgEater) args.elementAt(i)).getValue());
    return v;
  }

  public void reset()
  {
    args = new Vector();
  }

  int eat(String[] argv, int pos, GetOptSpec spec)
  {
    // E.g. with min 1, max 2 and the words a b c, copies take a and b, and eat returns 2 with c
    // left for the caller.
    while (pos < argv.length && args.size() < max && !(stopAtOption && argv[pos].startsWith("-")))
    {
      // Each argument gets its own shallow copy, reset so that it holds nothing taken by the
      // template or by an earlier copy.
      ArgEater e = (ArgEater) template.clone();
      e.reset();
      pos = e.eat(argv, pos, spec);
      args.addElement(e);
    }
    // Checked after taking, so running out of words and meeting an early option word both end
    // here.
    if (args.size() < min)
      throw new IllegalArgumentException("missing " + mnemo + " (at least " + min + ")");
    return pos;
  }

  String usage()
  {
    return min == 0 ? "[" + mnemo + "...]" : mnemo + "...";
  }

  GetOptComponent makeComponent()
  {
    return new StringData.Field(this, mnemo) {
      public void sync()
      {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < args.size(); i++)
          s.append(i > 0 ? " " : "").append(((ArgEater) args.elementAt(i)).getValue());
        text.setText(s.toString());
      }

      public boolean commit()
      {
        StringTokenizer st = new StringTokenizer(text.getText());
        String[] words = new String[st.countTokens()];
        for (int i = 0; i < words.length; i++)
          words[i] = st.nextToken();
        reset();
        return StringData.taken(this, () -> {
          // Words left over after eat mean that more than max were given; eat runs here with no
          // spec.
          if (eat(words, 0, null) < words.length)
            throw new IllegalArgumentException("at most " + max + " " + mnemo);
        });
      }
    };
  }
}
