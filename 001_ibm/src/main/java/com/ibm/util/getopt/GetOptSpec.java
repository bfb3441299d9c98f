package com.ibm.util.getopt;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A command's options and arguments: parses its command line, prints its usage and help, and
 * opens the options form when the GUI trigger is given.
 */
public class GetOptSpec
{
  protected String command;
  protected String description;
  protected ArgEater[] args;
  /**
   * The column at which help text starts; passed on to helpLine.
   */
  protected int helpColumn;
  protected boolean exitOnError;
  protected Option guiTrigger;
  protected GetOptDialog dialog;

  /**
   * exitOnError: a bad command line, help and Cancel end the program (otherwise they throw
   * IllegalArgumentException); dialog: the form to use, or null for a GetOptPanel.
   */
  public GetOptSpec(String command, String description, ArgEater[] args, int helpColumn,
      boolean exitOnError, Option guiTrigger, GetOptDialog dialog)
  {
    this.command = command;
    this.description = description;
    this.args = args;
    this.helpColumn = helpColumn;
    this.exitOnError = exitOnError;
    this.guiTrigger = guiTrigger;
    this.dialog = dialog;
  }

  public String getDescription()
  {
    return description;
  }

  /** Takes the command line into the argument eaters, or ends with a message. */
  public void parse(String[] argv)
  {
    // Kept rather than ending at once, so the form can still open and show it.
    String error = null;
    // Reset first so that values from an earlier parse do not remain.
    for (int i = 0; i < args.length; i++)
      args[i].reset();
    try
    {
      int pos = 0;
      // Each eater starts where the previous one stopped, so the order of args is the order on the
      // command line.
      for (int i = 0; i < args.length; i++)
        pos = args[i].eat(argv, pos, this);
      // Words left over after the last eater are refused.
      if (pos < argv.length)
        throw new IllegalArgumentException("unexpected argument `" + argv[pos] + "'");
    }
    catch (IllegalArgumentException e)
    {
      error = e.getMessage();
    }
    // With the trigger set, even a bad command line opens the form with its message instead of
    // ending.
    if (guiTrigger != null && guiTrigger.isSet())
      runDialog(error);
    else if (error != null)
      exit(1, error);
  }

  /** The options form: one field for each option and argument. */
  public GetOptContainer makeGetOptPanel()
  {
    GetOptContainer panel = new GetOptContainer();
    for (int i = 0; i < args.length; i++)
      panel.add(args[i].makeComponent(), true);
    return panel;
  }

  private void runDialog(String error)
  {
    GetOptDialog d = dialog != null ? dialog : new GetOptPanel();
    Frame frame = new Frame(command);
    // The cast requires a dialog that is also an AWT Component.
    frame.add((Component) d);
    d.initDialog(this);
    // Closing the window counts as aborting the form.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        d.stopDialog();
      }
    });
    frame.pack();
    // the scroll pane around the fields asks for little room of its own
    frame.setSize(Math.max(frame.getWidth(), 640), Math.max(frame.getHeight(), 480));
    frame.setVisible(true);
    d.startDialog();
    // After startDialog; a null error only shows the form.
    d.continueDialog(error);
    // Blocks until the user ends the form.
    String status = d.dialogEnded(true);
    frame.dispose();
    // Anything but COMPLETED, null included, ends with status 1 and no message.
    if (!GetOptDialog.COMPLETED.equals(status))
      exit(1, null);
  }

  String usage()
  {
    // For example "usage: cmd [options] file\n".
    StringBuffer s = new StringBuffer("usage: ").append(command);
    for (int i = 0; i < args.length; i++)
      s.append(' ').append(args[i].usage());
    return s.append('\n').toString();
  }

  String help()
  {
    StringBuffer out = new StringBuffer(usage());
    if (description != null)
      out.append(description).append('\n');
    for (int i = 0; i < args.length; i++)
    {
      out.append('\n');
      args[i].help(out, helpColumn);
    }
    return out.toString();
  }

  /** Ends the program with status, after printing error and the usage when there is one. */
  void exit(int status, String error)
  {
    if (error != null)
    {
      System.err.print(command + ": " + error + "\n" + usage()
          + "Try `" + command + " --help' for more information.\n");
      System.err.flush();
    }
    // Without exitOnError the status is lost: callers get an IllegalArgumentException whose
    // message is error, which is null for help and Cancel.
    if (exitOnError)
      System.exit(status);
    throw new IllegalArgumentException(error);
  }

  /** head, then text from column on, each of its lines indented to column. */
  static void helpLine(StringBuffer out, String head, String text, int column)
  {
    out.append(head);
    if (text == null)
    {
      out.append('\n');
      return;
    }
    int at = head.length();
    // A head that reaches the column puts the text on the next line. With column 10, "  -h,
    // --help" (12 characters) has its text start on a new line after 10 spaces.
    if (at >= column)
    {
      out.append('\n');
      at = 0;
    }
    for (String line : text.split("\n"))
    {
      // Pads from the current position; later lines start from 0, so every line begins at column.
      for (; at < column; at++)
        out.append(' ');
      out.append(line).append('\n');
      at = 0;
    }
  }
}
