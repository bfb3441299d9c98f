/*
 * Wraps one protocol operation in a sequence together with a message ID and optional controls [0].
 * A new message takes its ID from a counter shared by all instances; decode then overwrites that
 * ID with the one it reads.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.math.BigInteger;

public class LDAPMessage implements LDAPV3
{
/**
 * messageID, each message its own; lastID is the one given last
 */
static BigInteger lastID = BigInteger.ZERO;
BigInteger messageID;
public int getMessageId()
{
    // intValue keeps only the low 32 bits, so an ID of 2^32 + 5 is returned as 5.
    return messageID.intValue();
}
/**
 * protocolOp
 */
public LDAPMessageChoice protocolOp = new LDAPMessageChoice();
/**
 * controls [0] optional
 */
public Controls controls = null;

public LDAPMessage()
{
    messageID = lastID = lastID.add(BigInteger.ONE);
}


public void encode(ASN1Encoder e) throws ASN1Exception
{
    int emark = e.encodeSequenceOf();
    {
        e.encodeInteger(messageID);
        protocolOp.encode(e);
        if(controls != null)
        {
            e.nextIsImplicit(ASN1Tag.makeTag(2, 0));
            controls.encode(e);
        }
    }
    e.endOf(emark);
}

public void decode(ASN1Decoder d) throws ASN1Exception
{
    int dmark = d.decodeSequenceOf();
    {
        messageID = d.decodeInteger();
        protocolOp.decode(d);
        // controls is created and read only when the [0] field is present; otherwise it stays
        // null.
        if(!d.nextIsOptional(ASN1Tag.makeTag(2, 0)))
        {
            controls = new Controls();
            d.nextIsImplicit(ASN1Tag.makeTag(2, 0));
            controls.decode(d);
        }
    }
    d.endOf(dmark);
}

}
