/*
 * Renders each node of a JTree built from DefaultMutableTreeNode objects, using one reused label.
 * Selected rows show white on black; other rows show black on the tree's background. The text
 * comes from the node's user object: the short name for packages and classes, toString for
 * messages, and empty text for anything else.
 */
package torrerio.mapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JPackage;

/**
 * Cell renderer for a package tree
 */
public class PackageTreeCellRenderer extends JLabel 
    implements TreeCellRenderer {

  public PackageTreeCellRenderer() {
  }

  public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

    // All settings are reapplied on every call, because the same label instance is returned for
    // every row.
    setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
    // Opaque, so the background colour set below is actually painted.
    setOpaque(true);
    if(sel) {
      setForeground(Color.white);
      setBackground(Color.black);
    } else {
      setForeground(Color.black);
      setBackground(tree.getBackground());
    }
    String text = "";
    // Expects every node value to be a DefaultMutableTreeNode.
    Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
    if(userObject instanceof JPackage){
      text = ((JPackage)userObject).shortName();
    }else if(userObject instanceof JClass){
      text = ((JClass)userObject).shortName();
    }else if(userObject instanceof JMessage){
      text = ((JMessage)userObject).toString();
    }
    setText(text);
    return this;
  }
}
