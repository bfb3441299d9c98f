/*
 * Presents a CL3 DH handle as a DHPrivateKey, reading X, P and G from the handle on each call
 * rather than caching them. getEncoded builds a nested Object array tree and hands it to
 * ASN1Encoder.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.oti.util.ASN1Encoder;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public final class PrivateKeyDH implements DHPrivateKey {
    private static final long serialVersionUID = 607757039969860105L;
    /**
     * When built by KeyPairGeneratorDH, this is the same handle held by the paired PublicKeyDH.
     */
    final CL3 CL3Handle;

    PrivateKeyDH(CL3 handle) {
        CL3Handle = handle;
    }

    public BigInteger getX() {
        // Signum 1 reads the bytes as an unsigned magnitude, so a single byte 0x80 gives 128
        // rather than -128.
        return new BigInteger(1, CL3.dhGetPrivateKey(CL3Handle));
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
        return "PKCS#8";
    }

    /**
     * Builds [version 0, [identifier arcs, [P, G, 0]], private key bytes]. KeyFactoryDH reads
     * entries 1 and 2 of this outer array and only the first two parameters.
     */
    private Object[] toASN1Node() {
        Object[] dhParameters = new Object[3];
        dhParameters[0] = new BigInteger(CL3.dhGetModulus(CL3Handle));
        dhParameters[1] = new BigInteger(CL3.dhGetBaseGenerator(CL3Handle));
        dhParameters[2] = BigInteger.ZERO;

		Object[] algorithm = new Object[2];
		algorithm[0] = new int[] {1, 2, 840, 113549, 1, 3, 1};
		algorithm[1] = dhParameters;

        Object[] privateKeyInfo = new Object[3];
        privateKeyInfo[0] = BigInteger.ZERO;
        privateKeyInfo[1] = algorithm;
        privateKeyInfo[2] = CL3.dhGetPrivateKey(CL3Handle);

		return privateKeyInfo;
    }

}
