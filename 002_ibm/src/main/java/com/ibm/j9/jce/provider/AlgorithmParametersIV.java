package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/** @see AlgorithmParametersSpi */
public class AlgorithmParametersIV extends AlgorithmParametersSpi {
	// Used by the class to store the coefficients this object holds.
	private byte[] iv;

	// Boolean to denote whether the receiver has been initialized.
	// Different methods behave differently based on whether or not
	// this object has been initialized, or not.
	private boolean initialized = false;

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetEncoded(String)
	 */
	protected byte[] engineGetEncoded(String format) throws IOException {
		if (!initialized) {
			// The receiver has not been initialized
			throw new IOException();
		}
		if (format == null || format.equals("ASN.1")) { // Default, //$NON-NLS-1$
			// assume it's
			// ASN.1
			return ASN1Encoder.getEncoding(iv);
		} else if (format.equals("RAW")) { //$NON-NLS-1$ 
			// RAW returns the stored array itself, so changes by the caller alter this object's
			// IV.
			return iv;
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
		}
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetParameterSpec(Class)
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec != IvParameterSpec.class) {
			throw new InvalidParameterSpecException();
		}
		// Throws NullPointerException if called before any init, because iv is still null.
		return new IvParameterSpec(iv, 0, iv.length);
	}

	private void validateIV(byte iv[]) throws IOException {
		if (iv == null || iv.length == 0)
			// Only null and empty IVs are rejected.
			throw new IOException();
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(byte[], String)
	 */
	protected void engineInit(byte[] params, String format) throws IOException {
		// A null format is treated as ASN.1; only "ASN.1" and "RAW" are recognised.
		if (format == null || format.equals("ASN.1")) { // If $format is //$NON-NLS-1$
			// null, assume
			// it's
			// ASN.1
			iv = (byte[]) ASN1Decoder.getDecoded(params);
			// Validation runs after the field is assigned, so a rejected IV still replaces the
			// previous one while initialized keeps its earlier value.
			validateIV(iv);
		} else if (format.equals("RAW")) { //$NON-NLS-1$ 
			// The RAW path stores the caller's array without copying it.
			iv = params;
			validateIV(iv);
			// Mark as initialized
			initialized = true;
			return;
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
		}
		// Mark as initialized.
		initialized = true;
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(AlgorithmParameterSpec)
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof IvParameterSpec)) {
			throw new InvalidParameterSpecException(Msg.getString("JCP001")); //$NON-NLS-1$
		}
		IvParameterSpec ivParms = (IvParameterSpec) paramSpec;
		try {
			// Delegates to the RAW path so the spec's IV gets the same null and empty checks, with
			// the IOException turned into the spec exception type.
			engineInit(ivParms.getIV(), "RAW"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new InvalidParameterSpecException(e.getMessage());
		}
		// Mark as initialized
		initialized = true;
	}

	/** @see java.security.AlgorithmParametersSpi#engineToString() */
	protected String engineToString() {
		return "IV Parameters"; //$NON-NLS-1$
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
