/*
 * Builds PCM WAV files in memory, reads them through AudioFileReaderImpl and checks the format,
 * frame count and bytes reported. It plays a silent clip on PCMClipImpl, checking the order of
 * line events and how long play, pause and resume take. It also runs the PlayWav example in its
 * own JVM on a sound with no frames and checks that the example ends.
 */
package com.ibm.oti.sound.sampled;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading WAV files and playing them on the device stand-in. */
class SoundTest
{
  /**
   * Writes the 44-byte header: the RIFF size counts all but the first 8 bytes, the fmt chunk is 16
   * bytes, block align is channels*bits/8, and the byte rate is rate times align. Two channels of
   * 16 bits at 22050 Hz give an align of 4 and 88200 bytes a second.
   */
  static byte[] wav(int format, int channels, int rate, int bits, byte[] data)
  {
    int align = channels * bits / 8;
    ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
    b.put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) channels);
    b.putInt(rate).putInt(rate * align).putShort((short) align).putShort((short) bits);
    b.put("data".getBytes()).putInt(data.length).put(data);
    return b.array();
  }

  /**
   * The bytes count up and wrap after 255, so any shift or dropped byte shows in the comparison.
   */
  static byte[] ramp(int n)
  {
    byte[] d = new byte[n];
    for (int i = 0; i < n; i++)
      d[i] = (byte) i;
    return d;
  }

  @Test
  void readsEightBitMonoAndSixteenBitStereo(@TempDir File dir) throws Exception
  {
    File f = new File(dir, "mono8.wav");
    Files.write(f.toPath(), wav(1, 1, 8000, 8, ramp(1000)));
    AudioInputStream mono = AudioFileReaderImpl.getAudioFileReader().getAudioInputStream(f);
    AudioFormat m = mono.getFormat();
    // 8-bit data is expected as unsigned, and 1000 one-byte frames give a frame length of 1000.
    assertEquals(AudioFormat.Encoding.PCM_UNSIGNED, m.getEncoding());
    assertEquals(8000f, m.getFrameRate());
    assertEquals(1, m.getFrameSize());
    assertEquals(1000, mono.getFrameLength());
    assertArrayEquals(ramp(1000), mono.readAllBytes());

    AudioInputStream stereo = AudioFileReaderImpl.getAudioFileReader()
        .getAudioInputStream(new ByteArrayInputStream(wav(1, 2, 22050, 16, ramp(4000))));
    AudioFormat s = stereo.getFormat();
    assertEquals(AudioFormat.Encoding.PCM_SIGNED, s.getEncoding());
    assertEquals(22050f, s.getSampleRate());
    assertEquals(22050f, s.getFrameRate());
    assertEquals(4, s.getFrameSize());
    assertEquals(2, s.getChannels());
    assertFalse(s.isBigEndian());
    // 4000 bytes in 4-byte frames give 1000 frames.
    assertEquals(1000, stereo.getFrameLength());
    assertArrayEquals(ramp(4000), stereo.readAllBytes());

    // A format code other than 1 must be refused with UnsupportedAudioFileException.
    assertThrows(UnsupportedAudioFileException.class, () -> AudioFileReaderImpl.getAudioFileReader()
        .getAudioInputStream(new ByteArrayInputStream(wav(3, 1, 8000, 32, ramp(400)))));
  }

  /**
   * Waits up to 500 times 10 ms for the list to reach the count and returns without failing,
   * leaving the next assertion to report a shortfall.
   */
  static void waitFor(List<LineEvent.Type> events, int count) throws InterruptedException
  {
    for (int i = 0; i < 500 && events.size() < count; i++)
      Thread.sleep(10);
  }

  @Test
  void playsPausesResumesRewindsAndCloses() throws Exception
  {
    // 16-bit mono at 8000 Hz: 16000 bytes a second, so 12000 bytes last 0.75 s
    byte[] data = wav(1, 1, 8000, 16, new byte[12000]);
    PCMClipImpl clip = new PCMClipImpl();
    // Events may be added from the clip's own thread while the test reads the list, so a
    // concurrent list is used.
    List<LineEvent.Type> events = new CopyOnWriteArrayList<>();
    clip.addLineListener(e -> events.add(e.getType()));
    clip.open(AudioFileReaderImpl.getAudioFileReader()
        .getAudioInputStream(new ByteArrayInputStream(data)));

    long t0 = System.nanoTime();
    clip.start();
    assertTrue(clip.isRunning());
    waitFor(events, 3);
    long ms = (System.nanoTime() - t0) / 1_000_000;
    // Open, start, then the stop at the end of the data: exactly three events.
    assertEquals(List.of(LineEvent.Type.OPEN, LineEvent.Type.START, LineEvent.Type.STOP), events);
    assertFalse(clip.isRunning());
    // The data lasts 750 ms, so play must take between 700 and 999 ms.
    assertTrue(ms >= 700 && ms < 1000, "played for " + ms + " ms");

    // Rewinds to the first frame, since the first play ended at the last one.
    clip.setFramePosition(0);
    t0 = System.nanoTime();
    clip.start();
    Thread.sleep(300);
    clip.stop();
    assertFalse(clip.isRunning());
    Thread.sleep(400);
    clip.start();
    waitFor(events, 7);
    ms = (System.nanoTime() - t0) / 1_000_000;
    assertEquals(List.of(LineEvent.Type.START, LineEvent.Type.STOP, LineEvent.Type.START,
        LineEvent.Type.STOP), events.subList(3, 7));
    // The expected 1150 ms is 300 ms played, 400 ms paused and the 450 ms left; each stop and
    // start adds an event, for 7 in all.
    assertTrue(ms >= 1100 && ms < 1500, "played and paused for " + ms + " ms");

    clip.close();
    // Closing must add Close as the last event.
    assertEquals(LineEvent.Type.CLOSE, events.get(events.size() - 1));
    assertFalse(clip.isOpen());
  }

  @Test
  void playWavEndsOnASoundWithNoFrames(@TempDir File dir) throws Exception
  {
    File f = new File(dir, "empty.wav"), o = new File(dir, "out");
    Files.write(f.toPath(), wav(1, 1, 8000, 16, new byte[0]));
    // Runs PlayWav from source with the java launcher, relative to the working directory, and
    // passes on the library path. Its output and errors go together to one file.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"), "../examples/PlayWav.java", f.getPath())
        .redirectErrorStream(true).redirectOutput(o).start();
    // Waits at most 30 seconds, then kills the process if it is still running, so a hang fails the
    // test without leaving the JVM behind. The output must show both Open and Close.
    boolean ended = p.waitFor(30, TimeUnit.SECONDS);
    p.destroyForcibly();
    String out = Files.readString(o.toPath());
    assertTrue(ended && out.contains("Open after") && out.contains("Close after"), out);
  }
}
