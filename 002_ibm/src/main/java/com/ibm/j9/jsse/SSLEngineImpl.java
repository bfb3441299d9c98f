package com.ibm.j9.jsse;

import com.ibm.j9.jsse.support.Msg;
import com.ibm.j9.ssl.CipherSpec;
import com.ibm.j9.ssl.ConnectionState;
import com.ibm.j9.ssl.HandshakeMessage;
import com.ibm.j9.ssl.HandshakeSocket;
import com.ibm.j9.ssl.J9ProtocolException;
import com.ibm.j9.ssl.J9SSLContext;
import com.ibm.j9.ssl.Record;
import com.ibm.j9.ssl.SSLEngineHandshakeHandler;
import com.ibm.j9.ssl.SSLProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

/**
 * Implement SSLEngine for the IBM SDK. <br>
 * An SSLEngine usually does not have to worry about blocking. All operations are
 * assumed to complete without blocking because the underlying I/O is performed
 * using mediums like ByteBuffers
 * 
 * Implementation of SSLEngine interface, which implements the actual logic
 * of the J9Engine implementation.
 * 
 * This implementation is based on an API that involves plain text input
 * and output buffers and encrypted input and output buffers
 */
public class SSLEngineImpl extends SSLEngine implements HandshakeSocket {
    
	private J9SSLContext sslContext;
    private boolean useClientMode;
    private boolean clientServerModeSet;
    private boolean needClientAuth;
    private boolean wantClientAuth;
    private String[] enabledProtocols;
    private String[] enabledCipherSuites;	
        
	SSLEngineHandshakeHandler handshakeHandler;	
	HandshakeStatus handshakeStatus;
	private boolean initialHandshakeDataSent;
    AccessControlContext accessControlContext = AccessController.getContext();
    Runnable delegatedTask;
            
	private boolean isConnected;
	private boolean closeMessageReceived;
	private boolean isInboundDone;
	private boolean isOutboundDone;
	private byte[] alertData;
	
    private static final SSLSession NULL_SSL_SESSION = new SSLSession(null, null);		

    private static final boolean DEBUG = false;
    
    /** 
     * Protected constructor for SSLEngineImpl.
     * 
     * @param   context
     *          <code> J9SSLContext </code> instance.
     */
    protected SSLEngineImpl(J9SSLContext context, String host, int port) {        
        super(host, port);
        sslContext = context;
        setEnableSessionCreation(true);
        handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
        enabledCipherSuites = CipherSpec.SUPPORTED_SPEC_IDS; 
    }

    /**
     * Starts handshaking and sets handshake status. If the SSL was configured for client mode,
     * the <code>handshakeStatus</code> is set to <code>HandshakeStatus.NEED_WRAP</code>, 
     * otherwise it is set to <code>HandshakeStatus.NEED_UNWRAP</code>.     
     * @throws SSLException 
     */
    public void beginHandshake() throws SSLException {
    	if (isInboundDone || isOutboundDone) {
    		throw new SSLException(Msg.getString("K0525")); //$NON-NLS-1$
    	}
    	if (!clientServerModeSet) {
    		throw new IllegalStateException(Msg.getString("K0526")); //$NON-NLS-1$
    	}
		// The first handshake message is sent by the client, so a client starts with a wrap and a
		// server with an unwrap.
		handshakeStatus = getUseClientMode() ? HandshakeStatus.NEED_WRAP : HandshakeStatus.NEED_UNWRAP;
        if (handshakeHandler == null) {
        	// With session creation off no handler is made, and the engine stays NOT_HANDSHAKING.
        	if (sslContext.getSessionCreationEnabled()) {
        		try {
					handshakeHandler = new SSLEngineHandshakeHandler(this, sslContext);
				} catch (Exception e) {
					throw new SSLException(e);
				}
            } else {
            	handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
            }
        } else {
        	// A server re-handshake after a completed handshake starts with a wrap.
        	if (!getUseClientMode() && handshakeHandler.isHandShakeCompleted()) {
        		handshakeStatus = HandshakeStatus.NEED_WRAP;
        	}
        	handshakeHandler.reset();
        }
        // The next wrap() or unwrap() calls the handler's beginHandshake(), because this flag is
        // false.
        initialHandshakeDataSent = false;
    }
    
