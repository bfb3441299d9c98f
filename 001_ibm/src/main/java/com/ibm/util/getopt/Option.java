package com.ibm.util.getopt;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * An option: --name or -c, alone (a flag) or with a value that its data takes, as
 * --name=value, --name value, -cvalue or -c value.
 */
public class Option extends ArgEater
{
  protected char shortName;
  protected ArgEater data;
  /**
   * True once taken from the command line or ticked in the form; reset clears it.
   */
  protected boolean set;

  /** shortName '\0' for none; data null for a flag. */
  public Option(String longName, char shortName, String description, ArgEater data)
  {
    super(longName, description);
    this.shortName = shortName;
    this.data = data;
  }

  public boolean isSet()
  {
    return set;
  }

  public Object getValue()
  {
    // A flag reports its state as a Boolean; an option with data reports the data's value even
    // when it is not set.
    return data != null ? data.getValue() : Boolean.valueOf(set);
  }

  public void reset()
  {
    set = false;
    if (data != null)
      data.reset();
  }

  /** Takes the option's value, if it has one, from argv at pos. */
  int eat(String[] argv, int pos, GetOptSpec spec)
  {
    // A flag takes nothing more from argv.
    if (data == null)
      return pos;
    if (pos >= argv.length)
      throw new IllegalArgumentException("option " + mnemo + " needs a value");
    ((StringData) data).set(argv[pos]);
    return pos + 1;
  }

  /** Called once the option has been taken from the command line. */
  void taken(GetOptSpec spec)
  {
  }

  String usage()
  {
    return "[" + name() + "]";
  }

  String name()
  {
    String value = data == null ? "" : "=" + data.getMnemo();
    // For example "-o, --output=file", or "    --verbose" with no short name; the four spaces keep
    // long names lined up.
    return (shortName != '\0' ? "-" + shortName + ", " : "    ") + mnemo + value;
  }

  void help(StringBuffer out, int column)
  {
    GetOptSpec.helpLine(out, "  " + name(), description, column);
  }

  GetOptComponent makeComponent()
  {
    return new Toggle(this);
  }

  /** A check box for the option, with a text field for its value. */
  static class Toggle extends GetOptComponent
  {
    final Checkbox box;
    final TextField text;

    Toggle(Option option)
    {
      super(option);
      box = new Checkbox(option.mnemo);
      text = option.data == null ? null : new TextField(30);
      add(box, 0, 0, text == null);
      if (text != null)
        add(text, 1, 0, true);
    }

    public void sync()
    {
      Option o = (Option) argEater;
      box.setState(o.set);
      if (text != null)
        text.setText(String.valueOf(o.data.getValue()));
    }

    public Object getState()
    {
      return new Object[] { Boolean.valueOf(box.getState()), text == null ? null : text.getText() };
    }

    public void setState(Object state)
    {
      box.setState(((Boolean) ((Object[]) state)[0]).booleanValue());
      if (text != null)
        text.setText((String) ((Object[]) state)[1]);
    }

    public boolean commit()
    {
      Option o = (Option) argEater;
      // Reset first, so an unticked option falls back to its default instead of keeping an old
      // value.
      o.reset();
      o.set = box.getState();
      // The value is checked only when the box is ticked.
      return StringData.taken(this, () -> {
        if (o.set && text != null)
          ((StringData) o.data).set(text.getText());
      });
    }
  }
}
