/*
 * Stores an attribute's values in a Hashtable, each value its own key, and writes them as a SET OF
 * octet strings; decode keeps reading octet strings until endOf says the set is consumed.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeSetOf extends Hashtable
  implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSetOf();
    // Values come out in Hashtable enumeration order, which need not match the order they were
    // added.
    Enumeration e = elements();
    while(  e.hasMoreElements()  )
    {
      byte[] val = (byte[])e.nextElement();
      encoder.encodeOctetString(  val  );
    }
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSetOf();
    while(  !decoder.endOf( length ) )
    {
      byte[] val = decoder.decodeOctetString();
      // Because arrays hash by identity, a repeated value is not merged with an earlier equal one;
      // existing entries are also kept.
      put(  val, val  );
    }
  }
}
