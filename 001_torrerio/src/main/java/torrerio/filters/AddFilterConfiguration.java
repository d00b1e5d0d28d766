package torrerio.filters;

/**
 * The choices made when filters are added from a selection.
 */
public interface AddFilterConfiguration {
  boolean triggerOn();
  boolean restrictTo();
  boolean includeArgs();
  boolean includeFields();
  boolean includeReturns();
}
