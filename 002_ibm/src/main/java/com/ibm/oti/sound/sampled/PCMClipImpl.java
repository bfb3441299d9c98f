package com.ibm.oti.sound.sampled;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.LineEvent;

/**
 * Streams PCM to the native hsound library in up to NUM_BUFFERS chunks of 64 KiB, refilling as the
 * native side reports each chunk as played.
 */
public class PCMClipImpl extends AbstractClipImpl {
	private long handle;
	private AudioInputStream rawAudioStream;
	private InputStream inputStream;
	private boolean inputEnded = false;

	static final int BUFFER_SIZE = 65536;
	static final int NUM_BUFFERS = 4;

	// State of the clip, related to OPEN, START, STOP, etc. calls made on it
	private static final int STATE_NONE = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_FINISHED = 4;
	private int state = STATE_NONE;

	private int nextId;
	private int buffersOutstanding = 0;

	private static class SoundMessage {
		long handle;
		int msg;
		long id;
	};

	// Is initialization done yet?
	static boolean initDone = false;

	// Map from hsound handles to java objects
	static Hashtable clipMap = new Hashtable();

	private static void initialize() {
		initDone = true;
		System.loadLibrary("hsound");

		Runnable runnable = new PcmMsgThread();
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	public PCMClipImpl() {
		if (!initDone) {
			initialize();
		}
	}

	/**
	 * Called from the message thread. Playback counts as finished only when the chunk that
	 * completes carries the highest id sent, nextId - 1.
	 */
	synchronized void processChunkDone(SoundMessage msg) {
		buffersOutstanding--;
		// Do we need to send more data?
		if ((!inputEnded) && (state == STATE_PLAYING)) {
			sendChunks();
		} else {
			/* If we have received all the data and we are done with it,
			 * then close the stream and stop playing.
			 */
			if (msg.id == nextId - 1) {
				if (state == STATE_PLAYING) {
					state = STATE_FINISHED;
				}
				if (handle != 0) {
					long oldHandle = handle;
					handle = 0;
					clipMap.remove(new Long(oldHandle));
					native_close(oldHandle);
				}
				updateListeners(new LineEvent(this, LineEvent.Type.STOP, 0));

			}
		}
	}

	private static class PcmMsgThread implements Runnable {
		public void run() {
			SoundMessage msg = new SoundMessage();
			while (true) {
				// Blocks until the native side posts a message, refilling the one shared msg
				// object each time.
				native_getmsg(msg);
				Long key = new Long(msg.handle);
				PCMClipImpl obj = (PCMClipImpl) clipMap.get(key);
				if (obj == null)
					continue;

				switch (msg.msg) {
					case 957 : /* buffer done */
						obj.processChunkDone(msg);
						break;
				}
			}
		}
	}

	public synchronized void open(AudioInputStream stream) throws IOException {
		if (state != STATE_NONE) {
			throw new IllegalStateException("Clip already open.");
		}

		/* To support Clip.setFramePosition, we need to be able to
		 * revert back to the beginning of the stream, and we don't
		 * want to load all of the Audio data into memory at first.
		 * To do this, we mark and reset an inputstream if the
		 * AudioInputStream object doesn't support mark.
		 */
		int fileLength = stream.available();
		/* Mark and reset will only work for inputStreams of at most
		 * one megabyte of input
		 */
		if (fileLength <= (1024 * 1024)) {
			if (!stream.markSupported()) {
				inputStream = new BufferedInputStream(stream);
			} else {
				inputStream = stream;
			}

			// Marking before any read lets setFramePosition rewind to the first frame.
			inputStream.mark(fileLength);
		} else {
			inputStream = stream;
		}

		state = STATE_OPEN;
		inputEnded = false;

		rawAudioStream = stream;
		nextId = 0;
		buffersOutstanding = 0;

		updateListeners(new LineEvent(this, LineEvent.Type.OPEN, 0));
	}

	public synchronized void close() {
		if (handle != 0) {
			// The stop should already have been done, but do it again to ensure
			// deallocation from clipMap
			long oldHandle = handle;
			handle = 0;
			clipMap.remove(new Long(oldHandle));
			native_close(oldHandle);
		}
		try {
			if (rawAudioStream != null) {
				rawAudioStream.close();
			}
		} catch (IOException e) {
			// do nothing
		}

		inputStream = null;
		rawAudioStream = null;
		state = STATE_NONE;

		updateListeners(new LineEvent(this, LineEvent.Type.CLOSE, 0));
	}

	public void flush() {
		/* native_flush will reset all of the buffers associated with it.
		 * This can be called by Clip.setFramePosition.
		 */
		native_flush(handle);
	}

	public synchronized void start() {
		if (null == inputStream) {
			// We haven't been opened yet, or there was an exception while we
			// were
			// opening
			return;
		}
		if ((state != STATE_OPEN) && (state != STATE_PAUSED)) {
			// isRunning should return false if we are finished.
			return;
		}
		if (handle == 0) {
			AudioFormat audioFormat = rawAudioStream.getFormat();
			handle = native_open(
				audioFormat.getChannels(),
				audioFormat.getSampleRate(),
				audioFormat.getFrameRate() * audioFormat.getFrameSize(),
				audioFormat.getFrameSize(),
				audioFormat.getSampleSizeInBits());
		}
		Long key = new Long(handle);
		clipMap.put(key, this);
		// Registration in clipMap must come before sending chunks, or their completion messages
		// would find no clip.
		sendChunks();

	}

	private void sendChunks() {

		// Resuming from pause restarts the native stream before new chunks are queued.
		if (state == STATE_PAUSED) {
			state = STATE_PLAYING;
			native_restart(handle);
			updateListeners(new LineEvent(this, LineEvent.Type.START, 0));
		}
		if ((inputEnded) || (buffersOutstanding >= NUM_BUFFERS)) {
			// We are done with the input stream
			// or we have too much audio pending
			return;
		}

		// Tops up to NUM_BUFFERS queued chunks; ids are consecutive starting at nextId, which the
		// completion check relies on.
		int buffersToSend = NUM_BUFFERS - buffersOutstanding;

		ArrayList lockedBuffers = new ArrayList(buffersToSend);
		int numberOfBytes[] = new int[buffersToSend];
		int readBytes = 0;

		try {
			for (int i = 0; i < buffersToSend; i++) {
				byte[] data = new byte[BUFFER_SIZE];
				readBytes = inputStream.read(data);
				// A short read below BUFFER_SIZE is still sent with its real length; only -1 marks
				// the end.
				if (readBytes == -1) {
					inputEnded = true;
					break;
				}

				numberOfBytes[i] = readBytes;
				lockedBuffers.add(data);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (lockedBuffers.size() > 0) {

			int numBufToSend = lockedBuffers.size();
			byte[][] actualLockedBuffers = new byte[numBufToSend][];
			lockedBuffers.toArray(actualLockedBuffers);
			int nextIdOffset = nextId;
			nextId += numBufToSend;

			buffersOutstanding += numBufToSend;

			if (state != STATE_PLAYING) {
				state = STATE_PLAYING;
				native_start(handle, actualLockedBuffers, numberOfBytes, nextIdOffset);
				updateListeners(new LineEvent(this, LineEvent.Type.START, 0));
			} else {
				native_start(handle, actualLockedBuffers, numberOfBytes, nextIdOffset);
			}
		}

	}

	public synchronized void stop() {
		if (state == STATE_PLAYING) {
			state = STATE_PAUSED;
			native_stop(handle);
			updateListeners(new LineEvent(this, LineEvent.Type.STOP, 0));

			// give gc a chance at the thing
			clipMap.remove(new Long(handle));
		}
	}

	public boolean isOpen() {
		if (state != STATE_NONE) {
			return true;
		}
		return false;
	}

	public boolean isActive() {
		if (state == STATE_PLAYING) {
			return true;
		}
		return false;
	}

	public boolean isRunning() {
		if (state == STATE_PLAYING) {
			return true;
		}
		return false;
	}

	public void setFramePosition(int framePos) {
		/* This uses the mark/reset method of rewinding */
		if ((null == inputStream) || (!inputStream.markSupported())) {
			return;
		}

		// Bytes equal frames times frame size, for example frame 100 at 4 bytes per frame gives
		// 400.
		int bytes = framePos * getFormat().getFrameSize();

		synchronized (this) {
			try {
				inputStream.reset();
				inputStream.skip(bytes);
				inputEnded = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			/* If we were finished, then act as if we are open.
			 */
			if (state == STATE_FINISHED) {
				state = STATE_OPEN;
			}

			// Queued audio is dropped and refilled from the new position, but the dropped chunks
			// are not subtracted from buffersOutstanding here.
			if (state == STATE_PLAYING) {
				// flush the buffers 
				// put them back in from the new spot in the input stream
				flush();
				sendChunks();
			}
		}
	}

	public AudioFormat getFormat() {
		if (rawAudioStream != null) {
			return rawAudioStream.getFormat();
		}
		return super.getFormat();
	}

	private native long native_open(int channels, float sampleRate, float avgBytesPerSec, int blockAlign, int sampleSizeInBits);

	static native long native_getmsg(SoundMessage msg);

	private native long native_start(long handle, byte[][] lockedBuffers, int[] numberOfBytes, int nextIdOffset);
	private native long native_close(long handle);
	private native long native_stop(long handle);
	private native long native_flush(long handle);

	private native long native_restart(long handle);

	/**
	 * Releases the native handle if the clip was never closed.
	 */
	protected void finalize() throws Throwable {
		if (handle != 0) {
			long oldHandle = handle;
			handle = 0;
			native_close(oldHandle);

		}
		super.finalize();
	}

}
