/*
 * Holds the fixed description of one table column: its display name, value class, an element
 * class, and two flags for slice dependence and recommended caching. All are set once by the
 * constructor and only read afterwards, and toString shows the name.
 */
package torrerio.data;

public class DataColumn{
    protected String _name;
    protected Class _clas;
    protected Class _elementClass;
    protected boolean _sliceDependent;
    protected boolean _cachingRecommended;

public DataColumn(String name, Class clas, Class elementClass, 
	   boolean sliceDependent, boolean cachingRecommended) {
    _name = name;
    _clas = clas;
    _elementClass = elementClass;
    _sliceDependent = sliceDependent;
    _cachingRecommended = cachingRecommended;
    }

public boolean cachingRecommended() { return _cachingRecommended; }
public Class clas() { return _clas; }
public Class elementClass() { return _elementClass; }
public String name() { return _name; }
public boolean sliceDependent() { return _sliceDependent; }
public String toString() { return(_name); 
    }

}
