package torrerio.event;

import torrerio.entities.JObject;

/**
 *  JNI Global Roots
 */
public class JNIGlobalRootEvent extends RootEvent {
    /**
     * Ctor
     * @param object the root reference.
     */
    public JNIGlobalRootEvent(final JObject object) {
	_object = object;
    }

    /**
     * obj of this root event.
     */
    public JObject object() {
        return _object;
    }

    public String toString() {
		// Falls back to the bare object when it or its type is null, so toString does not fail on
		// a missing object or type.
		if(_object == null || _object.instanceOf() == null){
			return "JNIGlobalRootEvent, obj: " + _object;
		}else{
			return "JNIGlobalRootEvent, obj: " +  _object.instanceOf().toString() + "." + _object;
		}
    }

    private JObject _object;
}
