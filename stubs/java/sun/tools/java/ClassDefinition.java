package sun.tools.java;

/**
 * STAND-IN for the old compiler API's parsed class (see BatchEnvironment). getWhere() packs the
 * line in the bits above 18 and the byte offset of the class's name in the low 18.
 */
public class ClassDefinition
{
  final Identifier name;
  final String kind;
  final int where;
  final ClassDeclaration superClass;
  FieldDefinition firstField, lastField;

  /** kind: "class", "interface", "enum" and the like. */
  public ClassDefinition(Identifier name, String kind, int where, ClassDeclaration superClass)
  {
    this.name = name;
    this.kind = kind;
    this.where = where;
    this.superClass = superClass;
  }

  public Identifier getName()
  {
    return name;
  }

  public ClassDeclaration getSuperClass()
  {
    return superClass;
  }

  public int getWhere()
  {
    return where;
  }

  public FieldDefinition getFirstField()
  {
    return firstField;
  }

  public String toString()
  {
    return kind + " " + name;
  }
}
