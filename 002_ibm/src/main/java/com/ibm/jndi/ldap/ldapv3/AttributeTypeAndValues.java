/*
 * Encodes and decodes an attribute type with its values as a sequence of the type octet string
 * followed by a value set that writes its own SET OF framing.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeTypeAndValues implements LDAPV3
{
  public byte[] type;
  /**
   * Created up front so decode can fill it in place; a reused object keeps its earlier values and
   * gains new ones.
   */
  public AttributeTypeAndValuesSetOf vals =
    new AttributeTypeAndValuesSetOf();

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
