/*
 * Encodes and decodes an extended request as application tag 23: a SEQUENCE that holds the request
 * name under context tag 0 and an optional value under context tag 1.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ExtendedRequest  implements LDAPV3
{

	public byte[] requestName;
	public byte[] requestValue;


	public ExtendedRequest()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Tag.makeTag(1, 23));
		int i = 0;
		i = enc.encodeSequence();
		// requestName is written on every run, unlike requestValue.
		enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
		enc.encodeOctetString(requestName);
		// A null value is left out; decode leaves requestValue unchanged when context tag 1 is
		// absent.
		if (requestValue != null)
		{

			enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			enc.encodeOctetString(requestValue);
		}
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 23));
		int i = 0;
		i = dec.decodeSequence();
		dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
		requestName = dec.decodeOctetString();
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 1)))
		{
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			requestValue = dec.decodeOctetString();
		}
		dec.endOf(i);
	}

}
