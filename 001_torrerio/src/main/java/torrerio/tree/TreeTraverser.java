/*
 * Walks a tree from a start node in an order set by subclasses: addNode and fetchNode form the
 * pending queue, which ends when fetchNode returns null, and visitBefore and visitAfter run around
 * queueing each fetched node's children, while a visited table keeps any node from being queued
 * twice.
 */
package torrerio.tree;

import java.util.Hashtable;
import java.util.Vector;

public abstract class TreeTraverser {
	protected Vector _nodeQueue = new Vector();
	
	public void traverse(Tree tree) {
		traverseFrom(tree.getRoot());
	}
	
	public void traverseFrom(TreeNode source) {
		Hashtable beenHereDoneThat = new Hashtable();
		addNode(source);
		beenHereDoneThat.put(source, source);
		TreeNode node;
		for(node = fetchNode(); node != null; node = fetchNode()) {
			visitBefore(node);
			for(int c = 0, ncmax = node.numberOfChildren(); c < ncmax; c++) {
				TreeNode child = node.child(c);
				if(beenHereDoneThat.get(child) == null) {
					addNode(child);
					beenHereDoneThat.put(child, child);
				}
			}
			visitAfter(node);
		}
	}
	
	public abstract void visitBefore(TreeNode node);
	public abstract void visitAfter(TreeNode node);
	public abstract void addNode(TreeNode node);
	public abstract TreeNode fetchNode();
	/**
	 * Wraps a single NodeVisitor in a DepthFirstPostOrderTreeTraverser whose visit forwards every
	 * node to it.
	 */
	public static void traverseFrom(TreeNode source, final NodeVisitor visitor) {
		(new DepthFirstPostOrderTreeTraverser() {
					public void visit(TreeNode node) {
						visitor.visit(node);
					}
				}).traverseFrom(source);
	}
}
