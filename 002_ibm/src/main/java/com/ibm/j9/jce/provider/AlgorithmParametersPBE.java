package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;
import com.ibm.oti.util.PriviAction;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/** @see AlgorithmParametersSpi */
public final class AlgorithmParametersPBE extends AlgorithmParametersSpi {

	// Used by the class as instance variables to hold values for salt and
	// iteration count.
	byte[] salt = new byte[8];

	int iterationCount;

	// Boolean to denote whether the receiver has been initialized.
	// Different methods behave differently based on whether or not
	// this object has been initialized, or not.
	private boolean initialized = false;

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetEncoded(String)
	 */
	protected byte[] engineGetEncoded(String format) throws IOException {
		if (!initialized) {
			throw new IOException();
		}
		if (format == null || format.equals("ASN.1")) { // Default, //$NON-NLS-1$
			// assume it's
			// ASN.1
			// PKCS5 PBE params
			Object[] PBEParameter = new Object[2];
			// Exactly 8 salt bytes are encoded; a shorter salt makes arraycopy throw and a longer
			// one is cut to its first 8 bytes.
			byte[] saltParamBytes = new byte[8];
			System.arraycopy(salt, 0, saltParamBytes, 0, 8);
			PBEParameter[0] = saltParamBytes;
			PBEParameter[1] = BigInteger.valueOf(iterationCount);
			return ASN1Encoder.getEncoding(PBEParameter);
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP000")); //$NON-NLS-1$
		}
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineGetParameterSpec(Class)
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec != PBEParameterSpec.class) {
			throw new InvalidParameterSpecException();
		}
		return new PBEParameterSpec(salt, iterationCount);
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(byte[], String)
	 */
	protected void engineInit(byte[] params, String format) throws IOException {
		if (format == null || format.equals("ASN.1")) { // If $format is //$NON-NLS-1$
			// null
			// assume it's ASN.1
			// Decode the pbe object
			try {
				// A non-sequence decode or wrongly typed element turns into an IOException through
				// the cast check below.
				Object[] PBEParam = (Object[]) ASN1Decoder.getDecoded(params);
				// PBEParam[0] is already a byte array
				salt = (byte[]) PBEParam[0];
				// intValue keeps only the low 32 bits of the iteration count.
				iterationCount = ((BigInteger) PBEParam[1]).intValue();
			} catch (ClassCastException cce) {
				throw new IOException(Msg.getString("JCP003")); //$NON-NLS-1$
			}
		} else { // Invalid encoding type
			throw new IOException(Msg.getString("JCP002")); //$NON-NLS-1$
		}
		// Mark as initialized.
		initialized = true;
	}

	/**
	 * @see java.security.AlgorithmParametersSpi#engineInit(AlgorithmParameterSpec)
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!(paramSpec instanceof PBEParameterSpec)) {
			throw new InvalidParameterSpecException();
		}
		PBEParameterSpec spec = (PBEParameterSpec) paramSpec;
		salt = spec.getSalt();
		iterationCount = spec.getIterationCount();
		// Mark as initialized.
		initialized = true;
	}

	/** @see java.security.AlgorithmParametersSpi#engineToString() */
	protected String engineToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Salt:"); //$NON-NLS-1$
		for (int i = 0; i < salt.length; i++) {
			sb.append(" ");	 //$NON-NLS-1$
			sb.append(salt[i]);
		}
		sb.append("]");  //$NON-NLS-1$
		// The line separator is read inside a privileged action so the system property lookup
		// works under a security manager.
		sb.append((String) AccessController.doPrivileged(new PriviAction("line.separator"))); //$NON-NLS-1$
		sb.append("[Iteration count:"); //$NON-NLS-1$
		sb.append(iterationCount);
		sb.append("]");  //$NON-NLS-1$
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
		engineInit(params, "ASN.1"); 	 //$NON-NLS-1$
	}
}
