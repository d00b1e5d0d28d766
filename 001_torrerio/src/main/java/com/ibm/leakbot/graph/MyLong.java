/*
 * Mutable long holder that lets anonymous handlers accumulate a count.
 */
package com.ibm.leakbot.graph;

class MyLong {
  long _n;
  MyLong(long k) {_n=k;}
  long longValue() { return _n; }
  void incr(long k) { _n += k; }
}
