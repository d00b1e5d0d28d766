/*
 * Treats a linked list of LBObject as a reference path, with in-place and copying edits, path
 * searches, and comparisons that mostly skip the two end elements. The shortest-path search walks
 * backwards from the target through its referands and appends what it finds into a caller-supplied
 * Path. gatherLockdowns and publish export each element's jvm id.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Path is a linked list of LBObject whose elements are consecutive referands.
 */
public class Path extends LinkedList {
	public Path(List l) {
		super(l);
	}
	public Path() {
		super();
	}
	/**
	 * Mutates this path: a one-element path becomes empty, and an empty one is left alone.
	 */
	public Path trimEnds() {
		if (size() > 0) {
			remove(0);
			if (size() > 0) {
				remove(size() - 1);
			}
		}
		return this;
	}
	/**
	 * Needs a non-empty path, since removeLast on an empty LinkedList throws.
	 */
	public Path cloneExceptTail(LBObject o) {
		Path p = new Path(this);
		p.removeLast();
		p.addLast(o);
		return p;
	}
	/**
	 * Uses the first index of x and the last index of y; [r, a, b, c] with (r, true, c, false)
	 * gives [r, a, b]. If y is absent, or x is absent and inclusive, a -1 bound reaches subList
	 * and it throws.
	 */
	public Path subPath(LBObject x, boolean isInclusive1, LBObject y, boolean isInclusive2) {
		int x_index = indexOf(x);
		if (!isInclusive1) {
			x_index = x_index + 1;
		}
		int y_index = lastIndexOf(y);
		if (isInclusive2) {
			y_index = y_index + 1;
		}
		return new Path(subList(x_index, y_index));
	}
	/**
	 * Finds the concatenated shortest path from x to y and from y to z, dropping the
	 * terminal point of the first part so that y appears only once.
	 */
	public static Path findShortestPath(LBObject x, LBObject y, LBObject z) {
		Path p1 = findShortestPath(x, y);
		if (p1 == null) {
			return null;
		}
		p1.remove(p1.size() - 1); // y is added again by the second search.
		return findShortestPath(y, z, p1);
	}	
	
	public static Path findShortestPath(LBObject x, LBObject y) {
		return findShortestPath(x, y, new Path());
	}
	
	/**
	 * Seeding visited with y keeps the backward search from passing through y again; on failure
	 * this call adds nothing to p.
	 */
	static public Path findShortestPath(LBObject x, LBObject y, Path p) {
		Set visited = new HashSet();
		visited.add(y);
		if (!Path.findShortestPath(x, y, p, visited)) {
			return null;
		}
		return p;
	}
	
	// searches backwards from end through its referands.
	 static boolean findShortestPath(LBObject start, LBObject end, Path p, Set visited) {
		if (start == end) {
			p.add(end);
			return true;
		} else if (start.pointsTo(end)) {
			p.add(start);
			p.add(end);
			return true;
		} else {
			// rr holds the shortest path found so far among the referands. visited is shared
			// across all branches, so an object reached in one branch is skipped in later ones.
			// Example: referand a gives [s, a] and b gives [s, x, b], so p receives s, a, end.
			Path rr = null; 
			Path cur = new Path();
			for (Iterator iter = end.referands(); iter.hasNext();) {
				LBObject referand = (LBObject) iter.next();
				if (visited.add(referand)) {
					// The recursion appends into cur, so leftovers from a failed or losing branch
					// must be cleared first.
					cur.clear();
					if (findShortestPath(start, referand, cur, visited)) {
						if (rr == null) {
							rr = cur;
							cur = new Path();
						} else {
							// Swapping keeps the shorter path in rr and reuses the longer one as
							// the next buffer.
							if (cur.size() < rr.size()) {
								Path swap = rr;
								rr = cur;
								cur = swap;
							}
						}
					}
				}
			}
			if (rr != null) {
				// copy all elements from rr to p, then add end.
				for (Iterator iter = rr.iterator(); iter.hasNext(); ) {
					Object obj = iter.next();
					p.add(obj);
				}
				p.add(end);
				return true;
			} else {
				return false;
			}
		}
		
	} 
	static boolean samePathElement(Path p1, Path p2, int i) {
		return p1.get(i) == p2.get(i);
	}
	static boolean sameTypePathElement(Path p1, Path p2, int i) {
		LBObject lb1 = (LBObject) p1.get(i);
		LBObject lb2 = (LBObject) p2.get(i);
		return (lb1.instanceOf() == lb2.instanceOf());
	}
	static boolean sameLength(Path p1, Path p2) {
		return p1.size() == p2.size();
	}
	
	static public boolean same(Path p1, Path p2) {
		return sameLength(p1, p2) && prefixCompatible(p1, p2, true);
	}
	LBObject penultimate() { return (LBObject) get(size() - 2); }
	
	public boolean prefixCompatible(LBObject obj) {
		return penultimate().pointsTo(obj);
	}
	/**
	 * Compares indices 1 to size-2 of the shorter path, skipping both ends. Identity is checked
	 * first; when not exact, the elements from the first mismatch onward only need the same type.
	 * Paths with fewer than two elements give false, and two-element paths give true.
	 */
	static public boolean prefixCompatible(Path p1, Path p2, boolean isExact) {
		int last = (Math.min(p1.size(), p2.size())) - 1;
		int j;
		for (j = 1; j < last; j ++) {
			if (!samePathElement(p1, p2, j)) {
				break;
			}
		}
		if (!isExact) {
			for (; j < last; j ++) {
				if (!sameTypePathElement(p1, p2, j)) {
					break;
				}
			}
		}
		return (j == last);
	}
	static public LBObject containedInArray(LBObject obj) {
		for (Iterator iter = obj.referands(); iter.hasNext();) {
			LBObject ref = (LBObject) iter.next();
			if (ref.isArrayObject()) {
				return ref;
			}
		}
		return null;
	}
	
	// ignores the first and last elements.
	public boolean interiorEquals(Path p) {
		if (size() != p.size()) {
			return false;
		}
		for (int i = 1; i < size() - 1; i ++) {
			if (get(i) != p.get(i)) {
				return false;
			}
		}
		return true;
	}
	public void gatherLockdowns(ArrayList ls) {
		int pathLength = size();
		for (int i = 0; i < pathLength; i ++) {
			LBObject lb = (LBObject)get(i);
			ls.add(new Integer(lb.jvmID()));		
		}
	}
	public void publish(StringBuffer r) {
		int pathLength = size();
		// Example with two elements: the length, then two groups of type, jvm id and 1 or 0 for
		// array.
		r.append(pathLength); r.append(" ");
		for (int i = 0; i < pathLength; i ++) {
			LBObject lb = (LBObject)get(i);
			r.append(" "); r.append(lb.instanceOf()); 
			r.append(" "); r.append(lb.jvmID());
			r.append(" "); r.append(lb.isArrayObject() ? 1 : 0); 
		}
	}
}
