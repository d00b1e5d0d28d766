/*
 * A tree node for an invocation that records the Burst it began in and the one it ended in. Until
 * endBurst supplies one, the terminating burst is Burst.someFutureBurst(). A node made with no
 * argument starts in Burst.current(), or in the future burst when there is no current one.
 */
package torrerio.tree;

import torrerio.entities.Burst;

/**
 * Subclasses provide representations for methods invoked or "burst objects"
 * (arrays or constructor invocations).
 */
public abstract class InvocationTreeNode extends AbstractTreeNode implements Invocation {

  final Burst _originatingBurst;
  Burst _terminatingBurst;

  public InvocationTreeNode(Burst burst) {
    _originatingBurst = burst;
    _terminatingBurst = Burst.someFutureBurst();
  }

  public InvocationTreeNode() {
    if (Burst.current() == null)
      _originatingBurst = Burst.someFutureBurst();
    else
      _originatingBurst = Burst.current();
    _terminatingBurst = Burst.someFutureBurst();
  }

  public void endBurst(Burst burst) {
    // Passing null puts the node back into its not-yet-ended state.
    if (burst == null)
      _terminatingBurst = Burst.someFutureBurst();
    else
      _terminatingBurst = burst;
  }

  public final Burst originatingBurst() {
    return _originatingBurst;
  }

  public final Burst terminatingBurst() {
    return _terminatingBurst;
  }
}
