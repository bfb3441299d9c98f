/*
 * Holds one search filter as a choice of ten alternatives, and choiceId says which of the ten
 * fields is in use. Encode writes the choice, then writes the chosen field under tag (2, n), where
 * n equals the choice id. Decode reads the tag, builds only the matching field and sets choiceId
 * to match it. The and, or and not alternatives hold further Filter objects through FilterSetOf
 * and FilterSeqOf, so both methods recurse through nested filters.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class Filter implements LDAPV3
{
/**
 * choiceId
 */
public int choiceId;
/**
 * Choice ids run from 0 to 9 in field order and also give each field's tag number, so
 * EQUALITYMATCH_CID, which is 3, goes with [3].
 */
public final static int AND_CID = 0;
/**
 * and [0] FilterSetOf 
 */
public FilterSetOf and;
public final static int OR_CID = 1;
/**
 * or [1] FilterSetOf 
 */
public FilterSetOf or;
public final static int NOT_CID = 2;
/**
 * not [2] FilterSeqOf 
 */
public FilterSeqOf not;
public final static int EQUALITYMATCH_CID = 3;
/**
 * equalityMatch [3] AttributeValueAssertion 
 */
public AttributeValueAssertion equalityMatch;
public final static int SUBSTRINGS_CID = 4;
/**
 * substrings [4] SubstringFilter 
 */
public SubstringFilter substrings;
public final static int GREATEROREQUAL_CID = 5;
/**
 * greaterOrEqual [5] AttributeValueAssertion 
 */
public AttributeValueAssertion greaterOrEqual;
public final static int LESSOREQUAL_CID = 6;
/**
 * lessOrEqual [6] AttributeValueAssertion 
 */
public AttributeValueAssertion lessOrEqual;
/**
 * present is the only alternative held as raw bytes rather than as a nested type, so it is written
 * with encodeOctetString directly.
 */
public final static int PRESENT_CID = 7;
/**
 * present [7] octet string
 */
public byte[] present;
public final static int APPROXMATCH_CID = 8;
/**
 * approxMatch [8] AttributeValueAssertion 
 */
public AttributeValueAssertion approxMatch;
public final static int EXTENSIBLEMATCH_CID = 9;
/**
 * extensibleMatch [9] MatchingRuleAssertion 
 */
public MatchingRuleAssertion extensibleMatch;

public void encode(ASN1Encoder e) throws ASN1Exception
{
    // Only the field that matches choiceId is encoded; the other fields are ignored whatever they
    // hold. The chosen field must be set, because calling encode on a null field throws
    // NullPointerException. A choiceId outside 0 to 9 writes nothing after this call.
    e.encodeChoice(choiceId, tag_list);
    {
        switch(choiceId)
        {
        case AND_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 0));
            and.encode(e);
            break;
        case OR_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 1));
            or.encode(e);
            break;
        case NOT_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 2));
            not.encode(e);
            break;
        case EQUALITYMATCH_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 3));
            equalityMatch.encode(e);
            break;
        case SUBSTRINGS_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 4));
            substrings.encode(e);
            break;
        case GREATEROREQUAL_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 5));
            greaterOrEqual.encode(e);
            break;
        case LESSOREQUAL_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 6));
            lessOrEqual.encode(e);
            break;
        case PRESENT_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 7));
            e.encodeOctetString(present);
            break;
        case APPROXMATCH_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 8));
            approxMatch.encode(e);
            break;
        case EXTENSIBLEMATCH_CID:
            e.nextIsImplicit(ASN1Tag.makeTag(2, 9));
            extensibleMatch.encode(e);
            break;
        }
    }
}

/**
 * The ten alternative numbers, 0 to 9, are passed to both encodeChoice and decodeChoice. Because
 * this is an instance field, each Filter builds its own copy.
 */
int[] tag_list = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
public void decode(ASN1Decoder d) throws ASN1Exception
{
    // Each alternative is tested by a separate if, and at most one can equal the decoded tag. If
    // none matches, no field is filled and choiceId keeps its earlier value, which is 0 for a new
    // Filter.
    int tag = d.decodeChoice(tag_list);
    if(tag == ASN1Tag.makeTag(2, 0))
    {
        and = new FilterSetOf();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 0));
        and.decode(d);
        choiceId = AND_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 1))
    {
        or = new FilterSetOf();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 1));
        or.decode(d);
        choiceId = OR_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 2))
    {
        not = new FilterSeqOf();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 2));
        not.decode(d);
        choiceId = NOT_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 3))
    {
        equalityMatch = new AttributeValueAssertion();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 3));
        equalityMatch.decode(d);
        choiceId = EQUALITYMATCH_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 4))
    {
        substrings = new SubstringFilter();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 4));
        substrings.decode(d);
        choiceId = SUBSTRINGS_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 5))
    {
        greaterOrEqual = new AttributeValueAssertion();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 5));
        greaterOrEqual.decode(d);
        choiceId = GREATEROREQUAL_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 6))
    {
        lessOrEqual = new AttributeValueAssertion();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 6));
        lessOrEqual.decode(d);
        choiceId = LESSOREQUAL_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 7))
    {
        // No object is created for present, because its value is a byte array read straight after
        // the same tag is set.
        d.nextIsImplicit(ASN1Tag.makeTag(2, 7));
        present = d.decodeOctetString();
        choiceId = PRESENT_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 8))
    {
        approxMatch = new AttributeValueAssertion();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 8));
        approxMatch.decode(d);
        choiceId = APPROXMATCH_CID;
    }
    if(tag == ASN1Tag.makeTag(2, 9))
    {
        extensibleMatch = new MatchingRuleAssertion();
        d.nextIsImplicit(ASN1Tag.makeTag(2, 9));
        extensibleMatch.decode(d);
        choiceId = EXTENSIBLEMATCH_CID;
    }
}

};
