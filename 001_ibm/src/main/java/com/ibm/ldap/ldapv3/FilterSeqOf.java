/*
 * Ordered list of Filters, written as a SEQUENCE OF and used for the not alternative; decode
 * appends one new Filter for each element until the sequence ends.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Vector;

public class FilterSeqOf extends Vector implements LDAPV3
{

	public FilterSeqOf()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int i = 0;
		i = enc.encodeSequenceOf();

		for (Enumeration e = elements(); e.hasMoreElements();)
			((Filter) e.nextElement()).encode(enc);
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int i = 0;
		i = dec.decodeSequenceOf();

		// No elements gives an empty list, and items already in the Vector stay in front of the
		// decoded ones.
		while (!dec.endOf(i))
		{
			Filter filter  = new Filter();
			filter.decode(dec);
			addElement(filter);
		}
	}

}
