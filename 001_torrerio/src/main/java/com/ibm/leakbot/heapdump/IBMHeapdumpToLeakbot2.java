package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.HeapDumpFormatDetector;
import com.ibm.leakbot.heapdump.util.IbmDumpReader;
import com.ibm.leakbot.heapdump.util.ObjectIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.Step;
import com.ibm.leakbot.heapdump.util.Updater;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class makes *2* passes over a Gold Standard IBM Heapdump, creating an
 * efficient leakbot file.
 */
public class IBMHeapdumpToLeakbot2
	implements ConverterConstants
{
	private static final int bufferSize = 65536;
	/**
	 * Keyed by class name, with the class id as the value. It is filled in pass 1 and read in pass
	 * 2.
	 */
	private ObjectIntHashMap classNameToId = new ObjectIntHashMap(0.8f, 18);
	
	/**
	 * First pass: load all classes into a hashmap.
	 */
	private class Load extends IbmDumpReader
	{
		private Load(FileReader fileReader)
		{
			super(fileReader, 2);
		}
		protected void processClass(Parser parser) throws Parser.ParserException
		{
			// Class lines with fewer than four breaks are skipped.
			if(parser.breakCount()<4) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0,2);
			// break 1 is the [size r] (we don't bother with that here)
			parser.getDecimal(1,1);
			// Break 3 is the classname
			String className=parser.getString(3);
			// Add to classInto map
			classNameToId.put(className,id);
		}
	}
	
	/**
	 * Second pass: write the output file.
	 */
	private class Rest extends IbmDumpReader
	{
		private int lastRef;
		private BufferedWriter outWriter;
		private int nullRefCount;
		
		private Rest(FileReader fileReader,BufferedWriter outWriter)
		{
			super(fileReader,2);
			this.outWriter=outWriter;
		}
		
		protected void start() throws IOException
		{
			outWriter.write('h');
			outWriter.newLine();
		}

		protected void processObject(Parser parser) throws Parser.ParserException,IOException
		{
			if(parser.breakCount()<2) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0);
			// Break 1 is the size [N]
			int size=parser.getDecimal(1,1);
			// Break 2 is the class name
			String className=parser.getString(2);
			// Use lookup to find classid
			int classId = classNameToId.get(className,-1);
			// Write the object
			lastRef=id;
			outWriter.write("O "+Integer.toHexString(id)+" "+size+" "+
				Integer.toHexString(classId));
			outWriter.newLine();
		}
		
		protected void processArray(Parser parser) throws Parser.ParserException,IOException
		{
			if(parser.breakCount()<4) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0);
			// Break 1 is the size [N]
			int size=parser.getDecimal(1,1);
			// Break 4 is the class name
			String className=parser.getString(4).intern();
			// Use lookup to find classid
			int classId = classNameToId.get(className,0);
			// Write the array
			lastRef=id;
			outWriter.write("A "+Integer.toHexString(id)+" "+size+" "+
				Integer.toHexString(classId));
			outWriter.newLine();
		}
		
		protected void processUnknownPrimArray(Parser parser) throws Parser.ParserException,IOException
		{
			if(parser.breakCount()<3) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0);
			// Break 1 is the size [N]
			int size=parser.getDecimal(1,1);
			// Write the array
			outWriter.write("P "+Integer.toHexString(id)+" "+size+" unknown");
			outWriter.newLine();
		}
		protected void processPrimArray(Parser parser) throws Exception
		{
			if(parser.breakCount()<3) return;
			if(parser.breakCount()<3) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0);
			// Break 1 is the size [N]
			int size=parser.getDecimal(1,1);
			// Break 2 is the array type
			String arrayType=parser.getString(2);
			// Cut off the []
			arrayType=arrayType.substring(0,arrayType.length()-2);
			// Write the array
			outWriter.write("P "+Integer.toHexString(id)+" "+size+" "+arrayType);
			outWriter.newLine();
		}
		protected void processClass(Parser parser) throws Parser.ParserException,IOException
		{
			if(parser.breakCount()<4) return;
			// Break 0 is the id
			int id=parser.getHexWith0x(0);
			// Break 1 is the [N]
			parser.getDecimal(1,1);
			// Break 3 is the class name
			String className=parser.getString(3).intern();
			// Write class
			outWriter.write("C "+Integer.toHexString(id)+" "+className);
			outWriter.newLine();
			lastRef=id;
		}
		protected void processRef(Parser parser) throws Parser.ParserException,IOException
		{
			// A line that has breaks but holds only zero refs still produces a bare "R id" line.
			if(parser.breakCount()<=0) return;
			// Start line
			outWriter.write("R "+Integer.toHexString(lastRef));
			// Write each ref
			for(int i=0;i<parser.breakCount();i++)
			{
				int nextRef=parser.getHexWith0x(i);
				// Zero refs are counted, not written, and are reported as a warning after the
				// pass.
				if(nextRef != 0)
					outWriter.write(" "+Integer.toHexString(nextRef));
				else
					nullRefCount++;
			}
			outWriter.newLine();
		}
		protected void finish() throws IOException
		{
			outWriter.write('G');
			outWriter.newLine();
		}
	}
	
	private Updater makeUpdater(final FileReader fileReader,final Step step)
	{
		final long size=fileReader.size();
		// When the file size is not positive, progress is reported as an amount instead of a
		// fraction.
		if(fileReader.size()>0)
		{
			return new Updater()
				{
					public void update(long position)
					{
						step.updatePercentage(
							((double)position)/((double)size));
					}
				};
		}
		else
		{
			return new Updater()
				{
					public void update(long position)
					{
						step.updateAmount(position,10000L);
					}
				};
		}
	}

	/** Process all stages. */
	public void allStages(String fromLocation,String toLocation,Display display)
		throws Exception
	{
		Step step=new Step(display);
		step.beginStep("Processing classes");
		FileReader fileReader=new AsciiFileReader(
			fromLocation,bufferSize,"UTF-8");
		// The same updater serves both passes. It reads the size captured from the first reader.
		Updater updater=makeUpdater(fileReader,step);
		try
		{
			// Load must finish before Rest, because Rest looks up class ids in the map that Load
			// fills.
			new Load(fileReader).doit(updater);
		}
		finally
		{
			fileReader.close();
			step.endStep();
		}
		step.beginStep("Converting");
		// The input is reopened because the second pass reads it again from the start.
		fileReader=new AsciiFileReader(fromLocation,bufferSize,"UTF-8");
		BufferedWriter outWriter;
		try
		{
			outWriter=new BufferedWriter(
				new FileWriter(toLocation),bufferSize);
		}
		catch(IOException e)
		{
			fileReader.close();
			throw e;
		}
		try
		{
			Rest rest=new Rest(fileReader,outWriter);
			rest.doit(updater);
			if(rest.nullRefCount>0)
			{
				step.warning("There are "+rest.nullRefCount+" null references");
			}
		}
		finally
		{
			fileReader.close();
			outWriter.close();
			step.endStep();
		}
	}

	public static void main(String args[])
	{
		// Both arguments are required. A missing argument throws outside the try block.
		String inputFile = args[0];
		String outputFile = args[1];
		
		try
		{
			//==========================================================
			//== read file header to determine the format of heap dump
			//==========================================================
			HeapDumpFormatDetector hdfd = new HeapDumpFormatDetector(inputFile);
		
			Display commandLineDisplay = new CommandLineDisplay();
			
			// A format other than these three exits with status 1.
			if(hdfd.getFormat()==HeapDumpFormatDetector.IBM_HEAP_DUMP_PHD){
				System.err.println("Portable Heap Dump Format");
				IbmPhdHeapdumpToLeakbot	leakbot = new IbmPhdHeapdumpToLeakbot();
				leakbot.allStages(inputFile,outputFile,commandLineDisplay);
				System.exit(0);
			}else if(hdfd.getFormat()==HeapDumpFormatDetector.IBM_HEAP_DUMP_TXT){
				System.err.println("Text Heap Dump Format");
				IBMHeapdumpToLeakbot2 leakbot = new IBMHeapdumpToLeakbot2();
				leakbot.allStages(inputFile,outputFile,commandLineDisplay);
				System.exit(0);
			}
			else if(hdfd.getFormat()==HeapDumpFormatDetector.IBM_HEAP_DUMP_SOLARIS){
				System.err.println("Solaris agent Heap Dump Format");
				SunIBMHeapdumpToLeakbot	leakbot = new SunIBMHeapdumpToLeakbot();
				leakbot.allStages(inputFile,outputFile,commandLineDisplay);
				System.exit(0);
			}else{
				System.err.println("Unknown Heap dump format");
				System.exit(1);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	
}
