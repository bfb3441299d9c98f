/*
 * Holds the attribute type of a substring filter and its list of substring pieces, written and
 * read as one sequence with the type first.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class SubstringFilter implements LDAPV3 {
	public byte type[];
	/**
	 * Created empty; each element must be a SubstringFilterSeqOfChoice, because the list's encode
	 * casts to that type.
	 */
	public SubstringFilterSeqOf substrings = new SubstringFilterSeqOf();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(type);
		substrings.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		type = dec.decodeOctetString();
		substrings.decode(dec);
		dec.endOf(i);
	}
}
