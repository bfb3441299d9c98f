package com.ibm.util.getopt;

/** --gui: opens a form in which the user fills in the options and arguments. */
public class GUITrigger extends Option
{
  public GUITrigger()
  {
    // No value follows it; GetOptSpec.parse opens the form once this option is set.
    super("--gui", 'g', "Fill in the options and arguments in a form", null);
  }
}
