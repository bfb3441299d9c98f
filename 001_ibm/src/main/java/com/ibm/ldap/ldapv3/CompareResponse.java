/*
 * Reuses the inherited LDAPResult encoding and only sets application tag 15 as the implicit tag.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class CompareResponse extends LDAPResult implements LDAPV3
{

	public CompareResponse()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Tag.makeTag(1, 15));
		// The tag is set before super.encode so that it applies to the element written there.
		super.encode(enc);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 15));
		super.decode(dec);
	}

}
