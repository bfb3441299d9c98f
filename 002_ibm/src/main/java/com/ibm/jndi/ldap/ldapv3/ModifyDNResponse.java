/*
 * Reads and writes an LDAP result under implicit tag (1,13). The tag is declared first, then the
 * inherited LDAPResult code encodes or decodes the body under it.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ModifyDNResponse extends LDAPResult {
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.nextIsImplicit(ASN1Tag.makeTag(1,13));
		super.encode(enc);
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		dec.nextIsImplicit(ASN1Tag.makeTag(1,13));
		super.decode(dec);
	}
}
