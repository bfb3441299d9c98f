/*
 * Keeps attribute descriptions as byte arrays in a Vector and codes them as a SEQUENCE OF octet
 * strings in element order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeDescriptionList extends Vector implements LDAPV3 {

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int seq = encoder.encodeSequenceOf();

    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements()) {
      // Every element must be a byte[]; any other type raises ClassCastException.
      encoder.encodeOctetString((byte[])enumeration.nextElement());
    }

    encoder.endOf(seq);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
    byte[] o;

    // Decoded values are appended after any existing elements until the decoder reports the end of
    // the sequence.
    int offset = decoder.decodeSequenceOf();

    while (!decoder.endOf(offset)) {
      o = decoder.decodeOctetString();
      addElement(o);
    }
  }
}
