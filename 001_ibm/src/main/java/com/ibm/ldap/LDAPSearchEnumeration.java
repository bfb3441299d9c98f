package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;
import com.ibm.ldap.ldapv3.PartialAttributeListSeq;
import com.ibm.ldap.ldapv3.SearchResultDone;
import com.ibm.ldap.ldapv3.SearchResultEntry;
import com.ibm.ldap.ldapv3.SearchResultReference;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
* This class is used by the extended search method to enumerate
* through the references and entries that are returned by the server
* after performing a search request.
*/
public class LDAPSearchEnumeration implements Enumeration {
  private static final boolean DEBUG = false;

  private LDAP ops;
  private LDAPConnection ioc;

  // caching variables
  private boolean checkTTL = false;
  private boolean ttlAdded = false;
  private int minTTL = -1;
  private LDAPCacheControl cacheControlRef;
  private LDAPCacheRequest cacheRequest;
  private Vector savedResults;
  // end of caching variables

  private Vector elements;
  Vector receivedMsgs = new Vector();
  private boolean receiveInProgress, referral = false;
  private int pktID;
  private SearchResultDone srd;
  private LDAPSearchEnumeration refEnum;
  private String baseObject, filter;
  private int scope, derefAliases;
  private String[] attributes;
  private long sizelimit;
  private int timelimit;
  private boolean typesOnly;

  LDAPSearchEnumeration(LDAP ops, LDAPConnection ioc, LDAPCacheRequest cacheRequest, boolean ttlAdded, String base, int scope, String filter,
			String[] attrs, int derefAliases, long sizelimit, int timelimit, boolean typesOnly, boolean referral) {
    receiveInProgress = true;
    elements = new Vector();

    this.ops = ops;
    this.ioc = ioc;
    this.ttlAdded = ttlAdded;
    baseObject = base == null ? null : new String(base);
    this.scope = scope;
    this.filter = filter == null ? null : new String(filter);
    attributes = attrs == null ? null : attrs.clone();
    this.derefAliases = derefAliases;
    this.sizelimit = sizelimit;
    this.timelimit = timelimit;
    this.typesOnly = typesOnly;
    this.referral = referral;

    cacheControlRef = cacheRequest == null ? null : ops.cacheControlRef;

    if (cacheControlRef != null && cacheControlRef.getWriteFlag()) {     // cache the result
      savedResults = new Vector();
      checkTTL = cacheControlRef.getHonorServerTTL();
      this.cacheRequest = cacheRequest;
    }
  }

  LDAPSearchEnumeration(Vector elements, LDAP ops, String base, int scope, String filter, String[] attrs, int derefAliases,
			long sizelimit, int timelimit, boolean typesOnly, boolean referral) {
    receiveInProgress = false;
    this.elements = (Vector)elements.clone();

    this.ops = ops;
    baseObject = base == null ? null : new String(base);
    this.scope = scope;
    this.filter = filter == null ? null : new String(filter);
    this.attributes = attrs == null ? null : attrs.clone();
    this.derefAliases = derefAliases;
    this.sizelimit = sizelimit;
    this.timelimit = timelimit;
    this.typesOnly = typesOnly;
    this.referral = referral;
  }

  protected void finalize() throws IOException, ASN1Exception {
    ops = null;
    receiveInProgress = false;
    cacheRequest = null;
    cacheControlRef = null;
    savedResults = null;
    refEnum = null;
    receivedMsgs = null;
  }

  /**
   * Returns true if these are more elements in the search result.
   * @return true if the are more elements.
   * @exception IOException if an error occured reading from server.
   * @exception ASN1Exception if the server return an invalid response.
   * @exception LDAPException if the server returned an LDAP error.
   */

  public boolean hasMore() throws IOException, ASN1Exception, NamingException, LDAPException {
    if (refEnum != null) {
      if (refEnum.hasMore()) return true;
      refEnum = null;
    }

    retrieveBatch();
    if (elements.size() == 0) {
      if (receiveInProgress) return true;
      if (elements.size() > 0) return true;
      LDAP.parseResult(srd);
      return false;
    }

    Object ele = elements.firstElement();
    if (ele instanceof LDAPSearchResult) {
      return true;
    }

    try {
      refEnum = ops.searchReference((LDAPSearchReference)ele, baseObject, scope, filter, attributes, derefAliases, sizelimit, timelimit, typesOnly);
      elements.removeElementAt(0);
      return hasMore();
    } catch(LDAPReferralException e) {
      elements.removeElementAt(0);
      throw e;
    }
  }

  /**
   * Returns true if these are more elements in the search result.
   * @return true if the are more elements.
   */

  public boolean hasMoreElements() {
    try {
      return hasMore();
    } catch(Exception e) {
      return false;
    }
  }

  /**
   * Returns the next entry in the enumeration. The method raises all of
   * the same exceptions as Enumeration.hasMore().
   * @return The next entry.
   * @exception IOException An error occured reading from server.
   * @exception ASN1Exception The server returned an invalid response.
   * @exception LDAPException The server returned an LDAP error.
   */

