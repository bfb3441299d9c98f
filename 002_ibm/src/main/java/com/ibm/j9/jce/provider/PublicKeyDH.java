/*
 * Presents a CL3 DH handle as a DHPublicKey. Y, P and G are read from the handle on each call, and
 * getEncoded builds a nested Object array tree that ASN1Encoder turns into the X.509 form.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public final class PublicKeyDH implements DHPublicKey {
	private static final long serialVersionUID = -5498074643901947481L;
	final CL3 CL3Handle;

	PublicKeyDH(CL3 handle) {
		CL3Handle = handle;
	}

    public BigInteger getY() {
        // The bytes are read as two's complement, the same way as the modulus and generator in
        // getParams.
        return new BigInteger(CL3.dhGetPublicKey(CL3Handle));
    }

    public DHParameterSpec getParams() {
        DHParameterSpec params = new DHParameterSpec(
                new BigInteger(CL3.dhGetModulus(CL3Handle)),
                new BigInteger(CL3.dhGetBaseGenerator(CL3Handle)));

        return params;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public byte[] getEncoded() {
        byte []encoding = ASN1Encoder.getEncoding(toASN1Node());
        return encoding;
    }

    public String getFormat() {
        return "X.509";
    }

    /**
     * Builds [[identifier arcs, [P, G, 0]], BIT STRING of the public key bytes].
     * KeyFactoryDH.dhPublicKeyFromSPKI walks the same nesting, reading P, G and the BitString
     * data.
     */
    private Object[] toASN1Node() {
        Object[] dhParameters = new Object[3];
        dhParameters[0] = new BigInteger(CL3.dhGetModulus(CL3Handle));
        dhParameters[1] = new BigInteger(CL3.dhGetBaseGenerator(CL3Handle));
        dhParameters[2] = BigInteger.ZERO;

		Object[] algorithm = new Object[2];
		algorithm[0] = new int[] {1, 2, 840, 113549, 1, 3, 1};
		algorithm[1] = dhParameters;

		ASN1Decoder.BitString publicKey = new ASN1Decoder.BitString(
				0, CL3.dhGetPublicKey(CL3Handle));

		Object[] subjectPublicKeyInfo = new Object[2];
		subjectPublicKeyInfo[0] = algorithm;
		subjectPublicKeyInfo[1] = publicKey;

		return subjectPublicKeyInfo;
    }

}
