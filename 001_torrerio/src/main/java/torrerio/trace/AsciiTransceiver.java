package torrerio.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import torrerio.entities.InstanceJObject;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JMethod;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;
import torrerio.event.GcEvent;
import torrerio.event.GenerationEvent;
import torrerio.event.LeaveEvent;
import torrerio.event.NewObjectEvent;
import torrerio.event.TraceProgressEvent;
import torrerio.event.UserEvent;
import torrerio.main.Torrerio;

/**
 *  Reads an ASCII trace line by line and delivers the corresponding events.
 */
public class AsciiTransceiver extends Transceiver {
    private static final String LINENUMBER = "\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\r\rline number: ";

    private String _currentPacket;
    private int _nrenters;
    private int _nrleaves;
    private long _nrinstr;
    private InputStream _in;
    private PrintStream _controlStream;
    private int thistime = 0; //last timestamp seen, keeps timestamps non-decreasing

    private Hashtable _allJObjects; //pointing to JObjects, hashed by their ids
    private Hashtable _allJClasses; //pointing to JClasses, hashed by their name
    private Hashtable _allJThreads; //pointing to JThreads, hashed by their name
    private Hashtable _allJMessages; //pointing to JMessages
    private byte _endian;
    private int _version;
    private int _time;
    private int _kiloCPUTicks;

    /**
     * An optimization shortcut for a new object event.
     */
    final NewObjectEvent _cachedNewObjectEvent= new NewObjectEvent();

