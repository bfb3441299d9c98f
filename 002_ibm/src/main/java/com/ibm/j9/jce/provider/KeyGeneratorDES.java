/*
 * Produces single DES keys: 8 random bytes are parity adjusted by Util.getParityAdjusted and
 * wrapped in SecretKeyDES. The init calls only choose the random source. A bit length is checked,
 * but every key stays 8 bytes.
 */
package com.ibm.j9.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class KeyGeneratorDES extends KeyGeneratorSpi {
    private SecureRandom random;

    // The length of the key. The default is 64 bits
    // which makes 56 key bits.
    private static final int KEYLEN_BYTES = 8;
    private static final int EFFECTIVE_KEYLEN_BITS = 56;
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
        // The length is checked before the random source, so a bad length with a null random
        // reports InvalidParameterException. 56 counts only key bits, while the 8 encoded bytes
        // hold 64 bits including parity.
        verifyKeyLength(keylen);
        if (sr == null) {
            throw new NullPointerException();
        }
        random = sr;

    }

    protected SecretKey engineGenerateKey() {
        // No init call set a source, so a default SecureRandom is created once and reused.
        if (random == null) {
            random = new SecureRandom();
        }

        byte[] keyMaterial = new byte[KEYLEN_BYTES];
        random.nextBytes(keyMaterial);
        // Adjust the parity bits of the key bytes
        byte[] parityAdjustedKeyMaterial = Util.getParityAdjusted(keyMaterial, 0, KEYLEN_BYTES);

        return new SecretKeyDES(parityAdjustedKeyMaterial);
    }

    private void verifyKeyLength(int keyLen) throws InvalidParameterException {
        // throw the exception if keyLength is not equal to 56
        if (keyLen != EFFECTIVE_KEYLEN_BITS) {
            throw new InvalidParameterException(Msg.getString("JCP019"));
        }
    }

}
