package torrerio.data;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;
import torrerio.ui.Workspace;
import torrerio.util.DefaultTreeTableModel;

/**
 * Model for managing data hierarchically.
 */
public class DataTree extends DefaultTreeTableModel
{
    protected final Workspace _workspace;
    protected Transformation _transformation;
    protected final DataAdapter _type;
    protected DataSet _dataSet;
    protected int _sortingColumn;
    protected boolean _ascending;
    protected Vector _columnDescriptions;
    /**
     * Lazily filled caches of Class objects; getColumnClass loads each one on first use through
     * classForName.
     */
    static Class treeTableModelClass;
    static Class doubleClass;


    /**
     * Create a new tree table model.
     */
    public DataTree(Workspace workspace, DataAdapter type, int sortColumn,
            boolean ascending)
    {
        super(new DefaultMutableTreeNode());
        _workspace = workspace;
        _type = type;
        _sortingColumn = sortColumn;
        _ascending = ascending;
        _columnDescriptions = new Vector();
    }

    /**
     * Return true if the column should be sorted in ascending order.
     */
    public boolean ascending()
    {
        return _ascending;
    }

    /**
     * Return the Class of the column at a given index.
     * 
     * @param index
     *            the index of a column
     * @return the Class of the column
     */
    public Class getColumnClass(int index)
    {
        DataTableColumnDescription col;

        col = getColumnDescription(index);
        // The column bound to the adapter's own attribute reports the TreeTableModel class; every
        // other column reports Double or its description's class.
        if (col.attribute() == _type.getThisAttribute()) {
            return treeTableModelClass == null ? (treeTableModelClass = classForName("torrerio.util.TreeTableModel"))
                    : treeTableModelClass;
        }
        else {
            // Percent-of-total columns always hold the Double ratio built in getValueAt, whatever
            // the class of the underlying attribute.
            if (col.percentOfTotal()) {
                return doubleClass == null ? (doubleClass = classForName("java.lang.Double"))
                        : doubleClass;
            }
            else {
                return col.getColumnClass();
            }
        }
    }

    /**
     * Return the number of columns.
     */
    public int getColumnCount()
    {
        return _columnDescriptions.size();
    }

    /**
     * Return the column description for a column.
     * 
     * @param index
     *            the index of a column
     * @return the DataTableColumnDescription for the column
     */
    public DataTableColumnDescription getColumnDescription(int index)
    {
        return (DataTableColumnDescription) _columnDescriptions.elementAt(index);
    }

    /**
     * Return all column descriptions as a Vector.
     * 
     * @return the column descriptions
     * @see torrerio.data.DataTableColumnDescription
     */
    public Vector getColumnDescriptions()
    {
        return _columnDescriptions;
    }

    /**
     * Return the name of the column at a given index.
     * 
     * @param index
     *            the index of a column
     * @return the column's name
     */
    public String getColumnName(int index)
    {
        return getColumnDescription(index).getColumnName();
    }

    /**
     * Return the value at the column index for a node.
     * 
     * @param node
     *            the node
     * @param index
     *            the column index
     * @return the attribute value at the column index for the node
     */
    public Object getValueAt(Object node, int index)
    {
        DataTableColumnDescription col;
        int attribute;
        Object val = null;

        col = getColumnDescription(index);
        attribute = col.attribute();
        try {
            DataTreeNode n = (DataTreeNode) node;
            // Slice-dependent attributes are read against the workspace's base slice. The column's
            // adapter decides slice dependence, but the value is read through this tree's adapter.
            boolean sliceDependent = col.adapter().isColumnSliceDependent(attribute);
            val = sliceDependent ? _type.getValueAt(n.getData(), attribute, _workspace.base())
                    : _type.getValueAt(n.getData(), attribute);
            if (col.percentOfTotal()) {
                DataTreeNode p;
                double ratio;

                // The denominator node is the root for percent-of-root columns and the direct
                // parent otherwise. For example, a node value of 25 under a value of 200 gives
                // 0.125.
                p = (DataTreeNode) (col.percentOfRoot() ? getRoot() : n.getParent());
                // The root has no parent, and in percent-of-root mode it is its own denominator,
                // so it shows 1.0. A zero denominator gives Infinity or NaN from double division,
                // not an exception.
                if (p == null || p == n) {
                    ratio = 1.0;
                }
                else {
                    Object parentVal;

                    parentVal = sliceDependent ? _type.getValueAt(p.getData(),
                            attribute, _workspace.base()) : _type.getValueAt(
                            p.getData(), attribute);
                    // Both values must be Numbers. A non-numeric attribute throws
                    // ClassCastException here, which this method does not catch.
                    ratio = ((Number) val).doubleValue()
                            / ((Number) parentVal).doubleValue();
                }
                val = new Double(ratio);
            }
        }
        catch (QueryEvaluationException e) {
            // On a query failure the error is printed and the cell shows null, so a percent
            // column never holds a raw non-ratio value.
            System.err.println(e);
            val = null;
        }
        return val;
    }

