package sun.tools.java;

/** STAND-IN for the old compiler API's names (see BatchEnvironment): a dotted name. */
public class Identifier
{
  private final String name;

  private Identifier(String name)
  {
    this.name = name;
  }

  public static Identifier lookup(String name)
  {
    // Each call gives a new Identifier here, unlike the old compiler API, which keeps one per
    // name, so names compare equal only by toString().
    return new Identifier(name);
  }

  /** The last part of a qualified name. */
  public Identifier getName()
  {
    return new Identifier(name.substring(name.lastIndexOf('.') + 1));
  }

  public String toString()
  {
    return name;
  }
}
