/*
 * Base for methods and constructors: fixes identity at construction and derives a printable form
 * and argument count from the signature. It keeps per-slice counters for calls, CPU time, time on
 * stack and monitor self-contention. startComputation and endComputation track an active depth, so
 * stack time is added only at depth one. Static maxima shared by all methods follow the largest
 * per-slice call count and stack time. Leafness starts unknown and is settled by incrCalls from
 * each invocation's callee count.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.Slice;
import torrerio.tasks.Cast;
import torrerio.tree.StdInvocation;
import torrerio.util.ParseException;
import torrerio.util.SignatureParser;
import torrerio.util.TrinaryLogic;

public abstract class JMessage extends JElement {

	public JMessage(
		JClass implementor,
		int index,
		short access,
		String name,
		String signature) {
		super(index);
		_implementor = implementor;
		_access = access;
		_name = name;
		_signature = signature;
		_index = index;
		String s;
		// If the signature cannot be parsed, the text falls back to the name followed by the raw
		// signature, e.g. "run()V".
		try {
			s = SignatureParser.prettyParse(this);
		} catch (ParseException e) {
			s = name + signature;
		}
		_toString = s;

		_activeCount = 0;
		_cpuTimePerSlice = new long[Slice.MAX_SLICES];
		_timeOnStackPerSlice = new long[Slice.MAX_SLICES];
		_numCallsPerSlice = new int[Slice.MAX_SLICES];
		short nArgs;
		// An unparseable signature counts as zero arguments.
		try {
			nArgs = SignatureParser.numArgs(signature());
		} catch (ParseException e) {
			nArgs = 0;
		}
		_numArguments = nArgs;
	}

	public short access() {
		return _access;
	}

	public DataAdapter adapter() {
		return MessageDataAdapter.type();
	}

	/**
	 * Builds a new vector of every method of every class, class by class in JClass.all order.
	 */
	public static Vector all() {
		Vector result = new Vector();
		Enumeration enumClasses = JClass.all();
		while (enumClasses.hasMoreElements()) {
			JClass jclass = (JClass) enumClasses.nextElement();
			for (int n = 0; n < jclass.numberOfMethods(); n++) {
				result.addElement(jclass.getMethod(n));
			}
		}
		return result;
	}

	/**
	 * Gives "??" when the argument type cannot be parsed.
	 */
	public String argType(int argNo) {
		try {
			return SignatureParser.getMethodArgumentType(this, argNo);    		
		} catch (ParseException e) {
			return "??";
		}
	}

	public long cpuTime(Slice s) {
		return _cpuTimePerSlice[s.id()];
	}
	public void endComputation() {
		// Underflow is clamped back to 0 with a warning, so later activations still reach the
		// depth-one check in incrTimeOnStack.
		_activeCount--;
		if (_activeCount < 0) {
			_activeCount = 0;
			System.err.println(
				"Warning: internal Torrerio error.  _activeCount < 0 " + " for " + this);
		}
	}
	public final JClass implementor() {
		return _implementor;
	}

	/**
	 * Raises the shared maximum when this slice's total passes it. Any invocation with callees
	 * makes the method non-leaf; otherwise an unknown becomes leaf, and a leaf can later turn
	 * non-leaf.
	 */
	public void incrCalls(StdInvocation inv, int c, int sliceId) {
		_numCallsPerSlice[sliceId] += c;
		if (_numCallsPerSlice[sliceId] > _maxNumCalls)
			_maxNumCalls = _numCallsPerSlice[sliceId];

		if (inv.numberOfCallees() != 0) {
			_isLeaf = TrinaryLogic.False();
		} else if (_isLeaf.isNotsure()) {
			_isLeaf = TrinaryLogic.True();
		}
	}

	TrinaryLogic _isLeaf = TrinaryLogic.notsure();
	public TrinaryLogic isLeaf() {
		return _isLeaf;
	}

	public void incrCpuTime(long timeDiff, int sliceId) {
		_cpuTimePerSlice[sliceId] += timeDiff;
	}

	public void incrTimeOnStack(long timeDiff, int sliceId) {
		// Nested activations add nothing: at depth 2 or more the time is dropped, and only depth
		// exactly 1 adds it and may raise the shared maximum.
		if (_activeCount == 1) {
			_timeOnStackPerSlice[sliceId] += timeDiff;
			if (_timeOnStackPerSlice[sliceId] > _maxTimeOnStack)
				_maxTimeOnStack = _timeOnStackPerSlice[sliceId];
		}
	}
	public final int index() {
		return _index;
	}
	/**
	 * Wraps this method in a one-element message set and casts it through Cast to the invocations
	 * for slice s.
	 */
	public Vector invocationsIn(Slice s) {
		Vector self = new Vector();
		self.addElement(this);
		DataSet set = new DataSet(MessageDataAdapter.type(), self);
		return Cast
			.cast(set, s, InvocationDataAdapter.type())
			.toVector();
	}
	public boolean isClassConstructor() {
		return false;
	}
	public boolean isConstructor() {
		return false;
	}
	public static int maxNumCalls() {
		return _maxNumCalls;
	}
	public static long maxTimeOnStack() {
		return _maxTimeOnStack;
	}
	public final String name() {
		return _name;
	}

	/**
	 * Gets the numArguments.
	 * @return Returns a int
	 */
	public int numArguments() {
		return _numArguments;
	}

	public int numCalls(Slice s) {
		return _numCallsPerSlice[s.id()];
	}
	/**
	 * Clears this method's counters for one slice. The shared maxima and leafness are left as they
	 * are.
	 */
	public void reset(Slice s) {
		int id = s.id();
		_cpuTimePerSlice[id] = 0;
		_timeOnStackPerSlice[id] = 0;
		_numCallsPerSlice[id] = 0;
        _monitorSelfContentionTimePerSlice[id] = 0;
	}
	public final boolean returnsVoid() {
		return SignatureParser.returnsVoid(signature());
	}

	/**
	 * Gives "??" when the return type cannot be parsed.
	 */
	public final String returnType() {
		try
		{
			return SignatureParser.parseReturnType(signature());
		} catch (ParseException e) {
			return "??";
		}
	}

	public final String signature() {
		return _signature;
	}
	public void startComputation() {
		_activeCount++;
	}
	public long timeOnStack(Slice s) {
		return _timeOnStackPerSlice[s.id()];
	}

    /**
     * The parsed or fallback text is returned whenever a name exists.
     */
    public String toString()
    {
        if (_name != null)
            return _toString;
        else
            return "No Name";
    }

	private final short _numArguments;
	private final short _access;
	private final JClass _implementor;
	private final int _index;
	private final String _name;
	private final String _signature;
	private final String _toString;
	protected final long[] _cpuTimePerSlice;
	protected final long[] _timeOnStackPerSlice;
	protected final int[] _numCallsPerSlice;
	private int _activeCount;
	/**
	 * Shared by all methods, only ever raised, and untouched by reset.
	 */
	static int _maxNumCalls = 0;
	static long _maxTimeOnStack = 0;

    /**
     * Per-slice monitor self-contention time, cleared by reset along with the other counters.
     */
    final long[] _monitorSelfContentionTimePerSlice = new long[Slice.MAX_SLICES];
    public void incrMonitorSelfContentionTime(int sliceId, long timeDiff)
    {
        _monitorSelfContentionTimePerSlice[sliceId] += timeDiff;
    }
    public long getMonitorSelfContentionTime(Slice s)
    {
        return _monitorSelfContentionTimePerSlice[s.id()];
    }
}
