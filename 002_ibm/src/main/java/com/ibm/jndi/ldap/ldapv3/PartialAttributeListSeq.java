/*
 * One attribute of an entry: its type as an octet string followed by its value set, encoded inside
 * a sequence in that fixed order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

public class PartialAttributeListSeq implements LDAPV3 {
	public byte type[];
	public PartialAttributeListSeqSetOf vals = new PartialAttributeListSeqSetOf();
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		enc.encodeOctetString(type);
		vals.encode(enc);
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		type = dec.decodeOctetString();
		vals.decode(dec);
		dec.endOf(i);
	}
}
