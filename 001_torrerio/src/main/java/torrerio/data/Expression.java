package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Expression instances represent basic predicates for filtering data. Expressions contain a left-hand operand
 * (<span class="style0">attribute</span>), a comparison operator string (
 * <span class="style0">operator</span>), and a right-hand operand (
 * <span class="style0">value</span>), e.g.
 * <ul>
 *
 * <li><span class="style0">methodName</span> = <span class="style1">"main"</span></li>
 *
 * <li><span class="style0">invocationTime time </span>&gt; <span class="style1">10:30:20.000</span></li>
 *
 * <li><span class="style0">objectLifeTime</span> &gt; <span class="style1">10000</span></li>
 *
 * <li><span class="style0">instancesConstructed</span> &gt; <span class="style1">50</span></li>
 *
 * </ul>
 *
 * @see Operator
 */
public class Expression implements Predicate
{
    /**
     * Marks an expression with no attribute set; such an expression never validates.
     */
    public static final int NULL_ATTRIBUTE = -1;
    
    protected Query _query;
    protected DataAdapter _type;
    protected boolean _isValid;

    protected int _attribute;
    protected Class _attributeClass;
    protected boolean _attributeIsReference;
    protected Operator _operator;
    protected Object _value1;
    protected Object _value2;

    /**
     * A Class object representing the Boolean type.
     */
    public static Class BOOLEAN;
    /**
     * A Class object representing the Integer type.
     */
    public static Class INTEGER;
    /**
     * A Class object representing the Long type.
     */
    public static Class LONG;
    /**
     * A Class object representing the String type.
     */
    public static Class STRING;
    /**
     * A Class object representing the DataSet type.
     */
    public static Class DATASET;
    /**
     * A Class object representing the JObject type.
     */
    public static Class JOBJECT;
    /**
     * A Class object representing the JClass type.
     */
    public static Class JCLASS;
    /**
     * A Class object representing the JMessage type.
     */
    public static Class JMESSAGE;
    /**
     * A Class object representing the JThread type.
     */
    public static Class JTHREAD;
    /**
     * A Class object representing the StdInvocation type.
     */
    public static Class INVOCATION;
    /**
     * A Class object representing the JPackage type.
     */
    public static Class JPACKAGE;
    /**
     * A Class object representing the Burst type.
     */
    public static Class BURST;

    static {
        // The class constants load once, when this class is initialised. If one load fails, the
        // error is printed, and that constant and every later one stay null.
        init();
    }

    /**
     * Create a new Expression instance.
     */
    public Expression(Query query, DataAdapter type)
    {
        _query = query;
        _type = type;
        // A new expression has no attribute and stays invalid until validate is called.
        _attribute = NULL_ATTRIBUTE;
        _isValid = false;
    }

    /**
     * Create a new Expression instance and specify its attribute, operator, and value.
     */
    public Expression(Query query, DataAdapter type, int attribute,
            Operator operator, Object value1, Object value2)
    {
        // The delegating constructor must run first, because setAttribute reads the column class
        // through _type.
        this(query, type);
        setAttribute(attribute);
        setOperator(operator);
        setValue1(value1);
        setValue2(value2);
    }

    /**
     * Return the attribute.
     */
    public int attribute()
    {
        return _attribute;
    }

    /**
     * Return a copy of this predicate, sharing references for immutable objects (but deep-copying objects that may have
     * variables embedded in them).
     */
    public Predicate copy()
    {
        Expression expression;

        // The copy shares the query, adapter and operator. Only nested queries and Vectors held in
        // the values are duplicated.
        expression = new Expression(_query, _type, _attribute, _operator, copyValue(_value1), copyValue(_value2));
        // Revalidate this expression, since parameter values may have changed.
        validate();
        expression.validate();
        return expression;
    }

    protected Object copyValue(Object value)
    {
        Object valueCopy;

        if (value == null) {
            valueCopy = null;
        }
        else if (value instanceof Query) {
            // Nested queries are copied because they may have variables embedded in them.
            valueCopy = ((Query) value).copy();
        }
        // Vector of integer ids or result data sets.
        else if (value instanceof Vector) {
            Vector elements;
            // A Vector gets a new container holding the same elements, so adding to one Vector
            // does not change the other.
            valueCopy = elements = new Vector();
            for (Enumeration e = ((Vector) value).elements(); e
                    .hasMoreElements();) {
                elements.addElement(e.nextElement());
            }
        }
        else {
            valueCopy = value;
        }
        return valueCopy;
    }

