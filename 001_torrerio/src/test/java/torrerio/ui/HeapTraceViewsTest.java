/*
 * Opens the Reference Pattern view on a heap-snapshot trace and checks what its status line shows
 * for each "Start with" item, using the view, choose and statuses helpers of MethodTraceViewsTest.
 * The trace is loaded once for the class, and each test opens a fresh view from the main window's
 * Views menu.
 */
package torrerio.ui;

import static org.junit.Assert.assertTrue;
import static torrerio.ui.MethodTraceViewsTest.*;
import static torrerio.ui.TorrerioGuiTest.load;
import static torrerio.ui.TorrerioGuiTest.mainWindow;
import static torrerio.ui.TorrerioGuiTest.waitFor;

import java.awt.Frame;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

import torrerio.main.JavaMain;
import torrerio.main.Torrerio;

/**
 * The Reference Pattern's "Start with" items on a heap-snapshot trace of two generations, in
 * which a SessionCache's list of Node and Payload grows from 2 to 8. Needs a display.
 */
public class HeapTraceViewsTest {

  @BeforeClass
  public static void loadTrace() throws Exception {
    Torrerio.main(new String[] { JavaMain.resource("/traces/session.trc") });
    // Sets MethodTraceViewsTest's shared main field, which its view helper opens windows from.
    main = (JFrame) waitFor(() -> mainWindow());
    load(main);
  }

  @Test
  public void referencePatternStartsWithNonJdkObjects() throws Exception {
    Frame pattern = view("Reference Pattern");
    choose(pattern, "Non-JDK and Non-Array Objects");
    Set<String> shown = statuses(pattern).keySet();
    assertTrue(shown.toString(), shown.contains("24  objects "));
    // 8 Node objects of 24 bytes each make 192, the same 24-byte Node the leak-root test below
    // finds alone.
    assertTrue(shown.contains("8 Node objects (self: 192 bytes)"));
    assertTrue(shown.contains("8 Payload objects (self: 256 bytes)"));
  }

  @Test
  public void referencePatternStartsWithObjectsCloseToLeakRoots() throws Exception {
    for (String item : new String[] { "Objects close to possible leak roots",
        "Objects close to possible leak roots (non-JDK, non-root)" }) {
      Frame pattern = view("Reference Pattern");
      choose(pattern, item);
      assertTrue(statuses(pattern).keySet().contains("1 Node object (self: 24 bytes)"));
    }
  }
}
