/*
 * Encodes and decodes a compare request as an [APPLICATION 14] sequence of the target entry name
 * followed by an attribute value assertion, which adds its own inner sequence of description and
 * value.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class CompareRequest implements LDAPV3
{
  public byte[] entry;
  /**
   * Created up front; decode fills its two fields in place, and encode needs both set.
   */
  public AttributeValueAssertion ava = new AttributeValueAssertion();

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 14]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 14 )  );
    int length;
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  entry  );
    ava.encode(  encoder  );
    encoder.endOf(  length );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 14 )  );
    int length;
    length = decoder.decodeSequenceOf();
    entry = decoder.decodeOctetString();
    ava.decode(  decoder  );
    decoder.endOf(  length );
  }
}
