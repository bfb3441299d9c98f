/*
 * Holds the Filters of the and/or alternatives, written as a SET OF and stored in a Hashtable with
 * each Filter as its own key.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.util.Enumeration;
import java.util.Hashtable;

public class FilterSetOf extends Hashtable implements LDAPV3
{

	public FilterSetOf()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int i = 0;
		i = enc.encodeSetOf();

		// Hashtable order is unspecified, so the write order may differ from the order in which
		// the filters were decoded.
		for (Enumeration e = elements(); e.hasMoreElements();)
			((Filter) e.nextElement()).encode(enc);
		enc.endOf(i);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int i = 0;
		i = dec.decodeSetOf();

		while (!dec.endOf(i))
		{
			Filter filter  = new Filter();
			filter.decode(dec);
			// Filter defines no equals or hashCode, so each decoded Filter becomes its own entry.
			put(filter, filter);
		}
	}

}
