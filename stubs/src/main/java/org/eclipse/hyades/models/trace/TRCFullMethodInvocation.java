// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCFullMethodInvocation: only the
// members this project calls.
package org.eclipse.hyades.models.trace;

/**
 * An invocation with its timing: entry and exit time and the measuring overhead, in seconds.
 */
public interface TRCFullMethodInvocation extends TRCMethodInvocation {
	double getEntryTime();

	void setEntryTime(double value);

	double getExitTime();

	void setExitTime(double value);

	double getOverhead();

	void setOverhead(double value);
}
