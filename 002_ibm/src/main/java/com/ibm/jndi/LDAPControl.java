/*
 * Holds an LDAP control's type, criticality flag and optional byte value, copying strings and
 * arrays on the way in and out so callers cannot alter a stored value. Equality compares all
 * three, bytes one by one, and clone rebuilds through the constructor.
 */
package com.ibm.jndi;

public class LDAPControl
  implements Cloneable {
  private String controlType;
  private boolean criticality;
  private byte[] controlValue;
  private int hash;

  public LDAPControl (String type, boolean critical, byte[] value) {
    controlType = new String (type);
    criticality = critical;
    controlValue = (value==null)? null: value.clone ();
    // Hash XORs the type's hash, 1 for critical, and each byte, sign-extended, so -1 flips all 32
    // bits; bytes 1, 1 cancel and hash like no value.
    hash = (controlType.hashCode () ^ (criticality? 1: 0));
    if (controlValue != null)
      for (int i = 0; i < controlValue.length; i ++)
        hash ^= controlValue[i];
  }

  public Object clone () {
    return new LDAPControl (controlType, criticality, controlValue); }

  public int hashCode () { return hash; }

  public boolean equals (Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof LDAPControl)) return false;
    LDAPControl other = (LDAPControl) obj;
    if (!this.controlType.equals (other.getType ())) return false;
    if (this.criticality != other.isCritical ()) return false;
    byte otherValue[] = other.getValue ();
    if (this.controlValue == null) {
      if (otherValue != null) return false;
      return true; }
    if (otherValue == null || otherValue.length != this.controlValue.length) return false;
    for (int i = 0; i < this.controlValue.length; i++)
      if (this.controlValue[i] != otherValue[i]) return false;
    return true;
  }

  public String getType ()
    { return new String (controlType); }

  public boolean isCritical ()
    { return criticality; }

  public byte[] getValue ()
    { return (controlValue == null)? null: controlValue.clone (); }
}
