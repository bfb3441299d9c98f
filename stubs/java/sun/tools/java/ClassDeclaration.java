package sun.tools.java;

/**
 * STAND-IN for the old compiler API's class declaration (see BatchEnvironment): a class by name,
 * with its definition when it was parsed.
 */
public class ClassDeclaration
{
  private final Identifier name;
  private final ClassDefinition definition;

  /** definition null for a class that was not parsed. */
  public ClassDeclaration(Identifier name, ClassDefinition definition)
  {
    this.name = name;
    this.definition = definition;
  }

  public Identifier getName()
  {
    return name;
  }

  public ClassDefinition getClassDefinition()
  {
    return definition;
  }
}
