/*
 * Reuses the LDAPResult encoding under implicit tag makeTag(1, 7), the tag
 * LDAPMessageChoice.decode maps to MODIFYRESPONSE_CID.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ModifyResponse extends LDAPResult implements LDAPV3 {
  public void encode(ASN1Encoder enc) throws ASN1Exception {
    // Called before super.encode, whose first step opens the result sequence.
    enc.nextIsImplicit (ASN1Tag.makeTag(1, 7));
    super.encode (enc);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    dec.nextIsImplicit (ASN1Tag.makeTag(1, 7));
    super.decode (dec);
  }
}
