/*
 * Converts between DH key specs and this provider's CL3-backed PublicKeyDH and PrivateKeyDH
 * objects. Specs carry either raw components (G, P, and X or Y) or PKCS#8/X.509 bytes that the two
 * private helpers walk as decoded Object arrays. Every path ends in a CL3 component factory call,
 * and the result is wrapped in a key class. Going the other way, engineGetKeySpec reads the
 * components or encoding back from any DH key. Malformed or unsupported input surfaces as
 * InvalidKeySpecException or InvalidKeyException.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3Exception;
import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class KeyFactoryDH extends KeyFactorySpi {
    
    /**
     * Accepts two spec kinds. Raw components go straight to the CL3 factory, and PKCS#8 bytes are
     * parsed by dhPrivateKeyFromPKCS8. Any other spec, including null since instanceof is false
     * for it, ends in InvalidKeySpecException.
     */
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
        if (spec instanceof DHPrivateKeySpec) {
            DHPrivateKeySpec dhSpec = (DHPrivateKeySpec) spec;
            // BigInteger.toByteArray gives big-endian two's complement with a sign byte when
            // needed, so 255 becomes {0x00, 0xFF}. The generator goes before the modulus, the
            // order every CL3 component call in this class uses.
            CL3 CL3PrivateKey = CL3.dhGetPrivateKeyFromComponents(dhSpec.getG().toByteArray(), dhSpec.getP().toByteArray(),
                                                                  dhSpec.getX().toByteArray());
            return new PrivateKeyDH(CL3PrivateKey);
        }
        if (spec instanceof PKCS8EncodedKeySpec) {
            PKCS8EncodedKeySpec encodedSpec = (PKCS8EncodedKeySpec) spec;
            byte[] encoded = encodedSpec.getEncoded();
            try {
                return dhPrivateKeyFromPKCS8(encoded);
            } catch (RuntimeException e) {
                throw new InvalidKeySpecException();
            }
        }
        throw new InvalidKeySpecException();
    }
    
    /**
     * Reads the decoded tree as [version, algorithm, key octets], with algorithm as [identifier,
     * parameters] and parameters starting with P then G. The version and identifier are never
     * checked.
     */
    private PrivateKey dhPrivateKeyFromPKCS8(byte []keyEncoding) throws InvalidKeySpecException {
        Object[] privateKeyInfo;
        try {
            privateKeyInfo = (Object[]) ASN1Decoder.getDecoded(keyEncoding);
        } catch (ASN1Exception e) {
            throw new InvalidKeySpecException();
        }
        
        Object[] privateKeyAlgorithm = (Object[]) privateKeyInfo[1];
        Object[] parameters = (Object[]) privateKeyAlgorithm[1];
        BigInteger P = (BigInteger) parameters[0];
        BigInteger G = (BigInteger) parameters[1];
        // The private key octets hold the DER encoding of the INTEGER X, which is decoded and
        // passed like P and G.
        byte[] privateKeyBytes;
        try {
            privateKeyBytes = ((BigInteger) ASN1Decoder.getDecoded((byte[]) privateKeyInfo[2])).toByteArray();
        } catch (ASN1Exception e) {
            throw new InvalidKeySpecException();
        }
        CL3 CL3PrivateKey = CL3.dhGetPrivateKeyFromComponents(G.toByteArray(), P.toByteArray(), privateKeyBytes);
        return new PrivateKeyDH(CL3PrivateKey);
    }
    
    /**
     * Same dispatch as engineGeneratePrivate, for DHPublicKeySpec and X.509 bytes. CL3 and ASN.1
     * failures keep their message in the InvalidKeySpecException, while structural runtime
     * failures in the X.509 path are rethrown without one.
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
        try {
            if (spec instanceof DHPublicKeySpec) {
                DHPublicKeySpec dhSpec = (DHPublicKeySpec) spec;
                CL3 CL3PublicKey = CL3.dhGetPublicKeyFromComponents(dhSpec.getG().toByteArray(), dhSpec.getP().toByteArray(), dhSpec.getY().toByteArray());
    			return new PublicKeyDH(CL3PublicKey);
            }

            if (spec instanceof X509EncodedKeySpec) {
                byte[] encoded = ((X509EncodedKeySpec) spec).getEncoded();
                try {
                    return dhPublicKeyFromSPKI(encoded);
                } catch (RuntimeException e) {
                    throw new InvalidKeySpecException();
                }
            }
        }
        catch (CL3Exception cle) {
            throw new InvalidKeySpecException(cle.getMessage());
        }
        catch (ASN1Exception ae) {
            throw new InvalidKeySpecException(ae.getMessage());
        }
        throw new InvalidKeySpecException();
    }
    
    /**
     * Walks SubjectPublicKeyInfo as [algorithm, BIT STRING], taking P and G from the first two
     * algorithm parameters. This is the same nesting PublicKeyDH.toASN1Node builds.
     */
    private PublicKey dhPublicKeyFromSPKI(byte []spki) throws ASN1Exception {
        Object []spkiDecoded = (Object []) ASN1Decoder.getDecoded(spki);
        Object []spkiAlgorithm = (Object []) spkiDecoded[0];
        Object []spkiParams = (Object []) spkiAlgorithm[1];
        BigInteger P = (BigInteger) spkiParams[0];
        BigInteger G = (BigInteger) spkiParams[1];
        // The BIT STRING payload is the DER encoding of the INTEGER Y, which is decoded and passed
        // like P and G.
        byte []spkiPublicKey = ((BigInteger) ASN1Decoder.getDecoded(((ASN1Decoder.BitString)spkiDecoded[1]).data)).toByteArray();
        CL3 CL3PublicKey = CL3.dhGetPublicKeyFromComponents(G.toByteArray(), P.toByteArray(), spkiPublicKey);
        return new PublicKeyDH(CL3PublicKey);
    }
    
    /**
     * Works for any DHPublicKey or DHPrivateKey, not only this provider's. The requested class is
     * compared with ==, so a subclass of a spec class is rejected. The spec constructors take the
     * key value first, then P, then G.
     */
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
        if (key instanceof DHPublicKey) {
            if (spec == DHPublicKeySpec.class) {
                DHPublicKey pubKey = (DHPublicKey) key;
                DHParameterSpec paramSpec = pubKey.getParams();
                return new DHPublicKeySpec(pubKey.getY(), paramSpec.getP(), paramSpec.getG());
            }
            if (spec == X509EncodedKeySpec.class) {
                DHPublicKey pubkey = (DHPublicKey) key;
                return new X509EncodedKeySpec(pubkey.getEncoded());
            }
            throw new InvalidKeySpecException();
        }
        if (key instanceof DHPrivateKey) {
            if (spec == DHPrivateKeySpec.class) {
                DHPrivateKey privKey = (DHPrivateKey) key;
                DHParameterSpec paramSpec = privKey.getParams();
                return new DHPrivateKeySpec(privKey.getX(), paramSpec.getP(), paramSpec.getG());
            }
            if (spec == PKCS8EncodedKeySpec.class) {
                DHPrivateKey dhKey = (DHPrivateKey) key;
                return new PKCS8EncodedKeySpec(dhKey.getEncoded());
            }
            throw new InvalidKeySpecException();
        }
        throw new InvalidKeySpecException();
    }
    
    /**
     * Rebuilds a CL3 handle from the components of any DH key, so keys from other providers become
     * PublicKeyDH or PrivateKeyDH. The public branch is tested first, so a key implementing both
     * interfaces becomes public. Non-DH keys and null get InvalidKeyException.
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        try {
            if (key instanceof DHPublicKey) {
                DHPublicKey pubKey = (DHPublicKey) key;
                DHParameterSpec paramSpec = pubKey.getParams();
                CL3 pubKeyCL3 = CL3.dhGetPublicKeyFromComponents(paramSpec.getG().toByteArray(), paramSpec.getP().toByteArray(), pubKey.getY().toByteArray());
                return new PublicKeyDH(pubKeyCL3);
            }
            if (key instanceof DHPrivateKey) {
                DHPrivateKey privKey = (DHPrivateKey) key;
                DHParameterSpec paramSpec = privKey.getParams();
                CL3 privKeyCL3 = CL3.dhGetPrivateKeyFromComponents(paramSpec.getG().toByteArray(), paramSpec.getP().toByteArray(), privKey.getX().toByteArray());
                return new PrivateKeyDH(privKeyCL3);
            }
        }
        catch (CL3Exception cle) {
            throw new InvalidKeyException(cle.getMessage());
        }
        throw new InvalidKeyException();
    }
    
}
