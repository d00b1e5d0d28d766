/*
 * Converts an IBM text heap dump into an XML event stream, written through XMLFragGenerator to a
 * file or a local TCP socket. process makes four ordered passes over the input with onePass. The
 * class pass records class-name mappings and the id of java/lang/Class. The object pass writes
 * allocations, and the reference pass writes reference elements while counting edges and tracking
 * the converted-id range. The roots pass refills the shared fromTo array from the same references,
 * and its finish step runs strongly-connected-component processing that writes GC roots. The
 * passes share state through the outer fields minRef, maxRef, edgeCount, objectCount and fromTo,
 * so they must run in this order.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpConverter;
import com.ibm.leakbot.heapdump.AbstractHeapdumpProcessor;
import com.ibm.leakbot.heapdump.IBMHeapdumpToLeakbot;
import com.ibm.leakbot.heapdump.RootConstants;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.HeapDumpFormatDetector;
import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.Marks;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.SCCRootsProcessing;
import com.ibm.leakbot.heapdump.util.TableMap;
import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Converts an IBM heap dump to XML.
 */
public class IBMHeapdumpToXML extends IBMHeapdumpToLeakbot
{

	/**
	 * When true, process only checks the input file and writes the heap dump definition and
	 * footer, with no class, object or reference passes.
	 */
	private boolean abbrvHeapDump;
	/**
	 * Taken from the arguments; a value of 0 is replaced by 1 in process.
	 */
	private int heapId = 0;
	private long maxProgress;
	private long bytesRead;

	/**
	 * Destination for error messages returned by err(); set by setUp or setErrorFile, and it is
	 * the same stream as _out in socket mode.
	 */
	private PrintStream _errOut = null;

	private ConverterArgs argsParser = null;

	/**
	 * Running minimum and maximum of RefConverter-converted ids seen in the reference pass. They
	 * start at the opposite extremes so the first id sets both, and together they bound the
	 * BitMarks built in ProcessRoots.finish.
	 */
	private int minRef = Integer.MAX_VALUE;
	private int maxRef = Integer.MIN_VALUE;
	/**
	 * Incremented once per non-zero reference in the ProcessXMLRefs pass, then used by
	 * ProcessRoots to size fromTo and counted back down as slots are filled. For example, 3
	 * references give edgeCount 3, a fromTo of length 4, and slots 2, 1 and 0 filled in that
	 * order.
	 */
	private int edgeCount = 0;
	/**
	 * One long per edge, packed from (from, to) by IntPair.makeKeyValue, followed by one end
	 * marker; it is set to null at the end of ProcessRoots.finish.
	 */
	private long[] fromTo;
	/**
	 * Filled by ProcessSCCRoots.gatherComponents with the converted ids of the roots found.
	 */
	private final IntHashSet rootSet = new IntHashSet(0.8f, 5);
	/**
	 * Incremented for each array and instance header handled by a ProcessXMLRefs handler; it is
	 * only printed as a diagnostic.
	 */
	private int objectCount = 0;
	
	private static final int bufferSize = 65536;

	/**
	 * setUp chooses the output: the named file when the port is 0, otherwise a socket to the local
	 * host on that port.
	 */
	public IBMHeapdumpToXML(ConverterArgs aryArgs)
	throws IOException
	{
		super(aryArgs.getOutName());
		setUp(aryArgs.getOutName(), aryArgs.getErrName(),aryArgs.getPort());
		abbrvHeapDump = aryArgs.isAbbrv();
		heapId = aryArgs.getHeapID();
		argsParser = aryArgs;
		
	}

	/**
	 * Writes nothing unless the arguments select XML output.
	 */
	public void outputTraceHeader() {
		if (argsParser.isXML()) {
			int pid = 0;
			// a random process id is used when none was given
			Random random = new Random();
			// A PID of 0 means none was given, and the pid is then picked from 1000 to 7999.
			if (argsParser.getPID() == 0) {
				pid = 1000 + random.nextInt(7000);
			} else {
				pid = argsParser.getPID();
			}
			XMLFragGenerator.GenerateHeader(out(), pid, argsParser
					.getNodeName(), argsParser.getNodeIpAddress(), argsParser
					.getNodeRuntimeId(), argsParser.getProcessName(), argsParser
					.getProcessRuntimeId(), argsParser.getAgentRuntimeId());
		}
	}

