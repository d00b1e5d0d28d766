package torrerio.util;

import java.util.NoSuchElementException;

/**
 * Growable int array. Only the first elementCount slots are valid, and slots at or past
 * elementCount need not be zero. Methods that change the contents are synchronized.
 */
public class IntegerVector implements Cloneable {

	/**
	 * The buffer where components of the vector are stored.
	 */
	protected int[] elementData;

	/**
	 * The number of valid components in the vector.
	 */
	protected int elementCount;
	/**
	 * The amount by which the capacity of the vector is automatically
	 * incremented when its size becomes greater than its capacity.  If
	 * the capacity increment is less than or equal to zero, the capacity
	 * of the vector is doubled each time it needs to grow.
	 */
	protected int capacityIncrement;

	/**
	 * Constructs an empty vector so that its internal data array
	 *  has size 10 and its standard capacity increment is zero.
	 */
	public IntegerVector() {
		this(10);
	}

	/**
	 * Constructs an empty vector with the specified initial capacity.
	 * The capacity increment is assumed to be 0.
	 *
	 * @param size The initial capacity of the vector.
	 */
	public IntegerVector(int size) {
		this(size, 0);
	}

	/**
	 * Constructs an empty vector with the specified initial capacity
	 * and capacity increment.
	 *
	 * @param size The initial capacity of the vector.
	 * @param inc The capacity increment.
	 */
	public IntegerVector(int size, int inc) {
		// A negative size throws NegativeArraySizeException. A size of 0 is allowed, because
		// ensureCapacity raises a doubled 0 up to minCapacity.
		elementData = new int[size];
		capacityIncrement = inc;
	}

