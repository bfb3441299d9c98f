/*
 * Encodes and decodes one LDAP control as a SEQUENCE of the type, an optional criticality flag and
 * an optional value.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class Control  implements LDAPV3
{

	public byte[] controlType;
	public boolean criticality = false;
	public byte[] controlValue;

	public Control()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int i = 0;
		i = enc.encodeSequence();

		enc.encodeOctetString(controlType);
		// Criticality is written when it is true or when encodeDefault() returns true; otherwise a
		// false value is left out.
		if (enc.encodeDefault() || criticality)
			enc.encodeBoolean(criticality);

		if (controlValue != null)
			enc.encodeOctetString(controlValue);
		enc.endOf(i);

	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{

		int i = 0;
		i = dec.decodeSequence();

		controlType = dec.decodeOctetString();
		// When nextIsDefault reports that the BOOLEAN (universal tag 1) is not there, criticality
		// keeps its current value, which is false on a new Control.
		if (!dec.nextIsDefault(ASN1Tag.makeTag(0, 1)))
			criticality = dec.decodeBoolean();

		if (!dec.nextIsOptional(ASN1Tag.makeTag(0, 4)))
			controlValue = dec.decodeOctetString();
		dec.endOf(i);
	}

}
