/*
 * Filters the records of one data adapter through a predicate, optionally named by a variable and
 * linked to a parent query whose chain is searched for variables. New or cleared queries hold an
 * empty predicate list that addExpression appends to, and validate must run after edits. Until
 * validate sets the valid flag, every datum passes evaluation.
 */
package torrerio.data;

import java.util.Vector;

public class Query {
	DataAdapter _type;
	Predicate _predicate;		// atomic or composite expression
	Variable _variable;
	Query _parent;				// may be connected to another query
	// state variables
	boolean _isValid;

public Query(DataAdapter type) {
	_type = type;
	// Clearing here gives each new query an empty PredicateList and an invalid state, so it
	// matches everything until validated.
	clear();
}

public DataAdapter adapter() {
	return _type;
}

public void addExpression(int attributeIndex, Operator operator, Object arg1, Object arg2, boolean isNot, Operator boolOp) {
	Expression expr = new Expression(this, _type, attributeIndex, operator, arg1, arg2);
	((PredicateList)_predicate).update(((PredicateList)_predicate).size(), expr, isNot, boolOp);
}

public void clear() {
	_isValid = false;
	setPredicate(new PredicateList(_type, this));
}

public Query copy() {
	Query c = new Query(_type);
	c.setVariable(_variable == null ? null : _variable.copy());
	c.setPredicate(_predicate == null ? null : _predicate.copy());
	// The parent is shared rather than copied, and the variable copy keeps only its name.
	c.setParent(_parent);
	// Validity is recomputed from the copied predicate instead of being carried over.
	c.validate();
	return c;
}

public boolean equals(Object other) {
	boolean varsMatch = true;
	Query q = (Query) other;
	// With a null predicate on either side, both must be the same reference; otherwise exactly one
	// null variable fails the match.
	if (_predicate == null || q.predicate() == null) {
		varsMatch = _predicate == q.predicate();
	} else {
		varsMatch = !((_variable == null || q.variable() == null) && (_variable != q.variable()));
	}
	
	return varsMatch
		// type
		&& _type == q.adapter()
		// predicate
		&& (_predicate == null ? true : _predicate.equals(q.predicate()))
		// variable
		&& (_variable == null ? q.variable() == null : _variable.equals(q.variable()));
}

public boolean evaluate(Data datum, Slice slice) throws QueryEvaluationException {
	// An unvalidated query accepts every datum, so evaluating a data set then keeps all elements.
	if (!_isValid) return true;
	return _predicate.evaluate(datum, slice);
}

public DataSet evaluate(DataSet data, Slice slice) throws QueryEvaluationException {
	Vector result = new Vector();
	DataSet set = new DataSet(_type, result);
	Data datum;
	for (int i = 0; data.hasElement(i); i++) {
		datum = data.getObject(i);	// guaranteed a datum, so we can use getObject(i)
		if (evaluate(datum, slice)) {
			result.addElement(datum);
		}
	}

	return set;
}

public boolean evaluateAny(DataSet data, Slice slice) throws QueryEvaluationException {
	// Invalid queries report true even for an empty set; a valid query over no elements returns
	// false.
	if (!_isValid) return true;

	Data datum;
	for (int i = 0; data.hasElement(i); i++) {
		datum = data.getObject(i);	// guaranteed a datum, so we can use getObject(i)
		if (evaluate(datum, slice)) {
			return true;
		}
	}
	return false;
}

public Variable findVariable(String name) {
	// Walks from this query up its parents, so the nearest variable with the name wins; null if
	// none matches.
	for (Query q = this; q != null; q = q.parent()) {
		if (q.variable() != null && q.variable().name().equals(name)) return q.variable();
	}
	return null;
}

public boolean isValid() {
	return _isValid;
}

public Query parent() {
	return _parent;
}

public Predicate predicate() {
	return _predicate;
}

public void setParent(Query prnt) {
	_parent = prnt;
}

public void setPredicate(Predicate pred) {
	_predicate = pred;
}

public void setVariable(Variable var) {
	_variable = var;
}

public String toString() {
	return (_variable == null ? "" : (_variable.name() + ": "))
		+ (_predicate == null ? "" : _predicate.toString());
}

public void validate() {
	if (_predicate != null) {
		_predicate.validate();
		_isValid = _predicate.isValid();
	} else {
		_isValid = false;
	}
}

public Variable variable() {
	return _variable;
}

public Vector variables() {
	Vector v = new Vector();
	for (Query q = this; q != null; q = q.parent()) {
		if (q.variable() != null) v.addElement(q.variable());
	}
	return v;
}

}
