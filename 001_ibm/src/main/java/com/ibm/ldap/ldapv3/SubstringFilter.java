package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

/**
   The SubstringFilter class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SubstringFilter structure:
   <code>
       AssertionValue ::= OCTET STRING
       SubstringFilter ::= SEQUENCE {
            type           AttributeDescription,
            substrings     SEQUENCE SIZE (1..MAX) OF CHOICE {
                 initial AssertionValue,
                 any     AssertionValue,
                 final   AssertionValue } }
   </code></p>
*/
public class SubstringFilter implements LDAPV3 
{
/**
   Element: type
*/
public byte[] type;
/**
   Element: substrings
*/
public SubstringFilterSeqOf substrings = new SubstringFilterSeqOf();
  
/**
 * type must come before the substrings sequence on both the encode and decode paths.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // This SEQUENCE keeps its universal tag, because unlike the APPLICATION types no implicit
    // override is set.
    int endOfSubstringFilter = enc.encodeSequence();
    enc.encodeOctetString(type);
    substrings.encode(enc);
    enc.endOf(endOfSubstringFilter);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    int endOfSubstringFilter = dec.decodeSequence();
    type = dec.decodeOctetString();
    // substrings decodes its own inner SEQUENCE OF and stops at that sequence's end, so the
    // closing endOf applies only to this outer sequence.
    substrings.decode(dec);
    dec.endOf(endOfSubstringFilter);
  }
}
