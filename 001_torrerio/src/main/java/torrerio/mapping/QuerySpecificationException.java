package torrerio.mapping;

/**
 * Checked exception thrown by an editor's apply when its settings do not make a consistent query.
 */
public class QuerySpecificationException extends Exception {

	public QuerySpecificationException() {}

	public QuerySpecificationException(String s) { super(s); }

}
