package com.ibm.jvm.util;

/**
 * Told of each exchange a sort makes, so it can make the same one in a parallel structure.
 */
public interface SortListener {

    /**
     * The elements at indices a and b have just been exchanged.
     */
    public void swap(int a, int b);
}
