/*
 * Encodes and decodes a compare request as application tag 14: a SEQUENCE of the entry name
 * followed by the attribute/value assertion, read back in the same order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class CompareRequest  implements LDAPV3
{

	public byte[] entry;
	/**
	 * Allocated up front and filled in place by decode; encode calls it on every run.
	 */
	public AttributeValueAssertion ava  = new AttributeValueAssertion();


	public CompareRequest()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{

		enc.nextIsImplicit(ASN1Tag.makeTag(1, 14));
		int i = 0;
		i = enc.encodeSequence();

		enc.encodeOctetString(entry);
		ava.encode(enc);
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 14));
		int i = 0;
		i = dec.decodeSequence();

		entry = dec.decodeOctetString();
		ava.decode(dec);
		dec.endOf(i);
	}

}
