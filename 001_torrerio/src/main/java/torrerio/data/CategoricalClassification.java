package torrerio.data;

/**
 * A Classification of arbitrary objects into named categories.
 */
abstract public class CategoricalClassification extends Classification {

public CategoricalClassification() {}

/** Returns the bucket of the object, or NULL_BUCKET if it has none. */
abstract public int bucket(Object o);

} // CategoricalClassification
