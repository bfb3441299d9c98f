/*
 * Pairs one attribute type with its set of values. They are coded as a SEQUENCE of the type octet
 * string followed by the value set, and decode reads them in that same order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeListSeq implements LDAPV3 {

  public byte[] type;

  public AttributeListSeqSetOf vals;

  public AttributeListSeq() {
    vals = new AttributeListSeqSetOf();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int seq = encoder.encodeSequence();

    encoder.encodeOctetString(type);
    vals.encode(encoder);

    encoder.endOf(seq);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
     int offset = decoder.decodeSequence();

     type = decoder.decodeOctetString();
     vals.decode(decoder);

     decoder.endOf(offset);
  }
}
