package torrerio.views;

import java.util.Vector;

import torrerio.event.Event;
import torrerio.util.Registrar;

public
class StatusEvent
    implements Event
{

    private Object _subject;
    private String _status;

    /**
     * One registry is shared by all status events. It stays null until the first register.
     */
    private static Vector _registry;

    
    // A null status event
    public
    StatusEvent() {
        // The subject is null and the status is empty.
        this( null, "");
    }

    // Constructor
    public
    StatusEvent(Object subject, String status) {
        _subject = subject;
        _status = status;
    }

    public
    void
    deliver() {
        deliver(this);
    }

    // Conduct a status event distribution across the registered listeners
    // as defined by their interest in the given event
    public static
    void
    deliver(StatusEvent status) {
        // With nothing registered, delivery does nothing.
        if (_registry != null) {
            StatusHandler handler;

            for (int i = 0; i < _registry.size(); i++) {
                handler = (StatusHandler)_registry.elementAt(i);
                // A handler is called only if it declares interest in this event.
                if (handler.interestedIn(status)) {
                    handler.handle(status);
                }
            }
        }
    }

    public static
    void
    register( StatusHandler handler ) {
        // The returned vector is stored because the registry may be created on the first call.
        _registry = Registrar.register(handler, _registry);
    }

    public static
    boolean
    registered( StatusHandler handler ) {
        return Registrar.registered( handler, _registry);
    }

    /** Return a status handler based on its class */
    public static
    Object
    registrant( Class type )
    {
        return Registrar.registrant( type, _registry );
    }

    public
    String
    status() {
        return _status;
    }
    
    public
    Object
    subject() {
        return _subject;
    }

    public String toString() {
        // Shows the subject only, not the status text.
        return new StringBuffer().append("StatusEvent: ").append(subject()).toString();
    }
    

    // Unregister the handler from receiving status related events
    public static
    void
    unregister( StatusHandler handler ) {
        Registrar.unregister(handler, _registry);
    }

}
