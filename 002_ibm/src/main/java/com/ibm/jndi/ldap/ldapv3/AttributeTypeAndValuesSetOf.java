/*
 * Holds values as a Hashtable whose keys are the values themselves and writes them as a SET OF
 * octet strings; decode adds each octet string read until endOf reports the set consumed.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeTypeAndValuesSetOf extends Hashtable
  implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length = encoder.encodeSetOf();
    // Encoding follows Hashtable enumeration, so the value order in the output is unspecified.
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
    int length = decoder.decodeSetOf();
    while(  !decoder.endOf( length )  )
    {
      byte[] val = decoder.decodeOctetString();
      // Equal-content arrays are distinct keys, so duplicates read from the input are all kept.
      put(  val, val  );
    }
  }
}
