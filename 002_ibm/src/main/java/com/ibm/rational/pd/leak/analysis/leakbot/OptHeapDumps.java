/*
 * Wraps a list of optHeap file paths and hands out numbered dump views. The first time runDFS is
 * called on a view, it concatenates its selected files into one temporary ".trchoh" file. The
 * inner views read the outer object's executor, temp directory, file list and name, so all views
 * share that state. Index 1 and index 2 select different file sets, and any other positive index
 * copies only the first file. A main entry point parses its arguments, starts a leak-region file
 * writer on its own thread, and then runs either a two-dump leak analysis or an expansion of dump
 * 2.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * OptHeapDumps wraps a set of optHeap files.
 * Each OptHeapDump merges the optHeap files belonging to it into a single
 * heapdump file in the temporary directory before running commands on it.
 */
public class OptHeapDumps {

	private LeakbotExecutor leakbotCmdExecutor;
	private File tmpDir;
	private String[] optHeapFileNames;
	private String name;
	public OptHeapDumps (
			LeakbotExecutor cmdExecutor,
			String[] availableOptHeapFiles,
			String tempDirName) {
		leakbotCmdExecutor = cmdExecutor;
		tmpDir = new File(tempDirName);
		optHeapFileNames = availableOptHeapFiles;
		// Taken from the first path's last component, so "/data/run.optheap" gives "run.optheap";
		// an empty array throws here.
		name = new File(optHeapFileNames[0]).getName();
	}
	
	public OptHeapDump getHeapDump (int index) {
		// Indexes start at 1; zero or a negative index returns null.
		if (index<=0) return null;
		return new OptHeapDump(index);
	}
	
	public void cleanup () {
	}
	
	public class OptHeapDump implements IHeapDump {

		private int index;
		private File optHeapDumpFile;
		
		/**
		 * Writes to a name like "run.optheap.2.<millis>.trchoh" in the temp directory. On any
		 * failure the partial file is deleted and the field reset to null, so a later runDFS tries
		 * the merge again.
		 */
		private void mergeFiles () throws IOException, FileNotFoundException, LeakbotOperationException {
			String date = Long.toString(Calendar.getInstance().getTimeInMillis());
			optHeapDumpFile = new File(tmpDir, new StringBuffer().append(name).append(".")
						.append(index).append(".").append(date).append(".trchoh").toString());
			
			BufferedOutputStream bosMerge = new BufferedOutputStream(new FileOutputStream(optHeapDumpFile));
			boolean merged = false;
			try {
			byte buf[] = new byte[2048];
			String[] subheaps = new String[2];
			subheaps[0] = optHeapFileNames[0];
			// Dump 1 adds file 1 and needs at least two files. Dump 2 adds the last file and needs
			// at least four. In other cases the second slot stays null, and the first file alone is
			// copied.
			if (index == 1 && optHeapFileNames.length >= 2) {
				subheaps[1] = optHeapFileNames[1];
			}
			else if (index == 2 && optHeapFileNames.length >= 4) {
				subheaps[1] = optHeapFileNames[optHeapFileNames.length - 1];

			}
			
			// The loop stops at the first null slot, so either one or two files are written.
			for (int i=0; i<subheaps.length && subheaps[i] != null; i++) {
				BufferedInputStream bisMerge = new BufferedInputStream(new FileInputStream(subheaps[i]));
				try {
				// available() is taken as the file size and reading continues until that many
				// bytes are copied; a 5000-byte file is read as 2048, 2048 and 904.
				long fsize = bisMerge.available();
				int count = 0;
				long countLong = 0;
				while (countLong < fsize) {
					count = bisMerge.read(buf, 0, 2048);
					countLong += count;
					bosMerge.write(buf, 0, count);
				}
				}
				finally {
					bisMerge.close();
				}
			}
			// Closing here on success and then setting merged keeps the finally block from
			// deleting the finished file.
			bosMerge.close();
			merged = true;
			}
			finally {
				if (!merged) {
					try {
						bosMerge.close();
					}
					catch (IOException e) {
					}
					optHeapDumpFile.delete();
					optHeapDumpFile = null;
				}
			}
			
		}
		
		private OptHeapDump (int index) {
			this.index = index;
			this.optHeapDumpFile = null;
		}
		
		public String getName() {
			return new StringBuffer().append(name).append(".").append(index).toString();
		}

		public void preProcessing() throws FileNotFoundException, LeakbotOperationException, IOException {
		}
		
		public void runDFS(String dfsFileName) throws LeakbotOperationException, IOException {
			// The merge happens once per view; later DFS runs reuse the same file until cleanup.
			if (optHeapDumpFile == null) { 
				mergeFiles();
			}
			leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_DFS,
					new String[] {optHeapDumpFile.getPath(), dfsFileName, "binary", "0"});
		}

