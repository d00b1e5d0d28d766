/*
 * Runs leak bot operations as child Java processes. The constructor builds a fixed command prefix
 * once: the java binary, vendor-specific JVM arguments, heap limit, class path and optional
 * property-driven entries. Each execute call maps an operation code to a main class through a
 * static table and combines prefix, extra JVM arguments and operation arguments through an
 * executor-args object. It then launches the process, drains its stdout and stderr on two logging
 * threads and waits for the progress monitor to report the exit status; a non-zero status becomes
 * a LeakbotOperationFailedException.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Command-line interface to leak bot heap analysis operations.
 */
public class LeakbotExecutor
{

    /** Leak bot operations. */
    public static final short    LEAKBOT_HPROF_SPLIT_GENERATIONS = 0;

    /**
     * Each code is an index into the class-name table; execute accepts only codes from 0 to
     * LEAKBOT_OPERATION_COUNT - 1.
     */
    public static final short    LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT = 1;

    public static final short    LEAKBOT_IBM_HEAPDUMP_TO_LEAKBOT = 2;
    
    public static final short    LEAKBOT_IBM_SVC_HEAPDUMP_TO_LEAKBOT = 3;
    
    public static final short    LEAKBOT_IBM_OS390_HEAPDUMP_TO_LEAKBOT = 4;

    
    public static final short 	 LEAKBOT_IBM_DFS	 = 5;
    public static final short    LEAKBOT_DFS         = 6;
    public static final short    LEAKBOT_AGENT_MOVER = 7;
    public static final short    LEAKBOT_DOMINATOR   = 8;
    public static final short    LEAKBOT_FRINGER     = 9;
    public static final short    LEAKBOT_TORRERIO    = 10;
    public static final short    LEAKBOT_HEAP_DIFFERENCE = 11;
    public static final short    LEAKBOT_INFER       = 12;
    public static final short    LEAKBOT_MATCH       = 13;
    
    public static final short 	 LEAKBOT_XML_REPORT = 14;
    
    public static final short    LEAKBOT_CONVERTER_INVOKER = 15;
    public static final short	 LEAKBOT_SOCKET_XFER = 16;

    
    /**
     * Sizes the class-name table and bounds the range check in execute, so a new operation code
     * needs this count raised.
     */
    public static final short    LEAKBOT_OPERATION_COUNT = 17;
    
    /**
     * Indexed by operation code; execute hands the entry to the executor-args object as the
     * child's main class.
     */
    private static final String[] LEAKBOT_OPEARATION_CLASS_NAMES;
    
