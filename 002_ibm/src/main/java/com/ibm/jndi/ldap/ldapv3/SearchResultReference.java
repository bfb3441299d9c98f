/*
 * A Vector of byte-array references encoded as a sequence under implicit tag (1,19), with each
 * element written as an octet string in list order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.util.Enumeration;
import java.util.Vector;

public class SearchResultReference extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.nextIsImplicit(ASN1Tag.makeTag(1,19));
		int i = enc.encodeSequenceOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			enc.encodeOctetString((byte []) enumeration.nextElement());
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// The tag is declared before the sequence is opened so that it applies to that sequence.
		// decode mirrors encode step for step and appends each reference.
		dec.nextIsImplicit(ASN1Tag.makeTag(1,19));
		int i = dec.decodeSequenceOf();
		while (!dec.endOf(i))
			addElement(dec.decodeOctetString());
	}
}
