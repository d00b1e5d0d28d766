/*
 * Maps long values onto equal-width numbered buckets between the inherited range limits, with a
 * null bucket below the range and a catch-all top bucket.
 */
package torrerio.data;

import java.util.Vector;

public class LinearClassification extends QuantitativeClassification {

    public int bucket(long value) {

        if(value < _rangeLow) {
            return NULL_BUCKET;
        }

        if(value >= _rangeHigh) {
            return _numBuckets - 1;
        }

        // Values in [low, high) fall into buckets 0 to numBuckets-2. For example, with low 0, high
        // 100 and 11 buckets, 50 maps to 50*10/100 = 5 and 99 maps to 9, while 100 or more goes to
        // bucket 10.
        return (int) ((value - _rangeLow) * (_numBuckets - 1) / (_rangeHigh - _rangeLow));
    }

    public void classify(Vector vector) {
    }


    /**
     * Only the null, first and last buckets get text; every middle bucket is labelled with an
     * empty string.
     */
    public String label(int number) {

        if(number == NULL_BUCKET) {
            return _nullBucketLabel != null ? _nullBucketLabel : "< " + _rangeLow;
        }

        if(number == _numBuckets - 1) {
            return _rangeHigh + "+";
        }

        if(number == 0) {
            return _rangeLow + "";
        }

        return "";
    }
}
