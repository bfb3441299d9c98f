/*
 * Encodes and decodes a search request as a sequence under implicit tag (1,3). It holds the base
 * object, scope, alias handling, size and time limits, the types-only flag, the filter and the
 * requested attributes. encode and decode visit these fields in the same fixed order, since decode
 * tells the fields apart only by position.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class SearchRequest implements LDAPV3 {
	public byte baseObject[];
	public SearchRequestEnum scope = new SearchRequestEnum();
	public SearchRequestEnum derefAliases = new SearchRequestEnum();
	/**
	 * Both limits start null and must be assigned before encode.
	 */
	public BigInteger sizeLimit;
	public BigInteger timeLimit;
	public boolean typesOnly;
	public Filter filter = new Filter();
	public AttributeDescriptionList attributes = new AttributeDescriptionList();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.nextIsImplicit(ASN1Tag.makeTag(1,3));
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(baseObject);
		scope.encode(enc);
		// Only derefAliases gets implicit tag (0,10). scope is the same type but goes out with
		// that type's own tag, and decode repeats the same override at the same step.
		enc.nextIsImplicit(ASN1Tag.makeTag(0,10));
		derefAliases.encode(enc);
		enc.encodeInteger(sizeLimit);
		enc.encodeInteger(timeLimit);
		enc.encodeBoolean(typesOnly);
		filter.encode(enc);
		attributes.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		dec.nextIsImplicit(ASN1Tag.makeTag(1,3));
		int i = dec.decodeSequenceOf();
		baseObject = dec.decodeOctetString();
		scope.decode(dec);
		dec.nextIsImplicit(ASN1Tag.makeTag(0,10));
		derefAliases.decode(dec);
		sizeLimit = dec.decodeInteger();
		timeLimit = dec.decodeInteger();
		typesOnly = dec.decodeBoolean();
		filter.decode(dec);
		attributes.decode(dec);
		dec.endOf(i);
	}
}
