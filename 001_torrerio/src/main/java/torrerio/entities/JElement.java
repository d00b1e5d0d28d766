package torrerio.entities;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.Slice;

public abstract class JElement implements Data {
	/**
	 * The index is ignored here; subclasses store their own.
	 */
	protected JElement(int index) {
	}

	public DataAdapter adapter() {
		return null;
	}

	public void reset(Slice s) {
	} // do nothing

	public void setSliceMembershipInfo(int smi) {
	}

	/**
	 * Setting is a no-op, so this always reports Integer.MAX_VALUE.
	 */
	public int sliceMembershipInfo() {
		return Integer.MAX_VALUE;
	}
}
