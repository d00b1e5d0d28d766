/*
 * Converts an SVC heap dump into XML fragments by way of XMLFragGenerator, sending them to a file
 * or a local socket picked at construction. The output methods each turn one class, object or
 * reference from the dump into one fragment per item, tagged with heapId. process checks the file,
 * writes the option and heap-dump definition fragments, then runs the inherited super.process
 * between progress markers of 25 and 75. main parses the arguments, builds the converter and calls
 * the inherited doit.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.jvm.svcdump.Dump;
import com.ibm.jvm.svcdump.HeapClass;
import com.ibm.jvm.svcdump.HeapObject;
import com.ibm.leakbot.heapdump.SVCHeapdumpToLeakbot;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;

public class SVCHeapdumpToLeakbotXML extends SVCHeapdumpToLeakbot{
	/**
	 * When true, process writes only the heap-dump definition and the footer, with no class,
	 * object or reference fragments.
	 */
	private boolean abbrvHeapDump = false;
	/**
	 * A value of 0 is replaced by 1 when process runs, so every fragment written after that
	 * carries a heap id of at least 1.
	 */
	private int heapId = 0;
	private PrintStream _errOut = null;
	private ConverterArgs argsParser;
	
	
	
	public SVCHeapdumpToLeakbotXML(ConverterArgs args) throws IOException {
		super(args.getOutName());
		this.argsParser = args;
		abbrvHeapDump = args.isAbbrv();
		heapId = args.getHeapID();
		// setUp must run here, before any output method, because it sets the streams that out()
		// and err() return.
		setUp(args.getOutName(), args.getErrName(), args.getPort());
	}
	
	public void outputTraceHeader() {
		if (argsParser.isXML()) {
			Random r = new Random();
			// A PID of 0 means none was given, so a random id from 1000 to 7999 is used instead;
			// for example nextInt returning 42 gives 1042.
			XMLFragGenerator.GenerateHeader(out(), 
					(argsParser.getPID() == 0)?(1000 + (new Random().nextInt(7000))):argsParser.getPID(),
					argsParser.getNodeName(),
					argsParser.getNodeIpAddress(),
					argsParser.getNodeRuntimeId(),
					argsParser.getProcessName(),
					argsParser.getProcessRuntimeId(),
					argsParser.getAgentRuntimeId());
		}
	}
	

	public void outputGenerationMarker() {
		XMLFragGenerator.GenerateFooter(out());
	}

	public void outputClassDef(HeapClass heapClass) {
		XMLFragGenerator.GenerateClassDef(out(), 0, //context 
				heapClass.getName(), //class name (fully qualified) 
				"", //no source file
				heapClass.getAddress(), //class definition
				0); //size	
	}

	public void outputObjectDef(HeapClass heapClass, HeapObject heapObject) {
		// The fifth argument to GenerateObjAlloc is the array flag: 1 for primitive and array
		// classes, 0 for ordinary objects.
		if(heapClass.isPrimitive()) {
			//primitives are given the generated primitive class id
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 
					0,
					heapObject.getAddress(), //object address
					XMLFragGenerator.GetPrimitiveClassId(heapClass.getName()), //class definition
					1, 
					heapObject.getChunkSize(),
					heapId);
		} else if(heapClass.isArray()) {		
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 
					0,
					heapObject.getAddress(), //object address
					heapClass.getAddress(), //class definition
					1, 
					heapObject.getChunkSize(),
					heapId);
		} else {
			Dump.hex(heapClass.getAddress());
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 
					0,
					heapObject.getAddress(), //object address
					heapClass.getAddress(), //class definition
					0, 
					heapObject.getChunkSize(),
					heapId);
		}
	}
	
	public void outputClassRef(HeapObject ownerObject, HeapClass heapClass, int fieldIndex, String fieldName, HeapObject targetObject) {
		// Class references are written exactly like object references.
		outputObjectRef(ownerObject, heapClass, fieldIndex, fieldName, targetObject);
	}
	
	public void outputObjectRef(HeapObject ownerObject, HeapClass heapClass, int fieldIndex, String fieldName, HeapObject targetObject) {
		XMLFragGenerator.GenerateObjReference(out(), 
				ownerObject.getAddress(), //ownerobject
				targetObject.getAddress(), //target object
				fieldIndex, //relative field id, may need to map this to reference id
				heapClass.getAddress(),  //class type
				heapId);
	}

	
	public void outputArrayRef(HeapObject ownerObject, HeapClass heapClass, HeapObject[] elements) {
		int ownerAddress = ownerObject.getAddress();
		for (int i = 0; i < elements.length; ++i) {
			Dump.hex(elements[i].getAddress());
			// One array reference is written per element, with its position in elements as the
			// index; an empty array writes nothing.
			XMLFragGenerator.GenerateArrayObjReference(out(), 
					ownerAddress, //ownerobject
					elements[i].getAddress(), //target object
					i, //array index
					heapClass.getAddress(),  //class type
					heapId);
		}
	}

	public void process(boolean getStatuses, String filename) throws IOException {
		
		String[] input = new String[1];
		String filename_out = null;
		input[0] = filename; 
		String strErrMsg;
		
		// A file that fails the format check stops processing before any fragment reaches the
		// output.
		if ((strErrMsg = checkFileFormat(filename)) != null) {
			XMLFragGenerator.PrintErrorMsgQuit(err(), strErrMsg);
			return;
		}
		
		heapId = (heapId == 0)?1:heapId;
		XMLFragGenerator.GenerateOptionValue(out(), 
				"HEAP_FILE_SOURCE", "IMPORT");
		
		XMLFragGenerator.GenerateOptionValue(out(), 
				"HEAP_FILE_TYPE", "svc");
			
		// In full mode the primitive class definitions come before the heap dump walk, so objects
		// that use a primitive class id point at classes already defined.
		if (!abbrvHeapDump) {
			XMLFragGenerator.GeneratePrimitiveClassDefs(out());
			XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, filename);
			XMLFragGenerator.GenerateControlProgress(out(), 25);
			super.process(getStatuses, filename);
			XMLFragGenerator.GenerateControlProgress(out(), 75);
		} else {
			XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, filename);
			outputGenerationMarker();
		}
	}
	

	/**
	 * Checks whether the file is a supported SVC dump.
	 * 
	 * @param fileName heapdump file to check.
	 * @return an error message if the file is not supported, otherwise null
	 */
	String checkFileFormat(String fileName) {
		if (!Dump.isSupportedSource(fileName)) {
			return "File Error : File is not SVC";
		}
		return null;	
	}
	
	public void setUp(String outName, String errName, int port) throws IOException {
		// Port 0 selects file output; any other port connects to that port on the local host.
		if (port == 0) {
			setOutputFile(outName);
			setErrorFile(errName);
		} else {
			Socket dispatchSocket = null;
	
			String serverName = InetAddress.getLocalHost().getHostName();
			try {
				dispatchSocket = new Socket(serverName, port);
				// Errors go to the same socket stream as the output, so one connection carries
				// both.
				_out = new PrintStream(new BufferedOutputStream(dispatchSocket.getOutputStream()), false, "UTF-8");
				_errOut = _out;
			} catch (UnknownHostException e) {
				if ((errName == null) || errName.equals("")) {
					errName = "err.txt";
				}
				// _errOut is still null at this point, so an error file is opened first,
				// defaulting to "err.txt", and only then is the message written to it.
				setErrorFile(errName);
				XMLFragGenerator.PrintErrorMsg(_errOut, "Don't know about host: " + serverName); 				
				System.exit(1);
			} catch (IOException e) {
				if ((errName == null) || errName.equals("")) {
					errName = "err.txt";
				}
				setErrorFile(errName);
				XMLFragGenerator.PrintErrorMsg(_errOut, "Couldn't get I/O for the connection to: " + serverName);
				System.exit(1);
			}
			
		}
	}
	public PrintStream err() {
		return _errOut;
	}

	public void setErrorFile(String filename) {
		// A null or empty name means System.err. If the file cannot be opened, _errOut keeps its
		// previous value, or becomes System.err if it has none.
		if ((filename == null) || filename.equals("")) {
			_errOut = System.err;
			return;
		}
		try {
			_errOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
		} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (_errOut == null) {
					_errOut = System.err;
				}
		}
	}

	
	/** Converts the heapdump file given in the arguments.
	 * @param argv command line arguments
	 */
	public static void main(String[] argv) {
		try {
			boolean getStatuses = true;
			String file = null;
			ConverterArgs argsParser = null;
			try {
				// A failure to parse the arguments exits with status 1; any later exception exits
				// with status 2.
				argsParser = new ConverterArgs(argv);
				file = argsParser.getFile();
			} catch (Exception ex1) {
				System.err.println("Could not parse arguments, exiting");
				System.exit(1);
			}

			SVCHeapdumpToLeakbotXML converter = new SVCHeapdumpToLeakbotXML(argsParser);
			converter.doit(getStatuses, file);
			return;
		} catch(Exception e) {
			System.err.println("Got an error: " + e);
			System.exit(2);
		}
				
	}

}
