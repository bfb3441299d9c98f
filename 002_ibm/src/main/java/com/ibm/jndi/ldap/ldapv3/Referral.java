/*
 * A Vector of byte arrays encoded as a sequence of octet strings in list order. encode casts each
 * element to byte[], so any other element type throws ClassCastException.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class Referral extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			enc.encodeOctetString((byte []) enumeration.nextElement());
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		// Stops when endOf(i) returns true, which also closes the sequence.
		while (!dec.endOf(i))
			addElement(dec.decodeOctetString());
	}
}
