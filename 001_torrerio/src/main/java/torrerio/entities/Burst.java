/*
 * Records bursts of trace events. Each Burst is appended to a static list in creation order and
 * linked to its neighbours; startBurst makes it current, and endBurst fixes its end time and
 * snapshots the known threads. Per-slice arrays indexed by slice id accumulate call counts, CPU
 * time and on-stack time. Static helpers measure the time an invocation spends outside bursts by
 * walking the links between its originating and terminating bursts. A single FutureBurst, never
 * added to the list, covers time after the recorded bursts.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.filters.BooleanFilterProperty;
import torrerio.filters.LiveValueFilter;
import torrerio.filters.LiveValueFilterSet;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;

public class Burst extends JElement
{
	/**
	 * In construction order; the FutureBurst is never added.
	 */
	final static Vector _allBursts = new Vector();
	final static Burst _futureBurst = new FutureBurst();

	/**
	 * Ids start at 1 and are handed out by getNextBurstNumber.
	 */
	static int _burstNumber = 1;
	static Burst _current = null;
	/**
	 * -1 means unset. startBurst sets _latestEnd back to -1, so latestBurstEnd falls back to
	 * TreeModel.latest until the new burst ends.
	 */
	static long _earliestStart = -1;
	static long _latestEnd = -1;

	final int _burstId;
	final LiveValueFilterSet _filtersApplied;
	Invocation _triggeringInvocation;
	boolean _thisBurstHasBeenCompensated = false;

	boolean getHasBeenCompensated() {
		return _thisBurstHasBeenCompensated;
	}
	public void setHasBeenCompensated() {
		_thisBurstHasBeenCompensated = true;
	}

	/**
	 * Maps each thread to a MyLong running total of tracing overhead within this burst.
	 */
	final Hashtable _totalOverheadInThisBurstPerThread = new Hashtable();
	public void incrTracingOverhead(StdInvocation starter) {
		// only invocations that begin and end in the same burst are counted
		if (getHasBeenCompensated())
			return;
		if (starter.originatingBurst() != starter.terminatingBurst())
			return;
		MyLong l = (MyLong) _totalOverheadInThisBurstPerThread.get(starter.thread());
		if (l == null) {
			l = new MyLong(0);
			_totalOverheadInThisBurstPerThread.put(starter.thread(), l);
		}
		// Each child adds Slice.getInvokerBlamedJVMOverhead on top of the invocation's own
		// overhead. For example, own overhead 10 with three children and a blamed overhead of 2
		// adds 16.
		l.incr(starter.getMyTracingOverhead() + starter.numberOfChildren() * Slice.getInvokerBlamedJVMOverhead());
	}
	/**
	 * Takes the largest per-thread total rather than the sum, so threads with 5 and 8 give 8.
	 */
	public long getMyTracingOverhead() {
		long answer = 0;
		Enumeration e = _totalOverheadInThisBurstPerThread.elements();
		while (e.hasMoreElements()) {
			long val = ((MyLong) e.nextElement()).longValue();
			if (val > answer)
				answer = val;
		}
		return answer;
	}
	/**
	 * Sums getMyTracingOverhead for every burst listed before this one. A burst absent from the
	 * list, such as the FutureBurst, prints a message and gets the total of all bursts.
	 */
	public long getTracingOverheadUpTillThisBurst() {
		long val = 0;
		Enumeration bs = all();
		while (bs.hasMoreElements()) {
			Burst b = (Burst) bs.nextElement();
			if (b == this)
				return val;
			val += b.getMyTracingOverhead();
		}
		System.err.println("DOH!");
		return val;
	}

	final Vector _knownThreads = new Vector();
	final int _firstEventNumber;
	long _startTime;
	final Burst _previousBurst;
	Burst _nextBurst;
	boolean _isBuggyCase = false;
	boolean _hasAssignedName = false;
	String _burstName;
	int _lastEventNumber = -1;	// -1 means ongoing
	/**
	 * -1 while the burst is ongoing, and getEndTime then answers with the FutureBurst's end.
	 */
	long _endTime = -1;
	long[] _cpuTimePerSlice;
	long[] _timeOnStackPerSlice;
	int[] _numCallsPerSlice;
	/**
	 * Count of traversalEnter calls not yet matched by traversalExit. On-stack time is added only
	 * while it is exactly 1.
	 */
	int _activeCount;

	/**
	 * Yields every listed burst, then the FutureBurst once, then throws NoSuchElementException.
	 */
	static class BurstEnumerator implements Enumeration {
		final Enumeration _baseStuff;
		boolean _enumeratedFutureBurst = false;

		BurstEnumerator(Enumeration baseStuff) {
			_baseStuff = baseStuff;
		}

		public boolean hasMoreElements() {
			return _baseStuff.hasMoreElements() || !_enumeratedFutureBurst;
		}

		public Object nextElement() throws NoSuchElementException {
			if (_baseStuff.hasMoreElements())
				return _baseStuff.nextElement();
			else if (!_enumeratedFutureBurst) {
				_enumeratedFutureBurst = true;
				return someFutureBurst();
			}
			else
				throw new NoSuchElementException();
		}
	}

	// special constructor for the far-future dummy Burst
	protected Burst() {
		super(0);
		// Id -1 and no filter snapshot. rememberMe is not called, so this burst stays out of
		// _allBursts.
		_burstId = -1;
		_firstEventNumber = 0;
		_startTime = 0;
		_previousBurst = null;
		_filtersApplied = null;
		initializeComputedAttributes();
	}

	public Burst(int firstEventNumber, long startTime)
	{
		super(0);
		_burstId = getNextBurstNumber();
		_firstEventNumber = firstEventNumber;
		_startTime = startTime;
		if (_earliestStart == -1)
			_earliestStart = _startTime;
		else
			_earliestStart = Math.min(_earliestStart, _startTime);
		// Links to whichever burst is current at construction; the new burst only becomes current
		// when startBurst assigns it.
		_previousBurst = current();
		if (_previousBurst != null)
			_previousBurst._nextBurst = this;
		// isATrigger consults this clone rather than the live configuration.
		_filtersApplied = (LiveValueFilterSet) Torrerio.getLiveConfiguration().getActiveFilters().clone();
		rememberMe();
		initializeComputedAttributes();
	}

	public Enumeration activeThreads() {
		Vector vs = new Vector();
		Enumeration ts = JThread.all();
		while (ts.hasMoreElements()) {
			JThread t = (JThread) ts.nextElement();
			if (t.getNumberOfCallsInBurst(this) > 0)
				vs.addElement(t);
		}
		return vs.elements();
	}

	public DataAdapter adapter() {
		return BurstDataAdapter.type();
	}

	public static long afterBurstDeadTime(Invocation inv) {
		return afterBurstDeadTime(inv, inv.terminatingBurst(), inv.originatingBurst());
	}

	/**
	 * An end of -1 (still running) is replaced by TreeModel.latest. Time past originating's end
	 * counts fully: an end of 130 against a burst ending at 100 gives 30. A time before
	 * originating's start is measured from the previous burst's end instead.
	 */
	static long afterBurstDeadTime(Invocation inv, Burst terminating, Burst originating) {
		long timeToConsider = inv.end();
		if (timeToConsider == -1)
			timeToConsider = TreeModel.latest();
		if (timeToConsider > originating.getEndTime())
			return timeToConsider - originating.getEndTime();
		else if (terminating == originating)
			return 0;
		else if (timeToConsider < originating.getStartTime())
			return timeToConsider - originating.getPreviousBurst().getEndTime();
		else
			return 0;
	}

	public static Enumeration all()
	{
		return _allBursts.elements();
	}

	public static Enumeration allBursts() {
		return new BurstEnumerator(all());
	}

	public static Vector allVector()
	{
		return _allBursts;
	}

	public static long beforeBurstDeadTime(Invocation inv) {
		return beforeBurstDeadTime(inv, inv.originatingBurst());
	}

	public static long beforeBurstDeadTime(Invocation inv, Burst origBurst) {
		// Counts the gap between the invocation's start and the burst's start, excluding both
		// ends. A start of 40 with the burst starting at 50 gives 9; invocations starting inside
		// the burst give 0.
		return Math.max(0, origBurst.getStartTime() - inv.start() - 1);
	}

	public static Burst containingBurst(long when) {
		Enumeration bursts = all();
		while (bursts.hasMoreElements()) {
			Burst b = (Burst) bursts.nextElement();
			// Both ends are inclusive, and an ongoing burst's end is latestBurstEnd. Only listed
			// bursts are checked, so null means no match.
			if (b.getStartTime() <= when && b.getEndTime() >= when)
				return b;
		}
		return null;
	}

	public static Burst current()
	{
		return _current;
	}

	/**
	 * Sums three parts: the gaps between bursts from origin to terminus, time before the
	 * originating burst, and time after it.
	 */
	public static long deadTime(Invocation inv) {
		Burst originatingBurst = inv.originatingBurst();
		Burst terminatingBurst = inv.terminatingBurst();
		long deadTime = interBurstDeadTime(originatingBurst, terminatingBurst);
		deadTime += beforeBurstDeadTime(inv, originatingBurst);
		deadTime += afterBurstDeadTime(inv, originatingBurst, terminatingBurst);
		return deadTime;
	}

	public static long earliestBurstStart() {
		if (numBurstsSoFar() > 0)
			return _earliestStart;
		else
			return 0;
	}

	void endBurst(int lastEventNumber, long endTime) {
		_lastEventNumber = lastEventNumber;
		_endTime = endTime;
		rememberKnownThreads();
		if (_latestEnd == -1)
			_latestEnd = _endTime;
		else
			_latestEnd = Math.max(_latestEnd, _endTime);
	}

	public static void endCurrentBurst(int lastEventNumber, long endTime) {
		if (current() != null)
			current().endBurst(lastEventNumber, endTime);
		else
			System.err.println("EOB received before BOB, please fix");
	}

	/**
	 * At least one burst must exist, because the first is taken without a check. Fitness is how
	 * long before `when` a burst ended, or how long after it one starts. The smallest non-negative
	 * fitness wins, and the first burst is returned if none qualifies. With bursts ending at 10,
	 * 20 and 30, when 25 and preceding, the fitnesses are 15, 5 and -5, so the second burst is
	 * chosen.
	 */
	public static Burst findNearestBurst(long when, boolean preceding) {
		Enumeration bs = all();
		Burst bestSoFar = (Burst) bs.nextElement();
		long bestFitness = (preceding ?
			(when - bestSoFar.getEndTime()) :
			(bestSoFar.getStartTime() - when));
		while (bs.hasMoreElements()) {
			Burst b = (Burst) bs.nextElement();
			long fitness = (preceding ?
				(when - b.getEndTime()) :
				(b.getStartTime() - when));
			if (fitness >= 0) {
				if (bestFitness < 0 || fitness < bestFitness) {
					bestFitness = fitness;
					bestSoFar = b;
				}
			}
		}
		return bestSoFar;
	}

	public long getCpuTimeInSlice(Slice s) {
		return _cpuTimePerSlice[s.id()];
	}
	public long getEndTimeWithOverheadCompensation() {
		// Subtracts the overhead of every earlier burst and of this one. The start-time variant
		// subtracts only the earlier ones.
		return getEndTime() - getTracingOverheadUpTillThisBurst() - getMyTracingOverhead();
	}
	public long getEndTime() {
		if (_endTime == -1)
			return someFutureBurst().getEndTime();
		return _endTime;
	}
	public int getId() {
		return _burstId;
	}
	public String getName() {
		return hasAssignedName() ? _burstName : "not named";
	}
	public Burst getNextBurst() {
		return _nextBurst;
	}
	/**
	 * Synchronized post-increment, so concurrent callers get distinct ids.
	 */
	static synchronized int getNextBurstNumber() {
		return _burstNumber++;
	}
	public int getNumInvocationsInSlice(Slice s) {
		return _numCallsPerSlice[s.id()];
	}
	public Burst getPreviousBurst() {
		return _previousBurst;
	}
	public long getStartTimeWithOverheadCompensation() {
		return getStartTime() - getTracingOverheadUpTillThisBurst();
	}
	public long getStartTime() {
		return _startTime;
	}
	public long getTimeOnStackInSlice(Slice s) {
		return _timeOnStackPerSlice[s.id()];
	}
	private boolean hasAssignedName() {
		return _hasAssignedName;
	}
	public void incrCalls(int ncalls, int sliceId) {
		_numCallsPerSlice[sliceId] += ncalls;
	}
	public void incrCpuTime(long time, int sliceId) {
		_cpuTimePerSlice[sliceId] += time;
	}
	public void incrTimeOnStack(long time, int sliceId) {
		if (_activeCount == 1)
			_timeOnStackPerSlice[sliceId] += time;
	}
	protected void initializeComputedAttributes() {
		_activeCount = 0;
		// Indexed by slice id, which must be below Slice.MAX_SLICES.
		_cpuTimePerSlice = new long[Slice.MAX_SLICES];
		_timeOnStackPerSlice = new long[Slice.MAX_SLICES];
		_numCallsPerSlice = new int[Slice.MAX_SLICES];
	}
	/**
	 * Walks next links from origBurst, adding each gap of next start minus end minus one, until
	 * terminatingBurst is reached. A FutureBurst terminus stops at the current burst instead. A
	 * burst ending at 100 followed by one starting at 150 adds 49. terminatingBurst must be
	 * reachable through the next links.
	 */
	public static long interBurstDeadTime(Burst origBurst, Burst terminatingBurst) {
		if (origBurst == terminatingBurst)
			return 0;
		if (terminatingBurst == someFutureBurst())
			return interBurstDeadTime(origBurst, current());
		Burst nb = origBurst.getNextBurst();
		long sleepTime = nb.getStartTime() - origBurst.getEndTime() - 1;
		return sleepTime + interBurstDeadTime(nb, terminatingBurst);
	}
	public boolean isATrigger(Invocation inv) {
		if (_filtersApplied != null) {
			if (_filtersApplied.numFiltersWithProperty(LiveValueFilter.getTriggerProperty()) == 0)
				return false;
			else {
				BooleanFilterProperty fp = LiveValueFilter.getTriggerProperty();
				LiveValueFilter testFilter = new LiveValueFilter();
				testFilter.setClassName(inv.message().implementor().name());
				testFilter.setMethodName(inv.message().name());
				// A match also moves _triggeringInvocation to the earliest-starting trigger seen,
				// so this check has a side effect.
				if (_filtersApplied.findFirstApplicableFilter(testFilter, fp) != null) {
					if (_triggeringInvocation == null || inv.start() < _triggeringInvocation.start())
						_triggeringInvocation = inv;
					return true;
				}
				else
					return false;
			}
		}

		return false;
	}

	public static boolean isATriggerInAnyBurst(Invocation inv) {
		Enumeration e = all();
		while (e.hasMoreElements())
			if (((Burst) e.nextElement()).isATrigger(inv))
				return true;
		return false;
	}

	public boolean isBuggyCase() {
		return _isBuggyCase;
	}
	public boolean isTriggeringInvocation(Invocation inv) {
		// isATrigger runs first so _triggeringInvocation is updated before the comparison.
		return isATrigger(inv) && inv == _triggeringInvocation;
	}
	public Enumeration knownThreads() {
		return _knownThreads.elements();
	}
	public static long latestBurstEnd() {
		// Falls back to TreeModel.latest when no burst has ended since the last startBurst.
		if (_latestEnd == -1)
			return TreeModel.latest();
		else
			return _latestEnd;
	}

	public void markBuggy() {
		setBuggy(true);
	}

	public int eventDuration() {
		// Counts events strictly between the first and last, so 10 and 15 give 4. An ongoing burst
		// has a last of -1 and gives a negative result.
		return _lastEventNumber - _firstEventNumber - 1;
	}
	public long timeDuration() {
		return getEndTime() - getStartTime();
	}

	public static int numBurstsSoFar()
	{
		return _allBursts.size();
	}
	void rememberKnownThreads() {
		Enumeration kt = JThread.all();
		// Snapshots every JThread registered at the time the burst ends.
		while (kt.hasMoreElements())
			_knownThreads.addElement(kt.nextElement());
		_knownThreads.trimToSize();
	}
	protected void rememberMe() {
		_allBursts.addElement(this);
	}
	public void reset(Slice s) {
		int id = s.id();
		_cpuTimePerSlice[id] = 0;
		_timeOnStackPerSlice[id] = 0;
		_numCallsPerSlice[id] = 0;
	}
	public void setBuggy(boolean isBuggy) {
		_isBuggyCase = isBuggy;
	}
	public void setName(String s) {
		_hasAssignedName = true;
		_burstName = s;
	}
	public void setStartTime(long val) {
		_startTime = val;
	}

	public final static Burst someFutureBurst() {
		return _futureBurst;
	}

	public static void startBurst(int firstEventNumber, long startTime)
	{
		// The constructor links the new burst to the previous current burst before it replaces it
		// here.
		_current = new Burst(firstEventNumber, startTime);
		_latestEnd = -1;
	}
	public String toString()
	{
		return hasAssignedName() ? getName() : Integer.toString(_burstId);
	}

	public void traversalEnter() {
		_activeCount++;
	}
	public void traversalExit() {
		_activeCount--;
		// Clamps to zero after an unmatched exit so that later traversals still add on-stack time.
		if (_activeCount < 0) {
			_activeCount = 0;
			System.err.println("Warning: internal Torrerio error.  _activeCount < 0 " +
				" for " + this);
		}
	}

	public static void setCurrentStartTime(long val) {
		if (current() != null)
			current().setStartTime(val);
	}
	public static void updateCurrentStartTime(long val) {
		// Only ever moves the start earlier; setCurrentStartTime sets it unconditionally.
		if (current() != null)
			if (val < current().getStartTime())
				current().setStartTime(val);
	}

}
