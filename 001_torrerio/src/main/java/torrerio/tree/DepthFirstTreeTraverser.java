package torrerio.tree;

/**
 * Superclass for depth-first tree traversers.  Instances maintain a stack
 * on which nodes may be placed and retrieved.
 */
public abstract class DepthFirstTreeTraverser extends TreeTraverser {

public void addNode(TreeNode node) {
  _nodeQueue.addElement(node);
}

/**
 * Takes from the end of the vector, so nodes come out last-in first-out. Returns null when empty.
 */
public TreeNode fetchNode() {
  if (_nodeQueue.isEmpty())
    return null;
  else {
    TreeNode node = (TreeNode)_nodeQueue.lastElement();
    _nodeQueue.removeElementAt(_nodeQueue.size()-1);
    return node;
  }
}

}
