/*
 * Holds at most cacheSize key/value pairs in a Hashtable and evicts in insertion order. _keys is a
 * ring recording which key sits in each slot, and evictIfNecessary frees the slot at _nextSlot
 * once the table is full. Putting an existing key again replaces its value without taking a slot.
 * The static cache method uses this to intern objects, returning a stored equal object when there
 * is one.
 */
package torrerio.util;

import java.util.Hashtable;

public class Cache {

final int _cacheSize;
final Hashtable _cache;
/**
 * Ring of keys by insertion slot; _nextSlot is the next slot to reuse.
 */
final Object[] _keys;
int _nextSlot;
class CacheEntry {
    final Object _key;
    final Object _value;
    public CacheEntry(Object key, Object value) {
        _key = key;
        _value = value;
    }
    public Object value() {
        return _value;
    }
    public String toString() {
        return new StringBuffer().append("KEY: ")
                .append(_key)
                .append(" VALUE: ")
                .append(_value)
                .toString();
    }
}

public Cache(int cacheSize) {
    _cacheSize = cacheSize;
    _cache = new Hashtable(_cacheSize + 1, 1.0F);
    _keys = new Object[_cacheSize];
    _nextSlot = 0;
}

void addToCache(Object key, Object value) {
    // An existing key keeps its slot, so replacing a value never evicts anything.
    if (_cache.containsKey(key)) {
        _cache.put(key, new CacheEntry(key, value));
        return;
    }
    int slot = evictIfNecessary();
    CacheEntry ce = new CacheEntry(key, value);
    _keys[slot] = key;
    _cache.put(key, ce);
}

/**
 * Returns the value already stored for an equal key; otherwise stores object as its own value and
 * returns it. A cache that held x returns x, not the argument.
 */
public static Object cache(Cache cache, Object object) {
    Object o = cache.get(object);
    if (o == null) {
        cache.put(object, object);
        return object;
    }
    return o;
}

public void clear( ) {
    _cache.clear( );
    for (int i = 0; i < _keys.length; i++) {
        _keys[i] = null;
    }
}

int evictIfNecessary() {
    // The key in the slot about to be reused is removed only when the table is full. For example,
    // with cacheSize 3, after putting a, b and c, putting d evicts a and d takes slot 0.
    if (_cache.size() == _cacheSize) {
        Object key = _keys[_nextSlot];
        _cache.remove(key);
    }
    int result = _nextSlot;
    _nextSlot = (_nextSlot + 1) % _cacheSize;
    return result;
}

public Object get(Object key) {
    CacheEntry ce = (CacheEntry) _cache.get(key);
    if (ce == null) {
        return handleMiss(key);
    } else {
        return handleHit(ce);
    }
}

Object handleHit(CacheEntry ce) {
    return ce.value();
}

/**
 * Misses yield null, which get returns when the key is absent.
 */
Object handleMiss(Object key) {
    return null;
}

public void invalidateCache() {
    _cache.clear();
    _nextSlot = 0;
}

public void put(Object key, Object value) {
    addToCache(key, value);
}
}
