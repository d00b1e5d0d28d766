package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 * Trace record for monitor contention events that occur while *not* tracing
 * <p>
 * <b>Function:</b> Communicates monitor contention events that occur while *not* tracing
 * <p>
 * <b>Design Issues:</b> Extends MonitorContentionEvent.
 */
public class NotTracingMonitorContentionEvent extends MonitorContentionEvent {

    /**
     * Ctor
     * @param t the thread that encountered contention
     * @param o the monitor contended for
     * @param contentionTime how long the contending thread waited for the monitor
     */
    public NotTracingMonitorContentionEvent(final JThread t, final JObject o, final long contentionTime) {
        // Adds nothing to the shared fields. The only difference from other contention events is
        // whileTracing().
        super(t, o, contentionTime);
    }

    /**
     * Indicate whether this event originated during tracing or otherwise
     * @return Whether the event originated while tracing
     */
    public boolean whileTracing() {
        // Always false, so handlers in the shared registry can tell these from contention seen
        // during tracing.
        return false;
    }
}
