package torrerio.event;

import torrerio.entities.JObject;

/**
 *  Monitor Roots
 */
public class MonitorRootEvent extends RootEvent {
    /**
     * Ctor
     * @param object, the object being monitored.
     */
    public MonitorRootEvent(final JObject object) {
	_object = object;
    }

    /**
     * obj of this root event.
     */
    public JObject object() {
        return _object;
    }

    public String toString() {
	// Falls back to the bare object when it or its type is null, so toString does not fail on a
	// missing object or type.
	if(_object == null || _object.instanceOf() == null){
	    return "MonitorRootEvent, obj: " + _object;
	}else{
	    return "MonitorRootEvent, obj: " +  _object.instanceOf().toString() + "." + _object;
	}
     }

    private JObject _object;
}
