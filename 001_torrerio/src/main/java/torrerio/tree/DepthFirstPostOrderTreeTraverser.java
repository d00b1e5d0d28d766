package torrerio.tree;

import java.util.Hashtable;

/**
 * A tree traverser that visits the kids of each node and then itself (post-order).
 * Since visiting should be done after visiting kids, defining
 * <code>visitAfter</code> as calling <code>visit</code> is standard behaviour.
 */
public abstract class DepthFirstPostOrderTreeTraverser extends DepthFirstTreeTraverser {

/**
 * Post-order does no work on the way down.
 */
public void visitBefore(TreeNode node) {
}

public void visitAfter(TreeNode node) {
  visit(node);
}

public abstract void visit(TreeNode node);

/**
 * Maps each node to an Integer in visiting order, starting at 0. Because kids are visited first,
 * every kid gets a smaller number than its parent.
 */
public static Hashtable numberNodes(Tree tree) {
  final Hashtable poNumbering = new Hashtable();
  new DepthFirstPostOrderTreeTraverser() {
    int nextNumber = 0;
    public void visit(TreeNode node) {
      poNumbering.put(node, new Integer(nextNumber++));
    }
  }.traverse(tree);
  return poNumbering;
}

}
