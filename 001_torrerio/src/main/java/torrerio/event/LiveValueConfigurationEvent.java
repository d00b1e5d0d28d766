package torrerio.event;

import java.util.Vector;

import torrerio.filters.Filter;
import torrerio.filters.FilterProperty;
import torrerio.util.Registrar;

/**
 * Tells LiveValueConfigurationHandlers that a filter or one of its properties changed. The
 * constructors are package-private, so outside code raises these through the broadcast helpers,
 * which build and deliver in one step.
 */
public class LiveValueConfigurationEvent implements Event
{
    
    /**
     * Broadcast this whenever a filter property is added. 
     * 
     * @param filter
     */
    public static void broadcastFilterAdd(Filter filter)
    {
        (new LiveValueConfigurationEvent(FILTER_ADD, filter)).deliver();
    }
    
    /**
     * Broadcast this whenever a filter property is removed. 
     * 
     * @param filter
     */
    public static void broadcastFilterRemove(Filter filter)
    {
        (new LiveValueConfigurationEvent(FILTER_REMOVE, filter)).deliver();
    }
    /**
     * Broadcast this whenever only the values in the selection model of some property is updated.
     * 
     * @param filter
     */
    public static void broadcastFilterUpdate(Filter filter, FilterProperty property)
    {
        (new LiveValueConfigurationEvent(FILTER_UPDATE, filter, property)).deliver();    
    }
    
    /**
     * Like broadcastFilterUpdate, but tagged INTERACTIVE_FILTER_UPDATE, so handlers can tell the
     * two apart through isInteractiveFilterUpdateEvent().
     */
    public static void broadcastInteractiveFilterUpdate(Filter filter, FilterProperty property)
    {
        (new LiveValueConfigurationEvent(INTERACTIVE_FILTER_UPDATE, filter, property)).deliver();
    }
    
    public void deliver()
    {
        deliver(this);
    }
    /**
     * Deliver an Event to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final LiveValueConfigurationEvent event)
    {
        // A null registry means no handler has registered yet, so delivery does nothing.
        if (_registry != null)
        {
            for (int i = 0; i < _registry.size(); i++)
            {
                LiveValueConfigurationHandler handler = 
                    (LiveValueConfigurationHandler)_registry.elementAt(i);
                if (handler.interestedIn(event)) {
                    handler.handle(event);
                }
            }
        }
        
    }
    public Filter getFilter()
    {
        return _filter;
    }
    /**
     * Null for add and remove events, which carry only the filter.
     */
    public FilterProperty getProperty()
    {
        return _property;
    }
    /**
     * For events built with the four constants below, exactly one of these tests is true.
     */
    public boolean isFilterAddEvent() { return _eventType == FILTER_ADD; }
    public boolean isFilterRemoveEvent() { return _eventType == FILTER_REMOVE; }
    public boolean isFilterUpdateEvent() { return _eventType == FILTER_UPDATE; }
    public boolean isInteractiveFilterUpdateEvent() { return _eventType == INTERACTIVE_FILTER_UPDATE; }
    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final LiveValueConfigurationHandler handler)
    {
        // The registrar's result is stored back, so the registry is created on the first
        // registration.
        _registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(final LiveValueConfigurationHandler handler)
    {
        return Registrar.registered(handler, _registry);
    }
    /**
     * Ask for the handler that is registered to handle events of this type
     * @param c the class of the demultiplexer to look up
     * @return the demultiplexer to handle events of this type
     */
    public static Object registrant(final Class c)
    {
        return Registrar.registrant(c, _registry);
    }
    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final LiveValueConfigurationHandler handler)
    {
        Registrar.unregister(handler, _registry);
    }
    /**
     * The two-argument form leaves the property null.
     */
    LiveValueConfigurationEvent(int eventType, Filter filter)
    {
        this(eventType, filter, null);
    }
    
    LiveValueConfigurationEvent(int eventType, Filter filter, FilterProperty property)
    {
        _eventType = eventType;
        _filter = filter;
        _property = property;
    }
    final int _eventType;
    
    final Filter _filter;
    final FilterProperty _property;
    static Vector _registry;
    /**
     * Event type codes compared by the is...Event methods. They are not visible outside the
     * package.
     */
    static final int FILTER_ADD = 0;
    static final int FILTER_REMOVE = 1;
    static final int FILTER_UPDATE = 2;
    static final int INTERACTIVE_FILTER_UPDATE = 3;
}
