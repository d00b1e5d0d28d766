/*
 * Builds a connection request and passes it to the registered TorrerioPAConnectionDesiredHandlers
 * whose interestedIn accepts it. The handler registry is static, so it is shared by every event of
 * this type. register replaces the registry with the Vector that Registrar.register returns, and
 * deliver reads that same registry.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * Carries a host, port, tee file name and onlyToFile flag to TorrerioPAConnectionDesiredHandlers.
 * All four are final and set once in the constructor.
 */
public class TorrerioPAConnectionDesiredEvent extends ConnectionDesiredEvent {

    public TorrerioPAConnectionDesiredEvent(String host, int port, String teeFileName, boolean onlyToFile) {
	_host = host;
	_port = port;
	_teeFileName = teeFileName;
	_onlyToFile = onlyToFile;
    }

    public String host() {
	return _host;
    }
    public int port() {
	return _port;
    }
    public String teeFileName() {
	return _teeFileName;
    }
    public boolean onlyToFile() {
	return _onlyToFile;
    }

    public void deliver() {
	deliver(this);
    }

    /**
     * Handlers are visited in registry order, and each handle call follows a true interestedIn for
     * this same event; a null registry means nothing is delivered.
     */
    public static void deliver(TorrerioPAConnectionDesiredEvent event) {
	if (_registry != null) {
	    for (int i = 0; i < _registry.size(); i++) {
		TorrerioPAConnectionDesiredHandler handler = (TorrerioPAConnectionDesiredHandler)_registry.elementAt(i);
		if (handler.interestedIn(event)) {
		    handler.handle(event);
		}
	    }
	}
    }

    public static void register(TorrerioPAConnectionDesiredHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(TorrerioPAConnectionDesiredHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class c) {
	return Registrar.registrant(c, _registry);
    }

    public static void unregister(TorrerioPAConnectionDesiredHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    final String _host;
    final int _port;
    final String _teeFileName;
    final boolean _onlyToFile;

    /**
     * Stays null until the first register call, and is shared by all instances.
     */
    private static Vector _registry;

}
