/*
 * Per-slice counters for one object: calls, CPU time and time on stack. The time increments return
 * the new total, and reset zeroes all three.
 */
package torrerio.entities;

public class JObjectSliceData
{
	protected long _cpuTime;
	protected int _numCalls;
	protected long _timeOnStack;


	public JObjectSliceData()
	{
		reset();
	}

	public long cpuTime()
	{
		return _cpuTime;
	}

	public void incrCalls( int c )
	{
		_numCalls += c;
	}

	public long incrCpuTime( long timeDiff )
	{
		_cpuTime += timeDiff;
		return _cpuTime;
	}

	public long incrTimeOnStack( long timeDiff )
	{
		_timeOnStack += timeDiff;
		return _timeOnStack;
	}

	public int numCalls()
	{
		return _numCalls;
	}

	public void reset()
	{
		_numCalls = 0;
		_timeOnStack = 0;
		_cpuTime = 0;
	}

	public long timeOnStack()
	{
		return _timeOnStack;
	}
}
