package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

/**
 * The scope and derefAliases ENUMERATED values of a SearchRequest.
 */
public class SearchRequestEnum implements LDAPV3 {
  public int value;

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    // Written under ENUMERATED unless an implicit tag was set just before.
    enc.encodeEnumeration (value);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    value = dec.decodeEnumeration();
  }
}
