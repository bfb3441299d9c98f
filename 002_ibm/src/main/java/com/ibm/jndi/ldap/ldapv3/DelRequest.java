/*
 * Encodes and decodes a delete request as a bare octet string, the entry name, carried under the
 * [APPLICATION 10] tag with no enclosing sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class DelRequest implements LDAPV3
{
  public byte[] value;

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 10]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 10 )  );
    encoder.encodeOctetString(  value  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 10 )  );
    value = decoder.decodeOctetString();
  }
}