    private HandshakeStatus beginHandshakeImpl() throws SSLException {
    	// Calling wrap() or unwrap() first starts the handshake implicitly. beginHandshake()
    	// throws IllegalStateException if the client or server mode was never set.
    	if (handshakeHandler == null) {
    		// This happens if the user hasn't called beginHandshake().
    		this.beginHandshake();
    	}
        initialHandshakeDataSent = true;
        try {
			handshakeHandler.beginHandshake();
			return handshakeHandler.getHandshakeStatus();
		} catch (IOException e) {
            throw new SSLException(e);
		}
    }

    public void closeInbound() throws SSLException {
        if (isInboundDone) {
        	return;
        }
        isInboundDone = true;
        if (handshakeHandler != null) {
	        // Closing inbound before the peer's close_notify queues a fatal unexpected_message
	        // alert and throws. With no handler, nothing is sent.
	        if (!closeMessageReceived) {
	            sendSocketAlert((byte) 2, (byte) 10);
	            throw new SSLException(Msg.getString("K0527")); //$NON-NLS-1$
	        } else {
	        	sendSocketAlert((byte) 1, (byte) 0);
	        }  
        }      
    }
   
    
    public void closeOutbound() {
        if (isOutboundDone) {
        	return;
        }
        isOutboundDone = true;
        if (handshakeHandler != null) {
        	// The close_notify is only queued here. It goes out on the next wrap().
        	sendSocketAlert((byte) 1, (byte) 0);
        }
    }

    public Runnable getDelegatedTask() {
        return delegatedTask;
    }
    
    public String[] getEnabledCipherSuites() {
        return enabledCipherSuites.clone();
    }
    
    public String[] getEnabledProtocols() {
        // The defaults are filled in on first use. Later reads return copies of that array.
        if (enabledProtocols == null) {
            enabledProtocols = CipherSpec.SUPPORTED_PROTOCOLS;
        }
        return enabledProtocols.clone();
    }

    public boolean getEnableSessionCreation() {
        return sslContext.getSessionCreationEnabled();
    }
    
    public HandshakeStatus getHandshakeStatus() {
        return handshakeStatus;
    }

    public boolean getNeedClientAuth() {
        return needClientAuth;
    }
    
    public SSLSession getSession() {
        // Before the handshake completes, every caller gets the same shared empty session.
        return isConnected ? new SSLSession(getConnectionState().getSessionState(), new SSLSessionContext(sslContext.getSessionContext())) : NULL_SSL_SESSION;
    }

    public String[] getSupportedCipherSuites() {
        return (String[]) CipherSpec.SUPPORTED_SPEC_IDS.clone();
    }

    public String[] getSupportedProtocols() {
        return (String[]) CipherSpec.SUPPORTED_PROTOCOLS.clone();
    }

    public boolean getUseClientMode() {
        return useClientMode;
    }
    
    public boolean getWantClientAuth() {
        return wantClientAuth; 
    }
    
    public boolean isInboundDone() {
        return isInboundDone;
    }
    
    public boolean isOutboundDone() {
    	// Outbound is reported done only after wrap() has written the pending alert, so a caller
    	// that loops until isOutboundDone() still flushes the close_notify or fatal alert.
    	return (isOutboundDone && alertData == null);
    }

    public void setEnabledCipherSuites(String[] suites) {
        if (suites == null) {
            throw new IllegalArgumentException(Msg.getString("K03ad")); //$NON-NLS-1$
        }
        for (int i = 0; i < suites.length; i++) {
            if (!(isCipherSuiteSupported(suites[i]))) {
                throw new IllegalArgumentException(Msg.getString("K01e6", suites[i])); //$NON-NLS-1$
            }
        }
        // The caller's array is kept as given. Changing it afterwards changes the enabled suites.
        enabledCipherSuites = suites;
    }
    
    
    public void setEnabledProtocols(String[] protocols) {
    	if (protocols == null) {
    		throw new IllegalArgumentException(Msg.getString("K03bd")); //$NON-NLS-1$
    	}
        for (int i = 0; i < protocols.length; i++) {            
            if (!(isProtocolSupported(protocols[i]))) {
                throw new IllegalArgumentException(Msg.getString("K00b3", protocols[i])); //$NON-NLS-1$
            }
        }
        enabledProtocols = protocols;
    }

