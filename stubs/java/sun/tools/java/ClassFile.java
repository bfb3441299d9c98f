package sun.tools.java;

import java.io.File;

/** STAND-IN for the old compiler API's source or class file (see BatchEnvironment). */
public class ClassFile
{
  final File file;

  public ClassFile(File file)
  {
    this.file = file;
  }

  public String getPath()
  {
    return file.getPath();
  }
}
