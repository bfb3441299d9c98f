package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

/**
   The SearchRequest class defines some encoding and decoding
   operations per the Lightweight Directory Access Protocol (version 3)
   specification. The character set used for LDAP depends on the service,
   version of the protocol, vendor, and implementation. Conversion
   of characters to the appropriate string representation may be required.

   <p>The following is a description of the SearchRequest structure:
   <code>
   SearchRequest ::= [APPLICATION 3] SEQUENCE {
         baseObject      LDAPDN,
         scope           ENUMERATED {
                              baseObject              (0),
                              singleLevel             (1),
                              wholeSubtree            (2),
                              ...  },
         derefAliases    ENUMERATED {
                              neverDerefAliases       (0),
                              derefInSearching        (1),
                              derefFindingBaseObj     (2),
                              alwaysDerefAliases      (3) },
         sizeLimit       INTEGER (0 .. maxInt),
         timeLimit       INTEGER (0 .. maxInt),
         typesOnly       BOOLEAN,
         filter          Filter,
         attributes      AttributeDescriptionList }
   </code></p>
*/
public class SearchRequest implements LDAPV3 
{
/** Element: baseObject
	* (type is LDAPDN which is defined as: )
	* <code>LDAPDN ::= LDAPString ...
	* </code>
	*/
public byte[] baseObject;
/**
	* Element: scope
*/
public SearchRequestEnum scope = new SearchRequestEnum();
/**
	* Element: derefAliases
*/
public SearchRequestEnum derefAliases = new SearchRequestEnum();
/**
	* Element: sizeLimit
*/
public BigInteger sizeLimit;
/**
	* Element: timeLimit
*/
public BigInteger timeLimit;
/**
	* Element: typesOnly
*/
public boolean typesOnly;
/**
	* Element: filter
*/
public Filter filter = new Filter();
/**
	* Element: attributes
*/
public AttributeDescriptionList attributes = new AttributeDescriptionList();

/**
 * Elements must be written in the exact order of the SearchRequest schema, and decode must read
 * them in that same order.
 */
public void encode(ASN1Encoder enc) throws ASN1Exception 
	{
    // The override must come right before encodeSequence so the outer SEQUENCE carries
    // [APPLICATION 3] (class 1, number 3) instead of the universal tag.
    enc.nextIsImplicit(ASN1Tag.makeTag(1, 3));
    int endOfSearchRequest = enc.encodeSequence();
    enc.encodeOctetString(baseObject);
	scope.encode(enc);
    // universal ENUMERATED tag
    enc.nextIsImplicit(ASN1Tag.makeTag(0, 10));
    derefAliases.encode(enc);
    // The schema allows 0 to maxInt for both limits, but no range is checked here.
    enc.encodeInteger(sizeLimit);
    enc.encodeInteger(timeLimit);
    enc.encodeBoolean(typesOnly);
    filter.encode(enc);
    attributes.encode(enc);
    enc.endOf(endOfSearchRequest);
  }  
public void decode(ASN1Decoder dec) throws ASN1Exception 
	{
    // Decode must apply the same APPLICATION 3 override as encode, or the tag of the incoming
    // sequence will not match.
    dec.nextIsImplicit(ASN1Tag.makeTag(1, 3));
    int endOfSearchRequest = dec.decodeSequence();
    baseObject = dec.decodeOctetString();
    scope.decode(dec);
    // universal ENUMERATED tag
    dec.nextIsImplicit(ASN1Tag.makeTag(0, 10));
    derefAliases.decode(dec);
    sizeLimit = dec.decodeInteger();
    timeLimit = dec.decodeInteger();
    typesOnly = dec.decodeBoolean();
    filter.decode(dec);
    attributes.decode(dec);
    dec.endOf(endOfSearchRequest);
  }
}
