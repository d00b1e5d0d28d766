// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCHeapDump: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One heap dump of a traced process. Its name is the dump file's path; its entry time the time it
 * was taken. References and GC roots are what a loader read of the dump's object graph: both are
 * empty for an abbreviated dump.
 */
public interface TRCHeapDump extends EObject {
	short getId();

	void setId(short value);

	void setName(String value);

	String getName();

	TRCProcess getProcess();

	/**
	 * The process contains its heap dumps: this also adds the dump to the process's list.
	 */
	void setProcess(TRCProcess value);

	double getEntryTime();

	void setEntryTime(double value);

	/**
	 * @return the references between objects loaded with the dump, each a long[] {owner object
	 *         id, target object id}; not saved with the model
	 */
	EList getReferences();

	/**
	 * @return the ids (Long) of the GC root objects loaded with the dump; not saved with the model
	 */
	EList getGcRoots();
}
