package torrerio.event;

import torrerio.entities.JObject;

/**
 *  Garbage collectable roots
 */
public class GarbageCollectableRootEvent extends RootEvent {

    /**
     * Ctor
     * @param obj, object the root reference.
     */
    public GarbageCollectableRootEvent(final JObject obj) {
	_object = obj;
    }
	
    /**
     * obj of this root event.
     */
    public JObject object() {
        return _object;
    }

    public String toString() {
	// Falls back to the bare object when it or its type is null, so a missing object or type
	// causes no NullPointerException here.
	if(_object == null || _object.instanceOf() == null){
	    return "GarbageCollectableRootEvent, obj: " + _object + ", in ";
	}else{
	    return "GarbageCollectableRootEvent, obj: " +  _object.instanceOf().toString() + "." + _object + ", in ";
	}
     }

    private JObject _object;
}
