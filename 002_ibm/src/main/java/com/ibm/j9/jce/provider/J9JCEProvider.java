/*
 * Registers this provider's algorithm table. The constructor passes the name, version 1.0 and a
 * description to Provider, then fills its property map with entries keyed Type.Algorithm, each
 * mapped to the name of an implementing class, which JCA getInstance lookups resolve against.
 * Alg.Alias entries map an alternative name to an algorithm name rather than to a class.
 */
package com.ibm.j9.jce.provider;

import java.security.Provider;

public final class J9JCEProvider extends Provider {

	private static final long serialVersionUID = 5515066651149591963L;
	
	/**
	 * Name handed to Provider, so callers can select this provider by passing this string to
	 * getInstance.
	 */
	public static final String PROVIDER_ID = "J9JCE";

	public J9JCEProvider() {
		super(PROVIDER_ID, 1.0, "J9 JCE Provider");
		// Runs after super(...), which sets up the Provider map that put writes into.
		registerServices();
	}

	private void registerServices() {
		put("Cipher.RSA", "com.ibm.j9.jce.provider.AsymmetricCipherRSA");
		put("Cipher.AES", "com.ibm.j9.jce.provider.BlockCipherAES");
		put("KeyGenerator.AES", "com.ibm.j9.jce.provider.KeyGeneratorAES");
		put("SecretKeyFactory.AES", "com.ibm.j9.jce.provider.SecretKeyFactoryAES");
		// The four block ciphers all share the one AlgorithmParametersIV class for their
		// parameters.
		put("AlgorithmParameters.AES", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		put("Cipher.DES", "com.ibm.j9.jce.provider.BlockCipherDES");
		put("KeyGenerator.DES", "com.ibm.j9.jce.provider.KeyGeneratorDES");
		put("SecretKeyFactory.DES", "com.ibm.j9.jce.provider.SecretKeyFactoryDES"); 
		put("AlgorithmParameters.DES", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		put("Cipher.DESede", "com.ibm.j9.jce.provider.BlockCipherDESede");
		put("KeyGenerator.DESede", "com.ibm.j9.jce.provider.KeyGeneratorDESede");
		put("SecretKeyFactory.DESede", "com.ibm.j9.jce.provider.SecretKeyFactoryDESede");
		put("AlgorithmParameters.DESede", "com.ibm.j9.jce.provider.AlgorithmParametersIV");
		put("Cipher.Blowfish", "com.ibm.j9.jce.provider.BlockCipherBlowfish");
		put("KeyGenerator.Blowfish", "com.ibm.j9.jce.provider.KeyGeneratorBlowfish");
		put("SecretKeyFactory.Blowfish", "com.ibm.j9.jce.provider.SecretKeyFactoryBlowfish");
		put("AlgorithmParameters.Blowfish", "com.ibm.j9.jce.provider.AlgorithmParametersIV");

		put("Mac.HmacMD5", "com.ibm.j9.jce.provider.MacMD5");
		// The hyphenated spellings are full entries pointing at the same class rather than
		// Alg.Alias keys, so both names resolve directly.
		put("Mac.Hmac-MD5", "com.ibm.j9.jce.provider.MacMD5");	// alias
		put("Mac.HmacSHA1", "com.ibm.j9.jce.provider.MacSHA1");
		put("Mac.Hmac-SHA1", "com.ibm.j9.jce.provider.MacSHA1");	// alias

		put("KeyAgreement.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyAgreementDH");
		put("KeyPairGenerator.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyPairGeneratorDH");
		put("KeyFactory.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.KeyFactoryDH");
		put("AlgorithmParameterGenerator.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.AlgorithmParameterGeneratorDH");
		put("AlgorithmParameters.DIFFIEHELLMAN", "com.ibm.j9.jce.provider.AlgorithmParametersDH");

		// Values here are the algorithm name DIFFIEHELLMAN, not a class, so DH lookups are
		// redirected to the entries above.
		put("Alg.Alias.KeyAgreement.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.KeyPairGenerator.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.KeyFactory.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.AlgorithmParameterGenerator.DH", "DIFFIEHELLMAN");
		put("Alg.Alias.AlgorithmParameters.DH", "DIFFIEHELLMAN");

		// EncryptedKeyStore asks for a PBEWithMD5andTripleDES SecretKeyFactory and a
		// PBEWithMD5andTripleDES/CBC/PKCS5Padding cipher, both names registered here.
		put("Cipher.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.CipherP5MD5DESede");
		put("SecretKeyFactory.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.SecretKeyFactoryP5MD5DES");
		put("AlgorithmParameters.PBEWithMD5andTripleDES", "com.ibm.j9.jce.provider.AlgorithmParametersPBE");
	
		put("Cipher.PBEWithMD5andDES", "com.ibm.j9.jce.provider.CipherP5MD5DES");
		put("SecretKeyFactory.PBEWithMD5andDES", "com.ibm.j9.jce.provider.SecretKeyFactoryP5MD5DES");
		put("AlgorithmParameters.PBEWithMD5andDES", "com.ibm.j9.jce.provider.AlgorithmParametersPBE");

		// Exposes EncryptedKeyStore as KeyStore type JCEKS.
		put("KeyStore.JCEKS", "com.ibm.j9.jce.provider.EncryptedKeyStore");
	}

}
