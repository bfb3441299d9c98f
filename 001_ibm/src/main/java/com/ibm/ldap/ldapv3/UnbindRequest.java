package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.asn1.ASN1Type;

/**
   The UnbindRequest class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the UnbindRequest structure:
   <code>
   UnbindRequest ::= [APPLICATION 2] NULL
   </code></p>
*/
public class UnbindRequest implements LDAPV3 
{
public ASN1Type value;
/**
 * UnbindRequest has no body: only the [APPLICATION 2] tag on a NULL is written.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
	// The override must come before encodeNull so that the NULL goes out with the APPLICATION tag
	// and not the universal one.
	enc.nextIsImplicit(ASN1Tag.makeTag(1, 2));
    enc.encodeNull();
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    // Decode must use the same tag override as encode, or the incoming NULL will not match.
    dec.nextIsImplicit(ASN1Tag.makeTag(1, 2));
    dec.decodeNull();
  }
}
