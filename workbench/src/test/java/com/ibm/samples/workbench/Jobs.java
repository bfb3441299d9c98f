/*
 * Runs the sample jobs on a thread of its own and hands every widget or workbench call to the
 * display thread through ui(), which blocks until the call is done and rethrows its failure. run()
 * polls until the workbench has an active page, starts collecting logged errors, then runs the
 * steps in a fixed order, each through step(), so a failure is recorded as name.failed and the
 * next step still runs. Steps find the samples' controls by type and text (find, all), press them
 * (press, pressClosingDialogs, attempt) and read results back from the documents' UNO models.
 * Later steps rely on the views and documents earlier steps opened.
 */
package com.ibm.samples.workbench;

import com.ibm.productivity.tools.ui.views.DefaultRichDocumentView;
import com.ibm.productivity.tools.ui.views.RichDocumentView;
import com.ibm.productivity.tools.ui.views.operations.OperationFactory;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.frame.XModel;
import com.sun.star.sheet.XDataPilotTable;
import com.sun.star.sheet.XDataPilotTables;
import com.sun.star.sheet.XDataPilotTablesSupplier;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.CellRangeAddress;
import com.sun.star.table.XTableChart;
import com.sun.star.table.XTableCharts;
import com.sun.star.table.XTableChartsSupplier;
import com.sun.star.view.XSelectionSupplier;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.SWT;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Runs the samples' jobs in the started workbench (once its window is open), as a user would through the samples' own
 * classes, and writes what comes back as key=value lines to the file that the system property
 * samples.test.out names; then closes the workbench. Without that property it does nothing.
 */
public class Jobs implements BundleActivator
{
  /**
   * Filled by put() from the worker thread and from inside ui() calls; it is written to the file
   * only once, when all steps are done.
   */
  private final StringBuilder report = new StringBuilder();
  /** The errors that the workbench logs, as "message: exception". */
  private final List<String> errors = java.util.Collections.synchronizedList(new ArrayList<>());

  /**
   * The waiting happens on a new thread, so start returns at once.
   */
  public void start(BundleContext context)
  {
    String out = System.getProperty("samples.test.out");
    if (out != null)
      new Thread(() -> run(out)).start();
  }

  public void stop(BundleContext context)
  {
  }

  private void run(String out)
  {
    try
    {
      // The || only calls ui() once the workbench runs; page() is read on the display thread and
      // is null until a window with an active page exists. Polls every 200 ms.
      while (!PlatformUI.isWorkbenchRunning() || ui(() -> page()) == null)
        Thread.sleep(200);
    }
    catch (Exception e)
    {
      // A failure while waiting is recorded, and the steps still run.
      put("start.failed", e);
    }
    // Only ERROR statuses are kept; selections() clears this list before each case and records a
    // copy of it afterwards.
    Platform.addLogListener((status, plugin) -> {
      if (status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR)
        errors.add(status.getMessage() + ": " + status.getException());
    });
    try
    {
      step("customizing", this::customizing);   // the workbench starts in its perspective
      step("hello", this::helloWorld);
      // The order matters: selections() runs last because it gathers the document views the
      // earlier steps opened and hides views shown by spreadsheet, presentation and workflow.
      step("perspectives", this::perspectives);
      step("writer", this::writerActions);
      step("c2a", this::clickToAction);
      step("spreadsheet", this::spreadsheet);
      step("presentation", this::presentation);
      step("workflow", this::workflow);
      step("writerdemo", this::writerDemo);
      step("selection", this::selections);
    }
    finally
    {
      try
      {
        // In a finally block, so the report is written whatever the steps did.
        Files.writeString(new File(out).toPath(), report);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // asyncExec, so this thread does not wait for the workbench to close.
      Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
    }
  }

  /**
   * Like Runnable, but may throw checked exceptions.
   */
  interface Step { void run() throws Exception; }

  private void step(String name, Step s)
  {
    try
    {
      // Any Throwable is caught, so one step's failure cannot stop the later steps.
      s.run();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      put(name + ".failed", t.toString());
    }
  }

  private void put(String key, Object value)
  {
    // Newlines are escaped, so each entry stays one line: a value "a" newline "b" is written as
    // the four characters a\nb.
    report.append(key).append('=').append(String.valueOf(value).replace("\n", "\\n")).append('\n');
  }

  /**
   * Runs c on the display thread with syncExec, which blocks this thread until c is done. Slot 0
   * carries the result and slot 1 anything thrown. A throwable is wrapped in a new Exception whose
   * cause is the original, which writerActions reads through getCause().
   */
  static <T> T ui(Callable<T> c) throws Exception
  {
    Object[] result = new Object[2];
    Display.getDefault().syncExec(() -> {
      try
      {
        result[0] = c.call();
      }
      catch (Throwable t)
      {
        result[1] = t;
      }
    });
    if (result[1] != null)
      throw new Exception((Throwable) result[1]);
    return (T) result[0];
  }

  /**
   * Null while there is no active workbench window; the start-up loop relies on this.
   */
  static IWorkbenchPage page()
  {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
        : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /**
   * Depth first, so label texts are in widget order.
   */
  static void labels(Control c, List<String> out)
  {
    if (c instanceof Label)
      out.add(((Label) c).getText());
    if (c instanceof Composite)
      for (Control k : ((Composite) c).getChildren())
        labels(k, out);
  }

  void helloWorld() throws Exception
  {
    put("hello.labels", ui(() -> {
      page().showView("com.ibm.productivity.tools.samples.helloworld.ShelfView");
      List<String> texts = new ArrayList<>();
      labels(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), texts);
      // When the greeting is missing, every label text is recorded instead, to show what the view
      // did display.
      return texts.contains("Hello World!") ? "Hello World!" : texts.toString();
    }));
  }

  static String kind(Object model)
  {
    // If model is null or has no XServiceInfo, info is null and the result is
    // String.valueOf(model), for example "null".
    XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, model);
    for (String s : new String[] { "com.sun.star.text.TextDocument",
        "com.sun.star.sheet.SpreadsheetDocument", "com.sun.star.presentation.PresentationDocument" })
      if (info != null && info.supportsService(s))
        return s;
    return String.valueOf(model);
  }

