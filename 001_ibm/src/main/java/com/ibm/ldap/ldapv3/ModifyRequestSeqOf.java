/*
 * Holds a Vector of ModifyRequestSeqOfSeq changes, written and read as a SEQUENCE OF in Vector
 * order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class ModifyRequestSeqOf extends Vector implements LDAPV3 {

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequenceOf();
    // Any element that is not a ModifyRequestSeqOfSeq throws ClassCastException; an empty vector
    // encodes no elements.
    Enumeration e = elements();
    while (e.hasMoreElements())
      ((ModifyRequestSeqOfSeq) e.nextElement()).encode (enc);
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequenceOf();
    // endOf serves as the loop test, and decoded changes are appended without clearing the vector
    // first.
    while (!dec.endOf (pos)) {
      ModifyRequestSeqOfSeq q = new ModifyRequestSeqOfSeq();
      q.decode (dec);
      addElement (q);
    }
  }
}
