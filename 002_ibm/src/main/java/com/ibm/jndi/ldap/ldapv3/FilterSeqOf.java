/*
 * Holds an ordered list of filters in a Vector and maps it to and from a sequence of Filter
 * encodings, keeping the list order on both sides.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class FilterSeqOf extends Vector implements LDAPV3
{

public void encode(ASN1Encoder e) throws ASN1Exception
{
    int emark = e.encodeSequenceOf();
    {
        Enumeration elems = elements();
        while(elems.hasMoreElements())
        {
            ((Filter)elems.nextElement()).encode(e);
        }
    }
    e.endOf(emark);
}

public void decode(ASN1Decoder d) throws ASN1Exception
{
    int dmark = d.decodeSequenceOf();
    while(true)
    {
        // The loop ends only when endOf reports the sequence finished, so an empty sequence adds
        // no elements.
        if(d.endOf(dmark))
        {
            break;
        }
        Filter arrayElem = new Filter();
        arrayElem.decode(d);
        addElement(arrayElem);
    }
}

}
