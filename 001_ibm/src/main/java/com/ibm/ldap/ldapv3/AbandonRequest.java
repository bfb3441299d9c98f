/*
 * Holds the message id of an operation to abandon. It is read and written as an integer carrying
 * an implicit application tag 16 in place of the universal integer tag.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

/** 
 * AbandonRequest, encoded as an application-tagged (16) integer.
 *
 */
public class AbandonRequest implements LDAPV3 {

  public BigInteger value;

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
     encoder.nextIsImplicit(ASN1Tag.makeTag(1,16));
     encoder.encodeInteger(value);   
  }

  public void decode(ASN1Decoder decoder) throws ASN1Exception {
          decoder.nextIsImplicit(ASN1Tag.makeTag(1,16));
          value = decoder.decodeInteger();
  }
}
