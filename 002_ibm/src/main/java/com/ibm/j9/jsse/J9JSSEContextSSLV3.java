package com.ibm.j9.jsse;

import com.ibm.j9.jsse.support.Msg;
import com.ibm.j9.ssl.J9SSLContext;
import com.ibm.j9.ssl.J9SSLSessionContext;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSLContextSpi for the "SSLv3" service. The provider also maps "SSL", "TLS" and "TLSv1" to this
 * class. The session fields are created with the object, so the session cache exists before
 * engineInit runs.
 */
public class J9JSSEContextSSLV3 extends SSLContextSpi {
	
	private boolean initialised = false;
	private J9SSLContext sslContext;
	private J9JSSESessionContext serverSessionContext;
	private J9SSLSessionContext sessionContextImpl = new J9SSLSessionContext();
	private J9JSSESessionContext sessionContext = new J9JSSESessionContext(sessionContextImpl);
	
	/** 
	 * This method initialises the SSLContext.<p>
	 * 
	 * If the <code>KeyManager</code> or <code>TrustManager</code> arrays 
	 * are <code>null</code> the corresponding default system
	 * <code>KeyManager</code> and <code>TrustManager</code> are used.<p>
	 * 
	 * Only the first instance of a particular key and/or trust manager implementation 
	 * type in the array is used. Thus in the case of a <code>X509KeyManager</code>,
	 * only the first <code>X509KeyManager</code> (if present) is used.<p>
	 * 
	 * If the <code>SecureRandom</code> parameter is <code>null</code> a 
	 * new <code>SecureRandom</code> object is instantiated and used.
	 * 
	 * @param keyManagers - the trusted key managers
	 * @param trustManagers - the trusted certificate managers
	 * @param secureRandom - the source of randomness
	 * 
	 * @throws KeyManagementException - if there are no X.509 <code>KeyManager</code>s
	 * or <code>TrustManager</code>s, or if the defaults cannot be loaded
	 */
	protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers,
			SecureRandom secureRandom) throws KeyManagementException {
		
		// Specific key manager implementation
		X509KeyManager km = null;
		// A null array selects the platform default. A non-null array with no X.509 entry,
		// including an empty one, throws instead of falling back to the default.
		if(keyManagers == null) {
			km = getDefaultKeyManager();
		} else {
			km = findValidKeyManager(keyManagers);
		}
		
		// Specific trust manager implementation
		X509TrustManager tm = null;
		if(trustManagers == null) {
			tm = getDefaultTrustManager();
		} else {
			tm = findValidTrustManager(trustManagers);
		}
		
		// Source of randomness
		SecureRandom randomSource = null;
		// A caller-supplied SecureRandom is used as given, not reseeded.
		if(secureRandom == null) {
			randomSource = new SecureRandom();
		} else {
			randomSource = secureRandom;
		}

		// Every init reuses the same sessionContextImpl, so cached sessions survive a later
		// re-init. Only the managers and the random source are replaced.
		sslContext = new J9JSSESSLContext(km, tm, randomSource, sessionContextImpl);
		// the SSL context keeps its client and server sessions in the one session context
		serverSessionContext = sessionContext;
		initialised = true;
	}
	
	/**
	 * This method returns the <code>SSLSocketFactory</code> for this 
	 * <code>SSLContext</code>
	 * 
	 * @return the <code>SSLSocketFactory</code> associated with this 
	 * <code>SSLContext</code> 
	 */
	protected javax.net.ssl.SSLSocketFactory engineGetSocketFactory() {
		// Every factory and engine getter requires engineInit to have run first. The
		// session-context getters instead return null before then.
		if(!initialised)
			throw new IllegalStateException();
		
		return new SSLSocketFactory(sslContext);
	}
	
	protected javax.net.ssl.SSLServerSocketFactory engineGetServerSocketFactory() {
		if(!initialised)
			throw new IllegalStateException();
		
		return new SSLServerSocketFactory(sslContext);
	}
	
	/**
	 * This method returns the server <code>SSLSessionContext</code> for this
	 * <code>SSLContext</code>.
	 * 
	 * @return the server <code>J9JSSESessionContext</code> object
	 * associated with this SSLContext, or <code>null</code> if not initialised
	 */
	protected javax.net.ssl.SSLSessionContext engineGetServerSessionContext() {
		// Returns null rather than throwing before init.
		if(!initialised)
			return null;
		
		return serverSessionContext;
	}
	
	/**
	 * This method returns the client <code>SSLSessionContext</code> for this
	 * <code>SSLContext</code>.
	 * 
	 * @return the client <code>J9JSSESessionContext</code> object
	 * associated with this SSLContext, or <code>null</code> if not initialised
	 */
	protected javax.net.ssl.SSLSessionContext engineGetClientSessionContext() {
		if(!initialised)
			return null;
		
		return sessionContext;
	}
	
	///////////////////		Private Methods		///////////////////////////
	
	/**
	 * This method returns the first <code>TrustManager</code> produced by
	 * the default <code>TrustManagerFactory</code>.
	 * 
	 * @return - an X509 <code>X509TrustManager</code>
	 * 
	 * @throws KeyManagementException - if the default trust manager
	 * cannot be created.
	 */
	private static X509TrustManager getDefaultTrustManager() throws KeyManagementException {
		
		X509TrustManager tm = null;
		
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// The cast picks the KeyStore overload over the ManagerFactoryParameters one. A null
			// store asks the factory for its own default source.
			tmf.init((KeyStore)null);
			TrustManager[] candidates = tmf.getTrustManagers();
			
			// The first manager is assumed to be X.509. Any other type throws ClassCastException
			// here, not KeyManagementException.
			tm = (X509TrustManager)candidates[0];
			
		} catch (NoSuchAlgorithmException e) {
			throw new KeyManagementException(Msg.getString("K03a6")); //$NON-NLS-1$
		} catch (KeyStoreException e) {
			throw new KeyManagementException(Msg.getString("K03a7")); //$NON-NLS-1$
		}
		return tm;
	}
	
	/**
	 * This method returns the first <code>KeyManager</code> produced by
	 * the default <code>KeyManagerFactory</code>.
	 * 
	 * @return - an X509 <code>X509KeyManager</code>
	 * 
	 * @throws KeyManagementException - if the default key manager
	 * cannot be created.
	 */
	private static X509KeyManager getDefaultKeyManager() throws KeyManagementException {
		
		X509KeyManager km = null;
		
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(
					KeyManagerFactory.getDefaultAlgorithm());
			// A null store and a null password give the factory no keystore of its own to read.
			kmf.init(null, null);
			KeyManager[] candidates = kmf.getKeyManagers();
			
			km = (X509KeyManager)candidates[0];
			
		} catch (KeyStoreException e) {
			throw new KeyManagementException(Msg.getString("K03a7")); //$NON-NLS-1$
		} catch (UnrecoverableKeyException e) {
			throw new KeyManagementException(Msg.getString("K03a7")); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new KeyManagementException(Msg.getString("K03a8")); //$NON-NLS-1$
		}
		
		return km;
	}
	
	/**
	 * This method returns the first <code>X509TrustManager</code> found 
	 * in the <code>TrustManager</code> array.
	 * 
	 * @param trustManagers - the <code>TrustManager</code> array
	 * 
	 * @return - an X509 <code>X509TrustManager</code>
	 * 
	 * @throws KeyManagementException - if there are no assignable 
	 * <code>X509TrustManager</code>s.
	 */
	private static X509TrustManager findValidTrustManager(TrustManager[] trustManagers) throws KeyManagementException {
		
		X509TrustManager tm = null;
		
		// The first X509TrustManager in array order wins. Later entries are ignored, even if they
		// are also X.509.
		for(int i = 0; i < trustManagers.length; i++) {
			
			if(trustManagers[i] instanceof X509TrustManager) {
				tm = (X509TrustManager)trustManagers[i];
				return tm;
			}
		}
		
		throw new KeyManagementException(Msg.getString("K03a9")); //$NON-NLS-1$
	}
	
	/**
	 * This method returns the first <code>X509KeyManager</code> found in 
	 * the <code>KeyManager</code> array.
	 * 
	 * @param keyManagers - the <code>KeyManager</code> array
	 * 
	 * @return - an X509 <code>X509KeyManager</code>
	 * 
	 * @throws KeyManagementException - if there are no assignable 
	 * <code>X509KeyManager</code>s.
	 */
	private static X509KeyManager findValidKeyManager(KeyManager[] keyManagers) throws KeyManagementException {
		
		X509KeyManager km = null;
		
		for(int i = 0; i < keyManagers.length; i++) {
			
			if(keyManagers[i] instanceof X509KeyManager) {
				km = (X509KeyManager)keyManagers[i];
				return km;
			}
		}
		
		throw new KeyManagementException(Msg.getString("K03aa")); //$NON-NLS-1$
	}

	
	/**
	 * @see javax.net.ssl.SSLContextSpi#engineCreateSSLEngine()
	 */
	protected SSLEngine engineCreateSSLEngine() {		
		// Null host and port -1 create an engine with no peer information for session lookup by
		// host.
		return engineCreateSSLEngine(null, -1);
	}
	

	/**
	 * @see javax.net.ssl.SSLContextSpi#engineCreateSSLEngine(String, int)
	 */
	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		if(!initialised)
			throw new IllegalStateException();
		
		return new SSLEngineImpl(sslContext, host, port);
	}
	
}
