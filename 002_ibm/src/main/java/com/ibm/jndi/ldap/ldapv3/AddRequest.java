/*
 * Encodes and decodes an add request as an [APPLICATION 8] sequence holding the entry name as an
 * octet string followed by the attribute list, which opens and closes its own nested sequence.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class AddRequest implements LDAPV3
{
  public byte[] entry;
  public AttributeList attributes = new AttributeList();

  public void encode( ASN1Encoder encoder )
    throws ASN1Exception
  {
    // [APPLICATION 8]
    encoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 8 )  );
    int length;
    // The handle returned here must be passed back to endOf once both members are written, so the
    // sequence is closed around them.
    length = encoder.encodeSequenceOf();
    encoder.encodeOctetString(  entry  );
    attributes.encode(  encoder  );
    encoder.endOf(  length  );
  }

  public void decode( ASN1Decoder decoder )
    throws ASN1Exception
  {
    decoder.nextIsImplicit(  ASN1Tag.makeTag( 1, 8 )  );
    int length;
    length = decoder.decodeSequenceOf();
    entry = decoder.decodeOctetString();
    // Must come after the entry name, matching the encode order, because members are read by
    // position.
    attributes.decode(  decoder  );
    decoder.endOf(  length  );
  }
}
