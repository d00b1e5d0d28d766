package torrerio.filters;

/**
 * A filter property whose values are Strings.
 */
public class StringFilterProperty extends AbstractFilterProperty {

  public StringFilterProperty(String name, String defaultValue, String description) {
    super(name, String.class, defaultValue, description);
  }

}
