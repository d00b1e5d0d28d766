package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;

/**
 * This interface is used to abstract the various ways in which a set of objects can hold pointers to other objects.
 * Typically the size of such objects will be small, so implementations need not be fast or efficient.
 */
public interface ObjectPointerSet {
  /**
   * Provides an index-based way of gaining access to the object pointers held by the implementing object.
   * Can be used, in conjunction with <code>objectPointerSetSize</code> to iterate over an object's pointers. 
   */
  public JObject getPointer(int i);

  /**
   *         Returns the number of pointers currently maintained by this object.
   * This method is used, along with <code>getPointer</code> to allow pointers to be iterated over by 
   * clients of the instance.
   */
  public int objectPointerSetSize();

  /**
   * Includes a method to check if the given <code>LBObject</code> is contained
   * in a class. <code>LBObject.equals</code> will not always be satisfactory here, since
   * we want to check the underlying JObject rather than the LBObject itself.
   * @param   o               LBObject to check
   * @return                  true if the LBObject is in the set
   */
  public boolean contains(LBObject o);
}
