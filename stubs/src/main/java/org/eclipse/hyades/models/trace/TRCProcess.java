// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCProcess: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;

/**
 * A traced process and its heap dumps, threads and packages, all of which it contains.
 */
public interface TRCProcess extends AbstractTRCProcess {
	/**
	 * @return list of TRCHeapDump
	 */
	EList getHeapDumps();

	String getName();

	void setName(String value);

	/**
	 * @return list of TRCThread
	 */
	EList getThreads();

	/**
	 * @return list of TRCPackage
	 */
	EList getPackages();

	/**
	 * The class of the objects that stand for classes (java.lang.Class), or null.
	 */
	TRCClass getClassClass();

	void setClassClass(TRCClass value);

	/**
	 * The runtime id of the process, as the agent controller or an imported file gives it.
	 */
	String getId();

	void setId(String value);
}
