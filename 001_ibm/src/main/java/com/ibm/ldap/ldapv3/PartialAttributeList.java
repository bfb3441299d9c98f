/*
 * Holds a Vector of PartialAttributeListSeq attributes, written and read as a SEQUENCE OF, each
 * element handling its own type and values.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class PartialAttributeList extends Vector implements LDAPV3 {

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequenceOf();
    // Elements must be PartialAttributeListSeq or the cast throws ClassCastException; they are
    // written in Vector order.
    Enumeration e = elements();
    while (e.hasMoreElements())
      ((PartialAttributeListSeq) e.nextElement()).encode (enc);
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequenceOf();
    // Decoding stops when endOf reports the end of the list, and new elements are appended to any
    // existing contents.
    while (!dec.endOf (pos)) {
      PartialAttributeListSeq q = new PartialAttributeListSeq();
      q.decode (dec);
      addElement (q);
    }
  }
}
