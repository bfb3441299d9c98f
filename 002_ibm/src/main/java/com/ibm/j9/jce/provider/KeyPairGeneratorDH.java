/*
 * Generates DH key pairs through CL3.dhKeyGen. It uses either P and G imported from a
 * DHParameterSpec or a prime size in bits, plus an exponent size. Both initialize paths only store
 * fields that generateKeyPair reads later. The returned public and private keys wrap the same CL3
 * handle.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

public final class KeyPairGeneratorDH extends KeyPairGeneratorSpi {
    private static final int DEFAULT_EXPONENT_SIZE_BITS = 160; /* 160-bit exponent */
    private static final int DEFAULT_PRIME_SIZE_BITS 	= 2048; /* 2048-bit prime*/

    /**
     * Stays null unless initialize with a DHParameterSpec ran; null is passed to dhKeyGen as is.
     */
    private CL3 dhParams = null;

    private int exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
    private int primeSize = DEFAULT_PRIME_SIZE_BITS;
    private SecureRandom random = null;

    /* Default constructor */
    public KeyPairGeneratorDH() {
        super();
    }

    public KeyPair generateKeyPair() {
        /* Calculate the CL3 private key representation for the prime size. */
        int primeSizeCL3 = getCL3PrimeSizeRepresentation(primeSize);

        if (random==null)	{
            random = new SecureRandom();
        }

        // A DHParameterSpec built without an exponent length reports 0 from getL, so the 160-bit
        // default is restored here.
        if (exponentSize==0) {
            exponentSize = DEFAULT_EXPONENT_SIZE_BITS;
        }

        CL3 CL3privateKey = CL3.dhKeyGen(dhParams, primeSizeCL3, exponentSize, random);

        PrivateKeyDH privateKey = new PrivateKeyDH(CL3privateKey);
        PublicKeyDH publicKey = new PublicKeyDH(CL3privateKey);

        return new KeyPair(publicKey, privateKey);
    }

    public void initialize(int keySize, SecureRandom random) {
        // A null random is kept and replaced by a new SecureRandom at generation. The prime size
        // is stored before validate, so a rejected size remains in the field.
        this.random = random;
        this.primeSize = keySize;
        validate();
    }

    private void validate() {
        // Validate primeSize
        if (primeSize % 64 != 0) {
            throw new InvalidParameterException(Msg.getString("K01ec")); //$NON-NLS-1$
        }
        if (primeSize < 512) {
            throw new InvalidParameterException(Msg.getString("K01ed")); //$NON-NLS-1$
        }
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof DHParameterSpec)) {
            throw new InvalidAlgorithmParameterException();
        }

        DHParameterSpec spec = (DHParameterSpec) params;
        // The prime size is not changed here, so it keeps the value from any earlier
        // initialize(int, ...) call.
        exponentSize = spec.getL();
        this.dhParams = CL3.dhImportParams(spec.getP().toByteArray(), spec.getG().toByteArray());
    }

    /* Get the CL3 private key size for the prime.
     * The prime size is mapped as follows: 512 -> -1, 1024 -> -2 and
     * 2048 -> -3.  Other values are passed through unchanged.
     */
    private static int getCL3PrimeSizeRepresentation(int primeSize) {

        int primeSizeCL3 = primeSize;

        // A size not listed, such as 3072, reaches CL3 unchanged.
        switch (primeSize) {
            case 512:
                primeSizeCL3 = -1;
                break;

            case 1024:
                primeSizeCL3 = -2;
                break;

            case 2048:
                primeSizeCL3 = -3;
                break;

            default:
                break;
        }

        return primeSizeCL3;
    }
}
