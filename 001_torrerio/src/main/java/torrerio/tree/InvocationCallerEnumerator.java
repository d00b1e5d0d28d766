/*
 * Walks up the caller chain from a start invocation. It returns the start's caller, then that
 * caller's caller, and so on, until an invocation with no caller has been returned; the start
 * itself comes first when requested.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * InvocationCallerEnumerator enumerates over the callers of a given invocation.
 */
public class InvocationCallerEnumerator implements Enumeration {

protected Invocation _start;
protected boolean    _includeStart;
protected Invocation _previous;

public InvocationCallerEnumerator(Invocation start) {
  this(start, false);
}

public InvocationCallerEnumerator(Invocation start, boolean includeStart) {
  _start = start;
  _includeStart = includeStart;
  _previous = null;
}

public boolean hasMoreElements() {
  // _previous is null only before the first call, so the second test checks the start and the
  // first checks the last invocation returned.
  return (_previous != null && _previous.caller() != null)
      || (_previous == null && (_includeStart || _start.caller() != null));
}

public Object nextElement() {
  if (!hasMoreElements())
    throw new NoSuchElementException();
  if (_previous == null) {
    if (_includeStart)
      _previous = _start;
    else
      _previous = _start.caller();
  }
  else {
    _previous = _previous.caller();
  }
  return _previous;
}

}
