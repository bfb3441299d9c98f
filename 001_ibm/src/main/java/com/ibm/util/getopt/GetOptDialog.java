package com.ibm.util.getopt;

/** A form in which a user fills in a command's options and arguments. */
public interface GetOptDialog
{
  /**
   * The values dialogEnded returns; GetOptSpec compares them with COMPLETED through equals.
   */
  String ABORTED = "aborted";
  String COMPLETED = "completed";

  /** Builds the form for the command's options and arguments. */
  void initDialog(GetOptSpec spec);

  /** Shows the current values and lets the user edit them. */
  void startDialog();

  /** Goes on after the values were refused, showing why (or nothing when error is null). */
  void continueDialog(String error);

  /** ABORTED, COMPLETED, or null while the user is still at it; wait blocks until it ends. */
  String dialogEnded(boolean wait);

  /** Ends the dialog as ABORTED. */
  void stopDialog();
}
