/*
 * Generates Diffie-Hellman parameters. Either engineInit stores a prime size, an exponent size and
 * a random source, and then validate checks the exponent size. engineGenerateParameters asks CL3
 * for a prime of primeLenBits and builds a DHParameterSpec from the returned modulus and base. It
 * then wraps that spec in an AlgorithmParameters object from the "J9JCE" provider. If no init call
 * comes first, both sizes are 512 and the random source is null.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

/**
 * This class is the implementation of Diffie-Hellman parameters generation.
 * Javadoc description of each public method is inherited from superclass.
 * 
 * @see AlgorithmParameterGeneratorSpi
 */
public final class AlgorithmParameterGeneratorDH extends AlgorithmParameterGeneratorSpi {
	private static final int DEFAULT_EXPONENT_LEN_BITS = 512;
	private static final int DEFAULT_PRIME_LEN_BITS = 512;
	private int exponentLenBits = DEFAULT_EXPONENT_LEN_BITS;
	private int primeLenBits = DEFAULT_PRIME_LEN_BITS;
	private SecureRandom sr = null;

	/**
	 * Empty constructor.
	 */
	public AlgorithmParameterGeneratorDH() {
		super();
	}

	/**
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineGenerateParameters()
	 */
	protected AlgorithmParameters engineGenerateParameters() {
		// Uses the sizes and random source from the last engineInit, or 512 and null if there was
		// none.
		CL3 parms = CL3.dhParamGen(primeLenBits, sr);
				
		// BigInteger(byte[]) reads each array returned by CL3 as big-endian two's complement.
		BigInteger G = new BigInteger(CL3.dhGetBaseGenerator(parms));
		BigInteger P = new BigInteger(CL3.dhGetModulus(parms));
		// exponentLenBits becomes the spec's private-value length in bits.
		DHParameterSpec spec = new DHParameterSpec(P, G, exponentLenBits);
		try {
			// A failure to find or initialise the "DH" parameters makes the method return null
			// rather than throw.
			AlgorithmParameters result = AlgorithmParameters.getInstance("DH", "J9JCE");
			result.init(spec);
			return result;
		} catch (NoSuchAlgorithmException e) {
			// no parameters can be produced
		} catch (NoSuchProviderException e) {
			// no parameters can be produced
		} catch (InvalidParameterSpecException e) {
			// no parameters can be produced
		}
		return null;

	}

	/**
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(int, SecureRandom)
	 */
	protected void engineInit(int size, SecureRandom random) {
		// The one size sets both lengths, so a size of 1024 asks for a 1024-bit prime and a
		// 1024-bit exponent.
		exponentLenBits = size;
		primeLenBits = size;
		sr = random;
		validate();
	}

	/**
	 * Only exponentLenBits is checked. It must be a multiple of 64 and at least 512: 576 passes,
	 * 520 fails the first test and 448 fails the second.
	 */
	private void validate() {
		if (exponentLenBits % 64 != 0) {
			throw new InvalidParameterException(Msg.getString("K01ec")); //$NON-NLS-1$
		}
		if (exponentLenBits < DEFAULT_EXPONENT_LEN_BITS) {
			throw new InvalidParameterException(Msg.getString("K01ed")); //$NON-NLS-1$
		}
	}

	/**
	 * @see java.security.AlgorithmParameterGeneratorSpi#engineInit(AlgorithmParameterSpec,
	 *      SecureRandom)
	 */
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// Only a DHGenParameterSpec is accepted, and any other spec gets an exception with no
		// message.
		if (!(genParamSpec instanceof DHGenParameterSpec))
			throw new InvalidAlgorithmParameterException();
		DHGenParameterSpec spec = (DHGenParameterSpec) genParamSpec;

		// Here the prime and exponent sizes can differ, and validate checks only the exponent
		// size.
		exponentLenBits = spec.getExponentSize();
		primeLenBits = spec.getPrimeSize();
		sr = random;

		validate();
	}
}
