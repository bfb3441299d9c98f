package com.ibm.util.getopt;

import java.awt.Label;
import java.awt.TextField;

/**
 * A single word: an argument, or the value of an option. Without a default it must be given.
 */
public class StringData extends ArgEater
{
  protected String dflt;
  protected String value;

  public StringData(String mnemo, String description, String dflt)
  {
    super(mnemo, description);
    this.dflt = dflt;
    // Starts at its default; a null default means the value must be given.
    this.value = dflt;
  }

  public String getString()
  {
    return value;
  }

  public Object getValue()
  {
    return value;
  }

  public void reset()
  {
    value = dflt;
  }

  /** Takes a value; IllegalArgumentException says why it does not fit. */
  public void set(String text)
  {
    // check throws before value changes, so a refused value leaves the old one in place.
    check(text);
    value = text;
  }

  /** Checks a value before it is taken. */
  protected void check(String text)
  {
  }

  int eat(String[] argv, int pos, GetOptSpec spec)
  {
    // Takes the next word whatever it looks like, even one that starts with '-'.
    if (pos < argv.length)
    {
      set(argv[pos]);
      return pos + 1;
    }
    // At the end of argv the default stays; without a default it is an error.
    if (dflt == null)
      throw new IllegalArgumentException("missing " + mnemo);
    return pos;
  }

  String usage()
  {
    // For example "file" when required and "[file]" when it has a default.
    return dflt == null ? mnemo : "[" + mnemo + "]";
  }

  GetOptComponent makeComponent()
  {
    return new Field(this, mnemo);
  }

  /** A labelled text field for a value. */
  static class Field extends GetOptComponent
  {
    final TextField text = new TextField(30);

    Field(ArgEater eater, String label)
    {
      super(eater);
      add(new Label(label), 0, 0, false);
      add(text, 1, 0, true);
    }

    public void sync()
    {
      Object v = argEater.getValue();
      // A null value shows as an empty field, not as "null".
      text.setText(v == null ? "" : v.toString());
    }

    public Object getState()
    {
      return text.getText();
    }

    public void setState(Object state)
    {
      text.setText((String) state);
    }

    public boolean commit()
    {
      // Goes through taken, so a refused value marks the field instead of throwing.
      return taken(this, () -> ((StringData) argEater).set(text.getText()));
    }
  }

  /** Runs take; true when the value was taken, else the field is marked with the reason. */
  static boolean taken(GetOptComponent field, Runnable take)
  {
    try
    {
      take.run();
      // Clears a mark left by an earlier commit; the repaint removes it from view.
      field.error = null;
      field.repaint();
      return true;
    }
    catch (IllegalArgumentException e)
    {
      field.setError(e.getMessage(), null);
      return false;
    }
  }
}
