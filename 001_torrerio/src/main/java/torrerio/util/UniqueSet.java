/*
 * Counts how often each distinct object is put, keeping objects and counts in two parallel lists
 * at matching indexes. Every reordering must therefore move both lists together through quickswap.
 * Lookups go through Vector.indexOf, so they use equals and scan linearly. sort orders entries by
 * count, descending, and sortbyvalue orders them by the objects themselves.
 */
package torrerio.util;

import java.util.Vector;

/**
 * A UniqueSet keeps a collection of unique objects along with a count of the 
 * number of times the object has been put in the set.
 */
public class UniqueSet {
	private Vector _list = new Vector();
	private IntegerVector _count = new IntegerVector();

	public boolean containsValue(Object obj) {
		int index = _list.indexOf(obj);

		return index >= 0;
	}

	/**
	 * The index is a position in the list, as used by elementAt, and not an object.
	 */
	public int count(int index) {
		return _count.elementAt(index);
	}

  public Object elementAt(int index) {
    return _list.elementAt(index);
  }

	public int get(Object obj) {
		int index = _list.indexOf(obj);

		if(index < 0)
			return 0;
		return _count.elementAt(index);
	}

	/**
	 * Returns the new count: 1 on a first put, otherwise the old count plus one.
	 */
	public int put(Object obj) {
		int index = _list.indexOf(obj);

		if(index < 0) {
			_list.addElement(obj);
			_count.addElement(1);
			return 1;
		} else {
			int count = _count.elementAt(index);
			count++;
			_count.setElementAt(count, index);
			return count;
		}
	}

  /**
   * Quicksort that takes the middle element as the pivot. Entries whose count is higher than the
   * pivot's move to its left, so the order ends up descending by count, and ties stay to the right
   * of the pivot.
   */
  protected void quicksort(int low, int high) {
    if(low >= high)
      return;
    quickswap(low, (low + high) / 2);
    int last = low;
    int count = count(low);
    for(int i = low + 1; i <= high; i++) {
      int counti = count(i);
      if(counti > count) {
        last++;
        quickswap(last, i);
      }
    }
    quickswap(low, last);
    quicksort(low, last - 1);
    quicksort(last + 1, high);
  }

	/**
	 * Numbers compare by longValue and strings by compareTo. An element of any other type never
	 * moves left of the pivot.
	 */
	protected void quicksortbyvalue(int low, int high) {
    if(low >= high)
      return;
    quickswap(low, (low + high) / 2);
    int last = low;
    for(int i = low + 1; i <= high; i++) {
      Object obji = _list.elementAt(i);
			Object objLow = _list.elementAt(low);
      if(obji instanceof Number) {
        if(((Number)obji).longValue() < ((Number)objLow).longValue()) {
          last++;
          quickswap(last, i);
        }
			} else if(obji instanceof String) {
        if(((String)obji).compareTo((String)objLow) < 0) {
          last++;
          quickswap(last, i);
        }
			}
    }
    quickswap(low, last);
    quicksortbyvalue(low, last - 1);
    quicksortbyvalue(last + 1, high);
  }

  protected void quickswap(int i, int j) {
    Object obji = _list.elementAt(i);
    _list.setElementAt(_list.elementAt(j), i);
    _list.setElementAt(obji, j);
    int count = _count.elementAt(i);
    _count.setElementAt(_count.elementAt(j), i);
    _count.setElementAt(count, j);
  }

	public int size() {
		return _list.size();
	}

  public void sort() {
    quicksort(0, size() - 1);
  }

	public void sortbyvalue() {
    quicksortbyvalue(0, size() - 1);
	}
}
