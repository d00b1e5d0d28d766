/*
 * Yields every element of the first enumeration, then every element of the second; the switch
 * happens once and never goes back.
 */
package torrerio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class EnumerationConcatenation implements Enumeration {

Enumeration _first;
Enumeration _second;
Enumeration _current;

public EnumerationConcatenation(Enumeration e1, Enumeration e2) {
    _first = e1;
    _second = e2;
    _current = _first;
}

public boolean hasMoreElements( ) {
    boolean result = _current.hasMoreElements( );
    // The switch to the second enumeration happens lazily, when the first reports no more
    // elements.
    if (!result && _current == _first) {
        _current = _second;
        result = _current.hasMoreElements( );
    }
    return result;
}

public Object nextElement( ) {
    try {
        return _current.nextElement( );
    } catch (NoSuchElementException nsee) {
        if (_current == _first) {
            _current = _second;
            return _current.nextElement( );
        }
    }
    throw new NoSuchElementException( );
}

}
