/*
 * Adds little-endian int and short reads to DataInputStream, whose own reads are big-endian, so
 * that RIFF/WAV header fields can be parsed.
 */
package com.ibm.oti.sound.sampled;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ExpandedDataInputStream extends DataInputStream {
	ExpandedDataInputStream(InputStream stream) {
		super( stream );
	}

	public int readLeInt() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// The OR is negative if any read returned -1 at end of stream.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		// Example: bytes 0x66 0x6D 0x74 0x20 give 0x20746d66, the value matched as the "fmt "
		// chunk id.
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1);
	}

	public short readLeShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch2 << 8) + ch1);
	}

}
