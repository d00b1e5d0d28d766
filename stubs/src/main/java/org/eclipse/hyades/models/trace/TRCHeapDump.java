// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCHeapDump: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * One heap dump of a traced process. Its name is the dump file's path.
 */
public interface TRCHeapDump extends EObject {
	short getId();

	void setId(short value);

	void setName(String value);

	String getName();

	TRCProcess getProcess();
}
