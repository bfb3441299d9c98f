package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/**
   The SaslCredentials class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SaslCredentials structure:
   <code>
       SaslCredentials ::= SEQUENCE {
            mechanism               OCTET STRING,
            credentials             OCTET STRING OPTIONAL }
   </code></p>
*/
public class SaslCredentials implements LDAPV3 
{
/**
   Element: mechanism
*/
public byte[] mechanism;
/**
   Element: credentials
*/
public byte[] credentials;
  
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // Fields go out in schema order, mechanism then credentials; decode reads them back in that
    // same order.
    int endOfSaslCredentials = enc.encodeSequence();
    enc.encodeOctetString(mechanism);
    // credentials is OPTIONAL, so a null array leaves it out of the sequence entirely.
    if ( credentials != null ) 
		{
      enc.encodeOctetString(credentials);
    }
    enc.endOf(endOfSaslCredentials);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    int endOfSaslCredentials = dec.decodeSequence();
    mechanism = dec.decodeOctetString();
    // universal OCTET STRING tag
    if ( !dec.nextIsOptional(ASN1Tag.makeTag(0, 4)) ) 
		{
      credentials = dec.decodeOctetString();
    }
    dec.endOf(endOfSaslCredentials);
  }
}
