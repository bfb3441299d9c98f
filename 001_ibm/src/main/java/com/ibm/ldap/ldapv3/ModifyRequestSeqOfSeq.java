/*
 * One modify change: a sequence of the operation enumeration followed by the attribute type and
 * values it applies to.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class ModifyRequestSeqOfSeq implements LDAPV3 {
  /**
   * Both parts are created with the object so decode can fill them in place.
   */
  public ModifyRequestSeqOfSeqEnum operation = new ModifyRequestSeqOfSeqEnum();
  public AttributeTypeAndValues modification = new AttributeTypeAndValues();

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequence();
    operation.encode (enc);
    modification.encode (enc);
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequence();
    operation.decode (dec);
    modification.decode (dec);
    dec.endOf (pos);
  }
}
