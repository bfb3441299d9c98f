/*
 * Encodes and decodes a modify request as a sequence under implicit tag (1,6): the target object's
 * octet string, then the modification list, which opens and closes its own inner sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ModifyRequest implements LDAPV3 {
	public byte object[];
	public ModifyRequestSeqOf modification = new ModifyRequestSeqOf();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.nextIsImplicit(ASN1Tag.makeTag(1,6));
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(object);
		modification.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		dec.nextIsImplicit(ASN1Tag.makeTag(1,6));
		int i = dec.decodeSequenceOf();
		object = dec.decodeOctetString();
		modification.decode(dec);
		dec.endOf(i);
	}
}