    public void setEnableSessionCreation(boolean flag) {
        sslContext.setEnableSessionCreation(flag);
    }

    public void setNeedClientAuth(boolean client) {
        // Need and want client auth clear each other. The last setter called wins.
        needClientAuth = client;
        wantClientAuth = false;
    }

    public void setUseClientMode(boolean mode) {
        // The mode is fixed once a handler exists, that is, after beginHandshake() or the first
        // wrap or unwrap.
        if (handshakeHandler != null) {
            // The mode must be set before any handshaking occurs.
            throw new IllegalArgumentException(Msg.getString("K042d")); //$NON-NLS-1$
        }
        useClientMode = mode;
        handshakeStatus = useClientMode ? HandshakeStatus.NEED_WRAP : HandshakeStatus.NEED_UNWRAP;		
        clientServerModeSet = true;
    }

    public void setWantClientAuth(boolean client) {
        wantClientAuth = client;
        needClientAuth = false;
    }

	public SSLEngineResult unwrap(ByteBuffer src, ByteBuffer[] dsts, int offset, int len) throws SSLException {
		// While a delegated task is outstanding, no input is read and the counts are zero.
		if (handshakeStatus == HandshakeStatus.NEED_TASK) {
			// If we need to perform a task first, we don't try processing data.
			return createZeroEngineResult(Status.OK);
		}

		// If we're not in handshake mode and the session can't be created, then we fail
		if (!getEnableSessionCreation() && !isConnected) {
            sendSocketAlert((byte) 1, (byte) 100);
			throw new SSLException(Msg.getString("K03b1")); //$NON-NLS-1$
        }
        checkParameters(src, dsts, offset, len);

		if (alertData != null) {
	        // We are waiting to write alert data, so we ignore incoming data.
	 		Status status = (alertData[0] != 2 && alertData[1] != 0 ?
	 				Status.OK : 
	 				Status.CLOSED);
	        return createZeroEngineResult(status);
        }
        if (isInboundDone) {
            // We have read all incoming data, so we return.
        	return createZeroEngineResult(Status.CLOSED);
        }
		if (src.remaining() == 0) {
            // We have not been sent any input data, so nothing to do.
            return createZeroEngineResult(Status.BUFFER_UNDERFLOW);
        }
		
		if (handshakeHandler == null || !handshakeHandler.isHandShakeCompleted()) {
	        // We're not ready for application data.
	    	return processHandshake(src);
		} 
		
        // The sum of the remaining amount of data in each of dsts from offset to offset + len
        // is used to determine whether we can do real work.
        
        // If the total amount is less than 16Kb, the target buffers must at least hold
        // the source data less the MAC and the record header.

        int stop = offset + len;
		int available = totalRemaining(dsts, offset, stop);
		// When at least 16384 bytes of space are free, any single record fits and the check is
		// skipped. Below that, the space must hold the source bytes less MAC and header. For
		// example, 1000 source bytes with a 20-byte MAC need 1000 - 20 - 5 = 975 bytes.
		if (available < 16384) {
			int minimum = src.remaining();
			// MAC is not sent in null suites
			if (getConnectionState().getReadEncrypted()) {
				minimum -= getConnectionState().getHashingAlgorithm().getHashSize();
			}
			// 5 is the record header: type, two version bytes and a two-byte length.
			minimum -= 5;
			// It's just got to be too much to process, so fail.
	 		if (available < minimum) {
	        	return createZeroEngineResult(Status.BUFFER_OVERFLOW);
			}
		}
 		int positionsBefore = totalPositions(dsts, offset, stop);
 		int sourcePosition = src.position();
        Status status = unwrapImpl(src, dsts, offset, stop);
		// Produced and consumed counts come from position changes across all buffers, not from the
		// record length.
		int bytesProduced = totalPositions(dsts, offset, stop) - positionsBefore;
		int bytesConsumed = src.position() - sourcePosition;
		
        return new SSLEngineResult(status, handshakeStatus, bytesConsumed, bytesProduced);
    }

	
	private Status unwrapImpl(ByteBuffer src, ByteBuffer[] dsts, int offset, int stop) throws SSLException {
        if (src.remaining() > 0) {
        	try {
	        	byte[] lastRecordReceived = readData(src);
	        	if (lastRecordReceived != null) {
					// If the plaintext is longer than the total space, the bytes already copied
					// stay in the buffers and the call fails.
					if (!putRecord(lastRecordReceived, dsts, offset, stop)) {
	        			throw new SSLException(Msg.getString("K0530")); //$NON-NLS-1$
	                }       	     
	        	}
			} catch (IOException e) {
           		// Only one fatal alert is queued. If an alert is already pending or outbound is
           		// closed, none is added.
           		if (!isOutboundDone && alertData == null) {
	     	   		sendSocketAlert((byte) 2, (byte) 10);
           		}
	     	   	isInboundDone = true;
	        	if (e instanceof SSLException)  {
	        		throw (SSLException)e;
	        	} else {
	        		throw new SSLException(e.getMessage(), e);
	        	}
			}
        } 
       	// Once outbound is closed, inbound is ended too, and any data just read is reported as
       	// CLOSED.
       	if (isOutboundDone) {
       		handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
       		isInboundDone = true;
       		return Status.CLOSED;
       	}
        adjustHandshakeStatus();
        if (isInboundDone) {
        	return Status.CLOSED;
        }
        return Status.OK;
    }