    /**
     * Return true if and only if this predicate is equivalent to the parameter. Basic predicates are equivalent iff
     * their parameter components are equal (see
     * {@link torrerio.data.Expression#equalValues(Object value1, Object value2) equalValues}).
     */
    public boolean equals(Predicate other)
    {
        // The argument is cast to Expression, so any other Predicate throws ClassCastException.
        // The query and adapter are not compared.
        return _attribute == ((Expression) other)._attribute
                && equalValues(_operator, ((Expression) other)._operator)
                && equalValues(_value1, ((Expression) other)._value1)
                && equalValues(_value2, ((Expression) other)._value2);
    }

    /**
     * Check two values for meaningful equality. A <span class="style0">null</span> value is only equal
     * to another <span class="style0">null</span> value. A Vector value is only equal to another value if the vectors
     * are the same length and all their elements are equal. All other values rely on the <span
     * class="style0">equals</span> implementation in their respective classes.
     *
     */
    protected boolean equalValues(Object value1, Object value2)
    {
        if (value1 == null || value2 == null) {
            return value1 == value2;
        }
        else if (value1 instanceof Vector) {
            Vector v1;
            Vector v2;

            v1 = (Vector) value1;
            // When value1 is a Vector, value2 must be one too. Elements are compared with equals,
            // so an element of v1 must not be null.
            v2 = (Vector) value2;
            if (v1.size() != v2.size()) {
                return false;
            }
            for (int i = 0, len = v1.size(); i < len; i++) {
                if (!v1.elementAt(i).equals(v2.elementAt(i))) {
                    return false;
                }
            }
            // Vectors are equivalent.
            return true;
        }
        else {
            return value1.equals(value2);
        }
    }

