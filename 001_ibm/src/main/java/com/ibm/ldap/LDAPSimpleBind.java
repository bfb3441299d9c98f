package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;

import java.io.IOException;

/**
* This class is used to authenticate to a directory server using simple
* passwords.
 *
 * @see LDAP
 * @see LDAPSaslBind
 */


public class LDAPSimpleBind extends LDAPSaslBind {
  /**
   * Called by the LDAP class to perform a simple
   * bind.
   *
   * @return        true if successful, false otherwise.
   * @exception     IOException if an error occurs reading from the server.
   * @exception     ASN1Exception if the server returns an invalid response.
   * @exception     LDAPException if the server returns an LDAP error.
   */

  public boolean bind(String dn, String cred) throws IOException, ASN1Exception, LDAPException {
    return SendBindRequest("SIMPLE", dn, cred);
  }
}
