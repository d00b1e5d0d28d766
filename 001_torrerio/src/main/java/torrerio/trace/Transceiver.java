package torrerio.trace;

import com.ibm.leakbot.exceptions.LeakbotException;

import torrerio.event.TraceProgressEvent;

/**
 * Base for trace sources. A worker thread reads packets with readPacket(), pass by pass,
 * controlled by start(), step() and stop(). Steady state means the worker is idle and waiting, or
 * finished, never in the middle of reading a packet.
 */
public abstract
class Transceiver implements Runnable {

  Object _waitToBegin = new Object();
  Object _waitForStop = new Object();
  boolean _transceiverSteadyState;

  protected static final int
    BEEF        = 0xBEEF,
    
    // Version numbers for the different binary trace versions
    VERSION_1   = 0x01,
    VERSION_2   = 0x02,
    VERSION_3   = 0x03,
    VERSION_4   = 0x04,
    VERSION_5   = 0x05,
    VERSION_6   = 0x06,
    VERSION_7   = 0x07,
    VERSION_8   = 0x08,
    VERSION_9   = 0x09,
    VERSION_10  = 0x0a;

    int _platformType = UNKNOWN_PLATFORM;

    protected static final int
    UNKNOWN_PLATFORM    = 0,

    Win32x86         = 11,
    AixPPC           = 22,
    S390             = 33,
    Linux_x86        = 44,
    Linux_390        = 55,
    SOLARIS_SPARC    = 66;

    protected static final String[] _platformTypeStrings = {
	"Unknown",
	"Windows/x86",
	"AIX/PPC",
	"S/390",
	"Linux/x86",
	"Linux/390",
	"Solaris/SPARC"
    };

  protected static final int
    NULL_OID    = -1,
    NULL_CID    = 0xFFFF,
    NULL_MID    = 0xFFFF,
    NULL_FID    = 0xFFFF;
  protected static int NULL_TID = 0xFFFF;
  
  // class events
  protected static final int
    ClassLoad           =  1,
    ClassUnload         =  2,
    ClassEvolved        =  3,
    ClassDefine         =  4,
    ArrayClassDefine    =  5,
    
    // thread events
    ThreadDefine        = 10,
    ThreadStart         = 11,
    ThreadExit          = 12,
    ThreadNameChange    = 13,
    
    // object events
    ObjectDefined       = 20,
    ObjectCreated       = 21,
    ArrayDefined        = 22,
    ArrayCreated        = 23,
    ObjectReclaimed     = 24,
    ObjectRefs          = 25,
    ArrayRefs           = 26,
    
    // method events
    JavaMethodEnter     = 30,
    JavaMethodLeave     = 31,
    NativeMethodEnter   = 32,
    NativeMethodLeave   = 33,
    
    // thread scheduling events
    ThreadNonBlockingWait = 40,
    ThreadBlockingWait  = 41,
    ThreadNotified      = 42,
    ThreadNotify        = 43,
    ThreadNotifyAll     = 44,
    ThreadSuspend       = 50,
    ThreadResume        = 51,
    ThreadSetPriority   = 52,
    ThreadYield         = 53,
    ThreadSleep         = 54,
    ThreadInterrupt     = 55,
    
    // synchronization
    MonitorEnter        = 60,
	MonitorBlock        = 61,
	MonitorLeave        = 62;
	
	// garbage collection events
	protected static final int
    GCStart              = 70,
	GCStop               = 71,
	
	GC_JavaStackRoot     = 72,
	GC_JNI_LocalRoot     = 74,
	GC_JNI_GlobalRoot    = 75,
	GC_StaticRoot        = 76,

	GC_UnknownRoot       = 85,
	GC_StickyClassRoot   = 86,
	GC_ThreadRoot        = 87,
	GC_MonitorRoot       = 88,
	GC_NativeStackRoot   = 89;

  protected static final int
    // distinct passes
    Generation           = 77,
    
    // events of interest to real users
    UserEvent            = 78,

    ExtUserEvent         = 79,
     ExtUserEvent_RMI    =  0,
      ExtUserEvent_value =  1,

    // event for object profiling 
    // event for execution profiling
    // event for monitor profiling  
    ObjectProfiling      = 80,
    ExecProfiling        = 81,
    MonitorProfiling     = 82,

