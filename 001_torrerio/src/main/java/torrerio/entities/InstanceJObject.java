/*
 * Gives an instance object per-slice counters for calls, CPU time and time on stack, kept in
 * JObjectSliceData entries created only when first needed. It records references without field
 * detail, and decides whether a slot is used generically. With haveSuperClassAndFieldInfo
 * returning false, that decision rests on the referenced object rather than on field metadata.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;

import torrerio.data.Slice;

public class InstanceJObject extends RankableJObject {
	public InstanceJObject(int index) {
		super(index);
	}

	InstanceJObject(int index, JClass type, int time) {
		super(index, type, time);
	}

	// Calls and times per slice, as JClass keeps them for classes; made on first use.
	private JObjectSliceData[] _sliceData;

	/**
	 * Allocates the slot array and then the entry for sliceId on demand. sliceId must be below
	 * Slice.MAX_SLICES, or the array index throws.
	 */
	private JObjectSliceData sliceData(int sliceId) {
		if (_sliceData == null)
			_sliceData = new JObjectSliceData[Slice.MAX_SLICES];
		if (_sliceData[sliceId] == null)
			_sliceData[sliceId] = new JObjectSliceData();
		return _sliceData[sliceId];
	}

	public void incrCalls(int count, int sliceId) { sliceData(sliceId).incrCalls(count); }
	public void incrCpuTime(long time, int sliceId) { sliceData(sliceId).incrCpuTime(time); }
	public void incrTimeOnStack(long time, int sliceId) { sliceData(sliceId).incrTimeOnStack(time); }
	/**
	 * Readers return 0 until any counter has been touched. After that, reading a slice never
	 * written creates an empty entry for it and returns its zero.
	 */
	public int numCalls(Slice slice) { return _sliceData == null ? 0 : sliceData(slice.id()).numCalls(); }
	public long cpuTime(Slice slice) { return _sliceData == null ? 0 : sliceData(slice.id()).cpuTime(); }
	public long timeOnStack(Slice slice) { return _sliceData == null ? 0 : sliceData(slice.id()).timeOnStack(); }
	public void reset(Slice slice) { if (_sliceData != null) sliceData(slice.id()).reset(); }

	// //////////////////////////////////////////////////////////////////
	// Ref information
	//

	static boolean haveSuperClassAndFieldInfo() {
		return false;
	}

	/**
	 * The field number is ignored; only the referenced object is recorded through addRef.
	 */
	public void addFieldRef(int fieldNumber, JObject referencedObject) {
		addRef(referencedObject);
	}

	public void addNullFieldRef(int fieldNumber) { /*intentional noop*/
	}

	//
	// array information
	//
	public boolean isSlotUsedGenerically(int slot, LBObject referencedObject) {
		// Because haveSuperClassAndFieldInfo returns false, the second test runs and slot is not
		// consulted.
		boolean result;
		if (haveSuperClassAndFieldInfo()) {
			result = isSlotUsedGenerically1(slot);
		} else {
			result = isSlotUsedGenerically2(referencedObject);
		}

		return result;
	}

	boolean isSlotUsedGenerically1(int slot) {
		JField f = getFieldIncludingInherited(slot);
		if (f.isArray()) return true;

		JClass _class = (JClass)instanceOf();

		if (f.isSameType(_class)) return true;

		return false;
	}

	/**
	 * A slot is generic when this object is an array of objects, or when the referenced object has
	 * exactly this object's class. For example, a node referring to another node of the same class
	 * counts.
	 */
	boolean isSlotUsedGenerically2(LBObject referencedObject) {
		if (isArrayOfObjects()) return true;

		JClass _class = (JClass)instanceOf();

		if (referencedObject.instanceOf() == _class) return true;

		return false;
	}

	/**
	 * An instance whose class is java.lang.Object itself is not an application object.
	 */
	public boolean isApplicationObject() {
		return instanceOf() != JClass.javaLangObject();
	}
}
