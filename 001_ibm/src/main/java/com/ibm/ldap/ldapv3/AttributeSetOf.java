/*
 * Stores attribute values as byte arrays that are both key and value of a Hashtable, and reads or
 * writes them as a SET OF octet strings.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeSetOf extends Hashtable implements LDAPV3 {

  public AttributeSetOf() {
        super();
  }

  public void encode(ASN1Encoder encoder) throws ASN1Exception {
    int seq = encoder.encodeSetOf();

    Enumeration enumeration = elements();
    // Output order follows the Hashtable's enumeration, not insertion order.
    while (enumeration.hasMoreElements()) {
      encoder.encodeOctetString((byte[])enumeration.nextElement());
    }

    encoder.endOf(seq);
  }


  public void decode(ASN1Decoder decoder) throws ASN1Exception {
     int offset =  decoder.decodeSetOf();

     while (!decoder.endOf(offset)) {
       byte[] vals = decoder.decodeOctetString();
       // Byte arrays compare by identity, so a repeated value becomes its own entry.
       put(vals,vals);
     }
  }
}
