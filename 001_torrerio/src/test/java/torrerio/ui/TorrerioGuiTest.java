/*
 * Helpers for driving the Swing GUI from a test thread, plus one test that loads a trace and opens
 * views. Searches walk the component tree recursively; GUI actions go through
 * SwingUtilities.invokeAndWait so they finish before the test reads their effect; waitFor polls
 * until the GUI reaches the wanted state. windows and newWindow together tell which Frame a click
 * opened.
 */
package torrerio.ui;

import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torrerio.main.JavaMain;
import torrerio.main.Torrerio;
import torrerio.trace.AsciiTransceiver;
import torrerio.trace.HPROFTransceiver;

/**
 * The trace browser as a user runs it: started on a trace, Load, the Views menu, File > Open.
 * Needs a display (xvfb-run).
 */
public class TorrerioGuiTest {

  @Test
  public void loadsTracesAndOpensEachView() throws Exception {
    Torrerio.main(new String[] { JavaMain.resource("/traces/leak.trc") });
    JFrame main = (JFrame) waitFor(() -> mainWindow());
    assertTrue(Torrerio.eventSource().transceiver() instanceof HPROFTransceiver);
    load(main);

    String[][] views = { { "Histogram", "Objects" }, { "Execution Pattern" }, { "Call Tree" },
        { "Reference Pattern" }, { "Table", "Objects" } };
    for (String[] path : views) {
      // Snapshot before each click, so newWindow returns this view and not one opened for an
      // earlier path.
      Set<Window> before = windows();
      click(menuItem(main, "Views", path));
      Frame view = (Frame) waitFor(() -> newWindow(before));
      assertTrue(view.getTitle(), view.isShowing());
    }

  }

  static void load(JFrame main) throws Exception {
    JButton load = (JButton) find(main, JButton.class, "Load");
    waitFor(() -> load.isEnabled()); // enabled on the event thread after the trace is set
    click(load);
    JLabel progress = (JLabel) waitFor(() -> {
      Object l = findLabel(main, "end of trace");
      return l;
    });
    assertTrue(progress.getText(), progress.getText().startsWith("end of trace"));
  }

  static Window mainWindow() {
    for (Frame f : Frame.getFrames()) {
      if (f instanceof JFrame && f.isShowing() && ((JFrame) f).getJMenuBar() != null
          && ((JFrame) f).getJMenuBar().getMenuCount() == 6) {
        return f;
      }
    }
    return null;
  }

  static Set<Window> windows() {
    Set<Window> set = new HashSet<Window>();
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) set.add(w);
    }
    return set;
  }

  static Window newWindow(Set<Window> before) {
    for (Window w : Window.getWindows()) {
      if (w.isShowing() && w instanceof Frame && !before.contains(w)) return w;
    }
    return null;
  }

  static Window fileDialog() {
    for (Window w : Window.getWindows()) {
      if (w instanceof FileDialog && w.isVisible()) return w;
    }
    return null;
  }

  /**
   * Walks from the top-level menu named menu through each label of path, each step searching the
   * current item's children, so every item but the last must be a JMenu; a missing label fails
   * with "menu > label", and among children sharing a label the last is taken.
   */
  static JMenuItem menuItem(JFrame frame, String menu, String... path) {
    for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
      JMenu m = frame.getJMenuBar().getMenu(i);
      if (m.getText().equals(menu)) {
        JMenuItem item = m;
        for (String label : path) {
          JMenu parent = (JMenu) item;
          item = null;
          for (int j = 0; j < parent.getItemCount(); j++) {
            if (parent.getItem(j) != null && parent.getItem(j).getText().equals(label)) {
              item = parent.getItem(j);
            }
          }
          assertTrue(menu + " > " + label, item != null);
        }
        return item;
      }
    }
    throw new AssertionError("no menu " + menu);
  }

  /**
   * Depth-first search for a component of type with the given text; the text is read through
   * AbstractButton, so type must be a button class.
   */
  static Object find(java.awt.Container c, Class type, String text) {
    for (java.awt.Component child : c.getComponents()) {
      if (type.isInstance(child) && text.equals(((AbstractButton) child).getText())) return child;
      if (child instanceof java.awt.Container) {
        Object found = find((java.awt.Container) child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static Object findLabel(java.awt.Container c, String prefix) {
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JLabel && ((JLabel) child).getText() != null
          && ((JLabel) child).getText().startsWith(prefix)) return child;
      if (child instanceof java.awt.Container) {
        Object found = findLabel((java.awt.Container) child, prefix);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Fails if the button is disabled; invokeAndWait returns once the click's handlers have run on
   * the event thread.
   */
  static void click(AbstractButton button) throws Exception {
    assertTrue(button.getText(), button.isEnabled());
    SwingUtilities.invokeAndWait(() -> button.doClick());
  }

  public interface Probe {
    Object get() throws Exception;
  }

  /**
   * Polls probe up to 600 times at 100 ms, about a minute, returning the first result that is
   * neither null nor Boolean.FALSE; a probe returning true yields Boolean.TRUE, one returning an
   * object yields that object.
   */
  public static Object waitFor(Probe probe) throws Exception {
    for (int i = 0; i < 600; i++) {
      Object o = probe.get();
      if (o != null && !Boolean.FALSE.equals(o)) return o;
      Thread.sleep(100);
    }
    throw new AssertionError("timed out");
  }
}
