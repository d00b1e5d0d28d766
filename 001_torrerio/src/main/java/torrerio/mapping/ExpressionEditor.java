/*
 * Builds a one-row Swing editor for a single query condition: an attribute combo, an operator
 * combo chosen by that column's class, and value widgets chosen by the operator. Picking an
 * attribute rebuilds the operator and value widgets, and picking an operator rebuilds only the
 * values, all through itemStateChanged. apply reads the widgets back into the Expression, creating
 * it against the given Query if none was passed in. setState goes the other way and loads an
 * Expression's attribute, operator and values into the widgets. Nested WHERE conditions are edited
 * by an embedded QueryEditor for the referenced type.
 */
package torrerio.mapping;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import torrerio.data.AbstractDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.Expression;
import torrerio.data.Operator;
import torrerio.data.Query;

public
class ExpressionEditor extends JPanel implements ItemListener
{
    /**
     * Supplies column names and classes; every combo index maps to a column of this adapter.
     */
    DataAdapter _type;
    Expression  _expression;
    /**
     * Item 0 is a blank entry, so selected index minus one is the column index and -1 means no
     * attribute.
     */
    JComboBox   _attribute;
    JComboBox   _operator;
    JComponent  _value1;
    JComponent  _value2;
    JLabel      _betweenLabel;

public
ExpressionEditor(DataAdapter type, Expression e)
{
    _expression = e;
    _type = type;
    setLayout(new FlowLayout(FlowLayout.LEFT));
    initAttribute();
    initOperator();
    initValues();
}
/**
 * Finds the adapter for the type a column points to, so a WHERE sub-query can be edited against
 * it. For a DATASET column the element class is used instead of the column class. The adapter
 * comes from calling the static no-argument method "type" on the class that AbstractDataAdapter
 * maps to, by reflection. Any failure is printed and null is returned.
 */
private DataAdapter adapter(int i)
{
    DataAdapter ada = null;
    Class   c = _type.getColumnClass(i);

    if (c == Expression.DATASET)
	{
	    c = _type.getColumnElementClass(i);
	}
    try
	{
	    ada = (DataAdapter)AbstractDataAdapter.adapterClass(c).getMethod("type", null).invoke(null, null);
	}
    catch (Exception ex)
	{
	    System.err.println(ex);
	}
    return ada;
}
/**
 * Copies the widget state into the expression. New text is parsed when this runs, so a non-numeric
 * entry in an integer or long field throws NumberFormatException out of apply.
 */
public void
apply(Query query) throws QuerySpecificationException
{
    if (_expression == null)
	{
	    _expression = new Expression(query, _type);
	}
    // For example, with "" at index 0, choosing the third entry gives index 2 - 1 = 1, the second
    // column.
    int index = _attribute.getSelectedIndex() - 1;
    if (index >= 0)
	{
	    _expression.setAttribute(index);
	    Operator operator = (_operator == null)?null:(Operator)_operator.getSelectedItem();
	    _expression.setOperator(operator);
	    Class   c = _type.getColumnClass(index);
	    // IN is tested before the column class because numeric and string columns use a
	    // ValuesEditor for IN, not a text field. An empty list is stored as null.
	    if (operator == Operator.IN)
		{
		    ValuesEditor    editor = (ValuesEditor)_value1;
		    editor.apply();
		    Vector  v = editor.values();
		    _expression.setValue1((v == null || v.size() == 0)?null:v);
		}
	    else if (c == Expression.INTEGER)
		{
		    String  str = ((JTextField)_value1).getText();
		    // A blank field stores null rather than failing to parse.
		    _expression.setValue1(str.equals("")?null:new Integer(str));
		    if (operator == Operator.BETWEEN)
			{
			    str = ((JTextField)_value2).getText();
			    _expression.setValue2(str.equals("")?null:new Integer(str));
			}
		}
	    else if (c == Expression.LONG)
		{
		    String  str = ((JTextField)_value1).getText();
		    _expression.setValue1(str.equals("")?null:new Long(str));
		    if (operator == Operator.BETWEEN)
			{
			    str = ((JTextField)_value2).getText();
			    _expression.setValue2(str.equals("")?null:new Long(((JTextField)_value2).getText()));
			}
		}
	    else if (c == Expression.STRING)
		{
		    String  str = ((JTextField)_value1).getText();
		    _expression.setValue1(str.equals("")?null:str);
		}
	    else if (operator == Operator.WHERE)
		{
		    QueryEditor qe = (QueryEditor)_value1;
		    qe.apply();
		    Query   q = qe.query();
		    // Links the sub-query to the enclosing query before storing it as the value.
		    q.setParent(query);
		    _expression.setValue1(q);
		}
	    else
		{
		    _expression.setValue1(null);
		}
	    // Only BETWEEN keeps a second value, so a value left over from an earlier BETWEEN is
	    // cleared here.
	    if (operator != Operator.BETWEEN)
		{
		    _expression.setValue2(null);
		}
	}
    else
	{
	    // Nothing selected resets the whole expression to an empty condition.
	    _expression.setAttribute(Expression.NULL_ATTRIBUTE);
	    _expression.setOperator(null);
	    _expression.setValue1(null);
	    _expression.setValue2(null);
	}
}
public Expression
expression()
{
    return _expression;
}
/**
 * Item 0 is always blank, so a new editor starts with no attribute, no operator combo and no
 * values.
 */
protected void
initAttribute()
{
    _attribute = new JComboBox();
    _attribute.addItem("");
    for (int i = 0; i < _type.getColumnCount(); i++)
	{
	    _attribute.addItem(_type.getColumnName(i));
	}
    _attribute.addItemListener(this);
    add(_attribute);
    revalidate();
}
/**
 * Replaces the operator combo to suit the selected column's class. No attribute and boolean
 * columns leave _operator null. A column class outside the listed groups still gets a combo, but
 * it is empty.
 */
protected void
initOperator()
{
    Class   attributeClass = null;
    int     index = _attribute.getSelectedIndex() - 1;

    if (index >= 0)
	{
	    attributeClass = _type.getColumnClass(index);
	}
    if (_operator != null)
	{
	    remove(_operator);
	}
    if (attributeClass != null && attributeClass != Expression.BOOLEAN)
	{
	    _operator = new JComboBox();
	    // The first item added becomes the default selection, so numeric and string columns start
	    // on EQ and object-like columns start on IN.
	    if (attributeClass == Expression.INTEGER || attributeClass == Expression.LONG)
		{
		    _operator.addItem(Operator.EQ);
		    _operator.addItem(Operator.GT);
		    _operator.addItem(Operator.LT);
		    _operator.addItem(Operator.GE);
		    _operator.addItem(Operator.LE);
		    _operator.addItem(Operator.NE);
		    _operator.addItem(Operator.BETWEEN);
		    _operator.addItem(Operator.IN);
		}
	    else if (attributeClass == Expression.STRING)
		{
		    _operator.addItem(Operator.EQ);
		    _operator.addItem(Operator.CONTAINS);
		    _operator.addItem(Operator.IN);
		}
	    else if (attributeClass == Expression.JOBJECT || attributeClass == Expression.JCLASS || attributeClass == Expression.JMESSAGE ||
		    attributeClass == Expression.JTHREAD || attributeClass == Expression.INVOCATION || attributeClass == Expression.JPACKAGE ||
		    attributeClass == Expression.DATASET)
		{
		    _operator.addItem(Operator.IN);
		    _operator.addItem(Operator.WHERE);
		    _operator.addItem(Operator.ISNULL);
		}
	    add(_operator);
	    _operator.addItemListener(this);
	}
    else
	{
	    _operator = null;
	}
    revalidate();
}
/**
 * Removes any old value widgets and label, then builds new ones for the current attribute and
 * operator. With no operator combo, nothing is added.
 */
protected void
initValues()
{
    if (_value1 != null)
	{
	    remove(_value1);
	    _value1 = null;
	}
    if (_value2 != null)
	{
	    remove(_value2);
	    _value2 = null;
	}
    if (_betweenLabel != null)
	{
	    remove(_betweenLabel);
	    _betweenLabel = null;
	}
    if (_operator != null)
	{
	    Operator    operator = (Operator)_operator.getSelectedItem();
	    Class   attributeClass = null;
	    int     index = _attribute.getSelectedIndex() - 1;
	    if (index >= 0)
		{
		    attributeClass = _type.getColumnClass(index);
		}
	    if (attributeClass == null || attributeClass == Expression.BOOLEAN)
		{
		    // No values
		}
	    else if ((attributeClass == Expression.INTEGER || attributeClass == Expression.LONG ||
		    attributeClass == Expression.STRING) && operator != Operator.IN)
		{
		    _value1 = new JTextField(12);
		    add(_value1);
		    if (operator == Operator.BETWEEN)
			{
			    _betweenLabel = new JLabel("and");
			    add(_betweenLabel);
			    _value2 = new JTextField(12);
			    add(_value2);
			}
		}
	    else if (operator == Operator.IN)
		{
		    // IN gets a list editor for the column's values, whatever the column class.
		    _value1 = ValuesEditor.create(_type, index, null);
		    add(_value1);
		}
	    else if (operator == Operator.WHERE)
		{
		    DataAdapter ada = adapter(index);
		    // The sub-query starts empty and is edited against the referenced type's adapter.
		    _value1 = new QueryEditor(ada, null);
		    _value1.setBorder(BorderFactory.createLineBorder(Color.black));
		    add(_value1);
		}
	}
    revalidate();
}
/**
 * Swing sends a deselect and a select event for one change, so a rebuild can run twice. Each run
 * reads the current selection, so the final widgets are the same.
 */
public void
itemStateChanged(ItemEvent e)
{
    Object  o = e.getSource();
    if (o == _attribute)
	{
	    initOperator();
	    initValues();
	}
    else if (o == _operator)
	{
	    initValues();
	}
    else if (o == _value1 || o == _value2)
	{
	}
}
public void
setExpression(Expression e)
{
    _expression = e;
}
/**
 * Selecting the attribute and operator can fire itemStateChanged, but initOperator and initValues
 * are also called directly. The typed casts below depend on the value widgets those calls just
 * built.
 */
protected void
setState()
{
    if (_expression != null)
	{
	    _attribute.setSelectedIndex(_expression.attribute() + 1);
	    initOperator();
	    Operator    operator = _expression.operator();
	    if (operator != null)
		{
		    _operator.setSelectedItem(_expression.operator());
		    initValues();
		    if (operator == Operator.EQ || operator == Operator.GT || operator == Operator.LT ||
			    operator == Operator.NE || operator == Operator.LE || operator == Operator.GE ||
			    operator == Operator.BETWEEN || operator == Operator.CONTAINS)
			{
			    ((JTextField)_value1).setText(_expression.value1() == null?"":_expression.value1().toString());
			}
		    else if (operator == Operator.IN)
			{
			    // A null IN value leaves the list editor empty instead of being cast.
			    if (_expression.value1() != null)
				{
				    ((ValuesEditor)_value1).setValues((Vector)_expression.value1());
				}
			}
		    else if (operator == Operator.WHERE)
			{
			    ((QueryEditor)_value1).setQuery((Query)_expression.value1());
			}
		    // BETWEEN fills both fields. Its lower bound was already written into _value1 above.
		    if (operator == Operator.BETWEEN)
			{
			    ((JTextField)_value2).setText(_expression.value2() == null?"":_expression.value2().toString());
			}
		}
	}
}
}
