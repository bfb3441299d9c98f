/*
 * Encodes and decodes an abandon request as a single INTEGER carried under the [APPLICATION 16]
 * tag, with no enclosing sequence; decode reads exactly what encode writes, in the same order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class AbandonRequest implements LDAPV3
{
  public BigInteger value;

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 16]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 16 )  );
    // value must be set before encode; decode replaces it with the integer read.
    encoder.encodeInteger(  value  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 16 )  );
    value = decoder.decodeInteger();
  }
}
