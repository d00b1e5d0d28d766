/*
 * Shows a tree as one column of a table. A single JTree paints that column and also serves as its
 * editor. The table and the tree share one selection model, so selecting a row in either one marks
 * it in both. For each cell the tree is stretched to the table's full height and its painting is
 * shifted up by the row offset, so the cell shows that row of the tree. Columns whose model class
 * is TreeTableModel get this renderer and editor.
 */
package torrerio.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

import torrerio.util.TreeTableModel;
import torrerio.util.TreeTableModelAdapter;

public class JTreeTable extends JTable
{
    // A subclass of JTree, used to delegate all but paint().
    protected TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treetablemodel)
    {
        super();
        tree = new TreeTableCellRenderer(treetablemodel);
        // The adapter joins the tree-table model with the tree, so table rows follow the tree's
        // expanded rows.
        super.setModel(new TreeTableModelAdapter(treetablemodel, tree));
        // Inside the anonymous subclass, setSelectionModel is the table's method. The table takes
        // the tree selection model's list model, so both share one selection.
        tree.setSelectionModel(
            new DefaultTreeSelectionModel()
            {
            {
                setSelectionModel(super.listSelectionModel);
            }
            });
        // Matching row heights keeps tree rows lined up with table rows.
        tree.setRowHeight(getRowHeight());
        setDefaultRenderer(treeTableModelClass == null ? treeTableModelClass() : treeTableModelClass, tree);
        setDefaultEditor(treeTableModelClass == null ? treeTableModelClass() : treeTableModelClass, new TreeTableCellEditor());
    }

    public int getEditingRow()
    {
        // While the tree column is being edited, no editing row is reported.
        return getColumnClass(editingColumn) == (treeTableModelClass == null ? treeTableModelClass() : treeTableModelClass) ? -1 : editingRow;
    }

    public String getToolTipText(MouseEvent mouseevent)
    {
        Point point = mouseevent.getPoint();
        int col = columnAtPoint(point);
        // The view column is mapped to its model index, so the tree column is still found after
        // columns are reordered.
        int colmodel = convertColumnIndexToModel(col);
        boolean isTreeColumn = getModel().getColumnClass(colmodel) == (treeTableModelClass == null ? treeTableModelClass() : treeTableModelClass);
        if (isTreeColumn) {
            return tree.getToolTipText(mouseevent);
        } else {
            return super.getToolTipText(mouseevent);
        }
    }

    public JTree getTree()
    {
        return tree;
    }

    public void setLeftChildIndent(int i)
    {
        ((BasicTreeUI)tree.getUI()).setLeftChildIndent(i);
    }

    public void setRightChildIndent(int i)
    {
        ((BasicTreeUI)tree.getUI()).setRightChildIndent(i);
    }

    static Class treeTableModelClass;

    static Class treeTableModelClass() {
        return treeTableModelClass == null ? (treeTableModelClass = loadClass("torrerio.util.TreeTableModel")) : treeTableModelClass;
    }

    static Class loadClass(String s) {
        try {
            return java.lang.Class.forName(s);
        } catch (java.lang.ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * TreeTableCellRenderer is a simple extension to JTree that maps rows to
     * the visible column in a JTreeTable.
     */

    public class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        protected int visibleRow;

        public TreeTableCellRenderer(TreeModel treemodel)
        {
            super(treemodel);
        }

        public void setBounds(int i, int j, int k, int l)
        {
            // The x position and width are kept, but the tree always starts at the top and spans
            // the whole table height.
            super.setBounds(i, 0, k, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g)
        {
            // Painting is shifted up by the row's offset. Example: row 3 with height 16 moves up
            // 48 pixels, so the fourth tree row fills the cell.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable jtable, Object obj,
                boolean flag, boolean flag1, int row, int col)
        {
            // The flag is the selected state and sets the background colour. The row is stored for
            // the next paint.
            if (flag) {
                setBackground(jtable.getSelectionBackground());
            } else {
                setBackground(jtable.getBackground());
            }
            visibleRow = row;
            return this;
        }
    }


    /**
     * TreeTableCellEditor implements a cell editor that contains a tree.
     */

    public class TreeTableCellEditor extends AbstractCellEditor
    implements TableCellEditor
    {
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int r, int c)
        {
            // The tree itself is the editor, so clicks in the tree column reach the tree.
            return JTreeTable.this.tree;
        }

        public boolean shouldSelectCell(EventObject event) {
            return false;
        }

        /**
         * Editing always ends as cancelled and returns true, so no value is written back to the
         * model.
         */
        public boolean stopCellEditing() {
            fireEditingCanceled();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public Object getCellEditorValue() {
            return null;
        }
    }
}
