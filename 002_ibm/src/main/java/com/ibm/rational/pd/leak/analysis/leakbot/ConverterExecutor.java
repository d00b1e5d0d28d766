/*
 * Runs a heap dump converter as a separate JVM and streams its output over a local socket into a
 * Hyades XMLLoader, reporting progress to an Eclipse monitor. run builds the command line, opens a
 * server socket on a system-chosen port, passes that port to the converter, starts it and accepts
 * one connection. It then reads line by line. Lines that start with '<' are loaded as events, and
 * other lines are control messages: errors, fatal errors and progress counts. waitForInput polls
 * for data so that cancellation and stalls are noticed while the converter is silent.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;
import com.ibm.rational.pd.leak.analysis.Messages;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.loaders.util.InvalidXMLException;
import org.eclipse.hyades.loaders.util.XMLLoader;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;

public class ConverterExecutor {

	private static Process retProc = null;
	private static ServerSocket serverSocket = null;
	private static String[] args = null;

	public static void run(XMLLoader	loader,
						   String 		heapDumpFile,
						   boolean		abbrvHeapDump,
						   String[]		javaOpts,
						   int			selectedPID,
						   IProgressMonitor monitor, 
						   int heapID) 
				throws IOException, ConverterException, OperationCanceledException {
	

		// get the command line,

		String jarFile = null;

		try {
			// A lookup failure is only printed, which leaves jarFile null so that the check below
			// reports it.
			jarFile = LeakAnalysisUtil.determineLeakAnalysisJarLocation();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace ();
		}
		
		if (jarFile == null) {
			throw new ConverterException(Messages.getString("ExecuteConverter.STR_ERR_COULD_NOT_FIND_CONVERTER_JAR")); //$NON-NLS-1$
		}
		
		String [] cmdline = new String [10];
		
		cmdline[0] = "java";
		cmdline[1] = "-classpath";
		cmdline[2] = jarFile;
		
		cmdline[3] = "com.ibm.rational.pd.leak.heapdumpconverter.Invoker";
		cmdline[4] = heapDumpFile;
		cmdline[5] = "-xml";
		if(abbrvHeapDump)
			cmdline[6] = "-abbrv";
		else
			cmdline[6] = "-full";
		cmdline[7] = "-pid=" + Integer.toString(selectedPID);
		cmdline[8] = "-heapid=" + Integer.toString(heapID);
		LeakGenericExecutorArgs exArg = new LeakGenericExecutorArgs(cmdline, null, null);
		
		Runtime rt = Runtime.getRuntime();
		Process proc = null;
		
		// turn off generateIDs for loading, we have them on stream,
		// so they are ready for re-use.
		HierarchyContext context = loader.getContext();
		TRCCollectionMode originalCMode = context.getCollectionMode();
		context.setCollectionMode(TRCCollectionMode.get(1));
		
		// read the input from java as you would 
		BufferedReader br = null;
		ServerSocket ss = null;
		Socket s = null;

		try {
			try {
				// Port 0 asks the system for any free port; its number reaches the converter
				// through the -port= argument so it can connect back.
				ss = new ServerSocket (0);
			} 
			catch (IOException e) {
				System.err.println (Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_PORT_ERR")); //$NON-NLS-1$
				System.err.println (Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_SOCKET_NOT_AVAIL")); //$NON-NLS-1$
				throw new ConverterException
						(Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_SOCKET_NOT_AVAIL")); //$NON-NLS-1$
			}

			//add the port argument
			exArg.setCmdLineArg("-port=" + Integer.toString (ss.getLocalPort()));

			// javaOpts must hold at least one element, because javaOpts[0] is also used as the
			// task name below.
			for(int i=0; i<javaOpts.length; i++)
				exArg.setCmdLineArg(javaOpts[i]);

			String [] args = exArg.getAllArgs();

			// dump the command out to the screen

			System.out.print("ConverterExecutor: command line: ");
			for (int i = 0; i < args.length; i++)
				System.out.print(args [i] + " ");
			System.out.println("");

			// The process is started before accept, since accept blocks until the converter
			// connects.
			proc = rt.exec (args);
			try {
				s = ss.accept();
			} 
			catch (IOException e) {
				System.err.println (Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_ACCEPT_FAIL")); //$NON-NLS-1$
				throw e;
			}

			br = new BufferedReader (new InputStreamReader (s.getInputStream()));

			int numberEventsRead=0;

			String strEvent = null;

			monitor.setTaskName(javaOpts[0]);
			monitor.subTask(Messages.getString("ExecuteConverter.STR_STATUS_HEAP_DUMP_IMPORT_READING")); //$NON-NLS-1$
			monitor.worked(1);

			// The loop ends on a null line from the stream or on an <agentDestroy event;
			// cancellation leaves it by exception instead.
			while((strEvent = waitForInput(br, monitor)) != null) {

				if(monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				if(strEvent.charAt(0) == '<') {
					if(strEvent.charAt(1) == '?')
						continue; // ignore "<?xml version="1.0" encoding="UTF-8"?>
					
					byte []event = strEvent.getBytes();

					try {
						loader.loadEvent(event, event.length);
						numberEventsRead++;
					}
					catch (InvalidXMLException e) {
						// An event that fails to parse still counts as read and advances the
						// monitor by one unit, then it is skipped without stopping the import.
						numberEventsRead++;
						monitor.worked(1);
						System.err.println(Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_INVALIDXML")); //$NON-NLS-1$
						continue;
					}
				}
				else {
					String [] strings = strEvent.split(" ");
					if(strings[0].equals("ErrorMsg")) {
						System.err.println(strEvent.substring(10));
					} else if(strings[0].equals("ErrorMsgQuit")) {
						System.err.println(strEvent.substring(14));
						throw new OperationCanceledException();
					} else if(strings[0].equals("HeapProgress")) {
						// A line such as "HeapProgress 25" adds 25 work units to the monitor.
						monitor.worked(Integer.parseInt(strings[1]));
					}
				}

				// <agentDestroy also starts with '<', so it is loaded as an event before reading
				// stops.
				if(strEvent.startsWith("<agentDestroy"))
					break;
			}

			br.close();
			s.close();
			ss.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			// proc is still null if the failure happened before the process was started.
			if (proc != null)
				proc.destroy();
			if (br != null)
				br.close();
			if (s != null)
				s.close();
			if (ss != null)
				ss.close();
			throw ioe;
		} 
		catch (OperationCanceledException e) {
			proc.destroy();
			br.close();
			s.close();
			ss.close();
			throw e;
		}

		// The collection mode switched above is restored only when run completes without an
		// exception.
		if(originalCMode != null)
			context.setCollectionMode(originalCMode);
	}

	/**
	 * Checks the reader every 100 ms. After 5 empty checks (about half a second) it shows a
	 * waiting status, and after 500 (about 50 seconds) a not-responding status. Once data arrives
	 * after more than 5 checks it shows the reading status again. It returns only with a line, or
	 * throws once the monitor is cancelled.
	 */
	private static String waitForInput (BufferedReader br, IProgressMonitor monitor) 
		throws IOException, OperationCanceledException {
		int i = 0;
		do {
			if (br.ready()) {
				if (i > 5) // then getting data again, start displaying the status dialog
					monitor.subTask(Messages.getString("ExecuteConverter.STR_STATUS_HEAP_DUMP_IMPORT_READING")); //$NON-NLS-1$

				return br.readLine();
			}
			try {
				Thread.sleep (100);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;

			if (i == 5) { // approximately after 1/2 second, report waiting
				monitor.subTask(Messages.getString("ExecuteConverter.STR_CONVERTER_WAITING")); //$NON-NLS-1$
			}
			if (i == 500) {
				monitor.subTask(Messages.getString("ExecuteConverter.STR_CONVERTER_NOT_RESPONDING")); //$NON-NLS-1$
			}
		} while (! monitor.isCanceled());

		throw new OperationCanceledException();
	}

}
