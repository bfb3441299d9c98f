package sun.tools.java;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/** STAND-IN for the old compiler API's class path (see BatchEnvironment): its folders. */
public class ClassPath
{
  final Vector dirs = new Vector();

  public ClassPath(String path)
  {
    // Every entry is taken as a folder here, so zip and jar files give no sources, unlike the old
    // compiler API, which also searched archives.
    StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
    while (st.hasMoreTokens())
      dirs.addElement(new File(st.nextToken()));
  }
}
