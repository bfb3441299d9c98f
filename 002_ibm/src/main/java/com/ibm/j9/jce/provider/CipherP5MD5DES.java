/*
 * Implements password-based encryption, decryption and key wrapping with DES in CBC mode with
 * PKCS5 padding, keyed from a PBEKey's password. Each engineInit variant chooses the salt and
 * iteration count from a parameter spec, from AlgorithmParameters or from the key itself. It then
 * passes them to init, which derives key and IV bytes with PKCS5 and builds and initializes an
 * inner BlockCipherSpi. Later update, final, IV and wrap calls delegate to that inner cipher, so
 * init must succeed before any of them. Subclasses change the derivation, key length, key type and
 * block cipher by overriding the protected hooks at the end.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.jce.provider.pkcs.PKCS5;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherP5MD5DES extends CipherSpiJ9 {

    /**
     * Inner cipher built by init and replaced on each successful init; it stays null until then,
     * which is what validateState tests.
     */
    protected BlockCipherSpi cipherImpl;
    protected byte[] salt;
    /**
     * Stored as passed, and read by getKeyMaterialAndIV during init.
     */
    protected char[] password;
    protected int iterationCount;
    protected SecureRandom secureRandom;
    
    protected static final int BLOCK_SIZE = 8;
    /**
     * Used in place of an iteration count of zero, which only encrypt and wrap modes accept.
     */
    protected static final int DEFAULT_ITERATIONS = 1000;
    
    /**
     * Only CBC is accepted, so engineSetMode rejects ECB here even though the base class allows
     * it.
     */
    protected int getModeID(String modeName) {
        if(modeName.equalsIgnoreCase(MODE_CBC_STRING)) {
            return MODE_CBC;
        } 
        return MODE_UNSUPPORTED; //unsupported otherwise
    }
    
    /**
     * Only PKCS5Padding is accepted, in any letter case. A null name also fails, because
     * equalsIgnoreCase(null) returns false.
     */
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
    	if(!PADDING_PKCS5PADDING_STRING.equalsIgnoreCase(padding)) {
    		throw new NoSuchPaddingException();
    	}
    }
    
    protected int engineGetBlockSize() {
        return BLOCK_SIZE;
	}

    /**
     * validateState throws IllegalStateException before init, and the inner cipher computes the
     * size.
     */
    protected int engineGetOutputSize(int inputLength) {
        validateState();
        return cipherImpl.engineGetOutputSize(inputLength);
    }

    /**
     * Before init this returns null instead of throwing, unlike the other engine methods.
     */
    protected byte[] engineGetIV() {
        if(cipherImpl != null) {
            return cipherImpl.engineGetIV();
        } else {
            return null;
        }
    }

    /**
     * Reports the salt and iteration count from the last init, so an encrypting caller can hand
     * them to the decrypting side. Any lookup or init failure yields null rather than an
     * exception.
     */
    protected AlgorithmParameters engineGetParameters() {
        PBEParameterSpec spec = new PBEParameterSpec(salt, iterationCount);
        AlgorithmParameters ap = null;
        try {
        	ap = getAlgorithmParameters();
        } catch (NoSuchAlgorithmException e) {
        	return null;
        } catch (NoSuchProviderException e) {
        	return null;
        }
        try {
            ap.init(spec);
            return ap;
        } catch (InvalidParameterSpecException e) {
            return null;
        }
	}
    
    /**
     * Hook for the parameters object; the lookup needs a provider registered as J9JCE.
     */
    protected AlgorithmParameters getAlgorithmParameters() 
    		throws NoSuchAlgorithmException, NoSuchProviderException  
    {
		return AlgorithmParameters.getInstance("PBEWithMD5AndDES", "J9JCE");
	}

    /**
     * Uses the salt and iteration count carried by the PBEKey. Any other key type, or parameters
     * that init rejects, surfaces as InvalidKeyException.
     */
    protected void engineInit(int opMode, Key key, SecureRandom random)  throws InvalidKeyException {
		if(key instanceof PBEKey) {
		    PBEKey pbeKey = (PBEKey)key;
		    
	        try {
				init(opMode, random, pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
			} catch (InvalidAlgorithmParameterException e) {
				throw new InvalidKeyException();
			}
		} else {
			throw new InvalidKeyException();
		}
	}

    /**
     * A PBEParameterSpec overrides the key's own salt and count, and a null spec falls back to the
     * key's values. Any other spec type is rejected.
     */
    protected void engineInit(int opMode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		PBEKey pbeKey = null;
		if(key instanceof PBEKey) {
		    pbeKey = (PBEKey)key;
		} else {
			throw new InvalidKeyException();
		}
		if(params != null) {
		    if(params instanceof PBEParameterSpec) {
			PBEParameterSpec pbeParams = (PBEParameterSpec)params;

			init(opMode, random, pbeKey.getPassword(), pbeParams.getSalt(), pbeParams.getIterationCount());
		    } else {
			throw new InvalidAlgorithmParameterException(Msg.getString("JCP013")); 
		    }
		} else {
		    init(opMode, random, pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
		}
    }
    
    /**
     * Works like the spec variant, but takes the PBEParameterSpec out of the AlgorithmParameters
     * object. A conversion failure becomes InvalidAlgorithmParameterException.
     */
    protected void engineInit(int opMode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		PBEKey pbeKey = null;
		if(key instanceof PBEKey) {
		    pbeKey = (PBEKey)key;
		} else {
			throw new InvalidKeyException();
		}
		if(params != null) {
		    PBEParameterSpec pbeParams;
		    try {
		    	pbeParams = params.getParameterSpec(PBEParameterSpec.class);
		    } catch (InvalidParameterSpecException e) {
		    	throw new InvalidAlgorithmParameterException();
		    }
		    init(opMode, random, pbeKey.getPassword(), pbeParams.getSalt(), pbeParams.getIterationCount());
		} else {
		    init(opMode, random, pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
		}
    }
    
    /**
     * Base hooks left empty, since init in this class does its own key handling and never calls
     * initForOperation.
     */
    protected void reset() {}
    protected Key validateKey(Key key, int operationMode) throws InvalidKeyException { return null;}

    /**
     * Update and final calls pass straight to cipherImpl after the state check, so output sizes
     * and exceptions are those of the inner cipher.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        validateState();
    
        byte[] output = cipherImpl.engineUpdate(input, inputOffset, inputLen);
        
        return output;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        validateState();
        
        int count = cipherImpl.engineUpdate(input, inputOffset, inputLen, output, outputOffset);

        return count;
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) 
		throws IllegalBlockSizeException, BadPaddingException
    {
    	validateState();
    	
    	return cipherImpl.engineDoFinal(input, inputOffset, inputLen);
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) 
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
	{
    	validateState();
    	int count = cipherImpl.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
    	
        return count;
    }
    
    /**
     * Checks operationMode, which init stores as the raw Cipher mode, so only an init in
     * UNWRAP_MODE allows this. Secret keys are rebuilt through a SecretKeyFactory for the named
     * algorithm, public keys from X.509 bytes and private keys from PKCS#8 bytes. Decrypt, padding
     * and encoding failures become InvalidKeyException, and an unknown type becomes
     * IllegalArgumentException.
     */
    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type) 
    	throws InvalidKeyException, NoSuchAlgorithmException 
    {
    	if(operationMode != Cipher.UNWRAP_MODE) {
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
    	
    	if(type == Cipher.SECRET_KEY) {
    		try {
    			KeySpec keySpec = new SecretKeySpec(key, algorithm);   // the unwrapped key bytes
	    	    SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
				return factory.generateSecret(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
    	} else if (type == Cipher.PUBLIC_KEY) {
    	    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
    	    KeyFactory factory = KeyFactory.getInstance(algorithm);
    	    try {
    	        return factory.generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new InvalidKeyException();
			}
    	} else if (type == Cipher.PRIVATE_KEY) {
    	    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
    	    KeyFactory factory = KeyFactory.getInstance(algorithm);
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
     * Encrypts the key's encoded form in one doFinal and needs an init in WRAP_MODE. A padding
     * error is reported as IllegalBlockSizeException to fit this method's signature.
     */
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
    	if(operationMode != Cipher.WRAP_MODE) {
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
     * Encrypt and wrap accept any salt and count. Decrypt and unwrap demand an 8-byte salt and a
     * count of at least 1, and anything else ends in InvalidAlgorithmParameterException.
     */
    private void init(int opMode, SecureRandom sr, char[] password, byte[] salt, int itrs)
		    throws InvalidKeyException, InvalidAlgorithmParameterException 
    {
    	operationMode = opMode;
    	secureRandom = sr;
    	this.password = password;
    	
    	//decryption and unwrapping need an 8-byte salt and a positive iteration count
    	if(((opMode != Cipher.DECRYPT_MODE) && (opMode != Cipher.UNWRAP_MODE)) ||
    	        ((salt != null) && (salt.length == 8) && (itrs >= 1)))
    	{
    	    // Only reachable with a negative count in encrypt or wrap mode, since decrypt and
    	    // unwrap already required at least 1.
    	    if(itrs < 0) {
    	        throw new InvalidKeyException(Msg.getString("JCP014")); 
    	    } else if(itrs == 0) {
	    	//a zero iteration count falls back to the default
    	    	this.iterationCount = DEFAULT_ITERATIONS;
    	    } else {
    	    	this.iterationCount = itrs;
    	    }
    	    // With no salt, 8 random bytes come from the caller's SecureRandom, and
    	    // engineGetParameters then exposes them for decryption.
    	    if(salt != null) {
    	    	this.salt = salt;
    	    } else {
    	    	this.salt = new byte[8];
    	    	secureRandom.nextBytes(this.salt);
    	    }
    	    byte[] keyAndIVMaterial;
    	    
    	    // Derives key and IV into one buffer. For DES that is 8 key bytes plus 8 IV bytes, 16
    	    // in all: bytes 0-7 become the key and bytes 8-15 the IV.
    	    keyAndIVMaterial = getKeyMaterialAndIV();
    	    
    	    // A null result from the derivation is reported as an invalid key.
    	    if (keyAndIVMaterial == null) {
    	        throw new InvalidKeyException(Msg.getString("JCP015"));
    	    }
    	    
    	    byte[] keyMaterial = new byte[getKeyMaterialSize()];
    	    System.arraycopy(keyAndIVMaterial, 0, keyMaterial, 0, getKeyMaterialSize());
    	    SecretKey key = createKey(keyMaterial);
    	    IvParameterSpec parameters = new IvParameterSpec(keyAndIVMaterial, getKeyMaterialSize(), 8); 

    	    // Mode and padding are set before engineInit so the inner cipher starts in CBC with
    	    // PKCS5Padding. Any failure in these steps is rethrown as InvalidKeyException.
    	    try {
    	    	cipherImpl = getCipher();
    	    	cipherImpl.engineSetMode(MODE_CBC_STRING);
    	    	cipherImpl.engineSetPadding(PADDING_PKCS5PADDING_STRING);
				cipherImpl.engineInit(opMode, key, parameters, sr);
    	    } catch(Exception e) {
    	    	throw new InvalidKeyException(Msg.getString("JCP015"));
    	    }
    	} else {
    	    throw new InvalidAlgorithmParameterException("JCP004");
    	}
	}

    /**
     * Subclass hooks for key type, block cipher, key length and derivation. getKeyMaterialSize
     * must match the key length that createKey and the cipher expect.
     */
    protected SecretKey createKey(byte[] keyMaterial) {
		return new SecretKeyDES(keyMaterial);
	}

	protected BlockCipherSpi getCipher() {		
		return new BlockCipherDES();
	}

	protected int getKeyMaterialSize() {
		return BLOCK_SIZE;
	}

	/**
	 * Asks PBKDF1 with MD5 for 16 bytes, the length of one MD5 digest.
	 */
	protected byte[] getKeyMaterialAndIV() {
		return PKCS5.PKCS5_PBKDF1("MD5", password, salt, iterationCount, getKeyMaterialSize() + 8);
	}
	
    /**
     * Overrides the base check so that ready means cipherImpl exists, since init here never sets
     * the base initialized flag.
     */
    protected void validateState() throws IllegalStateException {
		if(cipherImpl == null) {
	    	throw new IllegalStateException();
		}
    }

}
