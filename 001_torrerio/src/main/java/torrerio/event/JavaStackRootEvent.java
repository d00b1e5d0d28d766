package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 *  Roots created by a java stack
 */
public class JavaStackRootEvent extends RootEvent {
    /**
     * Ctor
     * @param object the root reference.
     * @param thread the thread associated with this root.
     */
    public JavaStackRootEvent(final JObject object, final JThread thread) {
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
        // Falls back to the bare object when it or its type is null, so toString does not fail on
        // a missing object or type.
        if(_object == null || _object.instanceOf() == null){
    	    return "JavaStackRootEvent, obj: " + _object + ", in " + _thread;
        }else{
	    return "JavaStackRootEvent, obj: " +  _object.instanceOf().toString() + "." + _object + ", in " + _thread;
        }
    }


    private JObject _object;
    private JThread _thread;

}
