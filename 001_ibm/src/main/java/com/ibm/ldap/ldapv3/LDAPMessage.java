/*
 * Top-level LDAP envelope: a SEQUENCE of the message ID, the protocol operation choice and
 * optional controls under context tag 0, read back in the same order.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class LDAPMessage  implements LDAPV3
{

	public BigInteger messageID;
	public LDAPMessageChoice protocolOp  = new LDAPMessageChoice();
	public Controls controls;


	public LDAPMessage(long num)
	{
		messageID = new BigInteger(String.valueOf(num));
	}

	public int getMessageId()
	{
		// intValue keeps only the low 32 bits, so an ID of 2147483648 comes back as -2147483648.
		return messageID.intValue();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int i = 0;
		i = enc.encodeSequence();
		enc.encodeInteger(messageID);
		protocolOp.encode(enc);
		if (controls != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			controls.encode(enc);
		}
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int i = 0;
		i = dec.decodeSequence();
		messageID = dec.decodeInteger();
		protocolOp.decode(dec);
		// A Controls object is allocated only when the element is present; if it is absent,
		// controls keeps its prior value.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 0)))
		{
			controls = new Controls();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			controls.decode(dec);
		}
		dec.endOf(i);
	}

}