	/**
	 * process calls this at the end of both the abbreviated and the full path, but not when the
	 * format check fails.
	 */
	public void outputGenerationMarker() {
		XMLFragGenerator.GenerateFooter(out());
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.leakbot.heapdump.IBMHeapdumpToLeakbot#process(boolean, java.lang.String)
	 */
	public void process(boolean inputKnownGood, String iterationLabel) throws java.lang.Exception {
		String errorMsg = null;

		// The format check runs only in abbreviated mode. On failure, the error message becomes
		// the whole output and no footer is written.
		if (abbrvHeapDump) { 
			errorMsg = checkFileFormat(iterationLabel); 
			if (null != errorMsg) {
				//if the file has an error store the error message in the XML
				XMLFragGenerator.PrintErrorMsgQuit(out(), errorMsg);
				return;
			}
		}	
		
		// Heap id 0 stands for no id given, so the written heap id is at least 1 here.
		if (heapId == 0) {
			heapId = 1;
		}
		XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_TYPE", "ibm");
		XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_SOURCE", "IMPORT");


		// Abbreviated output stops after the heap dump definition and footer.
		if (abbrvHeapDump) {
			XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, iterationLabel);
			outputGenerationMarker();
			return;
		}

		// Primitive class definitions are written before the heap dump definition and before any
		// pass, ahead of the allocations that use primitive class ids.
		XMLFragGenerator.GeneratePrimitiveClassDefs(out());

		XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, iterationLabel);
		ProcessXMLClasses processClasses = new ProcessXMLClasses();
		onePass(iterationLabel, processClasses);
		// The java/lang/Class id must be taken from the class pass before the reference pass,
		// which uses it as the class of every class-object allocation.
		long classObjectId = processClasses.getClassObjectId();
		processClasses = null;
		onePass(iterationLabel, new ProcessXMLObjects(heapId));
		onePass(iterationLabel, new ProcessXMLRefs(heapId, classObjectId));
		// The ProcessRoots constructor runs only after the reference pass has finished, because it
		// reads edgeCount to size fromTo.
		onePass(iterationLabel, new ProcessRoots(heapId));
		outputGenerationMarker();

	}
	
	
	/**
	 * Class pass: maps each class name to its OID so that lookupClassId works in the later passes,
	 * writes a class definition, and remembers the hex id of java/lang/Class.
	 */
	public class ProcessXMLClasses extends
	IBMHeapdumpToLeakbot.ProcessClasses {
		long classObjectId = 0;
		
		public ProcessXMLClasses() {
			super();
			
		}

		/**
		 * Address tokens are hexadecimal after "0x". For example, "0x0x1a2b" becomes "0x1a2b", and
		 * substring(2) then gives "1a2b", which is 6699.
		 */
		protected void handleClass(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID classOID = _OIDFactory.parseOID(token);
			long classID = Long.parseLong(token.substring(2), 16);
			String bracketToken = mst.nextToken();

			// token - as an example - "[3]"
			int lineNum = Integer.parseInt(bracketToken.substring(1,
					bracketToken.length() - 1));

			// Skips the single token between the bracketed number and the class name.
			mst.nextToken();
			String className = mst.nextToken();

			setClassNameMapping(className, classOID);
			if (className.equals("java/lang/Class")) {
					classObjectId = classID;		
			}			
			// An id inside the primitive range is reported, but the class definition is still
			// written.
			if (classID < XMLFragGenerator.PRIMITIVE_END) {
				XMLFragGenerator.PrintErrorMsg(out(), "Duplicate class Id");
			}

			XMLFragGenerator.GenerateClassDef(out(), 0, className, "", classID, 0);
			// Routes the next line to handleRefs, which ignores class references in this pass and
			// resets the state.
			_currentState = STATE_CLASS_REFS;
			_refs.reinit(classOID);
		}

		protected void handleRefs(MyStringTokenizer mst) {
			_currentState = STATE_UNDEFINED;
		}

		public long getClassObjectId() {
			return classObjectId;
		}
	}
	
	/**
	 * 
	 *         This class is used to generate objects section of the heap dump.
	 */
	class ProcessXMLObjects extends IBMHeapdumpToLeakbot.ProcessObjects {

		int heapId = 0;

		public ProcessXMLObjects(int heapId) {
			super();
			this.heapId = heapId;
		}

		/**
		 * The first matching branch wins, so the "] " catch-all must stay last. Searching from
		 * index 2 skips the leading "0x", and class lines are rejected because this pass writes no
		 * class objects.
		 */
		public boolean interestedIn(String line) {
			if (line.indexOf("] class", 2) != -1) {

				return false;
			} else if (line.indexOf("] primitive array", 2) != -1
					|| line.indexOf("[]", 2) != -1) {
				_currentState = STATE_ARRAY_OF_PRIMITIVES;
				return true;
			} else if (line.indexOf("] array of", 2) != -1) {
				_currentState = STATE_ARRAY_OF_OBJECTS;
				return true;
			} else if (line.indexOf("] ", 2) != -1) {
				_currentState = STATE_INSTANCE;
				return true;
			}
			_currentState = STATE_UNDEFINED;
			return false;
		}

		public void dispatch(MyStringTokenizer mst) throws IOException {

			switch (_currentState) {
			case STATE_ARRAY_OF_PRIMITIVES:
				handleArrayOfPrimitives(mst);
				break;
			case STATE_ARRAY_OF_OBJECTS:
				handleArrayOfObjects(mst);
				break;
			case STATE_INSTANCE:
				handleInstance(mst);
				break;
			default:
				break;
			}
		}

		/**
		 * The type token is cut by two characters, so "int[]" gives "int", while the word
		 * "primitive" gives "unknown". Arrays pass 1 after the class id where instances pass 0.
		 */
		protected void handleArrayOfPrimitives(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID objOID = _OIDFactory.parseOID(token);
			long objId = Long.parseLong(token.substring(2), 16);
			token = mst.nextToken();

			// token - as an example - "[3]"
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			token = mst.nextToken();
			String primitiveTypeName;
			if (token.equals("primitive")) {
				primitiveTypeName = "unknown";
			} else {
				primitiveTypeName = token.substring(0, token.length() - 2);

			}
			long primitiveTypeId = XMLFragGenerator.GetPrimitiveClassId(primitiveTypeName);
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, objId, primitiveTypeId, 1, lineNum,
					heapId);

		}

		/**
		 * The element class name is resolved through the mappings made in the class pass. An
		 * unresolved name is reported to err() and the class id stays -1.
		 */
		protected void handleArrayOfObjects(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			long objectId = Long.parseLong(token.substring(2), 16);

		    AbstractHeapdumpConverter.OID objOID = _OIDFactory.parseOID(token);
			token = mst.nextToken();

			// token - as an example - "[3]"
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			
			mst.nextToken(); // array
			mst.nextToken(); // of

			String arrayType = mst.nextToken(); // array type
			AbstractHeapdumpConverter.Identifier arrayTypeId = lookupClassId(arrayType);
			long classId = -1;
			if (arrayTypeId.toString().equals("unknown")) {
				XMLFragGenerator.PrintErrorMsg(err(), "class Name :" + arrayType
						+ "not defined");
			} else {
				classId = Long.parseLong(arrayTypeId.toString(), 16);
			}
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, objectId, classId, 1, lineNum, heapId);
			
			// Hands the following reference line to the base class's array-reference handling.
			_currentState = STATE_REFS;
			_arrayRefs.reinit(objOID);
			_currentRefs = _arrayRefs;
		}

		/**
		 * Same layout as the array handlers: address, bracketed number, then class name, written
		 * with class id -1 when the name is unresolved.
		 */
		protected void handleInstance(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID objOID = _OIDFactory.parseOID(token);
			long objectId = Long.parseLong(token.substring(2), 16);

			token = mst.nextToken();
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			token = mst.nextToken();
			AbstractHeapdumpConverter.Identifier classNameId = lookupClassId(token);
			long classId = -1;
			if (classNameId.toString().equals("unknown")) {
				XMLFragGenerator.PrintErrorMsg(err(), "class Name :" + token
						+ "not defined");
			} else {
				classId = Long.parseLong(classNameId.toString(), 16);
			}
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, objectId, classId, 0, lineNum,
					heapId);
			_currentState = STATE_REFS;
			_instanceRefs.reinit(objOID);
			_currentRefs = _instanceRefs;
		}
	}
	
	/**
	 * Reference pass: each header line sets ownerId and classId, and the next non-comment line
	 * lists that owner's references as hex addresses. It writes one reference element per non-zero
	 * address, counts edges, tracks the converted-id range and writes an allocation for each class
	 * object.
	 */
	class ProcessXMLRefs implements AbstractHeapdumpProcessor.EventHandler {
		public ProcessXMLRefs(int heapId, long classObjectId) {
			super();
			this.heapId = heapId;
			this.classObjectId = classObjectId;
		}
		
		/**
		 * The cast keeps only the low 32 bits of the id before conversion, and the same cast is
		 * used again in ProcessRoots.
		 */
		protected void computeMinandMaxRef(long id) {
			int converted = RefConverter.convert((int) id);
			minRef = Math.min(minRef, converted);
			maxRef = Math.max(maxRef, converted);
		}

		/**
		 * Header lines begin with "0x" and reset ownerId and classId before the matching handler
		 * sets them again.
		 */
		public boolean interestedIn(String line) {
			if (line.charAt(0) == '0' && line.charAt(1) == 'x') {
				if (line.indexOf("] class", 2) != -1) {
					_currentState = STATE_CLASS;
					classId = 0L;
					ownerId = 0l;
					return true;
				} else if (line.indexOf("] primitive array", 2) != -1
						|| line.indexOf("[]", 2) != -1) {
					_currentState = STATE_ARRAY_PRIM;
					classId = 0L;					
					ownerId = 0l;
					return true;
				} else if (line.indexOf("] array of", 2) != -1) {
					_currentState = STATE_ARRAY_OBJS;
					classId = 0L;
					ownerId = 0l;
					return true;
				} else if (line.indexOf("] ", 2) != -1) {
					_currentState = STATE_INSTANCE;
					classId = 0L;
					ownerId = 0l;
					return true;
				}			
				//no interesting refs found.
				_currentState = STATE_UNDEFINED;
				return false;
			}
		    // A non-header line is taken only while a *_REFS state is pending (a value above
		    // STATE_INSTANCE) and the line does not start with '/'. Because every refs handler
		    // resets the state, only the first such line after a header is read.
		    return ((_currentState > STATE_INSTANCE) && (line.charAt(0) != '/'));
		}

		public void finish() throws Exception {
		}

		public void dispatch(MyStringTokenizer mst) throws IOException {

			switch (_currentState) {
			case STATE_UNDEFINED:
				handleUndef(mst);
				break;
			case STATE_CLASS:
				handleClass(mst);
				break;
			case STATE_ARRAY_PRIM:
				handleArrayOfPrimitives(mst);
				break;
			case STATE_ARRAY_OBJS:
				handleArrayOfObjects(mst);
				break;
			case STATE_INSTANCE:
				handleInstance(mst);
				break;
			case STATE_CLASS_REFS:
			case STATE_INST_REFS:
				handleRefs(mst);
				break;
			case STATE_ARR_REFS:
				handleArrayRefs(mst);
				break;
			default:
				break;
			}
		}

		void handleUndef(MyStringTokenizer mst) {
			// process nothing
		}

		/**
		 * ownerId 0 is left out of the min/max range, but its class-object allocation is still
		 * written.
		 */
		void handleClass(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID ownerOID = _OIDFactory.parseOID(token);
			ownerId = Long.parseLong(token.substring(2), 16);

			token = mst.nextToken();
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			String className = mst.nextToken();
			className = mst.nextToken();
			
			if (ownerId != 0l) {
				computeMinandMaxRef(ownerId);
			}
			_currentState = STATE_CLASS_REFS;
			printGenerateObjAllocForClassObjects(ownerId);


		}
		
		/**
		 * Hook that ProcessRoots overrides to do nothing, so class objects are written once.
		 */
		protected void printGenerateObjAllocForClassObjects(long ownerId){
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, ownerId, classObjectId, 0, 0,
					heapId);
		}

		/**
		 * classId becomes the primitive class id and is attached to every reference from this
		 * array.
		 */
		void handleArrayOfPrimitives(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID ownerOID = _OIDFactory.parseOID(token);
			ownerId = Long.parseLong(token.substring(2), 16);
			token = mst.nextToken();
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			token = mst.nextToken();
			String primitiveTypeName;
			if (token.equals("primitive")) {
				primitiveTypeName = "unknown";
			} else {
				primitiveTypeName = token.substring(0, token.length() - 2);

			}
			computeMinandMaxRef(ownerId);
			++objectCount;			
			classId = XMLFragGenerator.GetPrimitiveClassId(primitiveTypeName);
			_currentState = STATE_ARR_REFS;
		}
		
		void handleArrayOfObjects(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			ownerId = Long.parseLong(token.substring(2), 16);
			AbstractHeapdumpConverter.OID oid = _OIDFactory.parseOID(token);
			token = mst.nextToken();
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			mst.nextToken(); // array
			mst.nextToken(); // of

			String arrayType = mst.nextToken(); // array type
			AbstractHeapdumpConverter.Identifier arrayTypeId = lookupClassId(arrayType);

			// An unresolved element type gives classId 0 here, where the object pass uses -1.
			if (arrayTypeId.toString().equals("unknown")) {
				classId = 0L;
			} else {
				classId = Long.parseLong(arrayTypeId.toString(),
						16);
			}
			computeMinandMaxRef(ownerId);
			++objectCount;			
			_currentState = STATE_ARR_REFS;
		}
		
		void handleInstance(MyStringTokenizer mst) {
			String token = mst.nextToken();
			if (token.startsWith("0x0x"))
				token = token.substring(2); // strip a doubled "0x" prefix
			AbstractHeapdumpConverter.OID ownerOID = _OIDFactory.parseOID(token);
			ownerId = Long.parseLong(token.substring(2), 16);

			token = mst.nextToken();
			int lineNum = Integer.parseInt(token.substring(1,
					token.length() - 1));
			token = mst.nextToken();
			AbstractHeapdumpConverter.Identifier classNameId = lookupClassId(token);

			if (classNameId.toString().equals("unknown")) {
				classId = 0l;
			} else {
				classId = Long.parseLong(classNameId.toString(), 16);
			}
			computeMinandMaxRef(ownerId);
			++objectCount;			
			_currentState = STATE_INST_REFS;
		}
		
		/**
		 * Each token is parsed as hex after its "0x" prefix. Zero addresses are skipped, and the
		 * rest raise edgeCount. For example, "0x10 0x0 0x20" adds 2 edges.
		 */
		void handleRefs(MyStringTokenizer mst) {
			long refOwnerId;
			while (mst.hasMoreTokens()) {
				String refAddr = mst.nextToken();
				refOwnerId = Long.parseLong(refAddr.substring(2), 16);

				if (refOwnerId != 0l) {
					computeMinandMaxRef(refOwnerId);
					++edgeCount;
					XMLFragGenerator.GenerateObjReference(out(), ownerId, refOwnerId, 0, classId, heapId);
				}
			}
			_currentState = STATE_UNDEFINED;
		}
		
		/**
		 * Zero addresses are skipped, and each written reference takes the next arrayOffset,
		 * starting from 0 on every line.
		 */
		void handleArrayRefs(MyStringTokenizer mst) {
			long refOwnerId;
			int arrayOffset = 0;
			while (mst.hasMoreTokens()) {
				String refAddr = mst.nextToken();
				refOwnerId = Long.parseLong(refAddr.substring(2), 16);
				if (refOwnerId != 0l) {
					computeMinandMaxRef(refOwnerId);
					++edgeCount;
					XMLFragGenerator.GenerateArrayObjReference(out(), ownerId,refOwnerId,arrayOffset++, classId, heapId);
				}
			}
			_currentState = STATE_UNDEFINED;
		}

		/**
		 * The numeric order matters: interestedIn treats any value above STATE_INSTANCE as a
		 * pending reference line.
		 */
		byte _currentState = STATE_UNDEFINED;
		
		static final byte STATE_UNDEFINED = 0;
		static final byte STATE_CLASS = 1;
		static final byte STATE_ARRAY_PRIM = 2;
		static final byte STATE_ARRAY_OBJS = 3;
		static final byte STATE_INSTANCE = 4;
		static final byte STATE_CLASS_REFS = 5;
		static final byte STATE_INST_REFS = 6;
		static final byte STATE_ARR_REFS = 7;
		/**
		 * Set by the header handlers and read by the reference handlers on the next line.
		 */
		long ownerId = 0L;
		long classId = 0L;
		int heapId = 1;
		long classObjectId = 0L;
	}
	
	/**
	 * Takes a file path and returns null when the file is usable, or an error message otherwise.
	 * The 30-byte read only detects an empty file, and the format detector opens the file again by
	 * name. The return inside the try still closes the stream through finally.
	 */
	String checkFileFormat(String inputFileName) {
		
		byte[] magicBuffer = new byte[30];

		InputStream is = null;		
		String retVal = null;
		
		try {
			is = new FileInputStream(inputFileName);
			int bytesRead = is.read(magicBuffer);
			
			if (bytesRead <= 0) {
				return "File Error : File is empty";
			}
			
			HeapDumpFormatDetector hdfd = new HeapDumpFormatDetector(inputFileName);
			//Reject non-IBM files
			if (!(hdfd.getFormat() != HeapDumpFormatDetector.UNKNOWN_HEAP_DUMP_FORMAT)) {
				retVal = "File Error : File is not IBM";
			}
			
		} catch (FileNotFoundException e) {
			retVal = "File Error : Error opening file";
	    } catch (IOException e) {
	    	retVal = "File Error : Error opening file";
	    } finally {
			
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	    }
		
		return retVal;
	}



	/**
	 * The last argument is the input file. Exit status 1 means argument parsing failed, and 2
	 * means any later exception.
	 */
	public static void main(final String[] args) {
		ConverterArgs conParser = null;
		String inputFileNames = null;
		try {
			boolean inputIsValid = true;
			
			try{
				conParser = new ConverterArgs(args);
				conParser.getFile();
			}catch(Exception e){
				System.err.println("Could not parse arguments, exiting");
				System.exit(1);
			}
			inputFileNames = args[args.length - 1];
			IBMHeapdumpToXML idtoXML = new IBMHeapdumpToXML(conParser);
			idtoXML.doit(inputIsValid, inputFileNames);
		} catch (final Exception ex) {
			System.err.println("Got an error: " + ex);
			System.exit(2);
		}
	}

	/**
	 * Port 0 writes to the named output and error files. Otherwise it connects to the local host
	 * name on that port and sends output and errors over one UTF-8 stream. A connection failure
	 * writes a message to the error file (err.txt when none is named) and exits with status 1.
	 */
	public void setUp(String outputFileName, String errorFileName,int streamPort)
			throws IOException {
		if (streamPort == 0) {
			// output to the output file
			setOutputFile(outputFileName);
			this.setErrorFile(errorFileName);
		} else {
			// output to the port (tcp/ip socket server)
			Socket outputSocket = null;
			String hostName = InetAddress.getLocalHost().getHostName();

			try {

				outputSocket = new Socket(hostName, streamPort);
				java.io.OutputStream outputSocketStream = outputSocket
						.getOutputStream();
			
				// Autoflush is off, so bytes reach the socket only when the buffered stream is
				// flushed or closed.
				_out = new PrintStream(new BufferedOutputStream(outputSocketStream), false, "UTF-8");

				_errOut = _out;
			} catch (UnknownHostException e) {
				// report the error and quit
				if (errorFileName == null || errorFileName.equals("")) {
					errorFileName = "err.txt";
				}
				this.setErrorFile(errorFileName);
				XMLFragGenerator
						.PrintErrorMsg(_errOut, "Don't know about host: " + hostName);
				System.exit(1);
			} catch (IOException e) {
				// report the error and quit
				if (errorFileName == null || errorFileName.equals("")) {
					errorFileName = "err.txt";
				}
				this.setErrorFile(errorFileName);
				XMLFragGenerator
						.PrintErrorMsg(_errOut, "Couldn't get I/O for the connection to: "
								+ hostName);
				System.exit(1);
			}
		}
	}

	public void setErrorFile(String errorfilename) {
		PrintStream stream = null;
		// A null or empty name sends errors to System.err. If the file cannot be opened, the
		// previous error stream is kept, or System.err if there is none.
		if (errorfilename != null && !errorfilename.equals("")){
		try {
			stream = new PrintStream(new BufferedOutputStream(new FileOutputStream(errorfilename)));
			_errOut = stream;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (_errOut == null) {
				_errOut = System.err;
			}
		}
		} else {
			_errOut = System.err;
		}
	}
	
	/**
	 * May return System.err, depending on how setErrorFile resolved the name.
	 */
	public PrintStream err() {
		return _errOut;
	}

	/**
	 * Roots pass: reuses the ProcessXMLRefs parsing to walk the same references again. It stores
	 * each one in fromTo instead of writing it, and finish then derives the roots.
	 */
	public class ProcessRoots extends ProcessXMLRefs implements
			RootConstants {

		public ProcessRoots(int heapId) {
			super(heapId, 0L);
			// edgeCount here is the total counted by the completed reference pass.
			edgeCountWithRoots = edgeCount;
			fromTo = new long[edgeCount + 1];
			// end marker after the last edge
			fromTo[edgeCount] = 0x7FFFFFFF7FFFFFFFL;
		}
		
		protected void printGenerateObjAllocForClassObjects(long ownerId){
			// class objects are only emitted by ProcessXMLRefs
		}

		/**
		 * Both overrides store edges instead of writing reference elements.
		 */
		protected void handleRefs(MyStringTokenizer mst) {
			processRefs(mst);
		}

		protected void handleArrayRefs(MyStringTokenizer mst) {
			processRefs(mst);		
		}
		
		/**
		 * Fills fromTo from the top down. With edgeCount 3, the first non-zero reference goes into
		 * fromTo[2] and the third into fromTo[0].
		 */
		void processRefs(MyStringTokenizer mst) {
			long refOwnerId;
			int from, to;
			while (mst.hasMoreTokens()) {
				String refAddr = mst.nextToken();
				refOwnerId = Long.parseLong(refAddr.substring(2), 16);
				// Edges are written top-down, one slot per non-zero reference. This pass and the
				// ProcessXMLRefs pass count non-zero ids with the same long comparison.
				if (refOwnerId != 0l) {
					--edgeCount;
					to = RefConverter.convert((int) refOwnerId);
					from = RefConverter.convert((int) ownerId);
					fromTo[edgeCount] = IntPair.makeKeyValue(from, to);

				}
			}
			_currentState = STATE_UNDEFINED;
		}

		/**
		 * The steps run in order: order edges (which returns the node count), number nodes in post
		 * order, reverse every edge, then gather components, which emits roots through
		 * ProcessSCCRoots.addRoot. visited is cleared before each traversal that reuses it.
		 */
		public void finish() throws Exception {

			stepEnd();
			
			System.err.println("\t\t|- edge count: "+edgeCount);

			// The range minRef..maxRef from the reference pass covers every converted id stored in
			// fromTo.
			visited = new BitMarks(minRef,maxRef);
			final ProcessSCCRoots prc = new ProcessSCCRoots(visited, fromTo, heapId);
			stepStart("ordering edges");
			final int nodes = prc.orderEdges();
			stepEnd();
			
			System.err.println("\t\t|- ObjectCount/NodeCount : "+objectCount+"/"+nodes);

			/*
			 * Setup the postNumber array
			 */
			postNumber = new int[nodes];
			stepStart("post order numbering");
			visited.clear();
			prc.postOrderNodes(postNumber);
			stepEnd();
			/*
			 * Before iteration, swap each element of fromTo, so it is actually
			 * 'toFrom'
			 */
			stepStart("reversing edges");
			// After this, each element is packed as (to, from) for the gathering step.
			TableMap.swapAll(fromTo);
			stepEnd();
			/*
			 * Gather the roots. Free up memory as we are done.
			 */
			stepStart("gathering groups");
			visited.clear();
			prc
					.gatherComponents(minRef, maxRef,
							rootSet);
			// Drops the large arrays once the roots have been written.
			postNumber = null;
			IBMHeapdumpToXML.this.fromTo = null;
			visited = null;
			stepEnd();
		}

		private final Parser parser = new Parser();
		private Marks visited;
		private int[] postNumber;
		private int edgeCountWithRoots;
	}
	
	/**
	 * Writes each root found by the component gathering as a GC root element, after converting it
	 * back to its heap address with RefConverter.unconvert.
	 */
	private class ProcessSCCRoots extends SCCRootsProcessing {
		
		int heapId;

		public ProcessSCCRoots(Marks visited, long[] fromTo, int heapId) {
			super(visited, fromTo);
			this.heapId = heapId;
		}

		protected void addRoot(int root) {
			super.addRoot(root);
			long idToAdd = RefConverter.unconvert(root);
			XMLFragGenerator.GenerateGCRoot(out(), 'J', idToAdd,  "0", heapId);
		}

	}
	
	/**
	 * Progress is written to System.err without a newline, and stepEnd completes the line.
	 */
	void stepStart(String stepName) {
		System.err.print("\t|- [step " + stepName + "...");
		System.err.flush();
	}

	void stepEnd() {
		System.err.println(" done");
	}
}
