/*
 * Drives the method-trace views through their menus and the mouse, and reads back what they show:
 * rows of the Call Tree's tree table, window titles, and the status line under a grid of synthetic
 * mouse moves. view opens a window from the shared main frame; mouse, statuses and point act on
 * that window's last JCanvas, and choose acts on its AWT menu bar. loadTrace loads the trace once,
 * so every test sees the same workspace.
 */
package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torrerio.ui.TorrerioGuiTest.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.main.JavaMain;
import torrerio.main.Torrerio;
import torrerio.views.JCanvas;

/**
 * The views on an ASCII method trace (Shop.checkout calls Cart.total, which calls Item.price
 * twice, then Cart.clear), driven as a user does: Load, the Views menu, each view's menus, the
 * mouse over a view's cells. Needs a display.
 */
public class MethodTraceViewsTest {

  /**
   * Assigned by loadTrace here and by HeapTraceViewsTest's own setup; view reads it, so any class
   * using view must assign it first.
   */
  static JFrame main;

  @BeforeClass
  public static void loadTrace() throws Exception {
    Torrerio.main(new String[] { JavaMain.resource("/traces/shop.trc") });
    main = (JFrame) waitFor(() -> mainWindow());
    load(main);
  }

  @Test
  public void callTreeStartsWithAThread() throws Exception {
    JFrame tree = (JFrame) view("Call Tree");
    click(menuItem(tree, "Start with", "Start with thread", "1"));
    // Shares are of the root's 80: total's 30 gives 0.375, and price's two calls, 10 in all, give
    // 0.125.
    assertEquals("[checkout 1.0 80 1, total 0.375 30 1, price 0.125 10 2, clear 0.125 10 1]",
        rows(tree).toString());
  }

  @Test
  public void callTreeStartsWithTheWorkspace() throws Exception {
    JFrame tree = (JFrame) view("Call Tree");
    click(menuItem(tree, "Start with", "Start with all elements in slice", "Workspace"));
    assertTrue(tree.getTitle(), tree.getTitle().contains("various methods: 5 occurrences"));
    assertEquals("various methods 1.0 80 5", rows(tree).get(0));
  }

