package torrerio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static torrerio.ui.TorrerioGuiTest.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.main.JavaMain;
import torrerio.main.Torrerio;
import tracingagent.TracingAgent;

/**
 * Live tracing: File > Connect to a Java VM... against the agent stand-in on this machine, saving
 * to a file. A burst and Mark Generation each bring one more generation of leak.trc (3, then 12
 * Entry objects) into the workspace the views draw, and the saved file is a trace Torrerio
 * analyses offline. Needs a display.
 */
public class LiveTracingGuiTest {

  @Test
  public void connectsLoadsGenerationsAndSavesThem() throws Exception {
    String trace = JavaMain.resource("/traces/leak.trc");
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try {
        TracingAgent.serve(server, TracingAgent.generations(trace));
      } catch (Exception e) {
      }
    }).start();
    File saved = File.createTempFile("live", ".trc");

    Torrerio.main(new String[0]);
    JFrame main = (JFrame) waitFor(() -> mainWindow());
    SwingUtilities.invokeLater(() -> menuItem(main, "File", "Connect to a Java VM...").doClick());
    JDialog dialog = (JDialog) waitFor(() -> {
      for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return w;
      return null;
    });
    SwingUtilities.invokeAndWait(() -> {
      field(dialog, 4).setText(Integer.toString(server.getLocalPort()));
      field(dialog, 20).setText(saved.getPath());
      ((JButton) find(dialog, JButton.class, "OK")).doClick();
    });
    waitFor(() -> Torrerio.eventSource().operative());

    Slice base = ((Workspace) Workspace.workspaces().nextElement()).base();
    JButton burst = (JButton) waitFor(() -> find(main, JButton.class, "Start One Burst"));
    waitFor(() -> burst.isEnabled()); // relabelled before it is enabled
    click(burst);
    waitFor(() -> JClass.lookup("Entry") != null && JClass.lookup("Entry").numberOfLiveInstances(base) == 3);
    Set<Window> before = windows();
    click(menuItem(main, "Views", "Histogram", "Objects"));
    assertTrue(((Window) waitFor(() -> newWindow(before))).isShowing());
    // the click and the burst's end rebuild the Tracing menu from two threads: it may hold Mark
    // Generation twice, disabled as read before the burst ended and enabled after
    click((JMenuItem) waitFor(() -> {
      for (Component item : ((JMenu) menuItem(main, "Tracing")).getMenuComponents()) {
        if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals("Mark Generation") && item.isEnabled()) return item;
      }
      return null;
    }));
    waitFor(() -> JClass.lookup("Entry").numberOfLiveInstances(base) == 12);

    waitFor(() -> saved.length() == new File(trace).length());
    assertArrayEquals(Files.readAllBytes(new File(trace).toPath()), Files.readAllBytes(saved.toPath()));
    String out = JavaMain.run(new String[] { "-DLEAKBOT=text", "-DNOTEMPORAL" }, "torrerio.main.Torrerio", saved.getPath());
    assertTrue(out, out.contains("I found 1 candidate leakroot with a total of 1 regions"));
    server.close();
    saved.delete();
  }

  static JTextField field(java.awt.Container c, int columns) {
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JTextField && ((JTextField) child).getColumns() == columns) return (JTextField) child;
      if (child instanceof java.awt.Container) {
        JTextField found = field((java.awt.Container) child, columns);
        if (found != null) return found;
      }
    }
    return null;
  }
}
