package torrerio.data;

import java.util.Vector;

/**
 * Bucket numbers are positions in _values in insertion order, and _labels is kept parallel to
 * them.
 */
public class UniqueValueClassification extends CategoricalClassification {
	protected Vector _values = new Vector();	// each element represents a classification bucket
	protected Vector _labels = new Vector();	// each element is a string used to label the corresponding bucket

public void addValue(Object value, String label) {
	_values.addElement(value);
	_labels.addElement(label);
}

/**
 * The first equal value wins, so a repeated value never reaches its later bucket. -1 means no
 * match and maps to the null-bucket label.
 */
public int bucket(Object anObject) {
	// iterate to find our slot
	for (int i = 0; i < _values.size(); i++) {
		if (_values.elementAt(i).equals(anObject)) return i;		// found it
	}
	
	return NULL_BUCKET;	// only get here if no bucket matches
}

public void classify(Vector data) {}	// nothing to do; we're configured manually

/**
 * Any bucket other than -1 must be between 0 and numBuckets() - 1.
 */
public String label(int bucket) {
	if (bucket == NULL_BUCKET) return _nullBucketLabel;
	
	return (String) _labels.elementAt(bucket);
}

public int numBuckets() {
	return _values.size();
}

}