  void perspectives() throws Exception
  {
    for (String name : new String[] { "Writer", "Spreadsheet", "Presentation" })
    {
      // Both ids come from the same name: "Writer" gives ...views.WriterPerspective and
      // ...views.WriterView.
      String p = "com.ibm.productivity.tools.samples.views." + name + "Perspective";
      String v = "com.ibm.productivity.tools.samples.views." + name + "View";
      put("perspective." + name, ui(() -> {
        page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(p));
        IViewPart view = page().findView(v);
        // Records which kind of document that perspective's view holds, for example
        // com.sun.star.text.TextDocument.
        return view == null ? "no view" : kind(((RichDocumentView) view).getUNOModel());
      }));
    }
  }

  static IAction action(List<IContributionItem> items, String text)
  {
    for (IContributionItem i : items)
    {
      // Items of a sub-manager are wrapped; the action item inside is the one compared.
      if (i instanceof SubContributionItem)
        i = ((SubContributionItem) i).getInnerItem();
      // The action's text must match exactly; the result is null when no item matches.
      if (i instanceof ActionContributionItem && text.equals(((ActionContributionItem) i).getAction().getText()))
        return ((ActionContributionItem) i).getAction();
    }
    return null;
  }

  static String texts(IContributionItem[] items)
  {
    StringBuilder s = new StringBuilder();
    for (IContributionItem i : items)
    {
      if (i instanceof SubContributionItem)
        i = ((SubContributionItem) i).getInnerItem();
      // Items that are not action items are skipped, so separators add nothing to the list.
      if (i instanceof ActionContributionItem)
        s.append(s.length() > 0 ? "," : "").append(((ActionContributionItem) i).getAction().getText());
    }
    return s.toString();
  }

  static <T> T find(Control c, Class<T> type, java.util.function.Predicate<T> test)
  {
    // Checks c itself before its children, depth first, and returns the first match or null.
    if (type.isInstance(c) && test.test(type.cast(c)))
      return type.cast(c);
    if (c instanceof Composite)
      for (Control k : ((Composite) c).getChildren())
      {
        T t = find(k, type, test);
        if (t != null)
          return t;
      }
    return null;
  }

  void clickToAction() throws Exception
  {
    // The action class is loaded through its own bundle and created with its no-argument
    // constructor.
    Class<?> c = Platform.getBundle("com.ibm.productivity.tools.samples.C2A")
        .loadClass("com.ibm.productivity.tools.samples.C2A.actions.C2AAction");
    IWorkbenchWindowActionDelegate action = (IWorkbenchWindowActionDelegate) c.getConstructor().newInstance();
    org.eclipse.swt.widgets.List hits = ui(() -> {
      action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
      // A null action is passed, as for an action run without a UI proxy.
      action.run(null);
      IViewPart view = page().findView("com.ibm.productivity.tools.samples.C2A.view.C2AView");
      // These puts run on the display thread, inside the ui() call.
      put("c2a.title", view.getTitle());
      put("c2a.document", ((RichDocumentView) view).getUNOModel() == null ? "none"
          : text(((RichDocumentView) view).getUNOModel()).substring(0, 16));
      // The first visible, non-empty SWT List in the window is taken to be the list of recognised
      // terms.
      return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          org.eclipse.swt.widgets.List.class, l -> l.isVisible() && l.getItemCount() > 0);
    });
    put("c2a.hits", ui(() -> String.join("|", hits.getItems())));
    int shells = ui(() -> Display.getDefault().getShells().length);
    // The message box runs an event loop of its own, which serves timers but not always a
    // syncExec: a timer counts the shells and presses Escape until the box has closed.
    int[] most = { shells };
    java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
    ui(() -> {
      // DefaultSelection on the chosen entry acts as a double-click on it.
      hits.setSelection(hits.indexOf("Chen Lin (at 173)"));
      hits.notifyListeners(SWT.DefaultSelection, new Event());
      // First fires after samples.test.pause milliseconds (1000 by default). It re-arms every 500
      // ms while an extra shell is open, or while none has appeared yet, for at most 20 runs. For
      // example, a box is seen on the first run and Escape is posted; on the second run it is
      // gone, so the latch is released and most[0] - shells is 1.
      Display.getDefault().timerExec(Integer.getInteger("samples.test.pause", 1000), new Runnable() {
        int tries;

        public void run()
        {
          int now = Display.getDefault().getShells().length;
          most[0] = Math.max(most[0], now);
          if (now > shells)
            for (int type : new int[] { SWT.KeyDown, SWT.KeyUp })
            {
              Event key = new Event();
              key.type = type;
              key.keyCode = SWT.ESC;
              // Display.post puts a real key event in the queue, so the message box reacts as to a
              // key press.
              Display.getDefault().post(key);
            }
          if ((now > shells || most[0] == shells) && ++tries < 20)
            Display.getDefault().timerExec(500, this);
          else
            closed.countDown();
        }
      });
      return null;
    });
    // Waits at most 30 seconds; the count below is recorded either way.
    closed.await(30, java.util.concurrent.TimeUnit.SECONDS);
    put("c2a.handler.shells", most[0] - shells);
  }

  static Shell shell()
  {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }

  /** Presses b; what the sample's listener throws is thrown here, not only logged by the workbench. */
  static void press(Button b)
  {
    Consumer<RuntimeException> handler = b.getDisplay().getRuntimeExceptionHandler();
    RuntimeException[] thrown = new RuntimeException[1];
    // A RuntimeException handed to the display's handler is stored instead. The previous handler
    // is restored in finally, before the exception is rethrown.
    b.getDisplay().setRuntimeExceptionHandler(e -> thrown[0] = e);
    try
    {
      b.notifyListeners(SWT.Selection, new Event());
    }
    finally
    {
      b.getDisplay().setRuntimeExceptionHandler(handler);
    }
    if (thrown[0] != null)
      throw thrown[0];
  }

  /**
   * Presses b as press does; a dialog that the press opens is closed by a timer, which the
   * dialog's own event loop serves. What the press threw, or "ok", and the dialogs closed.
   */
  static String pressClosingDialogs(Button b) throws Exception
  {
    // Everything runs on the display thread. The closer runs every 200 ms and closes each shell
    // that was not open before the press; the press returns once the dialog is closed. The result
    // reads, for example, "ok 1".
    return ui(() -> {
      Display d = b.getDisplay();
      List<Shell> before = List.of(d.getShells());
      int[] closed = { 0 };
      Runnable closer = new Runnable() {
        public void run()
        {
          for (Shell s : d.getShells())
            if (!before.contains(s) && !s.isDisposed())
            {
              closed[0]++;
              s.close();
            }
          d.timerExec(200, this);
        }
      };
      d.timerExec(200, closer);
      try
      {
        return attempt(() -> press(b)) + " " + closed[0];
      }
      finally
      {
        // A delay of -1 cancels the closer's pending timer.
        d.timerExec(-1, closer);
      }
    });
  }

  static <T> List<T> all(Control c, Class<T> type, List<T> out)
  {
    // Adds every match in depth-first order, c first, into out, and returns out.
    if (type.isInstance(c))
      out.add(type.cast(c));
    if (c instanceof Composite)
      for (Control k : ((Composite) c).getChildren())
        all(k, type, out);
    return out;
  }

  /** Runs in the UI thread; the name of what it throws, or "ok". */
  static String attempt(Step s) throws Exception
  {
    // Exceptions from s become the class name of the exception; only a failure of ui() itself
    // reaches the caller.
    return ui(() -> {
      try
      {
        s.run();
        return "ok";
      }
      catch (Throwable t)
      {
        return t.getClass().getName();
      }
    });
  }

  static XSpreadsheet firstSheet(Object doc) throws Exception
  {
    XSpreadsheets sheets = UnoRuntime.queryInterface(XSpreadsheetDocument.class, doc).getSheets();
    // The first sheet by its place in getElementNames().
    return UnoRuntime.queryInterface(XSpreadsheet.class, sheets.getByName(sheets.getElementNames()[0]));
  }

  void spreadsheet() throws Exception
  {
    put("spreadsheet.startup", ui(() -> com.ibm.productivity.tools.core.SuperODCPlugin.getInstance()
        .getPreferenceStore().getBoolean("Enable_Selection")));
    ui(() -> page().showView("com.ibm.productivity.tools.samples.spreadsheet.ui.ShelfView"));
    // The Text fields are taken in widget order: 0 is the value, 1 the column and 2 the row.
    Composite cells = ui(() -> find(shell(), Group.class, g -> g.getText().equals("Spreadsheet")));
    List<Text> fields = ui(() -> all(cells, Text.class, new ArrayList<>()));
    Button set = ui(() -> find(cells, Button.class, b -> b.getText().equals("Set")));
    // Set before any document is open
    put("spreadsheet.set.nodocument", ui(() -> {
      fields.get(0).setText("1"); fields.get(1).setText("A"); fields.get(2).setText("1");
      return null;
    }) == null ? attempt(() -> press(set)) : "");

    // The file list is the first SWT List whose first item is "Costs".
    org.eclipse.swt.widgets.List files = ui(() -> find(shell(), org.eclipse.swt.widgets.List.class,
        l -> l.getItemCount() > 0 && l.getItem(0).equals("Costs")));
    put("spreadsheet.files", ui(() -> String.join(",", files.getItems())));
    RichDocumentView view = ui(() -> {
      files.setSelection(files.indexOf("Sales"));
      files.notifyListeners(SWT.DefaultSelection, new Event());
      // Default-selecting "Sales" opens it; the part active afterwards is taken to be its view.
      return (RichDocumentView) page().getActivePart();
    });
    Object doc = view.getUNOModel();
    // Positions are zero-based (column, row), so (4, 3) is cell E4.
    put("spreadsheet.opened", firstSheet(doc).getCellByPosition(4, 3).getValue());

    // selecting C2 in the document fills Value, Col and Row
    Object c2 = firstSheet(doc).getCellRangeByName("C2");
    // The selection is made through the document's controller, as a user click would be. The
    // fields are then polled, up to 50 times 100 ms apart, until the value field shows the
    // expected value.
    UnoRuntime.queryInterface(XSelectionSupplier.class,
        UnoRuntime.queryInterface(XModel.class, doc).getCurrentController()).select(c2);
    String shown = "";
    for (int i = 0; i < 50 && !shown.startsWith("23 "); i++)
    {
      Thread.sleep(100);
      shown = ui(() -> fields.get(0).getText() + " " + fields.get(1).getText() + " " + fields.get(2).getText());
    }
    put("spreadsheet.selected", shown);

    // Set writes a number, or a formula
    ui(() -> {
      // The number goes into B6 and the formula into C6. They are read back as (1, 5) and (2, 5),
      // the value as a double.
      fields.get(0).setText("99"); fields.get(1).setText("B"); fields.get(2).setText("6");
      press(set);
      fields.get(0).setText("=SUM(A1:E1)"); fields.get(1).setText("C"); fields.get(2).setText("6");
      press(set);
      return null;
    });
    put("spreadsheet.set", firstSheet(doc).getCellByPosition(1, 5).getValue() + " "
        + firstSheet(doc).getCellByPosition(2, 5).getFormula() + "=" + firstSheet(doc).getCellByPosition(2, 5).getValue());

    ui(() -> {
      press(find(cells, Button.class, b -> b.getText().equals("Chart")));
      press(find(cells, Button.class, b -> b.getText().equals("Data Pilot")));
      return null;
    });
    // The first chart by name; its first range is recorded zero-based as
    // startColumn,startRow:endColumn,endRow, after the chart count.
    XTableCharts charts = UnoRuntime.queryInterface(XTableChartsSupplier.class, firstSheet(doc)).getCharts();
    XTableChart chart = UnoRuntime.queryInterface(XTableChart.class, charts.getByName(charts.getElementNames()[0]));
    CellRangeAddress r = chart.getRanges()[0];
    put("spreadsheet.chart", charts.getElementNames().length + " " + r.StartColumn + "," + r.StartRow + ":" + r.EndColumn + "," + r.EndRow);
    XDataPilotTables pilots = UnoRuntime.queryInterface(XDataPilotTablesSupplier.class, firstSheet(doc)).getDataPilotTables();
    XDataPilotTable pilot = UnoRuntime.queryInterface(XDataPilotTable.class, pilots.getByName(pilots.getElementNames()[0]));
    // The data pilot count, then the zero-based column and row where the first data pilot's output
    // starts.
    put("spreadsheet.datapilot", pilots.getElementNames().length + " " + pilot.getOutputRange().StartColumn + "," + pilot.getOutputRange().StartRow);
  }

  void presentation() throws Exception
  {
    ui(() -> page().showView("com.ibm.productivity.tools.samples.presentation.ui.SampleShelfView"));
    Button insert = ui(() -> find(shell(), Button.class, b -> b.getText().equals("Insert after")));
    // Read before any presentation is open.
    put("presentation.enabled.before", ui(() -> insert.isEnabled()));
    ui(() -> { press(find(shell(), Button.class, b -> b.getText().equals("Open document"))); return null; });
    RichDocumentView view = ui(() -> (RichDocumentView) page().getActivePart());
    Object doc = view.getUNOModel();
    XDrawPages pages = UnoRuntime.queryInterface(XDrawPagesSupplier.class, doc).getDrawPages();
    // Polls up to 5 seconds for the button to turn on once the opened presentation's view is
    // active.
    for (int i = 0; i < 50 && !ui(() -> insert.isEnabled()); i++)
      Thread.sleep(100);
    put("presentation.enabled", ui(() -> insert.isEnabled()));
    // The first CCombo in the window is taken to be the page list.
    CCombo combo = ui(() -> find(shell(), CCombo.class, c -> true));
    put("presentation.pages.listed", ui(() -> String.join(",", combo.getItems())));

    // The first two Text fields next to the insert button are the title and the content.
    List<Text> texts = ui(() -> all(insert.getParent(), Text.class, new ArrayList<>()));
    ui(() -> {
      texts.get(0).setText("New title");
      texts.get(1).setText("New content");
      combo.select(1);   // after page 1
      press(insert);
      return null;
    });
    // Index 1 is the second page, where the new one should be.
    XDrawPage added = UnoRuntime.queryInterface(XDrawPage.class, pages.getByIndex(1));
    List<String> shapes = new ArrayList<>();
    for (int i = 0; i < added.getCount(); i++)
    {
      XShape shape = UnoRuntime.queryInterface(XShape.class, added.getByIndex(i));
      com.sun.star.text.XText t = UnoRuntime.queryInterface(com.sun.star.text.XText.class, shape);
      com.sun.star.beans.XPropertySet props = UnoRuntime.queryInterface(com.sun.star.beans.XPropertySet.class, shape);
      String extra = shape.getShapeType().endsWith("RectangleShape")
          ? " rounded=" + ((Number) props.getPropertyValue("CornerRadius")).intValue() + " shadow=" + props.getPropertyValue("Shadow") : "";
      // Each shape is listed by its type without the com.sun.star. prefix, then ":" and its text
      // if it has any, e.g. "drawing.TextShape:New title". Rectangles add their corner radius and
      // shadow.
      shapes.add(shape.getShapeType().replace("com.sun.star.", "") + (t != null && !t.getString().isEmpty() ? ":" + t.getString() : "") + extra);
    }
    put("presentation.insert", pages.getCount() + " " + shapes);
    put("presentation.pages.after", ui(() -> String.join(",", combo.getItems())));

    // An empty title and content: the page count shows whether a page was still added.
    ui(() -> { texts.get(0).setText(""); texts.get(1).setText(""); combo.select(0); press(insert); return null; });
    put("presentation.insert.emptytitle", pages.getCount());
    ui(() -> { press(find(shell(), Button.class, b -> b.getText().equals("Copy"))); return null; });
    put("presentation.copy", pages.getCount());
    ui(() -> { press(find(shell(), Button.class, b -> b.getText().equals("Remove"))); return null; });
    put("presentation.remove", pages.getCount());

    // with a spreadsheet's view selected the buttons are off
    ui(() -> { page().activate(page().findViewReference(
        com.ibm.productivity.tools.ui.views.DefaultRichDocumentView.VIEW_ID, "document1").getPart(true)); return null; });
    // Polls up to 5 seconds for the button to turn off.
    for (int i = 0; i < 50 && ui(() -> insert.isEnabled()); i++)
      Thread.sleep(100);
    put("presentation.enabled.spreadsheet", ui(() -> insert.isEnabled()));
  }

  /** Polls get until it gives want, up to five seconds; the last value. */
  static String await(Callable<String> get, String want) throws Exception
  {
    String got = ui(get);
    for (int i = 0; i < 50 && !want.equals(got); i++)
    {
      Thread.sleep(100);
      got = ui(get);
    }
    return got;
  }

  void customizing() throws Exception
  {
    ui(() -> {
      page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
          .findPerspectiveWithId("com.ibm.productivity.tools.samples.customizing.perspective"));
      return null;
    });
    String base = "com.ibm.productivity.tools.samples.customizing.";
    put("customizing.views", ui(() -> {
      List<String> ids = new ArrayList<>();
      for (org.eclipse.ui.IViewReference r : page().getViewReferences())
        ids.add(r.getId().replace(base, ""));
      return ids;
    }));
    RichDocumentView writer = ui(() -> (RichDocumentView) page().findView(base + "writerview"));
    put("customizing.greeting", text(writer.getUNOModel()).trim());
    Group group = ui(() -> find(shell(), Group.class, g -> g.getText().equals("Create new Files")));
    List<Button> news = ui(() -> all(group, Button.class, new ArrayList<>()));
    // The status label is found by its tooltip, not by its text, which changes.
    org.eclipse.swt.custom.CLabel status = ui(() -> find(shell(), org.eclipse.swt.custom.CLabel.class,
        l -> "New file's type".equals(l.getToolTipText())));
    String[] kinds = { "writerview", "spreadsheetview", "presentationview" };
    for (int i = 0; i < 3; i++)
    {
      // A copy of i, because the lambdas need an effectively final value.
      int n = i;
      RichDocumentView opened = ui(() -> {
        press(news.get(n));
        // The new view is the one of the matching id that has a secondary id and has been created.
        // It is activated, so the status label follows it. null if there is none, and then the
        // next line fails the step.
        for (org.eclipse.ui.IViewReference r : page().getViewReferences())
          if (r.getId().equals(base + kinds[n]) && r.getSecondaryId() != null && r.getView(false) != null)
          {
            page().activate(r.getView(false));
            return (RichDocumentView) r.getView(false);
          }
        return null;
      });
      put("customizing.new." + kinds[n], kind(opened.getUNOModel()));
      String want = new String[] { "Document type", "Spreadsheet type", "Presentation type" }[n];
      // the whole text, not cut to the width of an earlier one
      put("customizing.status." + kinds[n], await(() -> status.getText()
          + (status.getSize().x < status.computeSize(SWT.DEFAULT, SWT.DEFAULT).x ? " (cut)" : ""), want));
    }
  }

  void workflow() throws Exception
  {
    ui(() -> page().showView("com.ibm.productivity.tools.samples.documentworkflow.ShelfView"));
    // The library table is the one with three items, the first of them "Document 1".
    org.eclipse.swt.widgets.Table table = ui(() -> find(shell(), org.eclipse.swt.widgets.Table.class,
        t -> t.getItemCount() == 3 && t.getItem(0).getText().equals("Document 1")));
    put("workflow.library", ui(() -> {
      List<String> names = new ArrayList<>();
      for (org.eclipse.swt.widgets.TableItem item : table.getItems())
        names.add(item.getText());
      return String.join(",", names);
    }));
    Group fields = ui(() -> find(shell(), Group.class, g -> g.getText().equals("Workflow")));
    List<Text> texts = ui(() -> all(fields, Text.class, new ArrayList<>()));
    Button commit = ui(() -> find(fields, Button.class, b -> b.getText().equals("Commit")));
    // Commit with no document open; attempt records the exception class name, or "ok".
    put("workflow.commit.nodocument", attempt(() -> { texts.get(0).setText("x"); press(commit); }));
    ui(() -> {
      // Default-selecting the second row opens that document; its workflow fields then fill in, so
      // they are polled.
      table.setSelection(1);
      table.notifyListeners(SWT.DefaultSelection, new Event());
      return null;
    });
    put("workflow.fields", await(() -> texts.get(0).getText() + "/" + texts.get(1).getText(), "Bob/In review"));
    RichDocumentView view = ui(() -> (RichDocumentView) page().getActivePart());
    ui(() -> { texts.get(0).setText("Dave"); texts.get(1).setText("Done"); press(commit); return null; });
    XTextTable workflow = UnoRuntime.queryInterface(XTextTable.class, UnoRuntime.queryInterface(
        XTextTablesSupplier.class, view.getUNOModel()).getTextTables().getByName("Workflow"));
    // The committed values are read from cells B2 and B3 of the document's table named "Workflow".
    put("workflow.committed", UnoRuntime.queryInterface(com.sun.star.text.XText.class, workflow.getCellByName("B2")).getString()
        + "/" + UnoRuntime.queryInterface(com.sun.star.text.XText.class, workflow.getCellByName("B3")).getString());
  }

  void writerDemo() throws Exception
  {
    ui(() -> page().showView("com.ibm.productivity.tools.samples.writer.DemoView"));
    // Add before the demo document is loaded: a message, and no project
    ui(() -> { find(shell(), org.eclipse.swt.widgets.Combo.class,
        c -> "Input a new Project name".equals(c.getToolTipText())).setText("Early"); return null; });
    // The dialog the press opens is closed by pressClosingDialogs; the entry records what the
    // press threw and how many dialogs were closed.
    put("writerdemo.add.noload", pressClosingDialogs(ui(() -> find(shell(), Button.class, b -> b.getText().equals("Add")))));
    RichDocumentView doc = ui(() -> {
      press(find(shell(), Button.class, b -> b.getText().equals("Load Demo Document")));
      return (RichDocumentView) page().getActivePart();
    });
    // The first 14 characters of the loaded text.
    put("writerdemo.loaded", text(doc.getUNOModel()).substring(0, 14));
    Button create = ui(() -> find(shell(), Button.class, b -> b.getText().equals("Create")));
    org.eclipse.swt.widgets.Combo contents = ui(() -> find(shell(), org.eclipse.swt.widgets.Combo.class,
        c -> "input a kind of Content name".equals(c.getToolTipText())));
    org.eclipse.swt.widgets.Combo projects = ui(() -> find(shell(), org.eclipse.swt.widgets.Combo.class,
        c -> "Input a new Project name".equals(c.getToolTipText())));
    Button insert = ui(() -> find(shell(), Button.class, b -> b.getText().equals("Insert")));
    // The action field is the first Text next to the insert button.
    Text action = ui(() -> find(insert.getParent(), Text.class, t -> true));
    ui(() -> {
      contents.setText("Tasks");
      press(create);
      projects.setText("Apollo");
      press(find(shell(), Button.class, b -> b.getText().equals("Add")));
      action.setText("Write report");
      press(insert);
      return null;
    });
    Object model = doc.getUNOModel();
    com.sun.star.container.XNameAccess sections = UnoRuntime.queryInterface(
        com.sun.star.text.XTextSectionsSupplier.class, model).getTextSections();
    put("writerdemo.section", String.join(",", sections.getElementNames()));
    List<String> masters = new ArrayList<>();
    // A user field master's name ends in its own name, so
    // com.sun.star.text.fieldmaster.User.Apollo is recorded as Apollo.
    for (String m : UnoRuntime.queryInterface(com.sun.star.text.XTextFieldsSupplier.class, model)
        .getTextFieldMasters().getElementNames())
      if (m.startsWith("com.sun.star.text.fieldmaster.User."))
        masters.add(m.substring(m.lastIndexOf('.') + 1));
    put("writerdemo.projects", masters);
    XTextTablesSupplier tables = UnoRuntime.queryInterface(XTextTablesSupplier.class, model);
    // The first table by its place in getElementNames(); its row count and the texts of A2 and B2
    // are recorded.
    XTextTable t = UnoRuntime.queryInterface(XTextTable.class,
        tables.getTextTables().getByName(tables.getTextTables().getElementNames()[0]));
    put("writerdemo.table", t.getRows().getCount() + " "
        + UnoRuntime.queryInterface(com.sun.star.text.XText.class, t.getCellByName("A2")).getString() + "|"
        + UnoRuntime.queryInterface(com.sun.star.text.XText.class, t.getCellByName("B2")).getString());
    put("writerdemo.combos", ui(() -> contents.getItemCount() + " " + projects.getItemCount()));
    // Insert into a content that was typed but not created: a message, and no row
    ui(() -> { contents.setText("Nope"); action.setText("Other"); return null; });
    // The row count read after the press shows whether a row was added anyway.
    put("writerdemo.insert.nocontent", pressClosingDialogs(insert) + " " + t.getRows().getCount());
    // Hiding the document's view closes it. The item counts read next show what the combos hold
    // after that.
    ui(() -> { page().hideView((IViewPart) doc); return null; });
    put("writerdemo.closed", ui(() -> contents.getItemCount() + " " + projects.getItemCount()));
  }

  /** Waits until no job runs, and the updates the jobs posted to the display have run. */
  static void idle() throws Exception
  {
    // The first 300 ms lets new jobs get scheduled. The empty ui() call goes through the same
    // queue as asyncExec, so updates posted earlier have run when it returns.
    Thread.sleep(300);
    for (int i = 0; i < 50 && !org.eclipse.core.runtime.jobs.Job.getJobManager().isIdle(); i++)
      Thread.sleep(100);
    ui(() -> null);
  }

  /** A selection that is no rich document's, then the samples' views closed: what was logged. */
  void selections() throws Exception
  {
    // Every created view that holds a rich document, in reference order.
    List<IViewPart> documents = ui(() -> {
      List<IViewPart> out = new ArrayList<>();
      for (org.eclipse.ui.IViewReference r : page().getViewReferences())
        if (r.getView(false) instanceof RichDocumentView)
          out.add(r.getView(false));
      return out;
    });
    // a view whose selection is plain text, as another plug-in's view may give
    IViewPart hello = ui(() -> page().showView("com.ibm.productivity.tools.samples.helloworld.ShelfView"));
    idle();
    // Cleared after idle(), so only errors that follow the selection change are kept.
    errors.clear();
    ui(() -> {
      // A provider whose selection is always a StructuredSelection of a String. Activating a
      // document view and then this view makes the workbench publish that selection.
      hello.getSite().setSelectionProvider(new org.eclipse.jface.viewers.ISelectionProvider() {
        public org.eclipse.jface.viewers.ISelection getSelection()
        {
          return new org.eclipse.jface.viewers.StructuredSelection("text");
        }
        public void setSelection(org.eclipse.jface.viewers.ISelection s) {}
        public void addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {}
        public void removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {}
      });
      page().activate(documents.get(0));
      page().activate(hello);
      return null;
    });
    idle();
    // A copy, so errors logged later do not change what is recorded.
    put("selection.other", new ArrayList<>(errors));

    ui(() -> {
      for (String id : new String[] { "com.ibm.productivity.tools.samples.presentation.ui.SampleShelfView",
          "com.ibm.productivity.tools.samples.spreadsheet.ui.ShelfView",
          "com.ibm.productivity.tools.samples.documentworkflow.ShelfView" })
        page().hideView(page().findView(id));
      return null;
    });
    idle();
    errors.clear();
    // Each document view is activated again once the samples' views are hidden; whatever is then
    // logged is recorded.
    for (IViewPart v : documents)
      ui(() -> { page().activate(v); return null; });
    idle();
    put("selection.closed", new ArrayList<>(errors));
  }

  static String text(Object model)
  {
    // Fails with a NullPointerException when model is not a text document, because queryInterface
    // then gives null.
    return UnoRuntime.queryInterface(XTextDocument.class, model).getText().getString();
  }

  void writerActions() throws Exception
  {
    DefaultRichDocumentView view = ui(() -> {
      page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
          .findPerspectiveWithId("com.ibm.productivity.tools.samples.views.WriterPerspective"));
      return (DefaultRichDocumentView) page().findView("com.ibm.productivity.tools.samples.views.WriterView");
    });
    List<IContributionItem> toolBar = ui(() -> List.of(
        view.getViewSite().getActionBars().getToolBarManager().getItems()));
    // Sorted and without duplicates, so the entry does not depend on the tool bar's order.
    put("writer.toolbar", String.join(",", new java.util.TreeSet<>(
        List.of(texts(toolBar.toArray(new IContributionItem[0])).split(",")))));
    put("writer.menu", ui(() -> texts(view.getViewSite().getActionBars().getMenuManager().getItems())));

    // Demo2 sets the whole text
    ui(() -> { action(toolBar, "Demo2").run(); return null; });
    put("demo2.text", text(view.getUNOModel()));

    // Demo1 replaces the first text table with an empty 10 by 10 one
    Object doc = view.getUNOModel();
    XMultiServiceFactory f = UnoRuntime.queryInterface(XMultiServiceFactory.class, doc);
    // A 2 by 3 table is appended, so the document has a table for Demo1 to replace. The entry
    // records the table count and the first table's size as rows x columns.
    XTextTable small = UnoRuntime.queryInterface(XTextTable.class, f.createInstance("com.sun.star.text.TextTable"));
    small.initialize(2, 3);
    XTextDocument text = UnoRuntime.queryInterface(XTextDocument.class, doc);
    text.getText().insertTextContent(text.getText().getEnd(), small, false);
    ui(() -> { action(toolBar, "Demo1").run(); return null; });
    XTextTablesSupplier tables = UnoRuntime.queryInterface(XTextTablesSupplier.class, doc);
    String[] names = tables.getTextTables().getElementNames();
    XTextTable first = UnoRuntime.queryInterface(XTextTable.class, tables.getTextTables().getByName(names[0]));
    put("demo1.tables", names.length + " " + first.getRows().getCount() + "x" + first.getColumns().getCount());

    // Load (the file the dialog would give), Save, Close
    File file = File.createTempFile("writer", ".odt");
    // Only a fresh name is needed: storeToURL writes a copy there and leaves the document's own
    // location as it was.
    file.delete();
    UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(
        com.ibm.productivity.tools.core.Office.url(file.getPath()), new PropertyValue[0]);
    // After loading, the view's document comes from that file, so Save can store to it without
    // asking for a path.
    ui(() -> { view.executeOperation(OperationFactory.createLoadOperation(file.getPath(), false)); return null; });
    UnoRuntime.queryInterface(XTextDocument.class, view.getUNOModel()).getText().setString("saved text");
    ui(() -> { action(List.of(view.getViewSite().getActionBars().getMenuManager().getItems()), "Save").run(); return null; });
    ui(() -> { action(toolBar, "Close").run(); return null; });
    // Expected to be null once Close has run.
    put("close.model", view.getUNOModel());
    ui(() -> { view.executeOperation(OperationFactory.createLoadOperation(file.getPath(), false)); return null; });
    put("save.text", text(view.getUNOModel()));

    // Demo2 once the document is gone
    ui(() -> { action(toolBar, "Close").run(); return null; });
    try
    {
      ui(() -> { action(toolBar, "Demo2").run(); return null; });
      put("demo2.closed", "no error");
    }
    catch (Exception e)
    {
      // ui() wraps what the action threw, so the cause holds its class.
      put("demo2.closed", e.getCause().getClass().getName());
    }
    // Close once the view itself is closed: nothing to do
    put("close.noview", attempt(() -> { page().hideView(view); action(toolBar, "Close").run(); }));
  }
}
