package com.ibm.ldap;

import com.ibm.asn1.ASN1Exception;
import com.ibm.ldap.ldapv3.BindResponse;

import java.io.IOException;

/**
* This class defines methods that authenticate with a directory server
* to a non-SIMPLE mechanism. The user can create a object that calls
* these functions by writing a subclass and overriding the bind() method.
* <p>
* The bind() method of the subclass should negotiate with the server
* by calling SendBindRequest() until the server returns true or an
* exception, that the SendBindRequest() raises, is raised.
*/

public abstract class LDAPSaslBind {

   private LDAP ops;
   private LDAPConnection ioc;
   private String authentication, authID, mechanism, dn, credentials, serverCredentials;

  /**
   * Performs a negotiated multiple-step bind.
   * @param  dn           The distinguished name used for the bind.
   * @param  credentials  The password or other credentials sent to the server.
   *				  Their form is specific to the mechanism.
   * @return        The result of the bind.
   * @exception     IOException if an error occurred reading from the server.
   * @exception     ASN1Exception if the directory server returns an invalid response.
   * @exception     LDAPException if the directory server returns an LDAP error.
   */

  public abstract boolean bind(String dn, String credentials) throws IOException, ASN1Exception, LDAPException;

  final void putConnection(LDAP _ops, LDAPConnection _ioc) {
     ops=_ops;
     ioc=_ioc;
  }

  /**
   * Retrieves the protocol version associated with the LDAP connection.
   * @return Value of the LDAP protocol version.
   */
  public final int getVersion() { return ops.getVersion(); }

  /**
   * Retrieves the authentication string to be used for this bind.
   * @return        The authentication object.
   */
  public final String getAuthentication() {
    if (authentication == null) return null;
    return new String(authentication);
  }

  /**
   * Sets the authentication string to be used.
   * @param  _authentication <b>_authentication</b>  The authentication string. A null parameter indicates that there is no authentication.
   */
  public final void putAuthentication(String _authentication) {
    authentication = _authentication == null ? null : new String(_authentication);
  }

  /**
   * Retrieves the authorization identity to be used for this bind.
   * @return The authorization identity; null indicates that there is no authorization identity requested.
   */
  public final String getAuthorizationIdentify() {
    if (authID == null) return null;
    return new String(authID);
  }

  /**
   * Sets the authorization identity to be used.
   * @param _authID The authorization identity. A null parameter indicates that there is no authorization identity.
   */
  public final void putAuthorizationIdentity(String _authID) {
    authID = _authID == null ? null : new String(_authID);
  }

  /**
   * Retrieves the Simple Authentication and Security Layer (SASL) mechanism that will be used for the bind.
   * @return        SASL mechanism to be used for the bind.
   */
  public final String getMechanism() {
    if (mechanism == null) return null;
    return new String(mechanism);
  }

  /**
   * Sets the SASL mechanism used for the bind.
   * @param  _mechanism  The SASL mechanism to be used for the bind.
   */
  public final void putMechanism(String _mechanism) {
    mechanism = _mechanism == null ? null : new String(_mechanism);
  }

  /**
   * Retrieves the distinguished name (DN) that will be used for the bind.
   * @return The DN for the bind.
   */
  public final String getDN() {
    if (dn == null) return null;
    return new String(dn);
  }

  /**
   * Sets the distinguished name (DN) that will be used for the bind.
   * @param  _dn  The DN for the bind.
   */
  public final void putDN(String _dn) {
    dn = _dn == null ? null : new String(_dn);
  }

  /**
   * Returns server credentials to the LDAPSaslBind object.
   * @return Credentials of the directory service.
   */
  public final String getServerCredentials() {
    if (serverCredentials == null) return null;
    return new String(serverCredentials);
  }

  /**
   * Sets the credentials used for the bind.
   * @param  _cred  The credentials used for the bind.
   */
  public final void putCredentials(String _cred) {
    credentials = _cred == null ? null : new String(_cred);
  }

  final void initialize(LDAP _ldap, LDAPConnection cc, String authentication, String authorizationIdentity) throws IOException {
    putConnection(_ldap, cc);
    putAuthentication(authentication);
    putAuthorizationIdentity(authorizationIdentity);
  }

  public boolean SendBindRequest() throws IOException, ASN1Exception, LDAPException {
    BindResponse resp = ops.SendBindRequest(ioc, mechanism, dn, credentials);
    this.serverCredentials = resp.serverSaslCreds == null ? null : new String(resp.serverSaslCreds, "UTF8");
    if (resp.resultCode != 0) return false;
    else return true;
  }

  public boolean SendBindRequest(String mechanism, String dn, String credentials) throws IOException, ASN1Exception, LDAPException {
    putMechanism(mechanism);
    putDN(dn);
    putCredentials(credentials);
    return SendBindRequest();
  }
}
