package torrerio.tree;

/**
 * Callback for TreeTraverser.traverseFrom(TreeNode, NodeVisitor).
 */
public interface NodeVisitor {

	public void visit(TreeNode node);
}
