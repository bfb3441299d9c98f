/*
 * Holds a Vector of raw byte[] attribute values, each written and read as an octet string inside a
 * SET OF.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class PartialAttributeListSeqSetOf extends Vector implements LDAPV3 {

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSetOf();
    // Values are passed in Vector order, and a non-byte[] element throws ClassCastException.
    Enumeration e = elements();
    while (e.hasMoreElements())
      enc.encodeOctetString ((byte[]) e.nextElement());
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSetOf();
    // Each decoded value is appended until endOf reports the end of the set.
    while (!(dec.endOf (pos))) {
      byte[] q = dec.decodeOctetString();
      addElement (q);
    }
  }
}
