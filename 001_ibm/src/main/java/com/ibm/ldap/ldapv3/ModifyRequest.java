/*
 * Encodes and decodes a modify request: under implicit tag makeTag(1, 6), a sequence of the target
 * object name as an octet string followed by the list of changes.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ModifyRequest implements LDAPV3 {
  public byte[] object;
  /**
   * Created with the object so decode can fill it; decoding appends to it, so a reused instance
   * builds up changes.
   */
  public ModifyRequestSeqOf modification = new ModifyRequestSeqOf();

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    enc.nextIsImplicit (ASN1Tag.makeTag(1, 6));
    int pos = enc.encodeSequence();
    enc.encodeOctetString (object);
    modification.encode (enc);
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    dec.nextIsImplicit (ASN1Tag.makeTag(1, 6));
    int pos = dec.decodeSequence();
    object = dec.decodeOctetString();
    modification.decode (dec);
    dec.endOf (pos);
  }
}
