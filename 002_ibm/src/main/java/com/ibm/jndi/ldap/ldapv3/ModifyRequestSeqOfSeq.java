/*
 * Pairs one modify operation code with the attribute type and values it acts on, inside one
 * sequence. The operation must come first on both sides because decode reads the fields by
 * position.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class ModifyRequestSeqOfSeq implements LDAPV3 {
	public ModifyRequestSeqOfSeqEnum operation = new ModifyRequestSeqOfSeqEnum();
	public AttributeTypeAndValues modification = new AttributeTypeAndValues();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		operation.encode(enc);
		modification.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		operation.decode(dec);
		modification.decode(dec);
		dec.endOf(i);
	}
}
