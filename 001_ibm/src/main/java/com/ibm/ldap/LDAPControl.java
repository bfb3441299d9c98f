package com.ibm.ldap;

/**
 * The set of LDAP controls values passed to a search operation. The
 * values in these controls are associated with the extended data
 * areas of the LDAP protocol.
 * <P>
 * Controls are uniquely identified by an OID. More information on
 * these OID values can be found in references such as Internet <I>LDAPv3 Extended Operations</I> (&lt;ID&gt;).
 * <P>
 * To create a new LDAPControl, create a new LDAPControl_&lt;OID&gt;..
 */
public class LDAPControl implements Cloneable
{
   /**
    * A control is immutable after construction, and every accessor returns copies.
    */
   private String controlType;
   private boolean criticality;
   private byte[] controlValue;
   private int hash;

   /**
    * Create a new LDAPControl.
    *
    * You should create your new LDAPControl in the following manner:
    *
    * <pre>
    *   public class LDAPControl_&lt;your-supplied-OID&gt;  
    *     extends LDAPControl
    *   {
    *     public LDAPControl_&lt;your-supplied-OID&gt;  
    *     {
    *       super(&lt;your-supplied-OID&gt;, criticality, null);  
    *     }
    *   }
    * </pre>
    *
    * @param type the control OID
    * @param criticality true if the control operation is critical, otherwise false
    * @param extended_value the extended control data
    */
   public LDAPControl(String type, boolean criticality, byte[] extended_value)
   {
	controlType=new String(type);	// copy all values (no reference to the original)
	this.criticality=criticality;
	// The value is copied so the caller cannot change it after the hash is computed.
	controlValue = extended_value == null ? null : extended_value.clone();
	// Value bytes are folded in by XOR, so the same bytes in a different order produce the same
	// hash; equals still compares in order.
	hash=controlType.hashCode()^(this.criticality?1:0);
	if (controlValue!=null)
	  for(int i=0;i<controlValue.length;i++)
	    hash^=controlValue[i];
   }
      
   public Object clone()
   {
	// The constructor copies again, so a clone never shares its byte array with the original.
	return new LDAPControl(controlType, criticality, controlValue);
   }

   public int hashCode()
   {
	return hash;
   }

   public boolean equals(Object obj)
   {
	if (this==obj) return true;
	if (!(obj instanceof LDAPControl)) return false;

	LDAPControl ctl=(LDAPControl)obj;

	if (!controlType.equals(ctl.getType())) return false;
	if (criticality!=ctl.isCritical()) return false;

	// getValue returns a copy, so the comparison works on a copy of the other control's value.
	byte[] other=ctl.getValue();
	if (controlValue==null)
	{
	  if (other!=null) return false;
	  return true;
	}
	if (other==null || other.length!=controlValue.length) return false;
	
	// have to do an 'element by element compare for the byte array
	for(int i=0;i<controlValue.length;i++)
	  if (controlValue[i]!=other[i]) return false;

	return true;
   }
   
   /**
    * Return the control OID. 
    *
    * @return the OID for this control
    */
   public String getType()
   {
	return new String(controlType);
   }

   /**
    * Returns the criticality value for this control.
    *
    * @return whether criticality was selected for this control.
    */
   public boolean isCritical()
   {
	return criticality;
   }

   /**
    * Returns the extended data values associated with this control.
    *
    * @return the value of the extended data associated with this control.
    */
    public byte[] getValue()
    {
	if (controlValue==null) return null;
	return controlValue.clone();
    }

}
