/*
 * Compares how many objects of each class two Leakbot-format dumps contain. Two Classes passes,
 * older dump then newer, fill one shared ID-to-name map; class IDs are therefore resolved using
 * names from both files, and the newer name wins if an ID appears in both. Two Count passes then
 * tally objects, object arrays and primitive arrays per name, index 1 for the newer dump and 0 for
 * the older. The output step walks the newer tallies and compares each against the older one.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.ObjectIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.Step;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * This tool takes two heapdumps and compares the number of instances
 * per class. It generates lines of the following format:
 *
 * <code>K NameOfClass increase oldCount newCount</code>
 * <code>&amp; NameOfClass newCount</code>
 * <code>KKK NameOfClass count</code>
 *
 * 'K' means the count grew, '&amp;' means the class had no instances in the
 * older dump, and 'KKK' means "no change". Classes whose count shrank are
 * not reported. A leading '[' on the name indicates an array.
 *
 */
public class HeapDumpDifference {
  private ObjectIntHashMap classCount = new ObjectIntHashMap(0.8f, 14);
  /**
   * Maps an interned class ID string to its name and is shared by every pass, so it must be full
   * before any Count runs.
   */
  private HashMap classIdToName = new HashMap();

  /**
   * Each pair holds index 0 for the older dump and index 1 for the newer, matching the phase given
   * to Count.
   */
  private final ObjectIntHashMap  objectCount[]  = new ObjectIntHashMap []{
    new ObjectIntHashMap(0.8f, 14), new ObjectIntHashMap(0.8f, 14)
  };
  private ObjectIntHashMap arrayCount[]  = new ObjectIntHashMap []{
    new ObjectIntHashMap(0.8f, 14), new ObjectIntHashMap(0.8f, 14)
  };
  private ObjectIntHashMap primCount[]  = new ObjectIntHashMap []{
    new ObjectIntHashMap(0.8f, 14), new ObjectIntHashMap(0.8f, 14)
  };

  private static final String usage = "tool <olderDump> <newerDump> [<output>]";

  private class Classes extends FileConverter {
    private final Parser parser = new Parser();

    private Classes(final FileReader reader) {
      super(reader);
    }

    protected void processClass(String line) throws Parser.ParserException, java.io.IOException {
      parser.parse(line);
      // Lines with fewer than two fields after the first are skipped; the fields at indices 1 and
      // 2 are the class ID and the name.
      if (parser.breakCount() >= 2) {
        final String classId = parser.getString(1).intern();
        final String name = parser.getString(2).intern();
        classIdToName.put(classId, name);
      }
    }
  }

  private class Count extends FileConverter {
    private final int phase;
    private final Parser parser = new Parser();

    private Count(final FileReader reader, final int phase) {
      super(reader);
      this.phase = phase;
    }

    protected void processObject(String line) throws Parser.ParserException, java.io.IOException {
      parser.parse(line);
      if (parser.breakCount() >= 3) {
        final String classId = parser.getString(3).intern();
        String name = (String)classIdToName.get(classId);
        // An ID with no class line in either dump is still counted, under "unknown" plus the ID,
        // e.g. unknown1a2b.
        if (name == null) {
          name = "unknown"+classId;
        }
        objectCount[phase].increment(name);
      }
    }

    protected void processArray(String line) throws Parser.ParserException, java.io.IOException {
      parser.parse(line);
      if (parser.breakCount() >= 3) {
        final String classId = parser.getString(3).intern();
        String name = (String)classIdToName.get(classId);
        if (name == null) {
          name = "unknown"+classId;
        }
        arrayCount[phase].increment(name);
      }
    }

    /**
     * Primitive arrays are counted by the type name in field 3, not by class ID, so both
     * prim-array kinds add to the same tally.
     */
    protected void processUnknownPrimArray(String line) throws Parser.ParserException, java.io.IOException {
      parser.parse(line);
      if (parser.breakCount() >= 3) {
        final String type = parser.getString(3).intern();
        primCount[phase].increment(type);
      }
    }

    protected void processPrimArray(String line) throws Exception {
      parser.parse(line);
      if (parser.breakCount() >= 3) {
        final String type = parser.getString(3).intern();
        primCount[phase].increment(type);
      }
    }
  }

