/*
 * Holds a chain of predicates joined by operators, each predicate optionally negated, and
 * evaluates the chain against one data row for a slice. Three parallel vectors keep the state:
 * predicate i, its negation flag i, and operator i joining predicate i to predicate i+1. A
 * well-formed list therefore has one fewer operator than predicates. The list is built with update
 * and must be validated before evaluate filters anything; remove and setOperator edit it
 * afterwards.
 */
package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

public class PredicateList implements Predicate {
	
	protected DataAdapter _type;
	protected Query _context;
	protected Vector _predicates;
	protected Vector _operators;
	protected Vector _negations;
	/**
	 * Set only by validate: it is true when at least one member predicate is valid. update and
	 * remove leave it unchanged.
	 */
	protected boolean _isValid;  // computed
	
	public PredicateList (DataAdapter type, Query context) {
		super();
		_type = type;
		_context = context;
		_isValid = false;
		_predicates = new Vector();
		_operators = new Vector();
		_negations = new Vector();
	}
	
	/**
	 * The negation flags and operators are reused, while each member predicate is copied. The copy
	 * starts with _isValid false until it is validated.
	 */
	public Predicate copy() {
		PredicateList copy = new PredicateList(_type, _context);
		for (int i=0; i<_negations.size(); i++) {
			copy._negations.addElement(_negations.elementAt(i));
		}
		for (int i=0; i<_operators.size(); i++) {
			copy._operators.addElement(_operators.elementAt(i));
		}
		for (int i=0; i<_predicates.size(); i++) {
			copy._predicates.addElement(predicate(i).copy());
		}
		return copy;
	}
	
	/**
	 * Compares type, length, and each predicate, negation flag and joining operator in order. The
	 * argument must be a PredicateList, or the cast throws ClassCastException.
	 */
	public boolean equals(Predicate that) {
		boolean result = true;
		PredicateList pl = ((PredicateList)that);
		if (_type != pl.type() || size() != pl.size()) {
			return false;
		}
		for (int i=0; i<_predicates.size(); i++) {
			if (!predicate(i).equals(pl.predicate(i))) {
				return false;
			}
			if (negation(i) != pl.negation(i)) {
				return false;
			}
			if (i < _predicates.size()-1 && !operator(i).equals(pl.operator(i))) {
				return false;
			}
		}
		return result;
	}
	 
	protected boolean evaluate(int element, Data data, Slice slice) throws QueryEvaluationException {
		boolean result = ((Predicate)_predicates.elementAt(element)).evaluate(data, slice);
		boolean negation = ((Boolean)_negations.elementAt(element)).booleanValue();
		result = negation ? !result : result;
		return result;
	}
	
	/**
	 * A list that was never validated accepts every row. Otherwise operators apply strictly left
	 * to right with no precedence, so a OR b AND c means (a || b) && c. An operator other than AND
	 * or OR leaves the result unchanged, and && or || skip evaluating later predicates once the
	 * result is decided.
	 */
	public boolean evaluate(Data data, Slice slice) throws QueryEvaluationException {
		if (!_isValid) {
			return true;
		}
		boolean result = evaluate(0, data, slice);
		for (int i=1; i<_predicates.size(); i++) {
			Operator operator = (Operator)_operators.elementAt(i-1);
			if (operator == Operator.AND) {
				result = result && evaluate(i, data, slice);
			}
			else if (operator == Operator.OR) {
				result = result || evaluate(i, data, slice);
			}
		}
		return result;
	}
	 
	public boolean isValid() {
		return _isValid;
	}
		
    public boolean negation(int i) {
            return ((Boolean)_negations.elementAt(i)).booleanValue();
    }		
		
    public Operator operator(int i) {
            return (Operator)_operators.elementAt(i);
    }		
		
    public Predicate predicate(int i) {
            return (Predicate)_predicates.elementAt(i);
    }
        
    /**
     * Removes predicate i with its flag and one operator: the operator before it, or for the first
     * predicate the operator after it, so the remaining predicates stay joined.
     */
    public void remove(int i) {
        _predicates.removeElementAt(i);
        if (i > 0) {
            _operators.removeElementAt(i-1);
        }
        else if (_operators.size() > 0) {
            _operators.removeElementAt(0);
        }
        _negations.removeElementAt(i);
    }
	
	public void setOperator(int i, Operator operator) {
		_operators.setElementAt(operator, i);
	}

    public int size() {
        return _predicates.size();
    }
    
    /**
     * Builds text such as p1 AND NOT (p2); predicates that are not Expressions are wrapped in
     * parentheses.
     */
    public String toString() {
        String result = "";
        for (int i = 0; i < size(); i++) {
            result = result
                    + ((i > 0) ? (" " + operator(i - 1) + " ") : "")
                    + (negation(i) ? Operator.NOT + " " : "")
                    + (predicate(i) instanceof Expression ? predicate(i)
                            .toString(): " (" + predicate(i) + ")");

        }
        return result;
    }

	public DataAdapter type() {
		return _type;
	}
    
    /**
     * Writes position element, growing the vectors as needed. For example, with three predicates,
     * update(1, p, false, null) cuts the operators to one entry and the predicates to two.
     */
    public void update(int element, Predicate newPredicate, boolean negation, Operator newOperator) {
    	// update the predicate, negation and operator lists at the given position
    	if (_predicates.size() <= element) {
    		_predicates.setSize(element+1);
    	}
    	_predicates.setElementAt(newPredicate, element);
    	if (_negations.size() <= element) {
    		_negations.setSize(element+1);
    	}
    	_negations.setElementAt(new Boolean(negation), element);
    	if (newOperator == null) {
    		// no following operator: drop everything after this element
    		_operators.setSize(element);
    		_predicates.setSize(element+1);
    		_negations.setSize(element+1);
    	}
    	else {
    		if (_operators.size() <= element) {
    			_operators.setSize(element+1);
    		}
    		_operators.setElementAt(newOperator, element);
    	}
    }

	/**
	 * An empty list is invalid. Otherwise every member is validated, and the list is valid if any
	 * one member is.
	 */
	public void validate() {
		if (_predicates.size() == 0) {
			_isValid = false;
			return;
		}
		_isValid = false;
		Enumeration predicates = _predicates.elements();
		while (predicates.hasMoreElements()) {
			Predicate predicate = (Predicate)predicates.nextElement();
			predicate.validate();
			if (predicate.isValid()) {
				_isValid = true;
			}
		}
	}	
}
