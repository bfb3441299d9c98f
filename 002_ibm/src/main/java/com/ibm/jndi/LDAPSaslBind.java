/*
 * Keeps the inputs and outputs of one LDAP bind exchange over a shared LDAPOps connection. A
 * subclass's bind usually calls SendBindRequest(m, d, c), which stores the mechanism, DN and
 * credentials and then sends them. The result code and the decoded server SASL credentials from
 * the response are kept for getResultCode and getServerCredentials. The connection must be set
 * through initialize or putOps first, since the version, error-message and send methods all go
 * through ops.
 */
package com.ibm.jndi;

import com.ibm.jndi.ldap.ldapv3.BindResponse;

public abstract class LDAPSaslBind {
	// LDAP result codes
	public static final int success = 0;
	public static final int operationsError = 1;
	public static final int protocolError = 2;
	public static final int authMethodNotSupported = 7;
	public static final int strongAuthRequired = 8;
	public static final int referral = 10;
	public static final int saslBindInProgress = 14;
	public static final int inappropriateAuthentication = 48;
	public static final int invalidCredentials = 49;
	public static final int unavailable = 52;

	// LDAP server connection
	private LDAPOps ops = null;
	// input
	private String authentication = null;
	private String authID = null;
	private String mechanism = null;
	private String dn = null;
	private String credentials = null;
	// output
	private String serverCredentials = null;
	/**
	 * Until a response arrives, getResultCode reports invalidCredentials (49) rather than success
	 * (0).
	 */
	private int resultCode = invalidCredentials;
	// the error message is retrieved from ops

	// LDAPSaslBind is an abstract class
	// All implementations must redefine this method.
	abstract public void bind(String m, String s) throws java.io.IOException;

	final void putOps(LDAPOps ops) {this.ops = ops;}
	public final int getVersion() {return ops.getVersion();}
	public final void putVersion(int version) {ops.setVersion(version);}
	public final String getAuthentication() {
		return (authentication == null) ? null : new String(authentication);}
	public final void putAuthentication(String authentication) {
		this.authentication = (authentication == null) ? null : new String(authentication);}
	public final String getAuthorizationIdentify() {
		return (authID == null) ? null : new String(authID);}
	public final void putAuthorizationIdentity(String authorizationIdentity) {
		authID = (authorizationIdentity == null) ? null : new String(authorizationIdentity);}
	public final String getMechanism() {
		return (mechanism == null) ? null : new String(mechanism);}
	public final void putMechanism(String mechanism) {
		this.mechanism = (mechanism == null) ? null : new String(mechanism);}
	public final String getDN() {
		return (dn == null) ? null : new String(dn);}
	public final void putDN(String dn) {
		this.dn = (dn == null) ? null : new String(dn);}
	public final String getServerCredentials() {
		return (serverCredentials == null) ? null : new String(serverCredentials);}
    public final void putCredentials(String credentials) {
    	this.credentials = (credentials == null) ? null : new String(credentials);}
	public final int getResultCode() {return resultCode;}
	public final String getErrorMessage() {return ops.getErrorMessage();}

	/**
	 * Sets the connection plus the authentication and authorization identity; mechanism, DN and
	 * credentials are left to SendBindRequest or the put methods.
	 */
	final void initialize(LDAPOps ops, String authentication, String authorizationIdentity) {
		putOps(ops);
		putAuthentication(authentication);
		putAuthorizationIdentity(authorizationIdentity); }

	/**
	 * Sends the currently stored mechanism, DN and credentials. Each call overwrites both outputs,
	 * so a multi-step mechanism can change the credentials and call this again.
	 */
	public int SendBindRequest() throws java.io.IOException {
		BindResponse responseMsg = ops.SendBindRequest(mechanism, dn, credentials);
		resultCode = responseMsg.resultCode.value;
		// A response without server SASL credentials leaves serverCredentials null; otherwise the
		// bytes are decoded by LDAPOps.UTFstring.
		serverCredentials = (responseMsg.serverSaslCreds == null) ?
			null : UTFstring(responseMsg.serverSaslCreds);
		return resultCode;	 
	}
	public int SendBindRequest(String m, String d, String c)
	throws java.io.IOException {
		this.putMechanism(m);
		this.putDN(d);
		this.putCredentials(c);
		return SendBindRequest();
	}
	
	/**
	 * Both static helpers only delegate to LDAPOps.
	 */
	public static byte[] stringUTF(String s) throws java.io.IOException {
		return LDAPOps.stringUTF(s); }
	public static String UTFstring(byte[] b) throws java.io.IOException {
		return LDAPOps.UTFstring(b); }
}
