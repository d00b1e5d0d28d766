package torrerio.event;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.util.MyInteger;
import torrerio.util.Registrar;

/**
 * The event class used to communicate trace progress while
 * loading/interpreting.  The eventNumber is strongly related
 * to the eventtype, in that it should be interpreted based
 * on the eventtype.
 */
public class TraceProgressEvent implements Event {
  
  /**
   * These codes index _eventtypeStrings, so their order must match that table's order.
   */
  public static final int OPEN = 0;
  public static final int START = 1;
  public static final int STOP = 2;
  public static final int CURRENT = 3;
  public static final int END = 4;
  public static final int EOB = 5;
  public static final int CORRUPTED = 6;
  public static final int SAMPLE_MODE_ENTER = 7;
  public static final int SAMPLE_LOADING = 8;
  public static final int SAMPLE_WAITING = 9;
  public static final int SAMPLE_MODE_EXIT = 10;
  public static final int PENDING_OPEN = 11;
  public static final int END_OF_REPORT = 12;
  
  // The Waiters to notify when we get trace progress events.
  static Vector _waiters = null;
  
  // Change the following if the eventTypes change!
  static final String[] _eventtypeStrings = { "Trace file opened",
                                              "Start loading the first time",
                                              "Suspend loading",
                                              "Periodic progress while loading",
                                              "Completed loading",
                                              "End of burst",
                                              "Corrupted trace",
                                              "Start burst sampling",
                                              "Loading events from one burst (while sampling)",
                                              "Waiting for next burst to start (while sampling)",
                                              "End burst sampling",
                                              "Pending trace open",
                                              "End of report" };
  
  /**
   * How _eventnumber is read depends on this type.
   */
  private int _eventtype;
  private int _eventnumber;
  private long _ticks;
  
  private static Vector _registry;
  
  // Public Methods
  
  public TraceProgressEvent(int eventtype) {
    this(eventtype, 0);
  }
  
  /**
   * Ticks default to 0 unless the three-argument constructor is used.
   */
  public TraceProgressEvent(int eventtype, int eventnumber) {
    super();
    _eventtype = eventtype;
    _eventnumber = eventnumber;
    _ticks = 0;
  }
  
  public TraceProgressEvent(int eventtype, int eventnumber, long ticks) {
    this(eventtype, eventnumber);
    _ticks = ticks;
  }
  
  public void deliver() {
    TraceProgressEvent.deliver(this);
  }
  
  /**
   * Matching waiters are woken before any handler runs.
   */
  public static void deliver(TraceProgressEvent e) {
    // Wake up any Waiters
    if (_waiters != null) {
      boolean notdone = true;
      // Each pass stops at the first match, because removing it makes the enumeration stale.
      // Passes repeat until one finds nothing. With three waiters for the same type there are
      // three removing passes and then a final empty one.
      while (notdone) {
        notdone = false;
        for (Enumeration ee = _waiters.elements(); ee.hasMoreElements(); ) {
          Waiter w = (Waiter)ee.nextElement();
          if (w.waitingFor(e.eventType())) {
            w.wakeUp();
            // Each Waiter is one-shot, and removal stops it from being woken twice.
            _waiters.removeElement(w);  // since we woke him up
            notdone = true;
            break;  // the Enumerator is stale, so there's no point
                    //  to continuing here.
          }
        }
      }
    }
    
    // deliver to our Handlers
    if (_registry != null) {
      TraceProgressHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (TraceProgressHandler)_registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public int eventNumber() {
    return _eventnumber;
  }
  
  public int eventType() {
    return _eventtype;
  }
  
  /**
   * The code is used directly as an array index, so an unlisted code throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String eventTypeToString(int eventType) {
    return _eventtypeStrings[eventType];
  }
  
  public static void register(TraceProgressHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(TraceProgressHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public long tickNumber() {
    return _ticks;
  }
  
  public String toString() {
    return "trace progress event: "+eventTypeToString(_eventtype)+" "+_eventnumber;
  }
  
  public static void unregister(TraceProgressHandler h) {
    Registrar.unregister(h, _registry);
  }
  
  /**
   * Blocks the calling thread until an event of eventType is delivered, using a private lock
   * object as the condition.
   */
  public static void waitFor(int eventType) throws InterruptedException {
    // Set up for notification
    Object o = new Object();
    synchronized(o) {
      waitForAsync(o, eventType);
      
      // Wait for that to happen
      // Interruption leaves the Waiter registered, and it is removed only when a matching event
      // arrives.
      o.wait();
    }
  }
  
  /**
   * The caller waits on syncTarget itself, and no gotIt flag is set.
   */
  public static void waitForAsync(Object syncTarget,
                                  int eventType) {
    waitForAsync(syncTarget, null, eventType);
  }
  /**
   * Nothing here blocks. The caller should wait on syncTarget, and gotIt, if not null, becomes 1
   * when the event arrives.
   */
  public static void waitForAsync(Object syncTarget,
                                  MyInteger gotIt,
                                  int eventType) {
    // make a note of when we are waiting
    if (_waiters == null) {
      _waiters = new Vector();
    }
    // create and remember a Waiter
    Waiter w = new Waiter(syncTarget, gotIt, eventType);
    _waiters.addElement(w);
  }
  
  /**
   * One pending wait for a single event type, woken at most once by deliver.
   */
  static final class Waiter {
    final Object _condVar;
    final MyInteger _gotIt;
    final int _eventTypeToWaitFor;
    
    Waiter(Object wakeupSync, int eventType) {
      this(wakeupSync, null, eventType);
    }
    
    Waiter(Object wakeupSync, MyInteger i, int eventType) {
      _condVar = wakeupSync;
      _gotIt = i;
      _eventTypeToWaitFor = eventType;
    }
    
    public boolean waitingFor(int eventType) {
      return (eventType == _eventTypeToWaitFor);
    }
    
    /**
     * The flag is set before notifyAll, so a woken thread finds it already at 1.
     */
    public void wakeUp() {
      if (_gotIt != null) {
        _gotIt.setValue(1);  // indicate that we got it
      }
      // notifyAll needs the monitor of _condVar held.
      synchronized (_condVar) {
        _condVar.notifyAll();
      }
    }
    
  }
  
}
