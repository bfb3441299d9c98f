/*
 * Encodes and decodes a bind request as an [APPLICATION 0] sequence of the version integer, the
 * bind name as an octet string, and the authentication choice; the nested choice object writes or
 * reads its own tagged branch.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class BindRequest implements LDAPV3
{
  public BigInteger  version;
  public byte[] name;
  /**
   * Created up front so decode can fill it; before encode its choiceId and the field for that
   * branch must be set.
   */
  public AuthenticationChoice authentication = new AuthenticationChoice();

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 0]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 0 )  );
    int length;  
    length = encoder.encodeSequenceOf();
    encoder.encodeInteger(  version  );
    encoder.encodeOctetString(  name  );
    authentication.encode(  encoder  );
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 0 )  );
    int length;
    length = decoder.decodeSequenceOf();
    version = decoder.decodeInteger();
    name = decoder.decodeOctetString();
    // Must follow version and name, as in encode, because members are read by position.
    authentication.decode(  decoder  );
    decoder.endOf(  length  );
  }
}
