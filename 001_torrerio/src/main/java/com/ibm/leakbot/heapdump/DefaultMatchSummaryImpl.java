/*
 * Reads a match file of region keys and the data-structure digests matched to them, totals per key
 * the object counts and bytes those digests contain, and prints reports, including a comparison
 * against a past summary. parse fills the maps: '$' lines park a digest under its address, 'W'
 * lines move parked digests onto a key and add up their totals, and '#' lines record which key
 * nests inside which. The comparison builds one KeySizePair per key of this summary, links the
 * pairs into a tree through those nesting links, and marks pairs as elided by policy, size
 * thresholds and owner-chain name tests. It then walks the tree depth-first, printing grown
 * regions first and entirely new ones second. The maps are filled by parse, so it must run before
 * any getter or report.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.DataStructureDigester;
import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;

/**
 * Holds the per-key totals for one match file; the comparison treats this instance as the current
 * summary and its argument as the past one.
 */
class DefaultMatchSummaryImpl
implements MatchSummary, ConverterConstants {

  /**
   * One-letter flags printed in brackets before a region key, and again in the legend at the end
   * of the comparison when any shown region carried them.
   */
  final static String INTERIOR_CHANGER = "I";
  final static String ENMASSE_CHANGER = "E";
  final static String CACHE = "C";
  final static String PROBABLY_ROOTED_OUTSIDE_OF_JAVA = "S";
  final static String PROBABLY_ROOTED_IN_SOFT_WEAK = "W";
  final static String PROBABLY_GARBAGE = "G";

  /**
   * Mutable long box, so a total held in a map can be added to in place without putting a new
   * value back each time.
   */
  class MyLong { long value; }

  final HashMap _cp2digest = new HashMap(); // digests by address, held until a match line assigns them to a key

  final HashMap _key2countContained = new HashMap();  // over matched regions
  final HashMap _key2bytesContained = new HashMap();  // over matched regions
  final HashMap _key2nestedCountContained = new HashMap();  // over matched regions
  final HashMap _key2nestedBytesContained = new HashMap();  // over matched regions
  /**
   * Per key, the HashSet of digests moved there by 'W' lines; isInteriorChanging compares these
   * sets between two summaries.
   */
  final HashMap _key2digests = new HashMap();
  /**
   * Per key, the match count from its 'W' line; its keys are the set that every report walks
   * through apply, and a missing key reads as -1.
   */
  final IntIntHashMap _key2matchcount = new IntIntHashMap(0.7f, 10);

  // for this type of matching, shells and their containees are stored separately, but
  // the output needs to show them together; so a map needs to be constructed that links the
  // shell and containing regions.

  final IntIntHashMap _child2parentMap = new IntIntHashMap(0.7f, 10);
  final HashMap _parent2childMap = new HashMap(); // maps parent keys to IntHashSets of child keys

  /**
   * Reads the match file at path s line by line; the finally block closes the reader even when
   * reading fails. A line whose fields can't be parsed is reported on standard error and skipped,
   * but any map updates made before the failing field stay in place.
   */
  public void parse(String s)
      throws IOException
  {
    BufferedReader lbrin = new BufferedReader(new FileReader(s));
    try {
    Parser parser = new Parser();
    for (String line=lbrin.readLine(); line!=null; line=lbrin.readLine()) {
      // Dispatch is on the first character. Empty lines are skipped, and lines starting with
      // any other character are ignored.
      if (line.length() == 0) continue;
      switch (line.charAt(0)) {
	case '#':
	  parser.parse(line);
	  try {
	    // '#' line: field 1 is the child key and field 2 its parent key, both decimal; the
	    // parent's IntHashSet gathers every child listed for it, created on its first child.
	    final int addr = parser.getDecimal(1);
	    final int parent = parser.getDecimal(2);
	    _child2parentMap.put(addr, parent);
	    IntHashSet children = (IntHashSet) _parent2childMap.get(new Integer(parent));
	    if (children == null) {
	      children = new IntHashSet(0.7f, 3);
	      _parent2childMap.put(new Integer(parent), children);
	    }
	    children.add(addr);
	  } catch (Parser.ParserException e) {
	    System.err.println("parser error "+e);
	    e.printStackTrace();
	  }
	  break;
	case '$':
	  parser.parse(line);
	  try {
	    // '$' line: field 1 is a hex address and the digest's own fields start at field 2. A later
	    // '$' line for the same address replaces the parked digest, since HashMap.put overwrites.
	    final int addr = parser.getHex(1);
	    final DataStructureDigester.DataStructureDigest digest = DataStructureDigester.makeParser()
	    .parse(addr, parser, 2);
	    final Integer addrKey = new Integer(addr);
	    _cp2digest.put(addrKey, digest);
	  } catch (Parser.ParserException e) {
	    System.err.println("parser error "+e);
	    e.printStackTrace();
	  }
	  break;
	case 'W':
	  parser.parse(line);
	  try {
	    // 'W' line: field 1 is the key, field 2 the number of matched addresses, and the hex
	    // addresses follow from field 3. The count is stored before the addresses are read, so it
	    // stays even if a later field fails to parse.
	    final int keyid = parser.getDecimal(1);
	    final int matches = parser.getDecimal(2);
	    _key2matchcount.put(keyid, matches);
	    for (int i=0; i<matches; ++i) {
	      final int addr = parser.getHex(i+3);
	      final Integer addrKey = new Integer(addr);
	      final Integer keyKey = new Integer(keyid);
	      final DataStructureDigester.DataStructureDigest digest = (DataStructureDigester.DataStructureDigest) _cp2digest.get(addrKey);
	      // Only addresses whose digest was parked by an earlier '$' line count; an address seen
	      // first here, or already claimed by another 'W' line, adds nothing. Removing the digest
	      // makes each digest count toward one key only. Example: a digest holding 4 objects of 96
	      // bytes in all, matched by key 7, adds 4 and 96 to key 7's totals.
	      if (digest != null) {
		_cp2digest.remove(addrKey);
		// Each accumulator is created on first use, so a key with no matched digest has no entry
		// and the getters read it as 0.
		MyLong longObject = (MyLong) _key2countContained.get(keyKey);
		if (longObject==null) {
		  longObject = new MyLong();
		  _key2countContained.put(keyKey, longObject);
		}
		longObject.value += digest.totalCountContained();
		MyLong nestedLongObject = (MyLong) _key2nestedCountContained.get(keyKey);
		if (nestedLongObject==null) {
		  nestedLongObject = new MyLong();
		  _key2nestedCountContained.put(keyKey, nestedLongObject);
		}
		nestedLongObject.value += digest.totalNestedCountContained();
		longObject = (MyLong) _key2bytesContained.get(keyKey);
		if (longObject==null) {
		  longObject = new MyLong();
		  _key2bytesContained.put(keyKey, longObject);
		}
		longObject.value += digest.totalBytesContained();
		nestedLongObject = (MyLong) _key2nestedBytesContained.get(keyKey);
		if (nestedLongObject==null) {
		  nestedLongObject = new MyLong();
		  _key2nestedBytesContained.put(keyKey, nestedLongObject);
		}
		nestedLongObject.value += digest.totalNestedBytesContained();
		Collection cargo = (Collection) _key2digests.get(keyKey);
		if (cargo==null) {
		  cargo = new HashSet();
		  _key2digests.put(keyKey, cargo);
		}
		cargo.add(digest);
	      }
	    }
	    // Runs once for each 'W' line that parsed, after its digests have been totalled.
	    handleMatchedInstances(keyid, matches, 3, parser);
	  } catch (Parser.ParserException e) {
	    System.err.println("parser error "+e);
	    e.printStackTrace();
	  }
	  break;
      }
    }
    } finally {
      lbrin.close();
    }
  }

  /* Hook for subclasses that want to handle the matched instances of a key; their
   * fields start at startIdx in the parser.  Does nothing here.
   */
  void handleMatchedInstances(int keyid, int matches, int startIdx, Parser parser)
      throws Parser.ParserException
  {
  }

  /**
   * The argument is a key looked up in the match counts; -1 when the key had no 'W' line, so
   * callers test oldcount > 0 to mean the key existed in the past summary.
   */
  public int getChangeProxyCount(int addr) {
    return _key2matchcount.get(addr, -1);
  }

  /**
   * Totals for keys without any matched digest read as 0, so a key new to this summary compares
   * against zero.
   */
  public long getCountContained (int key) {
    final MyLong longObject = (MyLong) _key2countContained.get(new Integer(key));
    return longObject==null? 0 : longObject.value;
  }

  /**
   * Nested totals come from each digest's own nested figures, added once per matched digest.
   */
  public long getNestedCountContained(int key) {
    final MyLong longObject = (MyLong) _key2nestedCountContained.get(new Integer(key));
    return longObject==null? 0l : longObject.value;
  }

  /**
   * Returns null for a key with no matched digest. Otherwise it is the stored set itself.
   */
  public Collection getDigests(int key) {
    return ((Collection) _key2digests.get(new Integer(key)));
  }

  /**
   * Own bytes only; nested bytes are kept apart in getNestedBytesContained, and the comparison
   * adds the two.
   */
  public long getBytesContained (int key) {
    final MyLong longObject = (MyLong) _key2bytesContained.get(new Integer(key));
    return longObject==null? 0 : longObject.value;
  }

  /**
   * Parent key from the '#' lines, or -1 when the key was never listed as a child; treeify nests
   * pairs by this.
   */
  int parent(int key) {
    return _child2parentMap.get(key, -1);
  }

  /**
   * True when at least one '#' line named this key as a parent; the comparison uses it to tell an
   * interior change (I) from an en-masse one (E).
   */
  boolean hasNestedRegions(int parentKey) {
    return _parent2childMap.get(new Integer(parentKey)) != null;
  }

  public long getNestedBytesContained (int key) {
    final MyLong longObject = (MyLong) _key2nestedBytesContained.get(new Integer(key));
    return longObject==null? 0 : longObject.value;
  }

  /**
   * Visits every key that had a 'W' line, passing its match count as the third argument; this is
   * the key set both reports iterate.
   */
  public void apply(IntIntHashMap.Apply app) {
    _key2matchcount.apply(app);
  }

  class MyInt {
    int _value;
    void reset() { _value = 0; }
    void incr() { _value++; }
    int intValue() { return _value; }
  }

  /**
   * True when the key's owner chain starts with an element of kind 'O' with a known type and no
   * element's type contains "ClassLoader"; a missing or empty chain gives false. Example: [O:Foo,
   * Bar] gives true, [O:Foo, AppClassLoader] gives false.
   */
  boolean mustBeGCRootOrGarbage(KeyOwnerChains chains, int keyid) {
    final int[] kchain = chains.chainOf(keyid);
    if (kchain != null && kchain.length > 0) {
      final String type = chains.typeOf(kchain[0]);
      final char kind = chains.kindOf(kchain[0]);
      if (type != null && kind=='O') {
	for (int j=0; j<kchain.length; ++j) {
	  final String stype = chains.typeOf(kchain[j]);
	  if (stype.indexOf("ClassLoader") != -1) return false;
	}
	return true;
      }
    }
    return false;
  }

  /**
   * True when the first element of the owner chain has a known type and is either of kind 'A' or
   * has a '$' in its type name; otherwise, including a missing or empty chain, false.
   */
  boolean probablyGarbage(KeyOwnerChains chains, int keyid) {
    final int[] kchain = chains.chainOf(keyid);
    if (kchain != null && kchain.length > 0) {
      final String type = chains.typeOf(kchain[0]);
      final char kind = chains.kindOf(kchain[0]);
      if (type != null && (kind=='A' || type.indexOf("$")!=-1)) {
	return true;
      }
    }
    return false;
  }

  /**
   * Name test only: true when the type name contains any of the six soft/weak substrings, e.g.
   * "java.util.WeakHashMap" matches through "WeakHash".
   */
  boolean probablySoftOrWeak(String type) {
    return (type.indexOf("SoftCache") != -1 || type.indexOf("WeakCache") != -1
	|| type.indexOf("SoftRef") != -1 || type.indexOf("WeakRef") != -1
	|| type.indexOf("SoftHash") != -1 || type.indexOf("WeakHash") != -1);
  }

  /**
   * True when any type along the key's owner chain passes the name test; a missing chain gives
   * false.
   */
  boolean probablySoftOrWeak(KeyOwnerChains chains, int keyid) {
    final int[] kchain = chains.chainOf(keyid);
    if (kchain != null) {
      for (int j=0; j<kchain.length; ++j) {
	final String type = chains.typeOf(kchain[j]);
	if (probablySoftOrWeak(type)) {
	  return true;
	}
      }
    }
    return false;
  }

  /**
   * Scans the owner chain from its first element and decides on the first hit: a type containing
   * "ClassLoader" gives false, one containing "Cache" or passing the soft/weak test gives true. So
   * [FooCache, AppClassLoader] is true and [AppClassLoader, FooCache] is false.
   */
  boolean probablyCacheByName(KeyOwnerChains chains, int keyid) {
    final int[] kchain = chains.chainOf(keyid);
    if (kchain != null) {
      for (int j=0; j<kchain.length; ++j) {
	final String type = chains.typeOf(kchain[j]);
	if (type.indexOf("ClassLoader") != -1) return false;
	if (type.indexOf("Cache") != -1 || probablySoftOrWeak(type)) return true;
      }
    }
    return false;
  }

  // removes the new digests from a copy of the old collection; true if more than 1% of the old ones remain
  boolean isInteriorChanging(Collection pcollection, Collection ncollection) {

    // Without a digest set on either side there is nothing to compare, so no change is reported.
    if (ncollection==null||pcollection==null) return false;

    final int osize = pcollection.size();
    // The removal works on a copy, so the past summary's stored digests stay intact. For example,
    // with 200 old digests the limit is 2.0, so 3 survivors give true and 2 give false.
    final Collection remaining = new HashSet(pcollection);
    remaining.removeAll(ncollection);
    return osize*0.01 < remaining.size();
  }

  /**
   * Prints the summary lines for the regions left out of one section. "none" appears only when all
   * six tallies are zero. countShown is never printed; it decides whether the first elision line
   * reads "N under X" or "N others, under X". Example: countShown 0, smallElided 3, middleElided 1
   * prints "(3 under S)" then "(1 other, under M)".
   */
  void printFinishUp(PrintStream out,
      int countShown, int smallElided, int middleElided, int growthElided,
      long smallThreshold, long middleThreshold, long shownThreshold,
      int cacheElided, long cacheElidedBytes, int softElided, long softElidedBytes)
  {
    if ((countShown + smallElided + middleElided + growthElided + cacheElided + softElided)==0) {
      out.println("  |- none");
    } else {
      boolean doingFirst = countShown==0;
      if (smallElided > 0) {
	final String other = doingFirst ? "" : (smallElided==1 ? " other," : " others,");
	doingFirst = false;
	out.println("  |- ("+smallElided+other+ " under "+RegionContentsSummarizer.size2string(smallThreshold)+")");
      }
      if (middleElided > 0) {
	final String other = doingFirst ? "" : (middleElided==1 ? " other," : " others,");
	doingFirst = false;
	out.println("  |- ("+middleElided+other+" under "+RegionContentsSummarizer.size2string(middleThreshold)+")");
      }
      if (growthElided > 0) {
	final String other = doingFirst ? "" : (growthElided==1 ? " other," : " others,");
	doingFirst = false;
	out.println("  |- ("+growthElided+other+" under "+RegionContentsSummarizer.size2string(shownThreshold)+")");
      }
      // Cache and soft lines also report the total bytes of the regions left out, which the caller
      // sums from their new total sizes.
      if (cacheElided > 0) {
	final String other = doingFirst ? "" : (cacheElided==1 ? " other" : " others");
	doingFirst = false;
	out.println("  |- ("+cacheElided+other+", amounting to "+RegionContentsSummarizer.size2string(cacheElidedBytes)+", behaving cache-like)");
      }
      if (softElided > 0) {
	final String other = doingFirst ? "" : (softElided==1 ? " other" : " others");
	doingFirst=false;
	out.println("  |- ("+softElided+other+", amounting to "+RegionContentsSummarizer.size2string(softElidedBytes)+", that are weakly- or softly-held)");
      }
    }
  }

  /**
   * Same comparison without collecting the keys of shown regions.
   */
  public void printComparisonWithPastSummary(PrintStream out, KeyOwnerChains chains, MatchSummary rhs,
      boolean showcache, boolean showsofts) {
    printComparisonWithPastSummary(out, chains, rhs, showcache, showsofts, null, null);
  }

  /**
   * Sentinel top of the tree; it is never passed to precomputeElided, so it stays not elided, and
   * the pairs attached to it are the first pushed on the work stack.
   */
  class RootKeySizePair extends KeySizePair {
    RootKeySizePair() { super(-1, Integer.MAX_VALUE, 1, Integer.MAX_VALUE); }
  }

  /**
   * One region key in the comparison tree: its match count in this summary, its total bytes (own
   * plus nested) in the past and current summary, and the links and flags set by treeify,
   * precomputeElided and attachToRoot.
   */
  class KeySizePair implements Comparable {

    final int _keyId;
    final int _newCount;
    final long _oldByteSize;
    final long _newByteSize;

    /**
     * Set by nestUnder; null for a top-level pair.
     */
    KeySizePair _parent;
    /**
     * Created on the first nestUnder into this pair and null for a leaf; childrenSortedBySize
     * needs it non-null, so addChildrenToWork checks it first.
     */
    Set _children;
    boolean _elided;
    /**
     * Cached by depthInTree; -1 until first computed.
     */
    int _depthInTree;
    /**
     * Set when a descendant calls setNotElided; clearElided does not reset it.
     */
    boolean _hasAtLeastOneShownChild;

    KeySizePair(int keyId, int newCount, long oldByteSize, long newByteSize) {
      _keyId = keyId;
      _newCount = newCount;
      _oldByteSize = oldByteSize;
      _newByteSize = newByteSize;
      _parent = null;
      _elided = false;
      _depthInTree = -1;
    }

    /**
     * Largest sort property over this pair and all its descendants; an elided pair contributes 0
     * for itself, but its descendants are still searched.
     */
    long maxSortPropertyOfNotElidedChildren() {
      long v = isElided()? 0 : sortProperty();
      if (_children!=null) {
	for (Iterator it=_children.iterator(); it.hasNext(); ) {
	  final KeySizePair ksp = (KeySizePair) it.next();
	  v = Math.max(v, ksp.maxSortPropertyOfNotElidedChildren());
	}
      }
      return v;
    }

    public boolean isElided() { return _elided; }
    public void setElided() { _elided = true; }
    public void clearElided() { _elided = false; }
    public KeySizePair parent() { return _parent; }
    /**
     * Sorts with compareTo, so the pair with the largest sort property comes first.
     */
    public KeySizePair[] childrenSortedBySize() {
      final KeySizePair[] kspa = new KeySizePair[_children.size()];
      final KeySizePair[] rc = (KeySizePair[]) _children.toArray(kspa);
      Arrays.sort(rc);
      return rc;
    }
    public boolean hasShownChildren() { return _hasAtLeastOneShownChild; }

    /**
     * Leaves _elided unchanged (precomputeElided already cleared it) and marks every ancestor as
     * having a shown child, so it only has effect once treeify has set parents.
     */
    void setNotElided() {
      for (KeySizePair probe = parent(); probe!=null; probe = probe.parent()) {
	probe._hasAtLeastOneShownChild = true;
      }
    }

    /** adds the children to a stack sorted by their sort property.  Returns true if
     *  any where added
     */
    public boolean addChildrenToWork(Stack work) {
      if (_children != null && _children.size() != 0) {
	KeySizePair[] domain = childrenSortedBySize();
	// Pushed from smallest to largest, so the largest child is popped first; siblings print in
	// descending order, each followed by its own subtree.
	for (int i=domain.length-1; i>=0; --i) {
	  work.push(domain[i]);
	}
	return true;
      } else {
	return false;
      }
    }

    /**
     * Depth is 1 plus the number of non-elided ancestors, so a pair whose ancestors are all elided
     * counts as top level. The value is cached on first call and not recomputed; attachToRoot
     * relies on this, since a pair then keeps depth 1 after being nested under the non-elided
     * root.
     */
    public int depthInTree() {
      if (_depthInTree == -1) {
	int rc = 1;
	for (KeySizePair probe=parent(); probe!=null; probe = probe.parent()) {
	  if (!probe.isElided()) rc++;
	}
	_depthInTree = rc;
      }
      return _depthInTree;
    }
    /**
     * Links this pair under rhs; any previous parent's children set is left as it was.
     */
    void nestUnder(KeySizePair rhs) {
      _parent = rhs;
      if (_parent._children == null) {
	_parent._children = new HashSet();
      }
      _parent._children.add(this);
    }

    // pairs are kept in their parent's children HashSet

    public int hashCode() {
      return newCount();
    }

    /**
     * Pairs with the same key, match count and new size are equal, so a children set keeps only
     * one of them.
     */
    public boolean equals(Object rhs) {
      if (rhs instanceof KeySizePair) {
	final KeySizePair krhs = (KeySizePair) rhs;
	return (krhs.key()==key() && krhs.newCount()==newCount() && krhs.sizeContained()==sizeContained());
      } else {
	return false;
      }
    }

    /**
     * Orders by descending sort property, so Arrays.sort puts the fastest-growing pair first;
     * equal sort properties give 0 even for different keys, and a non-pair compares as equal.
     */
    public int compareTo(Object rhs) {
      if (rhs instanceof KeySizePair) {
	final KeySizePair krhs = (KeySizePair) rhs;
	return (krhs.sortProperty()==sortProperty())?
	    0 : ((krhs.sortProperty()<sortProperty())? -1 : 1);
      } else {
	return 0;
      }
    }

    int key() { return _keyId; }
    int newCount() { return _newCount; }

    long sizeContained() { return _newByteSize; }

    /** the growth in bytes, weighted by the new byte size; larger values sort first.
     */
    long sortProperty() {
      // Example: 100 bytes growing to 300 gives 200 * 300 = 60000; a shrinking region gives a
      // negative value and an unchanged one 0.
      return (_newByteSize - _oldByteSize) * _newByteSize;
    }
  }

  /**
   * Nests each pair under the pair in the same array whose key is its parent from the '#' lines. A
   * parent absent from the array, such as one dropped by the first elision pass, leaves the pair
   * at top level. The search is quadratic in the array length.
   */
  void treeify(KeySizePair[] kspa) {
    final int m = kspa.length;
    for (int i=0; i<m; ++i) {
      final int p = parent(kspa[i].key());
      if (p != -1) {
	for (int j=0; j<m; ++j) {
	  if (kspa[j].key()==p) {
	    kspa[i].nestUnder(kspa[j]);
	    break;
	  }
	}
      }
    }
  }

  /**
   * Keeps a key only if it had matches in the past summary (a missing key reads as -1) and its
   * unit, object and byte deltas all grew, with no more new units than new objects. Example: 5 new
   * units with 12 new objects and 400 new bytes is kept; 5 units with 3 objects is elided.
   */
  class GrowingOnlyElidingPolicy implements ElidingPolicy {
    public boolean elideMe(int matchcount, int newcount, int delta, long ncontained, long nbytes) {
      return matchcount<=0 || delta<=0 || ncontained<=0 || nbytes<=0 || delta>ncontained;
    }
  }

  /**
   * Elides every key with matches in the past summary, so only keys absent from it (-1) or with
   * zero matches remain.
   */
  class EntirelyNewOnlyElidingPolicy implements ElidingPolicy {
    public boolean elideMe(int matchcount, int newcount, int delta, long ncontained, long nbytes) {
      return matchcount > 0;
    }
  }

  /**
   * Recomputes every pair's elided flag. A pair whose sort property is below lowerlimit is elided
   * outright; otherwise caches and soft/weak holders are elided when their flag is true, and the
   * rest go to the policy with deltas from lhs (past) to rhs, the object and byte deltas including
   * nested regions. A pair the policy keeps marks its ancestors, so a call after treeify also sets
   * hasShownChildren.
   */
  void precomputeElided(KeySizePair[] domain, KeyOwnerChains chains, MatchSummary lhs, MatchSummary rhs, boolean showcaches, boolean showsofts, long lowerlimit, ElidingPolicy policy) {
    for (int i=0; i<domain.length; ++i) {
      domain[i].clearElided();
    }
    for (int i=0; i<domain.length; ++i) {
      final KeySizePair ksp = domain[i];
      if (ksp.sortProperty() >= lowerlimit) {
	final int currentKey = ksp.key();
	final boolean isSoftOrWeak = probablySoftOrWeak(chains, currentKey);
	final boolean isCacheByName = probablyCacheByName(chains, currentKey);
	if (showcaches && isCacheByName) {
	  ksp.setElided();
	} else if (showsofts && isSoftOrWeak) {
	  ksp.setElided();
	} else {
	  final int newcount = ksp.newCount();
	  final int matchcount = lhs.getChangeProxyCount(currentKey);
	  final long ocount = lhs.getCountContained(currentKey);
	  final long ncount = rhs.getCountContained(currentKey);
	  final long obytes = lhs.getBytesContained(currentKey);
	  final long nbytes = rhs.getBytesContained(currentKey);
	  final long onestedcount = lhs.getNestedCountContained(currentKey);
	  final long nnestedcount = rhs.getNestedCountContained(currentKey);
	  final long onestedbytes = lhs.getNestedBytesContained(currentKey);
	  if (policy.elideMe(matchcount, newcount, newcount-matchcount, (ncount+nnestedcount)-(ocount+onestedcount), (nbytes+rhs.getNestedBytesContained(currentKey))-(obytes+onestedbytes))) {
	    ksp.setElided();
	  } else {
	    ksp.setNotElided();
	  }
	}
      } else {
	ksp.setElided();
      }
    }
  }

  /**
   * Nests each kept pair of depth 1 under root. Calling depthInTree before nestUnder caches the
   * depth as 1, so these pairs still print at top level once the root is their parent.
   */
  void attachToRoot(KeySizePair[] domain, KeySizePair root) {
    for (int i=0; i<domain.length; ++i) {
      if (!domain[i].isElided() && domain[i].depthInTree()==1) {
	domain[i].nestUnder(root);
      }
    }
  }

  /** returns the entry with the largest sort property.
   */
  KeySizePair findWithMaxSize(KeySizePair[] domain) {
    // Keeps the first of equal values; returns null for an empty array, which the caller avoids by
    // returning earlier.
    KeySizePair rc = null;
    for (int i=0; i<domain.length; ++i) {
      final KeySizePair ksp = domain[i];
      if (rc == null || rc.sortProperty() < ksp.sortProperty()) rc = ksp;
    }
    return rc;
  }

  /**
   * Reads the THRESHOLD system property as the fraction of the largest growth a region needs to be
   * shown; unset or unparsable gives 0.10.
   */
  public double getThreshold() {
    final String tstr = System.getProperty("THRESHOLD");
    double threshold;
    try {
      threshold = tstr==null? 0.10 : Double.parseDouble(tstr);
    } catch (NumberFormatException t) {
      threshold = 0.10;
    }
    return threshold;
  }

  /** prints a summary comparison of this MatchSummary with the past one given.
   *  The keys of the regions shown are added to grownKeys and newKeys when those are not null.
   */
  public void printComparisonWithPastSummary(PrintStream out, KeyOwnerChains chains, final MatchSummary lhs, boolean elideCache, boolean elideSofts, SortedSet grownKeys, SortedSet newKeys) {

    // lhs is the past summary and this instance the current one. The header prints before any
    // check, so an empty comparison still shows it.
    out.println();
    out.println("*** Leakbot Region Comparison Summary");
    out.println();

    final MatchSummary rhs = this;
    final ArrayList keysizeList = new ArrayList();
    // One pair per key matched in this summary; keys found only in the past summary get no pair
    // and never appear. Sizes are own plus nested bytes, so the sort property measures a region
    // together with the regions inside it.
    this.apply(new IntIntHashMap.Apply() {
      public boolean apply(int index, int currentKey, int newRegistrations) {
	final int parent = parent(currentKey);
	final long obytes = lhs.getBytesContained(currentKey);
	final long onestedbytes = lhs.getNestedBytesContained(currentKey);
	final long nbytes = rhs.getBytesContained(currentKey);
	final long nnestedbytes = rhs.getNestedBytesContained(currentKey);
	keysizeList.add(
	    new KeySizePair(currentKey, newRegistrations, obytes+onestedbytes, nbytes+nnestedbytes));
	return true;
      }
    });

    // No keys in this summary: nothing below the header is printed.
    if (keysizeList.size() == 0) {
      return;
    }

    final KeySizePair[] unsorted = (KeySizePair[]) keysizeList.toArray(new KeySizePair[keysizeList.size()]);

    // keep only the pairs that have grown

    final ArrayList roots = new ArrayList();
    // First pass with lower limit 0: pairs that shrank (negative sort property) are dropped, and
    // the rest must pass the growth policy; caches and soft holders are not dropped yet.
    precomputeElided(unsorted, chains, lhs, rhs, false, false, 0, new GrowingOnlyElidingPolicy());
    for (int i=0; i<unsorted.length; ++i) {
      if (!unsorted[i].isElided()) {
	  roots.add(unsorted[i]);
      }
    }
    // When nothing grew, the method returns here, so the entirely-new section is not printed
    // either.
    if (roots.size()==0) {
      return;
    }

    final KeySizePair[] domain = (KeySizePair[]) roots.toArray(new KeySizePair[roots.size()]);
    Arrays.sort(domain);
    // Only growing pairs are in domain, so a region nests under its parent only if the parent grew
    // too.
    treeify(domain);

    // Setting the NOTHRESH system property zeroes the four thresholds below, so any growing region
    // that passes the other tests is shown.
    final boolean nothresh = System.getProperty("NOTHRESH") != null;
    // threshold is the inverse fraction, 10 by default. With a largest sort property of 1,000,000
    // on a pair of 50,000 bytes, shown is 100,000, middle 10,000, small 1,000, new 5,000, and the
    // star threshold 12,500 bytes.
    final double threshold = 1.0/getThreshold();
    final KeySizePair maxKSP = findWithMaxSize(domain);
    final long starthreshold = maxKSP.sizeContained()/4;
    long shownthreshold = nothresh? 0 : (long) (maxKSP.sortProperty()/threshold);
    long newthreshold = nothresh? 0 : (long) (maxKSP.sizeContained()/threshold);
    long middlethreshold = nothresh? 0 : (long) (maxKSP.sortProperty()/threshold/10);
    long smallthreshold = nothresh? 0 : (long) (maxKSP.sortProperty()/threshold/100);
    // Second pass over the tree: pairs below the shown threshold are elided, and so are
    // name-matched caches or soft holders when elideCache or elideSofts is set; kept pairs now
    // mark their ancestors as having shown children.
    precomputeElided(domain, chains, lhs, rhs, elideCache, elideSofts, shownthreshold, new GrowingOnlyElidingPolicy());

    // The root's children are the kept pairs with no kept ancestor; both walks start from such a
    // root.
    final KeySizePair root = new RootKeySizePair();
    attachToRoot(domain, root);
    // Tallies for printFinishUp, plus legend flags that span both sections.
    int countSmallIt = 0, countMiddleIt = 0, countTooSmallToNotIt = 0;
    int countShown = 0;
    int countCache = 0, countSofts = 0;
    long bytesElidedCache = 0;
    long bytesElidedSofts = 0;
    boolean countUnitThemselvesChanged = false;
    boolean countUnitThemselvesReplaced = false;
    boolean countCacheByName = false;
    boolean countRootedOutside = false;
    boolean countProbablySoftOrWeakio = false;
    boolean countProbablyGarbage = false;
    final Stack work = new Stack();

    out.println("these regions have GROWN in size:");
    // Depth-first walk: each popped pair pushes its children at once, so its subtree prints right
    // after it. Elided pairs are walked too, so their descendants are reached, and every walked
    // pair is tested again below.
    for (root.addChildrenToWork(work); !work.empty(); ) {
      final KeySizePair ksp = (KeySizePair) work.pop();
      final int currentKey = ksp.key();
      final int newcount = ksp.newCount();
      final int oldcount = lhs.getChangeProxyCount(currentKey);
      final long ocount = lhs.getCountContained(currentKey);
      final long ncount = rhs.getCountContained(currentKey);
      final long obytes = lhs.getBytesContained(currentKey);
      final long nbytes = rhs.getBytesContained(currentKey);
      final Collection opool = lhs.getDigests(currentKey);
      final Collection npool = rhs.getDigests(currentKey);
      ksp.addChildrenToWork(work);
      final long onestedcount = lhs.getNestedCountContained(currentKey);
      final long nnestedcount = rhs.getNestedCountContained(currentKey);
      final long onestedbytes = lhs.getNestedBytesContained(currentKey);
      final long nnestedbytes = rhs.getNestedBytesContained(currentKey);
      final long ototalcount = ocount+onestedcount;
      final long ototalbytes = obytes+onestedbytes;
      final long ntotalcount = ncount+nnestedcount;
      final long ntotalbytes = nbytes+nnestedbytes;
      final int delta = newcount-oldcount;
      final long deltacount = ntotalcount-ototalcount;
      final long deltabytes = ntotalbytes-ototalbytes;
      // Mirrors the growth test of GrowingOnlyElidingPolicy on the same deltas.
      if (oldcount>0 && delta>0 && deltacount>0 && deltabytes>0 && delta<=deltacount) {

      final boolean isSoftOrWeak = probablySoftOrWeak(chains, currentKey);
      final boolean isCacheByName = probablyCacheByName(chains, currentKey);

      // Cache and soft regions are counted with their new total bytes for the finish-up line
      // instead of being sorted into size tiers.
      if (elideCache && isCacheByName) {
	++countCache;
	bytesElidedCache += ntotalbytes;
	ksp.setElided();
      } else if (elideSofts && isSoftOrWeak) {
	++countSofts;
	bytesElidedSofts += ntotalbytes;
	ksp.setElided();
      } else {

	final long nbasebytes = nbytes;
	// range equals the pair's sort property. With the thresholds in the example above, 500 falls
	// in the small tier, 5,000 in the middle one, 50,000 in the under-shown one, and 100,000 or
	// more is printed.
	final long range = (ntotalbytes-ototalbytes)*ntotalbytes;
	if (range < smallthreshold) {
	  ++countSmallIt;
	  ksp.setElided();
	} else if (range < middlethreshold) {
	  ++countMiddleIt;
	  ksp.setElided();
	} else if (range < shownthreshold) {
	  ++countTooSmallToNotIt;
	  ksp.setElided();
	} else {
	  ++countShown;
	  if (grownKeys !=null) {
	    grownKeys.add(new Integer(ksp.key()));
	  }
	  final int depth = ksp.depthInTree();
	  final boolean shownChildren = ksp.hasShownChildren();
	  final boolean hasNestedRegions = hasNestedRegions(currentKey);
	  final boolean whatIChange = isInteriorChanging(opool, npool);
	  final boolean hasInteriorChanged = whatIChange && hasNestedRegions;
	  final boolean hasEnmasseChanged = whatIChange && !hasNestedRegions;
	  // Only top-level regions get the on-stack-root test, and the garbage test runs only when
	  // that one fails.
	  final boolean isMustBeRootOrGarbage = depth==1 && mustBeGCRootOrGarbage(chains, currentKey);
	  final boolean isProbablyGarbage = (!isMustBeRootOrGarbage && probablyGarbage(chains, currentKey));

	  if (hasInteriorChanged) {
	    countUnitThemselvesChanged=true;
	  }
	  if (hasEnmasseChanged) {
	    countUnitThemselvesReplaced=true;
	  }
	  if (isCacheByName) {
	    countCacheByName=true;
	  }
	  if (isSoftOrWeak) {
	    countProbablySoftOrWeakio = true;
	  }
	  if (isMustBeRootOrGarbage) {
	    countRootedOutside = true;
	  }
	  if (isProbablyGarbage) {
	    countProbablyGarbage = true;
	  }

	  // Nested regions indent 5 spaces plus 2 per extra level before the arrow; top-level ones get
	  // "  |-", preceded by "[S]" when the root flag applies and children are shown, in which case
	  // the bracket below leaves S out.
	  if (depth != 1) {
	    out.print("     "); for (int i=1; i<depth; ++i) out.print("  "); out.print("\\->");
	  } else {
	    if (isMustBeRootOrGarbage && shownChildren) {
	      out.print("["+PROBABLY_ROOTED_OUTSIDE_OF_JAVA+"]");
	    }
	    out.print("  |-");
	  }
	  // When children are shown, only the region's own bytes decide the star, otherwise its total
	  // with nested regions. Example: with a star threshold of 12,500, a 20,000-byte region with
	  // no shown children is starred unless flagged cache, soft/weak or garbage.
	  final long basebytes2print = shownChildren? nbytes:ntotalbytes;
	  final boolean shouldPrintStar = !isCacheByName && !isSoftOrWeak && basebytes2print >= starthreshold && !isProbablyGarbage;
	  if (shouldPrintStar) {
	    out.println(" ****");
	    if (depth > 1) out.print("    ");
	    for (int i=1; i<depth; ++i) out.print("  ");
	  }
	  final boolean showS = isMustBeRootOrGarbage && !shownChildren;
	  // The bracket appears only when at least one flag letter is set; total and base sizes both
	  // show only when children are shown and the region has nested bytes. The growth figures are
	  // the unit, object and byte deltas computed above.
	  out.println(
	      (shouldPrintStar? "     **** " : " ")
	      +
	      ((hasInteriorChanged || hasEnmasseChanged || isSoftOrWeak || showS || isCacheByName || isProbablyGarbage)? "[" : "")
	      +
	      (hasInteriorChanged ? INTERIOR_CHANGER : "")
	      +
	      (hasEnmasseChanged ? ENMASSE_CHANGER : "")
	      +
	      (showS ? PROBABLY_ROOTED_OUTSIDE_OF_JAVA : "")
	      +
	      (isCacheByName ? CACHE : "")
	      +
	      (isSoftOrWeak? PROBABLY_ROOTED_IN_SOFT_WEAK : "")
	      +
	      (isProbablyGarbage? PROBABLY_GARBAGE : "")
	      +
	      ((hasInteriorChanged || hasEnmasseChanged || isSoftOrWeak || showS || isCacheByName || isProbablyGarbage)? "]" : "")
	      +
	      " region key: "+currentKey
	      +
	      (ntotalbytes != nbasebytes && shownChildren?
		  (" ("+RegionContentsSummarizer.size2string(ntotalbytes)+", "+RegionContentsSummarizer.size2string(nbasebytes)+" base") :
		    (" ("+RegionContentsSummarizer.size2string(ntotalbytes)))
		    +
		    ") (growth: "+delta+(delta==1? " unit, " : " units, ")+(deltacount)+(deltacount==1? " object, " : " objects, ")+RegionContentsSummarizer.size2string(deltabytes)+")"
	      );
	  // Closing star line, indented like the opening one.
	  if (shouldPrintStar) {
	    if (depth > 1) out.print("    ");
	    for (int i=1; i<depth; ++i) out.print("  ");
	    out.println("     ****");
	  }
	}
      }

      } else {
	ksp.setElided();
      }
    }
    // Finish-up for grown regions, naming the three tier thresholds this section used.
    printFinishUp(out, countShown, countSmallIt, countMiddleIt, countTooSmallToNotIt,
	smallthreshold, middlethreshold, shownthreshold, countCache, bytesElidedCache, countSofts, bytesElidedSofts);

    // repeat the above, but for new keys

    int deltaCountCacheIt = 0, deltaCountSoftsIt = 0;
    int deltaCountSmallIt = 0, deltaCountMiddleIt = 0, deltaCountTooSmallToNotIt = 0;
    int countShownNew = 0;
    long deltaBytesElidedSofts = 0, deltaBytesElidedCache = 0;

    // Fresh pairs are built from all keys, so new keys are present and no depths, parents or
    // shown-children marks carry over from the grown pass.
    final KeySizePair[] newdomain = new KeySizePair[unsorted.length];
    for (int i=0; i<unsorted.length; ++i) {
      newdomain[i] = new KeySizePair(unsorted[i].key(), unsorted[i].newCount(), unsorted[i]._oldByteSize, unsorted[i]._newByteSize);
    }
    // Sorted and nested like the first section, but over all keys, including those that shrank and
    // those new to this summary.
    Arrays.sort(newdomain);
    treeify(newdomain);
    // New keys have no past bytes, so their sort property is their total squared; pairs below
    // newthreshold are dropped, and the policy keeps only keys without past matches.
    precomputeElided(newdomain, chains, lhs, rhs, elideCache, elideSofts, newthreshold, new EntirelyNewOnlyElidingPolicy());
    final KeySizePair newroot = new RootKeySizePair();
    attachToRoot(newdomain, newroot);

    out.println();
    out.println("these regions are entirely new:");
    // The work stack is empty after the first walk, so it is reused here.
    for (newroot.addChildrenToWork(work); !work.empty(); ) {
      final KeySizePair ksp = (KeySizePair) work.pop();
      final int currentKey = ksp.key();
      final int newcount = ksp.newCount();
      final int oldcount = lhs.getChangeProxyCount(currentKey);
      ksp.addChildrenToWork(work);
      // Keys with past matches are walked only to reach their descendants.
      if (oldcount > 0) {
	ksp.setElided();
      } else {
	final long nbytes = rhs.getBytesContained(currentKey);
	final boolean isSoftOrWeak = probablySoftOrWeak(chains, currentKey);
	final boolean isCacheByName = probablyCacheByName(chains, currentKey);
	final long nnestedbytes = rhs.getNestedBytesContained(currentKey);
	final long ntotalbytes = nbytes+nnestedbytes;

      // As in the grown section, caches and soft holders are tallied with their total bytes
      // instead of being tiered.
      if (elideCache && isCacheByName) {
	++deltaCountCacheIt;
	deltaBytesElidedCache+=ntotalbytes;
	ksp.setElided();
      } else if (elideSofts && isSoftOrWeak) {
	++deltaCountSoftsIt;
	deltaBytesElidedSofts+=ntotalbytes;
	ksp.setElided();
      } else {
	final long ncountcontets = rhs.getCountContained(currentKey);
	// For new keys the whole total is growth, so the tiers are compared against growth times size.
	final long range = ntotalbytes*ntotalbytes;
	// The tiers reuse the grown section's thresholds; with the example above, a new region of 400
	// bytes has range 160,000 and is shown against the 100,000 threshold.
	if (range < smallthreshold) {
	  ++deltaCountSmallIt;
	  ksp.setElided();
	} else if (range < middlethreshold) {
	  ++deltaCountMiddleIt;
	  ksp.setElided();
	} else if (range < shownthreshold) {
	  ++deltaCountTooSmallToNotIt;
	  ksp.setElided();
      } else {
	++countShownNew;
	if (newKeys !=null) {
	  newKeys.add(new Integer(ksp.key()));
	}

	final int depth = ksp.depthInTree();
	final boolean shownChildren = ksp.hasShownChildren();
	final boolean isMustBeRootOrGarbage = depth==1 && mustBeGCRootOrGarbage(chains, currentKey);
	final boolean isProbablyGarbage = (!isMustBeRootOrGarbage && probablyGarbage(chains, currentKey));

	if (isCacheByName) {
	  countCacheByName=true;
	}
	if (isSoftOrWeak) {
	  countProbablySoftOrWeakio = true;
	}
	if (isMustBeRootOrGarbage) {
	  countRootedOutside = true;
	}
	if (isProbablyGarbage) {
	  countProbablyGarbage = true;
	}

	  if (depth != 1) {
	    out.print("     "); for (int i=1; i<depth; ++i) out.print("  "); out.print("\\->");
	  } else {
	    if (isMustBeRootOrGarbage && shownChildren) {
	      out.print("["+PROBABLY_ROOTED_OUTSIDE_OF_JAVA+"]");
	    }
	    out.print("  |-");
	  }
	  final long basebytes2print = shownChildren? nbytes:ntotalbytes;
	  final boolean shouldPrintStar = !isCacheByName && !isSoftOrWeak && basebytes2print >= starthreshold&& !isProbablyGarbage;
	  if (shouldPrintStar) {
	    out.println(" ****");
	    if (depth > 1) out.print("    ");
	    for (int i=1; i<depth; ++i) out.print("  ");
	  }
	  final boolean showS = isMustBeRootOrGarbage && !shownChildren;
	  // The line ends with the unit count and this summary's own contained object count, which
	  // leaves out nested regions.
	  out.println(
	      (shouldPrintStar? "     **** " : " ")
	      +
	      ((isSoftOrWeak || showS || isCacheByName || isProbablyGarbage)? "[" : "")
	      +
	      (showS ? PROBABLY_ROOTED_OUTSIDE_OF_JAVA : "")
	      +
	      (isCacheByName ? CACHE : "")
	      +
	      (isSoftOrWeak? PROBABLY_ROOTED_IN_SOFT_WEAK : "")
	      +
	      (isProbablyGarbage? PROBABLY_GARBAGE : "")
	      +
	      ((isSoftOrWeak || showS || isCacheByName || isProbablyGarbage)? "]" : "")
	      +
	      " region key: "+ksp.key()
	      +
	      (ntotalbytes != nbytes && shownChildren? (" ("+RegionContentsSummarizer.size2string(ntotalbytes)+", "+RegionContentsSummarizer.size2string(nbytes)+" base") : (" ("+RegionContentsSummarizer.size2string(ntotalbytes)))
	      +
	      ", composed of "+newcount+" units, "+ncountcontets+" objects)"
	      );
	    if (shouldPrintStar) {
	      if (depth > 1) out.print("    ");
	      for (int i=1; i<depth; ++i) out.print("  ");
	      out.println("     ****");
	    }
	  }
        }

      }
    }
    // Finish-up for new regions; its tier lines name the grown section's thresholds, which the
    // tiers above also used.
    printFinishUp(out, countShownNew, deltaCountSmallIt, deltaCountMiddleIt, deltaCountTooSmallToNotIt,
	smallthreshold, middlethreshold, shownthreshold, deltaCountCacheIt, deltaBytesElidedCache, deltaCountSoftsIt, deltaBytesElidedSofts);

    // Legend lines print only for flags seen in either section, except the unit line, which prints
    // whenever the method gets this far.
    out.println();
    out.println("-------------");
    out.println("    KEY");
    out.println("-------------");
    out.println("  unit: head of the data structures inside a region");
    if (countUnitThemselvesChanged)
      out.println("  "+INTERIOR_CHANGER+": in addition, the units themselves have changed");
    if (countUnitThemselvesReplaced)
      out.println("  "+ENMASSE_CHANGER+": in addition, the units themselves have been replaced");
    if (countCacheByName)
      out.println("  "+CACHE+": might be in a cache (going by names alone)");
    if (countRootedOutside)
      out.println("  "+PROBABLY_ROOTED_OUTSIDE_OF_JAVA+": possible on-stack root");
    if (countProbablySoftOrWeakio)
      out.println("  "+PROBABLY_ROOTED_IN_SOFT_WEAK+": possibly a soft- or weakly-held region");
    if (countProbablyGarbage)
      out.println("  "+PROBABLY_GARBAGE+": possibly garbage-collectible");
  }

  /**
   * Lists each matched key with its match count in four groups: keys that pass none of the three
   * chain tests, then S keys, then soft or weak holders that are not S, then G keys that are
   * neither. The exclusions put each key in exactly one group. The header goes to standard error
   * while the key lines go to out.
   */
  public void print(final PrintStream out, final KeyOwnerChains chains) {
    System.err.println();
    System.err.println("*** Leakbot Region Key Match Report");
    apply(new IntIntHashMap.Apply() {
      public boolean apply(int index, int currentKey, int matches) {
	    if (!probablySoftOrWeak(chains, currentKey) && !probablyGarbage(chains, currentKey) && !mustBeGCRootOrGarbage(chains, currentKey))
	      out.println("key "+currentKey+" has "+matches+" matches");
	    return true;
      }
    });
    apply(new IntIntHashMap.Apply() {
      public boolean apply(int index, int currentKey, int matches) {
	if (mustBeGCRootOrGarbage(chains, currentKey)) {
	  out.println("S key "+currentKey+" has "+matches+" matches");
	}
	return true;
      }
    });
    apply(new IntIntHashMap.Apply() {
      public boolean apply(int index, int currentKey, int matches) {
	    if (!mustBeGCRootOrGarbage(chains, currentKey) && probablySoftOrWeak(chains, currentKey)) {
	      out.println("key "+currentKey+" has "+matches+" matches (probably a soft or weak cache)");
	    }
	    return true;
      }
    });
    apply(new IntIntHashMap.Apply() {
      public boolean apply(int index, int currentKey, int matches) {
	if (!mustBeGCRootOrGarbage(chains, currentKey) && !probablySoftOrWeak(chains, currentKey) && probablyGarbage(chains, currentKey)) {
	  out.println("G key "+currentKey+" has "+matches+" matches");
	}
	return true;
      }
    });
  }

  /**
   * Decides from the past match count, the new unit count and the unit, object and byte deltas
   * (the last two including nested regions) whether a pair is left out; true means elide.
   */
  interface ElidingPolicy {
    boolean elideMe(int matchcount, int newcount, int delta, long ncontained, long nbytes);
  }

}
