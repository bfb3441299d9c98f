/*
 * Key for the LDAP cache's stored search results: the constructor copies the server, bind DN,
 * entry name, filter, scope, alias setting, object flag, attributes and controls, and fixes one
 * hash over them. equals compares those same fields, matching attribute and control arrays element
 * by element in order, so the same attributes in another order make a different key with the same
 * hash. LDAPCache copies an entry's expiry in through putExpireTime and checks hasExpired on keys
 * when purging.
 */
package com.ibm.jndi;

import java.io.Serializable;
import java.util.Calendar;

import javax.naming.Name;

public class LDAPCacheRequest
  implements Serializable {
  private String host;
  private int port;
  private String bindDN;
  private Name dn;
  private String filter;
  private int scope;
  private int derefAliases;
  private boolean objRefFlag;
  private String[] attributes;
  private LDAPControl controls[];
  /**
   * Set once by rehash; no hashed field changes after construction.
   */
  private int hash;

  /**
   * Not part of equals or hash; null means no expiry.
   */
  private Calendar expireTime = null;

  /**
   * host, bindDN, dn and filter must be non-null, or copying them throws; attrs and controlInfo
   * may be null.
   */
  LDAPCacheRequest (String host, int port, String bindDN,
                    Name dn, String filter, int scope, int derefAliases,
                    boolean objRefFlag, String[] attrs, Object controlInfo) {

    this.host = new String (host);
    this.port = port;
    this.bindDN = new String (bindDN);
    // Cloned so later edits to the caller's Name cannot change this key.
    this.dn = (Name) dn.clone ();
    this.filter = new String (filter);
    this.scope = scope;
    this.derefAliases = derefAliases;
    this.objRefFlag = objRefFlag;

    if (attrs != null) {
      this.attributes = new String[attrs.length];
      for (int i=0; i<attrs.length; i++)
        this.attributes[i] = new String (attrs[i]); }

    // Any controlInfo that is neither one control nor an array, null included, leaves controls
    // null.
    if (controlInfo instanceof LDAPControl) {
      LDAPControl control = (LDAPControl) controlInfo;
      controls = new LDAPControl[1];
      this.controls[0] = (LDAPControl) control.clone ();}
    else if (controlInfo instanceof LDAPControl[]) {
      LDAPControl control[] = (LDAPControl[]) controlInfo;
      this.controls = new LDAPControl[control.length];
      for (int i = 0; i < control.length; i++)
        this.controls[i] = (LDAPControl) control[i].clone (); }

    rehash (); }

  /**
   * E.g. port 389 XOR scope 2 gives 391; XOR also cancels duplicates, so attributes cn, cn hash
   * the same as none.
   */
  private void rehash () {
    hash = host.hashCode() ^ port ^ bindDN.hashCode()
      ^ dn.hashCode() ^ filter.hashCode()
      ^ scope ^ derefAliases ^ (objRefFlag? 1: 0);
    if (attributes != null)
      for (int i = 0; i < attributes.length; i++)
        hash ^= attributes[i].hashCode ();
    if (controls != null)
      for (int i = 0; i < controls.length; i ++)
        hash ^= controls[i].hashCode ();
  }
  public int hashCode () { return hash; }

  public boolean equals (Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof LDAPCacheRequest)) return false;
    LDAPCacheRequest other = (LDAPCacheRequest) obj;
    if (!this.dn.equals (other.dn)) return false;
    if (!this.filter.equals (other.filter)) return false;
    if (!this.bindDN.equals (other.bindDN)) return false;
    if (!this.host.equals (other.host)) return false;
    if (this.port != other.port) return false;
    if (this.scope != other.scope) return false;
    if (this.derefAliases != other.derefAliases) return false;
    if (this.objRefFlag != other.objRefFlag) return false;
    // A null array matches only null; an empty array is not equal to null, though both hash alike.
    if (this.attributes != null) {
      if (other.attributes == null) return false;
      if (this.attributes.length != other.attributes.length) return false;
      for (int i = 0; i < this.attributes.length; i++)
        if (!this.attributes[i].equals (other.attributes[i]))
          return false; }
    else
      if (other.attributes != null) return false;
    if (this.controls != null) {
      if (other.controls == null) return false;
      if (this.controls.length != other.controls.length) return false;
      for (int i = 0; i < this.controls.length; i++)
        if (!this.controls[i].equals (other.controls[i]))
          return false; }
    else
      if (other.controls != null) return false;
    return true;
  }
        
  void putExpireTime (LDAPCacheResult result)
  { expireTime = result.getExpireTime (); }

  boolean hasExpired () {
    if (expireTime == null) // Doesn't expire.
      return false;
    // Expired only once the stored time is strictly before now.
    return expireTime.before (Calendar.getInstance ()); }

  public String toString ()
  { StringBuffer buffer = new StringBuffer();
    buffer.append (host + ":" + port + " (" +
                   bindDN + ")/" + dn.toString () + "?");
    if (attributes != null)
      for (int i = 0; i < attributes.length; i++) {
        if (i > 0) buffer.append (",");
        buffer.append (attributes[i]); }
    buffer.append ("?" + scope + "?" + filter + "?" +
                   "{deref:" + derefAliases + ";objRefFlag:" + objRefFlag);
    buffer.append (";controls:" + ((controls == null)? "no": "yes"));
    // Shows none both for entries that never expire and for requests not yet stored.
    buffer.append (";expireTime:" + ((expireTime == null)?
                                     "none": expireTime.getTime ().toString ()));
    buffer.append (";hash:" + hash + "}");
    return buffer.toString (); }
}
