package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Always generates 24-byte DESede keys; a requested length of 112 only passes validation and does
 * not shorten the key.
 */
public final class KeyGeneratorDESede extends KeyGeneratorSpi {
    private SecureRandom random;

    // The length of the key. The default is 192 bits
    // which makes a full 24 encoded key bytes and 168 key bits
    private static final int KEYLEN_BYTES = 24;
    private static final int EFFECTIVE_KEYLEN_BITS_2DES = 112;
    private static final int EFFECTIVE_KEYLEN_BITS_3DES = 168;
    private int keylen = KEYLEN_BYTES;

    protected void engineInit(SecureRandom sr) {
        if (sr == null) {
            random = new SecureRandom();
        } else {
            random = sr;
        }
    }

    protected void engineInit(AlgorithmParameterSpec aps, SecureRandom sr) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(Msg.getString("JCP020"));
    }

    protected void engineInit(int keylen, SecureRandom sr) {
        // The length check runs before the null check, so a wrong length is reported first.
        verifyKeyLength(keylen);
        if (sr == null) {
            throw new NullPointerException();
        }
        random = sr;
    }

    protected SecretKey engineGenerateKey() {
        // A generator never initialised falls back to a fresh SecureRandom.
        if (random == null) {
            random = new SecureRandom();
        }

        byte[] keyMaterial = new byte[KEYLEN_BYTES];
        random.nextBytes(keyMaterial);
        // Adjust the parity bits of the key bytes; the key is built from the adjusted copy
        byte[] parityAdjustedKeyMaterial = Util.getParityAdjusted(keyMaterial, 0, KEYLEN_BYTES);

        return new SecretKeyDESede(parityAdjustedKeyMaterial);
    }

    private void verifyKeyLength(int keyLen) throws InvalidParameterException {
        // throw the exception if keyLength is not equal to 112 or 168
        if (keyLen != EFFECTIVE_KEYLEN_BITS_2DES && keyLen != EFFECTIVE_KEYLEN_BITS_3DES) {
            throw new InvalidParameterException(Msg.getString("JCP019"));
        }
    }
}
