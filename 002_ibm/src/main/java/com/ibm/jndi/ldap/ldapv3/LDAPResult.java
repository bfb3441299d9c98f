/*
 * Encodes and decodes the common result of an operation: a sequence holding a result code, a
 * matched DN and an error message, plus an optional referral [3]. The sequence sets no outer tag
 * of its own. Encode and decode handle the fields in the same order.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class LDAPResult implements LDAPV3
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

public void encode(ASN1Encoder e) throws ASN1Exception
{
    int emark = e.encodeSequenceOf();
    {
        resultCode.encode(e);
        // matchedDN and errorMessage are written without a replacement tag and without a null
        // check; only referral is optional.
        e.encodeOctetString(matchedDN);
        e.encodeOctetString(errorMessage);
        if(referral != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 3));
            referral.encode(e);
        }
    }
    e.endOf(emark);
}

public void decode(ASN1Decoder d) throws ASN1Exception
{
    int dmark = d.decodeSequenceOf();
    {
        resultCode.decode(d);
        matchedDN = d.decodeOctetString();
        errorMessage = d.decodeOctetString();
        // referral is created and decoded only when nextIsOptional returns false for [3].
        // Otherwise it keeps its current value, which is null for a new object.
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 3)))
        {
            referral = new Referral();
            d.nextIsImplicit(ASN1Tag.makeTag(2, 3));
            referral.decode(d);
        }
    }
    d.endOf(dmark);
}

}
