/*
 * Encodes and decodes a bind result under application tag 1: the result fields inherited from
 * LDAPResult, then an optional referral and optional SASL credentials, each under its own context
 * tag.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class BindResponse extends LDAPResult implements LDAPV3
{

	public byte[] serverSaslCreds;

	public BindResponse()
	{
		
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Tag.makeTag(1, 1));
		int i = 0;
		// The result fields are written here directly so that the credentials, under context tag
		// 7, land inside the same SEQUENCE.
		i = enc.encodeSequence();
		enc.encodeEnumeration(resultCode);
		enc.encodeOctetString(matchedDN);
		enc.encodeOctetString(errorMessage);

		if (referral != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			referral.encode(enc);
		}
		if (serverSaslCreds != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 7));
			enc.encodeOctetString(serverSaslCreds);
		} 
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 1));
		int i = 0;
		i = dec.decodeSequence();
		resultCode = dec.decodeEnumeration();
		matchedDN = dec.decodeOctetString();
		errorMessage = dec.decodeOctetString();
		// On encode, a null field means the element is omitted; on decode, an absent element
		// leaves the field as it was, so a reused object keeps earlier values.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 3)))
		{
			referral = new Referral();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			referral.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 7)))
		{
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 7));
			serverSaslCreds = dec.decodeOctetString();
		}
		dec.endOf(i);
	}

}