  public Object next() throws IOException, ASN1Exception, NamingException, LDAPException {
    if (hasMore() == false) throw new NoSuchElementException();
    if (refEnum != null) return refEnum.next();
    Object obj = elements.firstElement();
    elements.removeElementAt(0);
    return obj;
  }

  /**
   * Returns the next element in the search result.
   * @return the next element in the search result.
   */

  public Object nextElement() {
    try {
      return next();
    } catch(Exception e) {
      throw new NoSuchElementException(e.toString());
    }
  }

  void retrieveBatch() throws ASN1Exception, IOException {
    if (receiveInProgress == false) return;
    if (elements.size() > 0) return;

    while (receiveInProgress && (elements.size() < ops.batchSize || ops.batchSize == 0))
      parseResult(ops.recv(ioc, pktID, receivedMsgs));
  }

  private void parseResult(Object obj) throws ASN1Exception, IOException {
    if (obj instanceof SearchResultEntry) addResult((SearchResultEntry)obj);
    else if (obj instanceof SearchResultReference) addResult((SearchResultReference)obj);
    else if (obj instanceof SearchResultDone) {
      srd = (SearchResultDone)obj;

      if (savedResults != null && srd.resultCode == 0) cacheControlRef.putSearchResult(cacheRequest, savedResults, minTTL);

      receiveInProgress = false;
      cacheRequest = null;
      cacheControlRef = null;
      savedResults = null;
      receivedMsgs = null;
    }
  }

  private void addResult(SearchResultEntry sre) throws IOException {
    String dn;
    try {
      dn = new String(sre.objectName, "UTF8");
    } catch(IOException e) {
      replaceChars(sre.objectName);
      dn = new String(sre.objectName, "UTF8");
    }

    Attributes attrs = getAttributeSet(sre);
    LDAPSearchResult entry = new LDAPSearchResult(dn, attrs, referral, ioc.getHost(), ioc.getPort(), ioc.isSSL());
    elements.addElement(entry);

    if (savedResults != null) savedResults.addElement(entry);
  }

  private void addResult(SearchResultReference srr) throws IOException {
    LDAPSearchReference ref = new LDAPSearchReference(srr.elements());
    elements.addElement(ref);

    if (savedResults != null) savedResults.addElement(ref);
  }

  private Attributes getAttributeSet(SearchResultEntry sre) throws IOException {
    byte[] binaryValue = null;
    String UTFValue = null, name;
    Object value = null;
    int ttl = -1;

    Attributes attrs = new BasicAttributes(true);  // ignore case

    for (Enumeration attrEnum = sre.attributes.elements(); attrEnum.hasMoreElements(); ) {
      PartialAttributeListSeq pals = (PartialAttributeListSeq)attrEnum.nextElement();
      try {
        name = UTFstring(pals.type);
      } catch(IOException e) {
        replaceChars(pals.type);
        name = UTFstring(pals.type);
      }
      BasicAttribute attr = new BasicAttribute(name);

      for (Enumeration vals = pals.vals.elements(); vals.hasMoreElements(); ) {
        if (!ops.outputConversion) {    // the returned value should not be converted to String
          attr.add((byte[])vals.nextElement());
          continue;
        }

        if (ops.version == 3 && name.endsWith(";binary")) {
          attr.add((byte[])vals.nextElement());
          continue;
        }

        if (ops.binaryAttrs.containsKey(name.toLowerCase())) {
          attr.add((byte[])vals.nextElement());
          continue;
        }

        try {
          binaryValue = (byte[])vals.nextElement();
          UTFValue = UTFstring(binaryValue);
          attr.add((Object)UTFValue);
        } catch(IOException e) {											// unable to convert
          attr.add((Object)binaryValue);
        }
      }

      if ((!checkTTL) || (!name.equalsIgnoreCase("ttl"))) attrs.put(attr);
      else {														// is time-to-live attribute
        ttl = Integer.parseInt(UTFValue);

	if (minTTL < 0 || ttl < minTTL) minTTL = ttl;					// the minimum time-to-live value
        if (!ttlAdded) attrs.put(attr);							 // time-to-live attr not already added
      }
    }

    return attrs;
  }

  private String UTFstring(byte[] buf) throws IOException {
    byte[] newbuf = new byte[buf.length + 2];

    newbuf[0] = (byte)((buf.length & 0xff00) >> 8);
    newbuf[1] = (byte)(buf.length & 0x00ff);
    System.arraycopy(buf, 0, newbuf, 2, buf.length);

    ByteArrayInputStream bis = new ByteArrayInputStream(newbuf);
    return (new DataInputStream(bis)).readUTF();
  }

  SearchResultDone getSearchResultDone() { return srd; }
  void setPacketID(int _pktID) { pktID = _pktID; }

  private void replaceChars(byte[] buf) {
    for (int i=0; i<buf.length; i++) if (buf[i] < 0) buf[i] = (byte)ops.utfChar;
  }
}
