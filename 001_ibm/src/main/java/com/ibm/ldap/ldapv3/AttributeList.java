/*
 * Keeps AttributeListSeq entries in a Vector, coded as a SEQUENCE OF. encode lets each entry write
 * itself, and decode builds a fresh entry for each element until the sequence ends.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeList extends Vector implements LDAPV3 {

  public AttributeList() {
    super();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int seq = encoder.encodeSequenceOf();

    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements()) {
      ((AttributeListSeq)enumeration.nextElement()).encode(encoder);
    }

    encoder.endOf(seq);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
     // Entries are appended, so decoding into a non-empty list keeps the earlier entries.
     int offset = decoder.decodeSequenceOf();

     while (!decoder.endOf(offset)) {
       AttributeListSeq seq = new AttributeListSeq();
       seq.decode(decoder);
       addElement(seq);
     }
  }
}
