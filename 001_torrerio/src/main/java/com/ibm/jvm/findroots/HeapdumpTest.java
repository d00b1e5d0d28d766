/*
 * Triggers a JVM heap dump by reflection, finds the newest heapdump*.phd file in the working
 * directory and hands its name, with a buffered PrintStream over a new temp file, to
 * PrintHeapdump. The constructor does all the work, and main only builds an instance; any
 * exception is caught and printed rather than thrown.
 */
package com.ibm.jvm.findroots;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class HeapdumpTest {

  public static void main(String[] args) {
    new HeapdumpTest();
  }
  
  HeapdumpTest() {
    
    try {
      // parse a trivial document before taking the dump
      DocumentBuilderFactory.newInstance().newDocumentBuilder()
	.parse(new ByteArrayInputStream("<root></root>".getBytes()));

      // Loading the class by name means a JVM without it fails here with ClassNotFoundException,
      // which the catch below reports.
      Class jvmClass = Class.forName("com.ibm.jvm.Dump");
      jvmClass.getMethod("HeapDump").invoke(jvmClass.newInstance());

      File dumpDirectory = new File(".");
      File[] files = dumpDirectory.listFiles(new FilenameFilter() { 
          public boolean accept(File dir, String name) {
            return (name.startsWith("heapdump"));
          } });
      
      File phdFile = null;
	  
      for (int i = 0; i < files.length; i++) {
	System.out.println("found dump file " + files[i]);
	// With several dumps, the most recently modified one wins; with none, phdFile stays null and the print
	// call throws.
	if (files[i].getName().endsWith("phd")
	    && (phdFile == null || files[i].lastModified() >= phdFile.lastModified())) {
	  phdFile = files[i];
	}
      }

      File outputFile = File.createTempFile("phd","txt");
      FileOutputStream fos = new FileOutputStream(outputFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);
      try {
        System.out.println("now do the print to " + outputFile.getPath());
        // Only the bare file name is passed, so it resolves against the working directory, the
        // same one scanned above.
        new PrintHeapdump(phdFile.getName(), ps);
      } finally {
        // Closing flushes the buffer and closes the file stream even when printing throws.
        ps.close();
      }
    }
    catch (Exception e) {
      System.out.println ("Unexpected exception: " + e);
    }
  }
    
}
