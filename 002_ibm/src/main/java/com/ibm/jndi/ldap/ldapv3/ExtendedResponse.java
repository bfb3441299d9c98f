/*
 * Encodes and decodes an extended response as a sequence tagged (1, 24). The sequence holds a
 * result code, a matched DN and an error message, then up to three optional tagged fields:
 * referral [3], responseName [10] and response [11]. Decode reads the fields in the same order
 * encode writes them and fills an optional field only when the decoder reports it present, so a
 * field left null on encode comes back null.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class ExtendedResponse implements LDAPV3
{
/**
 * resultCode
 */
public LDAPResultEnum resultCode = new LDAPResultEnum();
/**
 * matchedDN
 */
public byte[] matchedDN;
/**
 * errorMessage
 */
public byte[] errorMessage;
/**
 * referral [3] optional
 */
public Referral referral = null;
/**
 * responseName [10] optional octet string
 */
public byte[] responseName = null;
/**
 * response [11] optional octet string
 */
public byte[] response = null;

public void encode(ASN1Encoder e) throws ASN1Exception
{
    e.nextIsImplicit(ASN1Tag.makeTag(1, 24));
    int emark = e.encodeSequenceOf();
    {
        resultCode.encode(e);
        // matchedDN and errorMessage get no replacement tag and are written unconditionally; only
        // the three fields after them are optional.
        e.encodeOctetString(matchedDN);
        e.encodeOctetString(errorMessage);
        if(referral != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 3));
            referral.encode(e);
        }
        if(responseName != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 10));
            e.encodeOctetString(responseName);
        }
        if(response != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 11));
            e.encodeOctetString(response);
        }
    }
    e.endOf(emark);
}

public void decode(ASN1Decoder d) throws ASN1Exception
{
    d.nextIsImplicit(ASN1Tag.makeTag(1, 24));
    int dmark = d.decodeSequenceOf();
    {
        resultCode.decode(d);
        matchedDN = d.decodeOctetString();
        errorMessage = d.decodeOctetString();
        // Each optional field is read only when nextIsOptional returns false for its tag. The
        // Referral is created just before it is decoded, so an absent [3] leaves referral null.
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 3)))
        {
            referral = new Referral();
            d.nextIsImplicit(ASN1Tag.makeTag(2, 3));
            referral.decode(d);
        }
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 10)))
        {
            d.nextIsImplicit(ASN1Tag.makeTag(2, 10));
            responseName = d.decodeOctetString();
        }
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 11)))
        {
            d.nextIsImplicit(ASN1Tag.makeTag(2, 11));
            response = d.decodeOctetString();
        }
    }
    d.endOf(dmark);
}

}
