package torrerio.tree;

import java.util.Vector;

/**
 * Simple implementation of TreeNode interface.
 */

public abstract class AbstractTreeNode implements TreeNode {

  private Vector _kids;         // Child nodes.
  private TreeNode _parent;     // Parent node.

  /** Appends a new child node. */
  public void add(TreeNode node) {
    // The parent link is set before the node is stored, so the new child already points back here
    // when it appears in the list.
    node.parent(this);
    kids().addElement(node);
  }

  /** Replaces a child node. */
  public void add(TreeNode node, int index) {
    node.parent(this);
    // This overwrites an existing slot, so index must be below numberOfChildren(). Nothing is
    // appended.
    kids().setElementAt(node, index);
  }

  /** Retrieves the child node at a given index. */
  public TreeNode child(int index) {
    // A node that never had children answers null here instead of throwing.
    if (_kids == null)
      return null;
    else
      return (TreeNode)_kids.elementAt(index);
  }

  /** Provides a vector of child nodes. Constructs the vector if necessary. */
  public Vector kids() {
    // The list is built lazily with capacity 1, so leaf nodes carry no vector until first needed.
    if (_kids == null)
      _kids = new Vector(1);
    return _kids;
  }

  /** Returns the number of child nodes. */
  public int numberOfChildren() {
    return _kids == null ? 0 : _kids.size();
  }

  /** Returns the parent node. */
  public TreeNode parent() {
    return _parent;
  }

  /** Sets the parent of the node. */
  public void parent(TreeNode node) {
    _parent = node;
  }

  /** Removes a child node. */
  public void remove(TreeNode node) {
    kids().removeElement(node);
  }
}
