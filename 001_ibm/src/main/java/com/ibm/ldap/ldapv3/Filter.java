/*
 * Represents one LDAP search filter as a CHOICE of ten alternatives, where choiceId selects the
 * single field that holds the data. Encoding writes the choice and then the selected alternative
 * under a context tag equal to choiceId; decoding reads the tag and fills the matching field. The
 * and, or and not alternatives hold further Filters through FilterSetOf and FilterSeqOf, so both
 * methods recurse down the filter tree.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class Filter  implements LDAPV3
{

	public static final int AND_CID = 0;
	public static final int OR_CID = 1;
	public static final int NOT_CID = 2;
	public static final int EQUALITYMATCH_CID = 3;
	public static final int SUBSTRINGS_CID = 4;
	public static final int GREATEROREQUAL_CID = 5;
	public static final int LESSOREQUAL_CID = 6;
	public static final int PRESENT_CID = 7;
	public static final int APPROXMATCH_CID = 8;
	public static final int EXTENSIBLEMATCH_CID = 9;

	/**
	 * Tag numbers passed to encodeChoice and decodeChoice; choice id n is paired with context tag
	 * n in both methods.
	 */
	int[] tag_list = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * Must be one of the _CID constants; encode reads only the field this names, so the other
	 * fields may stay null.
	 */
	public int choiceId;
	public FilterSetOf and;
	public FilterSetOf or;
	public FilterSeqOf not;
	public AttributeValueAssertion equalityMatch;
	public SubstringFilter substrings;
	public AttributeValueAssertion greaterOrEqual;
	public AttributeValueAssertion lessOrEqual;
	public byte[] present;
	public AttributeValueAssertion approxMatch;
	public MatchingRuleAssertion extensibleMatch;


	public Filter()
	{
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.encodeChoice(choiceId, tag_list);
		// A choiceId outside 0-9 matches no case, so nothing is written after encodeChoice.
		switch (choiceId)
		{
			case AND_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
				and.encode(enc);
				return;
			case OR_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
				or.encode(enc);
				return;
			case NOT_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 2));
				not.encode(enc);
				return;
			case EQUALITYMATCH_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 3));
				equalityMatch.encode(enc);
				return;
			case SUBSTRINGS_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 4));
				substrings.encode(enc);
				return;
			case GREATEROREQUAL_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 5));
				greaterOrEqual.encode(enc);
				return;
			case LESSOREQUAL_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 6));
				lessOrEqual.encode(enc);
				return;
			// present has no wrapper class; its bytes are written directly as the OCTET STRING.
			case PRESENT_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 7));
				enc.encodeOctetString(present);
				return;
			case APPROXMATCH_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 8));
				approxMatch.encode(enc);
				return;
			case EXTENSIBLEMATCH_CID:
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 9));
				extensibleMatch.encode(enc);
				return;
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		// The returned value is compared with each context tag below; for example, an equality
		// filter arrives as context tag 3 and sets choiceId to EQUALITYMATCH_CID.
		int i = dec.decodeChoice(tag_list);
		// The checks are separate ifs, but at most one tag can match; a tag that matches none
		// leaves choiceId and all the fields unchanged.
		if (i == ASN1Tag.makeTag(2, 0))
		{
			// Each branch allocates a new object, so decoding replaces any earlier value in that
			// field rather than merging with it.
			and  = new FilterSetOf();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			and.decode(dec);
			choiceId = AND_CID;
		}
		if (i == ASN1Tag.makeTag(2, 1))
		{
			or  = new FilterSetOf();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			or.decode(dec);
			choiceId = OR_CID;
		}
		if (i == ASN1Tag.makeTag(2, 2))
		{
			not  = new FilterSeqOf();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 2));
			not.decode(dec);
			choiceId = NOT_CID;
		}
		if (i == ASN1Tag.makeTag(2, 3))
		{
			equalityMatch  = new AttributeValueAssertion();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			equalityMatch.decode(dec);
			choiceId = EQUALITYMATCH_CID;
		}
		if (i == ASN1Tag.makeTag(2, 4))
		{
			substrings  = new SubstringFilter();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 4));
			substrings.decode(dec);
			choiceId = SUBSTRINGS_CID;
		}
		if (i == ASN1Tag.makeTag(2, 5))
		{
			greaterOrEqual  = new AttributeValueAssertion();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 5));
			greaterOrEqual.decode(dec);
			choiceId = GREATEROREQUAL_CID;
		}
		if (i == ASN1Tag.makeTag(2, 6))
		{
			lessOrEqual  = new AttributeValueAssertion();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 6));
			lessOrEqual.decode(dec);
			choiceId = LESSOREQUAL_CID;
		}
		if (i == ASN1Tag.makeTag(2, 7))
		{
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 7));
			present = dec.decodeOctetString();
			choiceId = PRESENT_CID;
		}
		if (i == ASN1Tag.makeTag(2, 8))
		{
			approxMatch  = new AttributeValueAssertion();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 8));
			approxMatch.decode(dec);
			choiceId = APPROXMATCH_CID;
		}
		if (i == ASN1Tag.makeTag(2, 9))
		{
			extensibleMatch  = new MatchingRuleAssertion();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 9));
			extensibleMatch.decode(dec);
			choiceId = EXTENSIBLEMATCH_CID;
		}
	}

}
