/*
 * Encodes and decodes a matching-rule assertion. It is a sequence of two optional octet strings, a
 * required match value and a boolean that defaults to false. Each part has its own implicit tag
 * makeTag(2, n), with n from 1 to 4 in that order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class MatchingRuleAssertion implements LDAPV3 {
  public byte[] matchingRule; // OPTIONAL
  public byte[] type; // OPTIONAL
  public byte[] matchValue;
  public boolean dnAttributes = false; // DEFAULT FALSE

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequence();
    if (matchingRule != null) {
      enc.nextIsImplicit (ASN1Tag.makeTag(2, 1));
      enc.encodeOctetString (matchingRule);
    }
    if (type != null) {
      enc.nextIsImplicit (ASN1Tag.makeTag(2, 2));
      enc.encodeOctetString (type);
    }
    enc.nextIsImplicit (ASN1Tag.makeTag(2, 3));
    enc.encodeOctetString (matchValue);

    // dnAttributes is DEFAULT, so we may want to encode it...
    if (enc.encodeDefault() || dnAttributes) {
      // Example: with dnAttributes false and encodeDefault() false nothing is written, and decode
      // then keeps dnAttributes at false.
      enc.nextIsImplicit (ASN1Tag.makeTag(2, 4));
      enc.encodeBoolean (dnAttributes);
    }

    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequence();

    // Optional fields are tested in the order encode writes them; a field found absent is not
    // assigned and stays null on a new instance.
    if (!dec.nextIsOptional (ASN1Tag.makeTag(2, 1))) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 1));
      matchingRule = dec.decodeOctetString();
    }

    if (!dec.nextIsOptional (ASN1Tag.makeTag(2, 2))) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 2));
      type = dec.decodeOctetString();
    }

    dec.nextIsImplicit (ASN1Tag.makeTag(2, 3));
    matchValue = dec.decodeOctetString();

    // When nextIsDefault reports true, dnAttributes is not read and keeps its current value, false
    // on a new instance.
    if (!dec.nextIsDefault (ASN1Tag.makeTag(2, 4))) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 4));
      dnAttributes = dec.decodeBoolean();
    }

    dec.endOf (pos);
  }
}
