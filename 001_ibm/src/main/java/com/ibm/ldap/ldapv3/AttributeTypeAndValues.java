/*
 * Joins an attribute type with its value set. encode writes a SEQUENCE holding the type octet
 * string followed by the values, and decode fills the fields in that order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeTypeAndValues implements LDAPV3 {

  public byte[] type;

  public AttributeTypeAndValuesSetOf vals;

  public AttributeTypeAndValues() {
     vals = new AttributeTypeAndValuesSetOf();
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
