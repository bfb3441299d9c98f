/*
 * Encodes and decodes one search result entry under implicit tag (1,4): the entry's name as an
 * octet string, then its attribute list, all inside one sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class SearchResultEntry implements LDAPV3 {
	public byte objectName[];
	/**
	 * Starts empty. decode appends to it, so decoding twice into one object accumulates
	 * attributes.
	 */
	public PartialAttributeList attributes = new PartialAttributeList();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.nextIsImplicit(ASN1Tag.makeTag(1,4));
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(objectName);
		attributes.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		dec.nextIsImplicit(ASN1Tag.makeTag(1,4));
		int i = dec.decodeSequenceOf();
		objectName = dec.decodeOctetString();
		attributes.decode(dec);
		dec.endOf(i);
	}
}
