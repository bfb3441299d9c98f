package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

/**
   The SubstringFilterSeqOf class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SubstringFilterSeqOf structure:
   <code>
   SEQUENCE SIZE (1..MAX) OF CHOICE {
     initial AssertionValue,
     any AssertionValue,
     final AssertionValue } }
   </code></p>
*/
public class SubstringFilterSeqOf extends Vector implements LDAPV3 
{
/**
 * Every element must be a SubstringFilterSeqOfChoice, or the cast throws; entries go out in vector
 * order.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    int endOfSubstringSeqOf = enc.encodeSequenceOf();
    Enumeration choicesEnum = elements();
    SubstringFilterSeqOfChoice choice = null;
    while ( choicesEnum.hasMoreElements() ) 
		{
      choice = (SubstringFilterSeqOfChoice) choicesEnum.nextElement();
      choice.encode(enc);
    }
    enc.endOf(endOfSubstringSeqOf);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    int endOfSubstringSeqOf = dec.decodeSequenceOf();
    SubstringFilterSeqOfChoice choice;
    while ( !dec.endOf(endOfSubstringSeqOf) ) 
		{
      // A new choice is made for each element so that the stored entries never share one object.
      choice = new SubstringFilterSeqOfChoice();
      choice.decode(dec);
      // Decoded choices are appended after any elements already in the vector.
      addElement(choice);
    }
  }
}
