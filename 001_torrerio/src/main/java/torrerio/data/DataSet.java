package torrerio.data;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.util.UniqueSet;

/**
 * A DataSet is a set of Data objects described by a DataAdapter.
 *
 * Objects in the data set may be returned by calls to getObject()
 * or toVector().
 * DataSets may be constructed from Arrays, Vectors or Enumerations.
 */
public class DataSet implements Searchable, LBObjectSet {

protected DataAdapter _adapter;
/**
 * Holds a Vector for VECTOR or a Data[] for ARRAY. For ENUMERATION it is a Vector caching the
 * elements read so far, and stays null until the first read.
 */
protected Object _data;
protected int _sourceType;
/**
 * An enumeration can be walked only once. Elements read from it are kept in _data so later lookups
 * can reuse them.
 */
protected Enumeration _enumeration;
/**
 * Counts enumeration elements read. It always equals the size of the _data cache.
 */
protected int _position;

	protected String _name;         // name denotes this particular set
	protected String _description;  // description is free text

	public final static int VECTOR = 0;
	public final static int ARRAY =1;
	public final static int ENUMERATION = 2;
	
	/** 
	Constructs a data set with a single Data.
	*/
public DataSet(Data data) {
    // The adapter is taken from data, so data must not be null.
    this(data.adapter(), new Data[] {data});
}

public DataSet(LBObject lbObj) {
	this((Data) lbObj);
}

public DataSet(DataAdapter adapter, Data[] ds) { 
    _adapter = adapter;
    _data = ds;
    _sourceType = ARRAY;
    }

/** Constructs a data set using an enumeration. */
public DataSet(DataAdapter adapter, Enumeration enumeration) {
    _adapter = adapter;
    _sourceType = ENUMERATION;
    _enumeration = enumeration;
    }

/** Constructs a data set using a vector. */
public DataSet(DataAdapter adapter, Vector col) {
    _adapter = adapter;
    setSource(col);
    }

public DataAdapter adapter() {
    return(_adapter);
    }

/**
 * Returns true if the set contains the given object.
 */
public boolean contains(Object obj) {
    if (_sourceType == VECTOR) {
	return(((Vector) _data).contains(obj));
    }
    if (_sourceType == ARRAY) {
	Object[] list = (Object[]) _data;
	for (int i = 0; i < list.length; i++) {
	    // Arrays and unread enumeration elements match by identity (==). Vectors and cached
	    // elements match through equals().
	    if (list[i] == obj) {
		return true;
	    }
	}
	return false;
    }
    if (_sourceType == ENUMERATION) {
        if (_data != null) {
	    if (((Vector) _data).contains(obj)) {
		return true;
	    }
	}
	// Reads ahead only until a match is found. Elements read on the way are cached for later
	// calls.
	while (_enumeration.hasMoreElements()) {
	    if (obj == getNextEnumerationObject()) {
		return true;
	    }
	}
	return false;
    }
    return false;
}

/**
 * Returns true if the set contains any object in the given vector.
 */
public boolean containsAny(Vector vec) {
    for (int i = 0; hasElement(i); i++) {
	if (vec.contains(this.getObject(i))) {
	    return true;
	}
    }
    return false;
}

/**
 * Returns true if the set contains any object in the given dataSet.
 */
public boolean containsAny(DataSet set) {
    for (int i = 0; hasElement(i); i++) {
	if (set.contains(this.getObject(i))) {
	    return true;
	}
    }
    return false;
}

/**
 * The copy is always array-backed. Copying an enumeration-backed set reads the whole enumeration.
 */
public DataSet copy() {
    int size = getRowCount();
    Data[] ds = new Data[size];
    for (int i = 0; i < size; i++) {
	ds[i] = getObject(i);
    }
    return new DataSet(_adapter, ds);
    }

public DataSet dataset() {
    return this;
    }

public String description() {
    return _description;
    }

/**
 * Every read appends to the cache and advances _position together. getObject relies on index <
 * _position meaning the element is cached.
 */
protected Data getNextEnumerationObject() {
	Data result = null;
	if (_data == null) {
	    _data = new Vector();
	}
	result = (Data) _enumeration.nextElement();
	((Vector) _data).addElement(result);
	_position++;
	return (result);
}

/** 
Returns the index'th object in the set.
@exception ArrayIndexOutOfBoundsException if index &gt; size of set - 1
*/
public Data getObject(int index) {
    Data result = null;
    if (_sourceType == VECTOR || (_sourceType == ENUMERATION && index < _position)) { 
	result = (Data) ((Vector) _data).elementAt(index);
    } else {
	if (_sourceType == ARRAY) {
	    result = ((Data[]) _data)[index];
	} else {
	    // Reads forward until the index is cached. If the enumeration runs out first, nextElement
	    // throws NoSuchElementException.
	    while (index >= _position) {
		result = getNextEnumerationObject();
	    }
	}
    }
    return (result);
}

/** 
Returns the index'th object in the set as an LBObject.
@exception ArrayIndexOutOfBoundsException if index &gt; size of set - 1
*/
public LBObject getLBObject(int index) {
    return (LBObject) getObject(index);
}

/**
Returns the number of rows in the data set.
Substantially slower if source is an enumeration.
*/
public int getRowCount() {
    // Returns size of the set.
    int result = 0;
    // An enumeration that is fully read is counted from its cache. An empty one that was never
    // read has a null cache and counts as 0.
    if (_sourceType == VECTOR || (_sourceType == ENUMERATION && (!_enumeration.hasMoreElements()))) {
	if (_data == null) {
		result = 0;
	} else {
	    result = ((Vector) _data).size();
	}
    } else if (_sourceType == ARRAY) {
	result = ((Data[]) _data).length;
    } else {
	// Counting an unread enumeration forces every element to be read.
	while (_enumeration.hasMoreElements()) {
	    getNextEnumerationObject();
	}
	if (_data == null) {
	    result = 0;
	} else {
	    result = ((Vector) _data).size();
	}
    }    
    return(result);
}

public boolean hasElement(int index) {
    if (_sourceType == VECTOR) {
	return(index < ((Vector) _data).size());
    }
    if (_sourceType == ARRAY) {
	return(index < ((Data[]) _data).length);
    }
    // Must be ENUMERATION
    if (index < _position) {
	return true;
    }
    // Reads only as far as the index, so loops over hasElement avoid reading the whole
    // enumeration.
    while (_enumeration.hasMoreElements()) {
	getNextEnumerationObject();
	if (index < _position) {
	    return true;
	}
    }
    return false;
    }
    
/**
 * Returns the index of an object
 *
 * @param obj the search object.
 * @return the location of the object within the object array, -1 if the object is not found
 */
public int indexOf(Object obj) {
    int result = -1;
    if (_sourceType == VECTOR) {
	result = ((Vector) _data).indexOf(obj);
    } else {
	if (_sourceType == ARRAY) {
	    Object[] list = (Object[]) _data;
	    for (int i = 0; i < list.length; i++) {
		if (list[i] == obj) {
		    return i;
		}
	    }
	    return result;
	}
        if (_sourceType == ENUMERATION) {
	    if (_data != null) {
		result = ((Vector) _data).indexOf(obj);
	    }
	    if (result == -1) {
		while (_enumeration.hasMoreElements()) {
		    if (obj == getNextEnumerationObject()) {
			// The element just read sits at _position - 1. For example, a match on the third read
			// gives _position 3 and index 2.
			result = _position - 1;
			break;
		    }
		}
	    }
	}
    }
    return (result);
    }
    
/**
 * Returns true if the object set is empty.
 */
public boolean isEmpty() {
    switch (_sourceType) {
	case VECTOR:
            return(((Vector) _data).size() == 0);
	case ARRAY:
	    return(((Data[]) _data).length == 0);
	case ENUMERATION:
	    // Checks emptiness without consuming an element.
	    return(_position == 0 && _enumeration.hasMoreElements() == false);
	default:
	    return false;   
    }
}

public String name() { return _name; }

public void setDataSet(DataSet s) {
    setSource(s.toVector());
    }
    
public void setDescription(String value) {
    _description = value;
    }

public void setName(String value) {
    _name = value;
    }
        
/**
 * The vector itself is kept, not copied, so later changes to col show in the set. The set then
 * stays in VECTOR mode.
 */
public void setSource(Vector col) {
    _data = col;
    _sourceType = VECTOR;
    }
        
public String toString() {
    if (_name == null) {
	return("set of " + _adapter.toString());
    } else {
	return(_name);
    }
    }

public Vector toVector() {
    if (_sourceType == VECTOR) {
	// A clone is returned so callers cannot change the backing vector.
	return (Vector) ((Vector) _data).clone();
    } else {
	Vector result = null;
	int size = getRowCount();
	result = new Vector(size);
	for (int i = 0; i < size; i++) {
	    result.addElement(getObject(i));
	}
	return (result);
    }
    }

/**
 * Returns a vector of all values, in the column specified by _col_ of the DataSet,
 * without duplication.
 */
public Vector uniqueValues(int col) {
    UniqueSet uset = new UniqueSet();
    int i = 0;
    while(hasElement(i)) {
	Data data = getObject(i);
	// Null rows and null values are skipped. getValueAt is called twice for each row that is kept.
	if (data != null && _adapter.getValueAt(data, col) != null) {
	    uset.put(_adapter.getValueAt(data, col));
	}
	i = i + 1;
    }
    uset.sortbyvalue();
    int size = uset.size();
    Vector result = new Vector(size);
    for (int j = 0; j < size; j++) {
	result.addElement(uset.elementAt(j));
    }
    return(result);
}

/**
 * Returns a vector of all values, in the column specified by _col_.
 */
public Vector values(int col) {
    Vector result = new Vector();
    int i = 0;
    while(hasElement(i)) {
	Data data = getObject(i);
	if (data != null) {
	    // Unlike uniqueValues, this keeps null values and skips only null rows.
	    result.addElement(_adapter.getValueAt(data, col));
	}
	i++;
    }
    return(result);
}

}
