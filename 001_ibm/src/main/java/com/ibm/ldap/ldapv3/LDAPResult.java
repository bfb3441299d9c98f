/*
 * Encodes and decodes the shared result sequence of result code, matched DN, error message and an
 * optional referral list; ModifyResponse and ModifyDNResponse reuse it under their own tags.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class LDAPResult implements LDAPV3 {
  public int resultCode;
  public byte[] matchedDN;
  public byte[] errorMessage;
  public Referral referral; //OPTIONAL

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequence();
    enc.encodeEnumeration (resultCode);
    enc.encodeOctetString (matchedDN);
    enc.encodeOctetString (errorMessage);
    // The referral is written only when non-null, under implicit tag makeTag(2, 3).
    if (referral != null) {
      enc.nextIsImplicit (ASN1Tag.makeTag(2, 3));
      referral.encode (enc);
    }
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequence();
    resultCode = dec.decodeEnumeration();
    matchedDN = dec.decodeOctetString();
    errorMessage = dec.decodeOctetString();

    // When nextIsOptional returns false the referral is decoded; otherwise referral is not
    // assigned and keeps its current value.
    if (!dec.nextIsOptional (ASN1Tag.makeTag(2, 3))) {
      referral = new Referral();
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 3));
      referral.decode (dec);
    }
    dec.endOf (pos);
  }
}
