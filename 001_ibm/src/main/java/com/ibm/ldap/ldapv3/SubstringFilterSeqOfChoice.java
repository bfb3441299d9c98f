/*
 * Holds one part of an LDAP substring filter, the initial, any or final value, with choiceId
 * telling which field is in use. Each alternative is an octet string under context tag 0, 1 or 2.
 * encode writes the chosen field under its tag, and decode picks the field by peeking at the next
 * tag.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/**
   One element of a SubstringFilter:
   <code>
   CHOICE {
     initial [0] AssertionValue,
     any     [1] AssertionValue,
     final   [2] AssertionValue }
   </code>
*/
public class SubstringFilterSeqOfChoice implements LDAPV3 {
  public static final int INITIAL_CID = 0;
  public static final int ANY_CID = 1;
  public static final int FINAL_CID = 2;
  /**
   * Passed to the coders' CHOICE methods; BEREncoder and BERDecoder do not use it.
   */
  int[] tag_list = {0, 1, 2};
  public int choiceId;
  public byte[] initial;
  public byte[] any;
  public byte[] final1;

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    enc.encodeChoice (choiceId, tag_list);
    // A choiceId other than the three constants writes nothing.
    switch (choiceId) {
      case INITIAL_CID:
        enc.nextIsImplicit (ASN1Tag.makeTag(2, 0));
        enc.encodeOctetString (initial);
        break;
      case ANY_CID:
        enc.nextIsImplicit (ASN1Tag.makeTag(2, 1));
        enc.encodeOctetString (any);
        break;
      case FINAL_CID:
        enc.nextIsImplicit (ASN1Tag.makeTag(2, 2));
        enc.encodeOctetString (final1);
        break;
    }
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    // decodeChoice only peeks, so the matching branch still reads the element; a tag outside 0 to
    // 2 reads nothing and leaves choiceId and the fields as they were.
    int tag = dec.decodeChoice(tag_list);
    if (tag == ASN1Tag.makeTag(2, 0)) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 0));
      initial = dec.decodeOctetString();
      choiceId = INITIAL_CID;
    }
    if (tag == ASN1Tag.makeTag(2, 1)) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 1));
      any = dec.decodeOctetString();
      choiceId = ANY_CID;
    }
    if (tag == ASN1Tag.makeTag(2, 2)) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 2));
      final1 = dec.decodeOctetString();
      choiceId = FINAL_CID;
    }
  }
}
