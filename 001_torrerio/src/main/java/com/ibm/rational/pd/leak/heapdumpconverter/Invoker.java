/*
 * Chooses a heap dump converter from the option in the first argument and passes it the argument
 * array or a slice of it. When the second argument is -file, outputToFile runs a converter to the
 * leakbot format, passing the last two arguments, or for -hprof the third-to-last and last.
 * Otherwise main runs an XML converter, and for -ibm it first detects whether the dump is in text
 * or portable format. An unknown option prints a usage line and exits with -1.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.HPROFHeapdumpToLeakbot;
import com.ibm.leakbot.heapdump.IBMHeapdumpToLeakbot2;
import com.ibm.leakbot.heapdump.SVCHeapdumpToLeakbot;
import com.ibm.leakbot.heapdump.util.BinaryFileReader;
import com.ibm.leakbot.heapdump.util.HeapDumpFormatDetector;

import java.io.File;

public class Invoker {

    private static String getHeapDumpPrefix(String name) {
        // Strips the last two extensions from the name.
        String s1 = null;
        // For a.b.c the result is a; a name with fewer than two dots makes substring throw.
        s1 = name.substring(0, name.lastIndexOf("."));
        s1 = s1.substring(0, s1.lastIndexOf("."));
        return s1;
    }

    private static String getHeaderFileName(String name) {
        // For a prefix p the header name is p.00.trchoh.
        return name + "." + "00" + "." + "trchoh";
    }

    /**
     * A file counts as valid only if it exists and can be read.
     */
    private static boolean isValidFile(String name) {
        File f = new File(name);
        if (f == null) {
            return false;
        }
        if (!f.exists()) {
            return false;
        }
        if (!f.canRead()) {
            return false;
        }
        return true;
    }

    private static File catBinFiles(String dumpName) throws Exception {
        //first get the prefix of the heapdump.
        String[] files = new String[3];
        files[0] = getHeaderFileName(getHeapDumpPrefix(dumpName));
        files[1] = dumpName;
        for (int i = 0; i < files.length - 1; i++) {
            if (!isValidFile(files[i])) {
                System.out.println("Could not find file process file" + files[i]);
                throw new Exception("Could not find file process file" + files[i]);
            }
        }
        File f = null;
        // The temporary output file is created before BinCat is given its path; the caller deletes
        // it.
        f = File.createTempFile("optHeap", ".trchoh");
        files[files.length - 1] = f.getAbsolutePath();
        BinCat.main(files);
        return f;
    }

    static void outputToFile(String[] args) throws Exception {
        // -hprof takes the third-to-last and last arguments; the other options take the last two.
        if (args[0].equals("-hprof"))
            HPROFHeapdumpToLeakbot.main(new String[] { args[args.length - 3], args[args.length - 1] });
        else if (args[0].equals("-ibm"))
            IBMHeapdumpToLeakbot2.main(new String[] { args[args.length - 2], args[args.length - 1] });
        else if (args[0].equals("-svc"))
            SVCHeapdumpToLeakbot.main(new String[] { args[args.length - 2], args[args.length - 1] });
        else if (args[0].equals("-ibm390"))
            SVCHeapdumpToLeakbot.main(new String[] { args[args.length - 2], args[args.length - 1] });
        else if (args[0].equals("-optHeap")) {
            File f = catBinFiles(args[args.length - 2]);
            try {
                BinaryFileReader.main(new String[] { f.getPath(), "-1", args[args.length - 1] });
            } finally {
                // The temporary combined file is deleted even if conversion fails.
                f.delete();
            }
        } else if (args[0].equals("-orgHD"))
            LeakbotToORGHeapDumpConverter.main(new String[] { args[args.length - 2], args[args.length - 1] });
        else {
            System.err.println("USAGE !");
            System.exit(-1);
        }
    }

    /**
     @param args args[0] is an option which specifies, hprof, ibm etc.  Last element of args is always the file.
     */
    public static void main(String args[]) throws Exception {
        // At least two arguments are needed, since args[1] is read before any option is checked.
        if (args[1].equals("-file")) {
            outputToFile(args);
            return;
        }

        if (args[0].equals("-hprof"))
            HPROFHeapdumpToLeakbotXML.main(args);
        else if (args[0].equals("-ibm")) {
            // Detect which IBM heapdump format the file is in.

            String fileName = args[args.length - 1];
            HeapDumpFormatDetector detector = new HeapDumpFormatDetector(fileName);
            // Text dumps go to IBMHeapdumpToXML and portable dumps to IBMPhdHeapdumpToXML; Solaris
            // and unknown formats exit with -1.
            if (detector.getFormat() == HeapDumpFormatDetector.IBM_HEAP_DUMP_TXT) {
                IBMHeapdumpToXML.main(args);
            } else if (detector.getFormat() == HeapDumpFormatDetector.IBM_HEAP_DUMP_PHD) {

                IBMPhdHeapdumpToXML.main(args);
            } else if (detector.getFormat() == HeapDumpFormatDetector.IBM_HEAP_DUMP_SOLARIS) {
                System.err.println("Expand Heapdump for of IBM Heapdumps taken on Solaris is not supported");
                System.exit(-1);
            } else {
                System.err.println("Unknown IBM heapdump, can't do Expand Heapdump");
                System.exit(-1);
            }
        } else if (args[0].equals("-svc"))
            SVCHeapdumpToLeakbotXML.main(args);
        else if (args[0].equals("-ibm390"))
            SVCHeapdumpToLeakbotXML.main(args);
        else if (args[0].equals("-optHeap"))
            BinaryHeapdumpToLeakbotXML.main(args);
        else {
            System.err.println("USAGE !");
            System.exit(-1);
        }
    }
}
