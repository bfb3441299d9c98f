/*
 * Holds attribute values in a Hashtable that maps each byte[] to itself and codes them as a SET OF
 * octet strings.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeListSeqSetOf extends Hashtable implements LDAPV3 {

  public AttributeListSeqSetOf() {
    super();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int set = encoder.encodeSetOf();

    Enumeration enumeration = elements();
    // Values are written in Hashtable iteration order, not in the order they were added.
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
    // Arrays hash by identity, so two equal values decoded separately remain two entries.
    put(o, o);
    }
  }
}
