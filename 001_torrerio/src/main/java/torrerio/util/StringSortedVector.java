package torrerio.util;

import java.util.Vector;

/**
 * A Vector whose elements are Strings and are sorted or need to be sorted.
 */
public class StringSortedVector extends Vector {

	/**
	 * Add the given element in sorted position.
	 */
	public int addSorted(Object obj) {
		int existingCount	= size();
		int index	= 0;

		while(index < existingCount) {
			Object	existingElement	= elementAt(index);

			// Strict less-than puts the new element after any equal strings, so equal entries keep
			// their insertion order.
			if(obj.toString().compareTo(existingElement.toString()) < 0)
				break;
			index++;
		}
		insertElementAt(obj, index);
    return index;
	}

	/**
	 * Sort all the elements of the vector (ascending).
	 */
	public void sort() {
		// An empty vector calls sort(0, -1), which returns at once.
		sort(0, elementCount - 1);
	}

	/**
	 * Sort the portion of the vector given by the indexes (ascending).
	 */
	protected void sort(int low, int high) {
		if(low >= high)
			return;
		// The middle element becomes the pivot at low. Later swaps only touch indexes above low,
		// so it stays there until the final swap.
		swap(low, (low + high) / 2);
		int last = low;
		for(int i = low + 1; i <= high; i++) {
			Object obji = elementAt(i);
			Object objLow = elementAt(low);
			if(obji.toString().compareTo(objLow.toString()) < 0) {
				last++;
				swap(last, i);
			}
		}
		swap(low, last);
		sort(low, last - 1);
		sort(last + 1, high);
	}
  
	protected void swap(int i, int j) {
		Object obji = elementAt(i);
		setElementAt(elementAt(j), i);
		setElementAt(obji, j);
	}
}
