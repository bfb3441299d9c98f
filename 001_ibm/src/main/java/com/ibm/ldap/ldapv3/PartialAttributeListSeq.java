/*
 * One attribute of a partial list: a sequence of the attribute type as an octet string followed by
 * its set of byte-array values.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class PartialAttributeListSeq implements LDAPV3 {
  public byte[] type;
  /**
   * Created with the object so decode can fill it in place; decoding appends values.
   */
  public PartialAttributeListSeqSetOf vals = new PartialAttributeListSeqSetOf();

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos = enc.encodeSequence();
    enc.encodeOctetString (type);
    vals.encode (enc);
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequence();
    type = dec.decodeOctetString();
    vals.decode (dec);
    dec.endOf (pos);
  }
}
