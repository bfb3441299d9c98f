/*
 * Holds either simple credentials as an octet string or SASL credentials, and choiceId says which
 * one is set. encode writes the chosen field under an implicit tag built from (2,0) or (2,3).
 * decode asks the decoder for the next tag and fills the field that matches it.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class AuthenticationChoice implements LDAPV3 {

  final static public int SIMPLE_CID = 0;
  final static public int SASL_CID = 1;

  public int choiceId;

  public byte[] simple;

  public SaslCredentials sasl;

  /**
   * Indexed by choice id: entry 0 keeps the default 0, and the constructor sets entry 1 to 1.
   */
  int[] tag_list = new int[2];

  public AuthenticationChoice() {
    tag_list[SASL_CID] = 1;
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
      encoder.encodeChoice(choiceId,tag_list);
      // A choiceId other than the two constants writes nothing after encodeChoice.
      switch (choiceId) {
        case SIMPLE_CID: 
          encoder.nextIsImplicit(ASN1Tag.makeTag(2,0));
          encoder.encodeOctetString(simple);
          break;
        case SASL_CID:
          encoder.nextIsImplicit(ASN1Tag.makeTag(2,3));
          sasl.encode(encoder);
    }
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
      int tag = decoder.decodeChoice(tag_list);
      // When the tag matches neither form, both blocks are skipped, so no field and not choiceId
      // changes.
      if (tag == ASN1Tag.makeTag(2,0)) {
        decoder.nextIsImplicit(ASN1Tag.makeTag(2,0));
        simple = decoder.decodeOctetString();
        choiceId = SIMPLE_CID;
      }
      if (tag == ASN1Tag.makeTag(2,3)) {
        sasl = new SaslCredentials();
        decoder.nextIsImplicit(ASN1Tag.makeTag(2,3));
        sasl.decode(decoder);
        choiceId = SASL_CID;
    }
  }

}