    static
    {
        LEAKBOT_OPEARATION_CLASS_NAMES = new String[LEAKBOT_OPERATION_COUNT];

        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_HPROF_SPLIT_GENERATIONS] =
            "com.ibm.leakbot.heapdump.HPROFSplitGenerations";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT] =
            "com.ibm.leakbot.heapdump.HPROFHeapdumpToLeakbot";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_IBM_HEAPDUMP_TO_LEAKBOT] =
            "com.ibm.leakbot.heapdump.IBMHeapdumpToLeakbot2";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_IBM_SVC_HEAPDUMP_TO_LEAKBOT] =
            "com.ibm.leakbot.heapdump.SVCHeapdumpToLeakbot";        
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_IBM_OS390_HEAPDUMP_TO_LEAKBOT] =
            "";  // not implemented        
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_DFS] =
            "com.ibm.leakbot.heapdump.DFS";
	    LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_IBM_DFS] =  
            "com.ibm.leakbot.heapdump.IbmDfs";
	    LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_AGENT_MOVER] =
            "com.ibm.leakbot.heapdump.AgentMover";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_DOMINATOR] =
            "com.ibm.leakbot.heapdump.Dominator";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_FRINGER] =
            "com.ibm.leakbot.heapdump.Fringer";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_TORRERIO] =
            "torrerio.main.Torrerio";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_HEAP_DIFFERENCE] =
            "com.ibm.leakbot.heapdump.HeapDumpDifference";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_INFER] =
            "com.ibm.leakbot.heapdump.KeyInfer";
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_MATCH] =
            "com.ibm.leakbot.heapdump.KeyMatcher";
        
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_XML_REPORT] =
        	"com.ibm.leakbot.heapdump.XMLMatchReporter";
        
        LEAKBOT_OPEARATION_CLASS_NAMES[LEAKBOT_CONVERTER_INVOKER] =
        	"com.ibm.rational.pd.leak.heapdumpconverter.Invoker";
    }
    
    // Command prefix
    private String[] javaCommandPrefix;
    
    /**
     * When true, execute puts the monitor in debug mode regardless of the "A+" debug flag.
     */
    private boolean debug;
    
    /**
     * Shared by every execute call and by both stream threads of a call, so stdout and stderr
     * lines of a process reach one log interleaved.
     */
    private ILeakbotProgressMonitor leakbotProgressMonitor; 

    
    public LeakbotExecutor(String leakbotJAR, ILeakbotProgressMonitor newLeakbotProgressMonitor)
    {
    	// The prefix reflects the system properties at construction time; later changes apply only
    	// if buildJavaCommandPrefix is called again.
    	buildJavaCommandPrefix(leakbotJAR);
    	
    	// Use the supplied monitor, default to text-only monitor.
    	this.leakbotProgressMonitor = newLeakbotProgressMonitor;
    	if( leakbotProgressMonitor == null )
    		leakbotProgressMonitor = new SimpleLeakbotProgressMonitor( true );
        this.debug = false;
    }
    
	/**
	 * Build the command prefix for launching the java command with the leak
	 * bot configuration.
	 * 
	 * @param leakbotJAR the leak bot JAR, the class path of the child JVM
	 */
	public void buildJavaCommandPrefix(String leakbotJAR)
	{
		// The child runs the same Java installation as this JVM: a java.home of /opt/jdk with
		// separator '/' gives /opt/jdk/bin/java.
		String javaHome = System.getProperty("java.home");

		String fileSeperator = System.getProperty("file.separator");

		String javaCommand = new StringBuffer().append(javaHome).append(fileSeperator).append("bin").append(
				fileSeperator).append("java").toString();
		
		
		final String LEAKBOT_DEFAULT_HEAP_SIZE = "512M";
		String leakbotHeapSize = null;
		
		// The vendor-specific argument set is chosen here once, and execute makes the same choice
		// again on each call.
		LeakAbstractExecutorArgs leakbotJVMArgs = 
				(isIBMJVM())? 
						new LeakIBMJVMExecutorArgs() :
						new LeakGenericExecutorArgs();
		
		int nArgCount = leakbotJVMArgs.getNumCmdLineArgs();
		
		int jvmCmdCount = 0;

		// Only the presence of RADLEAKREGIONDUMP matters: any value yields -DRADLEAKREGIONDUMP=1
		// for the child.
		String regionDumpJvmProperty = System.getProperty("RADLEAKREGIONDUMP");
		String jvmProfilingPath = System.getProperty("RADLEAKJVMARGS");
		// Starting this JVM with -DRADLEAKJVMSIZE=1G gives the child -Xmx1G; without it the child
		// gets -Xmx512M.
		String leakbotHeapSizeJavaProperty = System.getProperty("RADLEAKJVMSIZE");

		if (leakbotHeapSizeJavaProperty != null)
		{
			leakbotHeapSize = leakbotHeapSizeJavaProperty;
		}
		else
		{
			leakbotHeapSize = LEAKBOT_DEFAULT_HEAP_SIZE;
		}

		javaCommandPrefix = new String[4 + nArgCount +
		                               (regionDumpJvmProperty == null ? 0 : 1) +
		                               (jvmProfilingPath == null ? 0 : 1)];

		// Order: java command, vendor-specific arguments, heap size, class path, then the
		// optional property entries.
		javaCommandPrefix[jvmCmdCount++] = javaCommand;

		ArrayList leakArgs = leakbotJVMArgs.getCmdLineArgs();		
		for( int i = 0; i < nArgCount; ++i )
		{						
			// Entries are cast to String, so the vendor argument list must hold only strings.
			javaCommandPrefix[jvmCmdCount++] = (String)leakArgs.get( i ); 
		}
		
		javaCommandPrefix[jvmCmdCount++] = "-Xmx" + leakbotHeapSize;

		// The leakbot JAR is the class path of the child. (-Xbootclasspath/p: is refused since
		// Java 9; the operations need no JDK class replaced, nor any other jar.)
		javaCommandPrefix[jvmCmdCount++] = "--class-path=" + leakbotJAR;

	    // Set regionDump property
        if( regionDumpJvmProperty != null )
    		javaCommandPrefix[jvmCmdCount++] = "-DRADLEAKREGIONDUMP=1";

        // The RADLEAKJVMARGS value is added as one array element, so it reaches the child as a
        // single argument even if it contains spaces.
        if( jvmProfilingPath != null )
        	javaCommandPrefix[jvmCmdCount++] = jvmProfilingPath;
	}	
    
	
	/**
	 * Returns true if this code is running in the context of an IBM JVM, else false.
	 */
	private boolean isIBMJVM()
	{
		// The decision rests only on the java.vendor prefix.
		if( System.getProperty("java.vendor").startsWith("IBM"))
			return true;
		else
			return false;
	}
	
	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}


	/**
     * Execute a leak bot operation with the supplied command-line args.
     * 
     * @param leakbotOperation The leak bot operation code.
     * @param opArgs The leak bot argument array.
     * @throws LeakbotOperationException
     * @throws IOException 
     */
    public void execute(short leakbotOperation, String[] opArgs)
        throws LeakbotOperationException, IOException
    {
    	// Delegates with no extra JVM arguments.
    	execute( leakbotOperation, new String[0], opArgs);
    }

    public void execute(short leakbotOperation, String[] extraJvmArgs, String[] opArgs)
	    throws LeakbotOperationException, IOException
	{
        // Rejects out-of-range codes before they are used to index the class-name table.
        if ((leakbotOperation < 0) || (leakbotOperation >= LEAKBOT_OPERATION_COUNT))
        {
            throw new LeakbotUnknownOperationException(leakbotOperation);
        }
       
        Process mover = null;
        
        String classname = LEAKBOT_OPEARATION_CLASS_NAMES[leakbotOperation];
       
        // Build args to run java executor.
        LeakAbstractExecutorArgs execArgs = 
        	(isIBMJVM())?
        			new LeakIBMJVMExecutorArgs(javaCommandPrefix, extraJvmArgs, opArgs) :
        			 new LeakGenericExecutorArgs(javaCommandPrefix, extraJvmArgs, opArgs);
        
        execArgs.setClassName( classname );
       
        String[] cmdArray = execArgs.getAllArgs();

        
        // build printable command string.
        
		StringBuffer cmd = new StringBuffer();
		for (int i = 0; i < cmdArray.length; i++) {
			// Each argument is followed by a space, including the last; this string serves only
			// for the log and the failure message, never to launch the child.
			cmd.append(cmdArray[i]).append(COMMAND_ARGUMENT_SEPERATER);
		}
		
		String commandString = cmd.toString();
		
        // execute the leak bot operation
        Runtime runtime = Runtime.getRuntime();
        // exec with an array passes each element as one argument, so paths containing spaces need
        // no quoting.
        mover = runtime.exec( cmdArray );
        
        // read command output
        BufferedReader stdError = new BufferedReader(new InputStreamReader(mover.getErrorStream())); 
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(mover.getInputStream()));        

        ILeakbotProgressMonitor leakbotProgressMonitor = this.leakbotProgressMonitor;
        // The explicit debug field wins; otherwise the "A+" debug flag decides.
        leakbotProgressMonitor.setDebug( (debug)? true : LeakAnalysisUtil.isDebugFlagSet( "A+" ));

        LeakbotStreamProcessor outstreamProcessor = new LeakbotStreamProcessor(stdInput, leakbotProgressMonitor);
        // Only the stdout processor gets the command line, so each run logs it once.
        outstreamProcessor.setCommandLine(commandString);

        // Both output streams are drained on their own threads, because a child writing to a pipe
        // nobody reads can block once the pipe buffer fills and then never exit.
        Thread inputThread = new Thread(outstreamProcessor);
        inputThread.start();

        LeakbotStreamProcessor errstreamProcessor = new LeakbotStreamProcessor(stdError, leakbotProgressMonitor);
        Thread errThread = new Thread(errstreamProcessor);
        errThread.start();
        
        int exitStatus;
        // Blocks on the monitor, whose return value is the child's exit status; the failure
        // exception carries the operation code and the printable command.
        if( (exitStatus = leakbotProgressMonitor.monitorLeakbotProgress( mover, leakbotOperation )) != 0 )
        {
            // Process exited with non-zero status, throw the error.
            throw new LeakbotOperationFailedException( 
                leakbotOperation, 
                commandString );
        }
    }
    
    /**
     * Copies one output stream of the child into the monitor's log, line by line, until end of
     * stream.
     */
    private static class LeakbotStreamProcessor implements Runnable  
    {

        BufferedReader reader;
		ILeakbotProgressMonitor logger;
        String commandLine;
        
    	public LeakbotStreamProcessor( BufferedReader reader,  ILeakbotProgressMonitor logger)
	    {
	        this.reader = reader;
	        this.logger = logger;
	    }
        
        public void run()
        {
        	String text = null;            
        	
            try {
	            // With no logger the thread ends at once and leaves the stream unread.
	            if( this.logger == null )
					return; // Don't track leak bot execution status.

	            if( this.commandLine != null )
				{
		            // Blank lines before and after set the command apart in the log.
		            logger.writeToLog( new String() );
					logger.writeToLog( commandLine );
		            logger.writeToLog( new String() );
		        }
	            
				// The time is captured once, before the loop, so every line of the stream carries
				// the same stamp: the moment reading began.
				Calendar time = Calendar.getInstance();

				while( (text = reader.readLine()) != null )
				{		            
					String time_text = new String("<" + time.getTime() + "> ");
		            
		            text = time_text.concat(text);
					    
					logger.writeToLog(text);
				}
				
				// Closing the reader also closes the underlying process stream.
				reader.close();
			}
            catch (IOException e)
			{
            	// Read errors are ignored; logging the process output is best-effort.
			}
        }

		public void setCommandLine(String commandLine)
		{
			this.commandLine = commandLine;
		}
    }
    
    
    /**
     * Used only to join the printable command string, not the launched argument array.
     */
    static final char COMMAND_ARGUMENT_SEPERATER = ' ';
}
