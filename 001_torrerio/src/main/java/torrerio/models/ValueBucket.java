/*
 * Holds captured values for invocations in separate tables. Argument tuples, field tuples at enter
 * and at exit, and return values are keyed by invocation, while ancillary values are keyed by
 * invocation and then by object. TreeModel fills these tables as it matches value events to
 * invocations, and reads them back through its own accessors.
 */
package torrerio.models;

import java.util.Hashtable;

import torrerio.entities.JObject;
import torrerio.tree.Invocation;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class ValueBucket {
    final Hashtable _argValues           = new Hashtable();
    final Hashtable _fieldValuesAtEnter  = new Hashtable();
    final Hashtable _fieldValuesAtExit   = new Hashtable();
    final Hashtable _returnValues        = new Hashtable();
    // these are hashed first by Invocation and then by JObject.
    final Hashtable _ancillaryAtEnter = new Hashtable();
    final Hashtable _ancillaryAtExit = new Hashtable();
/**
 * The inner table for an invocation is created with its first value; a second value for the same
 * object replaces the first.
 */
public void addAncillaryFieldValuesAtEnterAssociation(Invocation inv, JObject obj, Value value) {
    Hashtable h = (Hashtable) _ancillaryAtEnter.get(inv);
    if ( h == null ) {
        h = new Hashtable();
        _ancillaryAtEnter.put(inv, h);
    }
    h.put(obj, value);
}
public void addAncillaryFieldValuesAtExitAssociation(Invocation inv, JObject obj, Value value) {
    Hashtable h = (Hashtable) _ancillaryAtExit.get(inv);
    if ( h == null ) {
        h = new Hashtable();
        _ancillaryAtExit.put(inv, h);
    }
    h.put(obj, value);
}
/**
 * Returns null when the invocation has no ancillary values at all, or none for this object.
 */
public Value ancillaryValueAtEnter(Invocation inv, JObject obj) {
    Hashtable h = (Hashtable) _ancillaryAtEnter.get(inv);
    if ( h == null )    return null;
    return (Value) h.get(obj);
}
public Value ancillaryValueAtExit(Invocation inv, JObject obj) {
    Hashtable h = (Hashtable) _ancillaryAtExit.get(inv);
    if ( h == null )    return null;
    return (Value) h.get(obj);
}
/**
 * Hashtable rejects null keys and values, so a null invocation or value throws
 * NullPointerException; a second put for the same invocation replaces the earlier value.
 */
public void addArgValuesAssociation(Invocation p,TupleValue t)          { _argValues.put(p,t); }
public void addFieldValuesAtEnterAssociation(Invocation p,TupleValue t) { _fieldValuesAtEnter.put(p,t); }
public void addFieldValuesAtExitAssociation(Invocation p,TupleValue t)  { _fieldValuesAtExit.put(p,t); }
public void addReturnValueAssociation(Invocation sc,Value t)    { _returnValues.put(sc,t); }
public TupleValue argValues (Invocation p)              { return (TupleValue)_argValues.get(p); }
public TupleValue fieldValuesAtEnter (Invocation p)     { return (TupleValue)_fieldValuesAtEnter.get(p); }
public TupleValue fieldValuesAtExit (Invocation p)      { return (TupleValue)_fieldValuesAtExit.get(p); }
public boolean hasArgValues (Invocation p)              { return argValues(p) != null; }
public boolean hasFieldValuesAtEnter (Invocation p)     { return fieldValuesAtEnter(p) != null; }
public boolean hasFieldValuesAtExit (Invocation p)      { return fieldValuesAtExit(p) != null; }
public boolean hasReturnValue (Invocation p)            { return returnValue(p) != null; }
public void         reset()                     {
    _argValues.clear();
    _returnValues.clear();
    _fieldValuesAtEnter.clear();
    _fieldValuesAtExit.clear();
}
public Value        returnValue ( Invocation p )    { return (Value) _returnValues.get(p); }
}
