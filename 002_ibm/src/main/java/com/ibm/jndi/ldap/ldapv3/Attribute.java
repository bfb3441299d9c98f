/*
 * Encodes and decodes one attribute as a sequence of its type, an octet string, and a set of
 * values; the set object adds its own SET OF framing inside the sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class Attribute implements LDAPV3
{
  public byte[] type;
  /**
   * Created up front so decode can fill it in place; decoding into a reused object adds to the
   * values it already holds.
   */
  public AttributeSetOf vals = new AttributeSetOf();

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  type  );
    vals.encode(  encoder  );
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
