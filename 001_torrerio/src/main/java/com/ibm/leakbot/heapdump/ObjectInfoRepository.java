package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.IntIntHashMap;

import java.util.Arrays;

/**
 * What a snapshot's "-objects" file says of each live object and class, by heap id: its kind
 * ('O' instance, 'A' object array, 'P' primitive array, 'C' class), class id, size and name.
 */
public class ObjectInfoRepository {
    private final IntIntHashMap _index = new IntIntHashMap(0.7f, 10);
    private int[] _oids;
    private char[] _kinds;
    private int[] _classIds;
    private int[] _sizes;
    /** class name for 'C', element type for 'P' */
    private String[] _strings;
    private int _count;

    ObjectInfoRepository(int capacity) {
        capacity = Math.max(capacity, 16);
        _oids = new int[capacity];
        _kinds = new char[capacity];
        _classIds = new int[capacity];
        _sizes = new int[capacity];
        _strings = new String[capacity];
    }

    void add(char kind, int oid, int size, int classId, String string) {
        if (_count == _oids.length) {
            int n = 2 * _count;
            _oids = Arrays.copyOf(_oids, n);
            _kinds = Arrays.copyOf(_kinds, n);
            _classIds = Arrays.copyOf(_classIds, n);
            _sizes = Arrays.copyOf(_sizes, n);
            _strings = Arrays.copyOf(_strings, n);
        }
        _index.put(oid, _count);
        _oids[_count] = oid;
        _kinds[_count] = kind;
        _classIds[_count] = classId;
        _sizes[_count] = size;
        _strings[_count] = string;
        _count++;
    }

    int count() {
        return _count;
    }

    int oidAt(int index) {
        return _oids[index];
    }

    /**
     * @return the position of the object in the order read, or -1 when it is not in the snapshot
     */
    int indexOf(int oid) {
        return _index.get(oid, -1);
    }

    /**
     * @return 'O', 'A', 'P' or 'C'; 0 when the id is not in the snapshot
     */
    public char objectKind(int oid) {
        int i = indexOf(oid);
        return i < 0 ? 0 : _kinds[i];
    }

    /**
     * @return the class of an instance, the element class of an object array, else 0
     */
    public int classId(int oid) {
        int i = indexOf(oid);
        return i < 0 ? 0 : _classIds[i];
    }

    public int objectSize(int oid) {
        int i = indexOf(oid);
        return i < 0 ? 0 : _sizes[i];
    }

    /**
     * @return the name of a class, the element type of a primitive array, and for instances and
     *         object arrays the name of their class
     */
    public String objectString(int id) {
        int i = indexOf(id);
        if (i < 0) {
            return "unknown" + Integer.toHexString(id);
        }
        if (_kinds[i] == 'O' || _kinds[i] == 'A') {
            return objectString(_classIds[i]);
        }
        return _strings[i];
    }

    /**
     * @return the type as people read it: "Foo", "Foo[]", "char[]"
     */
    String typeName(int oid) {
        char kind = objectKind(oid);
        return (kind == 'A' || kind == 'P') ? objectString(oid) + "[]" : objectString(oid);
    }

    /**
     * @return the kind of an object in key files: 'D' for a class, else as objectKind
     */
    char keyKind(int oid) {
        char kind = objectKind(oid);
        return kind == 'C' ? 'D' : kind;
    }

    /**
     * @return the name HeapDumpDifference counts the object under ("Foo", "[Foo", "[char"), or
     *         null for a class
     */
    String histName(int oid) {
        char kind = objectKind(oid);
        if (kind == 'O') return objectString(oid);
        if (kind == 'A' || kind == 'P') return "[" + objectString(oid);
        return null;
    }
}
