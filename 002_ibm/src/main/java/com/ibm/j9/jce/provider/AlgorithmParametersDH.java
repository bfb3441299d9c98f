package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/** @see AlgorithmParametersSpi */
public final class AlgorithmParametersDH extends AlgorithmParametersSpi {

	// Used by the class to store the coefficients this object holds.
	private BigInteger P;

	private BigInteger G;

	/**
	 * Private value length in bits; zero means it is absent and the encoding leaves it out.
	 */
	private int l;

	// Boolean to denote whether the receiver has been initialized.
	// Different methods behave differently based on whether or not
	// this object has been initialized, or not.
	private boolean initialized = false;

	/** @see java.security.AlgorithmParametersSpi#engineGetEncoded(String) */
	protected byte[] engineGetEncoded(String format) throws IOException {
		if (!initialized) {
			// The receiver has not been initialized
			throw new IOException();
		}
		// A null format is treated as ASN.1, and every other name is rejected.
		if (format == null || format.equals("ASN.1")) { // Default,
			// assume it's
			// ASN.1
			Object[] parameterStruct = null;
			// The sequence has two elements when l is zero and three otherwise, so zero and
			// missing l encode identically.
			if (l != 0) {
				parameterStruct = new Object[3];
				parameterStruct[2] = BigInteger.valueOf(l);
			} else { // Encoding doesn't have l value.
				parameterStruct = new Object[2];
			}
			parameterStruct[0] = P;
			parameterStruct[1] = G;
			return ASN1Encoder.getEncoding(parameterStruct);
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
		}
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetParameterSpec(Class)
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(
			Class paramSpec) throws InvalidParameterSpecException {
		// Only the exact DHParameterSpec class is accepted, not subclasses, and the spec is built
		// even if no init has happened.
		if (paramSpec != DHParameterSpec.class) {
			throw new InvalidParameterSpecException();
		}
		return new DHParameterSpec(P, G, l);
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(byte[], String)
	 */
	protected void engineInit(byte[] params, String format) throws IOException {
		if (format == null || format.equals("ASN.1")) { // If $format is
			// null
			// assume it's ASN.1
			Object[] paramStruct = (Object[]) ASN1Decoder.getDecoded(params);
			P = (BigInteger) paramStruct[0];
			G = (BigInteger) paramStruct[1];
			// A two-element encoding leaves l at its previous value, which is zero only on a fresh
			// object.
			if (paramStruct.length == 3) { // Encoding has l value
				// intValue keeps only the low 32 bits, so a larger encoded value wraps.
				l = ((BigInteger) paramStruct[2]).intValue();
			}
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
		}
		// Mark as initialized
		initialized = true;
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(AlgorithmParameterSpec)
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof DHParameterSpec)) {
			throw new InvalidParameterSpecException();
		}
		DHParameterSpec spec = (DHParameterSpec) paramSpec;
		G = spec.getG();
		P = spec.getP();
		l = spec.getL();
		// Mark as initialized
		initialized = true;
	}

	/** @see java.security.AlgorithmParametersSpi#engineToString() */
	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("G = ");
		sb.append(G);
		sb.append("; P = ");
		sb.append(P);
		sb.append("; l = ");
		sb.append(l);
		return sb.toString();
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetEncoded()
	 */
	protected byte[] engineGetEncoded() throws IOException {
		return engineGetEncoded("ASN.1"); //$NON-NLS-1$
	}

	/** @see java.security.AlgorithmParametersSpi#engineInit(byte[]) */
	protected void engineInit(byte[] params) throws IOException {
		engineInit(params, "ASN.1");		//$NON-NLS-1$
	}
}
