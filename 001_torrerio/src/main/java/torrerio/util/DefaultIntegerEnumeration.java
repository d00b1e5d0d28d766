/*
 * Walks an IntegerVector by index from 0, reading size on each check, so elements added during
 * iteration are also returned.
 */
package torrerio.util;

public class DefaultIntegerEnumeration implements IntegerEnumeration {

private int _currentElement;
private IntegerVector _backingStore;

public DefaultIntegerEnumeration(IntegerVector backingStore) {
    _backingStore = backingStore;
    _currentElement = 0;
}

public boolean hasMoreElements() {
    return _currentElement < _backingStore.size();
}

public int nextElement() {
    return _backingStore.elementAt(_currentElement++);
}

}
