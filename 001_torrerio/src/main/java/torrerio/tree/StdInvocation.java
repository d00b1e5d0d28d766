/*
 * Represents one recorded method call as a node in a call tree. It holds the receiving object, the
 * message sent, the thread, enter and leave timestamps, CPU time, tracing overhead and a count of
 * objects created. A node is built from an EnterEvent or from explicit arguments and is closed by
 * end(LeaveEvent). It is linked through the tree operations inherited from InvocationTreeNode,
 * which the callee and caller methods wrap with casts to StdInvocation. Timing queries combine the
 * node's own fields with Burst dead time and recurse over callees, optionally restricted to a
 * Slice. Argument, field and return values are not stored here but fetched from the TreeModel
 * component on each call.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Hashtable;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.FilteredEnumeration;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JObjectHandler;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;
import torrerio.event.LeaveEvent;
import torrerio.main.Torrerio;
import torrerio.models.PropertyValue;
import torrerio.models.PropertyValueModel;
import torrerio.models.TreeModel;
import torrerio.util.EnumerationConcatenation;
import torrerio.util.MyLong;
import torrerio.util.SignatureParser;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.DataflowNodeType;
import torrerio.values.FieldsTupleValue;
import torrerio.values.Value;

public class StdInvocation
extends InvocationTreeNode
implements Data
{
  /**
   * Leaves _start at its default of 0. An _end of -1 marks an invocation that has not yet been
   * left, which rawTimeOnStack relies on.
   */
  public StdInvocation(JThread thread, JObject object, JMessage message) {
    _object         = object;
		_message        = message;
		_thread					= thread;
		_end 						= -1;
		_cpuTime				= 0;
		_sliceMembershipInfo = 0;
  }
  
  /**
   * Takes receiver, message, thread and start time from the enter event, and charges the event's
   * own tracing overhead to this invocation alone, not to its children.
   */
  public StdInvocation(EnterEvent event) {
    _object = event.object();
    _message = event.message();
    _thread = event.thread();
    _start = event.timestamp();
		_end = -1;
		_cpuTime = 0;
		_sliceMembershipInfo = 0;
		incrMyTracingOverhead(event.getOverheadTime());
  }

  /**
   * The burst is handed to the superclass; the node starts open, with no end time and no CPU time.
   */
  protected StdInvocation(JThread thread, JMessage message,
			  JObject object, long start, Burst burst) {
    super(burst);
    _thread = thread;
    _start = start;
    _message = message;
    _object = object;
    _end = -1;
		_cpuTime = 0;
		_sliceMembershipInfo = 0;
  }

  public DataAdapter adapter() {
    return InvocationDataAdapter.type();
  }

  /**
   * Collects each object allocated within this call into the table, keyed and valued by the object
   * itself, so repeated objects collapse into one entry. The walk below ignores the handler's
   * return value.
   */
  public void addAllocatedInstances(Hashtable instances) {
    addAllocatedInstances(new JObjectHandler() {
	public boolean handle(JObject jo) {
	  instances.put(jo, jo);
	  return false;
	}
      });
  }

  /**
   * Walks this invocation and its indirect callees. Each instance constructor call, with static
   * class initializers excluded, reports the object it constructed to the handler.
   */
  public void addAllocatedInstances(JObjectHandler handler) {
		InvocationCalleeEnumerator ice = new InvocationCalleeEnumerator(this, true);
    while (ice.hasMoreElements()) {
      StdInvocation inv = (StdInvocation)ice.nextElement();
      if (inv.message().isConstructor() && !inv.message().isClassConstructor()) {
				handler.handle(inv.object());
      }
    }
  }
  
  /**
   * Callees must be StdInvocation nodes; any other Invocation fails the cast with a
   * ClassCastException.
   */
  public void addCallee(Invocation inv) {
    add((StdInvocation) inv);
  }

  public void addCallee(Invocation inv, int position) {
    add((StdInvocation) inv, position);
  }

  public ArgumentsTupleValue argValues() {
    // TreeModel is looked up by name in the Torrerio component registry on every call; field and
    // return values are fetched the same way.
    TreeModel model = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
    return (ArgumentsTupleValue) model.argValues(this);
  }

  public Invocation callee(int index) {
    return (StdInvocation) child(index);
  }

  public Invocation caller() {
    return (Invocation) parent();
  }

  public void caller(Invocation parent) {
    parent((StdInvocation) parent);
  }

	// Monitor contention time accumulated per invocation.
	static final Hashtable _monitorContention = new Hashtable();

	/**
	 * Returns the shared mutable counter, or null when no contention was ever recorded for this
	 * invocation.
	 */
	public MyLong getMonitorSelfContentionTime0() {
		return (MyLong)_monitorContention.get(this);
	}

	public long getMonitorSelfContentionTime() {
		MyLong mytime = getMonitorSelfContentionTime0();
		if (mytime == null)
			return 0L;
		return mytime.longValue();
	}

	/**
	 * Creates the counter on first use and afterwards increments it in place, so times accumulate:
	 * adding 5 and then 7 leaves 12. The table is static and keyed by invocation.
	 */
	public static void incrMonitorSelfContentionTime(StdInvocation inv, long dt) {
		MyLong mytime = inv.getMonitorSelfContentionTime0();
		if (mytime == null)
			_monitorContention.put(inv, new MyLong(dt));
		else
			mytime.incr(dt);
	}

  public long cpuTime() { return _cpuTime; }

	/**
	 * Dead time comes from the Burst accounting. With compensate set, the tracing overhead of this
	 * call and of its children is counted as dead time too.
	 */
	public long deadTime(boolean compensate) {
		return Burst.deadTime(this) + (compensate ? getTotalTracingOverhead() : 0L);
	}

  /**
   * A call with no callees has depth 1. Otherwise its depth is one more than that of its deepest
   * callee, so a call whose only callee itself has one callee has depth 3.
   */
  public int depth() {
    int result, rdepth;
    result = 0;
    int nc = numberOfCallees();
    for (int i = 0; i < nc; ++i) {
      rdepth = callee(i).depth();
      if (rdepth > result)
		result = rdepth;
    }
    return result + 1;
  }

  public long end() { return _end; }

  public void end(long end) { _end = end; }

  /**
   * Closes the invocation: records the leave time, adds the leave event's overhead and reports the
   * receiver as used in the invoked-object dataflow role.
   */
  public void end(LeaveEvent event) {
    _end = event.timestamp();
    incrMyTracingOverhead(event.getOverheadTime());
    _object.reportUse(this, DataflowNodeType.invokedObject());
  }
  
  public FieldsTupleValue fieldValuesAtEnter() {
    TreeModel model = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
    return (FieldsTupleValue) model.fieldValuesAtEnter(this);
  }
  
  public FieldsTupleValue fieldValuesAtExit() {
    TreeModel model = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
    return (FieldsTupleValue) model.fieldValuesAtExit(this);
  }
  
  public long getBaseTime() { return _cpuTime; }

  /**
   * Attributes CPU time to the slice. If this call is in the slice, its own CPU time counts, minus
   * the part of each callee's time that falls outside the slice. Otherwise only the slice time
   * found below it is summed. Example: a call in the slice with CPU time 100 and one childless
   * callee of 30 outside the slice yields 100 - (30 - 0) = 70.
   */
  public long getBaseTime(Slice slice)
    throws QueryEvaluationException {
    long result = 0;
    int nc = numberOfCallees();
    if (slice.evaluate(this)) {
      result = getBaseTime();
      for (int i = 0; i < nc; ++i) {
		StdInvocation inv = (StdInvocation) callee(i);
		result -= (inv.getBaseTime() - inv.getBaseTime(slice));
      }
    } else {
      for (int i = 0; i < nc; ++i) {
		StdInvocation inv = (StdInvocation) callee(i);
		result += inv.getBaseTime(slice);
      }
    }
    return result;
  }

	/**
	 * Returns the time spent on tracing overhead in the children of this invocation.
	 *
	 * @return total time spent on tracing overhead incurred by the children of this invocation.
	 */
	public long getChildTracingOverhead() { return _childTracingOverhead; }

  /**
   * Returns line number of invocation. The return value is negative if
   * line number information is not available.
   * @return the line number for this invocation, or a negative value if not available.
   */
  public short getLineNumber() { return -1; }

	/**
	 * Returns the total time spent on tracing/profiling overhead by this invocation
	 * and its children.
	 *
	 * @return total time spent on tracing/profiling overhead within this invocation.
	 */
	public long getTotalTracingOverhead() { return getMyTracingOverhead() + getChildTracingOverhead(); }

	/**
	 * Returns the time spent on tracing overhead in the invocation excluding its children.
	 *
	 * @return the time spent on tracing overhead incurred by only this invocation.
	 */
	public long getMyTracingOverhead() { return _myTracingOverhead; }

  public boolean hasCallees() { return numberOfCallees() > 0; }

  public JClass implementor() {
    return message().implementor();
  }

  public void incrCpuTime (long ct) { _cpuTime += ct; }

	/**
	 * Add dt to the tracing overhead for only this invocation excluding its children.
	 *
	 * @param dt the amount of tracing overhead.
	 */
	public void incrMyTracingOverhead(long dt) { _myTracingOverhead += dt; }

	/**
	 * Reset the accumulation of tracing overhead from child invocations to zero.
	 */
	public void restartChildOverheadAccumulation() { _childTracingOverhead = 0; }

	/**
	 * Add dt to the tracing overhead within the children of this invocation.
	 *
	 * @param dt the amount of tracing overhead.
	 */
	public void incrTracingOverheadFromChild(long dt) { _childTracingOverhead += dt; }

  public Enumeration indirectCallees() {
    return new InvocationCalleeEnumerator(this);
  }

  public Enumeration indirectCallees(Slice slice) {
    return new FilteredEnumeration(new InvocationCalleeEnumerator(this),
				   slice);
  }

  public Enumeration indirectCallers() {
    return new InvocationCallerEnumerator(this);
  }

  public Enumeration indirectCallers(Slice slice) {
    return new FilteredEnumeration(new InvocationCallerEnumerator(this),
				   slice);
  }

  /**
   * Climbs the caller chain of child one level per recursive call. It returns true when this
   * invocation is found anywhere above child, and false at the root or when child is this
   * invocation.
   */
  public boolean isParentOf(Invocation child) {
    if (this == child)
      return false;
    if (child.caller() == null)
      return false;
    if (child.caller() == this)
      return true;
    return isParentOf(child.caller());
  }

  public int ktime() { return 0; }

  /**
   * Each lookupCallee scans only the direct callees in order and returns the first match, or null.
   * Classes and messages are compared by identity, names by string equality.
   */
  public StdInvocation lookupCallee(JClass jc, String methodName) {
    for (int i = 0; i < numberOfCallees(); ++i) {
      StdInvocation child = (StdInvocation) callee(i);
      if (child.message().implementor() == jc &&
	  child.message().name().equals(methodName))
	return child;
    }
    return null;
  }

  /**
   * Signatures match when SignatureParser treats them as equivalent, rather than when the strings
   * are equal.
   */
  public StdInvocation lookupCallee(String methodName, String signature) {
    for (int i = 0; i < numberOfCallees(); ++i) {
      StdInvocation child = (StdInvocation) callee(i);
      if (child.message().name().equals(methodName) &&
	  SignatureParser.equivalent(child.message().signature(), signature))
	return child;
    }
    return null;
  }

  public StdInvocation lookupCallee(String methodName) {
    for (int i = 0; i < numberOfCallees(); ++i) {
      StdInvocation child = (StdInvocation) callee(i);
      if (child.message().name().equals(methodName))
	return child;
    }
    return null;
  }

  public StdInvocation lookupCallee(JMessage message) {
    for (int i = 0; i < numberOfCallees(); ++i) {
      StdInvocation child = (StdInvocation) callee(i);
      if (child.message() == message)
	return child;
    }
    return null;
  }

	/**
	 * Checks only the immediate caller, returning it when both name and signature match and null
	 * otherwise.
	 */
	public StdInvocation lookupCaller(String name, String signature) {
		StdInvocation caller = (StdInvocation)parent();
		return caller.message().name().equals(name) &&
			SignatureParser.equivalent(caller.message().signature(), signature) ?
			caller : null;
	}

	public StdInvocation lookupCaller(JMessage message) {
		StdInvocation caller = (StdInvocation)parent();
		return caller.message() == message ? caller : null;
	}

	public StdInvocation lookupCaller(String name) {
		StdInvocation caller = (StdInvocation)parent();
		return caller.message().name().equals(name) ? caller : null;
	}

  public JMessage message() { return _message; }

  public int numberOfCallees() { return numberOfChildren(); }

  public JObject object() { return _object; }

  /**
   * Wall-clock duration. While the invocation has not been left, that is while _end is -1, it is
   * measured up to the latest timestamp known to TreeModel.
   */
  public long rawTimeOnStack() {
		return _end == -1 ? TreeModel.latest() - _start : _end - _start;
  }

  public void removeCallee(Invocation inv) {
    remove((StdInvocation) inv);
  }

  public Value returnValue() {
    TreeModel model = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
    return model.returnValue(this);
  }

  public void reset(Slice slice) { }

  /**
   * Reopens the invocation as if it had not exited and sets its terminating burst to
   * Burst.someFutureBurst().
   */
  public void retractExit() {
    _end = -1;
    _terminatingBurst = Burst.someFutureBurst();
  }

  public void setCpuTime (long ct) { _cpuTime = ct; }

  public void setSliceMembershipInfo(int sliceMembershipInfo) {
		_sliceMembershipInfo = sliceMembershipInfo;
  }

  public String shortName () {
    return message().name() + " on " + object().instanceOf().toString() +
      "." + object().toString();
  }

  public int sliceMembershipInfo() { return _sliceMembershipInfo; }

  public long start() { return _start; }

  public void start(long start) { _start = start; }

  public Enumeration thisOrIndirectCallees() {
    return new InvocationCalleeEnumerator(this, true);
  }

  public Enumeration thisOrIndirectCallees(Slice slice) {
    return new FilteredEnumeration
      (new InvocationCalleeEnumerator(this, true), slice);
  }

  public Enumeration thisOrIndirectCalleesOrIndirectCallers() {
    return new EnumerationConcatenation
      (new InvocationCallerEnumerator(this, true),
       new InvocationCalleeEnumerator(this, false));
  }

  public Enumeration thisOrIndirectCalleesOrIndirectCallers(Slice slice) {
    return new FilteredEnumeration(thisOrIndirectCalleesOrIndirectCallers(),
				   slice);
  }

  public Enumeration thisOrIndirectCallers() {
    return new InvocationCallerEnumerator(this, true);
  }

  public Enumeration thisOrIndirectCallers(Slice slice) {
    return new FilteredEnumeration
      (new InvocationCallerEnumerator(this, true), slice);
  }

  public JThread thread() { return _thread; }

  public long timeOnStack() {
		return timeOnStack(true);
	}

	/**
	 * Returns the inclusive time on stack of the invocation minus its dead time.
	 * Optionally, compensate for tracing/profiling overhead.
	 * A negative result is reported as 1.
	 *
	 * @param compensate - true if tracing overhead is to be compensated for.
	 * @return inclusive time on stack of the invocation.
	 */
	protected long timeOnStack(boolean compensate) {
		// Subtracting dead time can go below zero. A negative result is clamped to 1, while
		// exactly 0 stays 0; for example, raw 50 and dead 60 gives 1.
		long t = rawTimeOnStack() - deadTime(compensate);
		return t < 0 ? 1L : t;
	}

	/**
	 * Returns the inclusive time on stack of the invocation minus its dead time.
	 * No compensation for tracing/profiling overhead.
	 * @return inclusive time on stack of the invocation
	 */
	public long timeOnStackWithNoOverheadCompensation() {
		return timeOnStack(false);
	}

  /**
   * Same slicing scheme as getBaseTime(Slice), applied to inclusive time on stack with overhead
   * compensation. Example: a call in the slice lasting 100 with one childless callee of 40 outside
   * the slice yields 60.
   */
  public long timeOnStack(Slice slice) throws QueryEvaluationException {
    long result = 0;
    int nc = numberOfCallees();
    if (slice.evaluate(this)) {
      result = timeOnStack();
      for (int i = 0; i < nc; ++i) {
		StdInvocation inv = (StdInvocation) callee(i);
		result -= (inv.timeOnStack() - inv.timeOnStack(slice));
      }
    } else {
      for (int i = 0; i < nc; ++i) {
		StdInvocation inv = (StdInvocation) callee(i);
		result += inv.timeOnStack(slice);
      }
    }
    return result;
  }

  public String toString() {
    return 
      "StdInvocation " +
      object().fullName() +
      "," +
      implementor().toString() +
      "," +
      message().toString() +
      "," +
      start() +
      "," +
      end();
  }

  public int utime() { return 0; }

  /**
   * Returns null when there is no receiver or no property value. Otherwise it returns the
   * receiver's VALUE property, looked up with this invocation's start time and the given
   * timestamp.
   */
  public Object value(long timestamp) {
		if (_object == null)
			return null;
    PropertyValue value =
      _object.value(_start, PropertyValueModel.VALUE, timestamp);
    return value == null ? null : value.value();
  }

	public int baseObjectsCreated() {
		return _baseObjectsCreated;
	}

	/**
	 * Computed on first use and then cached, with -1 meaning not yet computed: the node's own
	 * count plus every callee's cumulative count. A later incrObjectsCreatedBy or added callee
	 * does not change a sum that is already cached.
	 */
	public int cumulativeObjectsCreated() {
		if (_cumObjectsCreated == -1) {
			_cumObjectsCreated = baseObjectsCreated();
			for (int i = 0; i < numberOfCallees(); ++i) {
				_cumObjectsCreated += ((StdInvocation)callee(i)).cumulativeObjectsCreated();
			}
		}
		return _cumObjectsCreated;
	}

	public void incrObjectsCreatedBy(int n) {
		_baseObjectsCreated += n;
	}

	int _baseObjectsCreated = 0, _cumObjectsCreated = -1;
  
  protected int _sliceMembershipInfo;
  /**
   * Overhead is kept apart for this call alone and for its children; getTotalTracingOverhead adds
   * the two.
   */
  long _childTracingOverhead = 0L, _myTracingOverhead = 0L;
  /**
   * _end stays -1 until the invocation is left or end(long) sets it.
   */
  private long _start, _end, _cpuTime;
  private final JObject _object;
  private final JMessage _message;
  private final JThread _thread;
}
