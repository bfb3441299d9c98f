/*
 * Writes and reads a delete request as a bare OCTET STRING holding the entry name, retagged as
 * application 10, with no enclosing SEQUENCE.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class DelRequest  implements LDAPV3
{

	public byte[] value;


	public DelRequest()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{

		enc.nextIsImplicit(ASN1Tag.makeTag(1, 10));
		enc.encodeOctetString(value);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{

		dec.nextIsImplicit(ASN1Tag.makeTag(1, 10));
		value = dec.decodeOctetString();
	}

}
