/*
 * Encodes and decodes a matching-rule assertion as one sequence of implicitly tagged fields: an
 * optional rule, an optional type, a required match value and a flag with a default. decode reads
 * the fields in the same order encode writes them.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class MatchingRuleAssertion implements LDAPV3 {
    public byte matchingRule[] = null;
    public byte type[] = null;
    /**
     * Has no initializer and is always written, so it must be set before encode.
     */
    public byte matchValue[];
    public boolean dnAttributes = false;
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int i = enc.encodeSequenceOf();
		if (matchingRule != null){
			enc.nextIsImplicit(ASN1Tag.makeTag(2,1));
			enc.encodeOctetString(matchingRule);
		}
		if (type != null){
			enc.nextIsImplicit(ASN1Tag.makeTag(2,2));
			enc.encodeOctetString(type);
		}
		enc.nextIsImplicit(ASN1Tag.makeTag(2,3));
		enc.encodeOctetString(matchValue);
		// The flag is written only when the encoder asks for defaults or the flag is true; e.g.
		// false with encodeDefault() false emits nothing for tag (2,4).
		if (enc.encodeDefault() || dnAttributes != false){
			enc.nextIsImplicit(ASN1Tag.makeTag(2,4));
			enc.encodeBoolean(dnAttributes);
		}
		enc.endOf(i);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int i = dec.decodeSequenceOf();
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2,1))){
			dec.nextIsImplicit(ASN1Tag.makeTag(2,1));
			matchingRule = dec.decodeOctetString();
		}
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2,2))){
			dec.nextIsImplicit(ASN1Tag.makeTag(2,2));
			type = dec.decodeOctetString();
		}
		dec.nextIsImplicit(ASN1Tag.makeTag(2,3));
		matchValue = dec.decodeOctetString();
		// When nextIsDefault reports the tag, the flag is not read and keeps its current value,
		// false on a new object.
		if (!dec.nextIsDefault(ASN1Tag.makeTag(2,4))){
			dec.nextIsImplicit(ASN1Tag.makeTag(2,4));
			dnAttributes = dec.decodeBoolean();
		}
		dec.endOf(i);
	}
}
