package com.ibm.rational.pd.prof.directedgraph.core;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;
import com.ibm.rational.pd.prof.models.heap.ORGClass;
import com.ibm.rational.pd.prof.refgraph.core.RefGraph;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.hyades.models.trace.TRCHeapObject;

/**
 * Filter holds the filter operations built from user input.
 */

public class Filter {
    protected ArrayList filterSubtrees = new ArrayList();
    protected ArrayList filterNodes = new ArrayList();
    protected ArrayList filterClasses = new ArrayList();
    protected ArrayList filterPackages = new ArrayList();
    protected ArrayList filterUngroups = new ArrayList();
    protected ArrayList filterPaths = new ArrayList();

    /**
     * One recorded filter action: cmd is the command code (7-19), node the key it applies to, and
     * pattern the text for node, class and package filters. dropCounts mirrors the delete flag of
     * those filters; subtree entries leave it false.
     */
    public class FilterOp {
        public int cmd;
        public Object node;
        public int id;
        public String pattern;
        public boolean dropCounts;
        public boolean enabled;
        
        public FilterOp(Object n, int c) {
            node = n;
            cmd = c;
            enabled = true;
        }
        
        public FilterOp(Object n, int c, String p, boolean b) {
            this(n, c);
            pattern = p;
            dropCounts = b;
        }
        
        public String toString() {
            String s = getCommandLabel(cmd);
            if (node != null) {
                // The hex hash code helps tell apart nodes that share a label.
                s += " Node=" + GRFTraceNode.getLabel(node) + "[" + Integer.toHexString(node.hashCode()) + "]";
            }
            if (pattern != null) {
                s += " Pattern=" + pattern;
            }
            
            return s;
        }
    }
    
    public class SubtreeOpFocus {
        public FilterOp op;
        public SubtreeOpHide nextHide;
        public SubtreeOpFocus next;
    }

    public class SubtreeOpHide {
        public FilterOp op;
        public SubtreeOpHide next;
    }

    public class SubtreeOps {
    	public SubtreeOpFocus pendingFocus;
    	public SubtreeOpHide activeHide;    	
    }
    
	/**
	 * Checks if either the node filters, class filters or package filters are specified.
	 */
	public boolean isFilterSpecified() {
		// Subtree, ungroup and path filters are not counted here; isEmpty checks all six lists.
		return (! filterClasses.isEmpty() || ! filterNodes.isEmpty() || ! filterPackages.isEmpty());
	}
	
	/**
	 * Checks if the subtree filters are specified.
	 */
	public boolean isSubtreeFilterSpecified() {
		return (! filterSubtrees.isEmpty());
	}
	
	/**
	 * Checks if path filters are specified.
	 */
	public boolean isPathFilterSpecified() {
		return ! filterPaths.isEmpty();
	}
	
	/**
	 * Checks whether or not there are any filter constraints.
	 */
	private boolean isEmpty() {
		return (filterClasses.isEmpty() && filterNodes.isEmpty() && filterPackages.isEmpty() && filterSubtrees.isEmpty() && filterUngroups.isEmpty() && filterPaths.isEmpty());
	}
	
	/**
	 * Creates a Filter with empty filter conditions.
	 */
	public Filter() {
	}

	/**
	 * Gets the subtree filter conditions.
	 * @return the subtree filter conditions.
	 */
	public ArrayList getFilterSubtree() {
	    // Returns the live list, so callers that change it change this filter.
	    return filterSubtrees;
	}
		
	/**
	 * Gets the node filter conditions.
	 * @return the node filter conditions.
	 */
	public ArrayList getFilterNodes() {
	    return filterNodes;
	}
	
	/**
	 * Gets the class filter conditions.
	 * @return the class filter conditions.
	 */
	public ArrayList getFilterClasses() {
	    return filterClasses;
	}
	
	/**
	 * Gets the package filter conditions.
	 * @return the package filter conditions.
	 */
	public ArrayList getFilterPackages() {
	    return filterPackages;
	}
	
	public ArrayList getFilterUngroups() {
		return filterUngroups;
	}
	
	public ArrayList getFilterPaths() {
		return filterPaths;
	}
	
	/**
	 * Returns a copy of the specified Filter.
	 * @param f the source Filter to the copied.
	 * @return the copied Filter.
	 */
	public Filter copyFilter(Filter f) {
		// Copies f, not this. The lists are new but the FilterOp entries are shared, so changing
		// an entry shows in both filters.
		Filter newf = new Filter();
		newf.filterNodes.addAll(f.filterNodes);
		newf.filterClasses.addAll(f.filterClasses);
		newf.filterSubtrees.addAll(f.filterSubtrees);
		newf.filterPackages.addAll(f.filterPackages);
		newf.filterUngroups.addAll(f.filterUngroups);
		newf.filterPaths.addAll(f.filterPaths);
		return newf;
	}

