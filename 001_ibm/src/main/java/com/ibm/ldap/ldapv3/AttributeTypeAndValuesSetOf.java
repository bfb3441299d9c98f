/*
 * Keeps values as a Hashtable in which each byte[] maps to itself, and codes them as a SET OF
 * octet strings.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeTypeAndValuesSetOf extends Hashtable implements LDAPV3 {

  public AttributeTypeAndValuesSetOf() {
    super();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int set = encoder.encodeSetOf();

    Enumeration enumeration = elements();
    // Values come out in the Hashtable's enumeration order.
    while (enumeration.hasMoreElements()) {
      encoder.encodeOctetString((byte[])enumeration.nextElement());
    }

    encoder.endOf(set);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
    int set = decoder.decodeSetOf();
    byte[] o;

    while (!decoder.endOf(set)) {
      o = decoder.decodeOctetString();
      // Equal contents in separate arrays hash differently, so duplicates are not merged.
      put(o, o);
    }
  }
}
