package torrerio.util;

import java.util.EmptyStackException;

/**
 * Unsynchronized stack of int values.
 * Maintains a pool of static IntStack objects.
 * Static create() obtains an IntStack from the pool,
 * and recycle(s) returns one to the pool.
 */
public class IntStack {
protected static final int INITIAL_SIZE = 10;
protected static final int INCREMENT = 10;

protected int[] _elements;
protected int _depth;

protected static final int POOL_SIZE = 10;
protected static IntStack[] _pool;
protected static int _poolDepth;

static {
    _pool = new IntStack[POOL_SIZE];
    _poolDepth = 0;
}

// constructor is protected so only subclasses can be instantiated directly
// when constructing subclasses, use create() method instead of constructor
protected IntStack() {
    _elements = new int[INITIAL_SIZE];
    _depth = 0;
}

/**
 * Set depth to 0, but don't discard array.
 */
public void clear() {
    _depth = 0;
}

/**
 * Reuses a pooled stack with its depth reset to 0, or allocates a new one when the pool is empty.
 */
public static IntStack create() {
    IntStack s = null;
    if (_poolDepth > 0) {
        s = _pool[--_poolDepth];
        s._depth = 0;
    } else {
        s = new IntStack();
    }
    return s;
}

public int depth() {
    return _depth;
}

/**
 * On an empty stack, peek() and replace() index -1 and throw ArrayIndexOutOfBoundsException, not
 * EmptyStackException.
 */
public int peek() {
    return _elements[_depth - 1];
}

public int pop() throws EmptyStackException {
    if (_depth == 0) {
        throw new EmptyStackException();
    }
    return _elements[--_depth];
}

public void push(int element) {
    // Grows by INCREMENT when full, for example 10 to 20 on the eleventh push.
    if (_depth == _elements.length) {
        int[] old = _elements;
        _elements = new int[old.length + INCREMENT];
        System.arraycopy(old, 0, _elements, 0, old.length);
    }
    _elements[_depth] = element;
    _depth++;
}

/**
 * Returns s to the shared static pool. Once the pool holds 10 stacks, further ones are not kept.
 */
public void recycle(IntStack s) {
    if (_poolDepth < POOL_SIZE) {
        _pool[_poolDepth++] = s;
    }
}

public void replace(int element) {
    _elements[_depth - 1] = element;
}
}
