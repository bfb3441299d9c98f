/*
 * Encodes and decodes the result of an extended operation under application tag 24: the inherited
 * result fields, then an optional referral, response name and response value under context tags 3,
 * 10 and 11.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ExtendedResponse extends LDAPResult implements LDAPV3
{

	public byte[] responseName;
	public byte[] response;

	public ExtendedResponse()
	{
		
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Tag.makeTag(1, 24));
		int i = 0;
		// The fields are written here directly so that the extra optional elements go inside the
		// same SEQUENCE; their order here must match the order in decode.
		i = enc.encodeSequence();
		enc.encodeEnumeration(resultCode);
		enc.encodeOctetString(matchedDN);
		enc.encodeOctetString(errorMessage);

		if (referral != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			referral.encode(enc);
		}
		if (responseName != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 10));
			enc.encodeOctetString(responseName);
		}
		if (response != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 11));
			enc.encodeOctetString(response);
		}
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 24));
		int i = 0;
		i = dec.decodeSequence();
		resultCode = dec.decodeEnumeration();
		matchedDN = dec.decodeOctetString();
		errorMessage = dec.decodeOctetString();
		// Each optional element is checked in tag order. An absent one leaves its field untouched,
		// so a reused object can keep earlier values, and a new Referral is made only when one is
		// present.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 3)))
		{
			referral = new Referral();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			referral.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 10)))
		{
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 10));
			responseName = dec.decodeOctetString();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 11)))
		{
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 11));
			response = dec.decodeOctetString();
		}
		dec.endOf(i);
	}

}