	/**
	 * Try putting the given bytes into the destination buffers, starting at <pre>offset</pre> and finishing at <pre>stop<pre>
	 * Return whether it all fitted into the buffers.
	 * 
	 * @param record
	 * @param dsts
	 * @param offset
	 * @param stop
	 * @return
	 */
	private boolean putRecord(byte[] record, ByteBuffer[] dsts, int offset, int stop) {
		int current = 0;
		for (int i = offset; i < stop; i++) {
			// The record is spread over the buffers in order. Each buffer is filled to its limit
			// before the next is used. It returns true as soon as the whole record is placed.
			int available = record.length - current;
			int spaceRemaining = dsts[i].remaining();
			int length = spaceRemaining < available ? spaceRemaining : available;
			dsts[i].put(record, current, length);
			current += length;
			if (current == record.length) {
				return true;
			}
		}		
		return false;
	}

	/**
	 * Calculate the total 'position's of the indexed buffers.
	 * 
	 * @param buffers
	 * @param offset
	 * @param stop
	 * @return
	 */
	private int totalPositions(ByteBuffer[] buffers, int offset, int stop) {
		int count = 0;
		for (int i = offset; i < stop; i++) {
			count += buffers[i].position();
		}
		return count;
	}
	
	/**
	 * Calculate the total 'remaining' of the indexed buffers.
	 * 
	 * @param buffers
	 * @param offset
	 * @param stop
	 * @return
	 */
	private int totalRemaining(ByteBuffer[] buffers, int offset, int stop) {
		int length = 0;
		for (int i = offset; i < stop; i++) {
			length += buffers[i].remaining();
		}
		return length;
	}
 
	public boolean readData() {
    	return false;
    }
	
