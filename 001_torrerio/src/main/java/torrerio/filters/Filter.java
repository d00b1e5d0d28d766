package torrerio.filters;

import torrerio.trace.EventSource;

/**
 * A set of property values laid out by a schema; publish sends the filter to an event source.
 */
public interface Filter {
  FilterSchema getSchema();
  Object getPropertyValue(FilterProperty p);
  void putPropertyValue(FilterProperty p, Object v);
  boolean isEmpty();
  void publish(EventSource eventSource);
}
