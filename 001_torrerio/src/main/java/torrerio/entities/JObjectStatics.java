/*
 * Gives access to whole-population object operations. A single flag guards the shared mark bits:
 * callers reserve them, use the marks, then call finishedWithMarks, which releases the flag and
 * clears the marks. The counts and precomputation reset delegate to JObject statics.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObjectStatics;

import java.util.Enumeration;

/**
 * Torrerio implementation of LBObjectStatics interface
 */
public class JObjectStatics implements LBObjectStatics {

	/**
	 * A second reservation before release prints a stack trace and returns false instead of
	 * throwing.
	 */
	public synchronized boolean reserveMarks() {
		if (_markBitplaneIsReserved) {
			new RuntimeException("Error: mark bitplane is already reserved!").printStackTrace();
			return false;
		}

		_markBitplaneIsReserved = true;
		return true;
	}

	/**
	 * Releases first, then clears every object's marks.
	 */
	public synchronized void finishedWithMarks() {
		_markBitplaneIsReserved = false;
		clearAllMarks();
	}

	/**
	 * Clears all four marks on each object returned by JObject.allObjects; it is not synchronized.
	 */
	public void clearAllMarks() {
		Enumeration en = JObject.allObjects().elements();

		while (en.hasMoreElements()) {
			JObject object = (JObject) en.nextElement();
			object.clearMark();
			object.clearMarkB();
			object.clearMarkC();
			object.clearMarkD();
		}
	}

	/**
	 * Delegates to JObject while holding this instance's lock.
	 */
	public synchronized void invalidatePrecomputations() {
		JObject.invalidatePrecomputations();
	}

	public long fringePopulation() {
		return JObject.fringePopulation();
	}

	public int totalNumberOfObjects() {
		return JObject.totalNumberOfObjects();
	}

	public int numberOfSummarizedObjects() {
		return JObject.numberOfSummarizedObjects();
	}

	private boolean _markBitplaneIsReserved = false;

}
