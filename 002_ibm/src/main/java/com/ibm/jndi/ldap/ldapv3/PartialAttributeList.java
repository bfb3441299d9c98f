/*
 * A Vector of PartialAttributeListSeq entries, one per attribute, encoded as a single sequence in
 * list order and rebuilt element by element by decode.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class PartialAttributeList extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			((PartialAttributeListSeq) enumeration.nextElement()).encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		// Loops until endOf(i) returns true, which closes the sequence, so no further endOf call
		// is made. Decoded entries are appended to any already held.
		while (!dec.endOf(i)) {
			PartialAttributeListSeq element = new PartialAttributeListSeq();
			element.decode(dec);
			addElement(element);
		}
	}
}
