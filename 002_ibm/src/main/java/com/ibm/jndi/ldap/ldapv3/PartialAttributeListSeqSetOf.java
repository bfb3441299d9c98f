/*
 * A Vector of raw values written and read as a SET OF octet strings. Every element must be a
 * byte[], because encode casts each one.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class PartialAttributeListSeqSetOf extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSetOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			enc.encodeOctetString((byte []) enumeration.nextElement());
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSetOf();
		// Decoded values are appended to any already held, and the final endOf(i) check closes the
		// set.
		while (!dec.endOf(i))
			add(dec.decodeOctetString());
	}
}
