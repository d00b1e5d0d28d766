package torrerio.filters;

/**
 * A named, described property of a filter, with the class of its values and a default value.
 */
public interface FilterProperty {
  String getName();
  String getDescription();
  Class getClazz();
  Object getDefaultValue();
}
