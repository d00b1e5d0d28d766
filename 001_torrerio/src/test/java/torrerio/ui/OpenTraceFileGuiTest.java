package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torrerio.ui.TorrerioGuiTest.*;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torrerio.data.InvocationDataAdapter;
import torrerio.main.JavaMain;
import torrerio.main.Torrerio;
import torrerio.trace.AsciiTransceiver;

/**
 * Started without a trace, File > Open a Trace File... opens an ASCII method trace (a class of its
 * own: Torrerio keeps one trace source per JVM). Needs a display.
 */
public class OpenTraceFileGuiTest {

  @Test
  public void opensAMethodTraceFromTheFileMenu() throws Exception {
    Torrerio.main(new String[0]);
    JFrame main = (JFrame) waitFor(() -> mainWindow());
    File ascii = new File(JavaMain.resource("/traces/method.trc"));
    SwingUtilities.invokeLater(() -> menuItem(main, "File", "Open a Trace File...").doClick());
    FileDialog dialog = (FileDialog) waitFor(() -> fileDialog());
    SwingUtilities.invokeAndWait(() -> {}); // runs once show() waits for the dialog to close
    dialog.setDirectory(ascii.getParent() + File.separator);
    dialog.setFile(ascii.getName());
    dialog.setVisible(false);
    waitFor(() -> Torrerio.eventSource().transceiver() instanceof AsciiTransceiver ? true : null);
    load(main);
    assertEquals(3, InvocationDataAdapter.type().all().getRowCount());
    Set<Window> before = windows();
    click(menuItem(main, "Views", "Call Tree"));
    Frame callTree = (Frame) waitFor(() -> newWindow(before));
    assertTrue(callTree.isShowing());
  }

}
