/*
 * Runs the CallChains program on the fixture trace and checks the call tree it prints for each
 * thread, where calls of one method under the same caller are merged into one line.
 */
package com.ibm.rational.pd.prof.callgraph.core;

import static org.junit.Assert.assertTrue;
import com.ibm.rational.pd.prof.TraceFixture;
import java.io.File;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import torrerio.main.JavaMain;

public class CallChainsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Test
  public void printsEachThreadsCallsMergedPerMethodUnderTheSameCaller() throws Exception {
    File trace = TraceFixture.saveTrace(tmp.newFile("t.trcaxmi"));
    String out = JavaMain.run(new String[0], "com.ibm.rational.pd.prof.callgraph.core.CallChains", trace.getPath());
    // Drops whatever is printed before the dump; if the header is missing, indexOf gives -1 and
    // substring throws, which fails the test.
    String dump = out.substring(out.indexOf("Process PID=42"));
    // the base time of a caller is left open (see CallGraphTest); leaves and totals are fixed
    String expected = "Process PID=42\n Thread name=main\n"
        + "  Method name=main calls=1 baseTime=\\S+ cumulativeTime=100.0\n"
        + "   Method name=run calls=2 baseTime=\\S+ cumulativeTime=75.0\n"
        + "    Method name=work calls=3 baseTime=35.0 cumulativeTime=35.0\n"
        + " Thread name=worker\n"
        + "  Method name=run calls=1 baseTime=\\S+ cumulativeTime=40.0\n"
        + "   Method name=work calls=1 baseTime=10.0 cumulativeTime=10.0\n";
    // For thread main, run gets 50 + 25 = 75 and work gets 10 + 15 + 10 = 35 over its three calls.
    assertTrue(dump, dump.matches(expected));
  }
}
