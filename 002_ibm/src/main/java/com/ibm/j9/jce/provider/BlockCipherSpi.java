/*
 * Shared engine behind the provider's block ciphers. Subclasses supply a one-call native
 * transform, their block sizes, key checks and the names used to look up parameters. This class
 * buffers input across update calls, cuts it into whole blocks and applies padding at doFinal. ECB
 * and CBC blocks go to the subclass transform together with workingIV, while CFB is built here by
 * encrypting feedback blocks and XORing them with the data. engineSetMode must run before init,
 * because IV lengths are checked against blockSizeBytes.
 */
package com.ibm.j9.jce.provider;

import com.ibm.oti.util.ASN1Decoder;
import com.ibm.oti.util.ASN1Encoder;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlockCipherSpi extends CipherSpiJ9 {
	/**
	 * Length of every accepted mode name. Any characters past it are read as a feedback size in
	 * bits.
	 */
	private final static int SUPPORTED_MODE_NAME_LEN = 3;
	private final static int BYTE_SIZE_BITS = 8;
	
	/**
	 * Starts at the subclass default. engineSetMode may replace it with a parsed size, such as 8
	 * for CFB64. Every chunking, padding and IV-length check uses this value.
	 */
	protected int blockSizeBytes = getDefaultBlockSizeInBytes();
	protected byte[] initializationVector = null;
	/**
	 * Copy of the IV that chaining advances between calls. reset copies initializationVector back
	 * into it, so each message restarts from the same IV.
	 */
	protected byte[] workingIV = null;
	/**
	 * Input not yet processed: either a tail shorter than a block or, when decrypting with
	 * padding, a whole held-back last block. It is never null, and reset empties it.
	 */
	private byte[] unprocessedBuffer = new byte[0];

	// CBC = 0, ECB = 1, CFB = 2
	protected int getModeID(String mode) {
		// Names are compared ignoring case. Anything else, including a name with a size suffix
		// such as CFB64, gives -1.
		if (mode.equalsIgnoreCase("CBC")) {
			return 0;
		}
		if (mode.equalsIgnoreCase("ECB")) {
			return 1;
		}
		if (mode.equalsIgnoreCase("CFB")) {
			return 2;
		}
		return -1;
	}

	protected abstract void update(Key key, int operation, byte[] iv,
			int iv_off, byte[] in, int in_off, byte[] out, int out_off, int len);

	protected abstract int getDefaultBlockSizeInBytes();

	protected abstract boolean isValidBlockSize(int blockSize);
	
	protected abstract boolean validateKeyLength(int keyLength);
	
	protected abstract boolean validateKeyType(Key key);
	
	protected abstract void algorithmSpecificReset();
	
	protected abstract String getAlgorithmName();
	
	protected abstract String getProviderID();	
	
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {		
		super.engineSetMode(mode);
				
		try {
			// A name longer than three characters carries a bit size right after the mode name,
			// e.g. "CFB64" gives 64 bits = 8 bytes; a non-numeric suffix becomes
			// NoSuchAlgorithmException.
			if (mode.length() > SUPPORTED_MODE_NAME_LEN) {
				String blockSizeStr = mode.substring(SUPPORTED_MODE_NAME_LEN);
				int blockSize = Integer.parseInt(blockSizeStr);
				// Bits are divided by 8 with truncation, so CFB60 asks for 7 bytes and an 8-byte
				// cipher rejects it.
				if (!isValidBlockSize(blockSize / BYTE_SIZE_BITS))
					throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));				
				else
					blockSizeBytes = blockSize/BYTE_SIZE_BITS;				
			} else {
				// A plain name puts the block size back to the default, undoing an earlier
				// suffixed mode.
				blockSizeBytes = getDefaultBlockSizeInBytes();
			}
		} catch (NumberFormatException nfe) {
			throw new NoSuchAlgorithmException(Msg.getString("JCP008", mode));
		}			
	}

	protected int engineGetBlockSize() {
		return blockSizeBytes;
	}

	protected int engineGetOutputSize(int inputLen) {
		validateState();
		int overallInputLength = unprocessedBuffer.length + inputLen;
		// Counts the whole blocks needed to cover all input, rounding up. For example, 3 buffered
		// bytes plus 13 new give 16, and (16-1)/8+1 = 2 blocks. An empty total still gives
		// (0-1)/8+1 = 1 block, because integer division truncates toward zero.
		int outputBlocks = ((overallInputLength - 1) / blockSizeBytes) + 1;
		// Cases 1 and 3 are the encrypting side, which may add padding. Cases 2 and 4 return the
		// rounded-up size as an upper bound.
		switch (operationMode) {
			case 1:
			case 3:
								
				// SSL and PKCS5 padding add at least one byte, so block-aligned input needs an extra block
				if (paddingMode == 2) {
					return (outputBlocks * blockSizeBytes);
				} else {								
					// In the 16-byte example, padding needs 24 bytes, while no padding needs only
					// 16.
					if ((overallInputLength % blockSizeBytes) == 0)
						return ((outputBlocks + 1) * blockSizeBytes);
					else
						return (outputBlocks * blockSizeBytes);
				}					
			case 2:
			case 4:

				return (outputBlocks * blockSizeBytes);
				
			default: 
				throw new InternalError();
		} 
	}

	protected byte[] engineGetIV() {
		if (initializationVector == null) {
			return null;
		}
		// Returns a copy, so a caller that changes the array cannot alter the stored IV. The
		// result is null until an IV has been set or generated.
		byte[] IVCopy = new byte[blockSizeBytes];
		System.arraycopy(initializationVector, 0, IVCopy, 0, blockSizeBytes);
		return IVCopy;
	}

	protected AlgorithmParameters engineGetParameters() {
		return getParameters();
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
		// This overload takes no IV, so it refuses decryption (opmode 2) outside ECB (feedbackMode
		// 1).
		if (opmode == 2 && feedbackMode != 1) {
			throw new InvalidKeyException("Decrypting in non ECB mode requires an IV for initialization");
		}
		initForOperation(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec aps, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {

		if (opmode == 2 && aps == null && feedbackMode != 1) {
			throw new InvalidAlgorithmParameterException("Decrypting in non ECB mode requires an IV for initialization");
		}
		
		if (aps != null) {
			// Only IvParameterSpec is accepted, and its IV must match the current block size
			// exactly. Set any size-suffixed mode before init.
			if (!(aps instanceof IvParameterSpec))
				throw new InvalidAlgorithmParameterException();
			
			byte[] IV = ((IvParameterSpec) aps).getIV();
			
			if ((IV != null) && (IV.length != blockSizeBytes))
				throw new InvalidAlgorithmParameterException();	
			
			setInitializationVector(IV);
		}
		
		initForOperation(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {

		if (opmode == 2 && params == null && feedbackMode != 1) {
			throw new InvalidAlgorithmParameterException("Decrypting in non ECB mode requires an IV for initialization");
		}
		
		if (params != null) {
			byte[] IV = null;
			
			try {
				// Reads the parameters' encoding as an ASN.1 value holding the raw IV bytes, which
				// is the same form getParameters writes.
				IV = (byte[]) ASN1Decoder.getDecoded(params.getEncoded());
			} catch (IOException ioe) {
				throw new InvalidAlgorithmParameterException(Msg.getString("JCP000")); 
			}
									
			// Unlike the spec overload, a missing IV here is an error.
			if ((IV == null) || (IV.length != blockSizeBytes))
				throw new InvalidAlgorithmParameterException(Msg.getString("JCP011"));	
			
			setInitializationVector(IV);
		}	
		
		initForOperation(opmode, key, random);	
	}

	protected byte[] engineUpdate(byte[] in, int off, int len) {
		validateState();

		if (len < 0)
			throw new IllegalArgumentException();
		
		// Sized by engineGetOutputSize, which is never smaller than the whole blocks engineUpdate
		// can emit. That is why a ShortBufferException here is treated as an internal error.
		byte[] out = new byte[engineGetOutputSize(len)];
		
		int bytesWrittenToOutput = 0;
		
		try {
			bytesWrittenToOutput = engineUpdate(in, off, len, out, 0);
		} catch (ShortBufferException sbe) {
			throw new InternalError();
		}
		// Input that only filled the buffer yields null, not an empty array.
		if (bytesWrittenToOutput == 0)
			return null;
		
		// The array is trimmed because the estimate may count padding or a buffered tail. For
		// example, when encrypting 3 buffered plus 13 new bytes, the estimate is 24 but 16 bytes
		// are written.
		if (bytesWrittenToOutput < out.length) {
			byte[] out2 = new byte[bytesWrittenToOutput];
			System.arraycopy(out, 0, out2, 0, bytesWrittenToOutput);
			return out2;
		} else {
			return out;
		}
	}

	protected int engineUpdate(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws ShortBufferException {
		validateState();
		
		if (in == null && inOffset != 0 && inLen != 0)
			throw new IllegalArgumentException();
		
		// Negative offsets or lengths and a null output array are rejected before any state
		// changes.
		if ((inOffset < 0) || (inLen < 0) || (out == null) || (outOffset < 0))
			throw new IllegalArgumentException();
		
		int overallInputLength = unprocessedBuffer.length + inLen;
		// Splits all available bytes into whole blocks and a leftover. With 8-byte blocks, 3
		// buffered plus 13 new give 2 blocks and 0 left over.
		int outputLength = (overallInputLength / blockSizeBytes);
		int remainderLength = (overallInputLength % blockSizeBytes);
		
		//When decrypting with padding, hold back the last block
		//so that doFinal can remove the padding from it
		if (operationMode == 2 && paddingMode != 2 && remainderLength == 0) {
			if (outputLength > 0) {
				// In that example, decrypting with padding processes 1 block and keeps 8 bytes.
				// This way the last block, which carries the padding, always reaches finalDecrypt.
				outputLength--;
			}
			remainderLength += blockSizeBytes;				
		}
		
		// With no whole block to process, the input is appended to the buffer and 0 is returned,
		// and out is left untouched.
		if (outputLength == 0) {
			
			//add the data to be processed at a later time when 
			//subsequent engineUpdate or engineDoFinal calls are made
			if (inLen > 0) {
				byte[] NewUnprocessedBuffer = new byte[unprocessedBuffer.length + inLen];	
				System.arraycopy(unprocessedBuffer, 0, NewUnprocessedBuffer, 0, unprocessedBuffer.length);
				System.arraycopy(in, inOffset, NewUnprocessedBuffer, unprocessedBuffer.length, inLen);
				unprocessedBuffer = NewUnprocessedBuffer;
			}	
			
			//No data has been output at this point
			return outputLength;
		} else {
			
			// Checked before any copying, so a short output leaves the buffer and the IV
			// unchanged.
			if ((out.length - outOffset) < (outputLength * blockSizeBytes)) 
				throw new ShortBufferException();
			
			// Native operation code: 0 encrypts when operationMode is 1, and 1 is used otherwise.
			// These match the codes finalEncrypt and finalDecrypt pass for encryption and
			// decryption.
			int cl3OpMode = (operationMode == 1) ? 0 : 1;			
			byte[] unProcessedTemp = new byte[outputLength * blockSizeBytes];
			
			// Buffered bytes go first, then just enough new input to complete the blocks. In the
			// held-back example that is 3 old bytes and 5 new ones.
			System.arraycopy(unprocessedBuffer, 0, unProcessedTemp, 0, unprocessedBuffer.length);
			System.arraycopy(in, inOffset, unProcessedTemp, unprocessedBuffer.length, unProcessedTemp.length - unprocessedBuffer.length);
			// Position in the caller's input just past the bytes used, here inOffset + 5. The
			// following 8 bytes become the new buffer.
			int newInOffset = unProcessedTemp.length - unprocessedBuffer.length + inOffset;
			unprocessedBuffer = new byte[remainderLength];
			System.arraycopy(in, newInOffset, unprocessedBuffer, 0, remainderLength); 
				
			// CFB is driven one block at a time here, while other modes hand all blocks to the
			// subclass in one call.
			if (feedbackMode == 2) 
				updateCFB(cipherKey, cl3OpMode, workingIV, 0, unProcessedTemp, 0, out, outOffset, unProcessedTemp.length);
			else
				update(cipherKey, cl3OpMode, workingIV, 0, unProcessedTemp, 0, out, outOffset, unProcessedTemp.length);
			
			inOffset += unProcessedTemp.length;
			outOffset += unProcessedTemp.length; 
			
			// Always a whole number of blocks.
			return unProcessedTemp.length;
		}  
	}
	
	/**
	 * Full-block CFB. Block 0's keystream is the encryption of iv. Each later block's keystream is
	 * the encryption of the previous ciphertext block: the previous output when encrypting (mode
	 * 0), or the previous input otherwise. The keystream is written into out and then XORed with
	 * the input. len is consumed in whole blocks, so a partial tail must be filled to a block
	 * first.
	 */
	private void updateCFB(Key k, int mode, byte[] iv, int workingOffset, byte[] in, int in_off, byte[] out, int out_off, int len) {
		for (int i = 0; i < len/blockSizeBytes; i++) {
			if (i == 0) {
				// Always operation 0 with a null IV, because CFB uses the cipher's encryption in
				// both directions.
				update(k, 0, null, 0, iv, workingOffset, out, out_off, blockSizeBytes);				
			}			 
			else {
				if (mode == 0)
					update(k, 0, null, 0, out, out_off + (i -1) * blockSizeBytes, out, out_off + i * blockSizeBytes, blockSizeBytes);
				else
					update(k, 0, null, 0, in, in_off + (i -1) * blockSizeBytes, out, out_off + i * blockSizeBytes, blockSizeBytes);
			}
			
			xor(in, in_off + (i * blockSizeBytes), out, out_off + (i*blockSizeBytes)); 
			
			if (i == (len/blockSizeBytes) -1) {
				//last block, update the working initialization vector for subsequent calls
				if (mode == 0) {
					System.arraycopy(out, out_off + (i*blockSizeBytes), workingIV, 0, blockSizeBytes);
				} else {
					System.arraycopy(in, in_off + (i*blockSizeBytes), workingIV, 0, blockSizeBytes);					
				}				
			}
		} 
	}
	
	/**
	 * XORs one block of in into out in place, so out must already hold the keystream.
	 */
	private void xor(byte[] in, int in_off, byte[] out, int out_off) {
		for (int i = 0; i< blockSizeBytes; i++) {
			out[out_off+i] = (byte) (in[in_off+i] ^ out[out_off+i]); 
		}
	}
		
	protected byte[] engineDoFinal(byte[] in, int inOffset, int inLen) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
		
		validateState();
		
		if (inLen < 0)
			throw new IllegalArgumentException();
		
		byte[] out = new byte[engineGetOutputSize(inLen)];
		
		int bytesWrittenToOutput = 0;
		
		try {
			bytesWrittenToOutput = engineDoFinal(in, inOffset, inLen, out, 0); 
		} catch (ShortBufferException sbe) {
			throw new InternalError();
		}
		
		if (bytesWrittenToOutput == 0)
			return null;
		
		// When decrypting, the estimate includes the block that finalDecrypt strips padding from,
		// so the result is usually trimmed.
		if (bytesWrittenToOutput < out.length) {
			byte[] out2 = new byte[bytesWrittenToOutput];
			System.arraycopy(out, 0, out2, 0, bytesWrittenToOutput);
			return out2;
		} else {
			return out;
		}
	}

	protected int engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
		
		validateState();
		
		if (in == null && inOffset != 0 && inLen != 0)
			throw new IllegalArgumentException();
		
		if ((inOffset < 0) || (inLen < 0) || (out == null) || (outOffset < 0))
			throw new IllegalArgumentException();
		
		int bytesWrittenToOutput = 0;

		if (operationMode != 2) {
			// Encryption needs room for every padded block.
			if ((out.length - outOffset) < engineGetOutputSize(inLen)) 
				throw new ShortBufferException();
		} else {
			/* There should be at least one byte of padding.
	    		 * So the amount of buffer space to decrypt a block 
	    		 * will be less than the engineGetOutputSize().
	    		 */ 
			if ((out.length - outOffset) < (engineGetOutputSize(inLen) - engineGetBlockSize()))
				throw new ShortBufferException();
		} 
		 
		int overallInputLength = unprocessedBuffer.length + inLen;
		int remainder = (overallInputLength % blockSizeBytes);
		
		// CFB mode, doFinal input does not necessarily have to be multiple of blocksize
		if (feedbackMode != 2) {
			// Outside CFB, decryption needs whole blocks, and so does encryption without padding
			// (paddingMode 2).
			if (operationMode == 2 && remainder != 0)
				throw new IllegalBlockSizeException();
			if (operationMode == 1 && paddingMode == 2 && remainder != 0)
				throw new IllegalBlockSizeException();	
		} 
		
		// process all complete blocks of the input
		bytesWrittenToOutput = engineUpdate(in, inOffset, inLen, out, outOffset);

		// The final piece goes right after the blocks engineUpdate just wrote.
		int outLastChunkStart = outOffset + bytesWrittenToOutput;

		switch (operationMode) {
			case 1: 
				return finalEncrypt(out, bytesWrittenToOutput, outLastChunkStart);
			case 2:
				return finalDecrypt(out, bytesWrittenToOutput, outLastChunkStart);
			default: 
				throw new InternalError();
		} 
	}
	
	/**
	 * Pads the bytes engineUpdate left buffered and encrypts them after the full blocks.
	 */
	private int finalEncrypt(byte[] out, int bytesWrittenToOutput, int outLastChunkStart) {
    	byte[] rawData = unprocessedBuffer;
    	byte[] paddedData = getPaddedBlock(paddingMode, rawData);
    	
    	// Empty only when there is no padding and the message is block-aligned. In that case the
    	// count from the full blocks alone is returned.
    	if (paddedData.length == 0)
    		return bytesWrittenToOutput;
    	
    	if (feedbackMode == 2) {
    		byte[] paddedData2 = paddedData;
    		// In CFB without padding the tail can be short, so it is zero-filled to a block for
    		// updateCFB. Only paddedData.length bytes are counted.
    		if (paddedData.length < blockSizeBytes) {
    			paddedData2 = new byte[blockSizeBytes];
    			System.arraycopy(paddedData, 0, paddedData2, 0, paddedData.length);
    		}
    		updateCFB(cipherKey, 0, workingIV, 0, paddedData2, 0, out, outLastChunkStart, paddedData2.length);
    	} else {
	    	update(cipherKey, 0, workingIV, 0, paddedData, 0, out, outLastChunkStart, paddedData.length);
    	}
    	
    	// Reinitialize the IV and clear the buffered input
		reset();
		
    	return bytesWrittenToOutput + paddedData.length;
	}
	
	/**
	 * Decrypts the held-back data into temp, strips its padding and appends the result after the
	 * full blocks.
	 */
	private int finalDecrypt(byte[] out, int bytesWrittenToOutput, int outLastChunkStart) throws BadPaddingException, ShortBufferException {
		if (unprocessedBuffer.length == 0)
			return bytesWrittenToOutput;
		
    	// One block is enough: outside CFB the buffer here is exactly one held-back block, and in
    	// CFB it is at most one block.
    	byte[] temp = new byte[blockSizeBytes];
    	
    	if (feedbackMode == 2) {
    		
    		byte[] unprocessedBuffer2 = unprocessedBuffer;
    		if (unprocessedBuffer.length < blockSizeBytes) {
    			unprocessedBuffer2 = new byte[blockSizeBytes];
    			System.arraycopy(unprocessedBuffer, 0, unprocessedBuffer2, 0, unprocessedBuffer.length);    			
    		}
    			
    		updateCFB(cipherKey, 0, workingIV, 0, unprocessedBuffer2, 0, temp, 0, unprocessedBuffer2.length);
    		
    	} else {
	    	update(cipherKey, 1, workingIV, 0, unprocessedBuffer, 0, temp, 0, unprocessedBuffer.length);
    	}
    	
    	// cfbLength lets unpadded CFB trim the zero-filled tail back to the buffered count, so 5
    	// buffered bytes give 5 bytes out.
    	byte[] unPadded = getUnpaddedBlock(paddingMode, temp, unprocessedBuffer.length);
    	
    	// Checked here because the doFinal precheck allowed one block less than the estimate.
    	if (out.length - outLastChunkStart < unPadded.length)
    		throw new ShortBufferException();
    	
    	System.arraycopy(unPadded, 0, out, outLastChunkStart, unPadded.length);
    	
    	//reset needs to be called since this is a call to doFinal and IV needs to be reinitialized 
    	reset();
    	
    	return bytesWrittenToOutput + unPadded.length;		
	}

	private byte[] getPaddedBlock(int padType, byte[] block) {
	
		switch (padType) {
			case 0: 
				// Type 0 is SSL padding and type 1 is PKCS5. Type 2 means no padding and returns
				// the data unchanged.
				return Util.padSSL(block, 0, block.length, blockSizeBytes);
			case 1: 
				return Util.padPKCS5(block, 0, block.length, blockSizeBytes);
			case 2: 
				return block;
			default: 
				throw new IllegalArgumentException(Msg.getString("JCP009", padType));
		} 
	}
	
	private byte[] getUnpaddedBlock(int padType, byte[] block, int cfbLength) throws BadPaddingException {

		byte[] unpaddedBlock = null;
		
		try {
			switch (padType) {
				case 0: 
					unpaddedBlock = Util.unpadSSL(block, blockSizeBytes);
					break;
				case 1: 
					unpaddedBlock = Util.unpadPKCS5(block, blockSizeBytes);
					break;
				case 2: 
					// do not unpad for CFB mode, length can vary
					if (feedbackMode == 2) {
						unpaddedBlock = new byte[cfbLength];
						System.arraycopy(block, 0, unpaddedBlock, 0, cfbLength);
					} else {
						unpaddedBlock = block;
					}
					break;
					
				default: 
					throw new IllegalArgumentException(Msg.getString("JCP009", padType));
			} 
		} catch (IOException e) {
			// An IOException from a padding decoder is reported as BadPaddingException.
			throw new BadPaddingException();
		}	
		return unpaddedBlock;
	}

	public void reset() {
		// ECB has no IV, so only the chained modes touch it.
		if (feedbackMode != 1) {
			if (initializationVector == null) {
				// Generate new IV because none was given
				byte[] IV = new byte[blockSizeBytes];
				randomSource.nextBytes(IV);
				setInitializationVector(IV);
			} else {
				// Restores the chain to the stored IV.
				System.arraycopy(initializationVector, 0, workingIV, 0, initializationVector.length);
			}				
		}
		unprocessedBuffer = new byte[0];
		algorithmSpecificReset();
	}

	protected void setInitializationVector(byte[] IV) {
		if (IV == null) {
			initializationVector = null;
			workingIV = null;
		} else {
			// Makes two separate copies of the first blockSizeBytes bytes. workingIV is advanced
			// by chaining, while initializationVector keeps the value used by engineGetIV,
			// getParameters and reset. An array shorter than the block size throws
			// ArrayIndexOutOfBoundsException.
			initializationVector = new byte[blockSizeBytes];
			System.arraycopy(IV, 0, initializationVector, 0, blockSizeBytes);
			workingIV = new byte[blockSizeBytes];
			System.arraycopy(IV, 0, workingIV, 0, blockSizeBytes);
		}
	}

	protected AlgorithmParameters getParameters() {
		if (initializationVector == null) {
			return null;
		}
		AlgorithmParameters AP = null;
		try {
			// Looks up this algorithm's parameter class from the provider by its ID, then
			// initializes it with the ASN.1-encoded IV. A lookup or encoding failure returns null
			// instead of throwing.
			AP = AlgorithmParameters.getInstance(getAlgorithmName(), getProviderID());
		} catch (NoSuchAlgorithmException nsae) {
			return null;
		} catch (NoSuchProviderException nspe) {
			return null;
		}
		try {
			AP.init(ASN1Encoder.getEncoding(initializationVector));
		} catch (IOException ioe) {
			return null;
		}
		return AP;
	}

	protected Key validateKey(Key key, int desiredKeyType) throws InvalidKeyException {
		byte[] keyBytes = key.getEncoded();
		// Only RAW-encoded keys are accepted. The subclass checks the byte length before any
		// conversion.
		if (!"RAW".equals(key.getFormat()) || (keyBytes == null)) {
			throw new InvalidKeyException(Msg.getString("K0360"));
		}
		if (!validateKeyLength(keyBytes.length)) {
			throw new InvalidKeyException(Msg.getString("K0351"));
		}
		// A generic SecretKeySpec is converted into this algorithm's key class through a
		// SecretKeyFactory from whichever installed provider supplies one. That result is returned
		// without the type check below.
		if (key instanceof SecretKeySpec) {
			SecretKeyFactory SKF = null;
			
			try {
				SKF = SecretKeyFactory.getInstance(getAlgorithmName());
			} catch (java.security.NoSuchAlgorithmException NSA) {
				throw new InvalidKeyException(Msg.getString("K03b5", getAlgorithmName()));
			}
			
			try {
				return SKF.generateSecret((KeySpec) key);
			} catch (InvalidKeySpecException IKS) {
				throw new InvalidKeyException(IKS.getMessage());
			}
		}
		// Any other key must already be the subclass's own key class.
		if (!validateKeyType(key)) {
			throw new InvalidKeyException(key.getClass().getName());
		}
		return key;
	}	
}
