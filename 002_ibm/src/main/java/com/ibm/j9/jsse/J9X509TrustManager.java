/*
 * Implements an X.509 trust manager backed by a single KeyStore. Client and server chains are
 * checked the same way: once the arguments pass validation, the whole chain goes to
 * CertificateVerifierSecurity with the key store and the current time. getAcceptedIssuers builds
 * its list from the same key store.
 */
package com.ibm.j9.jsse;

import com.ibm.oti.security.provider.CertificateVerifierSecurity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.X509TrustManager;

public final class J9X509TrustManager implements X509TrustManager {
	
	private final KeyStore keyStore;
	
	public J9X509TrustManager(KeyStore ks) {
		this.keyStore = ks;
	}
	
	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	public void checkClientTrusted(X509Certificate[] certificates, String authenticationType) throws CertificateException {
		checkTrusted(certificates, authenticationType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	public void checkServerTrusted(X509Certificate[] certificates, String authenticationType) throws CertificateException {
		checkTrusted(certificates, authenticationType);
	}

	private void checkTrusted(X509Certificate[] certificates, String authenticationType) throws CertificateException {
		// A null or empty chain or authentication type raises IllegalArgumentException rather than
		// CertificateException; apart from this check, the authentication type is not used.
		if(certificates == null || certificates.length == 0 || authenticationType == null || authenticationType.length() == 0)
			throw new IllegalArgumentException();
		
		// The current time is the validation instant, so a chain that passes now can fail once a
		// certificate in it expires.
		CertificateVerifierSecurity.verifyCertificateChain(keyStore, certificates, new Date());
	}
	
	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		Vector result = null;
		
		try {
			result = new Vector(keyStore.size());
			Enumeration aliases = keyStore.aliases();
			
			while(aliases.hasMoreElements()) {
				String alias = (String)aliases.nextElement();
				
				// A trusted certificate entry adds its own certificate, while a key entry adds
				// only the last certificate of its chain; for a chain of leaf, intermediate and
				// root, only the root is added.
				if(keyStore.isCertificateEntry(alias)) {
					
					result.add(keyStore.getCertificate(alias));
				} else {
					Certificate[] certs = keyStore.getCertificateChain(alias);
					
					if(certs != null && certs.length > 0) {
						result.add(certs[certs.length-1]);
					}
				}
			}
		} catch (KeyStoreException e) {
			// Any key store error, such as a store that was never loaded, yields null instead of a
			// partial list.
			return null;
		}
		
		return (X509Certificate[])result.toArray(new X509Certificate[result.size()]);
	}
}
