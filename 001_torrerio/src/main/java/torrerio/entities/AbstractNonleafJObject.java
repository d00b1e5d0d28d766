/*
 * Stores an object's outgoing references in `_refs`, whose form changes with the count. The forms
 * are the shared empty set, a single referenced object held directly, a shared size-one marker for
 * one null reference, a MyArrayList, and a MyHashSet once the list grows past MAX_ARRAYLIST_SIZE.
 * addRef and removeRef move between these forms. They also call the static invalidateReferands or
 * the target's removeReferand_internal so reverse-reference data stays in step. trimRefsToSize
 * turns a hash set back into a trimmed list.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public abstract class AbstractNonleafJObject extends JObject
{
	private ObjectPointerSet _refs;

	/**
	 * Read once at class load. Finalizer references are skipped unless NO_IGNORE_FINALIZER_REFS is
	 * set, references to unknown roots only if IGNORE_REFS_TO_ROOTS is set, and class-object
	 * references unless NO_IGNORE_REFS_TO_CLASS_OBJECTS is set.
	 */
	private final static boolean _ignoreFinalizerRefs = System.getProperty("NO_IGNORE_FINALIZER_REFS") == null;
	private final static boolean _ignoreRefsToJDKRoots = System.getProperty("IGNORE_REFS_TO_ROOTS") != null;
	private final static boolean _ignoreRefsToClassObjects = System.getProperty("NO_IGNORE_REFS_TO_CLASS_OBJECTS") == null;

	private final static ObjectPointerSet _pointsToNull = new PointsToNullObjectPointerSet();

	/**
	 * Reports size 1 while holding no pointer, so a lone null reference still counts toward
	 * numRefs.
	 */
	static class PointsToNullObjectPointerSet extends EmptyObjectPointerSet
	{
		public int objectPointerSetSize() {
			return 1;
		}
	}

	public AbstractNonleafJObject(int object_id)
	{
		super(object_id);
		_refs = _empty;
	}

	AbstractNonleafJObject(int id, JClass klass, int size) {
		super(id, klass, size);
		_refs = _empty;
	}

	public void removeRef(LBObject ref) {
		if (numRefs() > 0) {
			if (numRefs() == 1) {
				if (ref(0) != ref)
					return;
				_refs = _empty;
			} else {
				((Collection) _refs).remove(ref);
				// When one element is left, that element itself becomes `_refs`, returning to the
				// single-pointer form.
				if (_refs.objectPointerSetSize() == 1)
					_refs = _refs.getPointer(0);
			}
			((JObject) ref).removeReferand_internal(this);
		}
	}

	public void addRef(JObject ref)
	{
		boolean ignoreFinalizer = _ignoreFinalizerRefs && instanceOf() == JClass.javaLangRefFinalizer();
		boolean ignoreJdkRoot = _ignoreRefsToJDKRoots && generationModel().isUnknownRoot(ref);
		boolean ignoreClassObject = _ignoreRefsToClassObjects && ref != null && ref.isClassObject();
		// An ignored class-object target still has clear_idom_vestigal applied before the early
		// return.
		if (ignoreClassObject) {
			ref.clear_idom_vestigal();
		}
		if (ignoreFinalizer || ignoreJdkRoot || ignoreClassObject)
			return;
		if (numRefs() == 0) {
			if (ref == null)
				_refs = _pointsToNull;
			else {
				_refs = ref;
				JObject.invalidateReferands();
			}
			return;
		}
		// Duplicates are dropped. A second reference creates the list; the hash set replaces the
		// list only once it already holds more than MAX_ARRAYLIST_SIZE entries.
		if (!_refs.contains(ref)) {
			if (numRefs() == 1) {
				MyArrayList l = new MyArrayList();
				l.add(_refs.getPointer(0));
				_refs = l;
			}
			else if (numRefs() > MAX_ARRAYLIST_SIZE && _refs instanceof ArrayList) {
				MyHashSet s = new MyHashSet();
				s.addAll(((ArrayList) _refs));
				_refs = s;
			}
			((Collection) _refs).add(ref);
			JObject.invalidateReferands();
		}
	}

	/**
	 * Unlike clearRefs, this does not call invalidateReferands.
	 */
	public void clearRefs_inBulk() {
		_refs = _empty;
	}

	public void clearRefs() {
		if (numRefs() > 0)
			invalidateReferands();
		clearRefs_inBulk();
	}

	public int numRefs()
	{
		return _refs.objectPointerSetSize();
	}

	public LBObject ref(int i)
	{
		return _refs.getPointer(i);
	}

	public void trimRefsToSize() {
		if (numRefs() > 1) {
			// A hash set is copied into a list first, because the trim below needs an ArrayList.
			if (_refs instanceof HashSet) {
				MyArrayList l = new MyArrayList();
				l.addAll((HashSet) _refs);
				_refs = l;
			}
			((ArrayList) _refs).trimToSize();
		}
	}

	public void isolate()
	{
	}


}
