package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 *  Roots created by a native stack
 */
public class NativeStackRootEvent extends RootEvent {
    /**
     * Ctor
     * @param object the root reference.
     * @param thread the thread associated with this root.
     */
    public NativeStackRootEvent(final JObject object, final JThread thread) {
	// Object and thread are kept as given, with no null checks.
	_object = object;
        _thread = thread;
    }

    /**
     * obj of this root event.
     */
    public JObject object() {
        return _object;
    }

    /**
     * thread associated with this root
     */
    public JThread thread(){
        return _thread;
    }

    public String toString() {
        // The class-qualified form is used only when both the object and its type are known.
        // Otherwise the raw object is printed.
        if(_object == null || _object.instanceOf() == null){
    	    return "NativeStackRootEvent, obj: " + _object + ", in " + _thread;
        }else{
	    return "NativeStackRootEvent, obj: " +  _object.instanceOf().toString() + "." + _object + ", in " + _thread;
        }
    }

    private JObject _object;
    private JThread _thread;
}
