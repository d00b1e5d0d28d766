/*
 * Draws each node of the classification tree as plain text: adapter nodes show the adapter's
 * plural name, and values-editor nodes show the name of their column. A single label is reused for
 * every cell and recoloured on each call.
 */
package torrerio.mapping;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import torrerio.data.DataAdapter;

/**
 * CLASSIFICATION TREE CELL RENDERER WIDGET
 * ----------------------------------------
 *
 * Inherits from: DefaultTreeCellRenderer
 *
 * Syntax:  <renderer> = new ClassificationTreeCellRenderer(editor)
 *
 * Implements the rendering of the filter tree on the left side of
 * the ClassificationEditor.
 *
 */

public class ClassificationTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
	protected ClassificationEditor _editor;

public ClassificationTreeCellRenderer(ClassificationEditor editor) {
	_editor = editor;
}
public Component getTreeCellRendererComponent(
		JTree tree, Object value, boolean isSelected, boolean expanded,
		boolean leaf, int row, boolean hasFocus) {
	setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
	setOpaque(true);
	// Selected cells are white on black, and the others are black on the tree's background; the
	// label is made opaque so that this background is painted.
	if (isSelected) {
		setForeground(Color.white);
		setBackground(Color.black);
	} else {
		setForeground(Color.black);
		setBackground(tree.getBackground());
	}
	// Any other user object, such as the root's string, gets empty text.
	String text = "";
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	Object o = node.getUserObject();
	if (o instanceof DataAdapter) {
		text = ((DataAdapter) o).pluralName();
	} else if (o instanceof ValuesEditor) {
		ValuesEditor editor = (ValuesEditor) o;
		text = editor.adapter().getColumnName(editor.attribute());
	}
	setText(text);
	return this;
}
}
