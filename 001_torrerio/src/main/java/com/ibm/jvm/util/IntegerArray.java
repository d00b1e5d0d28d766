/*
 * Growable int list kept in fixed 4096-int chunks, so growing never copies element data, only the
 * chunk references. Only the last chunk is partly filled: chunkOffset counts its used slots and
 * size counts all elements. Sorting is a randomized Hoare quicksort with insertion sort for small
 * ranges. Every element exchange goes through swap(), which forwards it to an optional
 * SortListener so callers can apply the same permutation to parallel data.
 */
package com.ibm.jvm.util;

import java.io.Serializable;
import java.util.Random;

public final class IntegerArray implements Serializable, SortListener {
    /**
     * An index splits into chunk index>>shift and slot index&mask; for example, 5000 maps to chunk
     * 1, slot 904.
     */
    static final int shift = 12;
    static final int CHUNK_SIZE = (1<<shift);
    static final int mask = CHUNK_SIZE-1;									   

    int[][] chunks = new int[1][CHUNK_SIZE];
    /**
     * Used slots in the last chunk; once it reaches CHUNK_SIZE, the next add appends a new chunk.
     */
    int chunkOffset;
    SortListener listener;
	
    int size;
    
    public IntegerArray() {}

    public IntegerArray(int size, int defVal) {
	//inserts size elements into array of value defVal
	for(int i = 0; i < size; i++) this.add(defVal);
    }

    public Object clone() {
	IntegerArray c = new IntegerArray();
	c.chunks = new int[chunks.length][CHUNK_SIZE];
	for(int i = 0; i < chunks.length; i++)   
	    System.arraycopy(chunks[i], 0, c.chunks[i], 0, CHUNK_SIZE);
	c.chunkOffset = chunkOffset;
	c.size = size;

	return c;
    }
	
    public int[] toArray() {
	int[] out = new int[size()];
	for(int i = 0; i < chunks.length; i++)
	    System.arraycopy(chunks[i], 0, out, i<<shift, i==chunks.length-1 ? chunkOffset : CHUNK_SIZE);
	return out;
    }
				
    public void add(int val) {
	if(chunkOffset >= CHUNK_SIZE) {
	    int[][] newChunks = new int[chunks.length+1][];
	    for(int i = 0; i < chunks.length; i++) newChunks[i] = chunks[i];
	    newChunks[chunks.length] = new int[CHUNK_SIZE];
	    chunks = newChunks;
	    chunkOffset = 0;
	}

	chunks[chunks.length-1][chunkOffset++] = val;
	size++;
    }

    public int size() {return size;}

    public int get(int index) {
	// Only the upper bound is checked here; a negative index fails in the array access itself.
	if(index >= size)
	    throw new Error("Attempt to get "+ index+" greater than size "+size);

	return chunks[index>>shift][index&mask];
    }

    public void put(int index, int val) {
	if(index >= size)
	    throw new Error("Attempt to put "+ index+" greater than size "+size);

	chunks[index>>shift][index&mask] = val;
    }

    public void add(int index, int val) {
	// fills empty slots (less than index) with 0
	int missing = index + 1 - size;
	for(int i = 0; i < missing; i++) {
	    add(0);
	}
	put(index,val);
    }

    public void putAll(int val) {
	for(int i = 0; i < size; i++)
	    put(i, val);
    }

    String hex(int i) {
	return Integer.toHexString(i);
    }

    /**
     * Needs ascending order, for example after sort(); with duplicates, any matching position may
     * be returned.
     */
    public int indexOf(int addr) {
	// Do binary search
	int low = 0;
	int high = size-1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            int midVal = get(mid);

            if (midVal < addr)
                low = mid + 1;
            else if (midVal > addr)
                high = mid - 1;
	    else
                return mid; // addr found
        }
	
        return -1;  // addr not found
    }

    public void sort() {
	sort(null);
    }

    public void reverseSort() {
	reverseSort(null);
    }

    public void sort(SortListener l) {
	listener = l;
	quickSort(0, size-1);
	listener = null;
    }

    public void reverseSort(SortListener l) {
	listener = l;
	quickSort(0, size-1);

	//reverse
	for(int i = 0, j = size-1; i < j; i++, j--)
	    swap(i, j);

	listener = null;
    }

    public void swap (int a, int b) {
	int t = get(a);
	put(a, get(b));
	put(b, t);

	if(listener != null)
	    listener.swap(a, b);
    }

    /**
     * Sorts the specified sub-array of numbers into ascending order.
     */
    void quickSort(int left, int right) {
	// This is one less than the element count, so ranges of up to 7 elements use insertion sort.
	int size = right - left;

	if (size < 7) {             // Insertion sort on smallest arrays
	    for (int i=left; i<=right; i++)
		for (int j=i; j>left && get(j-1)>get(j); j--)
		    swap(j, j-1);
		return;
	}

	if (left < right) {
	    int partitionIndex = randomPartition(left, right);
	    // A Hoare partition index belongs to the left half, so it is included there rather than
	    // skipped.
	    quickSort(left, partitionIndex);
	    quickSort(partitionIndex+1, right);
	}
    }

    Random r = new Random();
    int randomPartition(int left, int right) {
        int randomIndex = left+r.nextInt(right-left+1);
        // The pivot is moved to left because partition() takes its pivot from get(left).
        swap(left, randomIndex);
        return partition(left, right);
    }

    /**
     * Hoare partition of the sub-array around the value at left.
     */
    int partition(int left, int right) {
        int pivot = get(left);
        left--;
        right++;

        while (true) {
            do {
                right--;
            } while (get(right)>pivot);

            do {
                left++;
            } while (get(left)<pivot);

            if (left < right)
                swap(left, right);
            else
                return right;
        }
    }
    public int memoryUsage() {
        // Counts every allocated chunk at 4 bytes per int, unused slots included; two chunks give
        // 32768.
        return chunks.length*CHUNK_SIZE*4;
    }
}
