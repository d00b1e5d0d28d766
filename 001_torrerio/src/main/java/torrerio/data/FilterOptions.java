package torrerio.data;

/**
 * Options for set-oriented slice filters.
 */
public class FilterOptions
{
    protected boolean _includeCallees;
    protected boolean _includeCallers;
    protected boolean _filterInvocationsBasedOnObjectClass;
    protected boolean _filterInvocationsBasedOnMethodClass;

    /**
     * Create a new FilterOptions object.
     */
    public FilterOptions()
    {
        // All four flags start out false.
        clear();
    }

    /**
     * Reset fields to default values.
     */
    public void clear()
    {
        _includeCallees = false;
        _includeCallers = false;
        _filterInvocationsBasedOnObjectClass = false;
        _filterInvocationsBasedOnMethodClass = false;
    }

    /**
     * Return a copy of the filter options.
     */
    public FilterOptions copy()
    {
        FilterOptions newFo;

        newFo = new FilterOptions();
        newFo._includeCallees = _includeCallees;
        newFo._includeCallers = _includeCallers;
        newFo._filterInvocationsBasedOnObjectClass = _filterInvocationsBasedOnObjectClass;
        newFo._filterInvocationsBasedOnMethodClass = _filterInvocationsBasedOnMethodClass;
        return newFo;
    }

    /**
     * Return true if this FilterOptions object equals another.
     */
    public boolean equals(Object other)
    {
        FilterOptions otherFo;

        // The argument is cast without a type check, so an object that is not a FilterOptions
        // throws ClassCastException and null throws NullPointerException.
        otherFo = (FilterOptions) other;
        return otherFo._includeCallees == _includeCallees
                && otherFo._includeCallers == _includeCallers
                && otherFo._filterInvocationsBasedOnObjectClass == _filterInvocationsBasedOnObjectClass
                && otherFo._filterInvocationsBasedOnMethodClass == _filterInvocationsBasedOnMethodClass;
    }

    /**
     * Return true if invocations should be filtered based on method class.
     */
    public boolean filterInvocationsBasedOnMethodClass()
    {
        return _filterInvocationsBasedOnMethodClass;
    }

    /**
     * Return true if invocations should be filtered based on object class.
     */
    public boolean filterInvocationsBasedOnObjectClass()
    {
        return _filterInvocationsBasedOnObjectClass;
    }

    /**
     * Return true if included objects require traversal to their direct calling descendents.
     */
    public boolean includeCallees()
    {
        return _includeCallees;
    }

    /**
     * Return true if included objects require traversal to their direct callers.
     */
    public boolean includeCallers()
    {
        return _includeCallers;
    }

    /**
     * Set the invocation filter to reflect invocations based on method class.
     */
    public void setFilterInvocationsBasedOnMethodClass(boolean b)
    {
        _filterInvocationsBasedOnMethodClass = b;
    }

    /**
     * Set the invocation filter to reflect invocations based on object class.
     */
    public void setFilterInvocationsBasedOnObjectClass(boolean b)
    {
        _filterInvocationsBasedOnObjectClass = b;
    }

    /**
     * Set whether included objects require traversal to their direct calling descendants.
     */
    public void setIncludeCallees(boolean b)
    {
        _includeCallees = b;
    }

    /**
     * Set whether included objects require traversal to their direct callers.
     */
    public void setIncludeCallers(boolean b)
    {
        _includeCallers = b;
    }

    /**
     * Return a String representation of the FilterOptions object.
     */
    public String toString()
    {
        String s;

        // Each set flag adds its phrase followed by a space, so any non-empty result ends with a
        // space. With callees and callers set, the result is "include callees include callers ".
        s = "";
        if (_includeCallees) {
            s += "include callees ";
        }
        if (_includeCallers) {
            s += "include callers ";
        }
        if (_filterInvocationsBasedOnObjectClass) {
            s += "filter invocations based on object class ";
        }
        if (_filterInvocationsBasedOnMethodClass) {
            s += "filter invocations based on method class ";
        }
        return s;
    }
}
