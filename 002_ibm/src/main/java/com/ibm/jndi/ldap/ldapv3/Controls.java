/*
 * Holds Control objects and writes them in list order as one SEQUENCE OF, each control writing its
 * own inner sequence; decode creates a new Control per element until endOf reports the sequence
 * consumed.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class Controls extends Vector implements LDAPV3
{
  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSequenceOf();
    Enumeration e = elements();
    while(  e.hasMoreElements()  )
    {
      // Only Control instances may be stored; other elements fail the cast.
      Control val = (Control)e.nextElement();
      val.encode(  encoder  );
    }
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSequenceOf();
    // An empty sequence adds nothing; existing controls are kept and decoded ones appended.
    while(  !decoder.endOf(  length  )  )
    {
      Control val = new Control();
      val.decode(  decoder  );
      addElement(  val  );
    }
  }
}
