/*
 * Produces Blowfish keys of random bytes wrapped in SecretKeyBlowfish. A bit length passed to init
 * is validated and stored in bytes. engineGenerateKey uses it, or the 16-byte default, with the
 * chosen or a lazily created SecureRandom.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGeneratorBlowfish extends KeyGeneratorSpi {
    /**
     * Accepted bit lengths run from 32 up to 448 (56 bytes) in steps of 8. If no length init runs,
     * keys are 16 bytes.
     */
    private final int MIN_KEY_LEN_BITS = 32;
    private final int MAX_KEYLEN_SIZE_BYTES = 56;
    private final int DEFAULT_KEYLEN_SIZE_BYTES = 16;
    private final int BYTE_BIT_LEN = 8;

    private SecureRandom random;
    private int keyLengthBytes = DEFAULT_KEYLEN_SIZE_BYTES;

    protected void engineInit(SecureRandom secureRandom) {
        if (secureRandom == null) {
            random = new SecureRandom();
        } else {
            random = secureRandom;
        }
    }

    protected void engineInit(AlgorithmParameterSpec algParameterSpec, SecureRandom secureRandom)
            throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(Msg.getString("JCP017"));
    }

    /**
     * Utility method to initialize this key generator
     *
     * @param keylen
     *            The length of the key. Minimum of 32 bits and maximum of 448.
     * @param secureRandom
     *            the secure random generator
     */
    protected void engineInit(int keylen, SecureRandom secureRandom) throws InvalidParameterException {
        if (secureRandom == null) {
            throw new NullPointerException();
        }
        // The random source is stored before the length is checked, so a rejected length still
        // replaces it.
        random = secureRandom;
        // For 128 bits both checks pass and give 16 bytes. 452 fails the multiple-of-8 check with
        // JCP018, and 456 gives 57 bytes and fails the upper bound with JCP019.
        if (keylen < MIN_KEY_LEN_BITS) {
            throw new InvalidParameterException(Msg.getString("JCP019"));
        }
        if ((keylen % BYTE_BIT_LEN) != 0) {
            throw new InvalidParameterException(Msg.getString("JCP018"));
        }
        int keyLenBytes = keylen / BYTE_BIT_LEN;
        if (keyLenBytes >= 0 && keyLenBytes <= MAX_KEYLEN_SIZE_BYTES) {
            keyLengthBytes = keyLenBytes;
        } else {
            throw new InvalidParameterException(Msg.getString("JCP019"));
        }
    }

    /**
     * Method to generate the Blowfish secret key.
     *
     * @return javax.crypto.SecretKey Blowfish security key.
     */
    protected SecretKey engineGenerateKey() {
        // No init call set a source, so a default SecureRandom is created once and kept for later
        // keys.
        if (random == null) {
            random = new SecureRandom();
        }
        byte[] keyMaterial = new byte[keyLengthBytes];
        random.nextBytes(keyMaterial);
        return new SecretKeyBlowfish(keyMaterial);
    }
}
