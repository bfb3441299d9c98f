/*
 * Runs AES through CL3. On its first call, update builds a CL3Key from the SecretKeyAES material
 * and then reuses it for every chunk it passes to AESCipher.aes. algorithmSpecificReset drops the
 * key so the next update builds it again.
 */
package com.ibm.j9.jce.provider;

import com.ibm.j9.bluez.crypto.AESCipher;
import com.ibm.j9.bluez.crypto.CL3Key;

public class BlockCipherAES extends BlockCipherSpi {
    private CL3Key cl3KeyHandle = null;

    /**
     * The cast relies on validateKeyType having accepted only SecretKeyAES. blockSizeBytes is
     * passed when the key is built.
     */
    protected void update(java.security.Key k, int mode, byte[] iv, int ivOff, byte[] data, int off, byte[] to, int pos, int len) {
        if (cl3KeyHandle == null) {
            SecretKeyAES key = (SecretKeyAES) k;
            cl3KeyHandle = AESCipher.aesKey(key.keyMaterial, 0, key.keyMaterial.length, blockSizeBytes);
        }
        AESCipher.aes(cl3KeyHandle, mode, iv, ivOff, data, off, to, pos, len);
    }

    protected void algorithmSpecificReset() {
        cl3KeyHandle = null;       
    }

    protected int getDefaultBlockSizeInBytes()
    {
        return 16;
    }

    protected boolean isValidBlockSize(int blockSizeInBytes)
    {
        switch (blockSizeInBytes) {
            case 16: // 128-bit
            case 24: // 192-bit
            case 32: // 256-bit
                return true;
            default:
                return false;
        }
    }

    protected String getAlgorithmName()
    {
        return "AES";
    }

    protected String getProviderID()
    {
        return "J9JCE";
    }

    protected boolean validateKeyType(java.security.Key key)
    {
        return key instanceof SecretKeyAES;
    }

    /**
     * Key lengths pass the same 16, 24 or 32 test as block sizes.
     */
    protected boolean validateKeyLength(int keyLength)
    {
        return isValidBlockSize(keyLength);

    }
}
