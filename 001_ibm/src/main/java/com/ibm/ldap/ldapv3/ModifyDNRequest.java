/*
 * Writes and reads an LDAP ModifyDN request as an APPLICATION 12 SEQUENCE of two octet strings and
 * a boolean, plus newSuperior under context tag 0 only when it is set. encode and decode visit the
 * fields in the same order. decode leaves newSuperior null when that element is absent.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

/**
   <code>
   ModifyDNRequest ::= [APPLICATION 12] SEQUENCE {
        entry           LDAPDN,
        newrdn          RelativeLDAPDN,
        deleteoldrdn    BOOLEAN,
        newSuperior     [0] LDAPDN OPTIONAL }
   </code>
*/
public class ModifyDNRequest implements LDAPV3 {
  public byte[] entry;
  public byte[] newrdn;
  public boolean deleteoldrdn;
  public byte[] newSuperior; // OPTIONAL

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    // The implicit tag replaces the SEQUENCE tag of the constructed element that follows.
    enc.nextIsImplicit (ASN1Tag.makeTag(1, 12));
    int pos = enc.encodeSequence();
    enc.encodeOctetString (entry);
    enc.encodeOctetString (newrdn);
    enc.encodeBoolean (deleteoldrdn);
    if (newSuperior != null) {
      enc.nextIsImplicit (ASN1Tag.makeTag(2, 0));
      enc.encodeOctetString (newSuperior);
    }
    enc.endOf (pos);
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    dec.nextIsImplicit (ASN1Tag.makeTag(1, 12));
    int pos = dec.decodeSequence();
    entry = dec.decodeOctetString();
    newrdn = dec.decodeOctetString();
    deleteoldrdn = dec.decodeBoolean();
    // True means absent; with BERDecoder that is also the case when the sequence has no bytes
    // left.
    if (!dec.nextIsOptional (ASN1Tag.makeTag(2, 0))) {
      dec.nextIsImplicit (ASN1Tag.makeTag(2, 0));
      newSuperior = dec.decodeOctetString();
    }
    dec.endOf (pos);
  }
}
