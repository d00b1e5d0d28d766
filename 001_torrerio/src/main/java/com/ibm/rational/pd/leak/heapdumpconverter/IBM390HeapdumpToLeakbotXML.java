/*
 * Writes an XML description of an IBM 390 heap dump instead of parsing the dump itself. The output
 * is a header with process and node details and two fixed options, a heap dump definition naming
 * the file and heap ID, and a footer. main parses the arguments with ConverterArgs and runs the
 * converter only when the abbreviated flag is set.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpConverter;

import java.io.IOException;
import java.util.Random;

public class IBM390HeapdumpToLeakbotXML extends AbstractXMLHeapdumpConverter {
  private boolean AbbrvHeapDumps = false;
  private int PID = -1;
  private int HeapID = 0;
  private ConverterArgs argsParser = null;
  
  /**
   * Takes the PID, heap ID and abbreviated flag from the parsed arguments, and keeps the parser
   * for the node and process fields the header needs later.
   */
  public IBM390HeapdumpToLeakbotXML(ConverterArgs args) throws java.io.IOException {
    super(args.isXML(), args.getOutName(), args.getErrName(), args.getPort());
    this.AbbrvHeapDumps  = args.isAbbrv();
    this.PID = args.getPID();
	this.HeapID = args.getHeapID();
    this.argsParser = args;
  }
  
  protected AbstractHeapdumpConverter.OIDFactory makeOIDFactory(){
	return null;
  }

  public void outputTraceHeader() {
    if (isXmlMode()) {
      Random rn = new Random();
      if(argsParser.isXML()) {
    	  // A PID of 0 is replaced by a random value from 1000 to 7999, because nextInt(7000)
    	  // yields 0 to 6999. Any other PID is written as given.
    	  XMLFragGenerator.GenerateHeader(out(), this.PID == 0 ?  (1000+rn.nextInt(7000)) : this.PID, 
    			  argsParser.getNodeName(), argsParser.getNodeIpAddress(), 
    			  argsParser.getNodeRuntimeId(), argsParser.getProcessName(), 
    			  argsParser.getProcessRuntimeId(), argsParser.getAgentRuntimeId());
      }
      XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_TYPE", "ibm390");
      XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_SOURCE", "IMPORT");
    }
  }
  
  public void outputGenerationMarker() {
    if (isXmlMode()) {
      XMLFragGenerator.GenerateFooter(out());
    }
  }

  public void process(boolean verbose, String file) throws java.io.IOException {
	  // References the dump only by its path and heap ID. The file's contents are not read here.
	  XMLFragGenerator.GenerateHeapDumpDef(out(), this.HeapID, file);		  
  }

  public static void main(String [] args) {
    try {
      boolean verbose = true;
      int seq = 0;
      int max = 0;
      int bin = 0;
      
      String file = null;
      String suff = null;
      boolean AbbrvHeapDump = false;

      int HeapID = 0;
      int PID = 0;
      
      ConverterArgs argsParser = null;
      try {
          argsParser = new ConverterArgs(args); 
          AbbrvHeapDump = argsParser.isAbbrv();
          file = argsParser.getFile();
      }
      catch (Exception ex) {
        System.err.println("Could not parse arguments, exiting");
        // Any parse failure ends the process with status 1, so argsParser is non-null after this
        // block.
        System.exit(1);
      }

      // Without the abbreviated flag nothing is converted and main returns silently.
      if (AbbrvHeapDump) {
        (new IBM390HeapdumpToLeakbotXML(argsParser)).doit(verbose, file);
      }
    }
    catch(IOException ex) {
      // Errors are printed rather than rethrown, so main returns normally.
      System.err.println("Got an error: "+ex);
    }
    catch(Exception ex) {
      System.err.println("Got an error: "+ex);
    }
  }
}
