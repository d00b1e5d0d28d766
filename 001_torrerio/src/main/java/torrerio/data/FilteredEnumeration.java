package torrerio.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Yields only those elements of another enumeration that belong to a slice. The elements must be
 * Data.
 */
public class FilteredEnumeration implements Enumeration {

Enumeration _source;
Slice _slice;
Object _next;

public FilteredEnumeration(Enumeration source, Slice slice) {
    _source = source;
    _slice = slice;
    _next = null;
}

/**
 * Reads ahead to the next member and keeps it until nextElement() returns it.
 */
public boolean hasMoreElements() {
    while (_next == null && _source.hasMoreElements()) {
        Object o = _source.nextElement();
        if (_slice.evaluate((Data) o))
            _next = o;
    }
    return _next != null;
}

public Object nextElement() {
    if (!hasMoreElements())
        throw new NoSuchElementException();
    Object result = _next;
    _next = null;
    return result;
}

}