  /**
   * Only names present in the newer dump are visited, so a class that disappeared is never
   * reported. A missing older count defaults to 0, and shrinking counts print nothing.
   */
  private void output(final PrintStream out, final String prefix, final ObjectIntHashMap counts[]) {
    class OutputApply implements ObjectIntHashMap.Apply {
      public void apply(final int slot, final Object o0, final int newCount) {
        final int oldCount = counts[0].get(o0, 0);
        final String name = (String)o0;

        // Old 3 and new 5 print "K name 2 3 5"; old 0 and new 4 print "& name 4"; equal counts
        // print "KKK name count".
        if (newCount > oldCount && oldCount != 0) {
          out.println(new StringBuffer()
              .append("K ")
              .append(prefix)
              .append(name)
              .append(" ")
              .append(newCount - oldCount)
              .append(" ")
              .append(oldCount)
              .append(" ")
              .append(newCount)
              .toString());
        } else if (newCount > oldCount && oldCount == 0) {
          out.println(new StringBuffer()
              .append("& ")
              .append(prefix)
              .append(name)
              .append(" ")
              .append(newCount)
              .toString());
        } else if (newCount == oldCount) {
          out.println(new StringBuffer()
              .append("KKK ")
              .append(prefix)
              .append(name)
              .append(" ")
              .append(newCount)
              .toString());
        }
      }
    }
    //walk the newer counts, comparing each against the older ones
    counts[1].apply(new OutputApply());
  }

  public void allStages(String olderDump, String newerDump, String outputFile, Display display) throws Exception {
    PrintStream out;
    if (outputFile == null) {
      out = System.out;
    } else {
      // This stream is not auto-flushing; closing it in the outer finally writes out everything
      // printed.
      out =  new PrintStream(new FileOutputStream(outputFile));
    }
    try {
    final Step step = new Step(display);

    // get class list
    step.beginStep("Classes older: " + olderDump);
    final FileReader olderClassesReader = new AsciiFileReader(olderDump);
    try {
      new Classes(olderClassesReader).doit();
    } finally {
      olderClassesReader.close();
      step.endStep();
    }

    // Both class passes must finish before counting, because an instance in one dump may name a
    // class that is only described in the other.
    step.beginStep("Classes newer: " + newerDump);
    final FileReader newerClassesReader = new AsciiFileReader(newerDump);
    try {
      new Classes(newerClassesReader).doit();
    } finally {
      newerClassesReader.close();
      step.endStep();
    }

    // count newer instances per class
    step.beginStep("Newer: " + newerDump);
    final FileReader newerCountReader = new AsciiFileReader(newerDump);
    try {
      new Count(newerCountReader, 1).doit();
    } finally {
      newerCountReader.close();
      step.endStep();
    }

    // count older instances per class
    step.beginStep("Older: " + olderDump);
    final FileReader olderCountReader = new AsciiFileReader(olderDump);
    try {
      new Count(olderCountReader, 0).doit();
    } finally {
      olderCountReader.close();
      step.endStep();
    }

    // dump the results
    step.beginStep("Output");
    // Both array tallies print with a leading '[', so object-array class names and primitive type
    // names share the array prefix.
    output(out,"", objectCount);
    output(out,"[", arrayCount);
    output(out,"[", primCount);
    step.endStep();
    } finally {
      if (out != System.out) {
        out.close();
      }
    }
  }

  public static void main(String args[]) {
    final long start = System.currentTimeMillis();

    // Wrong argument counts exit with 1, failures with -1, and success with 0 after the elapsed
    // time is printed.
    if (args.length < 2 || args.length > 3) {
      System.err.println(usage);
      System.exit(1);
    }

    final String olderDump = args[0];
    final String newerDump = args[1];
    String outputFile = null;
    if (args.length == 3) {
      outputFile = args[2];
    }

    final HeapDumpDifference tool = new HeapDumpDifference();

    try {
      tool.allStages(olderDump, newerDump, outputFile, new CommandLineDisplay());
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }

    final long stop = System.currentTimeMillis();
    System.err.println("*** Leakbot HeapDumpDifference Tool --- done, took " + (stop-start) + "ms");
    System.exit(0);
  }
}
