package torrerio.data;

import java.io.Serializable;
import java.util.Vector;

/**
A Classification classifies objects into buckets or clusters.
*/
abstract public class Classification implements Serializable {

    /** Bucket index for objects that can't be bucketed */
    public final static int NULL_BUCKET = -1;
    
    /**
     * Label for objects placed in NULL_BUCKET. It stays null until setNullBucketLabel is called.
     */
    protected String _nullBucketLabel;

public Classification() {}

abstract public void classify(Vector objs);
abstract public String label(int bucket);
abstract public int numBuckets();

public void setNullBucketLabel(String lbl) {_nullBucketLabel = lbl;}

} // Classification
