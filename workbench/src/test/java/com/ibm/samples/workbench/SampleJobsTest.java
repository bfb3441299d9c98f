package com.ibm.samples.workbench;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the real workbench (target/eclipse, needs a display) with this module's test classes as
 * one more bundle, whose Jobs run the samples' jobs inside it, and reads back what they report.
 */
class SampleJobsTest
{
  static final Map<String, String> report = new HashMap<>();

  @BeforeAll
  static void runWorkbench() throws Exception
  {
    Path eclipse = Path.of("target/eclipse").toAbsolutePath();
    Path conf = Files.createTempDirectory("workbench-conf");
    String ini = Files.readString(eclipse.resolve("configuration/config.ini"))
        .replace("osgi.bundles=", "osgi.bundles=reference\\:file\\:"
            + Path.of("target/test-classes").toAbsolutePath() + "@start,\\\n  ")
        .replace("file\\:plugins/", "file\\:" + eclipse.resolve("plugins") + "/")
        + "osgi.configuration.cascaded=false\n";   // nothing from the caches of earlier runs
    Files.writeString(conf.resolve("config.ini"), ini);
    File out = File.createTempFile("jobs", ".txt");
    File log = new File("target/workbench-test.log");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Dsamples.test.out=" + out, "-jar", eclipse.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(),
        "-configuration", conf.toString(), "-data", Files.createTempDirectory("workspace").toString(),
        "-consoleLog").redirectErrorStream(true).redirectOutput(log).start();
    if (!p.waitFor(240, TimeUnit.SECONDS))
    {
      p.destroyForcibly();
      fail("workbench did not end: " + Files.readString(log.toPath()));
    }
    for (String line : Files.readAllLines(out.toPath()))
      report.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
    assertFalse(report.keySet().stream().anyMatch(k -> k.endsWith(".failed")), report.toString());
  }

  @Test
  void helloWorldViewShowsItsGreeting()
  {
    assertEquals("Hello World!", report.get("hello.labels"));
  }

  @Test
  void perspectivesOpenTheirViewWithANewDocument()
  {
    assertEquals("com.sun.star.text.TextDocument", report.get("perspective.Writer"));
    assertEquals("com.sun.star.sheet.SpreadsheetDocument", report.get("perspective.Spreadsheet"));
    assertEquals("com.sun.star.presentation.PresentationDocument", report.get("perspective.Presentation"));
  }

  @Test
  void clickToActionRecognisesTermsAndActsOnOne()
  {
    assertEquals("C2A Example", report.get("c2a.title"));
    assertEquals("The C2A sample r", report.get("c2a.document"));
    assertEquals("PropertyBroker (at 46)|PropertyBroker (at 187)|AutoRecognizer (at 114)|Chen Lin (at 173)",
        report.get("c2a.hits"));
    assertEquals("1", report.get("c2a.handler.shells"));   // the message box's shell
    assertEquals("0", report.get("c2a.empty.hits"));
  }

  @Test
  void writerToolBarAndMenuActions()
  {
    assertEquals("Close,Demo1,Demo2,Open", report.get("writer.toolbar"));
    assertEquals("Open,Save", report.get("writer.menu"));
    assertEquals("demo string", report.get("demo2.text"));
    assertEquals("1 10x10", report.get("demo1.tables"));
    assertTrue(report.get("load.text").startsWith("demo string\\n"));   // then the table's cells
    assertEquals("null", report.get("close.model"));
    assertEquals("saved text", report.get("save.text"));
    assertEquals("com.sun.star.lang.DisposedException", report.get("demo2.closed"));
  }
}
