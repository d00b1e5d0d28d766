package com.ibm.rational.pd.prof.models.heap.impl;

import com.ibm.rational.pd.prof.models.heap.ORGClass;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import com.ibm.rational.pd.prof.models.heap.util.ORGRefIterator;
import com.ibm.rational.pd.prof.models.heap.util.ORGRootIterator;

/**
 * Heap dump stored as flat int arrays: three ints per object in objects, reference slots in
 * references, and root indices in gcRoots. createHeapDump only sizes the arrays; callers fill them
 * through the getters.
 */
public class ORGHeapDumpImpl implements ORGHeapDump {
	private int id			= -1;
	private String name		= null;
	private boolean loaded	= false;
	
	public ORGHeapDumpImpl(int id, String name) {
		this.id		= id;
		this.name	= name;
	}
	
	/**
	 * Allocates every array empty. Class objects count as objects, so numObjects =
	 * numInstanceObjects + numClasses, and objects gets one spare three-int slot. For example, 100
	 * instances and 10 classes give numObjects 110 and 333 ints.
	 */
	public static ORGHeapDumpImpl createHeapDump(
		int			id,
		String		name,
		int			numPackages,
		int			numClasses,
		int			numInstanceObjects,
		int			objArrayObjects,
		int			primArrayObjects,
		int			numRefs,
		int			numOverflowRefs,
		int			numGcRoots) {

		
		ORGHeapDumpImpl dump		= new ORGHeapDumpImpl(id, name);
		
		//
		// Class array
		//
		dump.numClasses		= numClasses;
		dump.classes		= new ORGClassImpl[numClasses];
		
		//
		// Package array
		//
		if(numPackages > 0) {
			dump.numPackages	= numPackages;
			dump.packages		= new ORGPackageImpl[numPackages];
		}

		//
		// Object array
		//
		dump.numObjects		= numInstanceObjects + numClasses;
		dump.primArrayObjects	= primArrayObjects;
		dump.objArrayObjects	= objArrayObjects;
		dump.arrayObjects		= primArrayObjects + objArrayObjects;
		dump.objects		= new int[3 * (numInstanceObjects + numClasses + 1)];
		
		//
		// References array
		//
		dump.numRefs		= numRefs;
		dump.numOverflowRefs	= numOverflowRefs;
		// Regular and overflow slots share one array. Overflow slots carry counts too large for
		// the five-bit size code.
		dump.references		= new int[numRefs + numOverflowRefs];
		
		//
		// GC root array
		//
		dump.numGcRoots		= numGcRoots;
		dump.gcRoots		= new int[numGcRoots];
		
		return dump;
	}
		
