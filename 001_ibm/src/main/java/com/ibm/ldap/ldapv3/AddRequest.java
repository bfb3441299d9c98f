/*
 * Holds the DN of an entry to add and the attributes to give it. These are coded as a SEQUENCE
 * under implicit application tag 8: the entry octet string first, then the AttributeList. decode
 * must read the fields in the same order encode writes them.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/** 
 * AddRequest: the entry name and the attributes to add.
 *
 */
public class AddRequest implements LDAPV3 {

  public byte[] entry;

  public AttributeList attributes;

  /**
   * decode appends into this list, so a reused instance keeps any attributes it already held.
   */
  public AddRequest() {
    attributes = new AttributeList();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    encoder.nextIsImplicit(ASN1Tag.makeTag(1, 8)); 
    int seq = encoder.encodeSequence();

    encoder.encodeOctetString(entry);
    attributes.encode(encoder);

    encoder.endOf(seq);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
    decoder.nextIsImplicit(ASN1Tag.makeTag(1, 8)); 
    int seq = decoder.decodeSequence();

    entry = decoder.decodeOctetString();
    attributes.decode(decoder);

    decoder.endOf(seq);
  }
}
