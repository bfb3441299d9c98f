/*
 * Encodes and decodes one entry of an attribute list as a sequence: the type octet string first,
 * then its value set, which adds its own SET OF framing.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeListSeq implements LDAPV3
{
  public byte[] type;
  public AttributeListSeqSetOf vals = new AttributeListSeqSetOf();

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    // decode reads the members in this same order, type then values, so the two methods must
    // change together.
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  type  );
    vals.encode(  encoder );
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSequenceOf();
    type = decoder.decodeOctetString();
    vals.decode(  decoder  );
    decoder.endOf(  length  );
  }
}
