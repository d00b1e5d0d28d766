package torrerio.data;

import java.util.Vector;

/**
 * A classification whose buckets are defined by filter slices.
 */
public class FilterClassification extends CategoricalClassification
{
    /**
     * The order of the filters defines the bucket indexes; removing a filter shifts every later
     * index down by one.
     */
    protected Vector _filters = new Vector();

    /**
     * Add a filter to the classification.
     */
    public void add(Slice filter)
    {
        _filters.addElement(filter);
    }

    /**
     * Return the filter that the object is in. If the object is not in any filter, return -1. If the object is in more
     * than one filter, return the last defined filter in which it is contained.
     *
     * @param o
     *            a Data as an Object
     * @return the index of the filter
     */
    public int bucket(Object o)
    {
        Data ds;

        ds = (Data) o;
        // The scan runs from the end so the last matching filter wins: if filters 0 and 2 both
        // match, the bucket is 2.
        for (int i = _filters.size() - 1; i >= 0; i--) {
            if (((Slice) _filters.elementAt(i)).evaluate(ds)) {
                return i;
            }
        }
        return NULL_BUCKET;
    }

    /**
     * Return the index of the slice's bucket, which is always 0.
     */
    public int bucket(Slice slice)
    {
        // Every slice falls in bucket 0, whatever the filters are.
        return 0;
    }

    /**
     * Return the index of the filter that is the given slice, or -1 if there is none.
     */
    public int bucketFromSlice(Slice slice)
    {
        for (int i = 0; i < _filters.size(); i++) {
            // The match is by identity, so an equal but distinct slice is not found.
            if (slice == (Slice)_filters.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return a Vector of integers representing all of the filters that an object is an element of.
     *
     * @param ds
     *            a Data object
     * @return a Vector of Integers
     */
    public Vector buckets(Data ds)
    {
        Vector bs;

        bs = new Vector();
        for (int i = 0; i < _filters.size(); i++) {
            if (((Slice) _filters.elementAt(i)).evaluate(ds)) {
                bs.addElement(new Integer(i));
            }
        }
        // An object outside every filter is reported as the single bucket -1, so the result is
        // never empty.
        if (bs.size() == 0) {
            bs.addElement(new Integer(NULL_BUCKET));
        }
        return bs;
    }

    /**
     * Does nothing; objects are classified on demand by the filters.
     *
     * @param nodes
     *            a Vector of objects
     */
    public void classify(Vector nodes)
    {
    }

    /**
     * Return the filter at the specified index.
     *
     * @param i
     *            an integer index
     * @return a filter
     */
    public Slice filter(int i)
    {
        return (Slice) _filters.elementAt(i);
    }

    /**
     * Return the label at the specified index. An index of -1 is an unclassified node.
     *
     * @param i
     *            an integer index
     * @return the (String) label
     */
    public String label(int i)
    {
        // An index of -1 maps to the inherited unclassified label; any other index must be a valid
        // filter position, or elementAt throws.
        return (i == NULL_BUCKET) ? _nullBucketLabel
                : ((Slice) _filters.elementAt(i)).name();
    }

    /**
     * Return the number of categories defined by the filters.
     */
    public int numBuckets()
    {
        // The count does not include the -1 bucket for unclassified objects.
        return _filters.size();
    }

    /**
     * Remove the slice by index number.
     *
     * @param i
     *            index of slice to be removed.
     */
    public void remove(int i)
    {
        _filters.removeElementAt(i);
    }
}
