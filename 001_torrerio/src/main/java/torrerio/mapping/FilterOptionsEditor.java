/*
 * A panel of checkboxes that edits how a Slice decides which method invocations it includes.
 * createGUI reads the slice's current options to set each box's starting state. apply writes the
 * boxes back to the options, and clear unticks them without touching the slice. stateChanged keeps
 * the object-class and method-class boxes from both being ticked.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torrerio.data.Slice;

public
class FilterOptionsEditor extends JPanel implements ChangeListener
{
    /**
     * The slice whose options are shown. They are read once at construction and written only by
     * apply.
     */
    protected Slice _slice;
    protected JCheckBox _includeCallers;
    protected JCheckBox _includeCallees;
    protected JCheckBox _filterObjectsBasedOnClass;
    protected JCheckBox _filterMethodsBasedOnClass;
    protected JCheckBox _filterInvocationsBasedOnObjectClass;
    protected JCheckBox _filterInvocationsBasedOnMethodClass;

    /**
     * Title of the bordered group that holds all the checkboxes.
     */
    protected static final String FILTER_INVOCATIONS = "Customize which method invocations are to be included in the slice";
    protected static final String INCLUDE_CALLEES = "Include callees";
    protected static final String INCLUDE_CALLERS = "Include callers";
    protected static final String FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS = "Include a method invocation based on its target object's class"; 
    protected static final String FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS = "Include a method invocation based on its method's class";
    protected static final String INCLUDE_CALLEES_TOOLTIP = "Add in all method invocations directly or indirectly called by invocations in the slice";
    protected static final String INCLUDE_CALLERS_TOOLTIP = "Add in all method invocations that directly or indirectly call the invocations in the slice";
    /**
     * Tooltip texts, shown on hover for each checkbox in the group.
     */
    protected static final String FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS_TOOLTIP = "If the slice is based on classes (or packages), then include calls to objects of these classes"; 
    protected static final String FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS_TOOLTIP = "If the slice is based on classes (or packages), then include calls to methods implemented in these classes";

public
FilterOptionsEditor(Slice slice)
{
    super();
    _slice = slice;
    createGUI();
}
/**
 * Copies all four visible checkboxes into the slice's options. Until this is called, toggling a
 * box leaves the slice unchanged.
 */
public void
apply()
{
    _slice.options().setIncludeCallees(_includeCallees.isSelected());
    _slice.options().setIncludeCallers(_includeCallers.isSelected());
    _slice.options().setFilterInvocationsBasedOnObjectClass(_filterInvocationsBasedOnObjectClass.isSelected());
    _slice.options().setFilterInvocationsBasedOnMethodClass(_filterInvocationsBasedOnMethodClass.isSelected());

}
/**
 * Resets the boxes only. The slice keeps its options until apply runs, and the two class-based
 * boxes are reset only if they exist.
 */
public void
clear()
{
    _includeCallers.setSelected(false);
    _includeCallees.setSelected(false);
    if (_filterObjectsBasedOnClass != null)
	{
	    _filterObjectsBasedOnClass.setSelected(false);
	}
    if (_filterMethodsBasedOnClass != null)
	{
	    _filterMethodsBasedOnClass.setSelected(false);
	}
    _filterInvocationsBasedOnObjectClass.setSelected(false);
    _filterInvocationsBasedOnMethodClass.setSelected(false);
}
/**
 * Builds a titled group inside a vertical box panel set in the centre of a BorderLayout. Each box
 * starts from the matching option value.
 */
public void
createGUI()
{
    setLayout(new BorderLayout());
    {
	JPanel content = new JPanel();
	content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
	add(content, BorderLayout.CENTER);
	{
	    JPanel filterInvocations = new JPanel();
	    // Zero rows and one column lets the grid grow by one row for each checkbox added.
	    filterInvocations.setLayout(new GridLayout(0, 1));
	    filterInvocations.setBorder(BorderFactory.createTitledBorder(FILTER_INVOCATIONS));
	    content.add(filterInvocations);

	    _includeCallees = new JCheckBox(INCLUDE_CALLEES, _slice.options().includeCallees());
	    _includeCallers = new JCheckBox(INCLUDE_CALLERS, _slice.options().includeCallers());
	    filterInvocations.add(_includeCallees);
	    filterInvocations.add(_includeCallers);
	    _filterInvocationsBasedOnObjectClass = new JCheckBox(FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS, _slice.options().filterInvocationsBasedOnObjectClass());
	    _filterInvocationsBasedOnMethodClass = new JCheckBox(FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS, _slice.options().filterInvocationsBasedOnMethodClass());
	    // Only these two boxes get a listener, because they are the only pair that must stay
	    // mutually exclusive.
	    _filterInvocationsBasedOnObjectClass.addChangeListener(this);
	    _filterInvocationsBasedOnMethodClass.addChangeListener(this);
	    filterInvocations.add(_filterInvocationsBasedOnObjectClass);
	    filterInvocations.add(_filterInvocationsBasedOnMethodClass);

	    _includeCallees.setToolTipText(INCLUDE_CALLEES_TOOLTIP);
	    _includeCallers.setToolTipText(INCLUDE_CALLERS_TOOLTIP);
	    _filterInvocationsBasedOnObjectClass.setToolTipText(FILTER_INVOCATIONS_BASED_ON_OBJECT_CLASS_TOOLTIP);
	    _filterInvocationsBasedOnMethodClass.setToolTipText(FILTER_INVOCATIONS_BASED_ON_METHOD_CLASS_TOOLTIP);
	}
    }
}
/**
 * Turning one box off from here sends that box its own ChangeEvent. It is then unselected, so
 * neither check matches and the changes do not loop.
 */
public void
stateChanged(ChangeEvent e)
{
    Object  o = e.getSource();
    // an invocation can be included in the slice either because of its method or because of its object
    // but not both.
    if (o == _filterInvocationsBasedOnObjectClass && _filterInvocationsBasedOnObjectClass.isSelected())
	{
	    _filterInvocationsBasedOnMethodClass.setSelected(false);
	}
    if (o == _filterInvocationsBasedOnMethodClass && _filterInvocationsBasedOnMethodClass.isSelected())
	{
	    _filterInvocationsBasedOnObjectClass.setSelected(false);
	}
}
}
