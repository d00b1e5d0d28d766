/*
 * Makes a single proxy object hold references to native stack roots that no other object
 * references. One instance is built when the class is first initialized and registers for filter
 * change events. After a validated filter change that includes a top-level slice, it scans all
 * native stack roots again and attaches each unreferenced one. Single objects are attached through
 * possiblyAttach or a native stack root event. The proxy is created the first time any object is
 * attached.
 */
package torrerio.entities;

import java.util.ArrayList;
import java.util.Iterator;

import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.RootEvent;

/**
 * Attaches unreferenced native stack roots to a single native proxy object.
 */

public class NativeRootAttacher implements FilterChangeHandler {

  static final NativeRootAttacher _singleton = new NativeRootAttacher();
  
  final JClass _nativeProxyType;
  JObject _nativeProxy;


  public NativeRootAttacher() {
    FilterChangeEvent.register(this);
    new FakeJThread("<Native Proxy Thread>",null);
    _nativeProxyType = new JClass("<Native Storage>");
  }

  
  public boolean interestedIn(FilterChangeEvent filterChangeEvent) {
    return filterChangeEvent.action() == FilterChangeEvent.VALIDATED;
  }

  public void handle(FilterChangeEvent filterChangeEvent) {
    if (_nativeProxy != null) {
      ArrayList objectsToPoint = new ArrayList();
      for(int i = 0; i < filterChangeEvent.slices().size(); i++){
        // Only a slice without a parent triggers the scan, and the break makes sure the roots are
        // scanned once even if several such slices are listed.
        if(((Slice)filterChangeEvent.slices().get(i)).parent()== null) {
          for (Iterator it = JObject.generationModel().nativeStackRoots(); it.hasNext(); ) {
            JObject iter = (JObject) it.next();
            // The proxy itself is skipped, as is any root that already has a referand.
            if(iter.numReferands()==0 && iter != _nativeProxy)
              objectsToPoint.add(iter);
          }
          break;
        }
      }    
      // Objects are attached only after the scan over the generation model's roots has finished.
      for(Iterator oTPi = objectsToPoint.iterator(); oTPi.hasNext();) {
        JObject iter = (JObject)oTPi.next();
        attach(iter);
      }
    }
  }

  public static void possiblyAttach(JObject o) {
    if (o.numReferands() == 0 && o.isNativeStackRoot()) {
      _singleton.attach(o);
    }
  }

  public static boolean isAttachedTo(JObject o) {
    // Returns false until the first object has been attached, because the proxy does not exist
    // before then.
    return _singleton._nativeProxy != null && _singleton._nativeProxy.pointsTo(o);
  }

  void attach(JObject o) {
    if (_nativeProxy == null) {
      // The proxy is the class object of the native storage type, fetched once on the first
      // attachment.
      _nativeProxy = _nativeProxyType.getClassObject();
    }
    _nativeProxy.addRef(o);
  }
  
  public boolean interestedIn(RootEvent rootEvent) {
    return rootEvent instanceof NativeStackRootEvent;
  }

  public void handle(RootEvent rootEvent) {
    attach(((NativeStackRootEvent)rootEvent).object());
  }

  /**
   * Has no body; calling it makes the JVM initialize the class, which creates the singleton and
   * registers it for filter change events.
   */
  public static void init() {}
}
