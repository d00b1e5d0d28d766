/*
 * Drives a fixed chain of leakbot commands over two heap dumps. Each dump is traversed into a DFS
 * file, and dominators are computed for both. The two object files are then differenced, keys are
 * inferred from that difference against the second dump and matched against both dumps, and
 * everything is fed to the XML report command together with the output host and port. Each step's
 * output path is the next step's input, so the order inside doAnalysis is fixed. Every derived
 * file name is recorded in a shared list, so cleanup has to come after doAnalysis; cleanup also
 * releases both dumps.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

public class LeakbotStage1LeakAnalyser {
	private LeakbotExecutor leakbotCmdExecutor;
	private IHeapDump heapdump1, heapdump2;
	private File tmpDir;
	private final String outHost;
	private final int outPort;
	/**
	 * Raw Vector of File objects that doAnalysis fills; it grows with each call and is emptied
	 * only by cleanup.
	 */
	private Vector listOfTempFiles;
	
	public LeakbotStage1LeakAnalyser(LeakbotExecutor cmdExecutor,
			IHeapDump heapdump1,
			IHeapDump heapdump2,
			String tmpDirName,
			String hostname,
			int port) {
		this.heapdump1 = heapdump1;
		this.heapdump2 = heapdump2;
		tmpDir = new File (tmpDirName);
		
		leakbotCmdExecutor = cmdExecutor;
		
		outHost = hostname;
		outPort = port;
		
		listOfTempFiles = new Vector(0);
	}
	
	public void doAnalysis (double percentageThreshold,
			int l2pInt, int l3dInt, int l3iInt, String l3pCond) throws LeakbotOperationException, IOException, FileNotFoundException {
		
		// One millisecond timestamp is shared by both names, so a dump named "run.1" yields
		// "run.1.<millis>.dfs" and repeated runs in the same directory don't reuse names.
		String date = Long.toString(Calendar.getInstance().getTimeInMillis());
		
		String dfs1Name = new StringBuffer().append(heapdump1.getName()).append(".")
			.append(date).append(".dfs").toString();
		String dfs2Name = new StringBuffer().append(heapdump2.getName()).append(".")
			.append(date).append(".dfs").toString();

		File dfs1File = new File(tmpDir, dfs1Name);
		File dfs2File = new File(tmpDir, dfs2Name);

		// These names are added to the cleanup list before runDFS runs, so they are still known to
		// cleanup if the DFS step throws; deleting a name that was never created simply returns
		// false.
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-dfsMap").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-fromTo").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-objects").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-movedObjects").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-reach").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-toFromDFS").toString()));
		heapdump1.runDFS(dfs1File.getPath());
		
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-dfsMap").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-fromTo").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-objects").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-movedObjects").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-reach").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-toFromDFS").toString()));
		heapdump2.runDFS(dfs2File.getPath());

		// Dominators need the DFS output of both dumps first, and each run gets its own two result
		// names registered ahead of the call.
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-idom").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs1File.getPath()).append("-iidom").toString()));
		runDominator(dfs1File);
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-idom").toString()));
		listOfTempFiles.add(new File(new StringBuffer().append(dfs2File.getPath()).append("-iidom").toString()));
		runDominator(dfs2File);
		
		// The difference of the two "-objects" files is written under the second dump's base path
		// with a "-hist" suffix.
		File difFile = new File(new StringBuffer().append(dfs2File.getPath())
				.append("-hist").toString()); //$NON-NLS-1$
		listOfTempFiles.add(difFile);
		runHeapDifference(
				new File(new StringBuffer().append(dfs1File.getPath()).append("-objects").toString()),
				new File(new StringBuffer().append(dfs2File.getPath()).append("-objects").toString()),
				difFile);

		File keyofFile = new File(new StringBuffer().append(dfs2File.getPath())
				.append("-keys").toString());
		listOfTempFiles.add(keyofFile);
		// The resulting "-keys" file is the shared input for both matcher runs below, so inference
		// must finish before either match.
		runKeyInfer(difFile, dfs2File, keyofFile);
		
		File keymt1File = new File(new StringBuffer().append(dfs1File.getPath())
				.append("-match").toString());
		listOfTempFiles.add(keymt1File);
		runKeyMatcher(
				keyofFile, dfs1File, keymt1File);
		
		File keymt2File = new File(new StringBuffer().append(dfs2File.getPath())
				.append("-match").toString());
		listOfTempFiles.add(keymt2File);
		runKeyMatcher(
				keyofFile, dfs2File, keymt2File);
		
		// Host and port are joined as "host:port", for example "localhost:4000", and passed on as
		// the report's KEYFILE option.
		runXMLReport(keyofFile, keymt1File, keymt2File,
				new StringBuffer().append(outHost).append(":").append(outPort).toString(),
				l2pInt, l3dInt, l3iInt, l3pCond,
				percentageThreshold);
		
	}
	
	/**
	 * If the system property RADLEAKNOCLEAN is set to any value, every temporary file and both
	 * dumps are left in place.
	 */
	public void cleanup () {
		if (System.getProperty("RADLEAKNOCLEAN")!=null)
			return;
		
		// Failed deletions, whether false or a SecurityException, are ignored, so every listed
		// file is attempted.
		for (int iTmp=0; iTmp<listOfTempFiles.size(); iTmp++) {
			File fTmp = (File) listOfTempFiles.get(iTmp);
			boolean deleted = false;
			try {
				deleted = fTmp.delete();
			}
			catch (SecurityException e) {
			}
		}
		
		// After the list is cleared, a second call deletes no files but still calls cleanup on
		// both dumps again.
		listOfTempFiles.clear();

		heapdump1.cleanup();
		heapdump2.cleanup();
	}
	
	/**
	 * execute dominator
	 */
	private void runDominator(File dfsFile) throws IOException {
		// The DFS path is given twice, as the input and as the base for the output names.
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_DOMINATOR, new String[] {dfsFile.getPath(),dfsFile.getPath()});
		
	}
	
	/**
	 * Runs the heap difference command
	 */
	private void runHeapDifference (File dfs1, File dfs2, File outFile) throws IOException {
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_HEAP_DIFFERENCE,
				new String[] {dfs1.getPath(), dfs2.getPath(), outFile.getPath()});
	}
	
	/**
	 * Runs the key inference command
	 */
	private void runKeyInfer(File diffFile, File dfsFile, File outFile ) throws IOException {
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_INFER,
				new String[] {diffFile.getPath(), dfsFile.getPath(), outFile.getPath()});
	}
	
	/**
	 * Runs the key matcher command
	 */
	private void runKeyMatcher(
			File keyofFile,
			File dfsFile,
			File outFile ) throws IOException {
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_MATCH,
				new String[] {keyofFile.getPath(), dfsFile.getPath(), outFile.getPath()});
	}
	
	private void runXMLReport(
			File keyofFile,
			File keymt1File, File keymt2File,
			String hostname,
			int l2pInt, int l3dInt, int l3iInt, String l3pCond,
			double percentage) throws IOException {

		// Options go in a separate array from the positional arguments; a percentage of 0.2
		// becomes "-DTHRESHOLD=0.2".
		String hostPreferenceOption =
			new StringBuffer().append("-DKEYFILE=").append(hostname).toString();
		String thresholdOption =
			new StringBuffer().append("-DTHRESHOLD=").append(Double.toString(percentage)).toString();
		
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_XML_REPORT,
				new String[] {hostPreferenceOption, thresholdOption},
				new String[] {keyofFile.getPath(), keymt1File.getPath(), keymt2File.getPath()
				, Integer.toString(l2pInt), Integer.toString(l3dInt), Integer.toString(l3iInt), l3pCond});
	}
	
	/**
	 * Copies a text file line by line to a TCP server at h:p and echoes each line to standard
	 * output with a "DEBUG> " prefix. Each failure is rethrown as a LeakbotOperationException
	 * tagged with the socket-transfer command and a short message, without the original cause.
	 */
	private void moveToSocket (File f, String h, int p) throws LeakbotOperationException {
		
		try {
			InetAddress inetAddr = InetAddress.getByName(h);
			Socket toServerSock = new Socket(inetAddr, p);
			PrintWriter out = new PrintWriter (new BufferedOutputStream (toServerSock.getOutputStream()));

			try {
				BufferedReader in = new BufferedReader(new FileReader(f));
				try {
					for (String line = in.readLine(); line!=null; line=in.readLine()) {
						System.out.println(new StringBuffer("DEBUG> ").append(line).toString());
						out.println(line);
					}
				}
				finally {
					in.close();
				}
				
			}
			finally {
				// Closing the PrintWriter flushes the buffer and closes the socket stream, and
				// this also happens when reading fails.
				out.close();
			}
		}
		catch (UnknownHostException e) {
			throw new LeakbotOperationException(LeakbotExecutor.LEAKBOT_SOCKET_XFER, "Unknown host");
		}
		catch (FileNotFoundException e) {
			throw new LeakbotOperationException(LeakbotExecutor.LEAKBOT_SOCKET_XFER, "File Not Found");
		}
		catch (IOException e) {
			throw new LeakbotOperationException(LeakbotExecutor.LEAKBOT_SOCKET_XFER, "I/O problem");
		}		
	}

	/**
	 * Runs the fringer on two DFS files with combined dumping enabled.
	 *  
	 * @param dfs1
	 * @param dfs2
	 * @param resultFile
	 * @throws IOException
	 */
	private void runFringer (File dfs1, File dfs2, File resultFile) throws IOException {
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_FRINGER,
				new String[] {dfs1.getPath(), dfs2.getPath(), resultFile.getPath(), "-dumpcombo=yes"});
	}
	
	private void runTorrerio (
			File dfs2File, double percentage, String hostname,
			int l2pInt, int l3dInt, int l3iInt, String l3pCond) throws IOException {
		// The options fix LEAKBOT to regiondump and carry threshold and host as in runXMLReport;
		// l3pCond is appended only when non-null, giving four or five positional arguments.
		leakbotCmdExecutor.execute(LeakbotExecutor.LEAKBOT_TORRERIO, 
				new String[] {"-DLEAKBOT=regiondump",
						new StringBuffer().append("-DTHRESHOLD=").append(Double.toString(percentage)).toString(),
						new StringBuffer().append("-DKEYFILE=").append(hostname).toString() },
				l3pCond != null ?
						new String[] {dfs2File.getPath(), String.valueOf(l2pInt), String.valueOf(l3dInt), String.valueOf((l3iInt)), l3pCond}
						: new String[] {dfs2File.getPath(), String.valueOf(l2pInt), String.valueOf(l3dInt), String.valueOf((l3iInt))});

	}

}
