package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 * Represents a monitor contention event that occurred
 * while tracing was turned on.
 */
public class WhileTracingMonitorContentionEvent extends MonitorContentionEvent {

  /**
   * Recorded only for events that happen while tracing is on.
   */
  final int _depth;

  public WhileTracingMonitorContentionEvent(JThread t, int depth, JObject obj, long ms) {
    super(t, obj, ms);
    _depth = depth;
  }

  public int depth() {
    return _depth;
  }

  /**
   * Always true for this subclass.
   */
  public boolean whileTracing() {
    return true;
  }
}
