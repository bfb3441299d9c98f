package com.ibm.j9.jce.provider;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public abstract class AsymmetricCipherSpi extends CipherSpiJ9 {
    protected byte[] initializationVector = null;
    protected byte[] workingIV = null;
    private byte[] unprocessedBuffer = new byte[0];

    protected int getDefaultPadding()
    {
        return 3;
    }

    protected int getModeID(String mode)
    {
        if(mode.equalsIgnoreCase("ECB"))
            return 1;

        if(mode.equalsIgnoreCase("NONE"))
            return 1;

        return -1;
    }

    protected int engineGetBlockSize() {
        return 0;
    }

    protected int engineGetOutputSize(int inputLength) {
        validateState();
        
        // Output is always sized to one modulus, whatever the input length.
        return getMaximumEncryptedSize();
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected java.security.AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opMode, java.security.Key key, java.security.SecureRandom random) throws java.security.InvalidKeyException {
        initForOperation(opMode, key, random);
    }

    protected void engineInit(int opMode, java.security.Key key, java.security.spec.AlgorithmParameterSpec params, java.security.SecureRandom random) 
   		throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException 
    {
        engineInit(opMode, key, random);
    }

    protected void engineInit(int opMode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random) 
   		throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException 
    {
        engineInit(opMode, key, random);
    }

    protected byte[] engineUpdate(byte[] input, int start, int inputLen) 
    {
        validateState();
        
        if(inputLen < 0)
            throw new IllegalArgumentException();
            
        try 
        {
            // A null output is fine because update only buffers and never writes output.
            engineUpdate(input, start, inputLen, null, 0);
        } 
        catch(javax.crypto.ShortBufferException se) 
        {
            // this will never happen
            throw new InternalError();
        }
        
        return null;
    }

    protected int engineUpdate(byte[] input, int start, int inputLen, byte[] output, int outputStart) 
   		throws javax.crypto.ShortBufferException 
    {
        validateState();
       
        if((input == null) || (start < 0) || (inputLen < 0) || (outputStart < 0))
            throw new IllegalArgumentException();
        
        // for RSA, update should buffer data until doFinal is called
        byte[] newUnprocessedBuffer = new byte[unprocessedBuffer.length + inputLen];
        System.arraycopy(unprocessedBuffer, 0, newUnprocessedBuffer, 0, unprocessedBuffer.length);
        System.arraycopy(input, start, newUnprocessedBuffer, unprocessedBuffer.length, inputLen);
        
        unprocessedBuffer = newUnprocessedBuffer;
        return 0;
    }

    protected byte[] engineDoFinal(byte[] input, int start, int inputLen) 
   		throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException 
    { 
        validateState();
        
        /* 
        * RSA cipher can only process up to the maximum size of the key,
        * so the output is sized to the maximum encrypted size
        */
        byte[] output = new byte[engineGetOutputSize(inputLen)];
       
        int bytesProcessed = 0;
       	try 
       	{
            bytesProcessed = engineDoFinal(input, start, inputLen, output, 0);
        }
       	catch(javax.crypto.ShortBufferException se) 
       	{
            // this should never happen
            throw new InternalError();
        }

        // A zero-length result is returned as null rather than an empty array.
        if(bytesProcessed == 0)
            return null;

        if(bytesProcessed < output.length) 
        {
            byte[] buffer = new byte[bytesProcessed];
            System.arraycopy(output, 0, buffer, 0, bytesProcessed);
            return buffer;
        } 
        else
            return output;
    }

     protected int engineDoFinal(byte[] input, int start, int inputLen, byte[] output, int outputStart) 
   		 throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException 
     {
        validateState();
        if((start < 0) || (inputLen < 0) || (output == null) || (outputStart < 0))
            throw new IllegalArgumentException();

        // output buffer must hold the maximum encrypted size; checked before the input is
        // buffered, so a retry with a larger buffer takes the input once
        if((output.length - outputStart) < engineGetOutputSize(inputLen))
            throw new javax.crypto.ShortBufferException();

        if(input != null) 
        {
            engineUpdate(input, start, inputLen, output, outputStart);
        }
        // Size limits are checked only when encrypting; decrypt input goes to process unchecked.
        if (operationMode == Cipher.ENCRYPT_MODE)
        {
            // Max size check, 
            if(unprocessedBuffer.length > getMaximumMessageSize())
                throw new IllegalBlockSizeException(Msg.getString("K0389"));
    
            // now check that it's not smaller than minimum message size
            if (unprocessedBuffer.length < getMinimumMessageSize())
                throw new IllegalBlockSizeException(Msg.getString("K037f"));
        }

        // The buffered input is cleared right after processing; the key handle stays, so the
        // cipher can be used again as it was initialised.
        int length = process(unprocessedBuffer, unprocessedBuffer.length, output, outputStart);
        
        // init unprocessed buffer
        unprocessedBuffer = new byte[0];
        
        // A -1 is reported as bad padding, with its own message for each direction.
        if ((operationMode == Cipher.DECRYPT_MODE) && (length == -1))
            throw new javax.crypto.BadPaddingException(Msg.getString("K035b")); 
        if ((operationMode == Cipher.ENCRYPT_MODE) && (length == -1))
            throw new javax.crypto.BadPaddingException(Msg.getString("K035c"));
        
        return length;
    }

    protected void reset() 
    {
        // algorithmSpecificReset runs after the buffer is cleared; for RSA it drops the imported
        // key handle.
        unprocessedBuffer = new byte[0];
        algorithmSpecificReset();
    }

    protected abstract int process(byte[] input, int inputLen, byte[] output, int outputStart);
    
    protected abstract void algorithmSpecificReset();
    
    protected abstract int getMaximumEncryptedSize();
    
    protected abstract int getMaximumMessageSize();
    
    protected abstract int getMinimumMessageSize();
}
