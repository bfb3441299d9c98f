/*
 * Adds implicit application tag 9 to LDAPResult. Each method sets the tag on the coder before
 * delegating, so the inherited result sequence is written or read under that tag.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/** 
 * AddResponse, an LDAPResult with application tag 9.
 *
 */
public class AddResponse extends LDAPResult implements LDAPV3 {

  public AddResponse() {
    super();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    encoder.nextIsImplicit(ASN1Tag.makeTag(1,9)); 
    super.encode(encoder);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
     decoder.nextIsImplicit(ASN1Tag.makeTag(1,9)); 
     super.decode(decoder);
  }
}
