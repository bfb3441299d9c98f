package com.ibm.util.tools;

import java.io.File;
import java.nio.file.Files;

/** Runs a tool's main in a JVM of its own, as its user does. */
class Tool
{
  int status;
  String out, err;
  byte[] outBytes;

  static Tool run(File dir, File stdin, String main, String... args) throws Exception
  {
    // java, -cp, the class path and the main class fill four slots before the arguments.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = main;
    System.arraycopy(args, 0, cmd, 4, args.length);
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
    File o = File.createTempFile("out", null, dir), e = File.createTempFile("err", null, dir);
    // Files, not pipes, so a tool that writes a lot cannot block while waitFor waits.
    pb.redirectOutput(o).redirectError(e);
    Tool t = new Tool();
    Process p = pb.start();
    // standard input is a pipe, as in `cat stdin | tool`
    if (stdin != null)
      Files.copy(stdin.toPath(), p.getOutputStream());
    // Closed even with no input, so a tool that reads standard input sees its end instead of
    // waiting.
    p.getOutputStream().close();
    t.status = p.waitFor();
    t.outBytes = Files.readAllBytes(o.toPath());
    t.out = new String(t.outBytes);
    t.err = Files.readString(e.toPath());
    return t;
  }
}
