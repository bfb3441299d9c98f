/*
 * Triple DES variant of the MD5/DES password cipher. It swaps in a DESede block cipher and key,
 * and derives 24 key bytes plus an 8-byte IV, 32 bytes in all, with PBKDF2 over HmacMD5 instead of
 * PBKDF1.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.jce.provider.pkcs.PKCS5;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.SecretKey;

public class CipherP5MD5DESede extends CipherP5MD5DES {

	@Override
	protected BlockCipherSpi getCipher() {
		return new BlockCipherDESede();
	}

	@Override
	protected int getKeyMaterialSize() {
		// Bytes 0-23 of the derived buffer form the key and bytes 24-31 the IV.
		return 24;
	}

	@Override
	protected byte[] getKeyMaterialAndIV() {
		return PKCS5.PKCS5_PBKDF2("HmacMD5", password, salt, 
		        iterationCount, getKeyMaterialSize() + 8);
	}

	@Override
	protected SecretKey createKey(byte[] keyMaterial) {
		return new SecretKeyDESede(keyMaterial);
	}

	@Override
	protected AlgorithmParameters getAlgorithmParameters() 
			throws NoSuchAlgorithmException, NoSuchProviderException  
	{
		return AlgorithmParameters.getInstance("PBEWithMD5AndDES", "J9JCE");
	}

}
