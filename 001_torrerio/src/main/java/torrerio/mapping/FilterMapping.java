/*
 * Colors data items by which filter slice, or bucket, of a FilterClassification they fall in, and
 * lets each bucket be dimmed by a visibility factor. _visibility holds one Float per bucket in
 * bucket order, and the null bucket's factor is kept separately in _nullBucketVisibility. addSlice
 * keeps the color scheme, the classification and the visibility list in step by appending to all
 * three. In match-all mode an item found in several buckets gets a blend of their colors.
 */
package torrerio.mapping;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.CategoricalClassification;
import torrerio.data.Data;
import torrerio.data.FilterClassification;
import torrerio.data.Slice;

public
class FilterMapping extends Mapping
{
    protected boolean   _matchAllBuckets;
    protected Vector    _visibility;
    protected float     _nullBucketVisibility;

public
FilterMapping()
{
    super();
    DiscreteColorScheme cs = new DiscreteColorScheme();
    // Items in the null bucket ("Not in workspace") use this light grey as the unknown color.
    cs.setUnknown(new Color(240, 240, 240));
    FilterClassification    fc = new FilterClassification();
    fc.setNullBucketLabel("Not in workspace");
    setClassification(fc);
    setColorScheme(cs);
    setTitle("Filters");
    setShape(SHAPE_RECTANGLE);
    setDescription("Filters");
    _matchAllBuckets = false;
    _nullBucketVisibility = 1;
}
public void
addSlice(Slice slice, Color color)
{
    DiscreteColorScheme cs = (DiscreteColorScheme)colorScheme();
    FilterClassification    fc = (FilterClassification)classification();

    if (color == null)
	{
	    // The index is read before the slice is added. For example, 3 buckets give
	    // brightColorScheme.color(2, 8).
	    int index = fc.numBuckets();
	    color = ColorScheme.brightColorScheme.color(index - 1, 8);
	}
    cs.add(color);
    fc.add(slice);
    // A new slice starts fully visible, so its Float sits at the same position as its bucket.
    addVisibility(1);
}
protected void
addVisibility(float v)
{
    if (_visibility == null)
	{
	    _visibility = new Vector();
	}
    _visibility.addElement(new Float(v));
}
/**
 * Inserting shifts the later buckets' factors up by one, so they stay aligned with their buckets.
 * NULL_BUCKET only updates the separate null factor.
 */
protected void
addVisibility(int index, float v)
{
    if (_visibility == null)
	{
	    _visibility = new Vector();
	}
    if (index != CategoricalClassification.NULL_BUCKET)
	{
	    _visibility.insertElementAt(new Float(v), index);
	}
    else
	{
	    _nullBucketVisibility = v;
	}
}
public Color
color(Object item)
{
    CategoricalClassification   classification = (CategoricalClassification)_classification;
    Color   color = null;

    if (classification instanceof FilterClassification)
	{
	    Data    d = (Data)item;
	    if (_matchAllBuckets)
		{
		    Vector  b = ((FilterClassification)classification).buckets(d);
		    int count = b.size();
		    int bucketCount = classification().numBuckets();
		    for (Enumeration e = b.elements(); e.hasMoreElements();)
			{
			    int index = ((Integer)e.nextElement()).intValue();
			    // When an item falls in more than one bucket, bucket 0 is skipped, so only the
			    // other buckets' colors are blended. For example, buckets {0, 2, 3} blend the
			    // colors of 2 and 3.
			    if (count > 1 && index == 0)
				{
				    continue;
				}
			    // Each color is passed through its bucket's visibility factor before blending.
			    Color   newColor = ColorScheme.visibleColor(_colorScheme.color(index, bucketCount), visibility(index));
			    if (color == null)
				{
				    color = newColor;
				}
			    else
				{
				    color = ColorScheme.blend(color, newColor);
				}
			}
		}
	    else
		{
		    int index = classification.bucket(d);
		    color = ColorScheme.visibleColor(_colorScheme.color(index, classification.numBuckets()), visibility(index));
		}
	}
    else
	{
	    // Other classifications get the plain scheme color with no visibility applied.
	    int index =  classification.bucket(item);
	    color = _colorScheme.color(index, classification.numBuckets());
	}
    return color;
}
public boolean
matchAllBuckets()
{
    return _matchAllBuckets;
}
/**
 * The null bucket has no entry in the list, so removing it does nothing.
 */
public void
removeVisibility(int index)
{
    if (index != CategoricalClassification.NULL_BUCKET)
	{
	    _visibility.removeElementAt(index);
	}
}
public void
setMatchAllBuckets(boolean b)
{
    _matchAllBuckets = b;
}
public void
setVisibility(int index, float v)
{
    if (index == CategoricalClassification.NULL_BUCKET)
	{
	    _nullBucketVisibility = v;
	}
    else
	{
	    _visibility.setElementAt(new Float(v), index);
	}
}
/**
 * A bucket index past the end of the list makes Vector.elementAt throw
 * ArrayIndexOutOfBoundsException.
 */
public float
visibility(int index)
{
    float   v = 0;
    if (index == CategoricalClassification.NULL_BUCKET)
	{
	    v = _nullBucketVisibility;
	}
    else
	{
	    v = ((Float)_visibility.elementAt(index)).floatValue();
	}
    return v;
}
}
