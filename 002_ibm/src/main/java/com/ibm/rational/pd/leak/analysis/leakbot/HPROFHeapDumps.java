package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * Wraps one HPROF file that leakbot operation 0 splits into tmpDir as "<name>.HPROFGEN.1", ".2"
 * and so on. Splitting is delayed until first needed and done at most once until cleanup().
 */
public class HPROFHeapDumps
{
	private File tmpDir;
	private LeakbotExecutor leakbotCmdExecutor = null;	// Leakbot executable
	private boolean hasBeenSplitted; 					// have files been split
	private File hprofDumpFile = null; 					// HPROF file

	public HPROFHeapDumps(LeakbotExecutor leakbotCmdExecutor, String hprofDumpFile, String tmpDirName)
	{
		this.leakbotCmdExecutor = leakbotCmdExecutor;
		this.hprofDumpFile = new File(hprofDumpFile);
		this.hasBeenSplitted = false;	//Required since splitting is delayed
		this.tmpDir = new File(tmpDirName);
	}

	/**
	 * Splits the hprof file
	 *
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws LeakbotOperationException
	 */
	public void splitDumps() throws IOException, FileNotFoundException, LeakbotOperationException
	{
		// Repeated calls do nothing until cleanup() resets the flag, and the split then runs
		// again.
		if(hasBeenSplitted == false)
		{
			if (!(this.hprofDumpFile.exists() && this.hprofDumpFile.canRead()))
				throw new FileNotFoundException(this.hprofDumpFile.getPath());
			String [] args = new String [2];
			args[0] = this.hprofDumpFile.getPath();
			args[1] = new File(tmpDir, this.getSplitOutputFilePrefix()).getPath();
			this.leakbotCmdExecutor.execute (LeakbotExecutor.LEAKBOT_HPROF_SPLIT_GENERATIONS,args);
			// The flag is set only after execute returns normally. A failed split leaves it false,
			// so the next call tries again.
			hasBeenSplitted = true;
		}
	}
    /**
     * @param index has to be a value >0.
     * @return the heap dump of the given index, or null if the index is not positive
     */
    public HPROFHeapDumps.HPROFHeapDump getHeapDump(int index)
    {
    	// Indexes start at 1. No check is made here that a split file with this index exists; that
    	// is checked only when the file is used.
    	if(index <= 0 )
    		return null;
        return (new HPROFHeapDump(index));
    }

	public void cleanup()
	{
		if(this.hasBeenSplitted)
		{
			String prefix = new File(tmpDir,getSplitOutputFilePrefix()).getPath();
			File f = new File(prefix +"."+Integer.toString(1));
			
			// Deletes numbered files upward from 1 and stops at the first missing one, so files
			// after a gap in the numbering are left behind.
			for(int i = 1; f.isFile();)
			{
				f.delete();
				f = new File(prefix +"."+Integer.toString(++i));
			}
			this.hasBeenSplitted = false;
		}
	}

    /**
     * @param index  has to be a value >0.
     * @return null if the file has not been splited properly else the File object corresponding to the index.
     * If file is not found it will return null.
     */
    private File getHeapDumpFile(int index)
    {
    	File toReturn = null;
    	// Returns null both before splitting and when the split file is missing or unreadable.
    	if(index >0 && this.hasBeenSplitted == true)
    	{
    	    String heapDumpFileName = getSplitOutputFilePrefix()+"."+index;
    	    toReturn = new File(tmpDir, heapDumpFileName);
    	    if(toReturn.isFile() == false || toReturn.canRead() == false)
    	    	toReturn = null;
    	}
    	return toReturn;
    }

    /**
     * @return prefix of the files the hprof file is split into
     */
    private String getSplitOutputFilePrefix()
    {
    	// Example: "heap.hprof" gives "heap.hprof.HPROFGEN", and its second split file is
    	// "heap.hprof.HPROFGEN.2".
    	return (this.hprofDumpFile.getName()+".HPROFGEN");
    }

    /**
     * The heap dump of the given index in the split hprof file.
     *
     */
    public class HPROFHeapDump implements IHeapDump
    {
        private int index;
        private LeakbotHeapDump lbHeapDump;

        /**
         * Constructor for HPROFHeapDump.
         */
        private HPROFHeapDump(int index)
        {
            super();
            this.index = index;
            this.lbHeapDump=null;
        }

        public String getName()
        {
        	return (getSplitOutputFilePrefix()+"."+this.index);
        }
        
        /**
         * Converts the split heap dump to a leakbot heap dump
         *
         * @param outputFile
         * @return  Leakbot heap dump file.
         * @throws FileNotFoundException
         * @throws IOException
         * @throws LeakbotOperationException
         */
        private LeakbotHeapDump convertToLeakbot(String outputFile) throws LeakbotOperationException, IOException,FileNotFoundException
        {
        	LeakbotHeapDump heapDump = null;
            // Makes sure the split exists before the split file is looked up.
            HPROFHeapDumps.this.splitDumps();
            File hprofFile = HPROFHeapDumps.this.getHeapDumpFile(this.index);
			if(hprofFile==null)
				throw new FileNotFoundException(HPROFHeapDumps.this.getSplitOutputFilePrefix()+"."+this.index);
            heapDump =
            	new LeakbotHeapDump(HPROFHeapDumps.this.leakbotCmdExecutor, outputFile, LeakbotExecutor.LEAKBOT_DFS);
            String [] leakBotCmd = new String [2];
            leakBotCmd[0] = hprofFile.getPath();
            leakBotCmd[1] = outputFile;
            
            try 
            {
            	HPROFHeapDumps.this.leakbotCmdExecutor.execute (LeakbotExecutor.LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT,leakBotCmd);
            }
            catch(LeakbotOperationException e)
            {
            	// On failure, the partly written output is deleted before the exception is
            	// rethrown.
            	heapDump.getHeapDumpFile().delete();
                heapDump.cleanup();
                heapDump = null;
                throw e;
            }
            return heapDump;
        }

