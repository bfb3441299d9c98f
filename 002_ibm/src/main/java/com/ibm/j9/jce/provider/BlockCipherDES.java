/*
 * Adapts the generic block engine to single DES. update casts the key to SecretKeyDES and passes
 * its keyHandle and every buffer to DES.des in a single call. Only 8-byte blocks are allowed.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.DES;

import java.security.Key;

public class BlockCipherDES extends BlockCipherSpi {
    protected void update(Key key, int operation, byte[] iv, int iv_off, byte[] in, int in_off, byte[] out, int out_off, int len) {
		SecretKeyDES cipherKey = (SecretKeyDES) key;
		DES.des(cipherKey.keyHandle, operation, iv, iv_off, in, in_off, out, out_off, len);
	}

	/**
	 * Package-level way to set the IV. The array must hold at least 8 bytes.
	 */
	void setIV(byte[] IV) {		
		setInitializationVector(IV);
	}

	protected void algorithmSpecificReset() {
		
	}

	protected int getDefaultBlockSizeInBytes(){
		return 8;
	}

	protected boolean isValidBlockSize(int blockSizeInBytes){
		if (blockSizeInBytes != 8) {
			return false;
		} else {
			return true;
		}
	}

	protected String getAlgorithmName(){
		return "DES";
	}

	protected String getProviderID(){
		return "J9JCE";
	}

	protected boolean validateKeyLength(int keyLength){
		// Key length reuses the block-size check, so only 8-byte keys pass.
		return isValidBlockSize(keyLength);	
	}

	protected boolean validateKeyType(Key key){
		return (key instanceof SecretKeyDES); 
	}

}
