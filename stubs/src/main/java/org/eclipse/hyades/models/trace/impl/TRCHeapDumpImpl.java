// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Holds id, name and process. Setting the process does not add the dump to its list.
 */
public class TRCHeapDumpImpl extends EObjectImpl implements TRCHeapDump {
	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected TRCProcess process = null;

	public TRCHeapDumpImpl() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int newId) {
		id = newId;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public TRCProcess getProcess() {
		return process;
	}

	public void setProcess(TRCProcess newProcess) {
		process = newProcess;
	}
}
