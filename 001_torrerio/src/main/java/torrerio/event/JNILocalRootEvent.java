package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 *  JNI Local Roots
 */
public class JNILocalRootEvent extends RootEvent {
    /**
     * Ctor
     * @param object the object of the root.
     * @param thread reference.
     */
    public JNILocalRootEvent(final JObject object, final JThread thread) {
	_object = object;
	// The thread is stored as given. toString prints it as is, including null.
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
	// The class-qualified form is used only when both the object and its type are known. Otherwise
	// the raw object is printed.
	if(_object == null || _object.instanceOf() == null){
	    return "JNILocalRoot, obj: " + _object + ", in " + _thread;
	}else{
	    return "JNILocalRoot, obj: " +  _object.instanceOf().toString() + "." + _object + ", in " + _thread;
	}
    }

    private JObject _object;
    private JThread _thread;
}
