package torrerio.data;

/**
 * A Classification of numbers into _numBuckets buckets over the range _rangeLow to _rangeHigh.
 */
abstract public class QuantitativeClassification extends Classification {

    protected long _rangeLow;
    protected long _rangeHigh;
    protected int _numBuckets;

public QuantitativeClassification() {}

abstract public int bucket(long value);

public int numBuckets() { return _numBuckets; }

public void setNumBuckets(int numBuckets) { _numBuckets = numBuckets; }

public void setRange(long low, long high) {
    _rangeLow = low;
    _rangeHigh = high;
}

} // QuantitativeClassification