    /**
     * Constructs a new AsciiTransceiver reading from the given stream.
     */
    public AsciiTransceiver(String description, InputStream in) throws Exception {
        super(description);
        // A null stream is rejected here, so reads never have to check for it.
        if(in == null) 
            throw new Exception("Must provide an InputStream.");
        _in= in;
	_allJObjects = new Hashtable();
	_allJClasses = new Hashtable();
	_allJThreads = new Hashtable();
	_allJMessages = new Hashtable();
    }
    /**
     * Parsing routine for generating and delivering enter events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateEnterEvent(String line) {
	String	threadID = null;
	String	depthS = null;
	String	timeStamp = null;
	String	objectID = null;
	String	className = null;
	String	messageName = null;
	int depth;
	int time;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    // ignore the first token which is "e "
	    values.nextToken();
	    threadID = values.nextToken();
	    depthS = values.nextToken();
	    depth = Integer.parseInt(depthS);
	    timeStamp = values.nextToken();
	    objectID = values.nextToken();
	    className = values.nextToken();
	    messageName = values.nextToken();

            // All event handlers share thistime, so a timestamp older than the last one seen is
            // raised to it and event times never go backwards. The clock is an int, so a parsed
            // long beyond int range wraps when cast.
            time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;
	}catch (NoSuchElementException exc){
	    System.err.println("NoSuchElementException: " + exc.getMessage() + " for line: " + line );
            return;
	}catch (NumberFormatException exc2){
	    System.err.println("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
            return;
	}
	_nrenters++;

	JThread thread = (JThread) _allJThreads.get(threadID);
	if( thread == null){
	    thread = new JThread(threadID,null);
	    _allJThreads.put(threadID,thread);
	}
	JClass jc = (JClass) _allJClasses.get(className);
	if( jc == null){
	    jc = new JClass(className);
	    _allJClasses.put(className, jc);
	}
	// The object is registered on its first enter. Its creation time and thread come from this
	// line, and its new-object event is delivered before the enter event.
	boolean isInstanceNew = false;
	JObject object = (JObject) _allJObjects.get(objectID);
	if( object == null){
	    isInstanceNew = true;
	    // A "<clinit>" call is attributed to the class object rather than to a new instance.
	    if(messageName.equals("<clinit>")){
		object = jc.getClassObject();
	    }else{
		object = jc.createJObject(-1, thread);
	    }
	    _allJObjects.put(objectID,object);
	}
	JMessage message = jc.message(messageName);
	if( message == null){
	    message = jc.addMessage(messageName, "");
	}
	if(isInstanceNew){
	    object.creationTime(time);
	    object.creatingThread(thread);

	    _cachedNewObjectEvent.deliver(
	        (long)time, object, jc);
	}
	if(message instanceof JMethod){
	}
	// An object entered from a thread other than the one that created it is flagged as shared.
	if(thread != object.creatingThread()){
	    object.multipleThreads(true);
	}
	new EnterEvent(time, thread, depth, 
	        object, jc, message).deliver();
    }
    /**
     * Parsing routine for generating and delivering gc events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateGCEvent(String line) {
	String startend = null;
	String	timeStamp = null;
	String	objectID = null;
	int time;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    startend = values.nextToken();
	    timeStamp = values.nextToken();

            time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;

            // Only the single-object form "g" carries an object id. "ggcs" and "ggce" mark the
            // start (1) and end (2) of a collection.
            if(startend.equals("g"))
               objectID = values.nextToken();
        }catch (NoSuchElementException exc){
	    System.err.println ("AsciiTransceiver - incorrent g event for line: " + line);
            return;
	}catch (NumberFormatException exc1){
	    System.err.println("NumberFormatException: " + exc1.getMessage() + " for line: " + line );
            return;
	}
	if(startend.equals("g")){
            JObject object = (JObject) _allJObjects.get(objectID);
            // An id that is not currently mapped is ignored without an event.
            if (object != null){
                JClass jc = (JClass) object.instanceOf();
                if (jc != null)
                    jc.objectCollected(object ,time );
                new GcEvent(time, object).deliver();
                // The id is removed after delivery, so a later reuse of the same id creates a
                // fresh object.
                _allJObjects.remove(objectID);
            }
        }else if(startend.equals("ggcs")){
            new GcEvent(time, GcEvent.GCSTART).deliver();
        }else if(startend.equals("ggce")){
            new GcEvent(time, GcEvent.GCSTOP).deliver();
        }
    }
    /**
     * Method to generate events from a trace header packet/line.
     * Delivers a trace progress event carrying the end pointer
     * read from the header line.
     *
     * @param line a line of the trace file to parse 
     */
    protected void GenerateHeaderEvent(String line) {
        String endP = null;
        int endPi=0;
        try{
            StringTokenizer values = new StringTokenizer(line, " ");
                          values.nextToken();	// h
                          values.nextToken();	// traceFormat
                          values.nextToken();	// traceOrg
                          values.nextToken();	// parm1
                          values.nextToken();	// parm2
                          values.nextToken();	// parm3
                          values.nextToken();	// parm4
            // The eighth token is the end pointer. Any parse failure leaves it at 0, and the
            // progress event is still delivered.
            endP = values.nextToken();
            endPi= Integer.parseInt(endP);
        }catch(Exception ex) {
            // a malformed header leaves the end pointer at 0
        }
        new TraceProgressEvent(TraceProgressEvent.START, endPi).deliver();
    }

