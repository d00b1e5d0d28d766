// Stand-in for com.ibm.jvm.svcdump.HeapMethod of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

/**
 * The method block mb of class cl.
 */
public class HeapMethod extends Base {
  HeapClass cl;
  int mb;

  HeapMethod( HeapClass cl, int mb ) {
    this.cl = cl;
    this.mb = mb;
  }
}