    /**
     * Return true if and only if this predicate holds for <span class="style0">datum</span>. An invalid
     * (not-yet-set) expression always evaluates as true; a null datum always evaluates as false.
     */
    public boolean evaluate(Data datum, Slice slice)
            throws QueryEvaluationException
    {
        Object attValue;
        boolean v = false;
        boolean errFlag = false;

        // An expression that was never validated, or failed validation, accepts every datum, so an
        // incomplete filter hides nothing.
        if (!_isValid) {
            v = true;
        }
        else {
            // Expressions need to be evaluated on a datum.
            if (datum == null) {
                v = false;
            }
            else {
                try {
                    attValue = null;
                    if (_type.isColumnSliceDependent(_attribute)) {
                        // Slice-dependent attributes are read in the parent of the evaluating
                        // slice. A slice without a parent fails with the exception below.
                        Slice s = slice.parent();
                        if (s == null) {
                            throw new QueryEvaluationException("Filtering by slice-dependent "
                                    + "attributes is not currently supported in non-root slices.  "
                                    + "Create a new slice or a child workspace to use this feature.");
                        }
                        else {
                            attValue = _type.getValueAt(datum, _attribute, s);
                        }
                    }
                    else {
                        attValue = _type.getValueAt(datum, _attribute);
                    }

                    // A null value never matches a non-reference attribute. References may be null
                    // so that ISNULL can test for it.
                    if (attValue == null && !_attributeIsReference) {
                        v = false;
                    }
                    else {
                        // Set the variable's value
                        if (_query.variable() != null) {
                            // The query's variable is bound to the current attribute value before
                            // any operand is read.
                            _query.variable().setValue(attValue);
                        }
                        // IN on a primitive-like attribute expects value1 to be a Vector. Matching
                        // uses equals, so an Integer 5 does not match a Long 5.
                        if (_operator == Operator.IN
                                && (_attributeClass == INTEGER
                                        || _attributeClass == LONG
                                        || _attributeClass == BOOLEAN || _attributeClass == STRING)) {
                            // Is the attribute value in the value vector?
                            v = ((Vector) evaluateValue(_value1)).indexOf(attValue) >= 0;
                        }
                        else if (_attributeClass == INTEGER
                                || _attributeClass == LONG) {
                            // Evaluate an integer or long expression.
                            long operand1 = ((Number) attValue).longValue();
                            // Both sides are widened to long, so INTEGER and LONG attributes
                            // compare numerically with either kind of operand.
                            long operand2 = ((Number) evaluateValue(_value1)).longValue();
                            if (_operator == Operator.EQ) {
                                v = operand1 == operand2;
                            }
                            else if (_operator == Operator.NE) {
                                v = operand1 != operand2;
                            }
                            else if (_operator == Operator.GT) {
                                v = operand1 > operand2;
                            }
                            else if (_operator == Operator.LT) {
                                v = operand1 < operand2;
                            }
                            else if (_operator == Operator.GE) {
                                v = operand1 >= operand2;
                            }
                            else if (_operator == Operator.LE) {
                                v = operand1 <= operand2;
                            }
                            else if (_operator == Operator.BETWEEN) {
                                long operand3 = ((Number) evaluateValue(_value2)).longValue();
                                // BETWEEN is inclusive at both ends: with bounds 10 and 20, the
                                // values 10 and 20 both pass.
                                v = operand1 >= operand2 && operand1 <= operand3;
                            }
                            else {
                                // Unknown operator for type
                                errFlag = true;
                            }
                        }
                        else if (_attributeClass == BOOLEAN) {
                            // Evaluate a boolean expression.
                            v = ((Boolean) attValue).booleanValue();
                        }
                        else if (_attributeClass == STRING) {
                            String operand1 = (String) attValue;
                            // Evaluate a String expression.
                            if (_operator == Operator.EQ) {
                                // String equality
                                v = operand1.equals((String) evaluateValue(_value1));
                            }
                            else if (_operator == Operator.CONTAINS) {
                                // CONTAINS is a case-sensitive substring test.
                                v = operand1.indexOf((String) evaluateValue(_value1)) != -1;
                            }
                            else {
                                // Unknown operator for type
                                errFlag = true;
                            }
                        }
                        else if (_attributeClass == JOBJECT
                                || _attributeClass == JCLASS
                                || _attributeClass == JMESSAGE
                                || _attributeClass == BURST
                                || _attributeClass == JPACKAGE
                                || _attributeClass == JTHREAD
                                || _attributeClass == INVOCATION) {
                            // Object membership in a set (collection or data set).
                            if (_operator == Operator.IN) {
                                // For reference attributes, value1 may be a Vector of objects or a
                                // DataSet, and it is used directly, without evaluateValue.
                                if (_value1 instanceof Vector) {
                                    v = ((Vector) _value1).contains(attValue);
                                }
                                else {
                                    v = ((DataSet) _value1).contains(attValue);
                                }
                            }
                            // Evaluate the query using the obj as root
                            else if (_operator == Operator.WHERE) {
                                // The nested query is evaluated with the referenced object as its
                                // datum.
                                v = ((Query) _value1).evaluate((Data) attValue, slice);
                            }
                            // Return whether the attribute value is null
                            else if (_operator == Operator.ISNULL) {
                                // ISNULL is handled only for reference attributes; for other
                                // classes it falls through to the unsupported-operation error.
                                v = attValue == null;
                            }
                            else {
                                // Unknown operator for type
                                errFlag = true;
                            }
                        }
                        else if (_attributeClass == DATASET) {
                            // Evaluate an nth-level dataset:
                            // (a) intersection
                            if (_operator == Operator.IN) {
                                if (attValue instanceof Vector) {
                                    // IN is true when the attribute's collection, given as a
                                    // Vector or a DataSet, shares any element with the DataSet in
                                    // value1.
                                    v = ((DataSet) _value1).containsAny((Vector) attValue);
                                }
                                else {
                                    v = ((DataSet) _value1).containsAny((DataSet) attValue);
                                }
                            }
                            else if (_operator == Operator.WHERE) {
                                v = ((Query) _value1).evaluateAny((DataSet) attValue, slice);
                            }
                            else {
                                // Unknown operator for type
                                errFlag = true;
                            }
                        }
                        else {
                            // Unknown class
                            errFlag = true;
                        }
                    }
                }
                catch (ClassCastException e) {
                    // Datatypes don't match up.
                    errFlag = true;
                }
                // Type mismatches and operators unsupported for the attribute's class both surface
                // as one QueryEvaluationException that names the expression.
                if (errFlag) {
                    throw new QueryEvaluationException(
                            "Operation not supported for datatype.  "
                                    + toString());
                }
            }
        }
        return v;
    }

