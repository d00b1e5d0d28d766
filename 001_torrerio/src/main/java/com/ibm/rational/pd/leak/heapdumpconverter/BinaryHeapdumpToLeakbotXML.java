/*
 * Converts heap dump trace files into XML fragments or, outside XML mode, copies the trace lines
 * to the output unchanged. main parses options with ConverterArgs and builds one sorted list of a
 * header file, the given dumps and the files between them. It checks that each is readable, then
 * passes the list to BinCat with a temporary file name in the last slot and gives that file to
 * doit before deleting it. In full XML mode, process reads the file four times, and each pass
 * feeds one handler that picks lines by their first letter. The class pass must run first because
 * it records the primitive type ids that the object pass reads. The handlers share the reader,
 * heapId and the isNewHeapDump flag, so the first line any pass dispatches emits the heap dump
 * definition.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.AbstractHeapdumpConverter;
import com.ibm.leakbot.heapdump.AbstractHeapdumpProcessor;
import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class BinaryHeapdumpToLeakbotXML extends AbstractXMLHeapdumpConverter {
	private ConverterBinaryFileReader reader = null;
	/**
	 * Set to true before each round of passes and cleared by whichever handler dispatches first,
	 * so one dump definition precedes all other fragments of that round.
	 */
	private boolean isNewHeapDump = true; // So I can add GenerateHeapDumpDef
	// fragments in the right place.
	private int heapId = 0;
	/**
	 * Size in bytes of the file being converted; process uses one hundredth of it as the progress
	 * step.
	 */
	private long fileLength = 0;
	private String fileName = null;

	// XML only
	private boolean abbrvHeapDumps = false;
	private ConverterArgs argsParser = null;

	/**
	 * Class ids of the primitive types, recorded by ProcessXMLClasses when a 'C' line names one
	 * and read by ProcessXMLObjects for 'P' arrays; a type never seen stays 0.
	 */
	protected long byteId = 0;
	protected long charId = 0;
	protected long shortId = 0;
	protected long intId = 0;
	protected long longId = 0;
	protected long booleanId = 0;
	protected long floatId = 0;
	protected long doubleId = 0;

	/**
	 * Input dump names as given on the command line; getCurrentFileName indexes into it by the
	 * reader's generation number.
	 */
	private String[] fileList;

	/*******************************************************
	 * init methods
	 ******************************************************/
	public BinaryHeapdumpToLeakbotXML() {
		super();
	}

	public BinaryHeapdumpToLeakbotXML(String outStream) throws IOException {
		super(outStream);
	}

	public BinaryHeapdumpToLeakbotXML(ConverterArgs args) throws IOException {
		super(args.isXML(), args.getOutName(), args.getErrName(), args.getPort());
		this.abbrvHeapDumps = args.isAbbrv();
		this.fileName = args.getOutName();
		this.heapId = args.getHeapID();
		this.argsParser = args;
	}

	/*******************************************************
	 * I/O methods
	 ******************************************************/

	public void outputTraceHeader() {
		if (isXmlMode()) {
			// A PID of 0 means none was given, so a random one from 1000 to 7999 is used instead.
			int pid = (argsParser.getPID()) == 0 ? 1000 + (new Random().nextInt(7000)) : argsParser.getPID();
			XMLFragGenerator.GenerateHeader(out(), pid, argsParser.getNodeName(), argsParser.getNodeIpAddress(), argsParser.getNodeRuntimeId(),
					argsParser.getProcessName(), argsParser.getProcessRuntimeId(),argsParser.getAgentRuntimeId());
		}
	}

	public void outputGenerationMarker() {
		if (isXmlMode()) {
			XMLFragGenerator.GenerateFooter(out());
		}
	}

	private void setFileList(String[] args) {
		this.fileList = args;
	}

	/**
	 * Generation numbers start at 1, so generation 1 maps to fileList[0]; the result depends on
	 * reader being the one opened by the current pass.
	 */
	private String getCurrentFileName() {
		return fileList[reader.getGenerationNumber() - 1];

	}

	/**
	 * Reads only the first line to get the entry time; any failure, including a missing file,
	 * prints a message and yields 0.
	 */
	private long getEntryTimeFromHeader(String fname) {
		ConverterBinaryFileReader db = new ConverterBinaryFileReader();
		long ret = 0;
		try {
			db.open(fname);
			db.readLine();
			ret = db.getEntryTime();
			db.close();
		} catch (Exception e) {
			System.err.println("Error reading header");
			try {
				db.close();
			} catch (Exception e2) {
			}
			ret = 0;
		}
		return ret;
	}

	// for use with the output of moves and frees
	// combined into a single file by BinCat
	private void abbrvOnePass() {
		// Every dump definition uses the entry time of the .00 header file derived from the first
		// input name.
		long time = getEntryTimeFromHeader(getHeaderFileName(getHeapDumpPrefix(fileList[0])));
		for (int i = 0; i < fileList.length; i++) {
			XMLFragGenerator.GenerateHeapDumpDef(out(), i + 1, fileList[i], time);
			// Progress is split evenly in whole units, e.g. three files report 33 each.
			XMLFragGenerator.GenerateControlProgress(out(), 100 / fileList.length);
		}
		outputGenerationMarker();

	}

	public void process(boolean doGC, String fileName) throws IOException, Exception {

		if (isXmlMode()) {
			// A heap id of 0 means none was given, so numbering starts at 1.
			heapId = (heapId == 0) ? 1 : heapId;
			this.fileName = fileName;
			XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_TYPE", "optHeap");
			XMLFragGenerator.GenerateOptionValue(out(), "HEAP_FILE_SOURCE", "IMPORT");
			boolean again = true;
			fileLength = new File(fileName).length();
			// For example, a 50,000-byte file gives a step of 500, and informProgress fires each
			// time the counted bytes pass it.
			maxProgress = fileLength / 100;
			if (!abbrvHeapDumps) {
				// The body runs once, because again is cleared before each pass and nothing sets it
				// back to true.
				while (again) {
					int linesDispatched = 0;
					isNewHeapDump = true;
					again = false;
					try {
						int pass = 1; // only one pass
						// Order matters: classes come first so the primitive ids are set before
						// objects refer to them, then references and roots.
						linesDispatched += onePass(fileName, new ProcessXMLClasses(), pass);
						linesDispatched += onePass(fileName, new ProcessXMLObjects(), pass);
						linesDispatched += onePass(fileName, new ProcessXMLReferences(), pass);
						linesDispatched += onePass(fileName, new ProcessRoots(), pass);
						if (linesDispatched == 0) again = false;
						// Incremented after the round, so a further round would use the next dump
						// id.
						heapId++;
					} catch (FileNotFoundException e) {
						// Each failure is reported on the error stream and rethrown, so the footer
						// is not written.
						XMLFragGenerator.PrintErrorMsgQuit(err(), "I can't find this trace file: " + fileName);
						throw e;
					} catch (IOException e) {
						XMLFragGenerator.PrintErrorMsgQuit(err(), "I can't read this trace file: " + fileName);
						throw e;
					} catch (Exception e) {
						XMLFragGenerator.PrintErrorMsgQuit(err(), "Unknown Exception: " + e.getMessage());
						throw e;
					}
				}
				outputGenerationMarker();
			} else {
				abbrvOnePass();
			}
		} else {// not XML: copy the trace lines to the output as they are
			try {
				reader = new ConverterBinaryFileReader(-1);
				reader.open(fileName);
				String buf = "";
				int linesDispatched = 0;
				while ((buf = reader.readLine()) != null) {
					this.out().println(buf);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				throw e1;
			} finally {
				// Closed in finally so that a read error still releases the file before the
				// exception propagates.
				if (reader != null) reader.close();
			}
		}
	}

	protected AbstractHeapdumpConverter.OIDFactory makeOIDFactory() {
		return new Binary_OIDFactory();
	}

	/**
	 * Reads the trace file once, dispatching every line the handler is interested in.
	 */
	int onePass(String fileName, AbstractHeapdumpProcessor.EventHandler proc, int pass) throws Exception {
		// Each pass opens its own reader and stores it in the shared field, where the handlers ask
		// it for the entry time and generation number.
		reader = new ConverterBinaryFileReader(pass);
		reader.open(fileName);
		String buf = "";
		int linesDispatched = 0;
		try {
			while ((buf = reader.readLine()) != null) {
				if (proc.interestedIn(buf)) {
					// Adds half the line length rounded up, e.g. a 9-character line adds 5.
					bytesRead += ((buf.length() + 1) / 2);
					// report progress once enough bytes have been read
					if (bytesRead > maxProgress) {
						informProgress();
					}
					linesDispatched++;
					// Only accepted lines are counted, so the returned total is the number of
					// lines this handler saw.
					proc.dispatch(new MyStringTokenizer(buf, 0));
				}
			}
		} finally {
			// Closed in finally so that a parse error in a handler does not leave the file open.
			reader.close();
		}
		return linesDispatched;
	}

	class Binary_OIDFactory implements AbstractHeapdumpConverter.OIDFactory {
		@Override
		public AbstractHeapdumpConverter.OID parseOID(String id) {
			// Ids are hex text, e.g. "1f" parses to 31.
			return new DefaultOIDImpl(Long.parseLong(id,16));
		}
	}

	class ProcessXMLClasses implements AbstractHeapdumpProcessor.EventHandler {
		@Override
		public boolean interestedIn(String buf) {
			if (buf.length() > 0 && buf.charAt(0) == 'C') return true;
			else return false;
		}

		@Override
		public void dispatch(MyStringTokenizer tok) throws IOException {
			if (isNewHeapDump) {
				XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, getCurrentFileName(), reader.getEntryTime());
				isNewHeapDump = false;
			}
			tok.nextToken(); // to skip the 'C';
			// A line reads as C, hex class id and name; e.g. "C 2a int" defines class 42 and
			// stores it as intId.
			long id = Long.parseLong(tok.nextToken(),16);
			String name = tok.nextToken();
			XMLFragGenerator.GenerateClassDef(out(), 0, name, "", id, 0);
			if (name.equals("char")){
				charId=id;
			}
			else if (name.equals("short")){
				shortId=id;
			}
			else if (name.equals("int")){
				intId=id;
			}
			else if (name.equals("byte")){
				byteId=id;
			}
			else if (name.equals("boolean")){
				booleanId=id;
			}
			else if (name.equals("long")){
				longId=id;
			}
			else if (name.equals("float")){
				floatId=id;
			}
			else if (name.equals("double")){
				doubleId=id;
			}
		}

		@Override
		public void finish() {
		}
	}

	class ProcessXMLObjects implements AbstractHeapdumpProcessor.EventHandler {// for both objects and
		// arrays
		@Override
		public boolean interestedIn(String buf) {
			if (buf.length() > 0) {
				char ele = buf.charAt(0);
				if (ele == 'O' || ele == 'A' || ele == 'P')
					return true;
				else return false;
			} else return false;
		}

		@Override
		public void dispatch(MyStringTokenizer tok) throws IOException {
			if (isNewHeapDump) {
				XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, getCurrentFileName(), reader.getEntryTime());
				isNewHeapDump = false;
			}
			// A line reads as type letter, hex id, decimal size and an optional class token; e.g.
			// "O 1f 24 a0" allocates object 31 of size 24 with class 160.
			char type = tok.nextToken().charAt(0);
			long id = Long.parseLong(tok.nextToken(),16);
			String sz = tok.nextToken();

			int intSz = Integer.parseInt(sz);
			String nextTok = null;
			long classId=0;
			if (tok.hasMoreTokens()) {
				nextTok = tok.nextToken();
				if (type == 'P') {// primitive arrays name their element type
					// An element name not listed here leaves classId at 0.
					if (nextTok.equals("char")){
						classId=charId;
					}
					else if (nextTok.equals("byte")){
						classId=byteId;
					}
					else if (nextTok.equals("boolean")){
						classId=booleanId;
					}
					else if (nextTok.equals("short")){
						classId=shortId;
					}
					else if (nextTok.equals("int")){
						classId=intId;
					}
					else if (nextTok.equals("long")){
						classId=longId;
					}
					else if (nextTok.equals("float")){
						classId=floatId;
					}
					else if (nextTok.equals("double")){
						classId=doubleId;
					}
				} else {
					// A class token of "unknown" in any letter case, or no token at all, leaves
					// the class id at 0.
					if (!nextTok.equalsIgnoreCase("unknown")){
						classId=Long.parseLong(nextTok, 16);
					}
				}
			}
			// Arrays of either kind are flagged 1 and plain objects 0.
			switch (type) {
				case 'A':
				case 'P':
					XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, classId, 1, intSz, heapId);
					break;
				case 'O':
					XMLFragGenerator.GenerateObjAlloc(out(), 0, 0, id, classId, 0, intSz, heapId);
					break;
				default:
					break;
			}
		}

		@Override
		public void finish() {

		}
	}

	class ProcessXMLReferences implements AbstractHeapdumpProcessor.EventHandler {
		@Override
		public boolean interestedIn(String buf) {
			if (buf.length() > 0 && (buf.charAt(0) == 'Q' || buf.charAt(0) == 'R' || buf.charAt(0) == 'S'))
				return true;
			else return false;
		}

		@Override
		public void dispatch(MyStringTokenizer tok) throws IOException {
			if (isNewHeapDump) {
				XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, getCurrentFileName(), reader.getEntryTime());
				isNewHeapDump = false;
			}
			char type = tok.nextToken().charAt(0);
			long sourceId = Long.parseLong(tok.nextToken(),16);
			int index = 0; // valid for 'S' only, used as context
			// Every remaining token is a hex target; e.g. "S 10 a b" links array 16 to 10 at index
			// 0 and to 11 at index 1, while Q and R lines carry no index.
			while (tok.hasMoreTokens()) {
				long targetId = Long.parseLong(tok.nextToken(),16);
				if (type == 'Q' || type == 'R') {
					XMLFragGenerator.GenerateObjReference(out(), sourceId, targetId, 0, 0, heapId);
				} else {
					// assuming the items are ordered by indices
					XMLFragGenerator.GenerateArrayObjReference(out(), sourceId, targetId, index, 0, heapId);
					index++;
				}
			}
		}

		@Override
		public void finish() {
		}
	}

	class ProcessRoots implements AbstractHeapdumpProcessor.EventHandler {
		@Override
		public boolean interestedIn(String buf) {
			if (buf.length() > 0) {
				switch (buf.charAt(0)) {
					case 'J':
					case 'M':
					case 'N':
					case 'T':
					case 'U':
					case 'X':
					case 'Y':
					case 'Z':
						return true;
					default:
						return false;
				}
			} else return false;
		}

		@Override
		public void dispatch(MyStringTokenizer tok) throws IOException {
			if (isNewHeapDump) {
				XMLFragGenerator.GenerateHeapDumpDef(out(), heapId, getCurrentFileName(), reader.getEntryTime());
				isNewHeapDump = false;
			}

			char type = tok.nextToken().charAt(0);
			long sourceId = Long.parseLong(tok.nextToken(),16);
			String info = "";
			// The optional info token is hex but is passed on as decimal text, e.g. "ff" becomes
			// "255"; without it, info stays empty.
			if (tok.hasMoreTokens())
				info = new Long(Long.parseLong(tok.nextToken(),16)).toString();
			long index = 0;
			if (tok.hasMoreTokens()) {
				// note: these will be numbers
				index = Long.parseLong(tok.nextToken(),16);
			}
			XMLFragGenerator.GenerateGCRoot(out(), type, sourceId, info, heapId);
		}

		@Override
		public void finish() {
		}
	}

	public static void main(String argv[]) {
		boolean doGC = true;
		String[] fileArray = null;
		ConverterArgs args = null;
		try {
			// Argument errors exit with status 1 before any output is written.
			args = new ConverterArgs(argv);
			fileArray = args.getSortedFileList();
		} catch (Exception e) {
			System.err.println("Could not parse arguments, exiting");
			System.exit(1);
		}
		try {
			BinaryHeapdumpToLeakbotXML driver = new BinaryHeapdumpToLeakbotXML(args);
			driver.setFileList(fileArray);
			//we have:  heapdump.bogus.00.trchoh, heapdump.bogus.01.trchoh, heapdump.bogus.02.trchoh, heapdump.bogus.03.trchoh....

			List<String> movesandFreesFiles = getMovesandFreesFiles(getHeapDumpPrefix(fileArray[0]), getFileIndex(fileArray[0]), getFileIndex(fileArray[fileArray.length-1]));
			// Two extra slots: index 0 holds the header file and the last slot holds the merged
			// output. E.g. dumps 02 and 04 yield the in-between file 03, so the array starts as
			// 00, 02, 04, 03 plus the output slot.
			String[] finalArray = new String[ fileArray.length + movesandFreesFiles.size() + 2];
			//get header file
			finalArray[0] = getHeaderFileName(getHeapDumpPrefix(fileArray[0]));
			//copy heapdump files
			System.arraycopy(fileArray, 0, finalArray, 1, fileArray.length);
			// copy over moves and frees
			for (int i=0; i<movesandFreesFiles.size(); i++){
				finalArray[i + fileArray.length +1] = movesandFreesFiles.get(i);
			}
			// sort all input files; the last slot is kept for the merged file
			Arrays.sort(finalArray, 0, finalArray.length-1);
			
			//now final array contains all files to be merged in the proper order
			//check if all files are valid
			for (int i=0; i< finalArray.length -1 ;i++){
				// After sorting, the example reads 00, 02, 03, 04. A missing or unreadable file is
				// reported and ends the run with status -1 through the outer catch.
				if (!isValidFile(finalArray[i])){
					XMLFragGenerator.PrintErrorMsgQuit(driver.out(), "Could not find file process file" +finalArray[i] );
					throw new Exception("Could not find file process file" +finalArray[i]);
				}
			}
			//specify where the merged file goes
			File mergeFile =null;			
			// The merged file gets a temporary name ending in .trchoh and fills the slot the sort
			// left untouched.
			mergeFile = File.createTempFile("opt" + "Heap", ".trc" +"hoh");
			finalArray[finalArray.length-1] = mergeFile.getAbsolutePath();
			
			//call bincat
			BinCat.main(finalArray);
			// The temporary file is deleted even if conversion throws.
			try {
				driver.doit(doGC, mergeFile.getAbsolutePath());
			} finally {
				//delete the merged file at the end
				mergeFile.delete();
			}
		} catch (Throwable ex) {
			// Any failure, including an empty or absent file list, ends here with exit status -1.
			System.out.println("Unknown Exception: " + ex);
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	private static boolean isValidFile(String fname){
		File f = new File(fname);
		if (f == null ) return false;
		if (! f.exists() ) return false;
		if (! f.canRead() ) return false;
		return true;
	}

	private static String getHeaderFileName(String genericfilename){
		File result =null;
		// E.g. the prefix heapdump.bogus gives heapdump.bogus.00.trchoh.
		return (genericfilename + "." + "00" + "." + "trc" + "hoh");
	}

	//given one heapdump file of a sequence of generated dumps, eg: heapdump.bogus.03.trchoh, return 03 (as an int)
	private static int getFileIndex(String fname){
		// Takes the text between the last two dots and parses it as an int; a name with no dot
		// throws StringIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		int dotTrc = fname.lastIndexOf(".");
		String possibleGenNumber = fname.substring(0, dotTrc);
		int	dotGen = possibleGenNumber.lastIndexOf(".");
		String strGenNumber = fname.substring(dotGen+1, dotTrc);
		return Integer.parseInt(strGenNumber);
	}
	//given heapdump prefix (heapdump.bogus) and 2 generation numbers, construct array of move and free file filenames between the 2 gens
	private static ArrayList<String> getMovesandFreesFiles(String heapdumpPrefix, int fileIndexLow,  int  fineIndexHigh){
		ArrayList<String> result = new ArrayList<String>();
		
		int pos = heapdumpPrefix.length();
		NumberFormat fmt = NumberFormat.getNumberInstance();
		// Exactly two integer digits: 3 becomes "03", and a value of 100 or more keeps only its
		// last two digits.
		fmt.setMinimumIntegerDigits(2);
		fmt.setMaximumIntegerDigits(2);
		// Every second index after the low one and below the high one, e.g. low 0 and high 5 give
		// 01 and 03.
		for (int i=fileIndexLow+1 ; i< fineIndexHigh; i+=2){
			String scrap = fmt.format(i);
			result.add(heapdumpPrefix + "." + scrap + "." + "trc" + "hoh");
		}		
		return result;
	}
	
	private static String getHeapDumpPrefix(String oldname){
		File result =null;
		// Drops the last two dot-separated parts, e.g. heapdump.bogus.03.trchoh gives
		// heapdump.bogus; a name with fewer than two dots throws StringIndexOutOfBoundsException.
		int dotTrc = oldname.lastIndexOf(".");	
		String temp = oldname.substring(0, dotTrc);
		dotTrc = temp.lastIndexOf(".");	
		temp = temp.substring(0, dotTrc);
		return temp;
	}

	void informProgress() {
		// Emits one progress unit and resets the byte count, so the next unit needs another full
		// step; outside XML mode, nothing changes.
		if (isXmlMode()) {
			XMLFragGenerator.GenerateControlProgress(out(), 1);
			setBytesRead(0);
		}
	}

}