        /**
         * @see com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump#getHeapDumpFile()
         */
        public File getHeapDumpFile() throws FileNotFoundException
        {
        	File toReturn = HPROFHeapDumps.this.getHeapDumpFile(this.index);
        	if(toReturn==null)
        		throw new FileNotFoundException(getSplitOutputFilePrefix()+"."+this.index);
            return toReturn;
        }

        public void runDFS(String heapID) throws LeakbotOperationException, IOException
        {
            // The conversion is kept and reused by later runDFS calls until cleanup().
            if(lbHeapDump==null)
            {
            	// A millisecond timestamp keeps each output name distinct, for example
            	// "heap.hprof.HPROFGEN.1.<millis>.lb".
            	String tmp = Long.toString (Calendar.getInstance().getTimeInMillis());
                String outputFileName = this.getName() + "." + tmp + ".lb";
                File outputFile = new File(tmpDir, outputFileName);
                lbHeapDump = this.convertToLeakbot(outputFile.getPath());
            }
            lbHeapDump.runDFS(heapID);
        }

        /**
         * Cleans up the split files and the converted leakbot heap dump
         */
        public void cleanup()
        {
            // This deletes the split files of every dump from the same HPROF file, not just this
            // index.
            HPROFHeapDumps.this.cleanup();
            if(lbHeapDump != null)
            {
                lbHeapDump.cleanup();
                lbHeapDump.getHeapDumpFile().delete();
                lbHeapDump = null;
            }
        }

        /**
         * @see com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump#getId()
         */
        public int getId()
        {
            return index;
        }

        /**
         * @see com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump#getOriginalHeapDumpFile()
         */
        public File getOriginalHeapDumpFile()
        {
            return HPROFHeapDumps.this.hprofDumpFile;
        }

        /**
         * @see com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump#preProcessing()
         */
        public void preProcessing() throws FileNotFoundException, LeakbotOperationException, IOException
        {
            HPROFHeapDumps.this.splitDumps();
        }
	}

	/**
	 * Runs a leak analysis on the first two heap dumps
	 *
	 * @param hprofDump
	 * @param writerThread
	 * @param tmpDir
	 * @param leakbotExecutor
	 */
	public static void testLeakAnalysis(HPROFHeapDumps hprofDump,
			LeakRegionConsumer writerThread, String tmpDir,
			LeakbotExecutor leakbotExecutor)
	{
		String gtsAutoAnnotArg = writerThread.getHostName()+":"+Integer.toString(writerThread.getPort());
		
		HPROFHeapDumps.HPROFHeapDump beforeLeakCandidate = hprofDump.getHeapDump(1);
		HPROFHeapDumps.HPROFHeapDump afterLeakCandidate	 = hprofDump.getHeapDump(2);

		double threshold = 0.2;

		LeakbotStage1LeakAnalyser leakAnalyser =
			new LeakbotStage1LeakAnalyser(leakbotExecutor, beforeLeakCandidate, afterLeakCandidate, tmpDir,
					writerThread.getHostName(),
					writerThread.getPort());

		try
		{
			try
			{
				leakAnalyser.doAnalysis(threshold, 1, 2, 1234, null);
			}
			finally
			{
				leakAnalyser.cleanup();
			}
		}
		catch (LeakbotOperationException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void testExpandedHeapDump(
			HPROFHeapDumps hprofDump,
			LeakRegionConsumer writerThread,
			String tmpDir,
			LeakbotExecutor leakbotExecutor)
	{
		int port = writerThread.getPort();

		HPROFHeapDump heapDump = hprofDump.getHeapDump(1);



		ExpandHeapDumpInvoker expandHD =
			new ExpandHeapDumpInvoker(leakbotExecutor, heapDump, "-hprof", false, 1000, port, tmpDir );
		try
		{
			expandHD.doExpandHeapDump();
		} catch (LeakbotOperationException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Runs even after a failed expand, so temporary files are still removed.
		expandHD.cleanup();
	}

	public static void main(String [] args)
	{
		// Needs five arguments. A fifth argument of "leak" runs the leak analysis, and any other
		// value runs the expand test.
		if(args.length < 5){
			System.err.println("args: <leakbot-jar> <tmp-dir> <hprof-file> <leak-region-output-file> <leak/expand>");
			return;
		}
		String leakbotJar = args[0];
		String tmpDir = args[1];
		String hprofDump = args[2];
		File writerOutputFile = new File(args[3]);
		String testLeakType = args[4];
		LeakRegionFileWriter writerThread = null;
		try
		{
			writerThread = new LeakRegionFileWriter(writerOutputFile);
			Thread t = new Thread(writerThread);
			// The writer runs on its own thread, started before either test, which get its host
			// and port from it.
			t.start();
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			return;
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		SimpleLeakbotProgressMonitor monitor = new SimpleLeakbotProgressMonitor(false); 
		
		LeakbotExecutor leakbotCmdExecutor = new LeakbotExecutor(leakbotJar, monitor);

		leakbotCmdExecutor.setDebug(true);

		HPROFHeapDumps hprofDumps =
			new HPROFHeapDumps (leakbotCmdExecutor, hprofDump, tmpDir);
		
		
		 
		if(args[4].equals("leak"))
		{
			testLeakAnalysis(hprofDumps, writerThread, tmpDir, leakbotCmdExecutor);

		}
		else
		{
			testExpandedHeapDump (
					hprofDumps, writerThread, tmpDir, leakbotCmdExecutor);

		}
		// A full expand or a failed run never connects, so the writer stops waiting here.
		writerThread.close();
	}
}
