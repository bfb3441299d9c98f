/*
 * A Vector of ModifyRequestSeqOfSeq entries written and read as one sequence, with each entry
 * encoding itself in list order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class ModifyRequestSeqOf extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			((ModifyRequestSeqOfSeq) enumeration.nextElement()).encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		// Each pass decodes one more entry until endOf(i) returns true; that check closes the
		// sequence, so no separate endOf follows. An empty sequence adds nothing.
		while (!dec.endOf(i)) {
			ModifyRequestSeqOfSeq element = new ModifyRequestSeqOfSeq();
			element.decode(dec);
			addElement(element);
		}
	}
}
