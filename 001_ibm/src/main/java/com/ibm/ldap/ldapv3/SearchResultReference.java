package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.util.Enumeration;
import java.util.Vector;

/**
   The SearchResultReference class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SearchResultReference structure:
   <code>
   SearchResultReference ::= [APPLICATION 19] SEQUENCE
                             SIZE (1..MAX) OF uri URI
   </code></p>
*/
public class SearchResultReference extends Vector implements LDAPV3 
{

/**
 * Every element must be a byte[] URI, or the cast throws ClassCastException; an empty vector
 * writes an empty sequence.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // Tags the SEQUENCE OF as [APPLICATION 19] before it is opened.
    enc.nextIsImplicit(ASN1Tag.makeTag(1, 19));
    int endOfSearchResultReference = enc.encodeSequenceOf();
    Enumeration uris = elements();
    while ( uris.hasMoreElements() ) 
		{
      enc.encodeOctetString((byte[]) uris.nextElement());
    }
    enc.endOf(endOfSearchResultReference);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    // Decoded URIs are appended to any elements already present, since the vector is not cleared
    // first.
    dec.nextIsImplicit(ASN1Tag.makeTag(1, 19));
    int endOfSearchResultReference = dec.decodeSequenceOf();
    // endOf serves as the loop test, so the sequence is closed when the loop exits and no separate
    // endOf call follows.
    while ( !dec.endOf(endOfSearchResultReference) ) 
		{
      addElement(dec.decodeOctetString());
    }
  }
}
