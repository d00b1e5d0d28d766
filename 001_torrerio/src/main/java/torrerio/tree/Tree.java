package torrerio.tree;

/**
 * A tree of TreeNodes.
 */
public interface Tree {

	public TreeNode getRoot();
}
