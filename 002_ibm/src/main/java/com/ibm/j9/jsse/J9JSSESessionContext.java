/*
 * Presents the internal J9SSLSessionContext through the standard javax.net.ssl.SSLSessionContext
 * interface, passing timeouts, cache size and ID listings straight through.
 */
package com.ibm.j9.jsse;

import com.ibm.j9.ssl.J9SSLSessionContext;

import java.util.Enumeration;

public class J9JSSESessionContext implements javax.net.ssl.SSLSessionContext {
	
	/**
	 * J9JSSEContextSSLV3 also hands this same table to J9JSSESSLContext, so sessions created
	 * during handshakes are visible here.
	 */
	private final J9SSLSessionContext contextImpl;
	
	J9JSSESessionContext(J9SSLSessionContext contextImpl) {
		this.contextImpl = contextImpl;
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#getSession(byte[])
	 */
	public javax.net.ssl.SSLSession getSession(byte[] sessionID) {
		// Each call wraps the looked-up state in a new SSLSession that carries this context; the
		// wrapper is built whatever the lookup returns.
		return new SSLSession(contextImpl.getSession(sessionID), this);
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#getIds()
	 */
	public Enumeration getIds() {
		return contextImpl.getIDs();
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#setSessionTimeout(int)
	 */
	public void setSessionTimeout(int timeoutSeconds) throws IllegalArgumentException {
		contextImpl.setSessionTimeoutSeconds(timeoutSeconds);
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#getSessionTimeout()
	 */
	public int getSessionTimeout() {
		return contextImpl.getSessionTimeoutSeconds();
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#setSessionCacheSize(int)
	 */
	public void setSessionCacheSize(int numEntries) throws IllegalArgumentException {
		contextImpl.setSessionCacheSize(numEntries);
	}

	/**
	 * @see javax.net.ssl.SSLSessionContext#getSessionCacheSize()
	 */
	public int getSessionCacheSize() {
		return contextImpl.getSessionCacheSize();
	}
	

}
