/*
 * Holds the protocol operation of a message as a choice of twenty alternatives, and choiceId says
 * which field is in use. Encode writes the choice, then delegates to the chosen operation, which
 * adds its own outer tag; ExtendedRequest, for example, adds (1, 23). Decode reads the tag, builds
 * the matching operation object, lets it decode itself and records choiceId. Unlike in Filter, the
 * tag numbers read here do not equal the choice ids, so the mapping between them lives in the
 * chain of ifs in decode.
 */
package com.ibm.jndi.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class LDAPMessageChoice implements LDAPV3
{
/**
 * choiceId
 */
public int choiceId;
/**
 * Choice ids 0 to 19 follow field order. They are not the tag numbers on the wire; decode holds
 * the mapping.
 */
public final static int BINDREQUEST_CID = 0;
/**
 * bindRequest 
 */
public BindRequest bindRequest;
public final static int BINDRESPONSE_CID = 1;
/**
 * bindResponse 
 */
public BindResponse bindResponse;
public final static int UNBINDREQUEST_CID = 2;
/**
 * unbindRequest 
 */
public UnbindRequest unbindRequest;
public final static int SEARCHREQUEST_CID = 3;
/**
 * searchRequest 
 */
public SearchRequest searchRequest;
public final static int SEARCHRESENTRY_CID = 4;
/**
 * searchResEntry 
 */
public SearchResultEntry searchResEntry;
public final static int SEARCHRESDONE_CID = 5;
/**
 * searchResDone 
 */
public SearchResultDone searchResDone;
public final static int SEARCHRESREF_CID = 6;
/**
 * searchResRef 
 */
public SearchResultReference searchResRef;
public final static int MODIFYREQUEST_CID = 7;
/**
 * modifyRequest 
 */
public ModifyRequest modifyRequest;
public final static int MODIFYRESPONSE_CID = 8;
/**
 * modifyResponse 
 */
public ModifyResponse modifyResponse;
public final static int ADDREQUEST_CID = 9;
/**
 * addRequest 
 */
public AddRequest addRequest;
public final static int ADDRESPONSE_CID = 10;
/**
 * addResponse 
 */
public AddResponse addResponse;
public final static int DELREQUEST_CID = 11;
/**
 * delRequest 
 */
public DelRequest delRequest;
public final static int DELRESPONSE_CID = 12;
/**
 * delResponse 
 */
public DelResponse delResponse;
public final static int MODDNREQUEST_CID = 13;
/**
 * modDNRequest 
 */
public ModifyDNRequest modDNRequest;
public final static int MODDNRESPONSE_CID = 14;
/**
 * modDNResponse 
 */
public ModifyDNResponse modDNResponse;
public final static int COMPAREREQUEST_CID = 15;
/**
 * compareRequest 
 */
public CompareRequest compareRequest;
public final static int COMPARERESPONSE_CID = 16;
/**
 * compareResponse 
 */
public CompareResponse compareResponse;
public final static int ABANDONREQUEST_CID = 17;
/**
 * abandonRequest 
 */
public AbandonRequest abandonRequest;
public final static int EXTENDEDREQ_CID = 18;
/**
 * extendedReq 
 */
public ExtendedRequest extendedReq;
public final static int EXTENDEDRESP_CID = 19;
/**
 * extendedResp 
 */
public ExtendedResponse extendedResp;

public void encode(ASN1Encoder e) throws ASN1Exception
{
    // No replacement tag is set before each operation, because each operation class applies its
    // own tag inside its encode. The field for choiceId must be non-null, since calling encode on
    // null throws NullPointerException. A choiceId outside 0 to 19 writes nothing after this call.
    e.encodeChoice(choiceId, tag_list);
    {
        switch(choiceId)
        {
        case BINDREQUEST_CID:
            bindRequest.encode(e);
            break;
        case BINDRESPONSE_CID:
            bindResponse.encode(e);
            break;
        case UNBINDREQUEST_CID:
            unbindRequest.encode(e);
            break;
        case SEARCHREQUEST_CID:
            searchRequest.encode(e);
            break;
        case SEARCHRESENTRY_CID:
            searchResEntry.encode(e);
            break;
        case SEARCHRESDONE_CID:
            searchResDone.encode(e);
            break;
        case SEARCHRESREF_CID:
            searchResRef.encode(e);
            break;
        case MODIFYREQUEST_CID:
            modifyRequest.encode(e);
            break;
        case MODIFYRESPONSE_CID:
            modifyResponse.encode(e);
            break;
        case ADDREQUEST_CID:
            addRequest.encode(e);
            break;
        case ADDRESPONSE_CID:
            addResponse.encode(e);
            break;
        case DELREQUEST_CID:
            delRequest.encode(e);
            break;
        case DELRESPONSE_CID:
            delResponse.encode(e);
            break;
        case MODDNREQUEST_CID:
            modDNRequest.encode(e);
            break;
        case MODDNRESPONSE_CID:
            modDNResponse.encode(e);
            break;
        case COMPAREREQUEST_CID:
            compareRequest.encode(e);
            break;
        case COMPARERESPONSE_CID:
            compareResponse.encode(e);
            break;
        case ABANDONREQUEST_CID:
            abandonRequest.encode(e);
            break;
        case EXTENDEDREQ_CID:
            extendedReq.encode(e);
            break;
        case EXTENDEDRESP_CID:
            extendedResp.encode(e);
            break;
        }
    }
}

/**
 * Twenty numbers, 0 to 19, one per choice id; this list is given to both encodeChoice and
 * decodeChoice.
 */
int[] tag_list = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
    10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
public void decode(ASN1Decoder d) throws ASN1Exception
{
    // Each test compares the decoded tag with tag (1, n), and the tests are separate ifs. A tag
    // that matches none of them leaves every field untouched and leaves choiceId at its earlier
    // value, which is 0 for a new object.
    int tag = d.decodeChoice(tag_list);
    if(tag == ASN1Tag.makeTag(1, 0))
    {
        // A fresh object is created on each decode, so the chosen field is replaced rather than
        // reused. Fields for the other alternatives keep whatever they held before.
        bindRequest = new BindRequest();
        bindRequest.decode(d);
        choiceId = BINDREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 1))
    {
        bindResponse = new BindResponse();
        bindResponse.decode(d);
        choiceId = BINDRESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 2))
    {
        unbindRequest = new UnbindRequest();
        unbindRequest.decode(d);
        choiceId = UNBINDREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 3))
    {
        searchRequest = new SearchRequest();
        searchRequest.decode(d);
        choiceId = SEARCHREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 4))
    {
        searchResEntry = new SearchResultEntry();
        searchResEntry.decode(d);
        choiceId = SEARCHRESENTRY_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 5))
    {
        searchResDone = new SearchResultDone();
        searchResDone.decode(d);
        choiceId = SEARCHRESDONE_CID;
    }
    // Tag (1, 19) maps to SEARCHRESREF_CID, which is 6, even though it is tested here among the
    // tags 0 to 5.
    if(tag == ASN1Tag.makeTag(1, 19))
    {
        searchResRef = new SearchResultReference();
        searchResRef.decode(d);
        choiceId = SEARCHRESREF_CID;
    }
    // Tags 6 to 16 each map to the choice id one higher. For example, tag 6 gives
    // MODIFYREQUEST_CID, which is 7, and tag 16 gives ABANDONREQUEST_CID, which is 17.
    if(tag == ASN1Tag.makeTag(1, 6))
    {
        modifyRequest = new ModifyRequest();
        modifyRequest.decode(d);
        choiceId = MODIFYREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 7))
    {
        modifyResponse = new ModifyResponse();
        modifyResponse.decode(d);
        choiceId = MODIFYRESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 8))
    {
        addRequest = new AddRequest();
        addRequest.decode(d);
        choiceId = ADDREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 9))
    {
        addResponse = new AddResponse();
        addResponse.decode(d);
        choiceId = ADDRESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 10))
    {
        delRequest = new DelRequest();
        delRequest.decode(d);
        choiceId = DELREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 11))
    {
        delResponse = new DelResponse();
        delResponse.decode(d);
        choiceId = DELRESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 12))
    {
        modDNRequest = new ModifyDNRequest();
        modDNRequest.decode(d);
        choiceId = MODDNREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 13))
    {
        modDNResponse = new ModifyDNResponse();
        modDNResponse.decode(d);
        choiceId = MODDNRESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 14))
    {
        compareRequest = new CompareRequest();
        compareRequest.decode(d);
        choiceId = COMPAREREQUEST_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 15))
    {
        compareResponse = new CompareResponse();
        compareResponse.decode(d);
        choiceId = COMPARERESPONSE_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 16))
    {
        abandonRequest = new AbandonRequest();
        abandonRequest.decode(d);
        choiceId = ABANDONREQUEST_CID;
    }
    // Tags 23 and 24 map to EXTENDEDREQ_CID 18 and EXTENDEDRESP_CID 19. These match the tags that
    // ExtendedRequest and ExtendedResponse write and check in their own encode and decode.
    if(tag == ASN1Tag.makeTag(1, 23))
    {
        extendedReq = new ExtendedRequest();
        extendedReq.decode(d);
        choiceId = EXTENDEDREQ_CID;
    }
    if(tag == ASN1Tag.makeTag(1, 24))
    {
        extendedResp = new ExtendedResponse();
        extendedResp.decode(d);
        choiceId = EXTENDEDRESP_CID;
    }
}

};
