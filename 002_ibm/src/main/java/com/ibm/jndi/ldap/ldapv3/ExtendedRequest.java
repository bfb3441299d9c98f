/*
 * Encodes and decodes an extended request as a sequence tagged (1, 23) that holds a required name
 * [0] and an optional value [1], both octet strings. Encode and decode walk the fields in the same
 * order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ExtendedRequest implements LDAPV3
{
/**
 * requestName [0] octet string
 */
public byte[] requestName;
/**
 * requestValue [1] optional octet string
 */
public byte[] requestValue = null;

public void encode(ASN1Encoder e) throws ASN1Exception
{
    // This tag replaces the sequence's own tag, so decode must expect (1, 23) as well.
    e.nextIsImplicit(ASN1Tag.makeTag(1, 23));
    int emark = e.encodeSequenceOf();
    {
        e.nextIsImplicit(ASN1Tag.makeTag(2, 0));
        e.encodeOctetString(requestName);
        // A null requestValue leaves out [1] entirely; decode then leaves requestValue null.
        if(requestValue != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 1));
            e.encodeOctetString(requestValue);
        }
    }
    e.endOf(emark);
}

public void decode(ASN1Decoder d) throws ASN1Exception
{
    d.nextIsImplicit(ASN1Tag.makeTag(1, 23));
    int dmark = d.decodeSequenceOf();
    {
        d.nextIsImplicit(ASN1Tag.makeTag(2, 0));
        requestName = d.decodeOctetString();
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 1)))
        {
            d.nextIsImplicit(ASN1Tag.makeTag(2, 1));
            requestValue = d.decodeOctetString();
        }
    }
    d.endOf(dmark);
}

}
