package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/**
   The SearchResultEntry class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SearchResultEntry structure:
   <code>
   SearchResultEntry ::= [APPLICATION 4] SEQUENCE {
         objectName      LDAPDN,
         attributes      PartialAttributeList }
   </code></p>
*/
public class SearchResultEntry implements LDAPV3 
{
/** Element: objectName
	* (type is LDAPDN which is defined as: )
	* <code>LDAPDN ::= LDAPString ...
	* </code>
	*/
public byte[] objectName;
/**
	* Element: attributes
*/
public PartialAttributeList attributes = new PartialAttributeList();

/**
 * objectName must come before attributes on both the encode and decode paths, following the
 * schema.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // Applies [APPLICATION 4] to the SEQUENCE that encodeSequence opens next.
    enc.nextIsImplicit(ASN1Tag.makeTag(1, 4));
    int endOfSearchResultEntry = enc.encodeSequence();
    enc.encodeOctetString(objectName);
    attributes.encode(enc);
    enc.endOf(endOfSearchResultEntry);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    // Decode must expect the same APPLICATION 4 tag, or the incoming entry will not match.
    dec.nextIsImplicit(ASN1Tag.makeTag(1, 4));
    int endOfSearchResultEntry = dec.decodeSequence();
    objectName = dec.decodeOctetString();
    attributes.decode(dec);
    dec.endOf(endOfSearchResultEntry);
  }
}
