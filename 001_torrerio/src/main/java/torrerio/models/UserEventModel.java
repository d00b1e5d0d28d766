/*
 * Collects each UserEvent it is registered for, in arrival order, and exposes each event's content
 * and timestamp by index.
 */
package torrerio.models;

import java.util.Vector;

import torrerio.event.UserEvent;
import torrerio.event.UserHandler;

public class UserEventModel implements UserHandler {
    private     Vector      _userevents = new Vector();
    private     String      _name;
public UserEventModel ( String name ) {
    _name = name;
    UserEvent.register(this);
}
/**
 * The index must be from 0 to size()-1, or Vector.elementAt throws ArrayIndexOutOfBoundsException.
 */
public String   content     ( int index )           { return ((UserEvent)(_userevents.elementAt(index))).content(); }
public void     handle ( UserEvent event )          { _userevents.addElement(event); }
public boolean  interestedIn ( UserEvent event )    { return true; }
public String   name ()                             { return _name; }
public int      size ()                             { return _userevents.size(); }
public long     timestamp   ( int index )           { return ((UserEvent)(_userevents.elementAt(index))).timestamp(); }
}
