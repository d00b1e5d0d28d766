package torrerio.event;

/**
 * Abstract base class for all events that carry
 * a timestamp.
 */
public abstract class TimestampedEvent implements Event {
  
  /**
   * Final, so the timestamp is fixed at construction.
   */
  private final long _timestamp;
  
  // Constructors
  
  public TimestampedEvent(long timestamp) {
    super();
    _timestamp = timestamp;
  }
  
  // Public Methods
  
  public final long timestamp() {
    return _timestamp;
  }
  
}
