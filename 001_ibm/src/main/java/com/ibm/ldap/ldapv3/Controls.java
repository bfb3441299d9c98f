/*
 * Holds Control objects in order and writes them as one SEQUENCE OF; decoding appends a new
 * Control for each element until the sequence ends.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class Controls extends Vector implements LDAPV3
{

	public Controls()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int i = 0;
		i = enc.encodeSequenceOf();

		for (Enumeration e = elements(); e.hasMoreElements();)
			((Control) e.nextElement()).encode(enc);
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int i = 0;
		i = dec.decodeSequenceOf();

		// The loop ends when endOf(i) returns true; an empty sequence adds nothing, and decoded
		// items go after any items already present.
		while (!dec.endOf(i))
		{
			Control control  = new Control();
			control.decode(dec);
			addElement(control);
		}
	}

}