	/**
	 * Releases the big arrays. gcRoots and all counters are kept, so counts still report the old
	 * sizes. Object and reference accessors must not be called afterwards.
	 */
	public void dispose() {
		packages		= null;
		classes			= null;
		objects			= null;
		references		= null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void load() {
	}
	public void unload() {
	}
	
    //
    // Application's key to hold indicative info
    //
	private Object key		= null;
	public void setKey(Object key) { this.key = key; }
	public Object getKey() { return key; }
	
	//
	// Actual data
	//
	private int numPackages							= 0;
	private ORGPackageImpl[] packages		= null;
	private int	numClasses							= 0;
	private ORGClassImpl[] classes			= null;
	private int[] objects							= null;
	private int numObjects							= 0;
	private int classObjects							= 0;
	private int arrayObjects							= 0;
	private int objArrayObjects						= 0;
	private int primArrayObjects					= 0;
	private int[] references						= null;
	private int numRefs									= 0;
	private int numOverflowRefs					= 0;
	private int[] gcRoots								= null;
	private int numGcRoots							= 0;
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public ORGClass[] getClasses() {
		return classes;
	}
	
	public int getNumPackages() {
		return numPackages;
	}
	
	public ORGPackageImpl[] getPackages() {
		return packages;
	}
	
	/**
	 * packages must not be null. The count is taken from its length.
	 */
	public void setPackages(ORGPackageImpl[] packages) {
		this.numPackages	= packages.length;
		this.packages		= packages;
	}
	/**
	 * Retrieves a class by index.
	 * @param index Index of the desired class.
	 * @return The class at the given index, or null if one
	 * does not exist in this heap dump.
	 */
	public ORGClass getClass(int index) {
		// A class index outside the array maps to null. The is*Object methods treat null as "not
		// that kind".
		if(index < 0 || index >= classes.length) {
			return null;
		}
		return classes[index];
	}
	
	public int getNumClasses() {
		// Uses the array length rather than numClasses, and returns zero once dispose has run.
		return classes != null ? classes.length : 0;
	}

	/**
	 * Returns the array of object data.
	 * @return The array of object data.
	 * @see #getObjectArrayIndex
	 */
	//
	// objects array:
	// three ints per object (id, class index, raw reference value)
	// Note: index into array = object index * 3.
	//
	public int[] getObjects() {
		return objects;
	}
	
	/**
	 * Returns the number of objects in the heap dump.
	 * @return The number of objects in the heap dump.
	 */
	public int getNumObjects() {
		return numObjects;
	}
	
	/**
	 * Returns the number of primitive array objects in the
	 * heap dump.
	 * @return The number of primitive array objects in the
	 * heap dump.
	 * @see #getNumObjArrayObjects
	 * @see #getNumArrayObjects
	 * @see #getNumObjects
	 */
	public int getNumPrimArrayObjects() {
		return primArrayObjects;
	}
	
	/**
	 * Returns the number of object array objects in the
	 * heap dump.
	 * @return The number of object array objects in the
	 * heap dump.
	 * @see #getNumPrimArrayObjects
	 * @see #getNumArrayObjects
	 * @see #getNumObjects
	 */
	public int getNumObjArrayObjects() {
		return objArrayObjects;
	}
	
	/**
	 * Returns the total number of array objects, both primitive
	 * and object.
	 * @return The total number of primitive (see getNumPrimArrayObjects)
	 * plus the number of object (see getNumObjArrayObjects) array objects
	 * in the heap dump.
	 * @see #getNumPrimArrayObjects
	 * @see #getNumObjArrayObjects
	 * @see #getNumObjects
	 */
	public int getNumArrayObjects() {
		return arrayObjects;
	}
	
	/**
	 * Determines if the given object index is for a primitive
	 * array object.
	 * @param objIdx Index of the object to check.
	 * @return True if the object is a primitive array
	 * object.
	 * @see #getNumPrimArrayObjects
	 * @see #isObjArrayObject
	 * @see #isArrayObject
	 * @see #isRegularObject
	 * @see #isClassObject
	 */
	public boolean isPrimArrayObject(int objIdx) {
		ORGClass clz		= getObjectClass(objIdx);
		if(clz != null) {
			return clz.isPrimArray();
		}
		return false;
	}
	
	/**
	 * Determines if the given object index is for an
	 * object array object.
	 * @param objIdx Index of the object to check.
	 * @return True if the object is an object array
	 * object.
	 * @see #getNumObjArrayObjects
	 * @see #isPrimArrayObject
	 * @see #isArrayObject
	 * @see #isRegularObject
	 * @see #isClassObject
	 */
	public boolean isObjArrayObject(int objIdx) {
		ORGClass clz		= getObjectClass(objIdx);
		if(clz != null) {
			return clz.isObjArray();
		}
		return false;
	}
	
	/**
	 * Determines if the given object index is for an
	 * array object.
	 * @param objIdx Index of the object to check.
	 * @return True if the object is a array
	 * object.
	 * @see #getNumArrayObjects
	 * @see #isPrimArrayObject
	 * @see #isObjArrayObject
	 * @see #isRegularObject
	 * @see #isClassObject
	 */
	public boolean isArrayObject(int objIdx) {
		ORGClass clz		= getObjectClass(objIdx);
		if(clz != null) {
			return clz.isArray();
		}
		return false;
	}

	/**
	 * Determines if the given object index is for a
	 * regular object.
	 * @param objIdx Index of the object to check.
	 * @return True if the object is a regular
	 * object.
	 * @see #isPrimArrayObject
	 * @see #isObjArrayObject
	 * @see #isArrayObject
	 * @see #isClassObject
	 */
	public boolean isRegularObject(int objIdx) {
		ORGClass clz		= getObjectClass(objIdx);
		if(clz != null) {
			// Only primitive arrays are excluded. Object arrays, and entries whose class index
			// resolves to no class, count as regular.
			return clz.isPrimArray() == false;
		}
		return true;
	}
	
	/**
	 * Determines if the given object index is for a
	 * class object.
	 * @param objIdx Index of the object to check.
	 * @return True if the object is a class
	 * object.
	 * @see #isPrimArrayObject
	 * @see #isObjArrayObject
	 * @see #isArrayObject
	 * @see #isRegularObject
	 */
	public boolean isClassObject(int objIdx) {
		ORGClass clz		= getObjectClass(objIdx);
		if(clz != null) {
			// A class object's entry carries the class's own id. That is what tells it apart from
			// the class's instances.
			return getObjectId(objIdx) == clz.getId();
		}
		return false;
	}

	/**
	 * Each object in the objects array takes three ordinals (32-bit, or int, values)
	 * in the array.  To get the index into the array for a given object index (i.e.
	 * index 1, index 2) the object index is multiplied by three.  Note: this array is
	 * zero-index based like normal arrays.
	 * @param objIdx The object index to convert into an array index.
	 * @return The array index for the given object index
	 */
	public int getObjectArrayIndex(int objIdx) {
		// No bounds check. For example, object index 5 maps to 15, and its id, class index and raw
		// value sit at 15, 16 and 17.
		return objIdx * 3;
	}
	
	/**
	 * Returns the id of the given object.
	 * @param objIdx Index of the object
	 * @return The id of the object
	 * @see #getObjectClass
	 * @see #getObjectSize
	 * @see #getNumObjects
	 */
	public int getObjectId(int objIdx) {
		int objectArrayIndex		= getObjectArrayIndex(objIdx);
		return objects[objectArrayIndex];
	}
	
	/**
	 * Returns the class of the given object.
	 * @param objIdx Index of the object
	 * @return The class of the object
	 * @see #getObjectId
	 * @see #getObjectSize
	 * @see #getNumObjects
	 */
	public ORGClass getObjectClass(int objIdx) {
		int objectArrayIndex		= getObjectArrayIndex(objIdx);
		return getClass(objects[objectArrayIndex + 1]);
	}
	
	/**
	 * Returns the size of the given object.
	 * <p>
	 * For primitive arrays the stored value is returned, for object
	 * arrays the value held in the references array, and for other
	 * objects the size of the class.
	 * @param objIdx Index of the object
	 * @return The size of the object.
	 * @see #getObjectId
	 * @see #getObjectClass
	 * @see #getNumObjects
	 */
	public int getObjectSize(int objIdx) {
		int objectArrayIndex		= getObjectArrayIndex(objIdx);
		
		// The stored class index must resolve to a class; otherwise this line throws
		// NullPointerException.
		ORGClass objClass			= getClass(objects[objectArrayIndex + 1]);
		if(objClass.isPrimArray()) {
			//
			// The number of byte elements
			//
			return objects[objectArrayIndex + 2];
		}
		if(objClass.isObjArray()) {
			//
			// The number of object elements
			// index by read index
			//
			int refIdx		= objects[objectArrayIndex + 2] >> REF_INDEX_SHIFT;
			if(objects[objectArrayIndex + 2] == 0) {
				return 0;
			}
			return references[refIdx];
		}
		//
		// Normal object
		//
		return objClass.getSize();
	}
	
	private int getRawRef(int objIdx) {
		int objectArrayIndex		= getObjectArrayIndex(objIdx);
		return objects[objectArrayIndex + 2]; 
	}
	
	/**
	 * The raw reference word has refIdx above the low five bits and a size code in them. Codes 0
	 * to 29 are the count itself. Code 31 stores the count at references[refIdx]. Code 30 marks an
	 * object array. For example, raw 101 = 3*32+5 gives refIdx 3 and count 5.
	 */
	public static final int REF_INDEX_SHIFT		=  5;
	public static final int REF_SIZE_MASK		= 31;
	public static final int REF_SIZE_OVERFLOW	= 31;
	public static final int REF_SIZE_OBJ_ARRAY	= 30;
	public static final int REF_SIZE_MAX_VALUE	= 29;
	
	/**
	 * Skips header slots to reach the first reference: one slot for overflow, two for object
	 * arrays. For example, raw 127 = 3*32+31 gives a first reference at 4.
	 */
	private int getRefIdx(int rawRef) {
        int refIdx		= rawRef >> REF_INDEX_SHIFT;
        int sizeCode	= rawRef & REF_SIZE_MASK;
        if(sizeCode == REF_SIZE_OVERFLOW) {
            refIdx++;
        }
        else if(sizeCode == REF_SIZE_OBJ_ARRAY) {
            refIdx += 2;
        }
        return refIdx;
	}
	
	private int getRefSize(int rawRef) {
        int refIdx		= rawRef >> REF_INDEX_SHIFT;
        int sizeCode	= rawRef & REF_SIZE_MASK;
        if(sizeCode == REF_SIZE_OVERFLOW) {
        	sizeCode	= references[refIdx];
        }
        else if(sizeCode == REF_SIZE_OBJ_ARRAY) {
        	sizeCode	= references[refIdx + 1];
        }
        return sizeCode;
	}
	
	
	/**
	 * Each object's raw reference value holds a refIndex and a refSize.  These
	 * values indicate where in the references array to find the objects referenced
	 * by a given object.  refIndex is the first index and refSize is the number
	 * of references.
	 * 
	 * @param objIdx Index of the object
	 * @return The number of references from the object.
	 * @see #getReferences
	 * @see #getNumRefs
	 * @see #getObjectRefIdx
	 */
	public int getObjectNumRefs(int objIdx) {
		// A primitive array's third int is an element count, not a reference word, so it must not
		// be decoded.
		if(isPrimArrayObject(objIdx) == true) {
			return 0;
		}
		
		int rawRef		= getRawRef(objIdx);
		
		return getRefSize(rawRef);
	}
	
	/**
	 * Returns -1 for primitive arrays. The matching count is 0, so iterators read nothing.
	 */
	public int getObjectRefIdx(int objIdx) {
		if(isPrimArrayObject(objIdx) == true) {
			return -1;
		}

		int rawRef		= getRawRef(objIdx);
        return getRefIdx(rawRef);
	}

	
	/**
	 * Returns the array of object references.
	 * @return An array of object references.
	 * @see #getNumRefs
	 * @see #getObjectNumRefs
	 */
	public int[] getReferences() {
		return references;
	}
	
	/**
	 * Excludes numOverflowRefs, even though references is sized for both.
	 */
	public int getNumRefs() {
		return numRefs;
	}
	
	/**
	 * Iterates references from getObjectRefIdx for getObjectNumRefs entries.
	 */
	public ORGRefIterator getObjectReferences(int objIdx) {
		return new ORGRefIterator(this, objIdx);		
	}
	
	/**
	 * Returns the array of GC roots in the heap dump.
	 * @see #getNumGcRoots
	 */
	public int[] getGcRoots() {
		return gcRoots;
	}
	
	public int getNumGcRoots() {
		return numGcRoots;
	}
	
	public ORGRootIterator getRootIterator() {
		return new ORGRootIterator(this);
	}
}
