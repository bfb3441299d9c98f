/*
 * Adapts the generic block engine to triple DES. It calls the same DES.des routine as single DES,
 * but passes the keyHandle of a SecretKeyDESede. Blocks are 8 bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.Key;

public final class BlockCipherDESede extends BlockCipherSpi {
	protected void update(Key key, int operation, byte[] iv, int iv_off, byte[] in, int in_off, byte[] out, int out_off, int len) {
		SecretKeyDESede cipherKey = (SecretKeyDESede) key;
		DES.des(cipherKey.keyHandle, operation, iv, iv_off, in, in_off, out, out_off, len);
	}

	protected void algorithmSpecificReset() {

	}

	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}

	protected boolean isValidBlockSize(int blockSizeInBytes) {
		if (blockSizeInBytes != 8) {
			return false;
		} else {
			return true;
		}
	}

	protected String getAlgorithmName() {
		return "DESede";
	}

	protected String getProviderID() {
		return "J9JCE";
	}

	protected boolean validateKeyLength(int keyLength) {
		switch (keyLength) {
			// The 24 case falls through to the 16 case, so both the two-key and the three-key
			// lengths pass. Any other length fails.
			case 24: 
				;
			case 16: 
				return true;
			default: 
				return false;
		} 
	}

	protected boolean validateKeyType(Key key) {
		return (key instanceof SecretKeyDESede);
	}
}
