/*
 * Converts a portable heap dump into leakbot text by reading the same file twice. The first read
 * fills classIdToSize with each class's instance size and records the id of the class named
 * java/lang/Class. The second read sends every class, object, object array and primitive array to
 * a LeakbotOutputer, and after each record except primitive arrays it writes an R line listing
 * that record's non-null references. Output opens with an h line and, once the second read
 * finishes, closes with a G line. LeakbotOutputer's constructor creates classIdToSize, so an
 * outputer must exist before the first read starts.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.HeapdumpReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.PortableHeapDumpListener;
import com.ibm.leakbot.heapdump.util.Step;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class IbmPhdHeapdumpToLeakbot implements ConverterConstants
{
	protected static final int bufferSize = 65536;

	/**
	 * Writes one line per record, with ids in lowercase hex without a 0x prefix and sizes in
	 * decimal.
	 */
	protected class LeakbotOutputer
	{
		protected BufferedWriter outWriter;
		/**
		 * Counts the zero references that processRef leaves out of R lines.
		 */
		protected int nullRefCount;

		protected LeakbotOutputer(BufferedWriter out)
		{
			outWriter = out;
			// A fresh, empty size table comes with each outputer; the class pass in allStages
			// fills it and needs it to be non-null.
			IbmPhdHeapdumpToLeakbot.this.classIdToSize = new IntIntHashMap(
				0.8f, 18);
		}

		protected void start() throws IOException
		{
			outWriter.write('h');
			outWriter.newLine();
		}

		protected void processObject(long id, int size, long classId)
			throws IOException
		{
			outWriter.write("O " + Long.toHexString(id) + " " + size + " "
				+ Long.toHexString(classId));
			outWriter.newLine();
		}

		protected void processArray(long id, int size, long classId)
			throws IOException
		{
			outWriter.write("A " + Long.toHexString(id) + " " + size + " "
				+ Long.toHexString(classId));
			outWriter.newLine();
		}

		protected void processPrimArray(long id, int size, String arrayType)
			throws IOException
		{
			// Write the array
			outWriter.write("P " + Long.toHexString(id) + " " + size + " " + arrayType);
			outWriter.newLine();
		}

		protected void processClass(long id, String className)
			throws IOException
		{
			// Write class
			outWriter.write("C " + Long.toHexString(id) + " " + className);
			outWriter.newLine();
		}

		protected void processRef(long id, long[] refs) throws IOException
		{
			// An empty reference array writes no line at all, not a bare "R id".
			if (refs.length == 0)
				return;
			// Start line
			outWriter.write("R " + Long.toHexString(id));
			// Write each ref
			for (int i = 0; i < refs.length; i++)
			{
				long nextRef = refs[i];
				if (nextRef != 0)
					outWriter.write(" " + Long.toHexString(nextRef));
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

	protected IntIntHashMap classIdToSize;
	protected long classObjectId = 0;
	protected static final String[] types =
	{
		"bool", "char", "float", "double", "byte", "short", "int", "long"
	};

	/**
	 * Narrows each id by cast, which drops the high 32 bits; for example 0x100000010 becomes 0x10.
	 */
	protected int[] intRefs(long[] longRefs)
	{
		int[] result = new int[longRefs.length];
		for (int i = 0; i < longRefs.length; i++)
			result[i] = (int) longRefs[i];
		return result;
	}

	public void allStages(String fromLocation, String toLocation,
		Display display) throws Exception
	{
		// The writer is closed in the finally block even when parsing throws.
		BufferedWriter outWriter = new BufferedWriter(new FileWriter(
			toLocation), bufferSize);
		LeakbotOutputer theOutputer = new LeakbotOutputer(outWriter);
		try
		{
			allStages(fromLocation, display, theOutputer);
		} finally
		{
			if (outWriter != null)
				outWriter.close();
		}
	}

	public void allStages( String fromLocation, 
						   Display display, final LeakbotOutputer outputer )
			throws Exception
	{
		Step step = new Step( display );
		try
		{
			step.beginStep( "Processing classes" );
			// Only classDump does work in this pass; the other callbacks ignore their records.
			HeapdumpReader reader = new HeapdumpReader( fromLocation );
			
			reader.parse( new PortableHeapDumpListener()
				{
					public void objectDump( long id, long classId, int flags,
											int hashCode, long[] refs )
							throws IOException
					{
					}

					public void objectArrayDump( long id, long classId,
												 int flags, int hashCode,
												 long[] refs )
							throws IOException
					{
					}

					public void classDump( long id,
										   long superClassId, String className,
										   int instanceSize, int flags,
										   int hashCode, long[] refs )
							throws IOException
					{
						// Keys are cast to int, so two class ids that differ only above bit 31
						// share one entry.
						classIdToSize.put( (int)id, instanceSize );
						if(className.equals("java/lang/Class") ) 
							IbmPhdHeapdumpToLeakbot.this.classObjectId = id;
					}
					public void primitiveArrayDump( long id, int type,
													int elemCount, int flags,
													int hashCode )
							throws IOException
					{
					}
				} );

			step.beginStep( "Converting" );
			// A second reader reads the file from the start for the conversion pass.
			reader = new HeapdumpReader( fromLocation );

			outputer.start();
			reader.parse( new PortableHeapDumpListener()
				{
					public void objectDump( long id, long classId, int flags,
											int hashCode, long[] refs )
							throws IOException
					{
						// The size is the class instance size plus 12; for example an instance
						// size of 16 gives 28, and a class missing from the table gives 12.
						outputer.processObject( 	id, 
					 				classIdToSize.get( (int)classId, 0 ) + 4 + 8, 
					     			classId );
						outputer.processRef( 	id, refs );
					}

					public void objectArrayDump( long id, long classId,
												 int flags, int hashCode,
												 long[] refs )
							throws IOException
					{
						// Each reference counts 4 bytes plus 12; for example 10 references give
						// 52.
						int size = (refs.length * 4) + 12;
						outputer.processArray ( id, size, classId );
						outputer.processRef( id, refs );
					}

					public void classDump( long id, long superClassId,
										   String className, int instanceSize,
										   int flags, int hashCode,
										   long[] refs )
							throws IOException
					{
						outputer.processClass( id, className.intern() );
						outputer.processRef( id, refs );
					}

					public void primitiveArrayDump( long id, int type,
													int elemCount, int flags,
													int hashCode )
							throws IOException
					{
						// element size in bytes is 1 << (type & 3)
						int size = ( elemCount << ( type & 3 ) ) + 12;
						// The type value indexes types directly, so it must be 0 to 7; for example
						// type 6 with 5 elements gives (5 << 2) + 12 = 32 and the name int.
						String typeName = types[type];
						outputer.processPrimArray ( id, size, typeName );
					}
				} );
		
			// The G line is written only after the second pass completes; an exception skips it.
			outputer.finish();
		}
		finally
		{
			step.endStep();
		}
	}

	/**
	 * Expects input and output paths; exits with 0 on success, and with 1 after printing the stack
	 * trace of any exception.
	 */
	public static void main( String args[] )
	{
		String inputFile = args[0];
		String outputFile = args[1];

		IbmPhdHeapdumpToLeakbot leakbot = new IbmPhdHeapdumpToLeakbot();
		try
		{
			leakbot.allStages( 	inputFile, outputFile,
				 				new CommandLineDisplay() );
			System.exit( 0 );
		} catch ( Exception e )
		{
			e.printStackTrace();
			System.exit( 1 );
		}
	}
	
}
