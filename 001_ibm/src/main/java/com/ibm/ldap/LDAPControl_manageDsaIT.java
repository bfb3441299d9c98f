package com.ibm.ldap;

/**
 * The LDAP Manage DSA IT control (OID 2.16.840.1.113730.3.4.2), created as a critical control without a value.
 */
public class LDAPControl_manageDsaIT  extends LDAPControl
{
  public LDAPControl_manageDsaIT()
  {
	// The control is marked critical and has no value.
	super("2.16.840.1.113730.3.4.2", true, null);
  }
}
