/*
 * Builds minimal class files of version 45.3 by hand and runs nlstool on them in its own JVM. It
 * checks that strings tagged through NLSTool.patchString are moved into a generated bundle source,
 * while untagged strings, files that are not class files and files of other versions stay as they
 * were. The generated bundle is compiled with the system Java compiler against the test class
 * path.
 */
package com.ibm.util.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** nlstool moves tagged strings of 45.3 class files into a string bundle. */
class NLSToolTest
{
  @TempDir
  File dir;

  /** A JDK 1.0 class file whose constants hold the given strings. */
  static byte[] classFile(String name, String... strings) throws Exception
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    out.writeInt(0xCAFEBABE);
    // The minor version comes before the major, which gives 45.3.
    out.writeShort(3);
    out.writeShort(45);
    // The pool count is one more than the entries: 1 and 3 are Utf8 names, 2 and 4 are Class
    // entries pointing at them, and each string adds a Utf8 at 5+2i and a String entry after it.
    // Two strings give a count of 9.
    out.writeShort(5 + 2 * strings.length);
    out.writeByte(1);
    out.writeUTF(name);
    out.writeByte(7);
    out.writeShort(1);
    out.writeByte(1);
    out.writeUTF("java/lang/Object");
    out.writeByte(7);
    out.writeShort(3);
    for (int i = 0; i < strings.length; i++)
    {
      out.writeByte(1);
      out.writeUTF(strings[i]);
      out.writeByte(8);
      out.writeShort(5 + 2 * i);
    }
    // The access flags are public and super, this class is entry 2 and the superclass is entry 4.
    out.writeShort(0x21);
    out.writeShort(2);
    out.writeShort(4);
    out.writeLong(0);   // no interfaces, fields, methods, attributes
    return b.toByteArray();
  }

  /** A string tagged for the tool, as its own tagging marks one. */
  static String tagged(String text)
  {
    return NLSTool.patchString("0000" + text, 7);
  }

  File write(String name, byte[] data) throws Exception
  {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return f;
  }

  @Test
  void taggedStringsMoveIntoABundleThatCompiles() throws Exception
  {
    // the second char of the last one checks its third and fourth as a tag's would
    byte[] original = classFile("T", tagged("Hello world"), "plain text", "x{\u00e9a text");
    File t = write("T.class", original);
    Tool r = Tool.run(dir, null, "com.ibm.util.tools.NLSTool", "msgs.Bundle", "T.class");
    assertEquals(0, r.status, r.err);
    // ISO8859_1 maps every byte to one character, so the patched bytes can be searched as they
    // lie. The accented string is checked through UTF8 instead, because é takes two bytes.
    String patched = new String(Files.readAllBytes(t.toPath()), "ISO8859_1");
    assertTrue(patched.contains("plain text"));
    assertTrue(new String(Files.readAllBytes(t.toPath()), "UTF8").contains("x{\u00e9a text"));
    String header = NLSTool.patchString("0000", 0);
    assertTrue(patched.contains(header + "Hello world"), patched);
    // The file keeps its length, so the patching leaves the length of each string unchanged.
    assertEquals(original.length, Files.size(t.toPath()));

    File bundle = new File(dir, "Bundle.java");
    String src = Files.readString(bundle.toPath());
    assertTrue(src.startsWith("package msgs;\npublic class Bundle extends com.ibm.util.StringBundle {"), src);
    assertTrue(src.contains("/* 0 */ \"Hello world\","), src);
    assertFalse(src.contains("plain text"));
    // The compiler returns 0 only when Bundle.java compiles with StringBundle from the test class
    // path.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
        System.getProperty("java.class.path"), "-d", dir.getPath(), bundle.getPath()));
  }

  @Test
  void excludeRecurseAndStdinLists() throws Exception
  {
    byte[] a = classFile("A", tagged("from a")), b = classFile("B", tagged("from b"));
    write("d/A.class", a);
    write("d/sub/B.class", b);
    // -r walks the directory d, and -x sub/B, a path within d, leaves B out. So A.class is
    // patched, while B.class and its string stay out of Out.
    Tool r = Tool.run(dir, null, "com.ibm.util.tools.NLSTool", "-r", "Out", "d", "-x", "sub/B");
    assertEquals(0, r.status, r.err);
    assertFalse(java.util.Arrays.equals(a, Files.readAllBytes(new File(dir, "d/A.class").toPath())));
    assertArrayEquals(b, Files.readAllBytes(new File(dir, "d/sub/B.class").toPath()));
    assertFalse(Files.readString(new File(dir, "Out.java").toPath()).contains("from b"));

    // The list on standard input holds a # line and a wildcard pattern; B, left out before,
    // becomes string 0 of Out2.
    File list = write("list.txt", "# classes\nd/sub/*.class\n".getBytes());
    r = Tool.run(dir, list, "com.ibm.util.tools.NLSTool", "-@", "Out2");
    assertEquals(0, r.status, r.err);
    assertTrue(Files.readString(new File(dir, "Out2.java").toPath()).contains("/* 0 */ \"from b\""));
  }

  @Test
  void aFileThatIsNoOldClassFileStaysAsItWas() throws Exception
  {
    byte[] text = "not a class file at all".getBytes();
    File f = write("X.class", text);
    Tool r = Tool.run(dir, null, "com.ibm.util.tools.NLSTool", "Out", "X.class");
    assertTrue(r.err.contains("nlstool: Not a class file (bad magic) - ignored: X.class"), r.err);
    assertArrayEquals(text, Files.readAllBytes(f.toPath()));

    byte[] modern = classFile("M", tagged("new"));
    // Byte 7 is the low byte of the major version, so this marks the class as 52.3, reported as
    // 3.52, and the file must stay untouched.
    modern[7] = 52;
    f = write("M.class", modern);
    r = Tool.run(dir, null, "com.ibm.util.tools.NLSTool", "Out", "M.class");
    assertTrue(r.err.contains("nlstool: Wrong class file version: 3.52"), r.err);
    assertArrayEquals(modern, Files.readAllBytes(f.toPath()));
  }
}
