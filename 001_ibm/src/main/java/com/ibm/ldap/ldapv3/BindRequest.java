/*
 * Holds the fields of an LDAP bind request. Encoding writes them as one SEQUENCE under LDAP
 * application tag 0, in the fixed order version, name, authentication, and decoding reads them
 * back in that same order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class BindRequest  implements LDAPV3
{

	public BigInteger version;
	public byte[] name;
	/**
	 * Created up front so that decode can fill it in place; encode calls it on every run, so it
	 * must not be null.
	 */
	public AuthenticationChoice authentication  = new AuthenticationChoice();


	public BindRequest()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{

		enc.nextIsImplicit(ASN1Tag.makeTag(1, 0));

		int ldchndl = 0;
		ldchndl = enc.encodeSequence();
		enc.encodeInteger(version);
		enc.encodeOctetString(name);
		authentication.encode(enc);
		enc.endOf(ldchndl);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		dec.nextIsImplicit(ASN1Tag.makeTag(1, 0));
		int i = 0;
		i = dec.decodeSequence();
		version = dec.decodeInteger();
		name = dec.decodeOctetString();
		authentication.decode(dec);
		dec.endOf(i);
	}

}