    /**
     * Return the value to compare against; the value is returned unchanged.
     */
    protected Object evaluateValue(Object value)
    {
        // The operand is used exactly as stored; a subclass can override this method to compute
        // it.
        return value;
    }

    private static void init()
    {
        try {
            BOOLEAN = Class.forName("java.lang.Boolean");
            INTEGER = Class.forName("java.lang.Integer");
            LONG = Class.forName("java.lang.Long");
            STRING = Class.forName("java.lang.String");
            DATASET = Class.forName("torrerio.data.DataSet");
            JOBJECT = Class.forName("torrerio.entities.JObject");
            JCLASS = Class.forName("torrerio.entities.JClass");
            JMESSAGE = Class.forName("torrerio.entities.JMessage");
            JTHREAD = Class.forName("torrerio.entities.JThread");
            INVOCATION = Class.forName("torrerio.tree.StdInvocation");
            JPACKAGE = Class.forName("torrerio.entities.JPackage");
            BURST = Class.forName("torrerio.entities.Burst");
        }
        catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Return true if the expression is valid.
     */
    public boolean isValid()
    {
        return _isValid;
    }

    /**
     * Return the operator.
     */
    public Operator operator()
    {
        return _operator;
    }

    /**
     * Set the attribute value.
     *
     * @param value
     *            an integer representing the attribute
     */
    public void setAttribute(int value)
    {
        _attribute = value;
        // The attribute's class and reference flag are cached here, and evaluate and validate read
        // only the cached values.
        if (_attribute != NULL_ATTRIBUTE) {
            _attributeClass = _type.getColumnClass(_attribute);
            _attributeIsReference = _attributeClass == JOBJECT
                || _attributeClass == JCLASS || _attributeClass == JMESSAGE
                || _attributeClass == JPACKAGE || _attributeClass == JTHREAD
                || _attributeClass == BURST || _attributeClass == INVOCATION;                
        }
        else {
            _attributeClass = null;
            _attributeIsReference = false;
        }
    }

    /**
     * Set the operator.
     */
    public void setOperator(Operator value)
    {
        _operator = value;
    }

    /**
     * Set the left-hand value.
     */
    public void setValue1(Object value)
    {
        _value1 = value;
    }

    /**
     * Set the right-hand value.
     */
    public void setValue2(Object value)
    {
        _value2 = value;
    }

    /**
     * Return a string representation of the expression.
     *
     */
    public String toString()
    {
        String label = "";

        if (_attribute != NULL_ATTRIBUTE) {
            // Produces text such as "methodName = main". BETWEEN appends " and " and the second
            // value, WHERE wraps value1 in parentheses, and with no attribute the label is empty.
            label = _type.getColumnName(attribute())
                    + ((_operator != null) ? (" " + _operator) : "")
                    + ((_operator == Operator.WHERE) ? (" (" + _value1 + ")")
                            : ((_value1 != null) ? " " + _value1 : ""))
                    + ((_operator == Operator.BETWEEN) ? (" and " + ((_value2 != null) ? _value2
                            : ""))
                            : "");
        }
        return label;
    }

    public DataAdapter type()
    {
        return _type;
    }

    /**
     * Validate this expression, including any nested query.
     */
    public void validate()
    {
        // The checks run in order, and only the first branch that applies takes effect.
        _isValid = true;
        if (_attribute == NULL_ATTRIBUTE) {
            _isValid = false;
        }
        else if (_attributeClass == BOOLEAN) {
            // No checking needs to be done for boolean expression.
        }
        else if (_operator == null || _operator == Operator.NULLOPERATOR) {
            _isValid = false;
        }
        else if (_value1 == null && _operator != Operator.ISNULL) {
            _isValid = false;
        }
        else if (_operator == Operator.BETWEEN && _value2 == null) {
            _isValid = false;
        }
        else if (_operator == Operator.WHERE) {
            // The nested query is validated first, and this expression is valid only if that query
            // is.
            if (_value1 != null) {
                ((Query) _value1).validate();
            }
            if (_value1 == null || !((Query) _value1).isValid()) {
                _isValid = false;
            }
        }
    }

    public Object value1()
    {
        return _value1;
    }

    public Object value2()
    {
        return _value2;
    }
}
