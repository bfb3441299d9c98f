/*
 * Parses JNDI name strings into CompoundName objects, choosing one of two syntaxes. A string whose
 * first colon starts "://" is taken as a URL: one left-to-right name split on "?". Anything else
 * is taken as a distinguished name, read right to left with comma separators, quoting, backslash
 * escapes and "+" between values of one component.
 */
package com.ibm.jndi;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/* package-private */ class LDAPNameParser implements NameParser
{
  /**
   * The parser holds no state, so any two instances count as equal.
   */
  public boolean equals (Object other)
  {
    return (other instanceof LDAPNameParser);
  }

  public Name parse (String name) throws NamingException
  {
    /*
     * Is it a URL or DN?  If it is a URL, then we have to handle this
     * as a single component name of left-to-right direction.
     */
    int i = name.indexOf (':');
    if (i == -1)
    {
      return createDNName (name);
    }
    else
    {
      if (! name.regionMatches (i, "://", 0, 3))
      {
        return createDNName (name);
      }
      else
      {
        return createURLName (name);
      }
    }
  }

  private CompoundName createDNName (String name) throws NamingException
  {
    Properties syntax = new Properties();
    // Right to left makes the root the first component: in "cn=a,o=b", index 0 is "o=b", so
    // startsWith on a base DN compares from the root.
    syntax.put ("jndi.syntax.direction", "right_to_left");
    syntax.put ("jndi.syntax.separator", ",");
    syntax.put ("jndi.syntax.ignorecase", "true");
    syntax.put ("jndi.syntax.beginquote", "\"");
    syntax.put ("jndi.syntax.separator.ava", "+");
    syntax.put ("jndi.syntax.separator.typeval", "=");
    syntax.put ("jndi.syntax.escape", "\\");
    syntax.put ("jndi.syntax.trimblanks", "true");
    return new CompoundName(name, syntax);
  }

  private CompoundName createURLName (String name) throws NamingException
  {
    Properties syntax = new Properties();
    syntax.put ("jndi.syntax.direction", "left_to_right");
    syntax.put ("jndi.syntax.separator", "?");
    syntax.put ("jndi.syntax.ignorecase", "true");
    syntax.put ("jndi.syntax.trimblanks", "true");
    return new CompoundName (name, syntax);
  }

}
