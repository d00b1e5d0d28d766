/*
 * Builds an ORGHeapDump model from the converted text dump by overriding FileConverter's hooks.
 * The header line must come before any data: it reads the counts that size the model's arrays and
 * creates the model, and every later hook writes into those arrays. A class line starts a new
 * class and also fills an object slot, and the object lines that follow are given to the most
 * recent class. Reference and root lines append ids to flat arrays at running positions. finish
 * hands the packages, in the order first seen, to the model.
 */
package com.ibm.rational.pd.prof.loaders.heap;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.models.heap.ORGClass;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import com.ibm.rational.pd.prof.models.heap.ORGPackage;
import com.ibm.rational.pd.prof.models.heap.impl.ORGClassImpl;
import com.ibm.rational.pd.prof.models.heap.impl.ORGHeapDumpImpl;
import com.ibm.rational.pd.prof.models.heap.impl.ORGPackageImpl;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class HeapDumpLoader extends FileConverter
{

    private static final NumberFormat nf = NumberFormat.getInstance();
    
    private long startTime;

    IProgressMonitor monitor = null;

    private final Parser parser = new Parser();

    private int noPackages = 0;

    private int noClasses = 0;
    
    private int noObjects = 0;
    
    private int noPrimArrayObjects = 0;
    
    private int noObjArrayObjects = 0;
    
    private int noRefs = 0;
    
    private int noOverflowRefs = 0;
    
    private int noRoots = 0;

    /**
     * These are running write positions. clsIdx starts at -1 so the first class gets index 0.
     * objIdx starts at 1, so object slot 0 (array entries 0 to 2) is never written here.
     */
    private int pkgIdx = 0, clsIdx = -1, objIdx = 1, refIdx = 0,
            rootIdx = 0;

    private HashMap pkgMap = new HashMap();

    private ArrayList pkgList = new ArrayList();

    private ORGHeapDumpImpl hd = null;

    public HeapDumpLoader(FileReader reader, IProgressMonitor monitor)
    {
        super(reader);
        this.monitor = monitor;
    }
            
    protected void finish() throws Exception
    {
        ORGPackageImpl[] pkgs = new ORGPackageImpl[pkgList.size()];
        
        for (int i = 0; i < pkgs.length; i++)
        {
            pkgs[i] = (ORGPackageImpl) pkgList.get(i);
        }
        
        hd.setPackages(pkgs);
    }

    /**
     * Requires exactly 9 parser fields. It reads the hex address at 1, kind at 2, name at 3 and
     * decimal counts and sizes at 4 to 6, plus field 8; field 7 is not read. A package is created
     * the first time its name appears, and it accumulates the instance counts of all its classes.
     */
    protected void processClass(String s) throws Exception
    {
        parser.parse(s);
        if (parser.breakCount() != 9) throw new Exception(
                "Malformed line; required 8 params");

        ORGClass[] classes = hd.getClasses();

        int clsAddress = parser.getHex(1);
        String clsKind = parser.getString(2);
        String clsName = parser.getString(3);
        int noClsInstances = parser.getDecimal(4);
        int clsSize = parser.getDecimal(5);
        int clsTotalSize = parser.getDecimal(6);

        String pkgName = Trace.getPackage(clsName);
        ORGPackage pkg = (ORGPackage) pkgMap.get(pkgName);
        if (pkg == null)
        {
            pkg = new ORGPackageImpl(0, pkgName, 0, 0);
            pkgList.add(pkg);
            pkgMap.put(pkgName, pkg);
        }

        pkg.setNumInstances(pkg.getNumInstances() + noClsInstances);

        clsIdx++;
        classes[clsIdx] = new ORGClassImpl(hd, pkg, clsIdx, objIdx,
                clsAddress, Trace.getLeafName(clsName), noClsInstances,
                clsSize, clsTotalSize, clsKind);

        int[] objects = hd.getObjects();

        // Each object takes three ints: address, class index and a decimal value. With objIdx 5,
        // entries 15 to 17 are written.
        int i = objIdx * 3;
        objects[i++] = clsAddress;
        objects[i++] = clsIdx;
        objects[i++] = parser.getDecimal(8);
        objIdx++;

    }

    /**
     * Reads seven decimal counts and creates the model that they size. A class, object, reference
     * or root line seen before this one fails with a NullPointerException on hd. A second header
     * replaces hd.
     */
    protected void processHeader(String s) throws Exception
    {
        parser.parse(s);
        if (parser.breakCount() != 8) throw new Exception(
                "Malformed line; required 7 params");

        noClasses = parser.getDecimal(1);
        noObjects = parser.getDecimal(2);
        noPrimArrayObjects = parser.getDecimal(3);
        noObjArrayObjects = parser.getDecimal(4);
        noRefs = parser.getDecimal(5);
        noOverflowRefs = parser.getDecimal(6);
        noRoots = parser.getDecimal(7);

        hd = ORGHeapDumpImpl.createHeapDump(1, "test.hd", 0, noClasses,
                noObjects, noObjArrayObjects, noPrimArrayObjects, noRefs,
                noOverflowRefs, noRoots);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rational.pd.prof.loaders.heap.FileConverter#processObject(java.lang.String)
     */
    protected void processObject(String s) throws Exception
    {
        parser.parse(s);
        if (parser.breakCount() != 3) throw new Exception(
                "Malformed line; required 2 params");

        int[] objects = hd.getObjects();

        // The object is given to clsIdx, the class from the most recent class line.
        int i = objIdx * 3;

        objects[i++] = parser.getHex(1);
        objects[i++] = clsIdx;
        objects[i++] = parser.getDecimal(2);

        objIdx++;
    }
    
    protected void processRef(String s) throws Exception
    {
        parser.parse(s);
        if (parser.breakCount() < 3) throw new Exception(
                "Malformed line; required atleast 2 params");

        // This local count shadows the noRefs field set from the header. It gives how many ids
        // follow, starting at field 2.
        int noRefs = parser.getDecimal(1);

        int[] refs = hd.getReferences();

        for (int i = 0; i < noRefs; i++)
        {
            // The ids are appended to the shared references array. With refIdx 10, a line with
            // count 2 and ids 7 and 9 fills refs[10] and refs[11] and leaves refIdx at 12.
            refs[refIdx] = parser.getDecimal(2 + i);
            refIdx++;
        }
    }
    
    protected void processRoot(String s) throws Exception
    {
        parser.parse(s);
        if (parser.breakCount() < 2) throw new Exception(
                "Malformed line; required 1 params");

        // Uses the same layout as reference lines. The tag letter that names the kind of root is
        // not stored; only the ids are appended at rootIdx.
        int noRoots = parser.getDecimal(1);

        int[] roots = hd.getGcRoots();
        for (int i = 0; i < noRoots; i++)
        {
            roots[rootIdx] = parser.getDecimal(2 + i);
            rootIdx++;
        }
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rational.pd.prof.loaders.heap.FileConverter#handleEvent(char, java.lang.String)
     */
    protected boolean handleEvent(char t, String s) throws Parser.ParserException
    {
        
        switch (t)
        {
          // lines starting with ';' are skipped
          case ';':
            return true;

          default:
            return super.handleEvent(t, s);
        }
    }

    protected void start() throws Exception
    {
        this.startTime = System.currentTimeMillis();
    }

    public static ORGHeapDump loadHeap(String fileName, IProgressMonitor monitor)
    {
        HeapDumpLoader conv;
        try
        {
            // Any exception, including one from finish when the file had no header line, prints a
            // stack trace and gives null.
            AsciiFileReader afr = new AsciiFileReader(fileName, 1 << 16); 

            conv = new HeapDumpLoader(afr, monitor);
            conv.doit();
        }
        catch (Exception e)
        {
            System.err.println("Exception while loading heap: " + e.getMessage());
            e.printStackTrace(); //$JL-SYS_OUT_ERR$
            return null;
        }
        return conv.hd;
    }
    
    public static void main(String[] args) throws Exception
    {
        // Loads the file named by the first argument and discards the model. Unlike loadHeap,
        // errors propagate out of main.
        if (args.length == 0)
        {
            System.err.println("Usage: HeapDumpLoader <heap-dump-file>");
            System.exit(1);
        }

        AsciiFileReader afr = new AsciiFileReader(args[0], 1 << 16); //$JL-SYS_OUT_ERR$

        HeapDumpLoader conv = new HeapDumpLoader(afr, null);
        conv.doit();
        afr.close();
    }
}
