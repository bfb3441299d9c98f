/*
 * Abstract base for the provider's CipherSpi classes, holding shared mode, padding and key state.
 * Mode and padding names map case-insensitively to integer IDs through overridable lookups, and
 * unknown names are rejected. initForOperation records the caller's mode, maps wrap to encrypt and
 * unwrap to decrypt, and fills in a random source and default padding. It then has the subclass
 * validate the key and marks the object initialized. engineWrap and engineUnwrap need that flag
 * and the matching initial mode, and run key bytes through the subclass's engineDoFinal.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherSpiJ9 extends CipherSpi {
	
	protected static final int MODE_UNSUPPORTED = -1;
	protected static final int MODE_CBC = 0;
	protected static final int MODE_ECB = 1;
	protected static final int MODE_CFB = 2;

	protected static final String MODE_CBC_STRING = "CBC";
	protected static final String MODE_ECB_STRING = "ECB";
	protected static final String MODE_NONE_STRING = "NONE";
	protected static final String MODE_CFB_STRING = "CFB";

	protected static final String PADDING_NOPADDING_STRING = "NoPadding";
	protected static final String PADDING_SSL3PADDING_STRING = "SSL3Padding";
	protected static final String PADDING_PKCS1_STRING = "PKCS1";
	protected static final String PADDING_PKCS1PADDING_STRING = "PKCS1Padding";
	protected static final String PADDING_PKCS5PADDING_STRING = "PKCS5Padding";
	protected static final String PADDING_OAEP_STRING = "OAEP";

	protected static final int PADDING_UNSUPPORTED = -1;
	protected static final int PADDING_SSL3 = 0;
	protected static final int PADDING_PKCS5 = 1;
	protected static final int PADDING_NOPADDING = 2;
	protected static final int PADDING_PKCS1 = 3;
	protected static final int PADDING_OAEP = 4;
	
	/**
	 * Mode as passed to init, before wrap and unwrap are mapped; wrap and unwrap check this value.
	 */
	protected int initialOpMode = -1;
	
	/**
	 * Mode actually run: 1 for encrypt or wrap, 2 for decrypt or unwrap, and -1 before init.
	 */
	protected int operationMode = -1; 
	protected Key cipherKey = null;
	protected SecureRandom randomSource = null;
	protected boolean initialized = false;
	/**
	 * ECB until engineSetMode picks another mode.
	 */
	protected int feedbackMode = MODE_ECB;
	/**
	 * Stays unsupported until engineSetPadding succeeds, and initForOperation then replaces an
	 * unset value with getDefaultPadding.
	 */
	protected int paddingMode = PADDING_UNSUPPORTED;

	
	protected void validateState() throws IllegalStateException {
		if(!initialized) {
        	throw new IllegalStateException();
		}
	}
	
	protected int getDefaultPadding() {
		return PADDING_PKCS5;
	}
	
    protected abstract Key validateKey(Key theKey, int opMode)	throws InvalidKeyException;
    
    protected abstract void reset();
    
    /**
     * Requires initialization in WRAP_MODE. The encoded key goes through one engineDoFinal, and
     * padding errors become IllegalBlockSizeException.
     */
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    	validateState();
    	
    	if(initialOpMode != Cipher.WRAP_MODE) {
    		throw new IllegalStateException();
    	}
    	
    	byte[] byteKey = key.getEncoded();
    	byte[] wrappedKey = (byte[]) null;
    	try {
    	    wrappedKey = engineDoFinal(byteKey, 0, byteKey.length);
    	} catch (BadPaddingException e) {
    	    throw new IllegalBlockSizeException();
    	}
    	return wrappedKey;
	}

	/**
	 * A null or unknown name throws NoSuchAlgorithmException and leaves feedbackMode unchanged.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if(mode == null) {
			throw new NoSuchAlgorithmException(Msg.getString("JCP007"));
		} else {
			int modeID = getModeID(mode);
			
			if(modeID != MODE_UNSUPPORTED) {
				feedbackMode = modeID;
			} else {
				throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
			}
		}
	}
	
	protected int getModeID(String modeName) {
		if(modeName.equalsIgnoreCase(MODE_CBC_STRING)) {
			return MODE_CBC;
		} else if(modeName.equalsIgnoreCase(MODE_ECB_STRING)) {
			return MODE_ECB;
		} else {
			return MODE_UNSUPPORTED; //unsupported otherwise
		}
	}
	
	/**
	 * Only SSL3Padding, PKCS5Padding and NoPadding are recognized here. Other names defined above,
	 * such as OAEP, give PADDING_UNSUPPORTED unless a subclass overrides this.
	 */
	protected int getPaddingID(String paddingName) {
		if(paddingName.equalsIgnoreCase(PADDING_SSL3PADDING_STRING)) {
			return PADDING_SSL3;
		} else if(paddingName.equalsIgnoreCase(PADDING_PKCS5PADDING_STRING)) {
			return PADDING_PKCS5;
		} else if(paddingName.equalsIgnoreCase(PADDING_NOPADDING_STRING)) {
			return PADDING_NOPADDING;
		} else { 
			return PADDING_UNSUPPORTED; //unsupported otherwise
		}
	}

	protected void engineSetPadding(String paddingName) throws NoSuchPaddingException {
		if(paddingName == null) {
			throw new NoSuchPaddingException();
		} else {
			int paddingID = getPaddingID(paddingName);
			
			if(paddingID != PADDING_UNSUPPORTED) {
				paddingMode = paddingID;
			} else {
				throw new NoSuchPaddingException(Msg.getString("JCP009", paddingName));

			}
		}
	}
	
	/**
	 * Secret keys come back as a plain SecretKeySpec with no factory lookup. Public and private
	 * keys are decoded from X.509 and PKCS#8 bytes by a KeyFactory for the named algorithm.
	 */
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                           int wrappedKeyType) 
			throws InvalidKeyException, NoSuchAlgorithmException {
		validateState();

		if(initialOpMode != Cipher.UNWRAP_MODE) {
    		throw new IllegalStateException();
    	}
		
    	byte[] key;
    	try {
    	    key = engineDoFinal(wrappedKey, 0, wrappedKey.length);
    	} catch (IllegalBlockSizeException e) {
    		throw new InvalidKeyException();
    	} catch (BadPaddingException e) {
    		throw new InvalidKeyException();
    	}
    	
    	if(wrappedKeyType == Cipher.SECRET_KEY) {
    		return new SecretKeySpec(key, wrappedKeyAlgorithm);
    	} else if (wrappedKeyType == Cipher.PUBLIC_KEY) {
    	    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
    	    KeyFactory factory = KeyFactory.getInstance(wrappedKeyAlgorithm);
    	    try {
    	        return factory.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
    	} else if (wrappedKeyType == Cipher.PRIVATE_KEY) {
    	    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
    	    KeyFactory factory = KeyFactory.getInstance(wrappedKeyAlgorithm);
    	    try {
    	    	return factory.generatePrivate(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
    	} else {
    		throw new IllegalArgumentException();
    	}
	}
	
	/**
	 * A null random source falls back to a new SecureRandom, and reset runs before the new mode
	 * and key are stored.
	 */
	protected void initForOperation(int opMode, Key key, SecureRandom random)
			throws InvalidKeyException {

		if (random == null) {
			randomSource = new SecureRandom();
		} else {
			randomSource = random;
		}

		reset();

		if (paddingMode == PADDING_UNSUPPORTED) {
			paddingMode = getDefaultPadding();
		}
		initialOpMode = opMode;
		// wrapping runs as encryption, unwrapping as decryption
		switch (opMode) {
			// The literals are the Cipher constants: 1 ENCRYPT_MODE, 2 DECRYPT_MODE, 3 WRAP_MODE
			// and 4 UNWRAP_MODE. For example, a wrap call leaves initialOpMode at 3 and
			// operationMode at 1.
			case 1 :
			case 2 :
				operationMode = opMode;
				break;

			case 3 :
				operationMode = 1;
				break;

			case 4 :
				operationMode = 2;
				break;

			// Any other mode is rejected before the key is checked or the flag is set.
			default :
				throw new InvalidKeyException();
		}
		// Key validation sees the mapped mode, so it only has to handle encrypt and decrypt. If it
		// throws, initialized keeps its earlier value.
		cipherKey = validateKey(key, operationMode);

		initialized = true;

	}
}
