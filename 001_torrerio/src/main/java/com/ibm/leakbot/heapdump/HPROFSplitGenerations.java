/*
 * Splits a text HPROF dump that holds several HEAP DUMP BEGIN/END sections into one output file
 * per section, reading the input once. GenerationSplitter's interestedIn remembers the latest JAVA
 * PROFILE line in _header and copies lines to the current output while copying is enabled. Its
 * dispatch opens the next file on each BEGIN line, named from _outNameBase plus a counter, writes
 * the saved header first, and then enables copying; END disables it.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

/**
 * The purpose of this class is to split a heapdump with multiple
 * generations into several files containing only 1 generation
 * each
 *
 */
public class HPROFSplitGenerations extends AbstractHeapdumpProcessor {

  final String _outNameBase;
  int _nextGeneration = 1;
  String _header;

  public HPROFSplitGenerations() throws java.io.IOException {
    super();
    // Only the name of the new temp file is kept, not its directory, so output files are created
    // relative to the working directory.
    _outNameBase = File.createTempFile("hprofsplit", "lb").getName();
  }

  public HPROFSplitGenerations(final String outName) throws java.io.IOException {
    super();
    _outNameBase = outName;
  }

  /**
   * Post-increment: the first call returns base.1 and leaves the counter at 2, which is why the
   * caller subtracts one when reporting.
   */
  String generateOutName() {
    return new StringBuffer()
            .append(_outNameBase)
            .append(".")
            .append(_nextGeneration++)
            .toString();
  }

  public void outputTraceHeader() {
    // Prints nothing if no JAVA PROFILE line has been seen yet.
    if (_header != null) { out().println(_header); }
  }

  public void process(final boolean verbose, final String filename) throws Exception {
    onePass(filename, new GenerationSplitter());
  }

  class GenerationSplitter implements AbstractHeapdumpProcessor.EventHandler {
    static final byte STATE_UNDEFINED = 0;
    static final byte STATE_HEAP_DUMP_BEGIN = 1;
    static final byte STATE_HEAP_DUMP_END = 2;
    static final byte STATE_TRACE_HEADER = 3;
    static final byte STATE_OUTPUT_ENABLED = 4;

    byte _currentState = STATE_UNDEFINED;

    /**
     * Only BEGIN and END lines reach dispatch. Lines between them are copied here while output is
     * enabled. The BEGIN and END lines themselves and anything between generations are not copied;
     * the JAVA PROFILE line heads each output file.
     */
    public boolean interestedIn(final String line) {
      if (line.startsWith("HEAP DUMP BEGIN")) {
        _currentState = STATE_HEAP_DUMP_BEGIN;
        return true;
      }
      if (line.startsWith("HEAP DUMP END")) {
        _currentState = STATE_HEAP_DUMP_END;
        return true;
      }
      if (line.startsWith("JAVA PROFILE")) {
        _header = line;
        return false;
      }
      if (_currentState == STATE_OUTPUT_ENABLED) {
        out().println(line);
        return false;
      }
      return false;
    }

    protected void setOutputFile(final String outName) throws java.io.IOException {
      if (outName == null) {
        _out = System.out;
      } else if (outName.endsWith(".gz")) {
        _out =  new PrintStream(new GZIPOutputStream(new FileOutputStream(outName)), false, "UTF-8");
      } else {
        _out =  new PrintStream(new BufferedOutputStream(new FileOutputStream(outName)), false, "UTF-8");
      }
    }


    public void dispatch(final MyStringTokenizer tok) throws java.io.IOException {
      if (_currentState == STATE_HEAP_DUMP_BEGIN) {
        final String out = generateOutName();
        System.err.println("\t|- generation "+ (_nextGeneration-1) +" to this file: " + out);

        // The previous generation's stream is closed before _out is replaced, so its buffered data
        // is written out.
        if (_out != null && out != null) {
          _out.close();
        }
        setOutputFile(out);
        // The header goes out before copying is enabled, so the BEGIN line itself is never copied.
        outputTraceHeader();
        _currentState = STATE_OUTPUT_ENABLED;
      } else if (_currentState == STATE_HEAP_DUMP_END) {
        _currentState = STATE_UNDEFINED;
      } else if (_currentState == STATE_TRACE_HEADER) {
        outputTraceHeader();
      } else if (_currentState == STATE_OUTPUT_ENABLED) {
      }
    }

    public void finish() { }
  }

  public static void main(String args[]) {
    try {
      final boolean verbose = true;

      if (args.length == 1) {
        // With one argument the file names come from a temp-file name; a second argument supplies
        // the base name.
        new HPROFSplitGenerations().doit(verbose, args[0]);
      } else if (args.length == 2) {
        new HPROFSplitGenerations(args[1]).doit(verbose, args[0]);
      } else {
        System.err.println("USAGE!");
      }
    } catch (final Exception e) {
      System.err.println("Got an error: " + e);
      System.exit(-1);
    }
  }
}
