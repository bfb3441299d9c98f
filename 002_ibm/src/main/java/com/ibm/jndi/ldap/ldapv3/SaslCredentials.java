/*
 * Writes and reads a SASL mechanism name with optional credential bytes inside one sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class SaslCredentials implements LDAPV3 {
	public byte mechanism[];
	public byte credentials[] = null;
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(mechanism);
		// Null credentials are left out entirely, while an empty array is still written as a
		// zero-length octet string.
		if (credentials != null)
			enc.encodeOctetString(credentials);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		mechanism = dec.decodeOctetString();
		// Credentials are read only when nextIsOptional returns false for tag (0,4). Otherwise the
		// field keeps its value, which is null on a new object.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(0,4)))
			credentials = dec.decodeOctetString();
		dec.endOf(i);
	}
}