	public void resetSubtree() {
	    // Clears only subtree filters; node, class, package, ungroup and path filters stay.
	    filterSubtrees.clear();
	}
	
	/**
	 * Clears out all the filter conditions.
	 */
	public void reset() {
	    filterPackages.clear();
	    filterClasses.clear();
	    filterNodes.clear();
	    filterSubtrees.clear();
	    filterUngroups.clear();
	    filterPaths.clear();
	}
	
	public static String getCommandLabel(int cmd) {
		String lbl = null;
		// filter command codes span 7 (focus subtree) to 19 (reset)
		if (cmd >= COMMAND.SUBTREE_FOCUS && cmd <= COMMAND.FILTER_RESET_TO_DEFAULT) {
			COMMAND filterCmd = COMMAND.get(cmd);
			if (filterCmd!=null)
				lbl = filterCmd.getName();
		}
		// Codes outside that span, or without a COMMAND, get the STR_EMPTY message.
		if (lbl==null)
			lbl = Messages.getString("STR_EMPTY"); //$NON-NLS-1$
		return lbl;
	}
	
	/** 
	 * Sets a filter condition to filter the specified pattern.
	 * @param pattern the pattern to be filtered.
	 */
	public void filterNode(String pattern, Object key, boolean del) {
	    // The delete flag is also kept as dropCounts.
	    FilterOp op = new FilterOp(key, del ? COMMAND.FILTER_DELETE_NODE : COMMAND.FILTER_HIDE, pattern, del);
	    filterNodes.add(op);
	}

	/**
	 * Sets a filter condition to hide the specified pattern.
	 * @param pattern the pattern to be hidden.
	 */
	public void hideNode(String pattern, Object key) {
	    filterNode(pattern, key, false);
	}
	
	/**
	 * Sets a filter condition to delete the specified pattern.
	 * @param pattern the pattern to be deleted.
	 */
	public void deleteNode(String pattern, Object key) {
	    filterNode(pattern, key, true);
	}

	public void filterClass(String pattern, Object key, boolean del) {
	    FilterOp op = new FilterOp(key, del ? COMMAND.FILTER_DELETE_CLASS : COMMAND.FILTER_HIDE_CLASS, pattern, del);
	    filterClasses.add(op);
	}
	
	/**
	 * Sets a filter condition to hide the specified pattern.
	 * @param pattern the pattern to be hidden.
	 */
	public void hideClass(String pattern, Object key) {
	    filterClass(pattern, key, false);
	}

	/**
	 * Sets a filter condition to delete the specified pattern.
	 * @param pattern the pattern to be deleted.
	 */
	public void deleteClass(String pattern, Object key) {
	    filterClass(pattern, key, true);
	}

	public void filterPackage(String pattern, Object key, boolean del) {
	    FilterOp op = new FilterOp(key, del ? COMMAND.FILTER_DELETE_PACKAGE : COMMAND.FILTER_HIDE_PACKAGE, pattern, del);
	    filterPackages.add(op);
	}
	
	/**
	 * Sets a filter condition to hide the specified pattern.
	 * @param pattern the pattern to be hidden.
	 */
	public void hidePackage(String pattern, Object key) {
	    filterPackage(pattern, key, false);
	}

	/**
	 * Sets a filter condition to delete the specified pattern.
	 * @param pattern the pattern to be deleted.
	 */
	public void deletePackage(String pattern, Object key) {
	    filterPackage(pattern, key, true);
	}
	
	public void filterSubtree(Object key, int cmd) {
	    FilterOp op = new FilterOp(key, cmd);
	    filterSubtrees.add(op);
	}
	
	public void focusSubtree(Object key) {
	    filterSubtree(key, COMMAND.SUBTREE_FOCUS);
	}
	
	public void hideSubtree(Object key) {
	    filterSubtree(key, COMMAND.SUBTREE_HIDE);
	}
	
	public void deleteSubtree(Object key) {
	    filterSubtree(key, COMMAND.SUBTREE_DELETE);
	}
	
	public void focusPath(Object key, int[] nodeIdPath) {
		// The key is not recorded; only the node id path is stored.
		filterPaths.add(nodeIdPath);
	}
	
