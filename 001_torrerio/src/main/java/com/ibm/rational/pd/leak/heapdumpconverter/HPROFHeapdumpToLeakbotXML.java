/*
 * Converts a text-format HPROF heap dump into an XML stream built with XMLFragGenerator, reading
 * the file line by line in repeated passes. process writes the file-level options and primitive
 * class definitions. It then runs four passes in a fixed order (classes, objects, references,
 * roots), each with its own EventHandler that parses the tokenized lines it accepts. The class
 * pass must come first because it finds the id of java.lang.Class, which the reference pass needs.
 * In abbreviated mode the shared reader stays open, and the passes only skip forward from dump to
 * dump, writing one heap dump definition each. setUp sends output and errors either to files or to
 * a socket on the local host.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpProcessor;
import com.ibm.leakbot.heapdump.HPROFHeapdumpToLeakbot;
import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.Random;

public class HPROFHeapdumpToLeakbotXML extends HPROFHeapdumpToLeakbot {	
	 // import state
	 BufferedReader buffReader = null;
	 /**
	  * Size of the input in bytes, taken when the reader is opened and used only to derive
	  * maxProgress.
	  */
	 long fileLength = 0;
	 /**
	  * Line offset of the current heap dump within the file, added to the per-pass line count in
	  * error messages; only markNextHeapdump advances it.
	  */
	 long baseLinenum = 0;
	 /**
	  * Number of lines the most recent onePass consumed, including its "HEAP DUMP END" line.
	  */
	 long linesRead = 0;
	// command line options
		private String heapDumpFileName = null;
		/**
		 * When true, onePass dispatches no lines and process writes only one heap dump definition
		 * per dump.
		 */
		private boolean abbrvHeapDump;
		/**
		 * Id for the next heap dump definition; process turns 0 into 1 and adds one per dump.
		 */
		private int heapId;
	
	private PrintStream _errOut = null;
	/**
	 * Budget of parse errors to print; each failed line uses one unit whether or not it is
	 * printed.
	 */
	private int _errorThreshold = 0;
	/**
	 * Read by outputTraceHeader for process and node identity; only the ConverterArgs constructor
	 * sets it.
	 */
	private ConverterArgs argsParser;
	
	public HPROFHeapdumpToLeakbotXML() {}
	 
	public HPROFHeapdumpToLeakbotXML
	(String outName) throws IOException {
		super(outName);
	}
	 
	/**
	 * Sends output to outName and errors to errName, or both to a local socket when port is
	 * nonzero; xmlMode is not stored.
	 */
	public HPROFHeapdumpToLeakbotXML
	(boolean xmlMode, String outName, String errName, int port) throws IOException {
		super(outName);

		setUp(outName, errName, port);
	}

	public HPROFHeapdumpToLeakbotXML(ConverterArgs argsParser) throws IOException {
		super(argsParser.getOutName());
		setUp(argsParser.getOutName(), argsParser.getErrName(), argsParser.getPort());
		this.abbrvHeapDump=argsParser.isAbbrv();
		this.heapId = argsParser.getHeapID();
		this.heapDumpFileName = argsParser.getImportedHeapDumpFile();
		this.argsParser = argsParser;
	}
	
	/**
	 * Writes the trace header, filled with identity values from argsParser in XML mode, or a
	 * single 'j' line otherwise.
	 */
	public void outputTraceHeader()
	{
		if (isXmlMode()) {
			// nextInt(7000) yields 0 to 6999, so the substitute PID lies between 1000 and 7999.
			Random rand = new Random();
			// a random PID is used when none was given
			XMLFragGenerator.GenerateHeader(
					out(), 
					(argsParser.getPID() == 0)? (1000+ rand.nextInt(7000)):argsParser.getPID(), 
					argsParser.getNodeName(),
					argsParser.getNodeIpAddress(),
					argsParser.getNodeRuntimeId(),
					argsParser.getProcessName(),
					argsParser.getProcessRuntimeId(), 
					argsParser.getAgentRuntimeId());
		}
		else {
			out().println('j');
		}
	}
	
	// the reader is kept open across passes for abbreviated dumps
	protected void onePass(String aFileName, EventHandler eh)
		throws IOException,Exception
	{
	    Reader r;
	    // A null reader means the file must be opened; non-abbreviated passes always leave it
	    // null, so each of those passes starts again at the first line.
	    if (buffReader==null) {
        	r = getBaseInputReader(aFileName);
         buffReader = new BufferedReader(r);
         fileLength = (new java.io.File(aFileName)).length();
         // In abbreviated mode the reader stays open, so each later pass continues from where the
         // previous one stopped.
         // Progress is reported about every 3% of the file. For example, a 1,000,000-byte file
         // gives maxProgress 30,000.
         maxProgress = (fileLength*3)/100L;
         onePass (buffReader, eh);
         // In abbreviated mode the reader is left open so markNextHeapdump can scan on from where
         // this pass stopped.
         if (!abbrvHeapDump && buffReader != null) {
          buffReader.close();
          buffReader = null;
         }
	    } else {
	     if (!abbrvHeapDump) buffReader.reset(); 
	     onePass (buffReader, eh);
        if (!abbrvHeapDump && buffReader != null) {
	      buffReader.close();
         buffReader = null;
        }
	    }
	}
	 
	/**
	 * Emits one progress unit and restarts the count, so with the 1,000,000-byte example a report
	 * follows every 30,000 counted bytes, about 33 per full pass.
	 */
	void informProgress() {
		if (isXmlMode()) 
		{
		   XMLFragGenerator.GenerateControlProgress(out(), 1);
		   setBytesRead(0);
		}
	}
	
	private long maxProgress;
	/**
	 * Counted as characters plus one per line, so a two-character line ending counts as one byte.
	 */
	private long bytesRead;	
	/**
	 * Abbreviated mode only: skips lines up to the next "HEAP DUMP BEGIN" and returns true, or
	 * closes the reader at end of input and returns false; otherwise it returns false at once, so
	 * process converts only the first dump.
	 */
	boolean markNextHeapdump() throws IOException {
		boolean success = false;
		String aLine = null;
		long j = 0;
		if (!abbrvHeapDump) 
			return false;
		do{		
			aLine = buffReader.readLine();
			if (aLine != null) {
				bytesRead = bytesRead + aLine.length() + 1;
				if (bytesRead > maxProgress) {
					informProgress();
				}
				j++;
				if (aLine.startsWith("HEAP DUMP BEGIN"))  {
					success = true;
					break;
				}
			}
		}
		while (aLine != null);
		if (success){
			// The new base adds the lines of the last pass and the lines skipped here; e.g. 500
			// lines read and the marker on the 3rd skipped line add 503.
			baseLinenum += (j+linesRead);
			return true;
		}
		else {
			buffReader.close();
			return false;
		}
	}
	
	/**
	 * Reads lines until end of input or "HEAP DUMP END" and dispatches each nonempty line the
	 * handler accepts as tokens, then calls finish. j numbers lines within this pass, so error
	 * messages add baseLinenum to give a file position.
	 */
	protected void onePass(BufferedReader r, EventHandler eh)
		throws IOException, Exception
	{
		long j = 0L;
		String aLine;
		bytesRead = 0;
		for (;;) {
			aLine = r.readLine();
			if (aLine == null) {
				break;
			}
			
			bytesRead = bytesRead + aLine.length() + 1;
			if (bytesRead > maxProgress) {
				informProgress();
			}
			
			// The end marker is counted but never dispatched.
			if (aLine.startsWith("HEAP DUMP END"))  {
				j++;
				break;
			}
			// In abbreviated mode no line reaches the handler, and the pass only advances the
			// reader.
			if (!abbrvHeapDump)
			if (aLine.length() > 0) {
				if (eh.interestedIn(aLine)) {
					MyStringTokenizer st = new MyStringTokenizer(aLine, 0);
					if (st.hasMoreTokens()) {
						try {
							eh.dispatch(st);
						} catch (NoSuchElementException e)  {
							// Post-decrement: a message prints only while the count before this
							// failure was positive, and parsing goes on with the next line either
							// way.
							if (_errorThreshold-- > 0) {
							err().println("Oops, found a bug while processing line: " + (baseLinenum+j) + " -> " + aLine);
							err().println(e);
							}
						} catch (NumberFormatException e) {
							if (_errorThreshold-- > 0) {
							err().println("Oops, found a bug while processing line: " + (baseLinenum+j) + " -> " + aLine);
							err().println(e);
							}
						}
					}
				}
			}
			j++;
		}
		eh.finish();
		linesRead = j;
	}
	
	/**
	 * Closes the XML document with the footer, or writes a single 'G' line outside XML mode.
	 */
	public void outputGenerationMarker() { 
		if (isXmlMode()) {
			XMLFragGenerator.GenerateFooter(out());
		} else {
			out().println('G');
		}
	}
	
	public void process (boolean xmlMode, String aFileName) throws IOException, Exception
	{
		String result = null;
		// In abbreviated mode the file must first pass checkFileFormat; on failure the message
		// goes to the error stream and nothing is written to the output.
		if ((abbrvHeapDump) && (null != (result = checkFileFormat(aFileName)))) {
			XMLFragGenerator.PrintErrorMsgQuit(err(), result);
			return;
		}
		
		if (isXmlMode()) {
			if (heapId == 0) heapId = 1;
			XMLFragGenerator.GenerateOptionValue( out(), "HEAP_FILE_TYPE", "hprof");
			XMLFragGenerator.GenerateOptionValue( out(), "HEAP_FILE_SOURCE", "IMPORT");
			XMLFragGenerator.GeneratePrimitiveClassDefs(out());
			if (abbrvHeapDump) {
				// Each iteration consumes one dump up to its end marker before writing its
				// definition, then markNextHeapdump moves the reader to the next dump's start.
				do{
					onePass (aFileName, new EventHandler () {
						public boolean interestedIn(String line) { return false; }
						public void dispatch(MyStringTokenizer st)
								throws IOException {}
						public void finish() {}
					});
					XMLFragGenerator.GenerateHeapDumpDef(out(), heapId++, heapDumpFileName);
				}while (markNextHeapdump());
			}
			else {
				// Each of the four passes rereads the file from its first line; the class pass
				// must run first because its classId feeds the reference pass.
				do{
					XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, heapDumpFileName);
					ProcessXMLClasses epc = new ProcessXMLClasses();
					onePass(aFileName, epc);
					// Stays 0 when no class record named java.lang.Class or java/lang/Class was
					// seen.
					long classId = epc.getClassObjectId();

					ProcessXMLObjects epo = new ProcessXMLObjects();
					epo.setParams(heapId);
					onePass(aFileName, epo);
					ProcessXMLRefs epr = new ProcessXMLRefs();
					epr.setParams(heapId, classId);
					onePass(aFileName, epr);
					ProcessXMLRoots epr2 = new ProcessXMLRoots();
					epr2.setParams(heapId);
					onePass(aFileName, epr2);
					heapId++;
				}while (markNextHeapdump());
			}
			outputGenerationMarker();
		}
	}

	/**
	 * Class pass: writes a class definition for every class record and keeps the object id of
	 * java.lang.Class; reference records are ignored.
	 */
	class ProcessXMLClasses extends HPROFHeapdumpToLeakbot.ProcessClasses
	{
		long classObjectId = 0;
		
		protected void handleRef(MyStringTokenizer st) {}
		
		protected void handleClass(MyStringTokenizer st)
		{
			st.nextToken(); //skip record tag
			long tid = Long.parseLong(st.nextToken(), 16);
			String temp = st.nextToken();
			// Drops the first six characters and the last one of the name token, and both
			// spellings of java.lang.Class are matched below.
			String cname = temp.substring(6,temp.length()-1);
			if (cname.equals("java.lang.Class") || cname.equals("java/lang/Class")){// remember the id of java.lang.Class
				classObjectId = tid;
			}
			// An id below PRIMITIVE_END is reported as a duplicate, but its class definition is
			// still written.
			if (tid < XMLFragGenerator.PRIMITIVE_END) {
				XMLFragGenerator.PrintErrorMsg(out(), "Duplicate class Id");
			}
			_currentState = STATE_CLASS_REFS;
			// Passes the java.lang.Class id known so far, which is 0 until that class's own record
			// has been read.
			_refs.reinit(_OIDFactory.parseOID(new Long(classObjectId).toString()));
			XMLFragGenerator.GenerateClassDef(out(), 0, cname, "", tid, 0);
			out().flush();
		}
		public long getClassObjectId(){return classObjectId;};
	}
	
	class ProcessXMLObjects
		extends HPROFHeapdumpToLeakbot.ProcessObjects
	{
		final static byte STATE_UNDEFINED = 0;
		final static byte STATE_ARRAY     = 1;
		final static byte STATE_INSTANCE  = 2;
		byte _currentState = STATE_UNDEFINED;
		int heapId;
		
		public void setParams(int hid){heapId = hid;}
		
		protected void handleInstance(MyStringTokenizer st)
		{
			st.nextToken(); //skip record tag
			long oid = Long.parseLong(st.nextToken(), 16);
			String temp = st.nextToken();
			// The size token loses a four-character prefix and its last character before being
			// parsed as decimal.
			int size = Integer.parseInt(temp.substring(4,temp.length()-1));
			st.nextToken();
			temp = st.nextToken();
			//subtract 1 for the trailing ")"
			long tid = Long.parseLong(temp.substring(temp.indexOf("@")+1,temp.length()-1) , 16);
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0L, oid, tid, 0, size, heapId);

		}
		
		protected void handleArray(MyStringTokenizer st)
		{
			st.nextToken(); //skip record tag
			long oid = Long.parseLong(st.nextToken(), 16);
			String temp = st.nextToken();
			int length = Integer.parseInt(temp.substring(4,temp.length()-1));
			st.nextToken();
			st.nextToken();
			st.nextToken();
			temp = st.nextToken();
			long tid = 0;
			int offset = temp.indexOf("@");
			// Without an "@" the element type is a primitive name, which follows a five-character
			// prefix and is mapped by GetPrimitiveClassId.
			if (offset == -1) {// its a primitive array
				tid = XMLFragGenerator.GetPrimitiveClassId(temp.substring(5,temp.length()-1));
			}
			else {// subtract 1 for the trailing ")"
				tid = Long.parseLong(temp.substring(offset+1,temp.length()-1) , 16);
			}
			// The fifth argument is 1 for arrays and 0 for instances, and the array length goes
			// where instances give their size.
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0L, oid, tid, 1, length, heapId);
		}
	}
	/**
	 * Reference pass as a state machine: a CLS, OBJ or ARR header sets the owner and state, the
	 * indented lines that follow are read as that owner's references, and any other line resets
	 * the state.
	 */
	class ProcessXMLRefs
		implements EventHandler
	{
		final static byte STATE_UNDEFINED = 0;
		final static byte STATE_CLASS     = 1;
		final static byte STATE_ARRAY     = 2;
		final static byte STATE_INSTANCE  = 3;
		final static byte STATE_CLASS_REFS = 4;
		final static byte STATE_INST_REFS  = 5;
		final static byte STATE_ARR_REFS  = 6;
		byte _currentState = STATE_UNDEFINED;
		long ownerId = 0;
		long classId = 0;
		int heapId = 1;
		long classObjectId = 0;
		
		public void setParams(int hid, long coid){heapId = hid; classObjectId = coid;}
		
		public boolean interestedIn(String aLine)
		{
			if ( aLine.startsWith("CLS") ) {
				_currentState = STATE_CLASS;
				classId = 0;
				ownerId = 0;
				return true;
			}
			if (aLine.startsWith("OBJ")) {
				_currentState = STATE_INSTANCE;
				classId = 0;
				ownerId = 0;
				return true;
			}
			if (aLine.startsWith("ARR")) {
				_currentState = STATE_ARRAY;
				classId = 0;
				ownerId = 0;
				return true;
			}
			else if (Character.isWhitespace(aLine.charAt(0))
								&&  _currentState > STATE_INSTANCE){
				return true;
			}
			/**
			 * If we get here, we can assume that it's not an object that
			 * we're interested in so we reset the state and return false.
			 */
			_currentState = STATE_UNDEFINED;
			return false;
		}
	
	
		public void finish() {}
		
		public void dispatch(MyStringTokenizer st) throws IOException
		{
			switch(_currentState) {
				case STATE_UNDEFINED: handleUndef (st);
																break;
				case STATE_CLASS    : handleClass(st);
																break;
				case STATE_ARRAY    : handleArray(st);														
				                                break;
										case STATE_INSTANCE : handleInstance(st);														
				                                break;
				case STATE_INST_REFS: handleInstanceRefs (st);
																break;
				case STATE_CLASS_REFS: handleClassRefs (st);
																break;
				case STATE_ARR_REFS: handleArrayRefs (st);
																break;
			}
		}
		
		void handleUndef(MyStringTokenizer st) {}
		/**
		 * Also writes the class object itself as an allocation of java.lang.Class, using the id
		 * from the class pass, with size 0.
		 */
		void handleClass(MyStringTokenizer st){
			st.nextToken(); //skip "CLS"
			String ref = st.nextToken();
			String temp = st.nextToken();
			String cname = temp.substring(6,temp.length()-1);
			_currentState = STATE_CLASS_REFS;
			ownerId = Long.parseLong(ref, 16);
			XMLFragGenerator.GenerateObjAlloc(out(), 0, 0L, ownerId, classObjectId, 0, 0, heapId);
		}
		/**
		 * Only stores the owner and class ids for the reference lines that follow; nothing is
		 * written yet.
		 */
		void handleInstance(MyStringTokenizer st){
			st.nextToken(); //skip "OBJ"
			String refId = st.nextToken();
			st.nextToken();
			st.nextToken();
			String type = st.nextToken();
			classId = Long.parseLong(type.substring(type.indexOf("@")+1,type.length()-1) , 16);
			_currentState = STATE_INST_REFS;
			ownerId = Long.parseLong(refId, 16);
		}
		void handleArray(MyStringTokenizer st){
			st.nextToken(); //skip "ARR"
			String refId = st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			String type = st.nextToken();
			int offset = type.indexOf("@");
			if (offset == -1) {// its a primitive array
				classId = XMLFragGenerator.GetPrimitiveClassId(type.substring(5,type.length()-1));
				// A primitive element class id below PRIMITIVE_END becomes 0 before references are
				// written.
				if (classId < XMLFragGenerator.PRIMITIVE_END) {
					classId = 0;
				}
			}
			else {// subtract 1 for the trailing ")"
				classId = Long.parseLong(type.substring(offset+1,type.length()-1) , 16);
			}
			_currentState = STATE_ARR_REFS;
			ownerId = Long.parseLong(refId, 16);
		}
		/**
		 * Only static field lines produce references, each attributed to java.lang.Class; other
		 * lines under a class header are ignored.
		 */
		void handleClassRefs(MyStringTokenizer st) {
			String temp = st.nextToken();
			// ownerId stays 0 when the header's id failed to parse after the state was set, so the
			// line is reported and skipped.
			if (ownerId == 0) {XMLFragGenerator.PrintErrorMsg(err(), "OwnerId = 0"); return;}
			if (temp.equals("static")) {
				st.nextToken(); //skip field name
				long refId = Long.parseLong(st.nextToken(), 16);
				XMLFragGenerator.GenerateObjReference(out(), ownerId, refId, 0, classObjectId, heapId);
			}
		}
		void handleArrayRefs(MyStringTokenizer st) {
			if (ownerId == 0) {XMLFragGenerator.PrintErrorMsg(out(), "OwnerId = 0"); return;}
			String tokStr = st.nextToken();
			// The index token loses its first and last characters, so "[12]" gives index 12.
			String index = tokStr.substring(1, tokStr.length()-1);
			long refId = Long.parseLong(st.nextToken(), 16);
			XMLFragGenerator.GenerateArrayObjReference(out(), ownerId, refId,
					Long.parseLong(index), classId, heapId);
		}
		void handleInstanceRefs(MyStringTokenizer st) {
			if (ownerId == 0) {XMLFragGenerator.PrintErrorMsg(out(), "OwnerId = 0"); return;}
			st.nextToken(); //skip field
			long refId = Long.parseLong(st.nextToken(), 16);
			XMLFragGenerator.GenerateObjReference(out(), ownerId, refId, 0, classId, heapId);
		}
	}
	/**
	 * Root pass: maps each root record's kind to a one-letter code and writes it as a GC root,
	 * with any thread, frame or monitor detail.
	 */
	class ProcessXMLRoots
		extends HPROFHeapdumpToLeakbot.ProcessRoots
	{
		int heapId = 1;
		
		protected void handleRoot(MyStringTokenizer st)
		{
			st.nextToken(); //skip initial Root token
			long id = Long.parseLong(st.nextToken(), 16);
			String type = st.nextToken().substring(7); //drop the 7-character kind prefix
			// The remainder keeps any punctuation the token carried, so each test matches the
			// token's exact tail.
			if ( type.equals( "unknown>)" ) ) {
				if (!isXmlMode())
					out().println("U " + id);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'U', id, null, heapId);
			}
			else if (type.equals("thread>,")) {
				String info = st.nextToken();
				// The detail drops a three-character prefix and the final character.
				String infoStub= info.substring(3,info.length()-1);
				if (!isXmlMode())
					out().println("T " + id + " " + infoStub);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'T', id, infoStub, heapId);
			}
			else if (type.equals("busy")) {
				if (!isXmlMode())
					out().println("M " + id);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'M', id, null, heapId);
			}
			else if (type.equals("Java")) {
				// The token after "Java" is skipped, and the next one loses a seven-character
				// prefix and its last character.
				st.nextToken();
				String what = st.nextToken();
				String whatStub = what.substring(7,what.length()-1);
				if (!isXmlMode())
					out().println("J " + id + " " + whatStub);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'J', id, whatStub, heapId);
			}
			else if (type.equals("system")) {
				if (!isXmlMode())
					out().println("Z " + id);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'Z', id, null, heapId);
			}
			else if (type.equals( "native")) {
				st.nextToken();
				String mon = st.nextToken();
				String monStub= mon.substring(7,mon.length()-1);
				if (!isXmlMode())
					out().println("N " + id + " " + monStub);
				else
					XMLFragGenerator.GenerateGCRoot(out(), 'N', id, monStub, heapId);
			}
			else if(type.equals( "JNI"))
			{
				String jniRootType = st.nextToken();
				if (jniRootType.equals("local")) {
					st.nextToken();
					String frame = st.nextToken();
					String frameStub= frame.substring(7,frame.length()-1);
					if (!isXmlMode())
						out().println("X " + id + " " + frameStub);
					else
						XMLFragGenerator.GenerateGCRoot(out(), 'X', id, frameStub, heapId);
				}
				else if (jniRootType.equals("global")) {
						if (!isXmlMode())
							out().println("Y " + id);
						else
							XMLFragGenerator.GenerateGCRoot(out(), 'Y', id, null, heapId);
				}
				else{
					System.err.println("Unhandled root type: " + type + " " + jniRootType);
				}
			}
			else {
				// Unknown kinds go to System.err rather than err(), and no root is written.
				System.err.println("Unhandled root type: " + type);
			}
		}
		
		public void setParams(int hid){heapId = hid;}
		
	}
	
	/**
	 * Returns null when the file's first bytes start with "JAVA PROFILE", otherwise a message for
	 * process to print; at most 20 bytes are read.
	 */
	String checkFileFormat(String fileName) {
	 InputStream is = null;
	 byte buff[] = new byte[20];
	 String buffStr;
	 int cnt = 0;
	 try {
	  is = new FileInputStream(fileName);
	  cnt = is.read(buff);
	  // read returns -1 for an empty file, so this test catches it.
	  if (cnt<=0) return "File Error : File is empty";
	  buffStr=new String(buff);
	  is.close();
	  if (!buffStr.startsWith("JAVA PROFILE")) return "File Error : File is not HPROF";
	 } catch (FileNotFoundException e1) {
	  return "File Error : Error opening file";
	 } catch (IOException e2) {
	  return "File Error : Error opening file";
	 } finally {
	  if (is != null) try { is.close(); } catch (IOException e3) {}
	 }
	 return null;
	}
	 
	/**
	 * Builds the converter from the command-line arguments and runs the inherited doit in XML
	 * mode; exits with status 1 when arguments fail to parse and 2 on any later exception.
	 */
	public static void main (String args[]) {
		try {
			boolean isXmlTestMode=true;
			String inName=null;
			String heapDumpName = null;
			ConverterArgs argsParser = null; 
			try {
				argsParser = new ConverterArgs(args);
				inName = argsParser.getFile();
				heapDumpName = argsParser.getImportedHeapDumpFile();
			} catch(Exception e) {
				System.err.println("Could not parse arguments, exiting");
				System.exit(1);
			}
			
			HPROFHeapdumpToLeakbotXML maint = new HPROFHeapdumpToLeakbotXML(argsParser);
			maint.doit(isXmlTestMode, inName);
		}	catch (Exception e) {
			System.err.println("Got an error: " + e);
			System.exit(2);
		}
	}

	public boolean isXmlMode() 
	{
		// Fixed to true, so every isXmlMode test in this class takes the XML branch.
		return true;
	}
	public PrintStream err()
	{
		return _errOut;
	}

	/**
	 * Port 0 selects file output; otherwise output and errors share one UTF-8 stream, without
	 * autoflush, to a socket on the local host name.
	 */
	public void setUp(String outName, String errName, int port) throws IOException 
	{
		if (port == 0)
		{
			setOutputFile(outName);
			setErrorFile(errName);
		}
		else
		{
			Socket echoSocket = null;
			BufferedOutputStream os = null;
			String streamEncoding = "UTF-8";
			String hostName = InetAddress.getLocalHost().getHostName();

			try {
				echoSocket = new Socket(hostName, port);
				os = new BufferedOutputStream(echoSocket.getOutputStream());
				_out = new PrintStream(os, false, streamEncoding);
                _errOut = _out;
			} catch (UnknownHostException e) {
				// When the connection fails, the message goes to an error file, err.txt by
				// default, and the process exits.
				if (errName == null || errName.equals(""))
					errName = "err.txt";
				setErrorFile(errName);
				XMLFragGenerator.PrintErrorMsg(_errOut, "Don't know about host: " + hostName);
                System.exit(1);
			} catch (IOException e) {
				if (errName == null || errName.equals(""))
					errName = "err.txt";
				setErrorFile(errName);

				XMLFragGenerator.PrintErrorMsg(_errOut, "Couldn't get I/O for the connection to: " + hostName);
                System.exit(1);
			}

		}

	}
	/**
	 * A null or empty name, or a file that cannot be opened, leaves errors on System.err.
	 */
	public void setErrorFile(String errName)
	{
		if (errName == null || errName.equals(""))
		{
			_errOut = System.err;
		}
		else
		{
			try {
				_errOut = new PrintStream(new BufferedOutputStream(new FileOutputStream(errName)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				_errOut = System.err;
			}
		}
	}

	/**
	 * informProgress calls this with 0 to restart counting after each report.
	 */
	public void setBytesRead(long bytesRead) {
		this.bytesRead = bytesRead;
	}
}