	/**
	 * Adds the specified component to the end of this array.
	 * The component is specified as an <tt>int</tt>.
	 * The size of this array is increased by <code>1</code>.<p>
	 *
	 * This method is synchronized.
	 *
	 * @param   obj   the component to be added.
	 */
	public final synchronized void addElement(int obj) {
		// Grow before writing so that index elementCount is inside the array.
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	/**
	 * Returns the current capacity of this vector.
	 * The current capacity is the length of the internal
	 * data array, kept in the <code>elementData</code>
	 * field of the <code>Vector</code>.
	 *
	 * @return  the current capacity (length of its internal
	 *          data array) of this vector.
	 */
	public final int capacity() {
		return elementData.length;
	}

	/**
	 * Returns a clone of this vector. The copy will contain a
	 * reference to a clone of the internal data array, not a
	 * reference to the original internal data array of this
	 * <tt>Vector</tt> object.
	 *
	 * @return  a clone of this vector.
	 */
	public synchronized Object clone() {
		try {
			IntegerVector v = (IntegerVector)super.clone();
			// The copy's array is trimmed to elementCount, so its capacity equals its size and its
			// first add grows it. super.clone carries capacityIncrement over.
			v.elementData = new int[elementCount];
			System.arraycopy(elementData, 0, v.elementData, 0, elementCount);
			return v;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

	/**
	 * Returns the component at the specified index.
	 *
	 * @param  i  an index into this array.
	 * @return     the integer value at <tt>i</tt>.
	 */
	public final synchronized int elementAt(int i) {
		// The array can be longer than elementCount, so the upper bound is checked here. A
		// negative index is caught by the array access below and rethrown with its own message.
		if (i >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(i + " >= "
					+ elementCount);
		}

		try {
			return elementData[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(i + " < 0");
		}
	}

	/**
	 * Returns an enumeration of the components of this vector.
	 * The returned <tt>Enumeration</tt> object will generate
	 * all items in this vector. The first item generated is
	 * the item at index <tt>0</tt>, then the item at index
	 * <tt>1</tt>, and so on.
	 *
	 * @return  an enumeration of the components of this vector.
	 */
	public IntegerEnumeration elements() {
		return new DefaultIntegerEnumeration(this);
	}

	/**
	 * Increases the capacity of this <code>Vector</code>, if
	 * necessary, to ensure  that it can hold at least the number
	 * of components specified by the minimum capacity argument.
	 *
	 * @param   minCapacity   the desired minimum capacity.
	 */
	public final synchronized void ensureCapacity(int minCapacity) {
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity) {
			int[] oldData = elementData;
			// Example: capacity 10 with increment 0 grows to 20, and with increment 5 to 15. If
			// minCapacity is 25 in either case, 25 is used.
			int newCapacity = (capacityIncrement > 0) ?
					(oldCapacity + capacityIncrement) : (oldCapacity * 2);
					if (newCapacity < minCapacity) {
						newCapacity = minCapacity;
					}
					elementData = new int[newCapacity];
					// Only the valid elements are copied; the new slots past them start at zero.
					System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	/**
	 * Returns the first component (the item at index <tt>0</tt>) of
	 * this vector.
	 *
	 * @return     the first component of this vector.
	 * @exception  NoSuchElementException  if this vector has no components.
	 */
	public final synchronized int firstElement() throws NoSuchElementException {
		if (elementCount == 0) {
			throw new NoSuchElementException();
		}
		return elementData[0];
	}

	/**
	 * Inserts the specified object as a component in this vector at
	 * the specified <code>index</code>. Each component in this
	 * vector with an index greater or equal to the specified
	 * <code>index</code> is shifted upward to have an index one greater
	 * than the value it had previously.
	 *
	 * @param   obj     the component to insert.
	 * @param   index   where to insert the new component.
	 * @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
	 * @see     #size()
	 */
	public final synchronized void insertElementAt(int obj, int index) {
		// An index equal to elementCount is allowed and appends.
		if (index >= elementCount + 1) {
			throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
		}
		ensureCapacity(elementCount + 1);
		// The tail shifts up one slot before the new value is stored. System.arraycopy copes with
		// the overlapping ranges, and the count is 0 when appending.
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}

	/**
	 * Tests if this vector has no components.
	 *
	 * @return  <code>true</code> if this vector has no components;
	 *          <code>false</code> otherwise.
	 */
	public final boolean isEmpty() {
		return elementCount == 0;
	}

	/**
	 * Returns the last component of this vector.<p>
	 *
	 * This method is synchronized.
	 * @return  the last component of  this vector, i.e., the component at index
	 *          <code>size()&nbsp;-&nbsp;1</code>.
	 * @exception  NoSuchElementException  if this vector is empty.
	 */
	public final synchronized int lastElement() {
		if (elementCount == 0) {
			throw new NoSuchElementException();
		}
		return elementData[elementCount - 1];
	}

	/**
	 * Removes all components from this vector and sets its size to zero.<p>
	 *
	 * This method is synchronized.
	 */
	public final synchronized void removeAllElements() {
		// Only the count is reset. The array, its capacity and the old values stay.
		elementCount = 0;
	}

	/**
	 * Deletes the component at the specified index. Each component in
	 * this vector with an index greater or equal to the specified
	 * <code>index</code> is shifted downward to have an index one
	 * smaller than the value it had previously.
	 *
	 * @param      index   the index of the object to remove.
	 * @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
	 * @see        #size()
	 */
	public final synchronized void removeElementAt(int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " +
					elementCount);
		} else if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// j is the number of elements after index. Example: count 5 and index 2 give j = 2, moving
		// slots 3 and 4 down; removing the last element moves nothing.
		int j = elementCount - index - 1;
		if (j > 0) {
			System.arraycopy(elementData, index + 1, elementData, index, j);
		}
		elementCount--;
	}

	/**
	 * Sets the component at the specified <code>index</code> of this
	 * vector to be the specified object. The previous component at that
	 * position is discarded.
	 * <p>
	 * The index must be a value greater than or equal to <code>0</code>
	 * and less than the current size of the vector.
	 *
	 * This method is synchronized.
	 *
	 * @param   obj     what the component is to be set to.
	 * @param   index   the specified index.
	 * @exception  ArrayIndexOutOfBoundsException  if the index was invalid.
	 * @see     #size()
	 */
	public final synchronized void setElementAt(int obj, int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " +
					elementCount);
		}
		elementData[index] = obj;
	}

	/**
	 * Sets the size of this vector. If the new size is greater than the
	 * current size, the vector is extended to the new size. If the new
	 * size is less than the current size, all components at index
	 * <code>newSize</code> and greater are zeroed and discarded.<p>
	 *
	 * This method is synchronized.
	 *
	 * @param   newSize   the new size of this vector.
	 */
	public final synchronized void setSize(int newSize) {
		// Shrinking zeroes the discarded slots, so growing back with setSize within the same
		// capacity reads zeros there.
		if (newSize <= elementCount) {
			for (int i = newSize; i < elementCount; i++) {
				elementData[i] = 0;
			}
		} else {
			ensureCapacity(newSize);
		}
		elementCount = newSize;
	}

	/**
	 * Returns the number of components in this vector.
	 *
	 * @return  the number of components in this vector.
	 */
	public final int size() {
		return elementCount;
	}

	/**
	 * Returns a string representation of this vector, containing the
	 * String representation of each element.
	 */
	public final synchronized String toString() {
		// When the vector is empty, max is -1, the loop is skipped and the result is "[]".
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();

		buf.append("[");
		for (int i = 0; i <= max; i++) {
			buf.append(Integer.toString(elementAt(i)));
			if (i < max) {
				buf.append(", ");
			}
		}
		buf.append("]");
		return buf.toString();
	}

}
