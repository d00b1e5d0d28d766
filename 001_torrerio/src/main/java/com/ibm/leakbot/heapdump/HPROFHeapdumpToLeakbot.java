/*
 * Converts a text-format HPROF heap dump into Leakbot's one-record-per-line format by reading the
 * input three times, handing onePass a different EventHandler each time. The first pass writes a
 * "C" line per class record and collects its static references. The second writes "O", "A" and "P"
 * lines for instances, object arrays and primitive arrays, collecting the references that follow
 * them. The third writes one line per GC root, tagged with a letter for the root kind. In each
 * handler, interestedIn sets a state byte as it accepts a line, and dispatch reads that byte to
 * choose a parser; object IDs are read as hexadecimal through HPROF_OIDFactory.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.util.MyStringTokenizer;

/**
 * The purpose of this class is to convert a HPROF format
 * heapdump into the form that Leakbot uses.
 *
 */
public class HPROFHeapdumpToLeakbot extends AbstractHeapdumpConverter {

  public HPROFHeapdumpToLeakbot() {
    super();
  }

  public HPROFHeapdumpToLeakbot(final String filename) throws java.io.IOException {
    super(filename);
  }

  protected OIDFactory makeOIDFactory() {
    return new HPROF_OIDFactory();
  }

  /**
   * The trace header is the single character j on its own line.
   */
  public void outputTraceHeader() {
    out().println('j');
  }

  /**
   * Passes run in a fixed order: classes, then objects, then roots, and the generation marker is
   * written only after all three have read the whole file.
   */
  public void process(final boolean verbose, final String filename) throws Exception {
    if (verbose) System.err.println("\t|- Pass 1: classes");
    onePass(filename, new ProcessClasses());
    if (verbose) System.err.println("\t|- Pass 2: instances and arrays");
    onePass(filename, new ProcessObjects());
    if (verbose) System.err.println("\t|- Pass 3: GC roots");
    onePass(filename, new ProcessRoots());
    outputGenerationMarker();
  }

  /**
   * Continuation lines start with whitespace; they belong to the most recent CLS record and are
   * read as its static references.
   */
  protected class ProcessClasses implements EventHandler {
    protected static final byte STATE_UNDEFINED = 0;
    protected static final byte STATE_CLASS = 1;
    protected static final byte STATE_CLASS_REFS = 2;

    protected byte _currentState = STATE_UNDEFINED;

    /**
     * Holds the static references of the class being read; reinit ties it to the class OID, and
     * flush is called before the next record starts and at finish.
     */
    protected final ReuseableRefs _refs = new StaticRefs();

    /**
     * Any line that does not start with whitespace closes the previous record, whether or not it
     * is a CLS line. charAt(0) needs a non-empty line.
     */
    public boolean interestedIn(final String line) {
      if (Character.isWhitespace(line.charAt(0))) {
        return true;
      }
      flushRefs();
      if (line.startsWith("CLS")) {
        _currentState = STATE_CLASS;
        return true;
      }
      _currentState = STATE_UNDEFINED;
      return false;
    }

    public void finish() {
      flushRefs();
    }


    /**
     * Only the CLS header line itself arrives in STATE_CLASS; handleClass then moves to
     * STATE_CLASS_REFS, so every continuation line goes to handleRef.
     */
    public void dispatch(final MyStringTokenizer tok) throws java.io.IOException {
      if (_currentState == STATE_CLASS) {
        handleClass(tok);
      } else {
        handleRef(tok);
      }
    }

    protected void handleClass(final MyStringTokenizer tok) {
      //skip the record tag
      tok.nextToken();

      final OID oid = _OIDFactory.parseOID(tok.nextToken());
      String name = tok.nextToken();
      // Drops the first six characters and the last one, so a token such as
      // (name=java.lang.Object, yields java.lang.Object.
      name = name.substring(6, name.length() - 1);

      final OID theClass = oid;
      out().println(new StringBuffer()
              .append("C ")
              .append(oid)
              .append(" ")
              .append(name)
              .toString());

      _currentState = STATE_CLASS_REFS;
      _refs.reinit(oid);
    }

    /**
     * Continuation lines whose first token is not "static" are ignored; for static ones the second
     * token is skipped and the third is the referenced object's hex ID.
     */
    protected void handleRef(final MyStringTokenizer tok) {
      final String type = tok.nextToken();
      if (type.equals("static")) {
        tok.nextToken();
        final OID oid = _OIDFactory.parseOID(tok.nextToken());
        _refs.addRef(oid);
      }
    }

    /**
     * Resets the state as well, so a later continuation line cannot be read as part of the class
     * that was just flushed.
     */
    void flushRefs() {
      _currentState = STATE_UNDEFINED;
      _refs.flush();
    }
  }

