package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/**
   The SearchResultDone class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SearchResultDone structure:
   <code>
   SearchResultDone ::= [APPLICATION 5] LDAPResult
   </code></p>
*/
public class SearchResultDone extends LDAPResult implements LDAPV3 
{
/**
 * SearchResultDone only changes the outer tag to [APPLICATION 5]; its body is written as a plain
 * LDAPResult.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // The override must be set before the super call so that LDAPResult's outer sequence picks up
    // this tag.
    enc.nextIsImplicit(ASN1Tag.makeTag(1, 5));
    super.encode(enc);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    dec.nextIsImplicit(ASN1Tag.makeTag(1, 5));
    super.decode(dec);
  }
}
