/*
 * Holds a Vector of byte[] referral entries, each an octet string inside a SEQUENCE OF; LDAPResult
 * writes it under implicit tag makeTag(2, 3) only when present.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class Referral extends Vector implements LDAPV3 {

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequenceOf();
    // Each element must be a byte[] or the cast throws ClassCastException.
    Enumeration e = elements();
    while (e.hasMoreElements())
      enc.encodeOctetString ((byte[]) e.nextElement());
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequenceOf();
    // Entries are appended to what the vector already holds until endOf reports the end.
    while (!dec.endOf (pos)) {
      byte[] q = dec.decodeOctetString();
      addElement (q);
    }
  }
}