    // wide entities
    WideClassLoad       = 90,
    WideJavaMethodEnter = 91,
    WideNativeMethodEnter = 92,
    ExtensiveClassLoad  = 93,

    // Marks the end of a trace
    TraceEnd            = 100,
    
    // Start of a batch of events (ended with an EOBEvent)
    // See torrerio.event.BOBEvent
    BOBEvent             = 101,
    // End of a batch of events
    // See torrerio.event.EOBEvent
    EOBEvent             = 102;

    // Argument values for method entry events
    protected static final int ArgValueEvent = 103,
    // Field values for method entry events
    FieldValueAtEnterEvent = 104,
    // Return value for method exit events
    ReturnValueEvent = 105,
    // Property values for method entry events
    PropertyValueEvent = 106,
    // Field values for method exit events
    FieldValueAtExitEvent = 107,
    // A Retracted event is one that we no longer are interested in
    // but didn't want to go back and re-write the binary trace not to include the event
    RetractedEvent = 108,
    // Is used to define new threads, except that it defines all of the
    // attributes of a thread in one packet (i.e. the following events
    // won't need to be generated - ThreadDefine,ThreadStart and
    // ThreadNameChange are combined in this new ExtendedThreadDefine event
    // type).
    ExtendedThreadDefine = 109,
    // This event type supersedes the ExtensiveClassLoad event type and
    // add a couple of new attributes for new dynamic class loader
    // technologies.
    ExtendedExtensiveClassLoad = 110,
    // This is a new class definition event that includes the Probe InstrumentList
    // bit mask that the user selected for a given class, during probe configuration.
    ClassDefine2 = 111;

    protected static final int
      //
      // Events needed for trace validation of object profiling 
      //
      MethodProfileEvent    = 153,
      GlobalProfileEvent    = 154,
      ValueEvent         = 101, 
    	 //
	    // Events needed for trace validation of exec profiling 
	    //
      EndReportEvent        = 160,
	    //
	    // Events needed for trace validation of monitor profiling 
	    //
      MonitorContention     = 161,  
      //
      // Event that deals with containers
      //
      ContainerSizeUpdate   = 162,
      //
      // Event generated when Traversal is invalidated
      //
      TraversalInvalidated  = 163,

    
    // inserted by the MuxStream maker machinery
    EndOfFile            = 255;


  // running control
  // local attributes
  protected Thread _worker;
  protected String _name;

  protected boolean _running, _step, _done;

  // type of source
  protected String  _tracefile;
  protected boolean _tracefileopened;
  protected int     _nrpackets, _nbEvents;
  // error met while loading, rethrown by validate()
  private LeakbotException _lbEx = null;

  protected int _numValueEvents = 0;
  protected int _nr_arg_packets = 0;
  protected int _nr_field_packets = 0;
  protected int _nr_property_packets = 0;
  protected int _nr_return_packets = 0;
  
  // earliest and latest times seen in the packets so far
  static long _previousMinTime = 0;
  /**
   * Starts at the extreme so the first packet lowers it. These bounds are static and shared by
   * every instance.
   */
  static long _minTime = Long.MAX_VALUE;
  static long _previousMaxTime= 0;
  static long _maxTime= 0;

  boolean _noProcess = false;

  public Transceiver(String name)  {
    _name    = name;
    _running = false;
    _done    = false;
    _worker = new Thread(this, "Transceiver");

    // run() begins before subclass constructors finish, so numPasses() and prepareForPass(0) must
    // not depend on subclass fields.
    _worker.start();

    // must be synchronously started
    while (!getSteadyState()) {
      try {
        synchronized (_waitForStop) {
          if (!getSteadyState())
            _waitForStop.wait(1);
        }
      } catch (InterruptedException e) {}
    }
  }

  public void analyze() { }
  void cleanupAfterLoadCompletion() { }

  public int currentEvent()          { return _nrpackets; }
  public boolean done()              { return _done; }
  public String getComponentName()   { return "torrerio.trace.Transceiver"; }
  protected boolean getNoProcess() { return _noProcess;  }
  /**
   * Platform codes are multiples of 11, so dividing gives the table index: Linux_x86 is 44, 44 /
   * 11 = 4, "Linux/x86".
   */
  public String getPlatformType() { return _platformTypeStrings[_platformType/11]; }
  public boolean is_JVMPI_trace()    { return false; }
  public int maxEvents()             { return _nbEvents; }
  public abstract boolean printControlStream(String fileName);
  public abstract boolean printLog(String fileName);
  protected abstract boolean readPacket() throws Exception;

