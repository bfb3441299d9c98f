package sun.tools.java;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** STAND-IN for the old compiler API's package (see BatchEnvironment): its sources on a path. */
public class Package
{
  private final ClassPath path;
  private final Identifier name;

  public Package(ClassPath path, Identifier name)
  {
    this.path = path;
    this.name = name;
  }

  /** The package's .java files in every folder of the class path, as ClassFiles. */
  public Enumeration getSourceFiles() throws IOException
  {
    Vector out = new Vector();
    String rel = name.toString().replace('.', File.separatorChar);
    for (int i = 0; i < path.dirs.size(); i++)
    {
      File dir = new File((File) path.dirs.elementAt(i), rel);
      String[] names = dir.list();
      if (names == null)
        continue;
      java.util.Arrays.sort(names);
      for (int j = 0; j < names.length; j++)
        if (names[j].endsWith(".java") && new File(dir, names[j]).isFile())
          out.addElement(new ClassFile(new File(dir, names[j])));
    }
    return out.elements();
  }
}
