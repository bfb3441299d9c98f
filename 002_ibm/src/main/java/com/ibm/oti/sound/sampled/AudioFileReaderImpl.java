package com.ibm.oti.sound.sampled;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

/**
 * Singleton reader; only RIFF/WAVE streams with PCM format are turned into audio streams, and
 * every other entry point returns null.
 */
public class AudioFileReaderImpl extends AudioFileReader {
	/* Chunk ids as read little-endian from the stream */
	private static final int FMT_CHUNK = 0x20746d66; /* "fmt " */
	private static final int DATA_CHUNK = 0x61746164; /* "data" */

	static final AudioFileReaderImpl impl = new AudioFileReaderImpl();

	private AudioFileReaderImpl() {
	}

	public static AudioFileReader getAudioFileReader() {
		return impl;
	}

	public AudioFileFormat getAudioFileFormat(File file) {
		// TODO implement this
		return null;
	}

	public AudioFileFormat getAudioFileFormat(InputStream stream) {
		// TODO implement this
		return null;
	}

	public AudioFileFormat getAudioFileFormat(URL url) {
		// TODO implement this
		return null;
	}

	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		// The stream is buffered, not closed here; it belongs to the returned AudioInputStream.
		final InputStream stream = new BufferedInputStream(new FileInputStream(file));
		return getAudioInputStream(stream);
	}

	public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
		AudioInputStream audioStream;
		// A null result means the header did not match or the chunks were unusable, and the bytes
		// already read are not pushed back.
		if (null != (audioStream = getWaveFileStream(stream))) {
			return audioStream;
		}

		/* We could not convert the file to an input stream of any type */
		throw new UnsupportedAudioFileException();
	}

	public AudioInputStream getAudioInputStream(URL url) {
		// TODO implement this
		return null;
	}

	/**
	 * Walks chunk headers until the id matches and returns that chunk's size, leaving the stream
	 * at the start of its body. Running out of input yields -1. Chunk sizes are not rounded up to
	 * an even byte count, so a chunk with an odd size misaligns the scan.
	 */
	private int findRiffChunk(ExpandedDataInputStream fmtStream, int magic) {
		try {
			while (true) {
				int chunkType = fmtStream.readLeInt();
				int chunkSize = fmtStream.readLeInt();
				if (chunkType == magic)
					return chunkSize;
				fmtStream.skip(chunkSize);
			}
		}
		catch (IOException e) {
		}
		return -1;
	}

	private AudioInputStream getWaveFileStream(InputStream fileStream) throws IOException {
		/* Read in the RIFF header */
		byte header[] = new byte[12];
		// A single read may legally return fewer than 12 bytes even when more are available, and
		// that case is also treated as not a WAVE file.
		if (fileStream.read(header) != header.length)
			return null;
		if (header[0] == (byte) 'R' && header[1] == (byte) 'I' && header[2] == (byte) 'F' && header[3] == (byte) 'F'
			&& header[8] == (byte) 'W' && header[9] == (byte) 'A' && header[10] == (byte) 'V'
			&& header[11] == (byte) 'E') {
			/* We're good, so we'll try to find the "fmt " chunk */
			ExpandedDataInputStream fmtStream = new ExpandedDataInputStream(fileStream);
			int fmtSize = findRiffChunk(fmtStream, FMT_CHUNK);
			// A PCM fmt body is at least 16 bytes, and the 256 cap rejects implausible sizes; -1
			// from a missing chunk also fails here.
			if (fmtSize < 16 || fmtSize > 256)
				return null;
			short formatTag = fmtStream.readLeShort();
			if (formatTag != 0x1) /* 0x1 is PCM, which is all we support */
				return null;
			short numChannels = fmtStream.readLeShort();
			int sampleRate = fmtStream.readLeInt();
			int bytesPerSec = fmtStream.readLeInt();
			short numBytesSample = fmtStream.readLeShort();
			short bitsPerSample = fmtStream.readLeShort();
			// Extra fmt bytes, such as the 18-byte variant with its cbSize field, are skipped so
			// the data search starts at the next chunk header.
			if (fmtSize != 16) {
				fmtStream.skip(fmtSize - 16);
			}

			int dataSize = findRiffChunk(fmtStream, DATA_CHUNK);

			if (dataSize == -1)
				return null;

			if (numBytesSample <= 0)
				return null;

			// Block align is the bytes per frame, so for example 176400 data bytes with block
			// align 4 gives 44100 frames.
			int frameLength = dataSize / numBytesSample;

			// WAV's 8-bit samples are unsigned, wider ones signed little-endian; a frame a sample.
			final AudioFormat format = new AudioFormat(bitsPerSample == 8 ? AudioFormat.Encoding.PCM_UNSIGNED
				: AudioFormat.Encoding.PCM_SIGNED, sampleRate, bitsPerSample, numChannels,
				numBytesSample, sampleRate, false);
			return new AudioInputStream(fileStream, format, frameLength);
		}
		return null;
	}
}
