package torrerio.event;

import torrerio.entities.JThread;

/**
 * ThreadEvent is a base class for events representing
 * a thread.
 */
public abstract class ThreadEvent extends TimestampedEvent {

  private JThread _thread;
  
  // Constructors
  
  public ThreadEvent() {
    this(0, null);
  }
  
  /**
   * The thread may be null, and thread() returns it as given.
   */
  public ThreadEvent(long timestamp, JThread thread) {
    super(timestamp);
    _thread = thread;
  }
  
  // Public Methods
  
  public JThread thread() {
    return _thread;
  }

}
