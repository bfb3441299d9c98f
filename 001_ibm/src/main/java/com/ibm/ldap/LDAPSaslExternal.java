package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;

import java.io.IOException;

/**
* This class provides an implementation of the SaslExternal mechanism.
 * @see LDAPSaslBind
 */

public class LDAPSaslExternal extends LDAPSaslBind {
  /**
   * Called by the LDAP class to perform an SASL External mechanisim
   * bind.
   *
   * @return        true if successful, false otherwise.
   * @exception     IOException if an error occurs reading from the server.
   * @exception     ASN1Exception if the server returns an invalid response.
   * @exception     LDAPException if the server returns an LDAP error.
   */

  public boolean bind(String dn, String cred) throws IOException, ASN1Exception, LDAPException {
    return SendBindRequest("EXTERNAL", dn, cred);
  }
}
