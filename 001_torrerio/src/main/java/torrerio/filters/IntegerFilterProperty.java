package torrerio.filters;

/**
 * A filter property whose values are Integers.
 */
public class IntegerFilterProperty extends AbstractFilterProperty {

  public IntegerFilterProperty(String name, int defaultValue, String description) {
    super(name, Integer.class, Integer.valueOf(defaultValue), description);
  }

}
