package torrerio.data;

/**
 * Checked exception thrown when a query or predicate cannot be evaluated on a datum.
 */
public class QueryEvaluationException extends Exception {

	public QueryEvaluationException(String s) { super(s); }

}
