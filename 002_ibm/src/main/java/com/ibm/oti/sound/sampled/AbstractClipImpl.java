/*
 * Default implementation of the Clip interface in which almost every operation does nothing and
 * every query returns zero, false or null, so the line never reports itself as open or running.
 * The only real state is a list of line listeners, which subclasses such as PCMClipImpl notify
 * through updateListeners when they open, start, stop or close.
 */
package com.ibm.oti.sound.sampled;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class AbstractClipImpl implements Clip {

	/**
	 * Listeners in registration order; add does not check for duplicates, so a listener added
	 * twice is notified twice, and remove drops only its first occurrence.
	 */
	ArrayList lineListeners = new ArrayList(1);

	public AbstractClipImpl() {
		super();
	}

	public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
		// do nothing
	}

	public void open(AudioInputStream stream) throws IOException {
		// do nothing
	}

	public int getFrameLength() {
		return 0;
	}

	public long getMicrosecondLength() {
		return 0;
	}

	public void setFramePosition(int frames) {
		// do nothing
	}

	public void setMicrosecondPosition(long microseconds) {
		// do nothing
	}

	public void setLoopPoints(int start, int end) {
		// do nothing
	}

	public void loop(int count) {
		// do nothing
	}

	public void drain() {
		// do nothing
	}

	public void flush() {
		// do nothing
	}

	public void start() {
		// do nothing
	}

	public void stop() {
		// do nothing
	}

	public boolean isRunning() {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public AudioFormat getFormat() {
		return null;
	}

	public int getBufferSize() {
		return 0;
	}

	public int available() {
		return 0;
	}

	public int getFramePosition() {
		return 0;
	}

	public long getMicrosecondPosition() {
		return 0;
	}

	public float getLevel() {
		return 0;
	}

	public Line.Info getLineInfo() {
		return null;
	}

	public void open() {
		// do nothing
	}

	public void close() {
		// do nothing
	}

	public boolean isOpen() {
		return false;
	}

	public Control[] getControls() {
		return null;
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		return null;
	}

	public void addLineListener(LineListener listener) {
		lineListeners.add(listener);
	}

	public void removeLineListener(LineListener listener) {
		lineListeners.remove(listener);
	}

	/**
	 * Calls each listener's update synchronously on the caller's thread, in registration order; if
	 * one listener throws, the later ones are not notified.
	 */
	void updateListeners(LineEvent e) {
		for (Iterator i = lineListeners.iterator(); i.hasNext(); ) {
			LineListener lineListener = (LineListener) i.next();
			/* TODO: Possibly should run these on a separate 
			 * thread (determine later) */
			lineListener.update(e);
		}
	}

	public long getLongFramePosition() {
		return 0;
	}

}
