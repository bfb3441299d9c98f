/*
 * Runs the hexdump and hexparse tools in JVMs of their own through Tool, with a fresh temporary
 * directory as the working directory, and checks their exit status, standard output and standard
 * error. Inputs are files written by the file helper and passed either by path or piped in as
 * standard input.
 */
package com.ibm.util.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** hexdump and hexparse from the command line. */
class HexToolsTest
{
  @TempDir
  File dir;

  /**
   * Writes the bytes to a file in the temporary directory and returns it, for use as a path
   * argument or as a tool's piped standard input.
   */
  File file(String name, byte[] data) throws Exception
  {
    File f = new File(dir, name);
    Files.write(f.toPath(), data);
    return f;
  }

  @Test
  void hexdumpOptions() throws Exception
  {
    // Values run F0 through FF and then wrap to 00, 01, 02, 03 as bytes, which gives 20 bytes in
    // all.
    byte[] data = new byte[20];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (0xF0 + i);
    File f = file("data.bin", data);
    // The expected text shows the first two bytes skipped. Each line holds 8 bytes in groups of 4
    // in upper case and begins with a three-digit hex offset counted from the first byte shown:
    // 000, 008, then 010 for 16. The last line holds the 2 bytes left of the 18.
    Tool t = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "-n", "8", "-c", "4", "-l", "-d", "3",
        "-u", "--offset=2", f.getPath());
    assertEquals(0, t.status, t.err);
    assertEquals("000: F2F3F4F5 F6F7F8F9\n008: FAFBFCFD FEFF0001\n010: 0203\n", t.out);
    // Here the data comes through standard input, named by "-". Only the first 20 characters are
    // compared, which covers the two full lines of 4 bytes that start after the one skipped byte.
    t = Tool.run(dir, f, "com.ibm.util.tools.HexDump", "-n", "4", "-o", "1", "-");
    assertEquals("f1f2 f3f4\nf5f6 f7f8\n", t.out.substring(0, 20), t.err);
  }

  @Test
  void hexparseGivesBackWhatHexdumpWrote() throws Exception
  {
    // Covers an empty file and one of 8225 bytes, which is not a multiple of 8192.
    for (int size : new int[] { 0, 8192 + 33 })
    {
      byte[] data = new byte[size];
      // Seeding with the size gives the same bytes on every run, so a failure can be repeated.
      new java.util.Random(size).nextBytes(data);
      File f = file("f" + size, data);
      // The dump's raw output bytes become hexparse's standard input, and hexparse writes the file
      // g plus the size, which must equal the input byte for byte.
      Tool dump = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "-l", f.getPath());
      File hex = file("h" + size, dump.outBytes);
      Tool parse = Tool.run(dir, hex, "com.ibm.util.tools.HexParse", "-l", "g" + size);
      assertEquals(0, parse.status, parse.err);
      assertArrayEquals(data, Files.readAllBytes(new File(dir, "g" + size).toPath()));
    }
    // With no output name, hexparse writes to standard output; "0aff 10" gives three bytes, so the
    // space between groups is skipped.
    Tool toStdout = Tool.run(dir, file("x", "0aff 10\n".getBytes()), "com.ibm.util.tools.HexParse");
    assertArrayEquals(new byte[] { 0x0a, (byte) 0xff, 0x10 }, toStdout.outBytes);
  }

  @Test
  void helpBadOptionsAndUnreadableFiles() throws Exception
  {
    Tool help = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "--help");
    assertEquals(0, help.status);
    assertTrue(help.out.startsWith("usage: hexdump [options] [input]\nPrint hex dumps of binary data.\n"));
    assertTrue(help.out.contains("  -n, --bytes-per-line=number\n               Bytes per line\n"), help.out);

    Tool bad = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "--no-such");
    assertEquals(1, bad.status);
    assertTrue(bad.err.startsWith("hexdump: unknown option `--no-such'\n"), bad.err);
    // A bytes-per-line value of 0 ends with status 1, as do two input names below.
    assertEquals(1, Tool.run(dir, null, "com.ibm.util.tools.HexDump", "-n", "0").status);
    Tool noValue = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "-n");
    assertEquals(1, noValue.status);
    assertTrue(noValue.err.startsWith("hexdump: option --bytes-per-line needs a value\n"), noValue.err);
    assertEquals(1, Tool.run(dir, null, "com.ibm.util.tools.HexDump", "a", "b").status);

    Tool missing = Tool.run(dir, null, "com.ibm.util.tools.HexDump", "missing.bin");
    assertEquals(1, missing.status);
    assertTrue(missing.err.startsWith("Cannot open or read file `missing.bin': "), missing.err);
    // "abc" holds three hex digits, so no whole last byte can be made.
    Tool odd = Tool.run(dir, file("odd", "abc".getBytes()), "com.ibm.util.tools.HexParse", "out");
    assertEquals(1, odd.status);
    assertTrue(odd.err.contains("odd number of hex digits"), odd.err);
  }
}
