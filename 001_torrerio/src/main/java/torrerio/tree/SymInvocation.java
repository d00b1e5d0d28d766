/*
 * Builds a tree of invocation patterns over recorded calls. A node collects actual invocations,
 * and sortInvocations groups them into child SymInvocation patterns, one per distinct shape,
 * matched by message and by the ordered messages of the direct callees. Each pattern's times are
 * then laid out from this node's start. The render mode selects which pattern is followed, with -1
 * selecting none; nextRenderMode cycles it, and depth and expandUnsortedPatterns descend through
 * the selected pattern.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.util.StringSortedVector;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

/**
 * A <em>Symbolic Invocation</em> groups actual invocations into patterns.
 * Invocations of the same message whose callees invoke the same messages
 * in the same order belong to the same pattern.
 */

public class SymInvocation extends InvocationTreeNode
{
	
  /**
   * Copies only the receiver and the message; callees and actual invocations are added separately.
   */
  public SymInvocation(Invocation actinv) {
		_object  = actinv.object();
		_message = actinv.message();
  }

	public SymInvocation() {
		_object = null;
		_message = null;
	}

  public Invocation actualInvocation(int n) {
    return (Invocation)_actualinvocations.elementAt(n);
  }

  public Enumeration actualInvocations() {
    return _actualinvocations.elements();
  }

  /**
   * Adds the invocation's duration to _end, so end() minus start() becomes the total duration of
   * the grouped invocations. An invocation whose end is not positive adds no time but is still
   * stored.
   */
  public void addActualInvocation(Invocation inv) {
    _actualinvocations.addElement(inv);
    if (inv.end() > 0) {
      _end = _end + (inv.end() - inv.start());
    }
  }

  public void addCallee(Invocation callee) {
    add((SymInvocation) callee);
  }

  public void addCallee(Invocation callee, int position) {
    add((SymInvocation) callee, position);
  }

	/**
	 * Moves this pattern to begin at start while keeping its duration, then spreads the idle time
	 * evenly before the direct callees. Example: a duration of 100 with callees of 30 and 20, both
	 * starting at 0, gives a pad of (100-50)/2 = 25, so they move to 25..55 and 80..100. A callee
	 * already at or after its padded slot stays in place, and grandchildren are not moved.
	 */
	protected void adjustTimes(long start) {
		long old_start = start();
		long old_end = end();
		start(start);
		end(start + (old_end - old_start));
		long next_start = start;
		long total_time = 0;
		int nc = numberOfCallees();
		// Returning here avoids dividing by zero callees.
		if (nc == 0)
			return;
		for (int child = 0; child < nc; ++child) {
			long child_time = callee(child).end() - callee(child).start();
			total_time += child_time;
		}
		long extra_time = end() - start() - total_time;
		long pad = extra_time/nc;
		for (int i = 0; i < numberOfCallees(); ++i) {
			Invocation callee = callee(i);
			if (callee.start() < next_start + pad) {
				long callee_time = callee.end() - callee.start();
				callee.start(next_start + pad);
				callee.end(next_start + pad + callee_time);
			}
			next_start = callee.end();
		}
	}

  public ArgumentsTupleValue argValues() {
    return null;
  }

  public Invocation callee(int index) {
    return (Invocation) child(index);
  }

  public Invocation caller() {
    return (Invocation) parent();
  }

  public void caller(Invocation parent) {
    parent((SymInvocation) parent);
  }

  /**
   * With render mode -1 the node has depth 1; otherwise depth follows the callees of the selected
   * pattern.
   */
  public int depth() {
    int result, rdepth;
    result = 0;
    int rm = renderMode();
    if (rm < 0)
      return 1;
    SymInvocation sym_invocation = sortedSymbolInvocation(rm);
    int nc = sym_invocation.numberOfCallees();
    for (int i = 0; i < nc; ++i) {
      rdepth = ((SymInvocation) sym_invocation.callee(i)).depth();
      if (rdepth > result)
	result = rdepth;
    }
    return result + 1;
  }

  public long end() { return _end; }

  public void end(long end) { _end = end; }

	/**
	 * Ensures all patterns are sorted
	 */ 

  public void expandUnsortedPatterns() {
    numberOfSortedSymbolInvocations();
    if (sorted()) {
      return;
    }
    // An unsorted node is grouped and its render mode is moved to a pattern; then each callee of
    // the selected pattern is expanded the same way, recursively.
    sortInvocations();
    // Starting from the initial mode of -1, this wraps to the last pattern index.
    nextRenderMode();
    SymInvocation symInvocation;
    symInvocation = sortedSymbolInvocation(renderMode());
    int nc = symInvocation.numberOfCallees();
    for (int i = 0; i < nc; ++i) {
      ((SymInvocation) symInvocation.callee(i)).expandUnsortedPatterns();
    }
  }

  public FieldsTupleValue fieldValuesAtEnter() {
    return null;
  }

  public FieldsTupleValue fieldValuesAtExit() {
    return null;
  }

