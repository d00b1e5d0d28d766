package torrerio.data;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node in a DataTree.
 */
public class DataTreeNode extends DefaultMutableTreeNode
{
    protected DataTree _model;
    protected DataTable _children;
    /**
     * the data at this node.
     */
    protected Data _data;

    /**
     * Create a new DataTreeNode.
     */
    public DataTreeNode(DataTree model, Data data)
    {
        super();
        _model = model;
        _data = data;
        _children = null;
    }

    /**
     * Expand the node.
     */
    public void ensureExpanded()
    {
        // Children are built once. A non-null _children marks the node as expanded, so later sort
        // or transformation changes reach the tree only through the new root that DataTree builds.
        if (_children == null) {
            DataSet dataSet;

            // Children come from applying the model's transformation to this node's single datum
            // in the base slice.
            dataSet = _model.transformation().transform(new DataSet(_data), _model.workspace().base());
            _children = new DataTable(_data.adapter());
            _children.setColumns(_model.getColumnDescriptions());
            Vector sortingColumns = new Vector(1);
            sortingColumns.addElement(new Integer(_model.sortingColumn()));
            _children.setSortingColumns(sortingColumns);
            _children.setAscending(_model.ascending());
            _children.setDataSet(dataSet);
            // Child nodes are inserted in the child table's row order, so child i matches row i of
            // _children.
            for (int i = 0, len = _children.getRowCount(); i < len; i++) {
                DataTreeNode child;

                child = new DataTreeNode(_model, _children.getObject(i));
                _model.insertNodeInto(child, this, i);
            }
        }
        else {
            return;
        }
    }

    /**
     * Return the number of children, expanding the node first.
     *
     * @return the number of children
     */
    public int getChildCount()
    {
        // Asking for the count expands the node, which makes the tree load children lazily.
        ensureExpanded();
        return _children.getRowCount();
    }

    /**
     * Return the data at this node.
     */
    public Data getData()
    {
        return _data;
    }

    /**
     * Return a string representation of the node.
     */
    public String toString()
    {
        return _data.toString();
    }
}
