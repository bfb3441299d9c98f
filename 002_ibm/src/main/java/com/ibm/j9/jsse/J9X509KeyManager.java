package com.ibm.j9.jsse;

import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager over one KeyStore. The single password given is used for every private key entry.
 */
public class J9X509KeyManager implements X509KeyManager {
	
	private  KeyStore keyStore;
	private  char[] keyStorePassword;
	
	J9X509KeyManager(KeyStore keyStore, char[] keyStorePassword) {
		this.keyStore = keyStore;
		this.keyStorePassword = keyStorePassword;
	}
	
	/**
	 * This method searches the key store for all key entries whose 
	 * <code>X509Certificate</code> public key uses the given algorithm and,
	 * if trusted issuers are given, whose issuer is one of them.
	 * 
	 * @param keyAlgorithmName - must be a valid algorithm name
	 * @param trustedIssuers - a list of X.500 names i.e. to whom the remote communicant trusts
	 * 
	 * @return - an array of valid key aliases found in the key store
	 * OR - <code>null</code> if no such key is found 
	 *  
	 * @see javax.net.ssl.X509KeyManager#getClientAliases(String, Principal[])
	 */
	public String[] getClientAliases(String keyAlgorithmName, Principal[] trustedIssuers) {
		// A null issuer array means no issuer filter. A non-null empty array filters everything
		// out, so the result is null.
		Vector trustedIssuerList = buildTrustedIssuerList(trustedIssuers);
		Vector candidateAliases = null;
		
		try {
			candidateAliases = getCandidateAliases(keyStore, keyAlgorithmName, trustedIssuerList);
		} catch (KeyStoreException e) {
			// An uninitialised keystore reports no aliases instead of propagating the exception.
			return null;
		}
		
		int resultSize = candidateAliases.size();
		
		// Returns null rather than an empty array when nothing matches, as X509KeyManager expects.
		if(resultSize != 0) {
			String[] result = new String[resultSize];
			candidateAliases.toArray(result);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * This method returns a <code>Vector</code> containing all valid 
	 * entries from the key store.
	 * 
	 * @param keyStore - the key store containing the key entries
	 * @param keyAlgorithmName - the name of an algorithm used by the key entry 
	 * @param trustedIssuerList - a list of trusted issuers
	 * 
	 * @return - a <code>Vector</code> containing valid alias strings 
	 * found in the key store
	 * 
	 * @throws KeyStoreException - if the key store has not been initialised 
	 */
	private static Vector getCandidateAliases(KeyStore keyStore, 
			String keyAlgorithmName, Vector trustedIssuerList) throws KeyStoreException {
		Vector candidateAliases = new Vector();
		
		// Candidates keep keystore enumeration order, so "first alias" means first in that order.
		Enumeration aliases = keyStore.aliases();
		
		while(aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			if(isEntryCandidate(alias, keyStore, keyAlgorithmName, trustedIssuerList))
				candidateAliases.add(alias);
		}
		
		return candidateAliases;
	}
	
	/**
	 * This method identifies valid entries from the key store.
	 * 
	 * @param alias - the alias string for the key entry
	 * @param keyStore - the key store containing the key entries
	 * @param keyAlgorithmName - the name of an algorithm used by the key entry 
	 * @param trustedIssuerList - a list of trusted issuers
	 * 
	 * @return - <code>True</code> if the entry is valid, <code>False</code> otherwise
	 * 
	 * @throws KeyStoreException - if the key store has not been initialised 
	 */
	private static boolean isEntryCandidate(String alias, KeyStore keyStore, 
			String keyAlgorithmName, Vector trustedIssuerList) throws KeyStoreException {
		// Trusted-certificate entries are skipped because they hold no private key.
		if(keyStore.isKeyEntry(alias)) {
			Certificate cert = keyStore.getCertificate(alias);
			
			if(cert instanceof X509Certificate) {
				X509Certificate x509Cert = (X509Certificate)cert;
				
				// The comparison is exact and case-sensitive against the certificate key's
				// algorithm name, such as "RSA".
				if(x509Cert.getPublicKey().getAlgorithm().equals(keyAlgorithmName)) {
					if(trustedIssuerList == null)
						return true;
					
					Principal certIssuer = x509Cert.getIssuerDN();
					// Issuers are matched by exact string equality of Principal.getName(). Two
					// encodings of the same distinguished name do not match.
					if(trustedIssuerList.contains(certIssuer.getName())) {
						return true;
					}
				}
			}
		}
			return false;
	}
	
	/**
	 * This method returns a <code>Vector</code> containing trusted issuer X.500 
	 * distinguished names.
	 * 
	 * @param trustedIssuers - a <code>Principal</code> array containing  
	 * X.500 distinguished names
	 * 
	 * @return - a <code>Vector</code> instance containing trusted issuer 
	 * X.500 distinguished names
	 * OR - <code>null</code> if no trusted issuer <code>Principal</code>s
	 * are provided
	 */
	private static Vector buildTrustedIssuerList(Principal[] trustedIssuers) {
		if(trustedIssuers == null)
			return null;
		
		// The list holds names, not Principal objects, so later matching is done on strings.
		Vector result = new Vector(trustedIssuers.length);
		for(int i = 0; i < trustedIssuers.length; i++) 
			result.add(trustedIssuers[i].getName());
		
		return result;
		
	}
	
	/**
	 * This method returns an elligible client <code>X509Certificate</code> alias
	 * based on the supported key algorithms (i.e. if RSA is supported a client 
	 * can choose any available client <code>X509Certificate</code> whose public 
	 * key contains an RSA key).
	 * 
	 * @param keyAlgorithmNames - a list of supported key algorithms for the client
	 * @param trustedIssuers - a list of X.500 names i.e. to whom the remote communicant trusts
	 * @param socket	NOT USED
	 * 
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(String[], Principal[], Socket)
	 */
	public String chooseClientAlias(String[] keyAlgorithmNames, Principal[] trustedIssuers, Socket socket) {
		// Algorithms are tried in the caller's order. The first algorithm that has any matching
		// key supplies the alias, which is the first one in keystore order.
		if(keyAlgorithmNames == null)
			return null;

		for(int i = 0; i < keyAlgorithmNames.length; i++) {
			String[] aliases = getClientAliases(keyAlgorithmNames[i], trustedIssuers);
			if(aliases != null)
				return aliases[0];
		}
		
		return null;
	}
	
	/**
	 * This method determines if an algorithm name is a supported one.
	 * 
	 * @param name - the name of the algorithm to be checked
	 * 
	 * @return - <code>True</code> if the algorithm is supported,
	 * <code>False</code> otherwise
	 */
	private boolean isValidAlgorithmName(String name) {
		// Only used by getServerAliases when no issuers are given. Names are case-sensitive, so
		// "rsa" is rejected.
		if(name.equals("RSA") || name.equals("DSA")) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		else 
			return false;
	}
	
	/**
	 * This method returns the eligible server key aliases
	 * for the given key algorithm (i.e. if RSA is given a server 
	 * can choose any available <code>X509Certificate</code> whose public 
	 * key contains an RSA key).
	 * 
	 * @param keyAlgorithmName - the key algorithm name
	 * @param trustedIssuers - a list of X.500 names i.e. to whom the remote communicant trusts
	 * 
	 * @return - an array of aliases that are elligible to be used by the server
	 * @see javax.net.ssl.X509KeyManager#getServerAliases(String, Principal[])
	 */
	public String[] getServerAliases(String keyAlgorithmName, Principal[] trustedIssuers) {
		// keyAlgorithmName must not be null, otherwise return null
		if(keyAlgorithmName == null) {
			return null;
		}
		// if there are no trusted issuers, keyAlgorithmName should be one of the support
		// algorithms, otherwise return null
		if(trustedIssuers == null && !isValidAlgorithmName(keyAlgorithmName)) {
			return null;
		}
		
		Vector trustedIssuerList = buildTrustedIssuerList(trustedIssuers);
		Vector candidateAliases = null;
		
		try {
			candidateAliases = getCandidateAliases(keyStore, keyAlgorithmName, trustedIssuerList);
		} catch (KeyStoreException e) {
			return null;
		}
		
		int resultSize = candidateAliases.size();
		
		if(resultSize != 0) {
			String[] result = new String[resultSize];
			candidateAliases.toArray(result);
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * This method returns an eligible server key alias
	 * for the given key algorithm (i.e. if RSA is given a server 
	 * can choose any available <code>X509Certificate</code> whose public 
	 * key contains an RSA key).
	 * 
	 * @param keyAlgorithmType - the key algorithm name
	 * @param trustedIssuers - a list of X.500 names i.e. to whom the remote communicant trusts
	 * @param socket (NOT USED)
	 * 
	 * @return - an alias of a server <code>X509Certificate</code> that is elligible to be used by the server
	 * 
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(String, Principal[], Socket)
	 */
	public String chooseServerAlias(String keyAlgorithmType, Principal[] trustedIssuers, Socket socket) {
		// Returns the first alias in keystore order, or null when getServerAliases found none.
		String[] aliases = getServerAliases(keyAlgorithmType, trustedIssuers);
		if(aliases != null)
			return aliases[0];
		else
			return null;
	}
	
	/**
	 * This method returns the <code>X509Certificate</code> chain associated
	 * with the given alias from the key store.
	 * 
	 * @param certChainAlias - the alias name for the chain of certificates being queried
	 * 
	 * @return - the <code>X509Certificate</code> chain corresponding to the alias
	 * OR <code>null</code> if the alias cannot be found 
	 * 
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain(String)
	 */
	public X509Certificate[] getCertificateChain(String certChainAlias) {
		if(certChainAlias == null)
			return null;
		
		try {
			Certificate[] certChain = keyStore.getCertificateChain(certChainAlias);
			
			if(certChain != null) {
				X509Certificate[] result = new X509Certificate[certChain.length];
			
				for(int i = 0; i < certChain.length; i++) {
					// Each certificate is cast. A non-X.509 certificate in the chain throws
					// ClassCastException instead of giving null.
					result[i] = (X509Certificate)certChain[i];
				}
				return result;
			} else {
				return null;
			}
		} catch (KeyStoreException e) {
			return null;
		}

	}
	
	/**
	 * This method returns the corresponding <code>PrivateKey</code> for the given alias
	 * 
	 * @param keyAlias - the alias name for the private key being queried
	 * 
	 * @return - the <code>PrivateKey</code> object associated with the given alias,
	 * <code>null</code> if no private key is associated with the given alias
	 * 
	 * @see javax.net.ssl.X509KeyManager#getPrivateKey(String)
	 */
	public PrivateKey getPrivateKey(String keyAlias) {
		
		if(keyAlias == null)
			return null;
		
		try {
			// A wrong password (UnrecoverableKeyException) and an unknown algorithm both give
			// null, the same as an absent alias.
			Key result = keyStore.getKey(keyAlias, keyStorePassword);

			// A secret key stored under the alias also gives null.
			if(result instanceof PrivateKey) {
				return (PrivateKey)result;
			} else {
				return null;
			}
		} catch (KeyStoreException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnrecoverableKeyException e) {
			return null;
		}
	}
}
