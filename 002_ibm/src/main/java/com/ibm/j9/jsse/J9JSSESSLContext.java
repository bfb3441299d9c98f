/*
 * Adapts a JSSE key manager, trust manager and random source to the J9SSLContext interface that
 * the handshake code calls. Session lookups, adds and removals go straight to a shared
 * J9SSLSessionContext table, and a flag that callers can switch off gates session creation.
 * Certificate and key queries go to the X509KeyManager, and checks on the peer's chain go to the
 * X509TrustManager.
 */
package com.ibm.j9.jsse;

import com.ibm.j9.jsse.support.Msg;
import com.ibm.j9.ssl.J9HandshakeException;
import com.ibm.j9.ssl.J9SSLContext;
import com.ibm.j9.ssl.J9SSLSessionContext;
import com.ibm.j9.ssl.SessionState;
import com.ibm.oti.security.provider.RSAPrivateCrtKey;
import com.ibm.oti.security.provider.X509Certificate;

import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class J9JSSESSLContext implements J9SSLContext {
	
	private final X509TrustManager trustManager;
	private final X509KeyManager keyManager;
	private final SecureRandom randomSource;
	private final J9SSLSessionContext sessionTable;
	/**
	 * Starts true; when false, both createSession overloads throw instead of adding to the table,
	 * while getSession, addSession and removeSession still work.
	 */
	private boolean sessionCreationAllowed = true;
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#getSessionContext()
	 */
	public J9SSLSessionContext getSessionContext() {
		return sessionTable;
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#getSessionCreationEnabled()
	 */
	public boolean getSessionCreationEnabled() {
		return sessionCreationAllowed;
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#setEnableSessionCreation(boolean)
	 */
	public void setEnableSessionCreation(boolean enableSessionCreation) {
		sessionCreationAllowed = enableSessionCreation;
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#createSession(String)
	 */
	public SessionState createSession(String hostname) throws J9HandshakeException {
		if(getSessionCreationEnabled())
			return sessionTable.createSession(hostname);
		
		// Reached only after setEnableSessionCreation(false) has been called.
		throw new J9HandshakeException(Msg.getString("K03b1")); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#createSession(byte[])
	 */
	public SessionState createSession(byte[] sessionID) throws J9HandshakeException{
		if(getSessionCreationEnabled())
			return sessionTable.createSession(sessionID);
		
		throw new J9HandshakeException(Msg.getString("K03b1")); //$NON-NLS-1$
	}
	
	/**
	 * Builds a context with no key manager; the alias choosers then return null, so no local
	 * certificate or key is offered.
	 */
	J9JSSESSLContext(X509TrustManager tm, SecureRandom rand, J9SSLSessionContext sessionTable) {
		this.keyManager = null;
		this.trustManager = tm;
		this.randomSource = rand;
		this.sessionTable = sessionTable;
	}
	
	/**
	 * J9JSSEContextSSLV3.engineInit calls this with the first X.509 managers it found or the
	 * defaults, and with the session table it also wraps for JSSE callers.
	 */
	J9JSSESSLContext(X509KeyManager km, X509TrustManager tm, SecureRandom rand, J9SSLSessionContext sessionTable) {
		this.keyManager = km;
		this.trustManager = tm;
		this.randomSource = rand;
		this.sessionTable = sessionTable;
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#getRandomBytes(byte[])
	 */
	public void getRandomBytes(byte[] destArray) {
		// Fills the whole array, so its length sets how many random bytes are drawn.
		randomSource.nextBytes(destArray);
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#checkServerTrusted(com.ibm.oti.security.provider.X509Certificate[])
	 */
	public void checkServerTrusted(X509Certificate[] chain) throws CertificateException {
		// The authentication type handed to the trust manager is the algorithm of the first
		// certificate's public key, for example RSA for an RSA leaf, so the chain must hold at
		// least one certificate.
		trustManager.checkServerTrusted((java.security.cert.X509Certificate[])(Object)chain, chain[0].getPublicKey().getAlgorithm());
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#checkClientTrusted(com.ibm.oti.security.provider.X509Certificate[])
	 */
	public void checkClientTrusted(X509Certificate[] chain) throws CertificateException {
		// Client chains are checked the same way as server chains, with the first certificate's
		// key algorithm as the authentication type.
		trustManager.checkClientTrusted((java.security.cert.X509Certificate[])(Object)chain, chain[0].getPublicKey().getAlgorithm());
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#addSession(com.ibm.j9.ssl.SessionState)
	 */
	public void addSession(SessionState entry) {
		sessionTable.addSession(entry);
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#removeSession(com.ibm.j9.ssl.SessionState)
	 */
	public void removeSession(SessionState entry) {
		sessionTable.removeSession(entry);
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#getSession(java.lang.String)
	 */
	public SessionState getSession(String hostname) {
		return sessionTable.getSession(hostname);
	}
	
	/**
	 * @see com.ibm.j9.ssl.J9SSLContext#getSession(byte[])
	 */
	public SessionState getSession(byte[] sessionID) {
		return sessionTable.getSession(sessionID);
	}
	
	/**
	 * Chooses a client alias from the key manager.
	 * @param keyAlgorithmNames
	 * @param trustedIssuers
	 * @return the chosen alias, or <code>null</code> if there is no key manager
	 */
	public String chooseClientAlias(String[] keyAlgorithmNames, Principal[] trustedIssuers) {
		if(keyManager == null)
			return null;
		
		// The socket argument is passed as null; J9X509KeyManager does not use it.
		return keyManager.chooseClientAlias(keyAlgorithmNames, trustedIssuers, null);
	}
	
	public String chooseServerAlias(String keyAlgorithmName, Principal[] trustedIssuers) {
		if(keyManager == null)
			return null;
		
		return keyManager.chooseServerAlias(keyAlgorithmName, trustedIssuers, null);
	}
	
	public java.security.cert.X509Certificate[] getCertificateChain(String alias) {
		// A null alias, as the choosers return when nothing matches, short-circuits to null before
		// the key manager is asked.
		if(alias == null)
			return null;
		
		return keyManager.getCertificateChain(alias);
	}
	
	public RSAPrivateCrtKey getPrivateKey(String alias) {
		if(alias == null)
			return null;
		
		Object result = keyManager.getPrivateKey(alias);
		
		// Only keys of the RSAPrivateCrtKey type from com.ibm.oti are returned; any other key
		// type, or no key at all, gives null.
		if(result instanceof RSAPrivateCrtKey)
			return (RSAPrivateCrtKey) result;
		
		return null;
	}
	
	public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
