package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Runs leakbot operation 15 to expand a heap dump. For a full (non-abbreviated) dump, a second
 * operation 15 turns the written .lb file into a .lb.hd file.
 */
public class ExpandHeapDumpInvoker
{
    private File tmpDir = null; 	// directory for places to write leakbot files
    private LeakbotExecutor	leakbotCmdExecutor = null; 	// leakbot executable
    private IHeapDump heapDump = null;		// heap dump to expand
    private Vector listOfTempFiles;		// list of temporary files to be deleted by cleanup()
    private String convType = null; // Type of converter
    private String leakCandidateOutputStore; 	// name of where the leak candidate has been written to
    private boolean abbrvHeapDump;

    // VM debugging options
    private int pid;
    private int port;
    
    // name of the lb file that is written by non-abbreviated heap dump converters
    private String lbFileName;
    
    // Java VM attribution information
    private String nodeName;
    private String nodeIpAddress;
    private String nodeRuntimeId;
    private String processName;
    private String processRuntimeId;
    private String agentRuntimeId;
	
    /**
     * @param leakbotCmdExecutor LeakbotCommandExecutor executing leakbot
     * @param heapDump heap dump to process
     * @param convType converter swtich (-hprof, -j9, etc)
     * @param abbrvHeapDump
     * @param pid
     * @param port
     * @param tmpDirName
     * @param nodeName
     * @param nodeIpAddress
     * @param nodeRuntimeId
     * @param processName
     * @param processRuntimeId
     * @param agentRuntimeId
     */
    public ExpandHeapDumpInvoker (LeakbotExecutor leakbotCmdExecutor, IHeapDump heapDump, String convType,
	    boolean abbrvHeapDump,
	    int pid,
	    int port,
	    String tmpDirName,
	    String nodeName,
	    String nodeIpAddress,
	    String nodeRuntimeId,
	    String processName,
	    String processRuntimeId,
	    String agentRuntimeId)
	{
		this.heapDump = heapDump; 
		if (tmpDirName != null) {
		    this.tmpDir = new File(tmpDirName);
		}
	
		this.leakbotCmdExecutor = leakbotCmdExecutor;
		this.listOfTempFiles = new Vector(0);
		this.convType = convType;
		this.abbrvHeapDump = abbrvHeapDump;
		this.pid = pid;
		this.port = port;
		this.lbFileName = null;
		this.nodeName = nodeName;
		this.nodeIpAddress = nodeIpAddress;
		this.nodeRuntimeId = nodeRuntimeId;
		this.processName =processName;
		this.processRuntimeId= processRuntimeId;
		this.agentRuntimeId  = agentRuntimeId;
	}
    
    /**
     * Version of constructor that assumes unknown attribution
     */
    public ExpandHeapDumpInvoker (LeakbotExecutor leakbotCmdExecutor,
            IHeapDump heapDump,
            String convType,
            boolean abbrvHeapDump,
            int pid,
            int port,
            String tmpDirName)
            {
    		// Attribution values become empty strings, so the flags are passed as "-nodeName=" and
    		// so on.
    		this(leakbotCmdExecutor, heapDump, convType, abbrvHeapDump, pid, port, tmpDirName, "", "", "", "", "", "");
            }

    /**
     * Run the expand heap dump.  This may be called by either a DFS expander for a single heap dump file, or by the
     * heap diff side expander.
     * @param options
     * @param heapid
     * @param heapDumpFile
     * @throws IOException
     * @throws FileNotFoundException
     */

