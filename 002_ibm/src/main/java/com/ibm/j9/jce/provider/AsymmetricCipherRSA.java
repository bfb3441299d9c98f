/*
 * Runs RSA through the CL3 library. validateKey imports an RSA public or private key into a CL3
 * handle. process then chooses encryption, signing, signature recovery or decryption from the
 * cipher mode and the key kind, and passes format bits taken from the padding ID. The size methods
 * read the modulus size from the same handle and feed the length checks of AsymmetricCipherSpi.
 * algorithmSpecificReset clears the handle, so process returns -1 until validateKey runs again.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.CL3;
import com.ibm.j9.bluez.crypto.CL3Exception;
import com.ibm.j9.bluez.crypto.RSACipher;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class AsymmetricCipherRSA extends AsymmetricCipherSpi 
{
    /**
     * Set by validateKey and cleared by algorithmSpecificReset, and every size and process call
     * depends on it.
     */
    private CL3 cl3KeyHandle = null;
    
    /**
     * These are internal codes that getRSAMode returns and process switches on, with -1 for an
     * unsupported combination.
     */
    private static final int RSA_ENCRYPT = 1;
    
    private static final int RSA_DECRYPT = 2;
    
    private static final int RSA_SIGN = 3;
    
    private static final int RSA_VERIFY = 4;
    
    private static final int RSA_UNKNOWN_MODE = -1;

    /**
     * Matches case-insensitively, and both PKCS1 spellings give the same ID. process and the size
     * methods compare paddingMode against these IDs.
     */
    protected int getPaddingID(String padding)
    {
        if(padding.equalsIgnoreCase("OAEP"))
            return 4;

        if(padding.equalsIgnoreCase("PKCS1"))        
            return 3;        

        if(padding.equalsIgnoreCase("PKCS1Padding"))    
            return 3;
        
        if(padding.equalsIgnoreCase("NoPadding"))    
            return 2;

        return -1;
    }

    /**
     * Returns the bytes written, or -1 when there is no key, the padding is unknown, the mode is
     * unsupported, the length is wrong or CL3 throws. The superclass reports -1 as
     * BadPaddingException.
     */
    protected int process(byte[] input, int inputLen, byte[] output, int outputStart) {
        if (cl3KeyHandle == null)
        {
            // no key has been imported
            return -1;
        }
        int length = 0; 
        int format = 0;
        // The padding ID selects the format bits that every RSACipher call receives, and an
        // unknown ID stops processing.
        switch (paddingMode) {
            case 3: format |= 0x20; break;
            case 4: format |= 0x60; break;
            case 2: format |= 0; break;
            default: return -1;
        }
        int rsaMode = getRSAMode();
        try {
            switch(rsaMode) {
                case RSA_ENCRYPT:
                    length = RSACipher.rsaEncrypt(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
                    // Encryption and signing must fill exactly one modulus-size block, so with
                    // getSize 128 any length other than 128 becomes -1.
                    if (length != CL3.getSize(cl3KeyHandle)) {
                        length = -1;
                    }
                    break;
                case RSA_DECRYPT:
                    length = RSACipher.rsaDecrypt(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
                    // Decryption and signature recovery give variable-length output, so only a
                    // negative length counts as failure.
                    if (length < 0) {
                        length = -1;
                    }
                    break;
                case RSA_SIGN:
                    length = RSACipher.rsaSign(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
                    if (length != CL3.getSize(cl3KeyHandle)) {
                        length = -1;
                    }
                    break;
                case RSA_VERIFY:
                    length = RSACipher.rsaDecryptSignature(cl3KeyHandle, format, null, input, 0, inputLen, output, outputStart);
                    if (length < 0) {
                        length = -1;
                    }
                    break;
                default:
                    length = -1;
            }
        } catch (CL3Exception e) {
            length = -1;
        }
        
        return length;
    }

    /**
     * Encrypting with a public key encrypts and encrypting with a private key signs. Decrypting
     * with a public key recovers a signature and decrypting with a private key decrypts.
     */
    private int getRSAMode() {        
        // check for encryption mode
        if (operationMode == Cipher.ENCRYPT_MODE && cipherKey instanceof PublicKey) {
            return RSA_ENCRYPT;
        } else if (operationMode == Cipher.ENCRYPT_MODE && cipherKey instanceof PrivateKey) {
            return RSA_SIGN;
        } else if (operationMode == Cipher.DECRYPT_MODE && cipherKey instanceof PublicKey) {
            return RSA_VERIFY;
        } else if (operationMode == Cipher.DECRYPT_MODE && cipherKey instanceof PrivateKey) {
            return RSA_DECRYPT;
        }
        // any other combination is not supported
        return RSA_UNKNOWN_MODE;
    }
    
    /**
     *    validate the key
     */
    protected java.security.Key validateKey(java.security.Key k, int opMode) throws java.security.InvalidKeyException 
    {
        try 
     	{
            if (k instanceof java.security.interfaces.RSAPublicKey) 
           	{
                // The key's encoded form is imported with type code 3 for public keys and 2 for
                // private keys.
                cl3KeyHandle = CL3.importKey(3, k.getEncoded(), 0, k.getEncoded().length);
            }
           	else if (k instanceof java.security.interfaces.RSAPrivateKey) 
           	{
                cl3KeyHandle = CL3.importKey(2, k.getEncoded(), 0, k.getEncoded().length);
            }
        } 
        catch (CL3Exception ex) 
        {
            // A CL3 import failure and a missing handle both raise the same InvalidKeyException.
            throw new java.security.InvalidKeyException(Msg.getString("K0360"));
        }
        
        if (cl3KeyHandle == null)
        {            
            throw new java.security.InvalidKeyException(Msg.getString("K0360"));
        }
        
        return k;
    }

    /**
     * releases the key handle
     */
    protected void algorithmSpecificReset() 
    {
        cl3KeyHandle = null;
    }

    /**
     * returns the maximum encrypted size
     */
    protected int getMaximumEncryptedSize() 
    {
        if (cl3KeyHandle != null) 
        {
            return CL3.getSize(cl3KeyHandle);
        }
        
        return 0;
    }

    /**
     * returns the maximum message size
     */
    protected int getMaximumMessageSize()
   	{
        if (cl3KeyHandle == null) 
        {
            return 0;
        }

        switch (paddingMode) 
        {
            // PKCS1 leaves 11 bytes for padding, so a 128-byte modulus allows a message of up to
            // 117 bytes.
            case 3: return CL3.getSize(cl3KeyHandle) - 11;
            case 4: 
            {
                //Optimal Asymmetric Encryption Padding (OAEP)
                int hashLength = 20;
                // With a 20-byte hash, OAEP allows 128 - 40 - 2 = 86 bytes for a 128-byte modulus.
                return CL3.getSize(cl3KeyHandle) - 2*hashLength - 2; 
            
            }
            // NoPadding, and any other ID, allows the full modulus size.
            default: 
            {                
                return CL3.getSize(cl3KeyHandle);
            }
        }
    }

    /**
     * returns the minimum message size
     */
    protected int getMinimumMessageSize() 
    {
        // Only NoPadding sets a minimum. Together with the maximum, unpadded input must be exactly
        // the modulus size, for example 128 bytes.
        if ((cl3KeyHandle != null) && (paddingMode == 2)) 
        {
            return CL3.getSize(cl3KeyHandle);
        }
        
        return 0;
    }
}
