/*
 * Adapts the generic block engine to Blowfish. update casts the key to SecretKeyBlowfish and hands
 * its keyHandle and every buffer and offset to CL3.blowfish in a single call. Blocks are fixed at
 * 8 bytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.Key;

public final class BlockCipherBlowfish extends BlockCipherSpi {
    protected void update(Key key, int operation, byte[] iv, int iv_off, byte[] in, int in_off, byte[] out, int out_off, int len) {
        SecretKeyBlowfish cipherKey = (SecretKeyBlowfish) key;
        CL3.blowfish(cipherKey.keyHandle, operation, iv, iv_off, in, in_off, out, out_off, len);
    }

    protected void algorithmSpecificReset() {
    }
	protected int getDefaultBlockSizeInBytes() {
		return 8;
	}

	protected boolean isValidBlockSize(int blockSize) {
		switch (blockSize) {
			case 8:
				return true;
		} 
		return false;
	}

	protected String getAlgorithmName() {
		return "Blowfish";
	}

	protected String getProviderID() {
		return "J9JCE";
	}

	protected boolean validateKeyLength(int keyLength) {
		// Keys of 1 to 56 bytes pass, so a length of 0 or of 57 is rejected.
		if ((keyLength < 1) || (keyLength > 56)) {
			return false;
		}
		return true;
	}

	protected boolean validateKeyType(Key key) {
		return (key instanceof SecretKeyBlowfish);
	}

}