    /**
     * Return true if the column at a given index is numeric.
     * 
     * @param index
     *            the index of a column
     * @return true if the column is numeric
     */
    public boolean isColumnNumeric(int index)
    {
        return _type.isColumnNumeric(getColumnDescription(index).attribute());
    }

    /**
     * Set the attribute of the column at the given index.
     * 
     * @param index
     *            the index of a column
     * @param attribute
     *            the attribute to set
     */
    public void setColumnAttribute(int index, int attribute)
    {
        getColumnDescription(index).setAttribute(attribute);
    }

    /**
     * Set the descriptions for all columns.
     * 
     * @param columnDescriptions
     *            the column descriptions to set
     * @see torrerio.data.DataTableColumnDescription
     */
    public void setColumnDescriptions(Vector columnDescriptions)
    {
        // The Vector is kept by reference and is the same object that getColumnDescriptions hands
        // to child tables.
        _columnDescriptions = columnDescriptions;
    }

    /**
     * Set the name of the column at a given index.
     * 
     * @param index
     *            the index of a column
     * @param name
     *            the new column name
     */
    public void setColumnName(int index, String name)
    {
        getColumnDescription(index).setColumnName(name);
    }

    /**
     * Set the data set for the model.
     * 
     * @param dataSet
     *            a DataSet
     */
    public void setDataSet(DataSet dataSet)
    {
        _dataSet = dataSet;
        // Changing the data set, transformation or sort rebuilds the tree from a new root, so
        // previously expanded nodes are dropped.
        updateContent();
    }

    /**
     * Set the transformation of the data set.
     * 
     * @param t
     *            a Transformation
     */
    public void setTransformation(Transformation t)
    {
        _transformation = t;
        updateContent();
    }

    /**
     * Sort the table by the given column and sort direction.
     * 
     * @param column
     *            the index of the column on which to sort
     * @param ascending
     *            true if the sort should be in ascending order
     */
    public void sortByColumn(int column, boolean ascending)
    {
        _sortingColumn = column;
        _ascending = ascending;
        updateContent();
    }

    /**
     * Return the index of the sorting column.
     */
    public int sortingColumn()
    {
        return _sortingColumn;
    }

    /**
     * Return the transformation on the data for the model.
     */
    public Transformation transformation()
    {
        return _transformation;
    }

    /**
     * Transform the data and insert it into the model.
     */
    protected void updateContent()
    {
        Data data;

        // The data set is cast to this tree's adapter in the base slice, and only its first object
        // becomes the root.
        data = Cast.cast(_dataSet, _workspace.base(), _type).getObject(0);
        // The root's children are not built here; DataTreeNode.ensureExpanded creates them on
        // demand.
        setRoot(new DataTreeNode(this, data));
    }

    /**
     * Update the displayed data in the model.
     */
    protected void updateDisplay()
    {
        reload();
    }

    /**
     * Return the workspace.
     */
    public Workspace workspace()
    {
        return _workspace;
    }

    /**
     * Load a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        Class cls;

        try {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so callers need no checked exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }
}
