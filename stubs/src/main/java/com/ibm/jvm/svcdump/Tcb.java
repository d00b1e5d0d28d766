// Stand-in for com.ibm.jvm.svcdump.Tcb of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

/**
 * A thread control block, with the thread-local heap cache of the Jvm it runs: the chunks from
 * cacheBlock + cacheSize to cacheBlock + cacheOrigSize are allocated.
 */
public class Tcb extends Base {
  Jvm jvm;
  int cacheBlock, cacheSize, cacheOrigSize;

  Tcb( Jvm jvm, int cacheBlock, int cacheSize, int cacheOrigSize ) {
    this.jvm = jvm;
    this.cacheBlock = cacheBlock;
    this.cacheSize = cacheSize;
    this.cacheOrigSize = cacheOrigSize;
  }

  int cacheBlock() { return cacheBlock; }
  int cacheSize() { return cacheSize; }
  int cacheOrigSize() { return cacheOrigSize; }
}
