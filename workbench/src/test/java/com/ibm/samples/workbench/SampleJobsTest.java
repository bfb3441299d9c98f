/*
 * Starts the real workbench as a separate Java process through the Equinox launcher, using a copy
 * of its config.ini that adds this module's test classes as a started bundle. It waits for that
 * process to end, then loads the key=value lines the in-workbench jobs wrote to the file named by
 * the samples.test.out property into a shared map. The map and the captured console output are
 * filled once, before any test, and each test only compares entries of that map.
 */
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
  /**
   * Filled in setup from lines split at their first '='; a later line with the same key replaces
   * the earlier value, and a line without '=' makes substring throw, which fails the whole setup.
   */
  static final Map<String, String> report = new HashMap<>();
  /** What the workbench printed. */
  static String console;

  @BeforeAll
  static void runWorkbench() throws Exception
  {
    // Relative paths resolve against the working directory, so the tests expect to run from the
    // module's root with the workbench already built under target.
    Path eclipse = Path.of("target/eclipse").toAbsolutePath();
    Path conf = Files.createTempDirectory("workbench-conf");
    // Puts the absolute test-classes folder first in osgi.bundles, with @start so it is activated,
    // and ends the entry with a backslash-newline so the old list continues; colons are escaped as
    // properties syntax requires. Because the config now lives in a temp folder, relative
    // file\:plugins/ references are rewritten to the absolute plugins folder.
    String ini = Files.readString(eclipse.resolve("configuration/config.ini"))
        .replace("osgi.bundles=", "osgi.bundles=reference\\:file\\:"
            + Path.of("target/test-classes").toAbsolutePath() + "@start,\\\n  ")
        .replace("file\\:plugins/", "file\\:" + eclipse.resolve("plugins") + "/")
        + "osgi.configuration.cascaded=false\n";   // nothing from the caches of earlier runs
    Files.writeString(conf.resolve("config.ini"), ini);
    // Empty file that the jobs inside the workbench fill with their report; its path reaches them
    // only through the system property below.
    File out = File.createTempFile("jobs", ".txt");
    File log = new File("target/workbench-test.log");
    // Uses the JRE running the tests, a fresh workspace, and -consoleLog so the log goes to
    // stdout, which is merged with stderr into target/workbench-test.log.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Dsamples.test.out=" + out, "-jar", eclipse.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(),
        "-configuration", conf.toString(), "-data", Files.createTempDirectory("workspace").toString(),
        "-consoleLog", "-perspective", "com.ibm.productivity.tools.samples.customizing.perspective")
        .redirectErrorStream(true).redirectOutput(log).start();
    // The workbench has to exit by itself within 240 seconds; if it does not, it is killed and
    // setup fails with the log as the message.
    if (!p.waitFor(240, TimeUnit.SECONDS))
    {
      p.destroyForcibly();
      fail("workbench did not end: " + Files.readString(log.toPath()));
    }
    // Kept so tests can search everything the workbench printed.
    console = Files.readString(log.toPath());
    for (String line : Files.readAllLines(out.toPath()))
      report.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
    // Any job that reports a key ending in .failed fails setup, so none of the tests below run and
    // the whole report is shown.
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
    // Hits are joined by '|', each giving the recognised term and, in parentheses, its character
    // offset in the document.
    assertEquals("PropertyBroker (at 46)|PropertyBroker (at 187)|AutoRecognizer (at 114)|Chen Lin (at 173)",
        report.get("c2a.hits"));
    assertEquals("1", report.get("c2a.handler.shells"));   // the message box's shell
  }

  @Test
  void spreadsheetFilesCellsChartAndDataPilot()
  {
    assertEquals("true", report.get("spreadsheet.startup"));   // EarlyStartup set the preference
    assertEquals("ok", report.get("spreadsheet.set.nodocument"));   // Set with no document: nothing
    assertEquals("Costs,Sales", report.get("spreadsheet.files"));
    assertEquals("45.0", report.get("spreadsheet.opened"));   // Sales E4
    assertEquals("23 C 2", report.get("spreadsheet.selected"));
    assertEquals("99.0 =SUM(A1:E1)=65.0", report.get("spreadsheet.set"));
    // The second part gives zero-based start and end cells as column,row, so 0,0 is A1 and 4,3 is
    // column E, row 4.
    assertEquals("1 0,0:4,3", report.get("spreadsheet.chart"));   // over A1:E4
    // Zero-based column 0 and row 19 give cell A20.
    assertEquals("1 0,19", report.get("spreadsheet.datapilot"));   // at A20
  }

  @Test
  void presentationPagesInsertRemoveCopy()
  {
    assertEquals("false", report.get("presentation.enabled.before"));
    assertEquals("true", report.get("presentation.enabled"));
    assertEquals("current page,1,2", report.get("presentation.pages.listed"));
    String inserted = report.get("presentation.insert");
    // Only the start of the shape list is fixed, since later shapes carry extra details checked by
    // the regular expression below.
    assertTrue(inserted.startsWith("3 [presentation.TitleTextShape:New title, presentation.OutlinerShape:New content, drawing.EllipseShape"), inserted);
    // The rounding value must be a positive whole number without a leading zero.
    assertTrue(inserted.matches(".*RectangleShape.* rounded=[1-9][0-9]* shadow=true.*"), inserted);
    assertEquals("current page,1,2,3", report.get("presentation.pages.after"));
    // The page count then goes from 3 to 4, to 5 after the copy, and back to 4 after the remove.
    assertEquals("4", report.get("presentation.insert.emptytitle"));   // inserted all the same
    assertEquals("5", report.get("presentation.copy"));
    assertEquals("4", report.get("presentation.remove"));
    assertEquals("false", report.get("presentation.enabled.spreadsheet"));
  }

  @Test
  void customizingPerspectiveAtStartNewButtonsAndStatusItem()
  {
    assertEquals("[openfilesview, descriptionview, writerview]", report.get("customizing.views"));
    assertEquals("Hi! This is a typic sample on Lotus Expeditor developing environment!",
        report.get("customizing.greeting"));
    assertEquals("com.sun.star.text.TextDocument", report.get("customizing.new.writerview"));
    assertEquals("com.sun.star.sheet.SpreadsheetDocument", report.get("customizing.new.spreadsheetview"));
    assertEquals("com.sun.star.presentation.PresentationDocument", report.get("customizing.new.presentationview"));
    assertEquals("Document type", report.get("customizing.status.writerview"));
    assertEquals("Spreadsheet type", report.get("customizing.status.spreadsheetview"));
    assertEquals("Presentation type", report.get("customizing.status.presentationview"));
  }

  @Test
  void documentWorkflowLibraryFieldsAndCommit()
  {
    assertEquals("Document 1,Document 2,Document 3", report.get("workflow.library"));
    assertEquals("ok", report.get("workflow.commit.nodocument"));   // nothing selected: nothing done
    assertEquals("Bob/In review", report.get("workflow.fields"));
    assertEquals("Dave/Done", report.get("workflow.committed"));
  }

  @Test
  void writerDemoSectionsProjectsActionsAndClose()
  {
    assertEquals("Demo document:", report.get("writerdemo.loaded"));
    assertEquals("Tasks", report.get("writerdemo.section"));
    assertEquals("[0]", report.get("writerdemo.projects"));
    assertEquals("3 Write report|Apollo", report.get("writerdemo.table"));
    assertEquals("1 1", report.get("writerdemo.combos"));
    assertEquals("0 0", report.get("writerdemo.closed"));   // DemoViewListener heard the close
    // the Writer view's Close, before any writer demo view existed, is ignored
    assertFalse(console.contains("samples.writer.DemoViewListener"), console);
    assertEquals("ok 1", report.get("writerdemo.add.noload"));   // its message box
    assertEquals("ok 1 3", report.get("writerdemo.insert.nocontent"));
  }

  @Test
  void otherSelectionsAndClosedViewsLogNothing()
  {
    // Both keys hold an empty list when nothing was logged.
    assertEquals("[]", report.get("selection.other"));
    assertEquals("[]", report.get("selection.closed"));
  }

  @Test
  void writerToolBarAndMenuActions()
  {
    assertEquals("Close,Demo1,Demo2,Open", report.get("writer.toolbar"));
    assertEquals("Open,Save", report.get("writer.menu"));
    assertEquals("demo string", report.get("demo2.text"));
    assertEquals("1 10x10", report.get("demo1.tables"));
    assertEquals("null", report.get("close.model"));
    assertEquals("saved text", report.get("save.text"));
    // Reports the exception class raised when the Demo2 action runs on a closed document.
    assertEquals("com.sun.star.lang.DisposedException", report.get("demo2.closed"));
    assertEquals("ok", report.get("close.noview"));
  }
}
