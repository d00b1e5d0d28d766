package com.ibm.rational.pd.prof.models.heap;

import com.ibm.rational.pd.prof.models.heap.impl.ORGPackageImpl;
import com.ibm.rational.pd.prof.models.heap.util.ORGRefIterator;
import com.ibm.rational.pd.prof.models.heap.util.ORGRootIterator;

/**
 * A loaded heap dump. Object accessors take an object index (objIdx), which is a position in the
 * dump and not the object's id. getObjectId maps an index to its id.
 */
public interface ORGHeapDump {
	public int getId();
	public String getName();
	
	/**
	 * Holds a caller-defined value alongside the dump. The dump itself never reads it.
	 */
	public void setKey(Object key);
	public Object getKey();
	
	public void load();
	public void unload();
	
	public boolean isLoaded();
	public void dispose();
	
	
	/**
	 * Returns an array of all classes in this heap dump.
	 */
	public ORGClass[] getClasses();
	
	/**
	 * Retrieves the class at the given index.
	 * @param index Index of the desired class.
	 * @return The class at the given index, or null if one
	 * does not exist in this heap dump.
	 */
	public ORGClass getClass(int index);
	/**
	 * Returns the number of classes in this heap dump, including
	 * arrays.
	 * @return The number of classes in this heap dump.
	 */
	public int getNumClasses();
	
	/**
	 * Returns an array of all packages in this heap dump.
	 */
	public ORGPackageImpl[] getPackages();
	/**
	 * Returns the number of packages in this heap dump.
	 * @return The number of packages in the heap dump, or zero if
	 * the implementation doesn't support ORGPackage.
	 */
	public int getNumPackages();

	/**
	 * Returns the raw object data array of this heap dump.
	 */
	public int[] getObjects();
	/**
	 * Returns the number of objects in the heap dump.
	 */
	public int getNumObjects();
	/**
	 * Determines the object's id of the object specified by the
	 * given objIdx.
	 * @param objIdx Index of the object for which to retrieve the id.
	 * @return The object's id.
	 */
	public int getObjectId(int objIdx);
	/**
	 * Retrieves the ORGClass of the object specified by the given
	 * objIdx.
	 * @param objIdx Object index of the object.
	 * @return The ORGClass of the object.
	 */
	public ORGClass getObjectClass(int objIdx);
	/**
	 * Returns the size of the given object, specified by the given
	 * objIdx.
	 * @param objIdx Index of the object for which to retrieve the
	 * size.
	 * @return The object's size.
	 */
	public int getObjectSize(int objIdx);
	
	/**
	 * Retrieves the object reference iterator for the
	 * object specified by the given objIdx.
	 * @param objIdx The object index of the object for which to
	 * retrieve the references.
	 * @return The object reference iterator for the specified
	 * object.
	 */
	public ORGRefIterator getObjectReferences(int objIdx);
	
	/**
	 * Retrieves the number of references from the given object,
	 * specified by the object index.
	 * @param objIdx Object index of the object for which to
	 * retrieve the number of references to other objects.
	 * @return The number of references.
	 */
	public int getObjectNumRefs(int objIdx);

	/**
	 * Total number of reference slots across all objects, as given when the dump was built.
	 */
	public int getNumRefs();

	/**
	 * Returns an array consisting of all GC root object indices.
	 */
	public int[] getGcRoots();
	/**
	 * Iterates the GC roots returned by getGcRoots.
	 */
	public ORGRootIterator getRootIterator();
}
