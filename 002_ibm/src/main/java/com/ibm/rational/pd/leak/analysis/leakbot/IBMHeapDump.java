/*
 * Wraps one IBM heap dump file so leak analysis can run DFS passes over it. The first runDFS call
 * converts the dump into a temporary ".lb" file through the shared LeakbotExecutor, caches the
 * resulting LeakbotHeapDump and forwards each DFS request to it. cleanup releases that cached dump
 * and deletes its file, so the next runDFS converts again. The static main and its two test
 * helpers drive a whole leak or expand run from the command line, with a LeakRegionFileWriter
 * running on its own thread to receive leak regions.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;

/*
 * An IBM heap dump object.
 */
public class IBMHeapDump implements IHeapDump
{

    /**
     * Shared command runner; both the conversion and the cached dump's DFS passes launch child
     * JVMs through it.
     */
    private LeakbotExecutor leakbotCmdExecutor;
    
    /**
     * The source dump; it is only read, and cleanup never deletes it.
     */
    private File  ibmDumpFile;

    /**
     * Directory that receives the converted ".lb" file.
     */
    private File  tmpDir;

    
    /**
     * Null until the first runDFS converts the dump, and set back to null by cleanup; while
     * non-null, the converted file is reused by every DFS pass.
     */
    private LeakbotHeapDump lbHeapDump;

	/**
	 * Caller-chosen tag returned by getId; the three-argument constructor sets it to -1.
	 */
	private int id;
    
    
    
    public IBMHeapDump(LeakbotExecutor leakbotCmdExecutor, String ibmDumpFilePath, String tmpDir)
    {
    	this(leakbotCmdExecutor, ibmDumpFilePath, tmpDir, -1);
    }
    
    public IBMHeapDump(LeakbotExecutor leakbotCmdExecutor, String ibmDumpFilePath, String tmpDir, int id)
    {
        this.leakbotCmdExecutor = leakbotCmdExecutor;
        this.ibmDumpFile = new File(ibmDumpFilePath);
        this.tmpDir = new File(tmpDir);

        this.lbHeapDump = null;
        this.id = id;
    }

    @Override
    public String getName()
    {
        return this.ibmDumpFile.getName();
    }

    /**
     * Nothing to prepare, because conversion is deferred to the first runDFS.
     */
    public void preProcessing() throws FileNotFoundException, LeakbotOperationException, IOException
    {
        return;
    }

    @Override
    public void runDFS(String dfsArgs) throws LeakbotOperationException, IOException
    {
        // Converting at most once per cleanup cycle keeps repeated DFS passes from re-running the
        // conversion.
        if (this.lbHeapDump == null)
            // not yet converted
        {
            // convert to Leakbot format
            String time = Long.toString(Calendar.getInstance().getTimeInMillis());
            // The millisecond suffix keeps names apart across conversions: a dump named h.phd
            // converted when the clock reads 12345 becomes h.phd.12345.lb inside tmpDir.
            String lbHeapDumpName = this.getName() + "." + time + ".lb";
            File lbHeapDumpFile = new File(this.tmpDir, lbHeapDumpName);

            this.lbHeapDump = convertToLeakbot(lbHeapDumpFile.getPath());
        }

        // At this point, there is a leak bot format heap dump
        this.lbHeapDump.runDFS(dfsArgs);
    }

    @Override
    public void cleanup()
    {
        // A second call, or a call before any runDFS, does nothing.
        if (this.lbHeapDump != null)
        {
            this.lbHeapDump.cleanup();
            // Removes only the converted copy; the source dump stays where it was.
            this.lbHeapDump.getHeapDumpFile().delete();
            this.lbHeapDump = null;
        }
    }

    private LeakbotHeapDump convertToLeakbot(String lbHeapDumpName) throws LeakbotOperationException, IOException,
            FileNotFoundException
    {
        File lbHeapDumpFile = null;

        String[] leakbotArgs = new String[2];
        // arg 0: IBM heap dump
        leakbotArgs[0] = this.ibmDumpFile.getPath();
        // arg 1: Leak Bot heap dump
        leakbotArgs[1] = lbHeapDumpName;
        // execute throws when the child exits non-zero, so the wrapper below is built only after a
        // successful conversion.
        this.leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_IBM_HEAPDUMP_TO_LEAKBOT, leakbotArgs);