  /**
   * Handles OBJ and ARR records and the indented reference lines after them; primitive arrays
   * produce a P line with no references.
   */
  protected class ProcessObjects implements EventHandler {
    static final byte STATE_UNDEFINED = 0;
    static final byte STATE_ARRAY = 1;
    static final byte STATE_INSTANCE = 2;
    static final byte STATE_REFS = 3;

    byte _currentState = STATE_UNDEFINED;

    /**
     * There is one reusable collector per record kind, and _currentRefs points at whichever one
     * the most recent header selected.
     */
    final ReuseableRefs _instanceRefs = new InstanceRefs();
    final ReuseableRefs _arrayRefs = new ArrayRefs();
    Refs _currentRefs;

    public boolean interestedIn(final String line) {
      if (Character.isWhitespace(line.charAt(0))) {
        return true;
      }
      flushRefs();
      if (line.startsWith("OBJ")) {
        _currentState = STATE_INSTANCE;
        return true;
      }
      else if (line.startsWith("ARR")) {
        _currentState = STATE_ARRAY;
        return true;
      }
      _currentState = STATE_UNDEFINED;
      return false;
    }

    public void finish() {
      flushRefs();
    }


    /**
     * In STATE_UNDEFINED nothing is done, so lines the handler accepted without a current record
     * are dropped.
     */
    public void dispatch(final MyStringTokenizer tok) throws java.io.IOException {
      if (_currentState == STATE_INSTANCE) {
        handleInstance(tok);
      } else if (_currentState == STATE_ARRAY) {
        handleArray(tok);
      } else if (_currentState == STATE_REFS) {
        handleRef(tok);
      }
    }

    protected void handleInstance(final MyStringTokenizer tok) {
      //skip the record tag
      tok.nextToken();
      final OID oid = _OIDFactory.parseOID(tok.nextToken());
      String thing = tok.nextToken();
      // The size token keeps its four-character prefix and trailing comma until here, so (sz=60,
      // gives 60; the token after it is skipped.
      final int size = Integer.parseInt(thing.substring(4, thing.length() - 1));
      tok.nextToken();
      thing = tok.nextToken();
      // The class is the hex ID after '@' with the closing character removed, e.g.
      // class=java.lang.Thread@50000106) gives 50000106.
      final int index = thing.indexOf("@");
      thing = thing.substring(index + 1, thing.length() - 1);
      final OID theClass = _OIDFactory.parseOID(thing);

      out().println(new StringBuffer()
              .append("O ")
              .append(oid)
              .append(" ")
              .append(size)
              .append(" ")
              .append(theClass)
              .toString());

      // From here on, continuation lines are references held by this instance.
      _currentState = STATE_REFS;
      _instanceRefs.reinit(oid);
      _currentRefs = _instanceRefs;
    }

    protected void handleArray(final MyStringTokenizer tok) {
      //skip the record tag
      tok.nextToken();

      final OID oid = _OIDFactory.parseOID(tok.nextToken());
      String thing = tok.nextToken();
      // The size is parsed as for instances. The three tokens skipped next come before the
      // element-type token.
      final int size = Integer.parseInt(thing.substring(4, thing.length() - 1));
      //skip a few
      tok.nextToken();
      tok.nextToken();
      tok.nextToken();
      //now we can get to the good stuff
      thing = tok.nextToken();
      final int index = thing.indexOf("@");

      // An element type without '@' carries no class ID and is treated as primitive: the
      // five-character prefix and the last character are removed, then any leading digits are
      // removed.
      if (index == -1) {
        //handle the primative type array case
        final String typeof = thing.substring(5, thing.length() - 1);
        final char [] typearray = typeof.toCharArray();
        int i = 0;
        for (i = 0; i < typearray.length; ++i) {
          if (!Character.isDigit(typearray[i])) {
            break;
          }
        }
        final String type = String.valueOf(typearray, i, typearray.length-i);
        out().println(new StringBuffer()
                .append("P ")
                .append(oid)
                .append(" ")
                .append(size)
                .append(" ")
                .append(type)
                .toString());
      } else {
        thing = thing.substring(index + 1, thing.length() - 1);
        final OID theClass = _OIDFactory.parseOID(thing);
        out().println(new StringBuffer()
                .append("A ")
                .append(oid)
                .append(" ")
                .append(size)
                .append(" ")
                .append(theClass)
                .toString());
        // Only object arrays switch to STATE_REFS, so only they collect element references.
        _currentState = STATE_REFS;
        _arrayRefs.reinit(oid);
        _currentRefs = _arrayRefs;
      }
    }

    //field	215dc08	<id>
    void handleRef(final MyStringTokenizer tok) {
      // The first token is skipped and the second is the target's hex ID. It is added to whichever
      // collector the last OBJ or object ARR header selected.
      tok.nextToken();
      final OID oid = _OIDFactory.parseOID(tok.nextToken());
      _currentRefs.addRef(oid);
    }

    /**
     * Both collectors are flushed because the handler cannot tell which one holds pending
     * references.
     */
    void flushRefs() {
      _currentState = STATE_UNDEFINED;
      _instanceRefs.flush();
      _arrayRefs.flush();
    }
  }

