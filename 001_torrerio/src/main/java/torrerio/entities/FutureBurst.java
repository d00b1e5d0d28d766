/*
 * Covers the span from time 0 to latestBurstEnd and is never a trigger. It reports zero events
 * once any burst exists, and otherwise the transceiver's maximum.
 */
package torrerio.entities;

import torrerio.main.Torrerio;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;

public class FutureBurst extends Burst {

	public long getEndTime() { return latestBurstEnd(); }
	public String getName() {
		if (Torrerio.connectionIsLive())
			return "some future burst";
		else
			return "universal burst";
	}
	public long getStartTime() { return 0; }
	public boolean isATrigger(Invocation inv) { return false; }
	public int numberOfEvents() {
		return (numBurstsSoFar() > 0) ? 0 :
			((Transceiver) Torrerio.getComponent("torrerio.trace.Transceiver")).maxEvents();
	}
	public String toString() { return "not yet!"; }
}
