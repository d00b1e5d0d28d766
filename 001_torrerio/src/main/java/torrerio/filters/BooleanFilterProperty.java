package torrerio.filters;

/**
 * A filter property whose values are Booleans.
 */
public class BooleanFilterProperty extends AbstractFilterProperty {

  public BooleanFilterProperty(String name, boolean defaultValue, String description) {
    super(name, Boolean.class, Boolean.valueOf(defaultValue), description);
  }

}
