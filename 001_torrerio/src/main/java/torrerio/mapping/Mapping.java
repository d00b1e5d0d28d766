package torrerio.mapping;

import java.awt.Color;
import java.io.Serializable;

import torrerio.data.CategoricalClassification;
import torrerio.data.Classification;
import torrerio.data.QuantitativeClassification;

/**
 * <code>Mapping</code> models the relationship between a 
 * <code>Classification</code> of a set of attribute values and a colour
 * scheme to be used to represent those values on the screen
 */
public class Mapping implements Serializable {

  /** Symbol for drawing in Legends */
  public static final int SHAPE_RECTANGLE = 0;
  public static final int SHAPE_LINE = 1;

  protected String _title;                 // optional name of mapping
  protected String _description;           // optional textual description
  protected ColorScheme _colorScheme;
  protected Classification _classification;
  /**
   * Holds SHAPE_RECTANGLE or SHAPE_LINE; LegendCanvas draws no symbol for any other value.
   */
  protected int _shape;             // used in legend drawing

  /**
   * Leaves every reference null and the shape at 0, which is SHAPE_RECTANGLE.
   */
  public Mapping() {}
  
  /**
   * Creates a <code>Mapping</code> from the given parameters.
   *
   * @param c the classification of the attribute values
   * @param scheme the colour scheme
   * @param title the title of the mapping
   * @param shape <code>SHAPE_RECTANGLE</code> if classified values should be represented
   *   by rectangles in a legend; <code>SHAPE_LINE</code> for lines
   */
  public Mapping(Classification c, ColorScheme scheme, String title, int shape) {
    // The setters only store references, so null or mismatched parts are accepted and fail later,
    // when used.
    setClassification(c);
    setColorScheme(scheme);
    setTitle(title);
    setShape(shape);
  }

  /** Returns the mapping's classification of values */
  public Classification classification() {
    return _classification;
  }

  /** Returns the colour corresponding to a supplied <code>long</code> value */
  public Color color(long value) {
    // Only valid with a QuantitativeClassification; any other classification makes the cast throw
    // ClassCastException. The colour scheme gets the bucket index together with the full bucket
    // count.
    QuantitativeClassification qclass = (QuantitativeClassification) _classification;
    int bucket = qclass.bucket(value);
    return _colorScheme.color(bucket, qclass.numBuckets());
  }

  /** Returns the colour corresponding to a supplied categorical value */
  public Color color(Object value) {
    // Only valid with a CategoricalClassification; any other classification makes the cast throw
    // ClassCastException.
    CategoricalClassification cclass = (CategoricalClassification) _classification;
    Object lvalue = null;
    int bucket = cclass.bucket(value);
    return _colorScheme.color(bucket, cclass.numBuckets());
  }

  /** Returns the mapping's colour scheme */
  public ColorScheme colorScheme() {
    return _colorScheme;
  }

  /** Returns the mapping's textual description */
  public String description() {
    return _description;
  }

  /**
   * Loading a <code>Mapping</code> is not supported; always returns null.
   *
   * @param fileName the filename
   */
  public static Mapping load(String fileName) {
    return null;
  }

  /**
   * Saving a <code>Mapping</code> is not supported; does nothing.
   *
   * @param fileName the filename
   */
  public void save(String fileName) {}

  public void setClassification(Classification c) {
    _classification = c;
  }

  public void setColorScheme(ColorScheme scheme) {
    _colorScheme = scheme;
  }

  public void setDescription(String description) {
    _description = description;
  }

  /** Sets the mapping's shape (0 for rectangle, 1 for line) */
  public void setShape(int shape) {
    _shape = shape;
  }

  public void setTitle(String title) {
    _title = title;
  }

  /** Returns the mapping's shape */
  public int shape() {
    return _shape;
  }

  /** Return the mapping's title */
  public String title() {
    return _title;
  }
}
