/*
 * Void value registered with UniqueValue at class load, so sharedInstance returns the instance
 * UniqueValue keeps for this class; it has size zero and prints as "void".
 */
package torrerio.values;

public class VoidValue extends UniqueValue {

  static {
    register(VoidValue.class);
  }

  public static Value sharedInstance() {
    return UniqueValue.sharedInstance(VoidValue.class);
  }

  public int size() {
    return 0;
  }

  public String toString() {
    return "void";
  }

  public Object value() {
    return toString();
  }
}
