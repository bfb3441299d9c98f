/*
 * Represents one LDAP operation as a choice, where choiceId names the one operation field in use
 * and the other fields are ignored. encode passes choiceId and tag_list to encodeChoice, then
 * hands off to the selected field's own encode. For the request and response classes shown, that
 * encode supplies its own implicit tag, so no tag is added here. decode gets a tag value from
 * decodeChoice and compares it with makeTag(1, n) for each known operation. It then builds and
 * decodes the matching object and only afterwards records its choiceId. Choice ids and tag numbers
 * agree for 0 to 5 but differ after that, so the two must not be mixed.
 */
package com.ibm.ldap.ldapv3;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

public class LDAPMessageChoice implements LDAPV3 {
  /**
   * Choice ids are dense positions 0 to 19 and are the values choiceId holds; they are not the tag
   * numbers that decode compares against.
   */
  public static final int BINDREQUEST_CID = 0;
  public static final int BINDRESPONSE_CID = 1;
  public static final int UNBINDREQUEST_CID = 2;
  public static final int SEARCHREQUEST_CID = 3;
  public static final int SEARCHRESENTRY_CID = 4;
  public static final int SEARCHRESDONE_CID = 5;
  public static final int SEARCHRESREF_CID = 6;
  public static final int MODIFYREQUEST_CID = 7;
  public static final int MODIFYRESPONSE_CID = 8;
  public static final int ADDREQUEST_CID = 9;
  public static final int ADDRESPONSE_CID = 10;
  public static final int DELREQUEST_CID = 11;
  public static final int DELRESPONSE_CID = 12;
  public static final int MODDNREQUEST_CID = 13;
  public static final int MODDNRESPONSE_CID = 14;
  public static final int COMPAREREQUEST_CID = 15;
  public static final int COMPARERESPONSE_CID = 16;
  public static final int ABANDONREQUEST_CID = 17;
  public static final int EXTENDEDREQ_CID = 18;
  public static final int EXTENDEDRESP_CID = 19;
  /**
   * Passed unchanged to both encodeChoice and decodeChoice, and lists the twenty choice ids in
   * order, so a new operation needs this array, the constants, the switch and decode extended
   * together.
   */
  int[] tag_list = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
  /**
   * Selects the field encode writes; decode overwrites it only when one of its tags matches.
   */
  public int choiceId;
  /**
   * Only the field named by choiceId is used; decode assigns the matched field but never clears
   * the others, so a reused instance can still hold fields from an earlier message.
   */
  public BindRequest bindRequest;
  public BindResponse bindResponse;
  public UnbindRequest unbindRequest;
  public SearchRequest searchRequest;
  public SearchResultEntry searchResEntry;
  public SearchResultDone searchResDone;
  public SearchResultReference searchResRef;
  public ModifyRequest modifyRequest;
  public ModifyResponse modifyResponse;
  public AddRequest addRequest;
  public AddResponse addResponse;
  public DelRequest delRequest;
  public DelResponse delResponse;
  public ModifyDNRequest modDNRequest;
  public ModifyDNResponse modDNResponse;
  public CompareRequest compareRequest;
  public CompareResponse compareResponse;
  public AbandonRequest abandonRequest;
  public ExtendedRequest extendedReq;
  public ExtendedResponse extendedResp;

  /**
   * The field named by choiceId must be non-null or a NullPointerException follows after
   * encodeChoice has run; an id outside 0 to 19 matches no case and nothing follows encodeChoice.
   */
  public void encode(ASN1Encoder enc) throws ASN1Exception {
    enc.encodeChoice (choiceId, tag_list);
    
    switch (choiceId) {
      case BINDREQUEST_CID:
        bindRequest.encode (enc);
        break;
  
      case BINDRESPONSE_CID:
        bindResponse.encode (enc);
        break;
  
      case UNBINDREQUEST_CID:
        unbindRequest.encode (enc);
        break;
  
      case SEARCHREQUEST_CID:
        searchRequest.encode (enc);
        break;
  
      case SEARCHRESENTRY_CID :
        searchResEntry.encode (enc);
        break;
  
      case SEARCHRESDONE_CID:
        searchResDone.encode (enc);
        break;
  
      case SEARCHRESREF_CID:
        searchResRef.encode (enc);
        break;
  
      case MODIFYREQUEST_CID:
        modifyRequest.encode (enc);
        break;
  
      case MODIFYRESPONSE_CID:
        modifyResponse.encode (enc);
        break;
  
      case ADDREQUEST_CID:
        addRequest.encode (enc);
        break;
  
      case ADDRESPONSE_CID:
        addResponse.encode (enc);
        break;
  
      case DELREQUEST_CID:
        delRequest.encode (enc);
        break;
  
      case DELRESPONSE_CID:
        delResponse.encode (enc);
        break;
  
      case MODDNREQUEST_CID:
        modDNRequest.encode (enc);
        break;
  
      case MODDNRESPONSE_CID:
        modDNResponse.encode (enc);
        break;
  
      case COMPAREREQUEST_CID:
        compareRequest.encode (enc);
        break;
  
      case COMPARERESPONSE_CID:
        compareResponse.encode (enc);
        break;
  
      case ABANDONREQUEST_CID:
        abandonRequest.encode (enc);
        break;
  
      case EXTENDEDREQ_CID:
        extendedReq.encode (enc);
        break;
  
      case EXTENDEDRESP_CID:
        extendedResp.encode (enc);
        break;
    }
  }

