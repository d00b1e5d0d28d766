/*
 * Adds nothing to DetailedJObjectValue; the constructor passes the object and tuple value up.
 */
package torrerio.values;

import torrerio.entities.JObject;

public class VectorJObjectValue extends DetailedJObjectValue {

  public VectorJObjectValue (JObject jobject, TupleValue tupleValue) {
    super (jobject, tupleValue);
  }
}