        // The wrapper is given the IBM-specific DFS operation to use for later runDFS calls.
        return new LeakbotHeapDump(this.leakbotCmdExecutor, lbHeapDumpName, LeakbotExecutor.LEAKBOT_IBM_DFS);
    }
    
    /**
     * Returns the source dump, the same file as getOriginalHeapDumpFile, not the converted copy.
     */
    public File getHeapDumpFile()
    {
        return this.ibmDumpFile;
    }
    

    public int getId() {
    	return id;
    }

	public File getOriginalHeapDumpFile() {
		return this.ibmDumpFile;
	}
    
    
    
    /*
     * ****************************************************************************
     * Simple test main routine.
     * 
     * ****************************************************************************
     */
    
    public static void main(String[] args)
    {
    	// The last argument picks the mode, case-insensitively, and is checked before the argument
    	// count.
    	String processing = args[args.length - 1];
    	if ((!processing.equalsIgnoreCase("leak")) && (!processing.equalsIgnoreCase("expand")) )
    	{
            System.err.println("args: <leakbot-jar> <tmp-dir> <ibm-file-1> <ibm-file-2/null> <leak-region-output-file> <leak/expand>");
            return;
    	}

    	// Both modes need six arguments; in expand mode the fourth is only a placeholder, since
    	// snapshot2 is passed on only for leak analysis.
    	if( args.length < 6 )
    	{
    		if( processing.equalsIgnoreCase("leak"))
    			System.err.println("args: <leakbot-jar> <tmp-dir> <ibm-file-1> <ibm-file-2> <leak-region-output-file> <leak/expand>");
    		else
    			System.err.println("args: <leakbot-jar> <tmp-dir> <ibm-file-1> <null> <leak-region-output-file> <leak/expand>");

    		return;
    	}
    	
        String leakbot = args[0];
        String tmpDir = args[1];
        String snapshot1 = args[2];
        String snapshot2 = args[3];
        File lrOutputFile = new File(args[4]);

        LeakRegionConsumer leakRegionWriter = null;
        String leakRegionConsumerAddress = null;
        
        try
		{
        	// The writer is created first so that its host and port can be handed to the analysis
        	// helpers below.
        	leakRegionWriter = new LeakRegionFileWriter( lrOutputFile );

            
			String hostname = leakRegionWriter.getHostName();
			int port = leakRegionWriter.getPort();

            leakRegionConsumerAddress = new StringBuffer()
			    .append(hostname)
			    .append(":")
			    .append(Integer.toString(port))
				.toString();

            (new Thread(leakRegionWriter)).start();            
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}


        // The monitor is built in non-debug mode, but setDebug(true) on the executor switches it
        // to debug on each launched operation.
        ILeakbotProgressMonitor monitor = new SimpleLeakbotProgressMonitor(false);
        LeakbotExecutor leakbotCmdExecutor = new LeakbotExecutor(
                leakbot,
                monitor);
        leakbotCmdExecutor.setDebug(true);

    	if( processing.equalsIgnoreCase("leak"))
    	{    		
    		testLeakAnalysis( snapshot1, snapshot2, leakRegionWriter, tmpDir, leakbotCmdExecutor );
    	}
    	else
    	{
    		testExpandedHeapDump( snapshot1, leakRegionWriter, tmpDir, leakbotCmdExecutor );
    	}
    	// A full expand or a failed run never connects, so the writer stops waiting here.
    	leakRegionWriter.close();
    }

    
    
	/**
	 * Runs one leak analysis between two snapshots with fixed settings: snapshot interval 1, start
	 * generation 2 and heap dump fraction 0.2, both dumps sharing the executor and tmpDir.
	 */
	public static void testLeakAnalysis( String snapshot1, String snapshot2,
			LeakRegionConsumer leakRegionWriter, String tmpDir, LeakbotExecutor leakbotCmdExecutor )
	{
		int tmpSnapshotInterval = 1;
		int tmpStartGeneration = 2;
		double tmpHeapDumpPrecent = 0.2;

		IBMHeapDump firstDump = new IBMHeapDump(leakbotCmdExecutor, snapshot1, tmpDir);
		IBMHeapDump secondDump = new IBMHeapDump(leakbotCmdExecutor, snapshot2, tmpDir);

			
		LeakbotStage1LeakAnalyser leakbotLeakAnalyser =
			new LeakbotStage1LeakAnalyser(leakbotCmdExecutor, firstDump, secondDump, tmpDir, leakRegionWriter.getHostName(), leakRegionWriter.getPort() );
		
		try
		{
			// The nested try lets the catches below also report exceptions thrown by cleanup, not
			// just those thrown by doAnalysis.
			try
			{
				leakbotLeakAnalyser.doAnalysis(tmpHeapDumpPrecent, tmpSnapshotInterval, tmpStartGeneration, 1234, null);
			}
			finally
			{
				// Runs whether or not the analysis throws.
				leakbotLeakAnalyser.cleanup();
			}
		}
		catch (LeakbotOperationException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Expands one dump, tagged with id 2, through ExpandHeapDumpInvoker with the "-ibm" flag and
	 * the consumer's port.
	 */
	public static void testExpandedHeapDump( String heapdump, LeakRegionConsumer regionConsumer, String tmpDir, LeakbotExecutor leakbotCmdExecutor )
	{		
		int port = regionConsumer.getPort();
		
		IBMHeapDump heapdumpToExpand = new IBMHeapDump(leakbotCmdExecutor, heapdump, tmpDir, 2);

		ExpandHeapDumpInvoker expandHeapDumpInvoker = new ExpandHeapDumpInvoker(
				leakbotCmdExecutor, heapdumpToExpand, "-ibm", false, 1000, port, tmpDir );
		
		try
		{
			expandHeapDumpInvoker.doExpandHeapDump();
		}
		catch (LeakbotOperationException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Reached after success and after any of the three caught exception types.
		expandHeapDumpInvoker.cleanup();
	}

}
