/*
 * Holds a set of filters in a Hashtable and maps it to and from a set of Filter encodings. Encode
 * follows the table's enumeration order, which need not match the order in which the filters were
 * decoded.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class FilterSetOf extends Hashtable implements LDAPV3
{

public void encode(ASN1Encoder e) throws ASN1Exception
{
    int emark = e.encodeSetOf();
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
    int dmark = d.decodeSetOf();
    while(true)
    {
        if(d.endOf(dmark))
        {
            break;
        }
        Filter arrayElem = new Filter();
        arrayElem.decode(d);
        // Each filter is its own key. Filter keeps identity equality, so two decoded filters with
        // the same content are both kept.
        put(arrayElem, arrayElem);
    }
}

}
