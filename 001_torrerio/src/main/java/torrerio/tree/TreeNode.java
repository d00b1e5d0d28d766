/*
 * Declares the tree operations the traversers walk: indexed child access, the parent link, and
 * adding or removing children.
 */
package torrerio.tree;

import java.util.Vector;

public interface TreeNode {
	
	public void add(TreeNode node);
	public void add(TreeNode node, int index);

	public TreeNode child(int index);
	public Vector kids();
	
	public int numberOfChildren();

	public TreeNode parent();
	public void parent(TreeNode p);
	
	public void remove(TreeNode node);
}
