/*
 * Reports a change to a workspace, with the workspace and an action code saying what kind of
 * change it was. Every WorkspaceChangeEvent shares one static registry of WorkspaceChangeHandler
 * objects, and deliver hands the event to each handler that declares interest.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.ui.Workspace;
import torrerio.util.Registrar;

/**
 * The event class used to communicate that a workspace has been changed.
 */
public class WorkspaceChangeEvent implements Event {
  
  private Workspace _workspace;
  /**
   * Meant to hold one of the constants below, though the constructor stores any int as given.
   */
  private int _action;
  
  private static Vector _registry;
  
  /**
   * The codes start at 1, so an action of 0 matches none of them.
   */
  public static final int DATA_CHANGE = 1;
  public static final int STRUCTURE_CHANGE = 2;
  public static final int VISUAL_CHANGE = 3;
  public static final int WORKSPACE_NAME_CHANGE = 4;
  
  // Public Methods
  
  public WorkspaceChangeEvent(Workspace workspace, int action) {
    super();
    _workspace = workspace;
    _action = action;
  }
  
  public int action() {
    return _action;
  }
  
  public void deliver() {
    WorkspaceChangeEvent.deliver(this);
  }
  
  /**
   * Handlers can use action() inside interestedIn to pick only data, structure, visual or name
   * changes.
   */
  public static void deliver(WorkspaceChangeEvent e) {
    if (_registry != null) {
      WorkspaceChangeHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (WorkspaceChangeHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(WorkspaceChangeHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(WorkspaceChangeHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public String toString() {
    // Shows only the workspace, so events that differ only in their action print the same way.
    return "workspace change event: "+_workspace;
  }
  
  public static void unregister(WorkspaceChangeHandler h) {
    Registrar.unregister(h, _registry);
  }
  
  public Workspace workspace() {
    return _workspace;
  }
}
