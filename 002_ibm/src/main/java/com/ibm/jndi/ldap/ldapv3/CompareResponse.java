/*
 * Wraps the shared result encoding under the [APPLICATION 15] tag: the tag is set first, then the
 * LDAPResult superclass writes or reads the body.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class CompareResponse extends LDAPResult
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 15]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 15 )  );
    super.encode(  encoder  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 15 )  );
    super.decode(  decoder  );
  }
}
