package torrerio.entities;

import java.util.Enumeration;
import java.util.Vector;

/**
 * JType represents either a Java class or a Java interface
 */
public abstract class JType extends JElement {
  // all interfaces of a class -- if this class implements the interface
  // all classes having the interface -- if this class is the interface
  private Vector _interfaces = new Vector();

  // list of methods declared in this class
  private Vector _methods = new Vector();

  /**
   * The id is supplied by the subclass; JType does not generate one.
   */
  protected JType(int id) {
    super(id);
  }
  /**
   * The same vector holds implemented interfaces for a class, or implementing classes for an
   * interface.
   */
  public void add(JInterface i) {
    _interfaces.addElement(i);
  }
  public void add(JMessage m) {
    _methods.addElement(m);
  }
  public Enumeration interfaces() {
    return _interfaces.elements();
  }
  public Enumeration methods() {
    return _methods.elements();
  }
  /**
   * The enumeration's elements must be JClass instances, or the cast throws.
   */
  public JClass nextInterface(Enumeration enumeration) {
    return (JClass)enumeration.nextElement();
  }
  public JMessage nextMethod(Enumeration enumeration) {
    return (JMessage)enumeration.nextElement();
  }
}