  /**
   * Searches the existing patterns linearly for one that matches. When none matches, it creates a
   * new pattern with one childless SymInvocation per direct callee and appends it.
   */
  protected SymInvocation getSymInvocation(Invocation actinv) {
    SymInvocation symInv = null;
    int ns = _sortedinvocations.size();
    int i = 0;
    while (i < ns) {
      symInv = (SymInvocation) _sortedinvocations.elementAt(i);
      if (symInv.matches(actinv)) {
	return symInv;
      }
      ++i;
    }
    symInv = new SymInvocation(actinv);
    for (i = 0; i < actinv.numberOfCallees(); ++i) {
      symInv.addCallee(new SymInvocation(actinv.callee(i)));
    }
    _sortedinvocations.addElement(symInv);
    return symInv;
  }

  public JClass implementor() {
    return _message.implementor();
  }

  public int ktime() { return _ktime; }

  /**
   * Shape test: the same callee count, the same message object, and the same message object at
   * each callee position. Receivers are not compared.
   */
  protected boolean matches(Invocation invocation) {
    if (numberOfCallees() != invocation.numberOfCallees()) {
      return false;
    }
    if (message() != invocation.message()) {
      return false;
    }
    for (int i = 0; i < invocation.numberOfCallees(); ++i) {
      if (callee(i).message() != invocation.callee(i).message()) {
	return false;
      }
    }
    return true;
  }

  public JMessage message() { return _message; }

	/**
	 *
	 * Moves to the previous pattern number, wrapping from -1 to the last pattern
	 */ 

  public void nextRenderMode() {
    // Sorting first makes the wrap below use the real pattern count.
    if (!_sorted) {
      sortInvocations();
    }
    // Counts down through the modes: with 3 patterns they run -1, 2, 1, 0, -1, and so on.
    --_rendermode;
    if (_rendermode < -1) {
      _rendermode = numberOfSortedSymbolInvocations() - 1;
    }
  }

  public int numberOfActualInvocations() {
    return _actualinvocations.size();
  }

  public int numberOfCallees() { return numberOfChildren(); }

  public int numberOfSortedSymbolInvocations() {
    return _sortedinvocations.size();
  }

  public JObject object() { return _object; }

  public void removeCallee(Invocation inv) {
    remove((SymInvocation) inv);
  }

  public int renderMode() { return _rendermode; }

  public Value returnValue() {
    return null;
  }

  public boolean sorted() { return _sorted; }

	/**
	 * Returns the pattern identified by n
	 *
	 * @param n the index of the pattern
	 * @return the pattern
	 */

  public SymInvocation sortedSymbolInvocation(int n)    {
    return (SymInvocation) _sortedinvocations.elementAt(n);
  }

  /**
   * Must run once per node, since a second run would add every actual invocation to its pattern
   * again and double the pattern durations; nextRenderMode and expandUnsortedPatterns check
   * sorted() first.
   */
  public void sortInvocations() {
    int ni = _actualinvocations.size();
		long offset;
    for (int i = 0; i < ni; ++i) {
      Invocation actinv =  (Invocation) _actualinvocations.elementAt(i);
      SymInvocation symInv = getSymInvocation(actinv);
      symInv.addActualInvocation(actinv);
      // Each callee of the actual invocation goes to the pattern child at the same position; the
      // match check makes the counts agree.
      for (int j = 0; j < symInv.numberOfCallees(); ++j) {
	((SymInvocation) symInv.callee(j)).addActualInvocation(actinv.callee(j));
      }
    }
    _sortedinvocations.sort();

		// Manage time of pattern

		offset = start();

		// Every pattern is laid out from this node's start, since the render mode selects only one
		// at a time.
		int i = _sortedinvocations.size() - 1;
		while (i >= 0)
		{
			((SymInvocation)_sortedinvocations.elementAt(i)).adjustTimes(offset);
			--i;
		}
    _sorted = true;
  }

  public long start() { return _start; }

  public void start(long start) { _start = start; }

  public String toString() {
    String datum = Long.toString(end() - start());
    // Left-pads the duration with spaces to the length of the literal, so the durations line up.
    datum = "                      ".substring(datum.length()) + datum;
    return "SymInv " +
      implementor() + "." + message() + ", " +
      datum +
      ", act:" + _actualinvocations.size() + ",sym:" +
      _sortedinvocations.size() + ", " +
      "rm:" + _rendermode +
      ",sorted:" + _sorted;
  }

  public int utime() { return _utime; }

	private Vector _actualinvocations;
	private StringSortedVector _sortedinvocations;
	private JObject _object;
	private JMessage _message;
	private long _start;
	private long _end;
	private int _utime;
	private int _ktime;
	private boolean _sorted;
	private int _rendermode;

	{
		// Instance initializer shared by both constructors: each node starts with no actual
		// invocations and no patterns, unsorted, and with render mode -1.
		_actualinvocations = new Vector();
		_sortedinvocations = new StringSortedVector();
		_sorted = false;
		_rendermode = -1;
	}
}