    public byte[] readData(ByteBuffer sourceBuffer) throws IOException { 
    	Record record = readRecord(sourceBuffer);
    	byte type = record.getContentType();
    	byte[] plainText;
    	try {
    		// A record that fails to decipher queues a fatal bad_record_mac alert (description 20)
    		// before the error goes up.
    		plainText = getConnectionState().decipher(type, getUseClientMode(), record.getData());
    	} catch (IOException e) {
    		sendSocketAlert((byte) 2, (byte) 20);
    		throw e;
    	}
        switch (type) {
            case -128:
            case 22:
                // Once the handshake has started, the data is passed back to the caller.
                if (initialHandshakeDataSent) {
                    return plainText;
                } 
                // With session creation off, a handshake the peer starts is refused with a warning
                // alert and no plaintext is returned.
                if (!getEnableSessionCreation()) {
                    sendSocketAlert((byte) 1, (byte) 100);
                    return null;
                }
                initialHandshakeDataSent = true;                
                // The handshake is carried on by the handler; no application data is returned here.
                handshakeHandler.notifyReceived(plainText);
                return null;
            case 20:
                handshakeHandler.processChangeCipherSpec(true);
                return null;
            case 21:
                handleAlert(plainText);
                return null;
            case 23:             
                return plainText;
            default:
                throw new SSLException(Msg.getString("K0528", type));  //$NON-NLS-1$
        }
    }

    public void writeData(byte[] data, int offset, int len, byte dataType) {
    }
    
	public byte[] writeData(byte[] data, byte dataType) throws IOException {
		byte[] cipherData = getConnectionState().encipher(dataType, getUseClientMode(), data);
		Record record = new Record(dataType, getConnectionState().getProtocolVersion(), cipherData);
		if (dataType == 20) {
			handshakeHandler.processChangeCipherSpec(false);
		}
		return record.toByteArray();
	}

    private Record readRecord(ByteBuffer sourceBuffer) throws IOException {
		Record record = Record.readRecord(new InputStream() {
			@Override
			public int read() {
				if (!sourceBuffer.hasRemaining()) {
					return -1;
				}
				return sourceBuffer.get() & 0x000000ff;
			}
    	});
		return record;
    }

    private void handleAlert(byte[] recordData) throws SSLException {
    	if (isOutboundDone) {
    		// If we've already closed the outbound stream, discard this.
    		return;
    	}
        // An alert that is not exactly two bytes is treated as fatal with description 10
        // (unexpected_message).
        boolean isFatal = recordData.length != 2 || recordData[0] == 2;
        byte alertType = recordData.length != 2 ? (byte) 10 : recordData[1];
        if (isFatal) {
        	isInboundDone = true;
        	isOutboundDone = true;
            getSession().invalidate();
            // Clearing the handler makes later wrap() and unwrap() calls go through the
            // not-handshaking paths. getConnectionState() then needs a new handler, so the
            // engine no longer counts as connected and getSession() gives the empty session.
            handshakeHandler = null;
            isConnected = false;
            handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
            String message = SSLProtocol.getAlertName(alertType);
            throw new SSLException(Msg.getString("K0529", message)); //$NON-NLS-1$
        }
        if (alertType == 100) {
            // The user canceled the handshake.
        	initialHandshakeDataSent = false;
        	handshakeHandler.handshakeComplete();
        	handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
        } else {
	        if (alertType == 0) {
	        	closeMessageReceived = true;
	        	isInboundDone = true;
	        }
	        // A warning alert is echoed back with the same level and description. For close_notify
	        // this is the reply closure.
	        sendSocketAlert(recordData[0], alertType);
        }
    }

    /**
     * Quash any subsequent incoming data traffic, and wrap up the socket with the given alert and description.
     * The actual write will take place in wrap(), not immediately, as we may not be given an output buffer where
     * we can put these values.
     */
    public void sendSocketAlert(byte level, byte description) {
    	// A fatal alert (level 2) always replaces a pending alert and ends inbound at once. A
    	// warning is queued only when nothing is pending, so it never hides a fatal alert already
    	// queued.
    	if (level == 2) {
    		isInboundDone = true;
    		alertData = new byte[] { level, description };
    	} else if (alertData == null) {
    		alertData = new byte[] { level, description };
    	}
    	// Nothing is written here. The status asks the caller to call wrap(), which writes the
    	// queued alert.
    	handshakeStatus = HandshakeStatus.NEED_WRAP;
    }

