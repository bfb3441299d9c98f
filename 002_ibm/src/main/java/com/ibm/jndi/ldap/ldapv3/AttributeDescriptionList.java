/*
 * Holds attribute descriptions as byte arrays and writes them as a SEQUENCE OF octet strings in
 * list order; decode reads octet strings until the sequence is used up and appends each one.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeDescriptionList extends Vector
  implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length = encoder.encodeSequenceOf();
    Enumeration e = elements();
    while(  e.hasMoreElements()  )
    {
      // Every element must be a byte array, or this cast throws ClassCastException.
      byte[] val = (byte[])e.nextElement();
      encoder.encodeOctetString(  val  );
    }
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length = decoder.decodeSequenceOf();
    // endOf is the loop test and runs before each element, so an empty sequence adds nothing, and
    // decoding into a non-empty list keeps the old elements.
    while(  !decoder.endOf( length )  )
    {
      byte[] val = decoder.decodeOctetString();
      addElement(  val  );
    }
  }
}
