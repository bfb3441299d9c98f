/*
 * Declares the J9JSSE security provider, which maps standard JSSE service names to the classes in
 * this package so that JCA lookups such as SSLContext.getInstance or KeyManagerFactory.getInstance
 * can find them.
 */
package com.ibm.j9.jsse;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public final class J9JSSEProvider extends Provider {
	
	private static final long serialVersionUID = -732360240825245226L;
	private static final String PROVIDER_NAME = "J9JSSE"; //$NON-NLS-1$
	private static final double VERSION = 1.0d;
	private static final String INFO = "J9 JSSE Provider"; //$NON-NLS-1$
	
	/**
	 * Default constructor
	 */
	public J9JSSEProvider() {
		super(PROVIDER_NAME, VERSION, INFO);
		// Services are registered during construction, so the provider is complete as soon as it
		// is installed.
		registerServices();
	}
	
	/**
	 * This method registers the JSSE services that are supported
	 */
	private void registerServices() {
		
		// The puts run privileged because, under a security manager, changing provider properties
		// is permission-checked.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				
				// TrustManagerFactory
				put("TrustManagerFactory.IBMJ9X509", X509TrustManagerFactory.class.getName()); //$NON-NLS-1$
				put("TrustManagerFactory.X509", X509TrustManagerFactory.class.getName()); //$NON-NLS-1$
				
				// KeyManagerFactory
				put("KeyManagerFactory.IBMJ9X509", X509KeyManagerFactory.class.getName()); //$NON-NLS-1$
				put("KeyManagerFactory.X509", X509KeyManagerFactory.class.getName()); //$NON-NLS-1$
				
				// SSLContext
				put("SSLContext.SSLv3", J9JSSEContextSSLV3.class.getName()); //$NON-NLS-1$
				// Alias entries resolve to the SSLv3 entry, so asking for SSL, TLS or TLSv1 yields
				// the same J9JSSEContextSSLV3 class.
				put("Alg.Alias.SSLContext.SSL", "SSLv3"); //$NON-NLS-1$ //$NON-NLS-2$
				put("Alg.Alias.SSLContext.TLS", "SSLv3"); //$NON-NLS-1$ //$NON-NLS-2$
				put("Alg.Alias.SSLContext.TLSv1", "SSLv3"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		});
	}
}
