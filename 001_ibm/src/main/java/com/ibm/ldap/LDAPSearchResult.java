package com.ibm.ldap;

import java.io.Serializable;

import javax.naming.directory.Attributes;

/**
* This class represents a search result entry returned with the results
* from searching an LDAP directory.
* 
 * @see LDAPSearchEnumeration
 */

public class LDAPSearchResult implements Serializable {
  private String dn, url;
  private Attributes attributes;
  private boolean referral = false;

  LDAPSearchResult(String dn, Attributes attrs, boolean referral, String host, int port, boolean ssl) {
    this.dn = dn;
    this.attributes =  attrs;
    this.referral = referral;
    url = new StringBuffer(ssl ? "ldaps://" : "ldap://").append(host).append(":").append(port).append("/").append(dn).toString();
  }

  /**
   * Returns the searched distinguished name.
   * @return The searched distinguished name.<br>
   * This method returns a clone of the distinguished name.
   * Therefore, setting the return value to null will not affect
   * the internal state of the LDAPSearchResult.
   */

  public String getDN() {
    if (dn == null) return null;
    return new String(dn);
  }

  /**
   * Retrieves the requested set of attributes.
   * @return The requested attributes.<br>
   * This method returns a clone of the searched attributes.
   * Therefore, setting the attribute to null will not affect
   * the internal state of the LDAPSearchResult.
   */

  public Attributes getAttributes() {
    if (attributes == null) return null;
    return (Attributes)attributes.clone();
  }

  /**
   * Retrieves whether this search entry is a referral.
   * @return A boolean value to indicate whether the entry is
   * a referral type.
   */
  public boolean isReferral() {
    return referral;
  }

  /**
   * Retrieves the LDAP URL of this search entry.
   * @return The URL of this entry.
   */
  public String getURL() {
    if (url == null) return null;
    return new String(url);
  }

  public String toString() {
    return dn + "; attributes:" + attributes + "; referral:" + referral + "; url:" + url + "\n";
  }
}
