/*
 * Produces AES keys made of random bytes. The init calls set the length in bytes and the random
 * source, and engineGenerateKey fills a new array of that length, creating a SecureRandom once if
 * none was set.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class KeyGeneratorAES extends KeyGeneratorSpi {
	private final static int DEFAULT_KEY_LEN_BYTES = 16; //key length in bytes = 128 bits
	private SecureRandom secureRandom = null;
	private int keyLengthBytes = DEFAULT_KEY_LEN_BYTES;

	public KeyGeneratorAES() {
		super();
	}

	protected SecretKey engineGenerateKey(){
		if (secureRandom == null) secureRandom = new SecureRandom();
		byte[] keyMaterial = new byte[keyLengthBytes];
		secureRandom.nextBytes(keyMaterial);
		return new SecretKeyAES(keyMaterial);
	}

	/**
	 * Parameter specs are always rejected, so only a bit length or a random source can configure
	 * this generator.
	 */
	protected void engineInit(AlgorithmParameterSpec aps, SecureRandom random) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(Msg.getString("JCP004"));
	}

	protected void engineInit(int keylen, SecureRandom random) {
		// 128, 192 and 256 bits map to 16, 24 and 32 bytes. The length is stored before the null
		// check on random, so a call that fails there has still changed the length.
		switch(keylen){
			case 128:
			case 192:
			case 256:
				keyLengthBytes = keylen/8;
				break;
			default:
				throw new InvalidParameterException();
		}
		if(random ==null){
			throw new IllegalArgumentException();
		}
		secureRandom = random;
	}

	protected void engineInit(SecureRandom random) {
		if(random == null){
			secureRandom = new SecureRandom();
		} else {
			secureRandom = random;
		}
	}
}
