/*
 * Runs jtags in its own JVM on small Java sources in a temporary directory and compares the TAGS
 * file it writes with the expected text.
 */
package com.ibm.util.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** jtags writes Emacs TAGS files. */
class JTagsTest
{
  @TempDir
  File dir;

  static final String A = "package p;\n\npublic class A extends Thread {\n    @SuppressWarnings(\"count\")\n"
      + "    int count;\n\n    public void run() { count++; }\n}\n";

  void source(String name, String text) throws Exception
  {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
  }

  @Test
  void tagsForFilesAndPackagesAppended() throws Exception
  {
    source("src/p/A.java", A);
    source("src/p/B.java", "package p;\ninterface B {\n  void b();\n}\n");
    Tool t = Tool.run(dir, null, "com.ibm.util.tools.JTags", "-v", "-t", "my.tags", "src/p/A.java");
    assertEquals(0, t.status, t.err);
    assertTrue(t.out.contains(" * class p.A"), t.out);
    String section = "public class A\u007f3,12\n    int count\u007f5,75\n    public void run\u007f7,91\n";
    assertEquals("\f\nsrc/p/A.java," + section.length() + "\n" + section,
        Files.readString(new File(dir, "my.tags").toPath()));

    // With -a, a second run adds its sections after the existing ones. Package p is looked up
    // under src, and /top is put before each file name, so A appears twice and B's 31-character
    // section comes last.
    t = Tool.run(dir, null, "com.ibm.util.tools.JTags", "-a", "-t", "my.tags", "-c", "src",
        "--prefix", "/top", "p");
    assertEquals(0, t.status, t.err);
    String tags = Files.readString(new File(dir, "my.tags").toPath());
    assertTrue(tags.startsWith("\f\nsrc/p/A.java,"), tags);
    assertTrue(tags.contains("\f\n/top/src/p/A.java," + section.length() + "\n" + section), tags);
    assertTrue(tags.endsWith("\f\n/top/src/p/B.java,31\ninterface B\u007f2,11\n  void b\u007f3,25\n"), tags);
  }
}
