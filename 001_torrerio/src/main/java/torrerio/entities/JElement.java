/*
 * Base of the field and method entities: no data adapter by default, slice reset does nothing, and
 * it carries a slice-membership integer set by callers. The index argument is not stored.
 */
package torrerio.entities;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.Slice;

public abstract class JElement implements Data {
	protected JElement(int index) {
	}

	public DataAdapter adapter() {
		return null;
	}

	public void reset(Slice s) {
	} // do nothing

	protected int _sliceMembershipInfo;

	public void setSliceMembershipInfo(int smi) {
		_sliceMembershipInfo = smi;
	}

	public int sliceMembershipInfo() {
		return _sliceMembershipInfo;
	}
}
