/*
 * Makes the LDAP types ASN1Type and holds MAXINT, Integer.MAX_VALUE as a BigInteger.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Type;

import java.math.BigInteger;

public interface LDAPV3 extends ASN1Type{
  public static final BigInteger MAXINT = new BigInteger(String.valueOf(java.lang.Integer.MAX_VALUE));
}
