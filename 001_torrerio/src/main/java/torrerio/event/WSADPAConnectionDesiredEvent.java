/*
 * Asks for a connection to a host and may name a file to tee the received data into, plus a flag
 * to send that data only to the file. It keeps its own static registry of
 * WSADPAConnectionDesiredHandler objects, and deliver offers each event to the handlers whose
 * interestedIn accepts it.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * The event class used to request a connection to a host,
 * optionally teeing the received data to a file.
 */
public class WSADPAConnectionDesiredEvent extends ConnectionDesiredEvent {
  
  private static Vector _registry;
  
  final String _host;
  final String _teeFileName;
  final boolean _onlyToFile;
  
  // Public Methods
  
  public WSADPAConnectionDesiredEvent(String host) {
    // No tee file, and onlyToFile is false.
    this(host, null, false);
  }
  
  public WSADPAConnectionDesiredEvent(String host, String teeFileName, boolean onlyToFile) {
    super();
    _host = host;
    _teeFileName = teeFileName;
    _onlyToFile = onlyToFile;
  }
  
  public String host() {
    return _host;
  }
  
  public boolean teeToFile() {
    // True only for a non-empty name: null or "" give false, while "out.trc" gives true.
    return ((_teeFileName != null) && (_teeFileName.length() > 0));
  }
  
  public String teeFileName() {
    return _teeFileName;
  }
  
  public boolean onlyToFile() {
    // The flag is returned as given even when teeToFile() is false; the two are not checked
    // against each other here.
    return _onlyToFile;
  }
  
  public void deliver() {
    WSADPAConnectionDesiredEvent.deliver(this);
  }
  
  /**
   * Uses this class's own registry, so handlers registered elsewhere for ConnectionDesiredEvent
   * are not reached by this loop.
   */
  public static void deliver(WSADPAConnectionDesiredEvent e) {
    if (_registry != null) {
      WSADPAConnectionDesiredHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (WSADPAConnectionDesiredHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(WSADPAConnectionDesiredHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(WSADPAConnectionDesiredHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public static void unregister(WSADPAConnectionDesiredHandler h) {
    Registrar.unregister(h, _registry);
  }
  
}