  /**
   * Accepts only ROOT lines, and each root is a single line, so there is no state and nothing to
   * flush at finish.
   */
  protected class ProcessRoots implements EventHandler {
    public boolean interestedIn(final String line) {
      return line.startsWith("ROOT");
    }

    public void finish() { }


    protected void handleRoot(final MyStringTokenizer tok) {
      //skip root
      tok.nextToken();
      final OID oid = _OIDFactory.parseOID(tok.nextToken());
      //the root type follows a 7-character prefix in the kind token
      final String type = tok.nextToken().substring(7);
      // Kind tokens keep the punctuation the tokenizer leaves on them, so a one-word kind like
      // <thread> matches as "thread>,", while multi-word kinds match only their first word, e.g.
      // "thread" or "Java". The letters are U unknown, T thread, M busy, J Java stack, Z system, N
      // native stack, X JNI local and Y JNI global.
      if (type.equals("unknown>)")) {
        out().println(new StringBuffer()
                .append("U ")
                .append(oid)
                .toString());
      } else  if (type.equals("thread>,")) {
        //thread root
        String rest = tok.nextToken();
        // Drops a three-character prefix and the trailing comma from the next token, keeping only
        // the value.
        rest = rest.substring(3, rest.length() - 1);
        out().println(new StringBuffer()
                .append("T ")
                .append(oid)
                .append(" ")
                .append(rest)
                .toString());
      } else if (type.equals("thread")) {
        //thread block root
        final String ttype = tok.nextToken();
        // A second word other than block> is reported on stderr and produces no output line.
        if (ttype.equals("block>,")) {
          String rest = tok.nextToken();
          rest = rest.substring(7, rest.length() - 1);;
          out().println(new StringBuffer()
                  .append("T ")
                  .append(oid)
                  .append(" ")
                  .append(rest)
                  .toString());
        } else {
          System.err.println("Unhandled thread root type: '"+type+"' "+ttype+"'");
        }
      } else if (type.equals("busy")) {
        //busy
        out().println(new StringBuffer()
                .append("M ")
                .append(oid)
                .toString());
      } else if (type.equals("Java")) {
        //java stack-trace
        tok.nextToken();
        String rest = tok.nextToken();
        // For stack and JNI-local roots, the word after the kind is skipped; the next token loses
        // a seven-character prefix and its last character.
        rest = rest.substring(7, rest.length() - 1);;
        out().println(new StringBuffer()
                .append("J ")
                .append(oid)
                .append(" ")
                .append(rest)
                .toString());
      } else if (type.equals("system")) {
        //system root
        out().println(new StringBuffer()
                .append("Z ")
                .append(oid)
                .toString());
      } else if (type.equals("native")) {
        //native stack-trace
        tok.nextToken();
        String rest = tok.nextToken();
        rest = rest.substring(7, rest.length() - 1);;
        out().println(new StringBuffer()
                .append("N ")
                .append(oid)
                .append(" ")
                .append(rest)
                .toString());
      } else if (type.equals("JNI")) {
        final String stype = tok.nextToken();
        if (stype.equals("local")) {
          tok.nextToken();
          String rest = tok.nextToken();
          rest = rest.substring(7, rest.length() - 1);;
          out().println(new StringBuffer()
                  .append("X ")
                  .append(oid)
                  .append(" ")
                  .append(rest)
                  .toString());
        } else if (stype.equals("global")) {
          //JNI global root
          out().println(new StringBuffer()
                  .append("Y ")
                  .append(oid)
                  .toString());
        } else {
          System.err.println("Unhandled JNI root type: '"+type+"' "+stype+"'");
        }
      } else {
        // An unrecognized kind is reported on stderr and produces no output line, so conversion
        // continues.
        System.err.println("Unhandled root type: '"+type+"'");
      }

    }

    public void dispatch(final MyStringTokenizer tok) throws java.io.IOException {
      handleRoot(tok);
    }
  }

  protected class HPROF_OIDFactory implements OIDFactory {
    public OID parseOID(final String oid) {
      // Parses a hex string such as 50000106 into a long; a non-hex token throws
      // NumberFormatException.
      return new DefaultOIDImpl(Long.parseLong(oid, 16));
    }
  }

  public static void main(String args[]) {
    try {
      final boolean verbose = true;

      // One argument names the input dump. With two, the second is handed to the constructor as a
      // filename; any failure is printed and the process exits with -1.
      if (args.length == 1) {
        new HPROFHeapdumpToLeakbot().doit(verbose, args[0]);
      } else if (args.length == 2) {
        new HPROFHeapdumpToLeakbot(args[1]).doit(verbose, args[0]);
      } else {
        System.err.println("USAGE!");
      }
    } catch (final Exception e) {
      System.err.println("Got an error: " + e);
      System.exit(-1);
    }
  }
}