  /**
   * The checks are separate ifs, not else-ifs, and a tag matching none of them leaves choiceId and
   * all fields unchanged.
   */
  public void decode(ASN1Decoder dec) throws ASN1Exception {
    // The decoded value is an application tag; map it to the matching choice
    int cid = dec.decodeChoice(tag_list);
    
    if (cid == ASN1Tag.makeTag(1, 0)) {
      bindRequest = new BindRequest();
      bindRequest.decode(dec);
      // choiceId is set only after the body decodes, so if decode throws, the field is already
      // replaced while choiceId keeps its earlier value.
      choiceId = BINDREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 1)) {
      bindResponse = new BindResponse();
      bindResponse.decode(dec);
      choiceId = BINDRESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 2)) {
      unbindRequest = new UnbindRequest();
      unbindRequest.decode(dec);
      choiceId = UNBINDREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 3)) {
      searchRequest = new SearchRequest();
      searchRequest.decode(dec);
      choiceId = SEARCHREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 4)) {
      searchResEntry = new SearchResultEntry();
      searchResEntry.decode(dec);
      choiceId = SEARCHRESENTRY_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 5)) {
      searchResDone = new SearchResultDone();
      searchResDone.decode(dec);
      choiceId = SEARCHRESDONE_CID;
    }
    
    // The search result reference is matched on tag number 19 but gets choice id 6, and from here
    // on tag numbers and choice ids no longer match.
    if (cid == ASN1Tag.makeTag(1, 19)) {
      searchResRef = new SearchResultReference();
      searchResRef.decode(dec);
      choiceId = SEARCHRESREF_CID;
    }
    
    // From here the tag number is one less than the choice id: makeTag(1, 6) gives
    // MODIFYREQUEST_CID 7, and makeTag(1, 13) gives MODDNRESPONSE_CID 14.
    if (cid == ASN1Tag.makeTag(1, 6)) {
      modifyRequest = new ModifyRequest();
      modifyRequest.decode(dec);
      choiceId = MODIFYREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 7)) {
      modifyResponse = new ModifyResponse();
      modifyResponse.decode(dec);
      choiceId = MODIFYRESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 8)) {
      addRequest = new AddRequest();
      addRequest.decode(dec);
      choiceId = ADDREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 9)) {
      addResponse = new AddResponse();
      addResponse.decode(dec);
      choiceId = ADDRESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 10)) {
      delRequest = new DelRequest();
      delRequest.decode(dec);
      choiceId = DELREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 11)) {
      delResponse = new DelResponse();
      delResponse.decode(dec);
      choiceId = DELRESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 12)) {
      modDNRequest = new ModifyDNRequest();
      modDNRequest.decode(dec);
      choiceId = MODDNREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 13)) {
      modDNResponse = new ModifyDNResponse();
      modDNResponse.decode(dec);
      choiceId = MODDNRESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 14)) {
      compareRequest = new CompareRequest();
      compareRequest.decode(dec);
      choiceId = COMPAREREQUEST_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 15)) {
      compareResponse = new CompareResponse();
      compareResponse.decode(dec);
      choiceId = COMPARERESPONSE_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 16)) {
      abandonRequest = new AbandonRequest();
      abandonRequest.decode(dec);
      choiceId = ABANDONREQUEST_CID;
    }
    
    // Extended operations use tag numbers 23 and 24 for choice ids 18 and 19; tag numbers 17 to 22
    // are not matched anywhere in decode.
    if (cid == ASN1Tag.makeTag(1, 23)) {
      extendedReq = new ExtendedRequest();
      extendedReq.decode(dec);
      choiceId = EXTENDEDREQ_CID;
    }
    
    if (cid == ASN1Tag.makeTag(1, 24)) {
      extendedResp = new ExtendedResponse();
      extendedResp.decode(dec);
      choiceId = EXTENDEDRESP_CID;
    }
  }
}
