/*
 * Pairs an attribute description with a value to test against it. Both are coded as a SEQUENCE of
 * two octet strings, description first, in the same order for encode and decode.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeValueAssertion implements LDAPV3 {

  public byte[] attributeDesc;

  public byte[] assertionValue;

  /**
   * Both arrays stay null until they are assigned or decoded.
   */
  public AttributeValueAssertion() {
    // nothing to do
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int sequence = encoder.encodeSequence();

    encoder.encodeOctetString(attributeDesc);
    encoder.encodeOctetString(assertionValue);

    encoder.endOf(sequence);
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
    int sequence = decoder.decodeSequence();

    attributeDesc = decoder.decodeOctetString();
    assertionValue = decoder.decodeOctetString();

    decoder.endOf(sequence);
  }
}
