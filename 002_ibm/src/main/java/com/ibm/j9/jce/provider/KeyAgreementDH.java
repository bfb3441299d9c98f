/*
 * Implements JCA Diffie-Hellman key agreement over native keys reached through CL3 handles. A
 * caller must first init with a PrivateKeyDH, optionally with a DHParameterSpec whose g and p
 * match the key, which sets isInitialised. Each doPhase checks that the peer public key shares g
 * and p and runs CL3.dh on the peer's y value. On the last phase the result is stored as the
 * pending shared secret; otherwise it is wrapped as a new PublicKeyDH. The generateSecret methods
 * hand out the pending secret once and then clear it.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyAgreementDH extends KeyAgreementSpi {

	private PrivateKeyDH key;
	private DHParameterSpec params;
	private SecureRandom random;
	private int exponentSize;  
	private int primeSize;
 	private boolean isInitialised = false; 
	/**
	 * Set only by a last-phase doPhase; null means no secret is ready.
	 */
	private byte[] sharedSecret = null;

 	@Override
 	protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
 		if (!(key instanceof PrivateKeyDH)) {
 			throw new InvalidKeyException();
 		}
 		this.key = (PrivateKeyDH) key;

 		// The key's own g and p become the agreement parameters, and a key without params is
 		// rejected.
 		this.params = this.key.getParams();
 		if (this.params == null) {
 			throw new InvalidKeyException();
 		}

 		this.random = random;
 		isInitialised = true;
 	}

 	@Override
 	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
 		if (!(key instanceof PrivateKeyDH)) {
 			throw new InvalidKeyException();
 		}
 		this.key = (PrivateKeyDH) key;

 		if (!(params instanceof DHParameterSpec)) {
 			throw new InvalidAlgorithmParameterException();
 		}

 		// Only g and p are compared, so a spec that differs in other fields is still accepted.
 		if (!keyParametersMatch(this.key, (DHParameterSpec) params)) {
 			throw new InvalidKeyException(Msg.getString("JCP016"));
 		}

 		this.params = (DHParameterSpec) params;
 		this.random = random;
 		isInitialised = true;
 	}


 	@Override
 	protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
 		if (!isInitialised) {
 			throw new IllegalStateException();
 		}

 		if (!(key instanceof DHPublicKey)) {
 			throw new InvalidKeyException();
 		}

 		DHPublicKey dhPubKey = (DHPublicKey) key;
 		if (!keyParametersMatch(dhPubKey, this.key)) {
 			throw new InvalidKeyException(Msg.getString("JCP016"));
 		}

 		// Allocates p.bitLength() bytes, e.g. 2048 bytes for a 2048-bit p. CL3.dh returns how many
 		// bytes it wrote, and only that prefix is copied out below.
 		int resultSizeBytes = params.getP().bitLength() + 0;
        byte[] resultCL3 = new byte[resultSizeBytes];
        byte[] publicKeyMaterial =  ((DHPublicKey) key).getY().toByteArray();

        int resultLen = CL3.dh(this.key.CL3Handle, publicKeyMaterial, 0, publicKeyMaterial.length, resultCL3, 0);
 		
 		byte[] result = new byte[resultLen];
 		System.arraycopy(resultCL3, 0, result, 0, resultLen);
 		
 		// On the last phase nothing is returned, and the result waits for a generateSecret call.
 		if (lastPhase) {
            sharedSecret = result;
 			return null;
 		}
 		
 		BigInteger publicKeyValue = new BigInteger(1, result);
 		// On an intermediate phase the result is rebuilt as a public key in the same g and p group
 		// and returned to the caller.
 		CL3 pubKeyCL3 = CL3.dhGetPublicKeyFromComponents(params.getG().toByteArray(), params.getP().toByteArray(), result); 		
 		
 		return new PublicKeyDH(pubKeyCL3);
 	}


 	/**
 	 * Compares only g and p, and both keys' getParams must be non-null.
 	 */
 	private static boolean keyParametersMatch(DHPublicKey pubKey, DHPrivateKey privKey) {
 		DHParameterSpec pubKeyParms = pubKey.getParams();
 		DHParameterSpec privKeyParms = privKey.getParams();

 		if (!pubKeyParms.getG().equals(privKeyParms.getG())) {
 			return false;
 		}

 		if (!pubKeyParms.getP().equals(privKeyParms.getP())) {
 			return false;
 		}

 		return true;
 	}

 	private static boolean keyParametersMatch(DHPrivateKey key, DHParameterSpec params) {
 		DHParameterSpec privKeyParms = key.getParams();

 		if (!privKeyParms.getG().equals(params.getG())) {
 			return false;
 		}

 		if (!privKeyParms.getP().equals(params.getP())) {
 			return false;
 		}

 		return true;
 	}


 	@Override
 	protected byte[] engineGenerateSecret() throws IllegalStateException {
 		if (sharedSecret == null) {
 			throw new IllegalStateException();
 		}

 		// Returns the stored array itself and clears the field, so a second call without another
 		// last phase throws IllegalStateException.
 		byte[] result = sharedSecret;
 		sharedSecret = null;
 		return result;
 	}

 	@Override
 	protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws IllegalStateException, ShortBufferException {
 		if (this.sharedSecret == null) {
 			throw new IllegalStateException();
 		}

 		// The space check counts from offset. With a 256-byte buffer, offset 10 and a 256-byte
 		// secret, 246 < 256 throws ShortBufferException, and the secret is kept for a retry.
 		if (sharedSecret.length - offset < this.sharedSecret.length) {
 			throw new ShortBufferException();
 		}
 		System.arraycopy(this.sharedSecret, 0,  sharedSecret, offset, this.sharedSecret.length);
 		int result = this.sharedSecret.length;
 		this.sharedSecret = null;
 		return result;
 	}

 	@Override
 	protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
 		if (sharedSecret == null) {
 			throw new IllegalStateException();
 		}
 		
 		SecretKeySpec spec = new SecretKeySpec(sharedSecret, 0, sharedSecret.length, algorithm);
        try {
        	SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
        	
        	SecretKey key = skf.generateSecret(spec);
        	sharedSecret = null;
            return key;
        }
        catch(NoSuchAlgorithmException e) {
        	// When no factory exists or it rejects the spec, a raw SecretKeySpec is returned for
        	// algorithms that Util.isSKSSupportedAlgorithm accepts. Otherwise the secret stays set
        	// and NoSuchAlgorithmException is thrown.
        	if (Util.isSKSSupportedAlgorithm(algorithm)) {
        		sharedSecret = null;
        		return spec;
        	}
        	throw new NoSuchAlgorithmException();
        }
        catch (InvalidKeySpecException e) {
 			if (Util.isSKSSupportedAlgorithm(algorithm)) {
        		sharedSecret = null;
        		return spec;
        	}
        	throw new NoSuchAlgorithmException();
        }
 	}
}
