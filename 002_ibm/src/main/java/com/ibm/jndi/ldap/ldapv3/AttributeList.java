/*
 * Holds AttributeListSeq entries and encodes them in list order as one SEQUENCE OF, each entry
 * writing its own nested sequence; decode builds a fresh AttributeListSeq per element until endOf
 * reports the sequence consumed.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class AttributeList extends Vector implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSequenceOf();
    Enumeration e = elements();
    while(  e.hasMoreElements()  )
    {
      // Elements must be AttributeListSeq instances; anything else fails the cast.
      AttributeListSeq v = (AttributeListSeq)e.nextElement();
      v.encode(  encoder  );
    }
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSequenceOf();
    // An empty sequence leaves the list unchanged; existing elements are kept and new ones are
    // appended after them.
    while(  !decoder.endOf(  length  )  )
    {
      AttributeListSeq v = new AttributeListSeq();
      v.decode(  decoder  );
      addElement(  v  );
    }
  }
}
