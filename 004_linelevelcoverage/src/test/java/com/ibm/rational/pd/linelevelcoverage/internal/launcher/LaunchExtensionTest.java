/*
 * Checks LaunchExtension.handlePreAgentActive on an agent proxy. With the line-level option in an
 * active configuration, the coverage runtime is deployed to the agent once, and its bytes, defined
 * in a fresh class loader, run and write coverage XML to the file named by Profiler.OUTPUT. With
 * the option only in an inactive configuration, nothing is deployed. A further test calls the
 * probe directly to check how an empty line list for one method is kept apart from the next
 * method's lines.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import static org.junit.Assert.*;
import com.ibm.rational.pd.linelevelcoverage.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.eclipse.hyades.collection.profiler.Profiler;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The launch of a profiling agent whose active configuration asks for line-level coverage: the coverage runtime goes to the agent's process. */
public class LaunchExtensionTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Deployed classes are keyed by slash-separated names under this prefix.
   */
  static final String RUNTIME = "com/ibm/rational/pd/linelevelcoverage/";

  /** An agent proxy, its agent, and its active configuration with those options. */
  static Agent launched(TRCAgentProxy proxy, String... options) {
    proxy.setProcessProxy(HierarchyFactory.eINSTANCE.createTRCProcessProxy());
    TRCConfiguration configuration = HierarchyFactory.eINSTANCE.createTRCConfiguration();
    configuration.setActive(true);
    proxy.getConfigurations().add(configuration);
    // Each key becomes one option of the active configuration, all with the same probe script
    // value; only the keys differ between tests.
    for (String key : options) {
      TRCOption option = HierarchyFactory.eINSTANCE.createTRCOption();
      option.setKey(key);
      option.setValue("PROBESCRIPT 0\n");
      option.setConfiguration(configuration);
    }
    Agent agent = new Agent("Java Profiling Agent");
    LoadersUtils.registerAgentInstance(proxy, agent);
    return agent;
  }

  @Test
  public void theRuntimeIsSentOnceAndRunsInTheProcessFromTheBytesSent() throws Exception {
    TRCAgentProxy proxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
    Agent agent = launched(proxy, "com.ibm.rational.pd.probekit.Probespec.LLC");
    new LaunchExtension().handlePreAgentActive(proxy);
    // The list comparison relies on the map giving back its keys in the order they were deployed.
    Map<?, ?> sent = agent.getDeployedClasses();
    assertEquals(List.of(RUNTIME + "WorkaroundOne", RUNTIME + "WorkaroundTwo", "org/eclipse/hyades/collection/profiler/Profiler",
        "org/eclipse/hyades/collection/profiler/ProfilerNotAvailableException", RUNTIME + "IDumpModule", RUNTIME + "HyadesProfilerDumpModule",
        RUNTIME + "HyadesProfilerNonUTF8DumpModule", RUNTIME + "PKLLMCClass", RUNTIME + "PKLLMCClassPass", RUNTIME + "PKLLMCRuntime", RUNTIME + "PKLLMCProbe",
        RUNTIME + "PKLLMCProbe$ThreadFountain", RUNTIME + "PKLLMCProbe$ThreadShutdown", RUNTIME + "PKLLMCProbe$ThreadWaiting"), new ArrayList<Object>(sent.keySet()));
    new LaunchExtension().handlePreAgentActive(proxy);
    // Running the hook again leaves the count at 14, so nothing is deployed twice.
    assertEquals("the second start finds the runtime sent", 14, agent.getDeployedClasses().size());

    // the process defines the classes sent; the probes of a class's initializer and of one unit run, then a method asks for the coverage
    ClassLoader process = new ClassLoader(ClassLoader.getPlatformClassLoader()) {
      protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Binary names keep the $ of nested classes, so only the dots become slashes to match the
        // keys.
        byte[] bytes = (byte[]) sent.get(name.replace('.', '/'));
        if (bytes == null)
          throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
      }
    };
    // Reached by reflection, since these classes come from a loader the test code cannot name
    // types from.
    Class<?> probe = process.loadClass("com.ibm.rational.pd.linelevelcoverage.PKLLMCProbe");
    Class<?> pass = process.loadClass("com.ibm.rational.pd.linelevelcoverage.PKLLMCClassPass");
    Object field = pass.getConstructor().newInstance();
    File trace = new File(tmp.getRoot(), "trace.xml");
    System.setProperty(Profiler.OUTPUT, trace.getPath());
    try {
      probe.getMethod("_clinit", String.class, pass, String.class, String.class, String.class).invoke(null, "demo/Sample", field, "Sample.java",
          "<init>()V add(II)I", "3 5,5,6");
      probe.getMethod("_eu", pass, int.class, int.class).invoke(null, field, 1, 1);
      probe.getMethod("_userFlush", String.class, String.class, String.class).invoke(null, "demo/Sample", "add", "(II)I");
      // The file is polled for up to 100 times 50 ms, then given 100 ms more to finish being
      // written.
      for (int i = 0; i < 100 && !trace.exists(); i++)
        Thread.sleep(50);
      Thread.sleep(100);
    } finally {
      System.clearProperty(Profiler.OUTPUT);
    }
    // The names <init> come out escaped as XML text.
    assertEquals(List.of("<classLineCoverage name=\"demo/Sample\" sourceName=\"Sample.java\"><methodLineCoverage name=\"&lt;init&gt;\" signature=\"()V\" "
        + "lineTable=\"3\" hitTable=\"0\"/><methodLineCoverage name=\"add\" signature=\"(II)I\" lineTable=\"5 5 6\" hitTable=\"0 1 0\"/></classLineCoverage>"),
        Files.readAllLines(trace.toPath()));
  }

  @Test
  public void aMethodWithoutUnitsKeepsItsEmptyLineTableAndTheNextMethodItsOwn() throws Exception {
    PKLLMCClassPass field = new PKLLMCClassPass();
    File trace = new File(tmp.getRoot(), "trace.xml");
    System.setProperty(Profiler.OUTPUT, trace.getPath());
    try {
      // an abstract method, then a method of two units; the second unit runs
      PKLLMCProbe._clinit("demo/Shape", field, "Shape.java", "area()D size()I", " 7,8");
      PKLLMCProbe._eu(field, 1, 1);
      // The test reads the file straight after this call, with no polling.
      PKLLMCRuntime.dump();
    } finally {
      System.clearProperty(Profiler.OUTPUT);
    }
    assertEquals(List.of("<classLineCoverage name=\"demo/Shape\" sourceName=\"Shape.java\"><methodLineCoverage name=\"area\" signature=\"()D\" "
        + "lineTable=\"\" hitTable=\"\"/><methodLineCoverage name=\"size\" signature=\"()I\" lineTable=\"7 8\" hitTable=\"0 1\"/></classLineCoverage>"),
        Files.readAllLines(trace.toPath()));
  }

  @Test
  public void nothingIsSentWithoutTheLineLevelOptionInAnActiveConfiguration() {
    TRCAgentProxy proxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
    Agent agent = launched(proxy, "STACK_INFORMATION");
    // The line-level key sits only in a configuration left inactive, while the active
    // configuration holds an unrelated option.
    TRCConfiguration inactive = HierarchyFactory.eINSTANCE.createTRCConfiguration();
    proxy.getConfigurations().add(inactive);
    TRCOption option = HierarchyFactory.eINSTANCE.createTRCOption();
    option.setKey("com.ibm.rational.pd.probekit.Probespec.LLC");
    option.setConfiguration(inactive);
    new LaunchExtension().handlePreAgentActive(proxy);
    assertEquals(Map.of(), agent.getDeployedClasses());
  }
}
