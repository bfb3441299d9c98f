/*
 * Encodes and decodes bind authentication as a CHOICE between simple credentials, a context-tagged
 * octet string, and SASL credentials, a context-tagged SaslCredentials structure. choiceId picks
 * the branch on encode and is set from the tag seen on decode.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class AuthenticationChoice implements LDAPV3
{
  public static final int SIMPLE_CID = 0;
  public static final int SASL_CID = 1;
  /**
   * Passed to both encodeChoice and decodeChoice as the list of alternatives.
   */
  int[] tag_list = { 0, 1 };
  public int choiceId;
  public byte[] simple = null;
  public SaslCredentials sasl = null;

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    encoder.encodeChoice(  choiceId, tag_list  );
    // A choiceId equal to neither constant matches no case, so nothing is written after
    // encodeChoice.
    switch(  choiceId  )
    {
    case SIMPLE_CID:
      // [CONTEXT 0]
      encoder.nextIsImplicit(  ASN1Tag.makeTag( 2, 0 )  );
      encoder.encodeOctetString(  simple  );
      break;
    case SASL_CID:
      // [CONTEXT 3]
      encoder.nextIsImplicit(  ASN1Tag.makeTag( 2, 3 )  );
      // sasl starts out null and must be assigned before this branch is encoded.
      sasl.encode(  encoder  );
      break;
    }
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    // The returned tag is compared with each branch's tag; if it matches neither, simple, sasl and
    // choiceId keep their earlier values.
    int tag = decoder.decodeChoice(  tag_list  );
    if(  tag == ASN1Tag.makeTag( 2, 0 )  )
    {
      decoder.nextIsImplicit(  ASN1Tag.makeTag( 2, 0 )  );
      simple = decoder.decodeOctetString();
      choiceId = SIMPLE_CID;
    }
    if(  tag == ASN1Tag.makeTag( 2, 3 )  )
    {
      // A new SaslCredentials is made on each decode, so any earlier one is replaced rather than
      // reused.
      sasl = new SaslCredentials();
      decoder.nextIsImplicit(  ASN1Tag.makeTag( 2, 3 )  );
      sasl.decode(  decoder  );
      choiceId = SASL_CID;
    }
  }
}
