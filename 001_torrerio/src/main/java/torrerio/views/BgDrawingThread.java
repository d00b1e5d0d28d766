/*
 * Background thread that polls its DrawStrategy every 10 ms and redraws only when the strategy
 * reports itself dirty, until it is asked to stop.
 */
package torrerio.views;

public class BgDrawingThread extends Thread {

  DrawStrategy _ds;
  boolean _forcedToStop;

  public BgDrawingThread(DrawStrategy ds, String name) {
    super(name);
    _ds = ds;
  }

  public synchronized void forceStop() {
    _forcedToStop = true;
  }

  /**
   * Signals the provided thread to interrupt and stop running.
   */
  public static void forceStop(BgDrawingThread thread) {
    thread.interrupt();
    thread.forceStop();
  }

  synchronized boolean forcedToStop() {
    return _forcedToStop;
  }

  public void run() {
    // Synchronized reads make a stop set by another thread visible here; an interrupt only ends
    // the sleep early.
    while (!forcedToStop()) {
      if (_ds.isDirtyAndReset()) {
        _ds.bgRedraw();
      }
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
      }
    }
  }
}