    /**
     * Parsing routine for generating and delivering exit events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateLeaveEvent(String line) {
	String	threadID = null;
	String	depthS = null;
	String	timeStamp = null;
	int depth;
	int time;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    // ignore the first token which is "l "
	    values.nextToken();
	    threadID = values.nextToken();
	    depthS = values.nextToken();
	    depth = Integer.parseInt(depthS);
	    timeStamp = values.nextToken();
            time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;
	}catch (NoSuchElementException exc){
	    System.err.println ("NoSuchElementException: " + exc.getMessage() + " for line: " + line);
            return;
	}
	catch (NumberFormatException exc2){
	    System.err.println ("NumberFormatException: " + exc2.getMessage() + " for line: " + line);
            return;
	}
	_nrleaves++;
	JThread thread = (JThread) _allJThreads.get(threadID);
	// Threads are created on demand, just as for enter lines, so a leave may be the first mention
	// of a thread.
	if( thread == null){
	    thread = new JThread(threadID,null);
	    _allJThreads.put(threadID,thread);
	}
	new LeaveEvent(time, thread, 
	        depth).deliver();
    }

    /**
     * Parsing routine for generating and delivering new class events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateNewClassEvent(String line) {
	String	className = null;
	int	instanceSize;
	try{
	    StringTokenizer values = new StringTokenizer(line);
	    values.countTokens();
	    // ignore the first token which is "c"
	    values.nextToken();
	    className = values.nextToken();
	    instanceSize = Integer.parseInt(values.nextToken());    
	}catch(Exception ex){
	    System.err.println(ex.getMessage() + " for line: " + line);
            return;
        } 
	JClass jc;

	try{
	    Class.forName("torrerio.entities.JClass");
	}catch(Exception exc){exc.printStackTrace();}

	jc = (JClass) _allJClasses.get(className);
	if( jc == null){
	    jc = new JClass(className);
	    _allJClasses.put(className, jc);
	    JObject classObject = jc.getClassObject();
	    _cachedNewObjectEvent.deliver(0L, classObject, jc);
	}
	// The instance size is applied even when the class was already known, so a later c line
	// overwrites an earlier size.
	jc.instanceSize(instanceSize);
    }

    /**
     * Parsing routine for generating and delivering new instance events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateNewObjectEvent(String line) {
	String objectID = null;
	String className = null;
        JClass jc;
	JObject object;
        boolean metaClass=false;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    String	type = values.nextToken();
	    objectID = values.nextToken();
	    className = values.nextToken();
           if (type.equals("nc")){
                metaClass=true; 
           }
            // create the class if it is not known yet
            jc = (JClass) _allJClasses.get(className);
            // The first mention of a class, here or on a c line, announces its class object with
            // time 0.
            if( jc == null){
                jc = new JClass(className);
                _allJClasses.put(className, jc);
                JObject classObject = jc.getClassObject();
                _cachedNewObjectEvent.deliver(0L, classObject, jc);
            }
           //check if existing
            object = (JObject) _allJObjects.get(objectID);
            if (object==null){
                if (metaClass){
                    object = jc.getClassObject();
                    _allJObjects.put(objectID,object);
                }else{
                    object = jc.createJObject(-1,null);
                    _allJObjects.put(objectID,object);
                    object.creationTime(0L);
                    _cachedNewObjectEvent.deliver(0L, object, jc);
                }
            }else{
               // object was created earlier without a known class
                if (object.instanceOf()== JClass.unknown){
                    if (!metaClass){
                        object.addToClass(jc);
                        _cachedNewObjectEvent.deliver(0L, object, jc);
                    }else{
                        // For "nc", the existing object becomes the class object instead of being
                        // added as an instance.
                        jc.adoptClassObject(object);
                    }
                }
            }
	    // remaining tokens are ids of referenced objects
            String ref;
	    while( values.hasMoreTokens()){
        	ref = values.nextToken();
	        JObject objRef = (JObject) _allJObjects.get(ref);
                // Every reference must parse as an int, even one that is already known. A bad
                // reference ends the whole line at the catch below, so the references after it are
                // dropped.
                int iRef =Integer.parseInt(ref);
		if( objRef != null){
		    object.addRef(objRef);
		}else{
                    // An id referenced before its own n line gets a placeholder, so the reference
                    // can be recorded now. A later n or nc line for that id then takes the
                    // existing-object branch above.
                    InstanceJObject newObject= new InstanceJObject(iRef);
		    _allJObjects.put(ref,newObject);
		    object.addRef(newObject);
		}
	    }
	}catch(Exception ex){
	    System.err.println(ex + line);
	}
    }

    /**
     * Parsing routine for garbage collecting multiple objects in
     * a range of ids.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateRangeGCEvent(String line) {
	String timeStamp = null;
	String strStart = null;
	String strEnd = null;
        long startl =0L;
        long endl=0L;
	int time;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    // ignore the first token which is "rg"
	    values.nextToken();
	    timeStamp = values.nextToken();

            time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;

            strStart = values.nextToken();
            strEnd = values.nextToken();
            startl = Long.parseLong(strStart);
            endl = Long.parseLong(strEnd);
	}catch (NoSuchElementException exc){
	    System.err.println("NoSuchElementException: " + exc.getMessage() + " for line: " + line );
            return;
	}catch (NumberFormatException exc2){
	    System.err.println("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
            return;
	}
        // Ids are gathered first and removed in a second pass, so the map is not changed while its
        // keys are being enumerated.
        Vector garbage = new Vector();

        for (Enumeration e = _allJObjects.keys() ; e.hasMoreElements();) {
            String str = (String) e.nextElement();
            long strl = Long.parseLong(str);
	    // The range is half-open. For example "rg 500 100 200" collects ids 100 through 199, but
	    // not 200.
	    if ((strl >=startl) && (strl <endl)){
                 garbage.addElement(str);
            }
        }
        String garbageID = null;
        int size= garbage.size();
        for(int i =0; i<size; i++){
             garbageID = (String) garbage.elementAt(i);
             JObject object = (JObject) _allJObjects.get(garbageID);
             if (object != null){
                JClass jc = (JClass) object.instanceOf();
	        jc.objectCollected(object, time );
	        new GcEvent(time, object).deliver();
                _allJObjects.remove(garbageID);
            }
        }
    }

    /**
     * Method to rename an object -> another objectId.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateRenameObjectEvent(String line) {
	String objectID = null;
	String newObjectID = null;
	String timeStamp = null;

	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    // ignore the first token which is "r"
	    values.nextToken();
	    timeStamp = values.nextToken();

            // The timestamp only advances the shared clock and the min/max bounds. The rename
            // itself produces no event.
            int time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;

            objectID = values.nextToken();
            newObjectID = values.nextToken();
	}catch (NoSuchElementException exc){
	    System.err.println("NoSuchElementException: " + exc.getMessage() + " for line: " + line );
            return;
	}catch (NumberFormatException exc2){
	    System.err.println("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
            return;
	}
        JObject object = (JObject) _allJObjects.get(objectID);
        // An unknown old id is ignored. A known one replaces whatever was stored under the new id.
        if (object != null){
           _allJObjects.remove(objectID);
           _allJObjects.put(newObjectID, object);
        }
    }

    /**
     * Parsing routine for renaming objects in a range of ids to another
     * range.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateRenameRangeEvent(String line) {
	String timeStamp = null;
	String strStart = null;
	String strEnd = null;
	String strNewStart = null;
        long startl = 0L;
        long endl = 0L;
        long newStartl = 0L;

	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    // ignore the first token which is "rr"
	    values.nextToken();
	    timeStamp = values.nextToken();

            int time = (int)parseTimestamp(timeStamp);
            if(time < thistime) {
                time = thistime;
            }
            thistime = time;

            strStart = values.nextToken();
            strEnd = values.nextToken();
            strNewStart = values.nextToken();

            startl = Long.parseLong(strStart);
            endl = Long.parseLong(strEnd);
            newStartl = Long.parseLong(strNewStart);
	}catch (NoSuchElementException exc){
	    System.err.println("NoSuchElementException: " + exc.getMessage() + " for line: " + line );
            return;
	}catch (NumberFormatException exc2){
	    System.err.println("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
            return;
        }
        // Ids are gathered first and moved in a second pass, so the map is not changed while its
        // keys are being enumerated.
        Vector idsToMove = new Vector();

        // Every object id key must parse as a decimal long, because this parse is outside the try
        // block.
        for (Enumeration e = _allJObjects.keys() ; e.hasMoreElements();) {
            String str = (String) e.nextElement();
            long strl = Long.parseLong(str);
            if ((strl >=startl) && (strl <endl)){
                 idsToMove.addElement(str);
            }
        }
        String oldID = null;
        String newID = null;
        int size= idsToMove.size();
        long deltal = newStartl-startl;
        Hashtable moved = new Hashtable();
        for(int i =0; i<size; i++){
             oldID = (String) idsToMove.elementAt(i);

             // Each id is shifted by the same delta. For example "rr 10 100 200 1000" gives a
             // delta of 900, so id 150 becomes 1050.
             newID = Long.toString(Long.parseLong(oldID) + deltal);
             JObject object = (JObject) _allJObjects.get(oldID);
             if (object != null){
		 _allJObjects.remove(oldID);
		 moved.put(newID, object);
            }
        }
        _allJObjects.putAll(moved);
    }

    /**
     * Parsing routine for generating and delivering scavenge events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateScavengeEvent(String line) {
	String startend = null;
	String timeStamp = null;
	int time;
	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    startend = values.nextToken();
	    timeStamp = values.nextToken();

            time = (int)parseTimestamp(timeStamp);
            if(time < thistime)
                time = thistime;
            thistime = time;

        }catch (NoSuchElementException exc){
	    System.err.println ("AsciiTransceiver - Incorrect scv{s,e} event: " + line);
            return;
	}
	catch (NumberFormatException exc2){
	    System.err.println("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
            return;
	}


	// "scvs" and "scve" use the same GCSTART and GCSTOP codes as "ggcs" and "ggce".
	if(startend.equals("scvs")){
            new GcEvent(time, GcEvent.GCSTART).deliver();
        }else if(startend.equals("scve")){
           new GcEvent(time, GcEvent.GCSTOP).deliver();
        }
    }

    /**
     * Parsing routine for user events.
     *
     * @param line a line of the trace file to parse
     */
    protected void GenerateUserEvent(String line) {
	// Lines shorter than two characters cannot hold a timestamp and are skipped.
	if (line.length() < 2 )
	    return;
        String name = null;
        String tTime;
	int time;

	try{
	    StringTokenizer values = new StringTokenizer(line, " ");
	    values.nextToken();
	    tTime = values.nextToken();

            time = (int)parseTimestamp(tTime);
            if(time < thistime)
                time = thistime;
            thistime = time;

            // Switching the delimiter to newline makes the name the rest of the line, including
            // its leading space. That is why the match below is against " new generation".
            name = values.nextToken("\n");
	}catch (NoSuchElementException exc){
	    System.err.println ("NoSuchElementException: " + exc.getMessage() + " for line: " + line );
	    return;
	}
	catch (NumberFormatException exc2){
	    System.err.println ("NumberFormatException: " + exc2.getMessage() + " for line: " + line );
	    return;
	}
	if ((name != null) && (name.equals(" new generation"))){
	    new GenerationEvent(time).deliver();
	    // A second generation event at Integer.MAX_VALUE follows the real one.
	    new GenerationEvent((long)Integer.MAX_VALUE).deliver();
	}else
	    new UserEvent(time,name).deliver();
    }

