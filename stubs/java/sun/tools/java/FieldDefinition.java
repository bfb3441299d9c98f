package sun.tools.java;

/**
 * STAND-IN for the old compiler API's member of a class (see BatchEnvironment): a field, method
 * or constructor, where as in ClassDefinition.getWhere().
 */
public class FieldDefinition
{
  final Identifier name;
  final ClassDefinition owner;
  final int where;
  FieldDefinition next;

  /** Adds itself to the end of owner's members. */
  public FieldDefinition(Identifier name, ClassDefinition owner, int where)
  {
    this.name = name;
    this.owner = owner;
    this.where = where;
    if (owner.lastField == null)
      owner.firstField = this;
    else
      owner.lastField.next = this;
    owner.lastField = this;
  }

  public Identifier getName()
  {
    return name;
  }

  public ClassDefinition getClassDefinition()
  {
    return owner;
  }

  public int getWhere()
  {
    return where;
  }

  public FieldDefinition getNextField()
  {
    return next;
  }
}
