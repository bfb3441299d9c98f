package com.ibm.util;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/** File names: separators, the files below a folder, and names matching a pattern. */
public class FileName
{
  /** Every character that separates the parts of a file name. */
  public static final String allSeparators = "/\\";

  /** name with each of the separators replaced by sep. */
  public static String canonicalize(String name, String separators, char sep)
  {
    char[] c = name.toCharArray();
    for (int i = 0; i < c.length; i++)
      if (separators.indexOf(c[i]) >= 0)
        c[i] = sep;
    return new String(c);
  }

  /**
   * The name itself for a file, every file below it for a folder, names joined with '/'. The
   * second argument is passed null by every caller and is not used.
   */
  public static String[] recurse(String name, Object unused)
  {
    Vector out = new Vector();
    collect(name, out);
    String[] names = new String[out.size()];
    out.copyInto(names);
    return names;
  }

  private static void collect(String name, Vector out)
  {
    // The lookup uses the platform separator; names in the result keep their '/'.
    File f = new File(canonicalize(name, allSeparators, File.separatorChar));
    String[] below = f.list();
    // list() gives null for anything not a listable folder, even a name that does not exist; that
    // name is returned as given.
    if (below == null)
    {
      out.addElement(name);
      return;
    }
    // Sorted so the order does not depend on the file system.
    Arrays.sort(below);
    for (int i = 0; i < below.length; i++)
      collect(name.endsWith("/") ? name + below[i] : name + "/" + below[i], out);
  }

  /**
   * The existing files whose names match pattern, where '*' stands for any run of characters and
   * '?' for one, within a part of the name; names joined with '/'. The first argument is a
   * setting of the caller's, in a form of its own, that is not used here.
   */
  public static String[] match(String setting, String pattern)
  {
    // Limit -1 keeps empty parts: "/a/" gives "", "a", "".
    String[] parts = canonicalize(pattern, allSeparators, '/').split("/", -1);
    Vector found = new Vector();
    // A leading '/' starts from the root; otherwise from the current folder, written as "".
    found.addElement(parts[0].length() == 0 && parts.length > 1 ? "/" : "");
    for (int p = parts[0].length() == 0 && parts.length > 1 ? 1 : 0; p < parts.length; p++)
    {
      Vector next = new Vector();
      for (int i = 0; i < found.size(); i++)
      {
        String dir = (String) found.elementAt(i);
        String prefix = dir.length() == 0 || dir.endsWith("/") ? dir : dir + "/";
        if (parts[p].indexOf('*') < 0 && parts[p].indexOf('?') < 0)
        {
          // A part without wildcards is kept when it exists; an empty one, from a doubled or
          // trailing '/', is kept as it is.
          if (new File(prefix + parts[p]).exists() || parts[p].length() == 0)
            next.addElement(prefix + parts[p]);
          continue;
        }
        // The current folder is listed as "." but names get no "./" prefix.
        String[] names = new File(dir.length() == 0 ? "." : dir).list();
        if (names == null)
          continue;
        Arrays.sort(names);
        // Example: "*.txt" becomes ".*\.txt", matched against the whole name.
        String regex = parts[p].replace(".", "\\.").replace("?", ".").replace("*", ".*");
        for (int j = 0; j < names.length; j++)
          if (names[j].matches(regex))
            next.addElement(prefix + names[j]);
      }
      // Each part narrows the names found so far by one level.
      found = next;
    }
    String[] names = new String[found.size()];
    found.copyInto(names);
    return names;
  }
}
