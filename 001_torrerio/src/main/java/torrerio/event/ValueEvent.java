/*
 * Holds the data that value-carrying events share: a timestamp from TimestampedEvent plus thread,
 * depth, object, implementor, message and value, each final and set once by the constructor.
 * Subclasses supply hash() and their own registry and delivery, since ValueEvent keeps neither.
 */
package torrerio.event;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.values.Value;

/**
 * Abstract base class for all events that
 * carry a value, such as return events.
 */
public abstract class ValueEvent extends TimestampedEvent {
  
  /**
   * Package-private and final, so classes in this package can read them directly but cannot
   * reassign them.
   */
  final Value _value;
  final JMessage _message;
  final JClass _implementor;
  final JObject _object;
  final JThread _thread;
  final int _depth;
  
  // Constructors
  
  public ValueEvent(long timestamp, JThread thread, int depth, JObject object,
                    JClass implementor, JMessage message, Value value) {
    super(timestamp);
    _thread = thread;
    _object = object;
    _implementor = implementor;
    _message = message;
    _value = value;
    _depth = depth;
  }
  
  // Public Methods
  
  public final int depth() {
    return _depth;
  }
  
  /**
   * Subclasses choose which fields form the key; ReturnValueEvent uses implementor and message
   * only.
   */
  public abstract String hash();
  
  public JClass implementor() {
    return _implementor;
  }
  
  public JMessage message() {
    return _message;
  }
  
  public JObject object() {
    return _object;
  }
  
  public JThread thread() {
    return _thread;
  }
  
  public Value value() {
    return _value;
  }
  
  public String valueAsString() {
    // A null value makes this throw NullPointerException.
    return value().toString();
  }
}
