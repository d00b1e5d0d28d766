/*
 * Keeps an ordered selection of Data items that all share one DataAdapter type, and delivers a
 * SelectionEvent after changes. Each item is stored twice: in a Hashtable mapping it to itself for
 * membership tests, and in the _elements Vector whose order serves selection(i), message() and
 * object(). Adding an item or set of another type replaces the whole selection instead of mixing
 * types. _elements stays null until a select or setSelection call creates it; the add methods
 * reach setSelection on a type change.
 */
package torrerio.models;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;

public class SelectionModel {
    /**
     * Keys and values coincide, so contains (which checks values) answers the same as containsKey.
     */
    private final Hashtable _selections = new Hashtable();
    private Vector _elements;
    /**
     * Adapter shared by every selected item; null before the first selection and after
     * setSelection(null).
     */
    private DataAdapter _type = null;
    private String _name;

    public SelectionModel(String name) {
        _name = name;
    }

    public void addSelection(Data object) {
        if (object == null)
            return;
        if (_selections.contains(object))
            return;
        // A differing type, including the first add while _type is still null, makes this item the
        // sole selection.
        if (object.adapter() != _type) {
            setSelection(object);
            return;
        }
        _selections.put(object, object);
        _elements.addElement(object);
        SelectionEvent.deliver(new SelectionEvent(this));
    }

    public void addSelection(DataSet set) {
        if (set.adapter() != _type) {
            setSelection(set);
            return;
        }
        // Members already present are skipped; one event follows the loop even if nothing was
        // added.
        for (int e = 0; set.hasElement(e); e++) {
            Data object = set.getObject(e);
            if (_selections.containsKey(object))
                continue;
            _selections.put(object, object);
            _elements.addElement(object);
        }
        SelectionEvent.deliver(new SelectionEvent(this));
    }
    
    public void adjustSelection(Data object, boolean addToSelection) {
        // With addToSelection set, this toggles the item: selected items are removed, others
        // added; without it the item becomes the sole selection.
        if (addToSelection) {
            if (contains(object))
                removeSelection(object);
            else
                addSelection(object);
        } else {
            setSelection(object);
        }
    }

    public void adjustSelection(DataSet set, boolean addToSelection) {
        if (addToSelection) {
            // If any member is selected the whole set is removed; e.g. with A selected, toggling
            // {A, B} removes A and leaves B unselected.
            if (containsAny(set))
                removeSelection(set);
            else
                addSelection(set);
        } else {
            setSelection(set);
        }
    }

    public DataSet cast(Slice slice, DataAdapter caster) {
        return Cast.cast(new DataSet(_type, _elements), slice, caster);
    }
    
    public DataSet castOrTransform(Slice slice, DataAdapter caster,
            Transformation runner) throws QueryEvaluationException {
        DataSet selection = new DataSet(_type, _elements);
        DataSet result = null;
        // A transformation takes precedence; the caster is used only when runner is null.
        if (runner != null) {
            result = runner.transform(selection, slice);
        } else {
            result = Cast.cast(selection, slice, caster);
        }
        return result;
    }
    
    public boolean contains(Data object) {
        if (object.adapter() != _type)
            return false;
        return _selections.containsKey(object);
    }

    public boolean containsAny(DataAdapter type, Vector objects) {
        if (type != _type)
            return false;
        for (Enumeration e = objects.elements(); e.hasMoreElements();)
            if (_selections.contains((Data) e.nextElement()))
                return true;
        return false;
    }

    public boolean containsAny(DataSet set) {
        if (set.adapter() != _type)
            return false;
        return set.containsAny(new DataSet(_type, _elements));
    }

    public Enumeration elements() {
        return _elements.elements();
    }

    public boolean isEmpty() {
        return _selections.size() == 0;
    }

    public JMessage message() {
        // Gives the first selected item only when the selection holds messages; another type or an
        // empty selection yields null.
        if (_type == MessageDataAdapter.type() && _selections.size() > 0)
            return (JMessage) selection(0);
        return null;
    }

    public String name() {
        return _name;
    }

    public int numberOfSelections() {
        return _selections.size();
    }

    public JObject object() {
        // Same rule as message(), for object selections.
        if (_type == ObjectDataAdapter.type() && _selections.size() > 0)
            return (JObject) selection(0);
        return null;
    }

    public void removeSelection(Data object) {
        // Removing an item that was not selected still delivers an event; _type is kept even when
        // the selection becomes empty.
        if (object == null || _elements == null)
            return;
        _selections.remove(object);
        _elements.removeElement(object);
        SelectionEvent.deliver(new SelectionEvent(this));
    }

    public void removeSelection(DataSet set) {
        // Each member leaves both stores; one event is delivered after the loop.
        for (int e = 0; set.hasElement(e); e++) {
            _selections.remove(set.getObject(e));
            _elements.removeElement(set.getObject(e));
        }
        SelectionEvent.deliver(new SelectionEvent(this));
    }
    
    public void select(Data object) {
        setSelection(object);
    }

    public void select(DataAdapter type, Vector elements) {
        _selections.clear();
        // The passed Vector itself becomes _elements; _selections is filled from it once and does
        // not follow later edits by the caller.
        _elements = elements;
        _type = type;
        for (Enumeration e = elements.elements(); e.hasMoreElements();) {
            Data object = (Data) e.nextElement();
            _selections.put(object, object);
        }
        SelectionEvent.deliver(new SelectionEvent(this));
    }
    
    public Data selection(int i) {
        return (Data) _elements.elementAt(i);
    }
    
    public void setSelection(Data object) {
        if (object == null) {
            // Clearing an already empty selection returns without an event.
            if (_selections.size() == 0)
                return;
            _selections.clear();
            _elements = new Vector();
            _type = null;
        } else {
            // Re-selecting the only selected item returns without notifying listeners.
            if (_selections.size() == 1 && contains(object))
                return;
            _selections.clear();
            _selections.put(object, object);
            _elements = new Vector();
            _elements.addElement(object);
            _type = object.adapter();
        }
        SelectionEvent.deliver(new SelectionEvent(this));
    }

    public void setSelection(DataSet set) {
        _selections.clear();
        // Unlike the single-item case, an event is delivered even when the set equals the current
        // selection.
        _elements = set.toVector();
        _type = set.adapter();
        for (int e = 0; set.hasElement(e); e++) {
            Data object = set.getObject(e);
            _selections.put(object, object);
        }
        SelectionEvent.deliver(new SelectionEvent(this));
    }
    
    public DataAdapter type() {
        return _type;
    }
}