    private String myReadline(){
	int inp = 0;
	StringBuffer sb = new StringBuffer(100); 

        while (true) {
            try {
                inp = _in.read();
            } catch (IOException e) {
                System.err.println("AsciiTransceiver.myReadline: can't read file");
                inp = -1;
            }

            switch(inp) {
              // Carriage returns are dropped, so lines ending in CRLF and in LF read the same.
              case '\r':
                continue;
              case '\n':
                return sb.toString();
              // At end of stream, any text after the last newline is discarded. A progress event
              // of type END reports how many packets were read.
              case -1:
		new TraceProgressEvent(TraceProgressEvent.END, _nrpackets).deliver();
                return null;
              default: 
                // Each byte becomes one char, so multi-byte characters are not decoded.
                sb.append((char)inp);
            }
        }
    }

    /**
     * Method to print line to control stream.
     * @param line to print
     * @return true if succes, false if failed
     */
    public boolean printControlStream(String line){
	// The control file is opened in the working directory on first use and then reused. Autoflush
	// writes each line out immediately.
	if (_controlStream==null){
		try{
			_controlStream = new PrintStream (new FileOutputStream("data.ctl"), true);
		}catch(java.io.IOException e){
			System.err.println("Could not open control stream data.ctl");
			return false;
		}
	}
	_controlStream.println(line);
	return true;
    }    

