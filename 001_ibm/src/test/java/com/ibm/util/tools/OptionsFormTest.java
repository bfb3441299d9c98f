/*
 * Drives the AWT form that HexDump's option spec opens for --gui. The parse runs on its own thread
 * while the test finds the window by title, reads the values shown, edits a field and clicks the
 * first button. A bad value must keep the form open with an error on its row, and a good one must
 * end the parse with the options set. A separate test checks that a panel stopped before the wait
 * returns ABORTED rather than blocking.
 */
package com.ibm.util.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.util.getopt.GetOptComponent;
import com.ibm.util.getopt.GetOptDialog;
import com.ibm.util.getopt.GetOptPanel;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The options form that --gui opens (needs a display; the build runs under xvfb-run). */
class OptionsFormTest
{
  /**
   * Walks the tree depth first, adding each match before searching inside it, so the result
   * follows the form's own order.
   */
  static <T> List<T> all(Container c, Class<T> type, List<T> out)
  {
    for (Component k : c.getComponents())
    {
      if (type.isInstance(k))
        out.add(type.cast(k));
      if (k instanceof Container)
        all((Container) k, type, out);
    }
    return out;
  }

  static Frame waitForFrame(String title) throws InterruptedException
  {
    // Polls up to 500 times, 20 ms apart, which gives the form about 10 seconds to show.
    for (int i = 0; i < 500; i++)
    {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && title.equals(f.getTitle()))
          return f;
      Thread.sleep(20);
    }
    throw new AssertionError("no form");
  }

  static void click(Button b)
  {
    // Dispatching the event runs the button's action listeners without a mouse or focus.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  @Test
  void aDialogEndedBeforeTheWaitIsNotWaitedFor()
  {
    GetOptPanel panel = new GetOptPanel();
    panel.stopDialog();   // the window closed
    assertEquals(GetOptDialog.ABORTED,
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> panel.dialogEnded(true)));
  }

  @Test
  void formTakesValuesAndMarksABadOne() throws Exception
  {
    // parse blocks until the form is ended, so it runs apart from the thread that operates the
    // form.
    Thread parse = new Thread(() -> HexDump.spec.parse(new String[] { "--gui", "in.bin" }));
    parse.start();
    Frame frame = waitForFrame("hexdump");
    GetOptPanel panel = all(frame, GetOptPanel.class, new ArrayList<>()).get(0);

    Checkbox perLine = null;
    for (Checkbox c : all(panel, Checkbox.class, new ArrayList<>()))
      if (c.getLabel().equals("--bytes-per-line"))
        perLine = c;
    Container row = perLine.getParent();
    TextField value = all(row, TextField.class, new ArrayList<>()).get(0);
    List<TextField> fields = all(panel, TextField.class, new ArrayList<>());
    // The last text field of the panel is taken as the input-file field.
    TextField input = fields.get(fields.size() - 1);
    for (int i = 0; i < 100 && input.getText().isEmpty(); i++)
      Thread.sleep(20);   // the form shows the values once it has started
    assertEquals("in.bin", input.getText());
    assertEquals("32", value.getText());

    perLine.setState(true);
    // 0 is refused as it is on the command line, so OK must leave the form open with the parse
    // still waiting.
    value.setText("0");
    Button ok = all(panel, Button.class, new ArrayList<>()).get(0);
    click(ok);
    Thread.sleep(200);
    assertNotNull(((GetOptComponent) row).getError());
    assertTrue(parse.isAlive() && frame.isShowing());

    value.setText("8");
    click(ok);
    // The join is bounded so that a form that never closes fails the next assertion rather than
    // hanging.
    parse.join(5000);
    assertFalse(parse.isAlive());
    assertTrue(HexDump.perLineOpt.isSet());
    assertEquals(8, HexDump.perLine.getInt());
    assertEquals("in.bin", HexDump.inFile.getString());
  }
}
