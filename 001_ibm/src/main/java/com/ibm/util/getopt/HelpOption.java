package com.ibm.util.getopt;

/** --help: prints the usage and the help text, then ends the program. */
public class HelpOption extends Option
{
  public HelpOption()
  {
    super("--help", 'h', "Print this help and exit", null);
  }

  void taken(GetOptSpec spec)
  {
    System.out.print(spec.help());
    System.out.flush();
    // Status 0 and no message; without exitOnError this throws and ends the parse.
    spec.exit(0, null);
  }
}
