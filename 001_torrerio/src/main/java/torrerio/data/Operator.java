/*
 * Names the logical and comparison operators used to build predicates, each holding only its
 * display text. The constructor is private, so the fifteen constants are the only instances, and
 * callers such as PredicateList compare them by reference.
 */
package torrerio.data;

public class Operator {
	protected String _name;
	
	public static final Operator NULLOPERATOR = new Operator(" ");
	public static final Operator AND = new Operator("AND");
	public static final Operator OR = new Operator("OR");
	public static final Operator EQ = new Operator("==");
	public static final Operator GT = new Operator(">");
	public static final Operator LT = new Operator("<");
	public static final Operator GE = new Operator(">=");
	public static final Operator LE = new Operator("<=");
	public static final Operator NE = new Operator("!=");
	public static final Operator NOT = new Operator("NOT");
	public static final Operator BETWEEN = new Operator("between");
	public static final Operator IN = new Operator("in");
	public static final Operator WHERE = new Operator("where");
	public static final Operator CONTAINS = new Operator("contains");
	public static final Operator ISNULL = new Operator("is null");
	
	private Operator (String name) {
		super();
		_name = name;
	}
	
	/**
	 * Returns the display text, for example ">=" for GE.
	 */
	public String toString() {
		return _name;
	}
}
