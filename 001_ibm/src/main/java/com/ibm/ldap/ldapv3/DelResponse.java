/*
 * Reuses the inherited LDAPResult encoding and sets application tag 11 as the implicit tag just
 * before delegating to it.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class DelResponse extends LDAPResult implements LDAPV3
{

	public DelResponse()
	{
		
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Tag.makeTag(1, 11));
		super.encode(enc);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 11));
		super.decode(dec);
	}

}