  /*
   * Main loop reading the trace in numPasses() passes. Before each pass,
   * prepareForPass() is invoked with the pass number. Packets are read
   * while running or stepping; otherwise the worker waits to be started.
   */
  public void run() {
    setSteadyState(false);
    for (int pass=0; pass < numPasses(); pass++) {
      prepareForPass(pass);
      // Reset for each pass, since the previous pass ended with it true.
      _done = false;
      while (!_done) {
        try {
          if (_running) {
            _done = !readPacket();
          } else if (_step) {
            _done = !readPacket();
            // A step reads exactly one packet and then goes back to waiting.
            _step = false;
          } else {
            synchronized(_waitForStop) {
              // Tells stop() and the constructor that the worker is idle.
              setSteadyState(true);
              _waitForStop.notify();
            }
            // wait to be started or stepped
            try {
              synchronized(_waitToBegin) {
                if (!_running && !_step) _waitToBegin.wait(); // start() may have notified already
                setSteadyState(false);
              }
            } catch (InterruptedException e) { }
          }
        } catch (LeakbotException ex) {
          // Kept for validate(). Only the current pass ends; later passes still run.
          _lbEx = ex;
          _done = true;
        } catch (Throwable e) {
          // Failures after stopAsync() has cleared _running are not reported.
          if (_running) {
            System.err.println("Warning: the trace event source died, or the trace itself was corrupt.");
            System.err.println("         (but what has been loaded so far should be valid)");
            System.err.println("Died with this error: " + e);
            if (System.getProperty("TORRERIO_DEBUG") != null) e.printStackTrace();
          }
          _done = true;
        }
      }
    }
    // Lets stop() return once the worker has finished all passes.
    setSteadyState(true);
    cleanupAfterLoadCompletion();
    new TraceProgressEvent(TraceProgressEvent.END, _nrpackets).deliver();
  }

  int numPasses() {
    return 1;
  }
  void prepareForPass(int i) { }

  public static long maxTime() {
    return _maxTime;
  }
  public static long minTime() {
    return _minTime;
  }
  public boolean running() {
    return _running;
  }
  public void setNoProcess(boolean v)              { _noProcess = v; }
  synchronized void setSteadyState(boolean state) {_transceiverSteadyState=state;}
  synchronized boolean getSteadyState() {return _transceiverSteadyState;}
  /**
   * Wakes the idle worker to read packets until the pass is done or the worker is stopped.
   */
  public void start() {
    _running = true;
    _step    = false;
    synchronized(_waitToBegin) {
      _waitToBegin.notify();
    }
  }

  public void step() {
    _running = false;
    _step    = true;
    synchronized(_waitToBegin) {
      _waitToBegin.notify();
    }
  }

  public void stop() {
    stopAsync();
    // Blocks until the worker is idle or finished. Called on the worker thread itself this would
    // wait forever, since steady state is false while it reads.
    while ( !getSteadyState() )   {
      synchronized (_waitForStop) {
        try {
          if ( !getSteadyState() )
            _waitForStop.wait();
        } catch (InterruptedException e) { }
      }
    }
  }

  public void stopAsync() {
    _running = false;
    _step    = false;
    // The interrupt breaks the worker out of its wait. With _running and _step false it loops
    // back, reports steady state and waits again.
    _worker.interrupt();
  }

  // feature tests for the current trace being processed
  public abstract boolean traceVersionSupportsBurstChaining();
  public abstract boolean traceVersionSupportsRealTimestamps();
  public abstract long traceVersionConvertToNanoseconds(long aTime);

  public boolean traceHasArgValueEvents() { return _nr_arg_packets > 0; } 
  public boolean traceHasFieldValueEvents() { return _nr_field_packets > 0; } 
  public boolean traceHasReturnValueEvents() { return _nr_return_packets > 0; }
  public boolean traceHasValueEvents() { return (_numValueEvents>0); } 

  public void validate() throws LeakbotException {
      // Rethrows the error that ended loading, if any.
      if (_lbEx != null) throw _lbEx;
  }

  boolean stopLoadingOnGeneration() {
    return true;
  }
}