	public void groupNode(Object key) {
		// Scans a snapshot array but removes from the live list by the same index; this holds only
		// because the loop stops after the first removal.
		Object[] ary = filterUngroups.toArray();
		Object node = key;
		int i;
		// A heap object is matched through getIsA, since ungroupNode records ORGClass nodes.
		if (key instanceof TRCHeapObject) {
			node = ((TRCHeapObject)key).getIsA();
		}
		for (i = 0; i < ary.length; i++) {
			// Identity comparison. Only the first matching ungroup entry is removed, and nothing
			// happens when none matches.
			if (((FilterOp)ary[i]).node == node) {
				filterUngroups.remove(i);
				break;
			}
		}
	}
	
	public void ungroupNode(Object id, DirectedGraph dg) {
		ORGClass node = null;
		// An Integer id is resolved through the heap, which requires dg to be a RefGraph. Any
		// other id type leaves node null, and the entry is still added.
		if (id instanceof Integer) {
			node = ((RefGraph)dg).getHeap().getObjectClass((Integer)id);
		} else if (id instanceof ORGClass) {
			node = (ORGClass)id;
		}
	    FilterOp op = new FilterOp(node, COMMAND.FILTER_UNGROUP_NODE, null, false);
	    filterUngroups.add(op);
	}
	
	/**
	 * Compiles data structure containing filter subtree commands into a data structure designed for fast
	 * lookup of shared commands.
	 * @return the object representing the compiled filter subtree commands.
	 */
	public SubtreeOps compileFilterSubtrees() {
		// Hides issued before any focus form the activeHide chain, newest first. Each focus joins
		// the pendingFocus list and starts from the hide chain of the focus before it, so it
		// covers every earlier hide. Later hides are prepended only to the latest focus. Example:
		// H1, F1, H2, F2, H3 gives activeHide H1, F1 with H2->H1, and F2 with H3->H2->H1, the
		// chains sharing tails.
		SubtreeOps subtreeOps = new SubtreeOps();
		SubtreeOpFocus pendingFocus = null;
		
		subtreeOps.pendingFocus = null;
		subtreeOps.activeHide = null;
		for (Iterator i = filterSubtrees.iterator(); i.hasNext();) {
			FilterOp op = (FilterOp)i.next();
			switch(op.cmd) {
			case COMMAND.SUBTREE_FOCUS: { // focus subtree
				SubtreeOpFocus focusOp = new SubtreeOpFocus();
				focusOp.op = op;
				focusOp.next = null;
				if (pendingFocus == null) {
					focusOp.nextHide = subtreeOps.activeHide;
					subtreeOps.pendingFocus = focusOp;					
				} else {
					focusOp.nextHide = pendingFocus.nextHide;
					pendingFocus.next = focusOp;
				}
				pendingFocus = focusOp;
				break;
			}			
			case COMMAND.SUBTREE_HIDE: // hide subtree
			case COMMAND.SUBTREE_DELETE:{ // delete subtree
				SubtreeOpHide hideOp = new SubtreeOpHide();
				hideOp.op = op;
				if (pendingFocus == null) {
					hideOp.next = subtreeOps.activeHide;
					subtreeOps.activeHide = hideOp;
				} else {
					hideOp.next = pendingFocus.nextHide;					
					pendingFocus.nextHide = hideOp;
				}
				break;
			}
			// Codes other than 7, 8 and 9 are not subtree operations and are skipped.
			default:
				break;
			}
		}
		return subtreeOps;
	}
	
	public boolean undoLastSubtreeOp() {
	    // Returns false on an empty list so the command skips reapplying the filter; the other
	    // undoLast methods follow the same rule.
	    if (filterSubtrees.size() > 0) {
	        filterSubtrees.remove(filterSubtrees.size()-1);
	        return true;
	    }
		return false;
	}
	
	public boolean undoLastNodeOp() {
	    if (filterNodes.size() > 0) {
	        filterNodes.remove(filterNodes.size()-1);
	        return true;
	    }
		return false;
	}
	
	public boolean undoLastClassOp() {
	    if (filterClasses.size() > 0) {
	        filterClasses.remove(filterClasses.size()-1);
	        return true;
	    }
		return false;
	}

	public boolean undoLastPackageOp() {
	    if (filterPackages.size() > 0) {
	        filterPackages.remove(filterPackages.size()-1);
	        return true;
	    }
		return false;
	}
	
	public boolean undoLastUngroupOp() {
	    if (filterUngroups.size() > 0) {
	        filterUngroups.remove(filterUngroups.size()-1);
	        return true;
	    }
		return false;
	}

}
