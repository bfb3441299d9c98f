import com.ibm.oti.sound.sampled.AudioFileReaderImpl;
import com.ibm.oti.sound.sampled.PCMClipImpl;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.LineEvent;

/** Reads a PCM WAV file and plays it to its end. Usage: PlayWav file.wav */
public class PlayWav
{
  public static void main(String[] args) throws Exception
  {
    AudioInputStream in = AudioFileReaderImpl.getAudioFileReader().getAudioInputStream(new File(args[0]));
    System.out.println("format: " + in.getFormat() + ", " + in.getFrameLength() + " frames");
    PCMClipImpl clip = new PCMClipImpl();
    CountDownLatch stopped = new CountDownLatch(1);
    // Taken before open, so every time printed counts from then.
    long t0 = System.currentTimeMillis();
    // Added before open, so the Open event is printed too.
    clip.addLineListener(e -> {
      System.out.println(e.getType() + " after " + (System.currentTimeMillis() - t0) + " ms");
      // Stop lets main go on to close the clip.
      if (e.getType() == LineEvent.Type.STOP) stopped.countDown();
    });
    clip.open(in);
    clip.start();
    // a sound with no frames plays nothing, so no Stop comes
    if (in.getFrameLength() > 0)
      stopped.await();
    clip.close();
  }
}