    private void runExpandHeapDump(String[] options, int heapid, String heapDumpFile) throws IOException, FileNotFoundException
    {

    	// build the command line using options[] + 13 in-built options.  If this is not an abbreviated heap dump, we are going to run the expand
    	// twice -- one to write the XML file to disk, where it will be read back in, then the resulting XML file will be converted to organized heap
    	// dump format.
    	
    	 String[] args = new String[13 + options.length + (this.abbrvHeapDump?0:1)] ;
    	
    	// build the command line that will run against the heapdump file

    	args[0] = this.convType;
    	args[1] = "-xml";
    	
    	// A full dump also changes slot 1 from "-xml" to "-file", so the converter writes the XML
    	// to a file rather than streaming it.
    	if (this.abbrvHeapDump)
    		args[2] = "-abbrv";
    	else {
    		// for the full heap dump, write the XML file to disk for generating
    		// the organized heap dump file.
    		
    		args [1] = "-file";
    		args[2] = "-full";
    	}
    	
    	args[3] = "-pid=" + Integer.toString(this.pid);
    	args[4] = "-heapid=" + heapid;
    	args[5] = "-port=" + Integer.toString(this.port);

    	// set the attribution information about the location of this Java VM
	args[6] = "-nodeName=" + this.nodeName;
	args[7] = "-nodeIpAddress=" + this.nodeIpAddress;
	args[8] = "-nodeRuntimeId=" + this.nodeRuntimeId;
    	args[9] = "-processName=" + this.processName;
    	args[10] = "-processRuntimeId=" + this.processRuntimeId;
    	args[11] = "-agentRuntimeId=" + this.agentRuntimeId;

    	// Options fill slots 12 onward, right after the fixed flags in slots 0–11. Example: one
    	// option and a full dump give 15 slots: 0–11 flags, 12 the option, 13 the heap dump file
    	// and 14 the .lb path. An abbreviated dump has one slot fewer, with the heap dump file
    	// last.
    	for(int i=0; i< options.length; i++){
    		args[13 + i - 1] = options[i];
    	}
    	
    	if (this.abbrvHeapDump) {
    		// just pass in the heap dump file
    		args[args.length - 1] = heapDumpFile;
    	} else {
    		// if full heap dump, write the output to the temporary -file which is
    		// subsequently converted into an organized heap dump
    		// (.lb) file.
    		
    		args [args.length - 2] = heapDumpFile;
    		String fileName = new File(heapDumpFile).getName();
    		// Example: heap dump "dump.hprof" with heapid 2 gives "dump.hprof.2.lb" in tmpDir.
    		// When tmpDir is null, the name is relative to the working directory.
    		fileName += "." + heapid + ".lb";
    		this.lbFileName = new File(tmpDir, fileName).getPath();
    		args [args.length - 1] = this.lbFileName;
    	}
    	
    	// run the command
		this.leakbotCmdExecutor.execute (LeakbotExecutor.LEAKBOT_CONVERTER_INVOKER,args);
    	
		// The second pass reads the .lb file and writes the same name with ".hd" appended, for
		// example "dump.hprof.2.lb.hd".
		if (! this.abbrvHeapDump) {
			// if running expand on a full heap dump, run the conversion from
			// XML to .lb.
			String [] fileArgs = new String [4];
			fileArgs[0] = "-orgHD";
			fileArgs[1] = "-file";
			fileArgs[2] = this.lbFileName;
			fileArgs[3] = this.lbFileName + ".hd";
			
			this.leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_CONVERTER_INVOKER, fileArgs);
		}
    }

    /**
     * This will expand a heap dump.
     *
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void doExpandHeapDump() throws IOException, FileNotFoundException
    {
	// preProcessing() must come first: for a split HPROF dump, getHeapDumpFile() throws until the
	// split has happened.
	this.heapDump.preProcessing();
	File file = this.heapDump.getHeapDumpFile();
	String [] heapDumpFile = new String[] {
		file.toString()
	};

	// need to specify the real name of the file here, it is the output name
	// in the case of the heapDump.getHeapDumpFile
	file = this.heapDump.getOriginalHeapDumpFile();
	// The processed file goes in as an option, and the original file's name goes in as the heap
	// dump argument.
	runExpandHeapDump(heapDumpFile, heapDump.getId(), file.toString());
    }

    /**
     * doImportHeap
     *
     * @param args
     * @param heapid
     * @param originalHeap
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void doImportHeap(String[] args, int heapid, String originalHeap) throws FileNotFoundException, IOException {
	runExpandHeapDump(args, heapid, originalHeap);
    }

    /**
     * Delete all temporary files
     */
    public void cleanup()
    {
    	// Setting the RADLEAKNOCLEAN system property to any value keeps all temporary files.
    	if( System.getProperty("RADLEAKNOCLEAN") != null)
    		return;
   	File file;
	for (int i=0; i<this.listOfTempFiles.size(); i++)
	{
	    file = (File) (this.listOfTempFiles.get(i));
	    boolean success = false;
	    // A failed or refused delete is ignored, and the remaining files are still tried.
	    try
	    {
		success = file.delete();
	    } catch (SecurityException e)
	    {
	    }
	}
	this.listOfTempFiles.clear();
	this.heapDump.cleanup();
    }

    /**
     * Null until a full dump has been expanded; it stays null for abbreviated dumps.
     */
    public String getLbFileName() {
	return lbFileName;
    }
}