    private Status writeAlertData(byte[] data, ByteBuffer dst) {
        byte[] fiddledData = data;
        // This checks only the two plain alert bytes. The enciphered record with its header can be
        // larger, and dst.put then fails with an unchecked BufferOverflowException.
        if (dst.remaining() < fiddledData.length) {
    		handshakeStatus = HandshakeStatus.NEED_WRAP;
    		return Status.BUFFER_OVERFLOW;
    	}
		try {
			byte[] d = writeData(fiddledData, (byte) 21);
			dst.put(d);
		} catch (IOException e) {
			// The alert is dropped if it can't be enciphered.
		}	
		boolean isFatal = data[0] == 2;
		// After a fatal alert, a closed inbound side or description 100, no more handshake traffic
		// is expected. Otherwise the peer's reply has to be unwrapped.
		handshakeStatus = isFatal || isInboundDone || data[1] == 100 ? 
				HandshakeStatus.NOT_HANDSHAKING : 
				HandshakeStatus.NEED_UNWRAP;
		// Both a fatal alert and close_notify end the outbound side, so later wraps return CLOSED.
		if (isFatal || data[1] == 0) {
			isOutboundDone = true;
			return Status.CLOSED;
		}
		return Status.OK;
    }
    
	public SSLEngineResult wrap(ByteBuffer[] srcs, int offset, int len, ByteBuffer dst) throws SSLException {
		if (handshakeStatus == HandshakeStatus.NEED_TASK) {
			// If we need to perform a task first, we don't try processing data.
			return createZeroEngineResult(Status.OK);
		}
		checkParameters(dst,srcs,offset,len);
		int targetPosition = dst.position();
		if (this.alertData != null) {
			Status status = writeAlertData(alertData, dst);
			// On BUFFER_OVERFLOW the alert stays queued, so the next wrap() with a larger buffer
			// retries it.
			if (status != Status.BUFFER_OVERFLOW) {
				alertData = null;
			}
			int bytesProduced = dst.position() - targetPosition;
			return new SSLEngineResult(status, handshakeStatus, 0, bytesProduced);
			
		}
		// After close, with no alert pending, the status goes back to NEED_UNWRAP only if inbound
		// is still open, so the peer's close can be read.
		if (isInboundDone || isOutboundDone) {
			// We can't do anything with this. Set the status back to what it should be
			// and signal that we are done.
			handshakeStatus = handshakeHandler != null && !isInboundDone ? HandshakeStatus.NEED_UNWRAP : HandshakeStatus.NOT_HANDSHAKING;
			return createZeroEngineResult(Status.CLOSED);
		} 
		// Handshake records are produced while the handshake is incomplete. Application data is
		// only sent after it completes.
		if (handshakeHandler == null || handshakeHandler.isHandshaking() || !handshakeHandler.isHandShakeCompleted()) {
			// If we're still in handshake, we can just use the normal call
			Status status = putHandshakeReply(dst);
			int bytesProduced = dst.position() - targetPosition;
	        adjustHandshakeStatus();
			return new SSLEngineResult(status, handshakeStatus, 0, bytesProduced);
		} 
		try {
			int stop = offset + len;
			int positionsBefore = totalPositions(srcs, offset, stop);
			Status status = writeData(srcs, offset, stop, dst, (byte) 23);
			int bytesConsumed = totalPositions(srcs, offset, stop) - positionsBefore;
			int bytesProduced = dst.position() - targetPosition;
	        adjustHandshakeStatus();
			return new SSLEngineResult(status, handshakeStatus, bytesConsumed ,bytesProduced);
		} catch (IOException e) {
     	    if (!isOutboundDone && alertData == null) {
	     	   sendSocketAlert((byte) 2, (byte) 10);
     	    }
        	if (e instanceof SSLException)  {
        		throw (SSLException)e;
        	} else {
        		throw new SSLException(e.getMessage(), e);
        	}
		}
	}

	
	/**
	 * Encipher up to one record of source data and write the record, with its header,
	 * directly to the provided destination.
	 */
	private Status writeData(ByteBuffer[] srcs, int offset, int stop, ByteBuffer dst, byte type) throws IOException {
		int length = totalRemaining(srcs, offset, stop);
		if (length == 0) {
			return Status.OK;
		}
		// Allow for the MAC and, for block ciphers, the padding, on one record's data at most.
		int len = length < 16384 ? length : 16384;
		if (getConnectionState().getWriteEncrypted()) {
			len += getConnectionState().getHashingAlgorithm().getHashSize();
			if (getConnectionState().getPadType() != 1) {
				int blockSize = getConnectionState().getWriteCipherAlgorithm().getBlockSize();
				if (blockSize > 0) {
					// There must be at least one pad byte at the end of the block
					int numberOfBlocks = len / blockSize + 1;
					len = numberOfBlocks * blockSize;
				}
			} 
		}
		len += 5;
		if (dst.remaining() < len) {
		   return Status.BUFFER_OVERFLOW;
		} 
		// A record carries at most 16384 bytes of data.
		int recordLength = length < 16384 ? length : 16384; 
		byte[] writeData = new byte[recordLength];
		int s = offset;
		int i = 0;
		// Empty source buffers are skipped. Source positions advance only by the bytes copied,
		// which is how wrap() works out bytesConsumed.
		while (i < recordLength && s < stop) {
			int remaining = srcs[s].remaining();
			if (remaining == 0) {
				s++;
				continue;
			}
			int needed = recordLength - i;
			int max = remaining < needed ? remaining : needed;
			srcs[s].get(writeData, i, max);
			i += max;
		}
		byte[] cipherData = getConnectionState().encipher(type, getUseClientMode(), writeData);
		Record record = new Record(type, getConnectionState().getProtocolVersion(), cipherData);
		try {
			dst.put(record.toByteArray());
		} catch (BufferOverflowException e) {
 			throw new SSLException(Msg.getString("K0530")); //$NON-NLS-1$
		}
		return Status.OK;
	}
		
	
	private void adjustHandshakeStatus() {
        // A queued alert always takes priority and forces NEED_WRAP over the handler's own status.
        handshakeStatus = handshakeHandler != null ? 
        	(alertData != null ? HandshakeStatus.NEED_WRAP : handshakeHandler.getHandshakeStatus()) :
        	HandshakeStatus.NOT_HANDSHAKING;
        // The handler's FINISHED is seen only once. The handler is told the handshake is complete,
        // and getSession() returns a real session from then on.
        if (handshakeHandler != null && handshakeHandler.isHandShakeCompleted() &&
                handshakeStatus == HandshakeStatus.FINISHED) {
        	// All handshaking is complete - we've switched to real traffic,
        	// so we switch status flags
        	initialHandshakeDataSent = false;
        	handshakeHandler.handshakeComplete();
        	isConnected = true;
        }		
	}

	
    private void checkParameters(ByteBuffer src, ByteBuffer[] dst, int offset, int length) {
    	if (src == null || dst == null) {
            throw new IllegalArgumentException(Msg.getString("K0047")); //$NON-NLS-1$
    	}
    	for (int i = offset; i < offset + length; i++) {
        	if (dst[i] == null) {
        		throw new IllegalArgumentException(Msg.getString("K0047")); //$NON-NLS-1$
        	}
        	
    	}
    	// Null destination entries are checked before the range. An out-of-range offset fails in
    	// that loop with ArrayIndexOutOfBoundsException before reaching this check.
    	if (offset < 0 || length < 0 || offset > dst.length - length) { 
    		throw new IndexOutOfBoundsException(); 
    	}
    }

