/*
 * Encodes and decodes an attribute value assertion as a sequence of exactly two octet strings, the
 * attribute description followed by the assertion value; decode assigns them in that same order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class AttributeValueAssertion implements LDAPV3
{
  public byte[] attributeDesc;
  public byte[] assertionValue;

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  attributeDesc  );
    // Both fields are written with no presence check, unlike the optional members in Control.
    encoder.encodeOctetString(  assertionValue  );
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSequenceOf();
    attributeDesc = decoder.decodeOctetString();
    assertionValue = decoder.decodeOctetString();
    decoder.endOf(  length  );
  }
}