		/**
		 * The opposite dump is cast to OptHeapDump, and the merged file must already exist (runDFS
		 * first); the opposite index is passed minus one, so dump 2 gives "1".
		 */
		public void runAgentMover(String newDumpFileName, IHeapDump oppositeDump) throws LeakbotOperationException, IOException {
			int oppIndex = ((OptHeapDump) oppositeDump).index;
			leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_AGENT_MOVER,
					new String[] { newDumpFileName, optHeapDumpFile.getPath(), Integer.toString(oppIndex - 1) });
		}

		public void cleanup() {
			if (optHeapDumpFile != null) {
				optHeapDumpFile.delete();
				optHeapDumpFile = null;
			}
		}
		
		/**
		 * Returns the first optHeap path for every index, not the merged file.
		 */
		public File getHeapDumpFile() {
			return getOriginalHeapDumpFile();
		}
		
		public int getId() {
			return index;
		}
		public File getOriginalHeapDumpFile () {
			File optheapFile = null;
			if (optHeapFileNames!=null && optHeapFileNames.length>0) {
				optheapFile = new File(optHeapFileNames[0]);
			}
			return optheapFile;
		}
		
	}
	
	
	/**
	 * Runs a full analysis with fixed test arguments and no condition string; cleanup runs only if
	 * doAnalysis returns normally.
	 */
	public static void testLeakAnalysis (OptHeapDumps optHeapDumps, 
			LeakRegionConsumer leakRegionOutput, String tmpDirName, LeakbotExecutor leakbotCmdExecutor) { 
		// do analysis
		IHeapDump dump1 = optHeapDumps.getHeapDump(1);
		IHeapDump dump2 = optHeapDumps.getHeapDump(2);

		LeakbotStage1LeakAnalyser analyser = new LeakbotStage1LeakAnalyser(leakbotCmdExecutor, dump1, dump2, tmpDirName,
				leakRegionOutput.getHostName(), leakRegionOutput.getPort());
		
		try {
			analyser.doAnalysis(0.20, 1, 2, 1234, null);

			analyser.cleanup();
		}
		catch (LeakbotOperationException e) {e.printStackTrace();}
		catch (FileNotFoundException e) {e.printStackTrace();}
		catch (IOException e) {e.printStackTrace();}
	}
	
	public static void testExpandedHeapDump (OptHeapDumps optHeapDumps, 
			LeakRegionConsumer leakRegionOutput, String tmpDirName, LeakbotExecutor leakbotCmdExecutor) {
		int port = leakRegionOutput.getPort();
		// expand heapdump
		IHeapDump dump2 = optHeapDumps.getHeapDump(2);
		ExpandHeapDumpInvoker invoker = new ExpandHeapDumpInvoker(
				leakbotCmdExecutor, dump2,
				"-optHeap", false, 1000, port, tmpDirName);
		
		try {
			invoker.doExpandHeapDump();
		}
		catch (LeakbotOperationException e) {e.printStackTrace();}
		catch (FileNotFoundException e) {e.printStackTrace();}
		catch (IOException e) {e.printStackTrace();}
		
		// Cleanup runs whether or not the expansion threw.
		invoker.cleanup();
	}
	
	
	/**
	 * The first argument is the jar, the second the temp directory, and the last two are the
	 * output file and the mode; everything in between is optHeap files. For example, six arguments
	 * give files args[2] and args[3].
	 */
	public static void main (String args[]) {
		if (args.length < 5) {
			System.err.println("args: <leakbot-jar> <tmp-dir> <optheap-files> <leak-region-output-file> <leak/expand>");
			return;
		}
		
		String leakbotJar = args[0];
		String tmpDirName = args[1];
		
		File leakRegionOutFile = new File(args[args.length-2]);
		String[] optHeapFileNames = new String[args.length-4];
		for (int iTmp=0; iTmp<optHeapFileNames.length; iTmp++) {
			optHeapFileNames[iTmp] = args[iTmp+2];
		}
		
		SimpleLeakbotProgressMonitor slpmTmp = null;
		LeakbotExecutor leakbotCmdExecutor = null;
		LeakRegionFileWriter leakRegionOutput = null;
		try {
			leakRegionOutput = new LeakRegionFileWriter(leakRegionOutFile);
			new StringBuffer().append(leakRegionOutput.getHostName()).append(":")
			.append(Integer.toString(leakRegionOutput.getPort()));
			
			(new Thread(leakRegionOutput)).start();
		}
		catch (UnknownHostException e) {e.printStackTrace(); return;}
		catch (IOException e) {e.printStackTrace(); return;}
		
		slpmTmp = new SimpleLeakbotProgressMonitor(false);
		leakbotCmdExecutor = new LeakbotExecutor(leakbotJar, slpmTmp);
		leakbotCmdExecutor.setDebug(true);
		
		OptHeapDumps optHeapDumps = new OptHeapDumps(leakbotCmdExecutor, optHeapFileNames, tmpDirName);
		
		// Only the exact word "leak" selects analysis; any other mode runs the expansion.
		if (args[args.length-1].equals("leak")) {
			testLeakAnalysis(optHeapDumps, leakRegionOutput, tmpDirName, leakbotCmdExecutor);
		}
		else {
			testExpandedHeapDump(optHeapDumps, leakRegionOutput, tmpDirName, leakbotCmdExecutor);
		}
	}
}
