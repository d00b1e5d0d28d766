/*
 * Holds one live-value tracing rule: a class-name and method-name pattern plus flags for
 * triggering, thread locking, limiting method tracing and including argument, field and return
 * values, with a trigger delay and action. The property descriptors are static and shared through
 * a single schema, while each instance stores its own values through the inherited property
 * accessors. Setters route through putPropertyValue, which broadcasts a
 * LiveValueConfigurationEvent after storing, while putDefaultPropertyValue stores without
 * broadcasting. The publish methods turn each set flag into a text command on an EventSource,
 * whose argument is the class and method pattern separated by a space.
 */
package torrerio.filters;

import torrerio.event.LiveValueConfigurationEvent;
import torrerio.trace.EventSource;
import torrerio.util.FuzzyStringCompare;

public class LiveValueFilter extends AbstractFilter {

  // NOTE that adding a new property requires registering it in the
  // static schema block below.
  public static final String TRACE_METHODS   = "trace methods",
                             DUMP_POPULATION = "dump population",
                             DUMP_REFERENCES = "dump references";
  /**
   * Class and method patterns both default to "*" and are registered as index properties below, as
   * is the trigger action, while the flags and delay are plain properties.
   */
  static final FilterProperty _className                  =
      new StringFilterProperty("Class"         ,"*"
  , "Name of class to filter; we support wildcard suffixes via \"*\"");
  static final FilterProperty _methodName                 =
      new StringFilterProperty("Method"        ,"*"
  , "Name of method to filter; we support wildcard suffixes via \"*\"");
  static final BooleanFilterProperty _isTrigger           =
      new BooleanFilterProperty("Trigger",false
  , "Should we begin tracing when this class.method is invoked?");
  static final BooleanFilterProperty _isThreadLock        =
      new BooleanFilterProperty("Lock to thread",false
  , "If class.method triggers tracing, should we only trace in the causal "
  + "thread?");
  static final BooleanFilterProperty _includeMethod        =
      new BooleanFilterProperty("Limit to",false
  , "Should we filter out method invocations, but include this one?");
  static final BooleanFilterProperty _includeArgs        =
      new BooleanFilterProperty("Args",false
  , "Should we include argument values?");
  static final BooleanFilterProperty _includeFields        =
      new BooleanFilterProperty("Fields",false
  , "Should we include field values?");
  static final BooleanFilterProperty _includeReturn        =
      new BooleanFilterProperty("Returns",false
  , "Should we include return values?");
  static final IntegerFilterProperty _triggerDelay        =
      new IntegerFilterProperty("Delay",0
  , "Trigger after how many invocations?");
  /**
   * The action is held as one of these three strings, with TRACE_METHODS as the default;
   * getTriggerAction converts it to the position that getIndexOf reports.
   */
  static final MultiValueFilterProperty _triggerAction    =
      new MultiValueFilterProperty("Action",new String[] {TRACE_METHODS
      ,DUMP_POPULATION, DUMP_REFERENCES}, TRACE_METHODS
      , "The action to perform on trigger.");

  static final FilterSchema _schema                       =
      new FilterSchema();

  static {
    _schema.addIndexProperty(_className            , true);
    _schema.addIndexProperty(_methodName           , true);
    _schema.addProperty(_isTrigger                 , true);
    _schema.addProperty(_isThreadLock              , true);
    _schema.addProperty(_triggerDelay              , true);
    _schema.addIndexProperty(_triggerAction        , true);
    _schema.addProperty(_includeMethod              , true);
    _schema.addProperty(_includeArgs               , true);
    _schema.addProperty(_includeFields             , true);
    _schema.addProperty(_includeReturn             , true);
  }

  public static BooleanFilterProperty getArgsProperty() {
    return _includeArgs;
  }

  public String getClassName() {
    return getStringPropertyValue(_className).replace('.', '/');
  }

  public static FilterProperty getClassNameProperty() {
    return _className;
  }

  public static BooleanFilterProperty getFieldsProperty() {
    return _includeFields;
  }

  public boolean getIncludeArgs() {
    return getBooleanPropertyValue(_includeArgs);
  }

  public boolean getIncludeFields() {
    return getBooleanPropertyValue(_includeFields);
  }

  public boolean getIncludeMethod() {
    return getBooleanPropertyValue(_includeMethod);
  }

  public static BooleanFilterProperty getIncludeMethodProperty() {
    return _includeMethod;
  }

  public boolean getIncludeReturn() {
    return getBooleanPropertyValue(_includeReturn);
  }

  public boolean getIsThreadLock() {
    return getBooleanPropertyValue(_isThreadLock);
  }

  public boolean getIsTrigger() {
    return getBooleanPropertyValue(_isTrigger);
  }

  /**
   * The same dot-to-slash conversion as the class name is applied, so method patterns are compared
   * and published in the same form.
   */
  public String getMethodName() {
    return getStringPropertyValue(_methodName).replace('.', '/');
  }

  public static FilterProperty getMethodNameProperty() {
    return _methodName;
  }

  public static BooleanFilterProperty getReturnProperty() {
    return _includeReturn;
  }

  public FilterSchema getSchema() {
    return getStaticSchema();
  }

  public static FilterSchema getStaticSchema() {
    return _schema;
  }

  public static BooleanFilterProperty getThreadLockProperty() {
    return _isThreadLock;
  }

  public static BooleanFilterProperty getTriggerProperty() {
    return _isTrigger;
  }
  
  /**
   * The trigger command carries this numeric index rather than the action text.
   */
  public int getTriggerAction() {
    return _triggerAction.getIndexOf(
      getPropertyValue(_triggerAction));
  }