  @Test
  public void immediateCallersOfTheRootAreNone() throws Exception {
    JFrame tree = (JFrame) view("Call Tree");
    click(menuItem(tree, "Start with", "Start with thread", "1"));
    JTreeTable table = (JTreeTable) components(tree, JTreeTable.class).get(0);
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0)); // checkout, the root
    Set<Window> before = windows();
    click(menuItem(tree, "Selected", "Show Information Related to Selected Items", "Immediate callers", "Execution Pattern"));
    String title = ((Frame) waitFor(() -> newWindow(before))).getTitle();
    assertTrue(title, title.contains("No invocations selected"));
  }

  @Test
  public void executionPatternCountsTheSelectionOnly() throws Exception {
    Frame methods = view("Histogram", "Methods");
    // point scans the canvas for the cell whose status starts with the method's name, and the
    // click selects it for the view opened next.
    mouse(methods, MouseEvent.MOUSE_CLICKED, point(methods, "Shop.checkout"));
    String title = view("Execution Pattern").getTitle();
    assertTrue(title, title.contains("Shop.checkout : 1 occurrences"));
    Frame objects = view("Histogram", "Objects");
    mouse(objects, MouseEvent.MOUSE_CLICKED, point(objects, "Shop.Shop instance"));
    title = view("Execution Pattern").getTitle();
    assertTrue(title, title.contains(": 1 invocations"));
  }

  @Test
  public void histogramOfMethodsShowsEachMethodOnce() throws Exception {
    Set<String> shown = statuses(view("Histogram", "Methods")).keySet();
    // Base time is the method's own part: checkout's cumulative 80 less total's 30 and clear's 10
    // leaves 40.
    assertTrue(shown.toString(), shown.contains("Shop.checkout, base time: 40, cum time: 80, # calls: 1"));
    assertTrue(shown.contains("Cart.clear, base time: 10, cum time: 10, # calls: 1"));
  }

  @Test
  public void histogramOfObjectsShowsCallsAndTimes() throws Exception {
    String shown = statuses(view("Histogram", "Objects")).keySet().toString();
    // Status texts are keys of a set, so objects whose lines read alike count only once.
    assertTrue(shown, shown.contains("Shop.Shop instance, reported at 0, base time: 40, cum time: 80, # calls: 1"));
    assertTrue(shown.contains("Item.Item instance, reported at 0, base time: 5, cum time: 5, # calls: 1"));
  }

  @Test(timeout = 20000)
  public void canvasZoomsBeforeItIsShown() throws Exception {
    JCanvas canvas = new JCanvas();
    canvas.zoom(2, 2);
    assertEquals(2.0, canvas.xscale(), 0.0);
  }

  /** The search dialog prunes methods by their own invocations, not every method's. */
  @Test
  public void invocationsInAMethodAreItsOwn() throws Exception {
    Slice base = ((Workspace) Workspace.workspaces().nextElement()).base();
    List<Integer> counts = new ArrayList<Integer>();
    for (Object m : JMessage.all()) {
      if (((JMessage) m).name().equals("price")) counts.add(((JMessage) m).invocationsIn(base).size());
    }
    // One method is named price and both price calls are its own, giving 2; counting every
    // method's invocations would give 5.
    assertEquals("[2]", counts.toString());
  }

  /** The invocations' "EJB stub?" column: no class of the shop is under adapter/ejb. */
  @Test
  public void noInvocationOfTheShopIsOfAnEjbStub() throws Exception {
    DataSet invocations = InvocationDataAdapter.type().all();
    List<Object> stubs = new ArrayList<Object>();
    for (int i = 0; i < invocations.getRowCount(); i++)
      stubs.add(InvocationDataAdapter.type().getValueAt(invocations.getObject(i), InvocationDataAdapter.IS_EJB_STUB));
    assertEquals("[false, false, false, false, false]", stubs.toString());
  }

  /** A Table export writes a percent-of-base value as a percent: all calls of a method are 100.0%. */
  @Test
  public void tableExportWritesPercentOfBaseAsPercent() throws Exception {
    Slice base = ((Workspace) Workspace.workspaces().nextElement()).base();
    Vector methods = JMessage.all();
    Slice all = Slice.createSliceFromValues(base, MessageDataAdapter.type(),
        MessageDataAdapter.type().getThisAttribute(), methods, false);
    all.runValidate(true);
    DataTable table = new DataTable(MessageDataAdapter.type());
    table.setDataSet(new DataSet(MessageDataAdapter.type(), methods));
    // NUMCALLS goes in as column 0, counted against the slice all, which holds every method; each
    // method's calls then make up all of its own, exported as 100.0%.
    table.insertColumn(0, MessageDataAdapter.NUMCALLS, all, true, false);
    File csv = File.createTempFile("table", ".csv");
    table.exportCSVFile(csv.getPath());
    String text = new String(Files.readAllBytes(csv.toPath()));
    csv.delete();
    all.dispose();
    assertTrue(text, text.contains("100.0%"));
  }

  /**
   * Returns the Frame that the click on Views > path opened; the set of showing windows taken
   * first keeps views left open by earlier tests from being returned.
   */
  static Frame view(String... path) throws Exception {
    Set<Window> before = windows();
    click(menuItem(main, "Views", path));
    Frame view = (Frame) waitFor(() -> newWindow(before));
    Thread.sleep(1000); // the view draws itself
    return view;
  }

  /** The Call Tree's rows, all expanded: name, share, time, calls. */
  static List<String> rows(JFrame view) throws Exception {
    JTreeTable table = (JTreeTable) components(view, JTreeTable.class).get(0);
    List<String> rows = new ArrayList<String>();
    SwingUtilities.invokeAndWait(() -> {
      // getRowCount is read again on each pass, so rows an expansion inserts below r are reached
      // and expanded too, opening every level.
      for (int r = 0; r < table.getRowCount(); r++) table.getTree().expandRow(r);
      for (int r = 0; r < table.getRowCount(); r++) {
        // Column 0 is skipped; columns 1 onward are joined with single spaces, as in "checkout 1.0
        // 80 1".
        String row = "" + table.getModel().getValueAt(r, 1);
        for (int c = 2; c < table.getModel().getColumnCount(); c++) row += " " + table.getModel().getValueAt(r, c);
        rows.add(row);
      }
    });
    return rows;
  }

  /**
   * Collects every descendant of c that is an instance of type, depth-first with each parent
   * before its children; c itself is not tested.
   */
  static List<Component> components(Container c, Class type) {
    List<Component> found = new ArrayList<Component>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(child);
      if (child instanceof Container) found.addAll(components((Container) child, type));
    }
    return found;
  }

  /** The view's drawing (a histogram's last canvas: the first holds the class names). */
  static Component canvas(Frame view) {
    List<Component> canvases = components(view, JCanvas.class);
    return canvases.get(canvases.size() - 1);
  }

  /**
   * Sends one synthetic mouse event of kind id at the point to the view's canvas, with no
   * modifiers and a click count of 1; invokeAndWait returns only after the canvas has handled it,
   * so the status line can be read at once.
   */
  static void mouse(Frame view, int id, Point at) throws Exception {
    Component canvas = canvas(view);
    SwingUtilities.invokeAndWait(
        () -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, at.x, at.y, 1, false)));
  }

  /** What the status line shows with the mouse over each point of the view, and where. */
  static Map<String, Point> statuses(Frame view) throws Exception {
    Map<String, Point> shown = new LinkedHashMap<String, Point>();
    Label status = (Label) components(view, Label.class).get(0);
    Component canvas = canvas(view);
    // A grid from (2,2) every 8 pixels across and 4 down: a 100 by 40 canvas gets 13 columns by 10
    // rows, 130 moves.
    for (int y = 2; y < canvas.getHeight(); y += 4) {
      for (int x = 2; x < canvas.getWidth(); x += 8) {
        mouse(view, MouseEvent.MOUSE_MOVED, new Point(x, y));
        // Only the first point showing a text is kept, so each text maps to its topmost, then
        // leftmost, point in the scan.
        shown.putIfAbsent(status.getText(), new Point(x, y));
      }
    }
    return shown;
  }

  static Point point(Frame view, String prefix) throws Exception {
    for (Map.Entry<String, Point> e : statuses(view).entrySet()) {
      if (e.getKey().startsWith(prefix)) return e.getValue();
    }
    throw new AssertionError("nothing shows " + prefix);
  }

  /**
   * Finds the first item labelled label among the direct items of the view's AWT menu bar and
   * delivers an ActionEvent to it on the event thread; items inside submenus are not searched.
   */
  static void choose(Frame view, String label) throws Exception {
    for (int m = 0; m < view.getMenuBar().getMenuCount(); m++) {
      Menu menu = view.getMenuBar().getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++) {
        MenuItem item = menu.getItem(i);
        if (label.equals(item.getLabel())) {
          SwingUtilities.invokeAndWait(() -> item.dispatchEvent(
              new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
          Thread.sleep(1000); // the view draws itself
          return;
        }
      }
    }
    throw new AssertionError("no item " + label);
  }
}
