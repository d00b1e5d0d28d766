package com.ibm.jvm.findroots;

/**
 * Told the contents of a heap, one object at a time, by a heap scan. Each kind of object comes
 * in two forms, one naming the class and one giving its id; a scan may call either, and a handler
 * needs only the ones it uses.
 */
public interface HeapdumpContentHandler {

  /**
   * An instance, with its class name, the ids it refers to and its size in bytes.
   */
  public void instanceDump(int id, String className, int[] references, int size);

  /**
   * An instance, with the id of its class and the ids it refers to.
   */
  public void instanceDump(int id, int classId, int[] references);

  /**
   * A class, with its name, the ids its statics refer to and its size in bytes.
   */
  public void classDump(int id, String className, int[] references, int size);

  /**
   * A class, with its superclass id, name, instance size and the ids its statics refer to.
   */
  public void classDump(int id, int superId, String className, int instanceSize, int[] references);

  /**
   * An array of references, with its class name, its elements' ids and its size in bytes.
   */
  public void objectArrayDump(int id, String className, int[] references, int size);

  /**
   * An array of references, with the id of its class and its elements' ids.
   */
  public void objectArrayDump(int id, int classId, int[] references);

  /**
   * An array of a primitive type, with its size in bytes.
   */
  public void primitiveArrayDump(int id, int elementType, int size);

  /**
   * The scan met something it could not read.
   */
  public void error(String text);

  /**
   * A reference from one object to another that the object records do not show.
   */
  public void addEdge(int parentId, int childId);
}
