/*
 * Converts a text heapdump into Leakbot's line format in one streaming pass. allStages opens the
 * input with an AsciiFileReader, wraps the output in a buffered writer, and hands both to a Rest
 * reader whose callbacks write lines as records arrive. Each object record sets the current id,
 * size, class name and ClassDescription in Rest's fields, and the reference record that follows
 * writes that object's class, object and reference lines, so an object record must come before its
 * reference record. Output opens with an 'h' line and ends with a 'G' line. Load is a separate
 * reader that fills classNameToId from class records.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IbmDumpReader;
import com.ibm.leakbot.heapdump.util.ObjectIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.Step;
import com.ibm.leakbot.heapdump.util.Updater;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This reads an SUN IBM heapdump and converts it into a format
 * directly accessible by the Leakbot tool.
 */

public class SunIBMHeapdumpToLeakbot 
    implements ConverterConstants {

    /**
     * Passed as the buffer size to both the input reader and the output writer: 64 * 1024 = 65536
     * each.
     */
    private static final int bufferSize = 64 * 1024;

    /**
     * Pairs a one-letter primitive signature with its Java type name; determinClass reads baseType
     * from it.
     */
    private static class PrimitiveDescription {
      private final String signature;
      private final String baseType;

      public PrimitiveDescription(String signature, String baseType) {
        this.signature = signature;
        this.baseType = baseType;
      }
    }

    /**
     * Classification made by determinClass: type is 'P' for a one-dimensional primitive array, 'A'
     * for any other array and 'O' for everything else. arrayCount is the bracket depth, and name
     * is the base type name for 'P', the signature after the brackets for 'A' and the whole
     * signature for 'O'.
     */
    private static class ClassDescription {
      private final char type;
      private final int arrayCount;
      private final String name;
      private ClassDescription(char type, int arrayCount, String name) {
        super();
        this.type = type;
        this.arrayCount = arrayCount;
        this.name = name;
      }
    }

    /**
     * Keys are full class names and values are class ids; a repeated name keeps its last id.
     */
    private ObjectIntHashMap classNameToId
        = new ObjectIntHashMap(0.8f, 18);

    // maps primitive signatures (like "Z") to an entry with the
    // appropriate signature and base type.
    private final static HashMap primitiveDescriptions = new HashMap();

    static {
        primitiveDescriptions.put("Z", new PrimitiveDescription("Z", "boolean"));
        primitiveDescriptions.put("B", new PrimitiveDescription("B", "byte"));
        primitiveDescriptions.put("C", new PrimitiveDescription("C", "char"));
        primitiveDescriptions.put("S", new PrimitiveDescription("S", "short"));
        primitiveDescriptions.put("I", new PrimitiveDescription("I", "int"));
        primitiveDescriptions.put("J", new PrimitiveDescription("J", "long"));
        primitiveDescriptions.put("F", new PrimitiveDescription("F", "float"));
        primitiveDescriptions.put("D", new PrimitiveDescription("D", "double"));
    }

    /**
     * Counts leading '[' characters, so "[[I" gives 2; the loop stops at the first other
     * character, so the signature must contain one.
     */
    private static int countArray(String sig) {
        int result = 0;
        while (sig.charAt(result) == '[') {
            ++result;
        }
        return result;
    }

    /**
     * Builds a run of count '[' characters, e.g. 3 gives "[[[".
     */
    private static String arrayPart(int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, '[');
        return new String(chars);
    }

    /**
     * Rebuilds a primitive signature, e.g. depth 2 and 'I' gives "[[I".
     */
    private static String primitiveDescription(int arrayCount, char primitiveType) {
      return new StringBuffer().append(arrayPart(arrayCount)).append(primitiveType).toString();
    }

    /**
     * Rebuilds an object signature, e.g. depth 1 and java/lang/String gives "[Ljava/lang/String"
     * with no trailing semicolon.
     */
    private static String objectDescription(int arrayCount, String objectName) {
      return new StringBuffer().append(arrayPart(arrayCount)).append('L').append(objectName).toString();
    }

    /**
     * Classifies by bracket depth. "[I" has depth 1 and finds the "I" entry, giving ('P', 1,
     * "int"); "[[I" has depth 2 and gives ('A', 2, "I"); "[Ljava/lang/String;" has no primitive
     * entry and gives ('A', 1, "Ljava/lang/String;"); "java/lang/String" has depth 0 and is
     * returned as ('O', 0, whole string).
     */
    private static ClassDescription determinClass(String sig) {
        int index = countArray(sig);
        while (sig.charAt(index) == '[') {
            ++index;
        }
        if (index > 0) {
            sig.charAt(index);
            String sigPart = sig.substring(index);
            PrimitiveDescription primitiveDescription = (PrimitiveDescription) 
                primitiveDescriptions.get(sigPart);
            if (primitiveDescription != null ) {
                if (index == 1) {
                    sig = primitiveDescription.baseType;
                    return new ClassDescription('P', 1, sig);
                }
            }
            if (index > 0) {
                return new ClassDescription('A', index, sigPart);
            }
        }
        return new ClassDescription('O', 0, sig);
    }

    /**
     * Reader that collects class ids into classNameToId and writes nothing.
     */
    private class Load extends IbmDumpReader {
      private Load(FileReader fr) {
        super(fr, 2);
      }
      /**
       * Records with at least four tokens take the id from token 0 and the full name from token 3.
       */
      protected void processClass(Parser parseNums) throws Parser.ParserException {
        if (parseNums.breakCount() >= 4) {
          int classId = parseNums.getHexWith0x(0, 2);
          parseNums.getDecimal(1, 1);
          String fullName = parseNums.getString(3);
          classNameToId.put(fullName, classId);
        }
      }

      /**
       * Only records whose fourth token starts with '{' are examined; the '{type', '{object' and
       * '{instance' markers route to the three handlers below, and any other marker is ignored.
       */
      protected void processSunMeta(Parser parseNums) throws Exception {
        if (parseNums.breakCount() > 3 && parseNums.getChar(3) == '{') {
          if (parseNums.stringEquals(3, "{type")) {
            processSunTypeArrayClass(parseNums);
          } else if (parseNums.stringEquals(3, "{object")) {
            processSunObjectArrayClass(parseNums);
          } else if (parseNums.stringEquals(3, "{instance")) {
            processSunInstanceClass(parseNums);
          }
        }
      }

      /**
       * The three handlers share one rule: token 0 is the id and token 8 the full name.
       */
      protected void processSunTypeArrayClass(Parser parseNums) throws Exception {
        if (parseNums.breakCount() >= 8) {
          int classId = parseNums.getHexWith0x(0, 2);
          parseNums.getDecimal(1, 1);
          String fullName = parseNums.getString(8);
          classNameToId.put(fullName, classId);
        }
      }

      protected void processSunObjectArrayClass(Parser parseNums) throws Exception {
        if (parseNums.breakCount() >= 8) {
          int classId = parseNums.getHexWith0x(0, 2);
          parseNums.getDecimal(1, 1);
          String fullName = parseNums.getString(8);
          classNameToId.put(fullName, classId);
        }
      }

      protected void processSunInstanceClass(Parser parseNums) throws Exception {
        if (parseNums.breakCount() >= 8) {
          int classId = parseNums.getHexWith0x(0, 2);
          parseNums.getDecimal(1, 1);
          String fullName = parseNums.getString(8);
            classNameToId.put(fullName, classId);
        }
      }

    }

    /**
     * Reader that writes the Leakbot lines; its fields carry the last object record over to the
     * reference record that follows it.
     */
    private class Rest extends IbmDumpReader {

      private int size;
      private int oID;
      private String className;
      private ClassDescription cd;
        /**
         * Holds string forms of class addresses already written as C lines, so each class line
         * appears once.
         */
        private HashSet classes = new HashSet();
        private BufferedWriter outWriter;

      private Rest(FileReader fr, BufferedWriter outWriter) {
            super(fr, 3);
            this.outWriter = outWriter;
      }
      /**
       * Writes the 'h' header line before any record is handled.
       */
      protected void start() throws IOException {
            outWriter.write('h');
            outWriter.newLine();
      }

      /**
       * Stores id, size, class name and its classification for the next processRef; nothing is
       * written here.
       */
      protected void processObject(Parser parseNums) throws Parser.ParserException, IOException {
        if (parseNums.breakCount() >= 2) {
                oID = parseNums.getHexWith0x(0);
          size = parseNums.getDecimal(2, 1);
          className = parseNums.getString(3);
            cd = determinClass(className);
        }
      }

      protected void processRef(Parser parseNums) throws Parser.ParserException, IOException {
        if (parseNums.breakCount() > 0) {
                int address = parseNums.getHexWith0x(0);
                // A class line is written the first time an address is seen, labelled with the
                // current object's class name.
                if (!classes.contains("" + address)) {
                    classes.add("" + address);
                    outWriter.write("C " + Integer.toHexString(address) + " " + className);
                    outWriter.newLine();
                }
                // A primitive array line ends with its base type name, such as "P 1a2b 40 int";
                // the other kinds end with the class address in hex.
                if (cd.type == 'P') {
                    outWriter.write(cd.type + " " + Integer.toHexString(oID) + " " 
                        + size + " " + cd.name);
                    outWriter.newLine();
                } else {
                    outWriter.write(cd.type + " " + Integer.toHexString(oID) + " " 
                        + size + " " + Integer.toHexString(address));
                    outWriter.newLine();
                }
                // Tokens after the first are reference addresses; zero entries are dropped, so
                // references 0x200 and 0 write only "200" after the id.
                if (parseNums.breakCount() > 1) {
                    outWriter.write("R " + Integer.toHexString(oID));
                    for (int i = 1; i < parseNums.breakCount(); i++) {
                        address = parseNums.getHexWith0x(i);
                        if (address != 0) {
                            outWriter.write(" " + Integer.toHexString(address));
                        }
                    }
                    outWriter.newLine();
                }
        }
      }

      /**
       * Writes the 'G' trailer line after the last record.
       */
      protected void finish() throws IOException {
            outWriter.write('G');
            outWriter.newLine();
      }

    }


    /**
     * With a known size, progress is the fraction read, e.g. 32768 of 65536 is 0.5; when size is
     * zero or less, the raw position is reported with a fixed 10000 passed alongside.
     */
    private Updater makeUpdater(final FileReader fr, final Step step) {
        final long fileSize = fr.size();
        Updater updater;
        if (fr.size() > 0) {
          updater = new Updater() {
            public void update(long current) {
              step.updatePercentage(current / (double) fileSize);
            }
          };
        } else {
            updater = new Updater() {
                public void update(long current) {
                  step.updateAmount(current, 10000L);
                }
              };
        }
        return updater;
        }

        /**
         * Converts inputFilePath to outputFilePath in one Rest pass, reporting progress under a
         * "Converting" step.
         */
        public void allStages(String inputFilePath, String outputFilePath, Display display) throws Exception {
        Step step = new Step(display);
        step.beginStep("Converting");
        FileReader fr1 = new AsciiFileReader(inputFilePath, bufferSize);
        Updater updater = makeUpdater(fr1, step);
        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(outputFilePath), bufferSize);
        } catch (IOException e) {
            fr1.close();
            throw e;
        }
        
        try {
         new Rest(fr1, writer).doit(updater);
        } finally {
          fr1.close();
          writer.close();
          step.endStep();
        }
    }

    /**
     * Takes the input path, then the output path; exits with 0 on success and 1 after printing any
     * failure.
     */
    public static void main(String[] args) {
      
        String input = args[0];
        String output = args[1];
        SunIBMHeapdumpToLeakbot converter = new SunIBMHeapdumpToLeakbot();
      
        try {
            converter.allStages(input, output, new CommandLineDisplay());
            System.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

}
