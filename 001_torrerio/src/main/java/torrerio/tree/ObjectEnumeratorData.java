package torrerio.tree;

import torrerio.entities.JObject;

/**
 * An object held by an ObjectEnumerator, with the number of times it was added.
 */
public class ObjectEnumeratorData {

  private JObject _object;
  private int _multiplicity;

  public ObjectEnumeratorData(JObject object) {
    _object = object;
    _multiplicity = 1;
  }

  public void incrMultiplicity() { _multiplicity++; }

  public int multiplicity() { return _multiplicity; }

  public JObject object() { return _object; }
}
