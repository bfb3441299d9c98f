/*
 * Encodes and decodes one control as a sequence of its type, an optional criticality flag and an
 * optional value octet string, leaving out what is absent.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class Control implements LDAPV3
{
  public byte[] controlType;
  /**
   * false is the default; a fresh Control decoded with no BOOLEAN present keeps it.
   */
  public boolean criticality = false;
  public byte[] controlValue = null;

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    int length;
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  controlType  );
    // The flag is written when it is true or when the encoder reports that defaults should be
    // encoded; otherwise a false flag is left out.
    if(  encoder.encodeDefault() || criticality != false  )
      encoder.encodeBoolean(  criticality  );
    if(  controlValue != null  )
      encoder.encodeOctetString(  controlValue  );
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    int length;
    length = decoder.decodeSequenceOf();
    // After the type the decoder checks the next tag: an absent BOOLEAN leaves criticality as it
    // was, and an absent OCTET STRING leaves controlValue as it was. Neither is reset first, so a
    // reused Control keeps earlier values.
    controlType = decoder.decodeOctetString();
    // universal BOOLEAN
    if(  !decoder.nextIsDefault(  ASN1Tag.makeTag( 0, 1 )  )  ) 
      criticality = decoder.decodeBoolean();
    // universal OCTET STRING
    if(  !decoder.nextIsOptional(  ASN1Tag.makeTag( 0, 4 )  )  )
      controlValue = decoder.decodeOctetString();
    decoder.endOf(  length  );
  }
}
