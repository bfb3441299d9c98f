/*
 * A Vector of SubstringFilterSeqOfChoice elements, each encoding itself inside one sequence in
 * list order. decode builds a fresh element for each entry and appends it.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class SubstringFilterSeqOf extends Vector implements LDAPV3 {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements())
			((SubstringFilterSeqOfChoice) enumeration.nextElement()).encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		// The loop stops once endOf(i) returns true, which also closes the sequence, so an empty
		// sequence adds no elements.
		while (!dec.endOf(i)) {
			SubstringFilterSeqOfChoice element = new SubstringFilterSeqOfChoice();
			element.decode(dec);
			addElement(element);
		}
	}
}
