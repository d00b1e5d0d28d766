/*
 * Runs DFS and AgentMover as programs on an agent binary that SampleDumps.agentBinaryJoined writes
 * into a fresh temporary folder. The tests check the text files the tools write beside an output
 * root. DFS names its files root plus a suffix such as "-objects". The AgentMover test writes its
 * own g0-objects file in the DFS format, so it does not depend on a DFS run.
 */
package com.ibm.leakbot.heapdump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * DFS in binary mode and AgentMover on an agent binary (SampleDumps.agentBinary), as a user runs
 * them.
 */
public class AgentGraphToolsTest {

  static final String[] NONE = {};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads a file from the top of the temporary folder, where the tools write their outputs.
   */
  String read(String name) throws Exception {
    return Files.readString(new File(tmp.getRoot(), name).toPath());
  }

  @Test
  public void dfsKeepsTheLiveObjectsOfTheChosenGeneration() throws Exception {
    File agent = SampleDumps.agentBinaryJoined(tmp.getRoot());
    String root = new File(tmp.getRoot(), "g0").getPath();
    // The arguments are the input, the output root, the input format, and the generation to keep.
    String printed = JavaMain.run(NONE, DFS.class.getName(), agent.getPath(), root, "binary", "0");
    assertTrue(printed, printed.contains("|- object count: 5") && printed.contains("|- live size: 34"));
    // garbage Item 1020 is swept; the roots are kept
    assertEquals(String.join("\n", "C 100 Holder", "C 200 Item", "O 1000 12 100", "O 1008 4 200", "A 1010 8 200",
        "P 1018 10 char", "T 1000 77", "Y 1010 ", "J 1018 77 2", "Z 100 ", ""), read("g0-objects"));
    // These outputs are only checked to be non-empty; their contents are not compared.
    for (String out : new String[] { "-fromTo", "-toFromDFS", "-dfsMap", "-reach" })
      assertTrue(out, new File(root + out).length() > 0);
  }

  /** The output root is optional: without it the files are named after the input file. */
  @Test
  public void dfsWithoutAnOutputRootWritesBesideTheInput() throws Exception {
    File in = new File(tmp.getRoot(), "older.lb");
    // The copied file gets a plain name, so the output names derived from it are predictable.
    Files.copy(new File(JavaMain.resource("/heapdump/older.lb")).toPath(), in.toPath());
    // Giving only the bare file name while running inside the folder makes each output appear at
    // in.getPath() plus its suffix.
    String printed = JavaMain.runIn(tmp.getRoot(), NONE, DFS.class.getName(), in.getName());
    assertTrue(printed, new File(in.getPath() + "-objects").exists() && new File(in.getPath() + "-fromTo").exists());
  }

  @Test
  public void agentMoverAppliesTheMovesOfAGenerationToTheLiveObjects() throws Exception {
    File agent = SampleDumps.agentBinaryJoined(tmp.getRoot());
    SampleDumps.text(new File(tmp.getRoot(), "g0-objects"), String.join("\n", "C 100 Holder", "C 200 Item",
        "O 1000 12 100", "O 1008 4 200", "A 1010 8 200", "T 1000 77", "Y 1010", ""));
    String root = new File(tmp.getRoot(), "g0").getPath();
    // Unlike DFS, the root comes first, then the agent binary, then the generation whose moves are
    // applied.
    String printed = JavaMain.run(NONE, AgentMover.class.getName(), root, agent.getPath(), "1");
    assertTrue(printed, printed.contains("Moved objects: 2\nMoved references: 1\n"));
    // The objects at 1000 and 1008 move to 2000 and 2008, and the T line follows its object. The
    // array at 1010 keeps its address, and the mover writes "Y 1010 " with a trailing space that
    // the input line lacks.
    assertEquals(String.join("\n", "C 100 Holder", "C 200 Item", "O 2000 12 100", "O 2008 4 200", "A 1010 8 200",
        "T 2000 77", "Y 1010 ", ""), read("g0-movedObjects"));
  }
}
