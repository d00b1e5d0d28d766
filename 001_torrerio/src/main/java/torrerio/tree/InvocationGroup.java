/*
 * Groups invocations, usually of one method, and sums their time on stack per Slice, caching each
 * sum until reset clears it. Unless the group is marked nonoverlapping, the sum runs over a
 * filtered list that drops invocations nested inside an earlier one on the same thread, so
 * recursive calls are not counted twice. The group can also stand for the callers a fixed number
 * of levels above its members. Its display name comes from the discriminant or from the message
 * its members share.
 */
package torrerio.tree;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.entities.JThread;

/**
 * Class of invocations of identical methods.
 */

public class InvocationGroup implements Data {

protected Vector _invocations;
protected Vector _nonoverlappingInvocations;
protected boolean _nonoverlapping;
protected Data _discriminant;
/**
 * Indexed by Slice.id(), so ids must stay below Slice.MAX_SLICES; a null entry means that slice's
 * sum has not been computed yet.
 */
protected Long[] _timeOnStackContribution;
protected int _depth;
protected String _name = null;
protected String _fullname = null;

public InvocationGroup(Data discriminant) {
  _discriminant = discriminant;
  _nonoverlapping = false;
  _invocations = new Vector();
  _nonoverlappingInvocations = null;
  _timeOnStackContribution = new Long[Slice.MAX_SLICES];
}

public InvocationGroup(DataSet invocations) {
  this((Data)null);
  int n = invocations.getRowCount();
  for (int i=0 ; i<n ; i++)
    addInvocation((StdInvocation) invocations.getObject(i));
  setDepth(0);
}

public DataAdapter adapter() {
  return InvocationGroupDataAdapter.type();
}

public void addInvocation(StdInvocation invocation) {
  _invocations.addElement(invocation);
}

protected void computeNonoverlappingInvocations() {
  DataSet was = new DataSet(InvocationDataAdapter.type(), _invocations);
  DataTable nis = new DataTable(InvocationDataAdapter.type());
  nis.setDataSet(was);
  // sort by thread, then by start time
  nis.insertColumn(0, InvocationDataAdapter.THREAD, null, false, false);
  nis.insertColumn(1, InvocationDataAdapter.STARTTIME, null, false, false);
  nis.sortByColumns(new int[] {0, 1}, true);
  _nonoverlappingInvocations = new Vector();
  int n = nis.getRowCount();
  JThread lastThread = null;
  long lastEnd = Long.MIN_VALUE;
  for (int i=0 ; i<n ; i++) {
    StdInvocation invocation = (StdInvocation) nis.getObject(i);
    JThread invocationThread = invocation.thread();
    long start = invocation.start();
    // Relies on the sort putting each thread's invocations together in start order. An invocation
    // is kept when it begins a new thread's run or starts strictly after the end of the last kept
    // one. On one thread, [0,10], [2,5] and [12,20] keep the first and third, since 2 is not after
    // 10 but 12 is.
    if ((invocationThread != lastThread) || (start > lastEnd)) {
      _nonoverlappingInvocations.addElement(invocation);
      // lastEnd moves only when an invocation is kept, so anything that starts inside a kept
      // invocation is dropped, however deeply it is nested.
      lastEnd = invocation.end();
      lastThread = invocationThread;
    }
  }
  _invocations.trimToSize();
  _nonoverlappingInvocations.trimToSize();
}

public boolean contains(StdInvocation invocation) {
  return _invocations.contains(invocation);
}

public int depth() {
  return _depth;
}

public Data discriminant() {
  return _discriminant;
}

public String fullname() {
  if (_fullname == null)
    setName();
  return _fullname;
}

public Enumeration invocations() {
  return _invocations.elements();
}

public Enumeration invocationsRepresentedByGroup() {
   return new Enumeration() {
     private Enumeration _enum = _invocations.elements();
     public boolean hasMoreElements() {
       return _enum.hasMoreElements();
     }
     public Object nextElement() {
       StdInvocation invocation = (StdInvocation) _enum.nextElement();
       // Each member is replaced by its ancestor _depth callers up; with depth 2, a member yields
       // its caller's caller.
       for (int i=0 ; i<_depth ; i++)
         invocation = (StdInvocation) invocation.caller();
       return invocation;
     }
   };
}

public String name() {
  if (_name == null)
    setName();
  return _name;
}

public boolean nonoverlapping() {
  return _nonoverlapping;
}

public int numCalls() {
  return _invocations.size();
}

public int numInvocations() {
  return _invocations.size();
}

public void reset(Slice s) {
  _timeOnStackContribution[s.id()] = null;
}

public void setDepth(int depth) {
  _depth = depth;
}

protected void setName() {
  int n = _invocations.size();
  JMessage message = null;
  // Without a discriminant the name comes from the members: an empty string when there are none,
  // the shared message's name when all have the same one, and "various methods" otherwise.
  if (_discriminant == null) {
    if (n == 0) {
      _fullname = "";
      _name = "";
      return;
    }
    message = ((StdInvocation) _invocations.elementAt(0)).message();
    for (int i=1 ; i<n ; i++) {
      if (((StdInvocation) _invocations.elementAt(i)).message() != message) {
         _fullname = "various methods";
        _name = "various methods";
        return;
      }
    }
  }
  else if (_discriminant instanceof JMessage)
    message = (JMessage) _discriminant;
  // A discriminant that is not a JMessage leaves message null here and names the group by its
  // toString.
  if (message != null) {
    _name = message.name();
    _fullname = message.returnType() + " " + message.implementor().name() + "." + message.toString();
  }
  else
    _name = _fullname = _discriminant.toString();
}

public void setNonoverlapping(boolean n) {
  _nonoverlapping = n;
}

public void setSliceMembershipInfo(int sminfo) {
  // ignored
}

/**
 * Slice membership is not tracked per group: this always reports 0, and the setter discards its
 * argument.
 */
public int sliceMembershipInfo() {
  return 0;
  }

public long timeOnStackContribution(Slice s) throws QueryEvaluationException {
  int id = s.id();
  Long contribution = _timeOnStackContribution[id];
  if (contribution == null) {
    // The filtered list is built once and reused for every slice. Marking the group nonoverlapping
    // skips the filtering and sums the members directly.
    if (!_nonoverlapping && _nonoverlappingInvocations == null)
      computeNonoverlappingInvocations();
    Vector vector = _nonoverlapping ? _invocations : _nonoverlappingInvocations;
    long sum = 0;
    Enumeration e = vector.elements();
    while (e.hasMoreElements()) {
      StdInvocation invocation = (StdInvocation) e.nextElement();
      sum += invocation.timeOnStack(s);
    }
    _timeOnStackContribution[id] = contribution = new Long(sum);
  }
  return contribution.longValue();
}

public String toString() {
  return name();
}

}