	private SSLEngineResult createZeroEngineResult(Status status) {
        return new SSLEngineResult(status, handshakeStatus, 0, 0);
	}
	
	private void printDebug(String description, Object content) {
	}

    private ConnectionState getConnectionState() {
    	return handshakeHandler.getConnectionState();
    }

	private boolean isProtocolSupported(String version) {
		for (int i = 0; i < CipherSpec.SUPPORTED_PROTOCOLS.length; i++) {
			if (CipherSpec.SUPPORTED_PROTOCOLS[i].equals(version)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isCipherSuiteSupported(String cipherSuite) {
		if (cipherSuite == null) {
			throw new IllegalArgumentException(Msg.getString("K03ad")); //$NON-NLS-1$
		}
		for (int i = 0; i < CipherSpec.SUPPORTED_SPEC_IDS.length; i++) {
			if (CipherSpec.SUPPORTED_SPEC_IDS[i].equals(cipherSuite)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Write the handshaking response data to the provided ByteBuffer, and return
	 * whether it completed successfully.
	 * 
	 * @param target
	 * @return Status.OK or Status.BUFFER_OVERFLOW
	 * @throws SSLHandshakeException
	 */
	private Status putHandshakeReply(ByteBuffer target) throws SSLHandshakeException {
        try {           
            if (!initialHandshakeDataSent) {
            	handshakeStatus = beginHandshakeImpl();
            	// If starting the handshake leaves nothing to send, such as a server waiting for a
            	// ClientHello, no bytes are produced.
            	if (handshakeStatus != HandshakeStatus.NEED_WRAP) {
            		return Status.OK;
            	}
            }           
			boolean result = handshakeHandler.putHandshakeReply(target);
			handshakeStatus = handshakeHandler.getHandshakeStatus();
			return result ? Status.OK : Status.BUFFER_OVERFLOW;            
        } catch (SSLHandshakeException e)  {
            throw e;
    	} catch (Exception e) {
    		String m = e.getMessage();
            throw new SSLHandshakeException(m != null ? m : e.toString());
        }
	}
	
	private SSLEngineResult processHandshake(ByteBuffer source) throws SSLProtocolException, SSLHandshakeException {
        try {                
            if (!initialHandshakeDataSent) { 
            	handshakeStatus = beginHandshakeImpl();
            	// If starting the handshake means this side must send first, the input is left
            	// untouched and the caller is told to wrap.
            	if (handshakeStatus != HandshakeStatus.NEED_UNWRAP) {
        	        return createZeroEngineResult(Status.OK);
            	}
            }
            final HandshakeMessage message;
            final int sourcePosition = source.position();
			message = handshakeHandler.processHandshake(source);
			// The message is processed later in the delegated task, under the access context
			// captured when the engine was created. A failure there queues a fatal
			// handshake_failure alert (description 40).
			delegatedTask = new Runnable() {
				public void run() {
					AccessController.doPrivileged(new PrivilegedAction<Object>() {
						public Object run() {
				            try {
								handshakeHandler.processMessage(message);											
					            delegatedTask = null;
					            handshakeStatus = handshakeHandler.getHandshakeStatus();
			        		} catch (IOException e) {
			        			// A message that can't be processed ends the handshake with a fatal alert.
			        			delegatedTask = null;
			        			sendSocketAlert((byte) 2, (byte) 40);
			        		}							
							return null;
						}
					}, accessControlContext);
				}
			};
        	handshakeStatus = handshakeHandler.getHandshakeStatus();
        	// The result reports the status before FINISHED is turned into NOT_HANDSHAKING.
        	HandshakeStatus hsStatus = handshakeStatus;
        	if (handshakeStatus == HandshakeStatus.FINISHED) {
        		handshakeStatus = HandshakeStatus.NOT_HANDSHAKING;
        	}
        	int bytesConsumed = source.position() - sourcePosition;
            return new SSLEngineResult(Status.OK, hsStatus, bytesConsumed, 0);
        } catch (J9ProtocolException e) {
        	throw new SSLProtocolException(e.getMessage());
        } catch (SSLHandshakeException e)  {
            throw e;
    	} catch (Exception e) {
    		String m = e.getMessage();
            throw new SSLHandshakeException(m != null ? m : e.toString());
        }
	}

	public CipherSpec[] getEnabledCipherSpecs() {
		return CipherSpec.getCipherSpecs(getEnabledCipherSuites());
	}


	public String getHostName() {
		return getPeerHost();
	}


	public long getTimeoutLength() {
		return -1;
	}


	public void sendChangeCipherSpec() {
	}
	
}
