package torrerio.views;

import torrerio.data.DataAdapter;

/**
 * A column specification for the table view.
 */
public class TableViewColumnDescription {

    // Attribute
    protected DataAdapter _adapter;
    /**
     * Attribute index as understood by _adapter.
     */
    protected int _attribute;

    // Configuration
    protected boolean _showPercentOfBase;
    protected boolean _showPercentOfTotal;
    /**
     * The cell renderer reads these flags: showBar draws a bar instead of text, and colorBySlice
     * colors that bar or text by the row's filter color.
     */
    protected boolean _showBar;
    protected boolean _colorBySlice;

    /**
     * Constructor.
     */
    public TableViewColumnDescription(
        DataAdapter adapter,
        int attribute,
        boolean showBar,
        boolean showPercentOfBase,
        boolean showPercentOfTotal,
        boolean colorBySlice) {
        // showBar comes before the two percent flags in the parameter list, unlike the field
        // order.
        _adapter = adapter;
        _attribute = attribute;
        _showBar = showBar;
        _showPercentOfBase = showPercentOfBase;
        _showPercentOfTotal = showPercentOfTotal;
        _colorBySlice = colorBySlice;
    }

    /**
     * Return the data adapter.
     */
    public DataAdapter adapter() {
        return _adapter;
    }

    /**
     * The attribute displayed by this column.
     */
    public int attribute() {
        return _attribute;
    }

    /**
     * Return a clone.
     */
    public Object clone() {
        // Builds a new instance instead of calling super.clone, so a subclass would get a plain
        // TableViewColumnDescription back. The adapter reference is shared.
        return new TableViewColumnDescription(
            _adapter,
            _attribute, 
            _showBar, 
            _showPercentOfBase, 
            _showPercentOfTotal, 
            _colorBySlice);
    }

    /** 
     * Should histogram bars be painted using slice colors, or the default color.
     */
    public boolean colorBySlice() {
        return _colorBySlice;
    }

    /**
     * Change the attribute that this column represents.
     */
    public void setAttribute(int attribute) {
        // Changes only this description; nothing is rebuilt here.
        _attribute = attribute;
    }

    /**
     * Set if histogram bars be painted using slice colors, or the default color.
     */
    public void setColorBySlice(boolean colorBySlice) {
        _colorBySlice = colorBySlice;
    }

    /**
     * Set if the table should show percentage bars.
     */
    public void setShowBar(boolean showBar) {
        _showBar = showBar;
    }

    /**
     * Set if the table should show percentage of base.
     */
    public void setShowPercentOfBase(boolean b) {
        _showPercentOfBase = b;
    }

    /**
     * Set if the table should show percentage of total.
     */
    public void setShowPercentOfTotal(boolean b) {
        _showPercentOfTotal = b;
    }

    /**
     * Should column show histogram bars.
     */
    public boolean showBar() {
        return _showBar;
    }

    /**
     * Should column show percent-of-base.
     */
    public boolean showPercentOfBase() {
        return _showPercentOfBase;
    }

    /**
     * Should column show percent-of-total.
     */
    public boolean showPercentOfTotal() {
        return _showPercentOfTotal;
    }
}
