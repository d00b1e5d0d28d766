package torrerio.ui;

import static org.junit.Assert.assertEquals;
import static torrerio.ui.TorrerioGuiTest.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.main.Torrerio;
import torrerio.trace.TraceReadersTest;

/**
 * A 'b' trace with the field values of each call, loaded as a user does (a class of its own:
 * Torrerio keeps one trace source per JVM). Needs a display.
 */
public class FieldValuesGuiTest {

  /** Counter.bump sets count from 1 to 2, then calls itself, which leaves count at 2. */
  @Test
  public void fieldValuesChangedIsTrueOnlyWhereTheSnapshotsDiffer() throws Exception {
    File trace = File.createTempFile("fields", ".trc");
    trace.deleteOnExit();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(trace))) {
      TraceReadersTest.writeFieldValuesTrace(out);
    }
    Torrerio.main(new String[] { trace.getPath() });
    load((JFrame) waitFor(() -> mainWindow()));
    DataSet invocations = InvocationDataAdapter.type().all();
    List<Object> changed = new ArrayList<Object>();
    for (int i = 0; i < invocations.getRowCount(); i++)
      changed.add(InvocationDataAdapter.type().getValueAt(invocations.getObject(i), InvocationDataAdapter.FIELDVALUES_CHANGED));
    assertEquals("[true, false]", changed.toString());
  }
}
