/*
 * Keeps attribute values in a Hashtable keyed by the value itself and writes them as a SET OF
 * octet strings; decode reads values until endOf reports the set consumed and stores each as both
 * key and value.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeListSeqSetOf extends Hashtable
  implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSetOf();
    // Order follows Hashtable enumeration, not insertion order, so the order of values in the
    // output is unspecified.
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
    while(  !decoder.endOf( length )  )
    {
      byte[] val = decoder.decodeOctetString();
      // byte[] keys hash by identity, so two decoded values with equal contents stay as separate
      // entries.
      put(  val, val  );
    }
  }
}
