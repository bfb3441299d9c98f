/*
 * Holds the modify operation as an enumeration: ADD 0, DELETE 1 or REPLACE 2.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class ModifyRequestSeqOfSeqEnum implements LDAPV3 {
  /**
   * Written and read as it stands, with no check that it is one of the three constants.
   */
  public int value;
  public static final int ADD = 0;
  public static final int DELETE = 1;
  public static final int REPLACE = 2;

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    enc.encodeEnumeration (value);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    value = dec.decodeEnumeration();
  }
}