    /**
     * Method to print line to log stream.
     * @param line to print
     * @return always true
     */
    public boolean printLog(String line){
	// Empty implementation.
	return true;
    }


    /**
     * This method reads one packet from the _in stream
     *  and delivers the corresponding event.
     *
     * @return true if a packet was read successfully, false otherwise
     */
    protected boolean readPacket(){

	_currentPacket = myReadline();
	// The check runs before the increment, so progress is reported on the very first packet and
	// then every 1000 packets.
	if(_nrpackets % 1000 == 0){
	    new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets).deliver();

	    // check if we are running out of memory
            Torrerio.checkMemory();
	}
	_nrpackets++;

	// An empty line stops reading just as end of stream does.
	if (_currentPacket == null || _currentPacket.length() < 1) {
            return false;
	}
        char type = _currentPacket.charAt(0);

	if (type == 'e') {
	    GenerateEnterEvent(_currentPacket); 
	}else if (type == 'l'){
	    GenerateLeaveEvent(_currentPacket); 
	}else if (type == 'g'){
	    // The handler tells "g", "ggcs" and "ggce" apart.
	    GenerateGCEvent(_currentPacket); 
	}else if (type == 'c'){
            //New Class Event
            GenerateNewClassEvent(_currentPacket);
	}else if (type == 'n'){
            //New object, or new class object for "nc"
            GenerateNewObjectEvent(_currentPacket);
	}else if (type == 'r'){
            //This can be r, rr, or rg
            if (_currentPacket.charAt(1)== ' '){
                GenerateRenameObjectEvent(_currentPacket);
            }else if (_currentPacket.charAt(1)== 'r'){
                GenerateRenameRangeEvent(_currentPacket);
            }else if (_currentPacket.charAt(1) == 'g'){
                GenerateRangeGCEvent(_currentPacket);
            }
	}else if (type == 's'){
	    // The handler tells "scvs" and "scve" apart.
	    GenerateScavengeEvent(_currentPacket);
	}else if (type == 'u'){
	    GenerateUserEvent(_currentPacket);
	}else if (type == 'h'){
	    GenerateHeaderEvent(_currentPacket);
	}else{
	    System.err.println ("unexpected line in ascii transceiver: " + _currentPacket);
	}
	return true;
    }

    /**
     * Parses a trace timestamp and updates our max and min time values.
     */
    long parseTimestamp(String timeStamp) {
        // The bounds are updated from the raw value before any caller clamps it, so they reflect
        // the trace as written.
        long timestamp = Long.parseLong(timeStamp);
        if (timestamp > _maxTime)
            _maxTime = timestamp;
        else if (timestamp < _minTime)
            _minTime = timestamp;
	return timestamp;
    }

    //============================================================
    // Describe version capabilities

    /**
     * AsciiTransceiver doesn't do burst chaining.
     *
     * @return true if this version of the trace format supports burst chaining.
     */
    public boolean traceVersionSupportsBurstChaining() {
        return false;
    }

    /**
     * AsciiTransceiver doesn't do real timestamps.
     */
    public boolean traceVersionSupportsRealTimestamps() {
        return false;
    }

    /**
     * Returns the timestamp unchanged.
     *
     * @return timestamp in nanoseconds
     */
    public long traceVersionConvertToNanoseconds(long timestamp) {
        // ASCII traces have no real timestamps, so values pass through unchanged.
        return timestamp;
    }

}
