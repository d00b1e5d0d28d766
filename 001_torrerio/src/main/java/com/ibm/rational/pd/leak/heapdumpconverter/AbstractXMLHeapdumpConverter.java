package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpConverter;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Heapdump converter base class for producing XML.  Adds support for
 * mapping to XML IDs and progress counting.
 * 
 * 
 */
public abstract class
AbstractXMLHeapdumpConverter
	extends AbstractHeapdumpConverter
{

	/**
	 * Map strings to class IDs
	 */
	final HashMap _mapClassNameToClassId = new HashMap();

	/**
	 * PrintStream for err output
	 */
	protected PrintStream _errOut = null;

	/**
	 * Default name of err out
	 */
	static String errFileName = "err.txt";

	/**
	 * Collection of objects
	 */
	 final ObjectCollection objCollection = new ObjectCollection();
	
	 /**
	 * Heap dump IDs, used in fields need to distinguish different heapdumps.
	 */ 
	static int heapDumpId = 0;
	 
	/**
	 * Whether output is produced in XML mode
	 */
	boolean xmlMode = false;
	
	/**
	 * Bytes for which we have read into buffers
	 */
	long bytesRead = 0;

	/**
	 * Max progress
	 */
	long maxProgress = 0;
	
	/**
	 * Create base class for converters (empty)
	 */
	AbstractXMLHeapdumpConverter(
		) 
	{
	}
	
	/**
	 * Create base class for converters using a file
	 * 
	 * @param fileName
	 * @throws IOException
	 */
	AbstractXMLHeapdumpConverter(
		String fileName
		)
		throws IOException
	{
		super(fileName);
	}
	
	/**
	 * Err out
	 *
	 * @return err out print stream
	 */
	PrintStream
	err(
		)
	{
		return _errOut;
	}

	/**
	 * Create base class for converters managing our own buffers
	 * 
	 * @param xmlModeFile
	 * @param fileName
	 * @param errFile
	 * @param port local port to send output to, or 0 to write to files
	 * @throws IOException
	 */
	AbstractXMLHeapdumpConverter(
		final boolean xmlModeFile,
		final String  fileName,
		final String  errFile,
		final int     port
		) 
		throws IOException
	{
		// Port 0 writes output and errors to files. Any other port connects to this machine's own
		// host name on that port.
		xmlMode = xmlModeFile;
		if(port == 0) {
			setOutputFile(fileName);
			setErrorFile(errFile);
		}
		else {
			Socket xmlSocket = null;

			String xmlHostName = InetAddress.getLocalHost().getHostName();
			try{ 
				xmlSocket = new java.net.Socket(xmlHostName, port);
				
				// The stream is not autoflushed, so output reaches the socket only when flushed or
				// closed. Errors share the same stream as output.
				_out = new PrintStream(new BufferedOutputStream(xmlSocket.getOutputStream()), false/*autoflush*/, "UTF-8");
				_errOut = _out;
			} 
			catch (UnknownHostException e) {
				// A null or empty name would make setErrorFile fall back to System.err, so err.txt
				// keeps the message in a file before the process exits with status 1.
				String newerrFileName = errFile;
				if (errFile == null || errFile.equals("")) {
					newerrFileName = "err.txt";
				}
				setErrorFile(newerrFileName);
				XMLFragGenerator.PrintErrorMsg( _errOut , "Don't know about host: " + xmlHostName);
				System.exit(1);
			} catch (IOException e) {
				String newerrFileName = errFile;
				if (errFile == null || errFile.equals("")) {
					newerrFileName = "err.txt";
				}
				setErrorFile(newerrFileName);
				XMLFragGenerator.PrintErrorMsg( _errOut , "Couldn't get I/O for the connection to: " + xmlHostName);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Get heapDump Id
	 * @return current heapDump Id
	 */
	public static int getHeapDumpId(
		) 
	{
		// The field is static, so the value is shared by every converter in the process.
		return heapDumpId;
	}

	/**
	 * Create err out print stream
	 *
	 * @param fileName err file name
	 */
	void
	setErrorFile(
		final String fileName
		) 
	{
		// A null or empty name sends errors to System.err.
		if(fileName == null || fileName.equals("")) {
			_errOut = System.err;
			}
		else {
			try {
				_errOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, the stack trace goes to System.err and _errOut
				// keeps its previous value, or becomes System.err if it has none.
				e.printStackTrace();
				if (_errOut == null) {
					_errOut = System.err;
				}
			}
		
		}
	}

	/**
	 * Whether XML mode is active.
	 *
	 * @return true for XML mode
	 */
	public boolean
	isXmlMode(
		)
	{
		return xmlMode;
	}

	/**
	 * Set bytes read
	 * 
	 * @param val bytes read
	 */
	public void
	setBytesRead(
		final long val
		) 
	{
		bytesRead = val;
	}

}