  public static MultiValueFilterProperty getTriggerActionProperty() {
    return _triggerAction;
  }

  /**
   * The cast requires the stored value to be an Integer, which setTriggerDelay guarantees by
   * boxing its argument.
   */
  public int getTriggerDelay() {
    return ((Integer)getPropertyValue(_triggerDelay)).intValue();
  }

  public static IntegerFilterProperty getTriggerDelayProperty() {
    return _triggerDelay;
  }

  /**
   * True when both this filter's class pattern and its method pattern match the other's under "*"
   * suffix matching. LiveValueFilterSet.findFirstApplicableFilter passes the probed filter as
   * other.
   */
  public boolean isDefinedBy(LiveValueFilter other) {
    return FuzzyStringCompare.fuzzySuffixEquals("*"
        ,getClassName(), other.getClassName())
      && FuzzyStringCompare.fuzzySuffixEquals("*"
        ,getMethodName(), other.getMethodName());
  }

  /**
   * Only the six flags are checked, so a filter whose delay or action differs from the default is
   * still empty when every flag is false.
   */
  public boolean isEmpty() {
    return !getIsTrigger() && !getIsThreadLock() && !getIncludeMethod() &&
      !getIncludeArgs() && !getIncludeFields() && !getIncludeReturn();
  }

  /**
   * Sends the trigger first and then the method, argument, field and return commands. Each one is
   * sent only when its own flag is set.
   */
  public void publish(EventSource eventSource) {
    publishTrigger(eventSource);
    publishIncludeMethod(eventSource);
    publishIncludeArgs(eventSource);
    publishIncludeFields(eventSource);
    publishIncludeReturn(eventSource);
  }

  /**
   * Leaves out triggermethod and tracemethod, so the "*" universe entry of a LiveValueFilterSet
   * contributes only value-inclusion commands.
   */
  public void publishAsUniverse(EventSource eventSource) {
    publishIncludeArgs(eventSource);
    publishIncludeFields(eventSource);
    publishIncludeReturn(eventSource);
  }

  public void publishIncludeArgs(EventSource eventSource) {
    if (getIncludeArgs()) {
      // For class "java/lang/String" and method "toString" the argument is "java/lang/String
      // toString".
      eventSource.applyCommand("traceargvalues",getClassName()
        +" "+getMethodName());
    }
  }

  public void publishIncludeFields(EventSource eventSource) {
    if (getIncludeFields()) {
      eventSource.applyCommand("tracefieldvalues",getClassName()
        +" "+getMethodName());
    }
  }

  public void publishIncludeMethod(EventSource eventSource) {
    if (getIncludeMethod()) {
      eventSource.applyCommand("tracemethod",getClassName()
        +" "+getMethodName());
    }
  }

  public void publishIncludeReturn(EventSource eventSource) {
    if (getIncludeReturn()) {
      eventSource.applyCommand("tracereturnvalue",getClassName()
        +" "+getMethodName());
    }
  }

  /**
   * Thread lock is sent as 1 or 0. For example, class "a/B", method "run", thread lock on, delay 3
   * and the default action give "a/B run 1 3 0" when TRACE_METHODS is at index 0.
   */
  public void publishTrigger(EventSource eventSource) {
    if (getIsTrigger()) {
      eventSource.applyCommand("triggermethod",getClassName()
        +" "+getMethodName()+" "+(getIsThreadLock() ? "1" : "0")+" "
        + getTriggerDelay() + " " + getTriggerAction());
    }
  }

  /**
   * Stores the value without broadcasting, unlike putPropertyValue below.
   */
  public void putDefaultPropertyValue(FilterProperty prop, Object value) {
    super.putPropertyValue(prop, value);
  }

  /**
   * Every setter goes through here, so each change broadcasts one event. LiveValueFilterSet.merge
   * also writes through here, so its cascading updates each broadcast as well.
   */
  public void putPropertyValue(FilterProperty prop, Object value) {
    super.putPropertyValue(prop, value);
    LiveValueConfigurationEvent.broadcastFilterUpdate(this, prop);
  }
  
  /**
   * Each setter call broadcasts separately, so one configuration produces six filter-update
   * events.
   */
  public void putPropertyValues(AddFilterConfiguration config) {
    setIsTrigger(config.triggerOn());
    setIsThreadLock(config.triggerOn());
    setIncludeMethod(config.restrictTo());
    setIncludeArgs(config.includeArgs());
    setIncludeFields(config.includeFields());
    setIncludeReturn(config.includeReturns());
  }

  public void setClassName(String className) {
    putPropertyValue(_className, className);
  }

  public void setIncludeArgs(boolean includeArgs) {
    putPropertyValue(_includeArgs, new Boolean(includeArgs));
  }

  public void setIncludeFields(boolean includeFields) {
    putPropertyValue(_includeFields, new Boolean(includeFields));
  }

  public void setIncludeMethod(boolean isMethod) {
    putPropertyValue(_includeMethod, new Boolean(isMethod));
  }

  public void setIncludeReturn(boolean includeReturn) {
    putPropertyValue(_includeReturn, new Boolean(includeReturn));
  }

  public void setIsThreadLock(boolean isThreadLock) {
    putPropertyValue(_isThreadLock, new Boolean(isThreadLock));
  }

  public void setIsTrigger(boolean isTrigger) {
    putPropertyValue(_isTrigger, new Boolean(isTrigger));
  }

  public void setMethodName(String methodName) {
    putPropertyValue(_methodName, methodName);
  }

  public void setTriggerDelay(int delay) {
    putPropertyValue(_triggerDelay, new Integer(delay));
  }

  public void setTriggerAction(String action) {
    putPropertyValue(_triggerAction, action);
  }
}
