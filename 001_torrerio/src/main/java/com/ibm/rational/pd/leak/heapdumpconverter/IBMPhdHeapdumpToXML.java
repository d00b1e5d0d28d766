/*
 * Converts an IBM portable heap dump into a stream of XML fragments for classes, object
 * allocations, references and GC roots, written to a file or to a local socket chosen in setUp.
 * process writes the header and heap definition and, unless abbreviated mode is set, runs
 * allStages, which parses the dump four times with a fresh HeapdumpReader per pass. The passes
 * share state through fields: pass 1 fills classIdToSize and classObjectId for pass 2, pass 3
 * counts edgeCount and widens minRef and maxRef, and pass 4 fills fromTo, which ProcessRoots and
 * ProcessSCCRoots turn into GC root records. The passes must therefore run in this order.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.IbmPhdHeapdumpToLeakbot;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.HeapDumpFormatDetector;
import com.ibm.leakbot.heapdump.util.HeapdumpReader;
import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.Marks;
import com.ibm.leakbot.heapdump.util.PortableHeapDumpListener;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.SCCRootsProcessing;
import com.ibm.leakbot.heapdump.util.Step;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;

public class IBMPhdHeapdumpToXML extends IbmPhdHeapdumpToLeakbot {

    /**
     * Wraps the same stream as _out and is handed to the outputer; main closes it when processing
     * ends.
     */
    private BufferedWriter _writer;
    private PrintStream _out;
    /**
     * With a socket this is the same stream as _out; with file output it comes from setErrorFile.
     */
    private PrintStream _errOut;
    private ConverterArgs argsParser = null;
    private int heapId = 0;
    /**
     * minRef starts at the largest int and maxRef at the smallest, so the first converted
     * reference sets both bounds.
     */
    private int minRef = 0x7fffffff;
    private int maxRef = 0x80000000;
    /**
     * Counted up once per non-null reference in pass 3, then used to size fromTo and counted back
     * down as pass 4 fills it.
     */
    private int edgeCount = 0;
    /**
     * One packed from/to pair of converted references per edge, with a sentinel in the final slot.
     */
    private long fromTo[];
    private final IntHashSet rootSet = new IntHashSet(0.8f, 5);
    private boolean abbrvHeapDump;
    /**
     * Counts objects, object arrays and primitive arrays seen in pass 3; class records are not
     * counted.
     */
    private int objectCount = 0;
    private long bytesRead;
    private long maxProgress;
    private static final int bufferSize = 65536;
    
    /**
     * 
     * @param argsParser
     * @throws IOException
     */
    public IBMPhdHeapdumpToXML(ConverterArgs argsParser) throws IOException {
        _errOut = null;
        _writer = null;
        _out = null;
        this.argsParser = argsParser;
        // The output streams are opened here, before anything calls out() or uses _writer.
        this.setUp(argsParser.getOutName(), argsParser.getErrName(), argsParser.getPort());
        this.abbrvHeapDump = argsParser.isAbbrv();
        this.heapId = argsParser.getHeapID();
    }

    public void outputTraceHeader() {
        // The trace header is written only in XML mode.
        if (this.argsParser.isXML()) {
            // Generate STH File
            Random generator;
            generator = new Random();
            // A PID of 0 is replaced by a random one: nextInt(7000) gives 0 to 6999, so the value
            // lands between 1000 and 7999.
            XMLFragGenerator.GenerateHeader(this.out(),
                    (this.argsParser.getPID() == 0) ? generator.nextInt(7000) + 1000 : this.argsParser.getPID(),
                    this.argsParser.getNodeName(),
                    this.argsParser.getNodeIpAddress(),
                    this.argsParser.getNodeRuntimeId(),
                    this.argsParser.getProcessName(),
                    this.argsParser.getProcessRuntimeId(),
                    this.argsParser.getAgentRuntimeId());
        }
    }

    public void outputGenerationMarker() {
        // Ends the generated output; reached through the outputer's finish in a full run, or
        // directly in abbreviated mode.
        XMLFragGenerator.GenerateFooter(this.out());
    }

    /**
     * 
     * @param verbose
     * @param filename
     * @throws Exception
     */
    public void process(boolean verbose, String filename) throws Exception {
        String err = null;
        if (this.abbrvHeapDump)    // Run test for heapdump run in abbrv mode.
            if ((err = checkFileFormat(filename)) != null) {
                // The error goes to the normal output stream and the method returns before any
                // header is written.
                XMLFragGenerator.PrintErrorMsgQuit(this.out(), err);
                return;
            }
        this.outputTraceHeader();
        // A heap id of 0 is treated as unset and becomes 1, so every fragment written after this
        // carries an id of at least 1.
        this.heapId = (this.heapId == 0) ? 1 : this.heapId;
        XMLFragGenerator.GenerateOptionValue(this.out(), "HEAP_FILE_TYPE", "ibm");
        XMLFragGenerator.GenerateOptionValue(this.out(), "HEAP_FILE_SOURCE", "IMPORT");
        if (!this.abbrvHeapDump)
            XMLFragGenerator.GeneratePrimitiveClassDefs(this.out());
        XMLFragGenerator.GenerateHeapDumpDef(this.out(), this.heapId, filename);
        if (!this.abbrvHeapDump)
            // Run the full algorithm for all passes.
            allStages(filename, new CommandLineDisplay(), new LeakbotOutputerXML(_writer));
        else
            outputGenerationMarker();
    }

    /**
     * 
     * @param i
     */
    protected void computeMinandMaxRef(long i) {
        // The long id is cut to its low 32 bits and converted with RefConverter before the bounds
        // are widened; minRef and maxRef later size the BitMarks used in root processing.
        int loc = RefConverter.convert((int) i);
        this.minRef = Math.min(this.minRef, loc);
        this.maxRef = Math.max(this.maxRef, loc);
    }

    /**
     * 
     * @throws Exception
     */
    public void allStages(String filename, Display disp, final LeakbotOutputerXML outputer) throws Exception {
        // endStep in the finally block closes the last step even when a pass throws.
        Step step = new Step(disp); // For constructing steps.
        try {
            /*
             *   The heapdump is read four times:
             *   1.  Class definitions.
             *   2.  Object allocations.
             *   3.  References, counting edges and the min/max reference.
             *   4.  Edges for computing the GC roots.
             */

            step.beginStep("Processing classes");
            final HeapdumpReader reader = new HeapdumpReader(filename);
            outputer.start();
            // Pass 1 handles only class records; the other callbacks are empty.
            reader.parse(new PortableHeapDumpListener() {
                public void objectDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                }

                public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                }

                public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
                        int hashCode, long[] refs) throws IOException {
                    // Instance sizes are keyed by the low 32 bits of the class id and read in pass
                    // 2 to size plain objects.
                    classIdToSize.put((int) id, instanceSize);
                    if (name.equals("java/lang/Class")) {
                        // Kept so pass 2 can give each class object java/lang/Class as its type.
                        classObjectId = id;
                    }
                    outputer.processClass(id, name.intern());
                }

                public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode)
                        throws IOException {
                }
            });

            step.beginStep("Processing Objects");
            new HeapdumpReader(filename).parse(new PortableHeapDumpListener() {
                public void objectDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    // Size is the class instance size plus a 12-byte header; a class missing from
                    // the table gives 0, so such an object is recorded as 12 bytes.
                    outputer.processObject(id, classIdToSize.get((int) classId, 0) + 12, classId);
                }

                public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    // Size is the reference count times 4 bytes plus the header.
                    int size = refs.length * 4 + 12;
                    outputer.processArray(id, size, classId);
                }

                public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
                        int hashCode, long[] refs) throws IOException {
                    // Class records also become object allocations typed by classObjectId, which
                    // pass 1 must already have set.
                    outputer.processObjAllocForClassObjects(id, name.intern());
                }

                public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode)
                        throws IOException {
                    // The element size is 1 shifted left by the low two bits of type; for example
                    // length 5 with type & 3 equal to 2 gives 5 << 2 = 20, plus the 12-byte
                    // header, 32 bytes.
                    int size = (length << (type & 3)) + 12;
                    String fullTypeName = types[type];
                    // The last two characters of the types entry are dropped to form the name
                    // passed to processPrimArray.
                    String typeName = fullTypeName.substring(0, fullTypeName.length() - 2);
                    outputer.processPrimArray(id, size, typeName);
                }
            });

            // STEP 3
            step.beginStep("Processing Refs");
            new HeapdumpReader(filename).parse(new PortableHeapDumpListener() {
                public void objectDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    // Writes a reference fragment per non-null target and adds it to edgeCount;
                    // the object's own id then widens the bounds as well.
                    outputer.processRef(id, refs);
                    computeMinandMaxRef(id);
                    objectCount++;
                }

                public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    int size = refs.length * 4 + 12;
                    outputer.processRef(id, refs);
                    computeMinandMaxRef(id);
                    objectCount++;
                }

                public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
                        int hashCode, long[] refs) throws IOException {
                    // Nothing is written for the class record itself, but its references are still
                    // written and counted.
                    outputer.processClassDumpDuringRefPass(id);
                    outputer.processRef(id, refs);
                    // A class with id 0 is left out of the min/max refs.
                    if (id != 0)
                        computeMinandMaxRef(id);
                }

                public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode)
                        throws IOException {
                    int size = (length << (type & 3)) + 12;
                    String fullTypeName = types[type];
                    String typeName = fullTypeName.substring(0, fullTypeName.length() - 2);
                    // Primitive arrays have no references, so they only widen the bounds and count
                    // as objects.
                    computeMinandMaxRef(id);
                    objectCount++;
                }
            });

            // STEP 4
            step.beginStep("Processing Roots");
            final HeapdumpReader reader2 = new HeapdumpReader(filename);

            BitMarks visited = new BitMarks(minRef, maxRef);
            // edgeCount from pass 3 sizes the edge array; the extra last slot holds
            // 0x7fffffff7fffffff, a pair whose from and to are both the largest int, placed after
            // all real edges.
            fromTo = new long[edgeCount + 1];    // array of references.
            fromTo[edgeCount] = 0x7fffffff7fffffffL;
            // ProcessRoots works on the enclosing converter's fromTo and edgeCount rather than
            // copies.
            final ProcessRoots roots = new ProcessRoots(this.heapId);

            // Collects the edges used for the root computation.
            reader2.parse(new PortableHeapDumpListener() {
                public void objectDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    roots.processRef(id, refs);
                }

                public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs)
                        throws IOException {
                    roots.processRef(id, refs);
                }

                public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
                        int hashCode, long[] refs) throws IOException {
                    roots.processRef(id, refs);
                }

                // Primitive arrays hold no references and add no edges.
                public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode)
                        throws IOException {
                }
            });

            // Roots are computed and written before outputer.finish writes the footer, so GC root
            // fragments come ahead of it.
            roots.finish();
            outputer.finish();
        } finally {
            step.endStep();
        }
    }

    // Checks to see if file is an IBM Heapdump.
    /**
     @param filename of heapdump
     @return Returns null if reading of header fields is successfull, else it returns the corresponding error message.
     */
    String checkFileFormat(String filename) {
        // Up to 30 bytes are read only to tell an empty file apart from one with content; the
        // bytes themselves are not examined.
        byte[] xvm2head = new byte[30];
        InputStream file = null;
        try {
            file = new FileInputStream(filename);
            if (file.read(xvm2head) <= 0)
                return "File Error : File is empty";
            // Format detection reopens the file by name; a file of unknown format is rejected.
            HeapDumpFormatDetector detector = new HeapDumpFormatDetector(filename);
            if (detector.getFormat() == HeapDumpFormatDetector.UNKNOWN_HEAP_DUMP_FORMAT) {
                return "File Error : File is not IBM";
            }
        } catch (FileNotFoundException e) {
            return "File Error : Error opening file";
        } catch (IOException e) {
            return "File Error : Error opening file";
        } finally {
            // The stream is closed whether the check passed or not; a failure to close is printed
            // but does not change the result.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setErrorFile(String fileName) {
        // A null or empty name sends error output to System.err. If the file cannot be opened,
        // _errOut keeps its previous value, or becomes System.err if it has none.
        if (fileName == null || fileName.equals(""))
            _errOut = System.err;
        else {
            try {
                _errOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (_errOut == null)
                    _errOut = System.err;
            }
        }
    }

    public PrintStream err() {
        return _errOut;
    }

    public BufferedWriter getWriter() {
        return _writer;
    }

    /**
     * Every XML fragment in this class is written through this stream.
     */
    protected PrintStream out() {
        return _out;
    }

    /**
     * 
     * @param argv
     */
    public static void main(String[] argv) {
        try {
            boolean verbose = true;
            ConverterArgs arguments = null;
            try {
                // A parsing failure exits with status 1 before any output is opened.
                arguments = new ConverterArgs(argv);
                String filename = arguments.getFile();
            } catch (Exception e) {
                System.err.println("Could not parse arguments, exiting");
                System.exit(1);
            }
            // The heap dump path is taken as the last command-line argument.
            String filename = argv[argv.length - 1];
            // Constructing the converter opens the output destination, so a socket failure exits
            // inside this call.
            IBMPhdHeapdumpToXML converter = new IBMPhdHeapdumpToXML(arguments);
            BufferedWriter writer = converter.getWriter();
            try {
                converter.process(verbose, filename);
            } finally {
                if (writer != null)
                    writer.close();
            }
        } catch (Exception e) {
            // Any other failure is reported on System.err and exits with status 2.
            System.err.println("Got an error: " + e);
            System.exit(2);
        }
    }

    /**
     * 
     * @param out
     * @param err
     * @param port
     * @throws IOException
     */
    public void setUp(String out, String err, int port) throws IOException {
        // A port of 0 selects file output; any other port connects to that port on this machine's
        // host name.
        if (port == 0) /* Set up writer & stream to TraceDataOutputStream */
        {
            // Autoflush is off, so output reaches the file only when the streams are flushed or
            // closed.
            _out = new PrintStream(new BufferedOutputStream(new FileOutputStream(out)), false);
            _writer = new BufferedWriter(new PrintWriter(this._out), bufferSize);
            setErrorFile(err);
        } else {
            Socket socket = null;
            String hostName = InetAddress.getLocalHost().getHostName();
            try {
                socket = new Socket(hostName, port);
                _out = new PrintStream(new BufferedOutputStream(socket.getOutputStream()), false, "UTF-8");
                _errOut = _out;
                _writer = new BufferedWriter(new PrintWriter(this._out), bufferSize);
            } catch (UnknownHostException e) {
                // On connection failure the error file defaults to err.txt, since no other error
                // stream exists yet, and the process exits with status 1.
                if (err == null || err.equals(""))
                    err = "err.txt";
                setErrorFile(err);
                XMLFragGenerator.PrintErrorMsg(this.err(), "Don't know about host: " + hostName);
                System.exit(1);
            } catch (IOException e) {
                if (err == null || err.equals(""))
                    err = "err.txt";
                setErrorFile(err);
                XMLFragGenerator.PrintErrorMsg(this.err(), "Couldn't get I/O for the connection to: " + hostName);
                System.exit(1);
            }
        }
    }

    /**
     * 
     * @param name
     */
    void stepStart(String name) {
        // Prints without a newline so stepEnd's "done" finishes the same line; the flush makes the
        // partial line appear during a long step.
        System.err.print("\t|- [step " + name + "...");
        System.err.flush();
    }

    void stepEnd() {
        System.err.println(" done");
    }

    /**
     * Fills the edge array during pass 4 and, in finish, runs the strongly connected component
     * root search over it.
     */
    private class ProcessRoots {
        private Marks visited;
        private int postNumber[];
        int heapId;

        public ProcessRoots(int heapId) {
            this.heapId = heapId;
            fromTo = new long[edgeCount + 1];
            fromTo[edgeCount] = 0x7fffffff7fffffffL;
        }

        public void finish() throws Exception {
            System.err.println("\t\t|- edge count: " + edgeCount);
            {
                visited = new BitMarks(minRef, maxRef);
                ProcessSCCRoots rootProcessing = new ProcessSCCRoots(visited, fromTo, this.heapId);

                stepStart("ordering edges");
                // orderEdges returns the node count, which sizes the post-order array.
                int nodeCount = rootProcessing.orderEdges();
                stepEnd();
                System.err.println("\t\t|- ObjectCount/NodeCount : " + objectCount + "/" + nodeCount);

                postNumber = new int[nodeCount];

                stepStart("post order numbering");
                // The marks are reused across traversals, so they are cleared before each one.
                visited.clear();
                rootProcessing.postOrderNodes(postNumber);
                stepEnd();

                stepStart("reversing edges");
                // Swapping every pair reverses all edges before the groups are gathered.
                TableMap.swapAll(fromTo);
                stepEnd();

                stepStart("gathering groups");
                visited.clear();
                // gatherComponents works within the minRef to maxRef range and collects roots into
                // rootSet.
                rootProcessing.gatherComponents(minRef, maxRef, rootSet);

                // The large arrays are dropped once roots are found so they can be reclaimed.
                postNumber = null;
                fromTo = null;
                visited = null;

                stepEnd();
            }
        }

        /**
         * 
         * @param obj
         * @param refs
         */
        public void processRef(long obj, long refs[]) {
            // Objects with no references add no edges.
            if (refs.length == 0)
                return;
            long easyHash = obj;
            for (int i = 0; i < refs.length; i++) {
                long ref = refs[i];
                if (ref != 0) {
                    // Slots are filled from the top down: with edgeCount 3 after pass 3, the first
                    // edge goes to index 2, the next to 1, then 0, all below the sentinel.
                    edgeCount--;
                    int to = RefConverter.convert((int) ref);
                    // Both ends are converted the same way as the bounds, so packed values use the
                    // same numbering as minRef and maxRef.
                    int from = RefConverter.convert((int) easyHash);
                    // from and to are packed into one long by IntPair.makeKeyValue.
                    fromTo[edgeCount] = IntPair.makeKeyValue(from, to);
                }
            }
        }
    }

    /**
     * Hooks root discovery so that each root is also written as a GC root fragment.
     */
    private class ProcessSCCRoots extends SCCRootsProcessing {
        private int postNumber[];
        int heapId;

        public ProcessSCCRoots(Marks marks, long[] fromTo, int heapId) {
            super(marks, fromTo);
            this.heapId = heapId;
        }

        /**
         * 
         * add root to internal structure.
         */
        @Override
        protected void addRoot(int ref) {
            super.addRoot(ref);
            // The mask turns the unconverted ref into an unsigned 32-bit number; an unconverted -1
            // becomes 4294967295.
            long unconvertedRef = 0xffffffffL & RefConverter.unconvert(ref);
            // Each root is written with type 'J' and the converter's heap id.
            XMLFragGenerator.GenerateGCRoot(out(), 'J', unconvertedRef, "0", this.heapId);
        }
    }

    /**
     * Turns the outputer callbacks used by allStages into XML fragments written to out().
     */
    protected class LeakbotOutputerXML extends IbmPhdHeapdumpToLeakbot.LeakbotOutputer {
        public LeakbotOutputerXML(BufferedWriter writer) {
            super(writer);
        }

        public void processClassDumpDuringRefPass(long class_id) {
            // Nothing is written for classes during the reference pass.
        }

        public void processObjAllocForClassObjects(long id, String string) {
            // Class objects are typed by classObjectId and given size 0.
            XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, classObjectId, 0, 0, heapId);
        }

        @Override
        protected void start() throws IOException {
            // no beginning header for XML heapdumps.
        }

        @Override
        protected void processObject(long id, int instanceSize, long class_id) throws IOException {
            // Plain objects use flag 0 here, while both array kinds pass 1 to GenerateObjAlloc.
            XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, class_id, 0, instanceSize, heapId);
        }

        @Override
        protected void processArray(long id, int arrayMemUsage, long class_id) throws IOException {
            XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, class_id, 1, arrayMemUsage, heapId);
        }

        @Override
        protected void processPrimArray(long id, int arrayMemUsage, String typeName) throws IOException {
            // Primitive arrays get the class id that XMLFragGenerator maps from the element type
            // name.
            XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, XMLFragGenerator.GetPrimitiveClassId(typeName), 1, arrayMemUsage, heapId);
        }

        @Override
        protected void processClass(long id, String name) throws IOException {
            XMLFragGenerator.GenerateClassDef(out(), 0, name, "", id, 0); // no super class id

        }

        @Override
        protected void processRef(long easyHash, long refs[]) throws IOException {
            // Objects with no references write nothing.
            if (refs.length == 0)
                return;
            long from = easyHash;
            for (int i = 0; i < refs.length; i++) {
                long to = refs[i];
                // Null slots are counted in nullRefCount instead of written; each non-null one
                // adds an edge and widens the bounds with its target.
                if (refs[i] != 0) {
                    XMLFragGenerator.GenerateObjReference(out(), from, to, 0, 0, heapId);
                    computeMinandMaxRef(to);
                    edgeCount++;
                } else
                    this.nullRefCount++;
            }
        }

        @Override
        protected void finish() throws IOException {
            // The footer ends the output once all passes are done.
            outputGenerationMarker();
        }
    }
}
