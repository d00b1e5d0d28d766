package torrerio.data;

/**
 * A condition on Data, either a single Expression or a PredicateList. An invalid predicate holds
 * for every datum; validate() recomputes validity.
 */
public interface Predicate {

	public Predicate copy();

	public boolean equals(Predicate other);

	public boolean evaluate(Data datum, Slice slice) throws QueryEvaluationException;

	public boolean isValid();

	public void validate();
}
