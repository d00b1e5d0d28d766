package com.ibm.leakbot.heapdump;

import com.ibm.jvm.svcdump.Dump;
import com.ibm.jvm.svcdump.Heap;
import com.ibm.jvm.svcdump.HeapClass;
import com.ibm.jvm.svcdump.HeapField;
import com.ibm.jvm.svcdump.HeapObject;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.Marks;
import com.ibm.leakbot.heapdump.util.ObjectIntHashMap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Converts a binary svcdump file to text Leakbot 
 * format.
 */

public class SVCHeapdumpToLeakbot extends AbstractHeapdumpProcessor 
                                  implements ConverterConstants {
    public SVCHeapdumpToLeakbot() {
        super();
    }

    public SVCHeapdumpToLeakbot(String outname) throws IOException {
        super(outname);
    }

    /**
     * The trace header is the single line "i".
     */
    public void outputTraceHeader() {
        out().println('i');
    }

    /**
     * "G" closes the output and is written before the superclass finishes, so it is always the
     * last record this class prints.
     */
    public void finishAllProcessing() {
        // all done!  yay.
        out().println('G');
        super.finishAllProcessing();
    }

    /**
     * The diagnostic tool wants to intepret an entire heapdump
     * within its context; svcdump provides this context.
     *
     * We'll traverse the heap three times: first to find all the
     * classes, then to write out all instances and arrays, and
     * finally to write out the reference relationships between them.
     */

    public void process(boolean verbose, String svcdumpfile) 
        throws IOException {

        Dump dump;

        // If the dump cannot be opened, the method throws an IOException without writing any class,
        // object or reference record.
        try {
            dump = new Dump(svcdumpfile);
        } catch (Exception e) {
            throw (IOException) new IOException("Cannot open dump " + svcdumpfile).initCause(e);
        }
        
        Heap heap = dump.getDefaultJvm().getHeap();

        if (verbose) {
            System.err.println("\t|- Pass 1: classes");
        }

        // identify all the classes.  They'll also all be objects,
        // so we'll have to exclude them from Pass 2 
        int mostLow = Integer.MAX_VALUE;
        // mostHigh sets the upper bound of the mark table built after this pass, so it must cover
        // every object address and every class address seen here.
        int mostHigh = Integer.MIN_VALUE;
        HashSet classList = new HashSet();
        HashMap fullnameToHeapClass = new HashMap();

        HeapClass classClass = null;
        ObjectIntHashMap instanceSizes
            = new ObjectIntHashMap(0.7f, 11);
        
        Enumeration enu = heap.getObjects();
        while (enu.hasMoreElements()) {
            HeapObject object = (HeapObject) enu.nextElement();
            int addr = object.getAddress();
            if (addr < mostLow) {
                mostLow = addr;
            }
            if (addr > mostHigh) {
                mostHigh = addr;
            }
            HeapClass c = object.getHeapClass();
            // Each HeapClass is handled once; classList keeps later instances of the same class
            // from repeating its C record.
            if (! classList.contains(c)) {
                classList.add(c);
                // Keyed by the class's toString so Pass 2 can look up an array's element class by
                // name.
                fullnameToHeapClass.put(c.toString(), c);
                // Primitive and array classes get no C record and no instance size; Pass 2 writes
                // their instances as P and A records instead.
                if (! (c.isPrimitive() || c.isArray()) ) {
                    addr = c.getAddress();
                    String addrstr = Dump.hex(addr);
                    if (addr < mostLow) {
                        mostLow = addr;
                    }
                    if (addr > mostHigh) {
                        mostHigh = addr;
                    }
                    out().println("C " + addrstr + " " + c);
                    instanceSizes.put(c, c.instance_size());
                }
                // Remembered so Passes 2 and 3 can skip the class objects themselves.
                if (c.getName().equals("java/lang/Class")) {
                    classClass = c;
                }
            }
        }
 
        if (verbose) {
            System.err.println("\t|- Pass 2: instances and arrays");
        }

        // Sized from Pass 1, so any address above mostHigh cannot be marked.
        Marks mark = new BitMarks(0, mostHigh);
        
        enu = heap.getObjects();
        // let's do all the objects first, then follow up with references
        while (enu.hasMoreElements()) {
            HeapObject object = (HeapObject) enu.nextElement();
            HeapClass c = object.getHeapClass();

            int addr = object.getAddress();
            String addrstr = Dump.hex(addr);
            // Every object is marked, including the ones skipped below, so Pass 3 accepts a static
            // field that points at any of them.
            mark.mark(addr);

            if (c == classClass) {
                // ignore these, they aren't real objects
                continue;
            } else if (c.isPrimitive()) {
                // primitive arrays carry their element type name
                out().println("P " + addrstr + " " + object.getChunkSize() + 
                              " " + c.toString().substring(9));
                continue;
            } else if (c.isArray()) {
                // Drops the first nine characters of the array class name to get the element
                // class's name, as entered in fullnameToHeapClass during Pass 1.
                HeapClass classObj
                    = (HeapClass) fullnameToHeapClass.get(c.toString().substring(9));
                // An array whose element class was not seen in Pass 1 gets no A record.
                if (classObj != null) {
                    String maddr = Dump.hex(classObj.getAddress());
                    out().println("A " + addrstr + " " + object.getChunkSize() + " " + maddr);
                }
            } else {
                String maddr = Dump.hex(c.getAddress());
                // A class missing from instanceSizes reports size 0.
                out().println("O " + addrstr + " " + instanceSizes.get(c, 0) + 
                              " " + maddr);
                // Class addresses are marked too, so static fields that refer to a class object
                // pass the check in Pass 3.
                mark.mark(c.getAddress());
            }
        }
        
        
        if (verbose) {
            System.err.println("\t|- Pass 3: references");
        }

        HashSet done = new HashSet();
        enu = heap.getObjects();
        
        while (enu.hasMoreElements()) {
            HeapObject object = (HeapObject) enu.nextElement();
            HeapClass c = object.getHeapClass();

            // Primitive arrays hold no references, and class objects are not written as objects.
            if (c.isPrimitive()|| (c == classClass)) {
                // ignore these
                continue;
            }

            String addrstr = Dump.hex(object.getAddress());
            if (c.isArray()) {
                HeapObject[] children = object.getChildren();
                int [] references = new int [children.length];
                for (int i=0; i<children.length; ++i) {
                    references[i] = children[i].getAddress();
                }
                dumpRefs('S', addrstr, references);
            } else {
                HeapObject[] children = object.getChildren();
                int [] references = new int [children.length];
                for (int i=0; i<children.length; ++i) {
                    references[i] = children[i].getAddress();
                }
                dumpRefs('R', addrstr, references);
                // Statics are written once per class, from its first instance; a class with no
                // instances never gets a Q record.
                if (done.contains(c)) {
                    continue;
                }
                HeapField[] fields = null;
                done.add(c);

                // The class joins done before getFields, so a class whose fields cannot be read is
                // skipped for good and is not retried on its next instance.
                try {
                    // NOTE!!!  Sometimes this is broken for some classes.
                    fields = c.getFields();
                } catch (Exception e) {
                    continue;
                }

                // dump all the static field pointers
                String caddr = Dump.hex(c.getAddress());
                // slots runs parallel to fields; a field that is not a static reference, or that
                // fails, stays 0 and is dropped by dumpRefs.
                int [] slots = new int [ fields.length ];
                for (int i=0; i<fields.length; ++i) {
                    try {
                        if (! fields[i].fbIsReference()) {
                            continue;
                        }
                        if (! fields[i].fbIsStatic()) {
                            continue;
                        }
                        int v = ((HeapObject) object.getField(fields[i])).getAddress();
                        // Only targets that were marked in Pass 2 are kept.
                        if (! mark.marked(v)) {
                            // points to objects that aren't marked, skip
                            slots[i] = 0;
                            continue;
                        }
                        // Nonzero values between -9999 and 9999 are dropped; for example 8000 is
                        // dropped, while 10000 is kept.
                        int av = Math.abs(v);
                        if (av < 10000 && av > 0) {
                            // points to objects that are clearly dodgy
                            slots[i] = 0;
                            continue;
                        }
                        slots[i] = v;
                    } catch (Error e) {
                        // fbIsReference and fbIsStatic invoked on bad pointers
                        // throws AssertionFailedException extends Error, ignore
                    } catch (IOException e) {
                        // may generate IOException for class pointers
                        // that aren't valid (returned by HeapObject.getField),
                        // ignore them.
                    } catch (Exception e) {
                        // bad pointers may throw other stuff, ignore
                    }
                }
                // Q records are keyed by the class address, not by the instance address.
                dumpRefs('Q', caddr, slots);
            }
        }
    }

    /**
     * Zero entries are skipped, and a record is written only when at least one entry is nonzero.
     * For example, ('R', id, {0x10, 0, 0x20}) prints R, the id, and the hex forms of 0x10 and
     * 0x20.
     */
    public void dumpRefs(char type, String id, int [] refs) {
        int count = 0;
        for (int i=0; i<refs.length; ++i) {
            if (refs[i] != 0) {
                ++count;
            }
        }        
        if (count > 0) {
            out().print(type + " " + id);
            for (int i=0; i<refs.length; ++i) {
                if (refs[i] != 0) {
                    out().print(" ");
                    out().print(Dump.hex(refs[i]));
                }
            }
            out().println();
        }
    }
    
    /**
     * The first argument is the dump file; an optional second argument names the output. Any other
     * argument count exits with -1.
     */
    public static void main(String[] args) {
        try {
            boolean verbose = true;
            if (args.length == 1) {
                new SVCHeapdumpToLeakbot().doit(verbose, args[0]);
            } else if (args.length == 2) {
                new SVCHeapdumpToLeakbot(args[1]).doit(verbose, args[0]);
            } else {
                System.err.println("USAGE!");
                System.exit(-1);
            }
        } catch (Exception e) {
            System.err.println("Got an error: " + e);
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
