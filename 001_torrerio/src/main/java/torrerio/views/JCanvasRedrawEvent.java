package torrerio.views;

import java.util.Vector;

import torrerio.event.Event;
import torrerio.util.Registrar;

/**
 * Asks the draw strategies of a JCanvas to redraw it. Delivery only marks the interested
 * strategies dirty; their background threads do the drawing.
 */
public class JCanvasRedrawEvent implements Event {

  private JCanvas _jcanvas;
  /**
   * Created by the first register call, and null until then, so early events are dropped.
   */
  private static Vector _registry;

  public JCanvasRedrawEvent(JCanvas jcanvas) {
    super();
    _jcanvas = jcanvas;
  }

  public void deliver() {
    JCanvasRedrawEvent.deliver(this);
  }

  public static void deliver(JCanvasRedrawEvent e) {
    if (_registry != null) {
      DrawStrategy ds;
      for (int n=0; n<_registry.size(); n++) {
        ds = (DrawStrategy) _registry.elementAt(n);
        if (ds.interestedIn(e)) ds.setDirty();
      }
    }
  }

  public JCanvas jcanvas() {
    return _jcanvas;
  }

  public static void register(DrawStrategy ds) {
    // Keep the returned Vector, since it may replace the old one.
    _registry = Registrar.register(ds, _registry);
  }

  public static void unregister(DrawStrategy ds) {
    Registrar.unregister(ds, _registry);
  }
}
