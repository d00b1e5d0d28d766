package torrerio.models;

import java.util.StringTokenizer;
import java.util.Vector;

import torrerio.tree.Invocation;
import torrerio.tree.Tree;
import torrerio.tree.TreeNode;

/**
 * Represents a thread's invocation history as a tree.
 */
public class InvocationTree implements Tree {
	/**
	 * The filter state is static and shared by every tree. setFilter changes how leave() prunes in
	 * all of them.
	 */
	private static boolean _filteroutjava=false;
	private static String _filterstring = null;
	private static Vector _filtertokens = new Vector();
	private Invocation _root;
	private Invocation _last;
	private static String _filter1=null;
	private static String _filter2=null;
	private static String _filter3=null;
	private static String _filter4=null;
	
	
	/**
	 * Returns the node representing the tree's current context.
	 */
	public Invocation current() {
		return _last;
	}
	
	/**
	 * Re-enters the root, making it the current context again.
	 */
	public void enterAgainForRoot() {
		_last = _root;
	}

	/**
	 * Enters the context of the given invocation. This method maintains a field
	 * registering the current caller so that enter/leave events can be nested
	 * correctly in the tree.
	 * @param invocation The new context
	 */
	public void enter(final Invocation invocation) {
		// The first invocation entered becomes the root. Later ones are attached as callees of the
		// current context.
		if (_last == null) {
			_root = invocation;
		} else {
			_last.addCallee(invocation);
		}
		_last = invocation;
	}

	public TreeNode getRoot() {
		return root();
	}

	protected static boolean hasMatchingPrefix(
			String inv1, String inv2) {
		// True only if both names start with some filter token, not necessarily the same one. With
		// no tokens the result is false.
		int len = _filtertokens.size();
		boolean match1=false;
		for ( int i=0;i<len;i++){
			if ( inv1.startsWith( (String) _filtertokens.elementAt(i)) ) {
				match1=true;
				break;
			}
		}
		if ( match1==false ) return false;
		
		match1=false;
		for ( int i=0;i<len;i++){
			if ( inv2.startsWith( (String) _filtertokens.elementAt(i)) ) {
				match1=true;
				break;
			}
		}
		
		return match1;
	}

	/**
	 * Leaves the current context and returns the invocation that was left.
	 * When filtering is on, a left invocation without callees is removed
	 * from its caller if both implementors match a filter prefix.
	 */
	public Invocation leave() {
		if (_last == null) {
			System.err.println("InvocationTree.leave : Empty tree");
			return null;
		}
		Invocation c_inv = _last;
		// Leaving the root keeps it current and returns it, so extra leave calls never move above
		// the root.
		if (_last == _root) {
			return _root;
		}
		_last = _last.caller();
		if (_last == null) {
			System.err.println("InvocationTree.leave : _last ==null : \n");
			return null;
		}

		// Only a leaf is removed, so a filtered call that made further calls stays in the tree.
		// With filter "java.", a callee without callees is dropped when both it and its caller
		// have implementors whose names start with "java.".
		if ( _filteroutjava==true && c_inv!=null && hasMatchingPrefix( c_inv.implementor().toString(), _last.implementor().toString() )==true )  {
			if ( c_inv.numberOfCallees()==0 )  {
				_last.removeCallee(c_inv);
			}
		}
		return c_inv;
	}

	public void prune() {
		prune(_root);
	}
	
	public void prune(Invocation node) {
		if (node == null)
			return;
		int size = node.numberOfCallees();
		for (int i=0; i<size; i++) {
			Invocation child = node.callee(i);
			long childreturn = child.end();
			// An end of 0 or more marks a finished invocation. Finished invocations are removed
			// along with their subtrees, and only unfinished ones are searched further.
			if (childreturn >= 0) {
				node.removeCallee(child);
			    // After a removal, index i is checked again and the bound shrinks, keeping the
			    // loop in step with the shorter callee list.
			    i--;size--;
			} else {
				prune(child);
			}
		}
	}

	/**
	 * Returns the root node.
	 * @return The root
	 */
	public Invocation root() {
		return _root;
	}

	/**
	 * Set the filter for removing java classes from the tree being built.
	 */
	public static void setFilter(String regex_filter) {
		_filterstring = regex_filter;
		// A blank string disables filtering just like null. Tokens are split on spaces, commas,
		// semicolons and newlines. "java., javax." gives two tokens, while ",;" gives none and
		// also disables filtering.
		if ( _filterstring != null && _filterstring.trim().length()==0) {
			_filterstring = null;
		}
		_filtertokens.removeAllElements();
		if ( _filterstring!=null ) {
			_filteroutjava = true;
			StringTokenizer st = new StringTokenizer(_filterstring," ,;\n");
			while (st.hasMoreElements()) {
				_filtertokens.addElement(st.nextElement());
			}
		} else {
			_filteroutjava = false;
		}
		if ( _filtertokens.size()==0) _filteroutjava = false;
	}

	/**
	 * Sets the invocation root.
	 * @param node The root
	 */
	public void setRoot(TreeNode node) {
		_root = (Invocation) node;
	}

	public String toString() {
		return String.valueOf(_root);
	}
}
