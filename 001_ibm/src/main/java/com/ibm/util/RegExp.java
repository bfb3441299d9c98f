package com.ibm.util;

import java.util.regex.Pattern;

/** A regular expression, searched for anywhere in a text. */
public class RegExp
{
  private final Pattern pattern;

  /** Throws PatternSyntaxException for a malformed expression. */
  public RegExp(String expression)
  {
    pattern = Pattern.compile(expression);
  }

  public boolean match(String text)
  {
    // find, not matches: the expression may match any part of the text.
    return pattern.matcher(text).find();
  }
}
