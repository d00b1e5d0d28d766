/*
 * Keeps the table of live-value rules, including a "*"/"*" universe entry that remove(Filter)
 * never removes. Entries are added or removed from selected data (an invocation, a message, or
 * every method of a class), keyed by implementor name and message name through lookup and
 * lookupOrAdd. merge keeps the trigger and include-method flags exclusive between the universe and
 * specific entries: setting one on an entry clears it on the universe, setting it on the universe
 * clears it on all other entries, and checkForUniverseFlags puts it back on the universe when no
 * entry holds it. Publishing first sends reset commands, then lets the superclass publish each
 * filter, with the universe sending only its value-inclusion commands.
 */
package torrerio.filters;

import java.util.Enumeration;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.trace.EventSource;
import torrerio.tree.StdInvocation;

public class LiveValueFilterSet extends FilterSet {

  /**
   * The wildcard entry that carries the default trigger and include-method flags; merge, remove,
   * publish and isCellEditable all compare against it by identity.
   */
  LiveValueFilter _universe;

  public LiveValueFilterSet() {
    super(LiveValueFilter.getStaticSchema());
    setupUniverse();
  }

  /**
   * Rather than creating a new universe, this finds the copied set's "*"/"*" entry with a probe
   * filter. The copy therefore depends on that entry being present, otherwise _universe stays
   * null.
   */
  public LiveValueFilterSet(LiveValueFilterSet liveFilterSet) {
    super(LiveValueFilter.getStaticSchema(),liveFilterSet);
    LiveValueFilter filter = new LiveValueFilter();
    filter.setClassName("*");
    filter.setMethodName("*");
    _universe = (LiveValueFilter)lookup(filter);
  }

  /**
   * A probe filter with the data's class and method names locates the stored entry, and the entry
   * is removed only if one exists. A class removes the entry of each of its methods, and other
   * data types change nothing.
   */
  public void interactiveRemoveEntryFromData(Data data) {
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      StdInvocation invocation = (StdInvocation)data;
      entry.setClassName(invocation.implementor().name());
      entry.setMethodName(invocation.message().name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookup(entry);
      if (existingEntry != null) {
        remove(existingEntry);
      }
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      JMessage message = (JMessage)data;
      entry.setClassName(message.implementor().name());
      entry.setMethodName(message.name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookup(entry);
      if (existingEntry != null) {
        remove(existingEntry);
      }
    } else if (data.adapter() == ClassDataAdapter.type()) {
      JClass jclass = (JClass)data;
      for (int i=0; i < jclass.numberOfMethods(); i++) {
        LiveValueFilter entry = new LiveValueFilter();
        JMessage message = jclass.getMethod(i);
        entry.setClassName(message.implementor().name());
        entry.setMethodName(message.name());
        LiveValueFilter existingEntry = (LiveValueFilter)lookup(entry);
        if (existingEntry != null) {
          remove(existingEntry);
        }
      }
      return;
    }
  }

  /**
   * For each matched or newly added entry, all config flags are copied and then merged. Trigger is
   * merged first, so the universe trigger is cleared before the other flags are processed.
   * Afterwards five interactive-update events are sent, in addition to the plain updates that the
   * setters broadcast.
   */
  public void interactiveAddEntryFromData(
      Data data
  , AddFilterConfiguration config) {
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      StdInvocation invocation = (StdInvocation)data;
      entry.setClassName(invocation.implementor().name());
      entry.setMethodName(invocation.message().name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookupOrAdd(entry);
      existingEntry.putPropertyValues(config);
      merge(existingEntry,LiveValueFilter.getTriggerProperty());
      merge(existingEntry,LiveValueFilter.getIncludeMethodProperty());
      merge(existingEntry,LiveValueFilter.getArgsProperty());
      merge(existingEntry,LiveValueFilter.getFieldsProperty());
      merge(existingEntry,LiveValueFilter.getReturnProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getTriggerProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getIncludeMethodProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getArgsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getFieldsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getReturnProperty());
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      JMessage message = (JMessage)data;
      entry.setClassName(message.implementor().name());
      entry.setMethodName(message.name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookupOrAdd(entry);
      existingEntry.putPropertyValues(config);
      merge(existingEntry,LiveValueFilter.getTriggerProperty());
      merge(existingEntry,LiveValueFilter.getIncludeMethodProperty());
      merge(existingEntry,LiveValueFilter.getArgsProperty());
      merge(existingEntry,LiveValueFilter.getFieldsProperty());
      merge(existingEntry,LiveValueFilter.getReturnProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getTriggerProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getIncludeMethodProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getArgsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getFieldsProperty());
      LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
        existingEntry,LiveValueFilter.getReturnProperty());
    } else if (data.adapter() == ClassDataAdapter.type()) {
      JClass jclass = (JClass)data;
      for (int i=0; i < jclass.numberOfMethods(); i++) {
        LiveValueFilter entry = new LiveValueFilter();
        JMessage message = jclass.getMethod(i);
        entry.setClassName(message.implementor().name());
        entry.setMethodName(message.name());
        LiveValueFilter existingEntry = (LiveValueFilter)
          lookupOrAdd(entry);
        existingEntry.putPropertyValues(config);
        merge(existingEntry,LiveValueFilter.getTriggerProperty());
        merge(existingEntry,LiveValueFilter.getIncludeMethodProperty());
        merge(existingEntry,LiveValueFilter.getArgsProperty());
        merge(existingEntry,LiveValueFilter.getFieldsProperty());
        merge(existingEntry,LiveValueFilter.getReturnProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          existingEntry,LiveValueFilter.getTriggerProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          existingEntry,LiveValueFilter.getIncludeMethodProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          existingEntry,LiveValueFilter.getArgsProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          existingEntry,LiveValueFilter.getFieldsProperty());
        LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(
          existingEntry,LiveValueFilter.getReturnProperty());
      }
    }
  }

  /**
   * Sets just one flag to TRUE on the matching entry, creating the entry if needed, and merges it
   * so the universe exclusivity rules apply.
   */
  void addEntryFromData(Data data, BooleanFilterProperty prop) {
    if (data.adapter() == InvocationDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      StdInvocation invocation = (StdInvocation)data;
      entry.setClassName(invocation.implementor().name());
      entry.setMethodName(invocation.message().name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookupOrAdd(entry);
      existingEntry.putPropertyValue(prop, Boolean.TRUE);
      merge(existingEntry, prop);
    } else if (data.adapter() == MessageDataAdapter.type()) {
      LiveValueFilter entry = new LiveValueFilter();
      JMessage message = (JMessage)data;
      entry.setClassName(message.implementor().name());
      entry.setMethodName(message.name());
      LiveValueFilter existingEntry = (LiveValueFilter)lookupOrAdd(entry);
      existingEntry.putPropertyValue(prop, Boolean.TRUE);
      merge(existingEntry, prop);
    } else if (data.adapter() == ClassDataAdapter.type()) {
      JClass jclass = (JClass)data;
      for (int i=0; i < jclass.numberOfMethods(); i++) {
        LiveValueFilter entry = new LiveValueFilter();
        JMessage message = jclass.getMethod(i);
        entry.setClassName(message.implementor().name());
        entry.setMethodName(message.name());
        LiveValueFilter existingEntry = (LiveValueFilter)
          lookupOrAdd(entry);
        existingEntry.putPropertyValue(prop, Boolean.TRUE);
        merge(existingEntry, prop);
      }
    }
  }

  boolean canAddEntryFromType(DataAdapter adapter) {
    return adapter == InvocationDataAdapter.type()
      || adapter == MessageDataAdapter.type()
      || adapter == ClassDataAdapter.type();
  }

  /**
   * Each pass scans every entry, including the universe itself, and sets the universe flag only
   * when no entry has it. For example, removing the only entry with trigger set leaves no holder,
   * so the universe trigger becomes true again.
   */
  void checkForUniverseFlags() {
    boolean flush = true;
    for (Enumeration e = filterElements(); e.hasMoreElements(); ) {
      LiveValueFilter filter = (LiveValueFilter)e.nextElement();
      if (filter.getBooleanPropertyValue(
          LiveValueFilter.getTriggerProperty())) {
        flush = false;
        break;
      }
    }
    if (flush) {
      _universe.putPropertyValue(LiveValueFilter.getTriggerProperty()
        ,new Boolean(true));
    }

    // The second pass applies the same rule to the include-method flag.
    flush = true;
    for (Enumeration e = filterElements(); e.hasMoreElements(); ) {
      LiveValueFilter filter = (LiveValueFilter)e.nextElement();
      if (filter.getBooleanPropertyValue(
        LiveValueFilter.getIncludeMethodProperty())) {
        flush = false;
        break;
      }
    }
    if (flush) {
      _universe.putPropertyValue(LiveValueFilter.getIncludeMethodProperty()
        ,new Boolean(true));
    }
  }

  public void clear(EventSource eventSource) {
    clear();
    clearVM(eventSource);
  }

  /**
   * These resets run before a full republish so that the VM state is rebuilt only from the current
   * entries.
   */
  void clearVM(EventSource eventSource) {
    eventSource.applyCommand("resettrigger");
    eventSource.applyCommand("resetfilters");
    eventSource.applyCommand("resetargvalues");
    eventSource.applyCommand("resetfieldvalues");
    eventSource.applyCommand("resetreturnvalue");
  }

  public Object clone() {
    return new LiveValueFilterSet(this);
  }

  /**
   * Entries are scanned in enumeration order. The universe is skipped for trigger and
   * include-method but can match for args, fields and returns. The first entry that has the flag
   * set and whose patterns match inv is returned, or null if none does.
   */
  public Filter findFirstApplicableFilter(
      LiveValueFilter inv
  , BooleanFilterProperty bfp) {
    LiveValueFilter fil;
    for (Enumeration e = filterElements(); e.hasMoreElements(); ) {
      fil = (LiveValueFilter)e.nextElement();
      if ((fil != _universe || (bfp != LiveValueFilter.getTriggerProperty()
            && bfp != LiveValueFilter.getIncludeMethodProperty()))
        && fil.getBooleanPropertyValue(bfp) && fil.isDefinedBy(inv)) {
        return fil;
      }
    }
    return null;
  }

  /**
   * Trigger and thread lock are not offered here; only the include-method and the three
   * value-inclusion flags are.
   */
  BooleanFilterProperty[] getFilterOptions() {
    return new BooleanFilterProperty[] {
        LiveValueFilter.getIncludeMethodProperty()
      , LiveValueFilter.getArgsProperty()
      , LiveValueFilter.getFieldsProperty()
      , LiveValueFilter.getReturnProperty()};
  }

  /**
   * The universe's class, method, delay and action cells are always locked. For any filter whose
   * action is not TRACE_METHODS, thread lock and the three value flags are locked and every other
   * column returns true without consulting the superclass. All remaining cases defer to super.
   */
  public boolean isCellEditable(int row, int column) {
    FilterProperty fprop = _filterSchema.getProperty(column);
    Filter filter = get(row);
    if (filter == _universe
      && (fprop == LiveValueFilter.getClassNameProperty()
        || fprop == LiveValueFilter.getMethodNameProperty()
        || fprop == LiveValueFilter.getTriggerDelayProperty()
        || fprop == LiveValueFilter.getTriggerActionProperty())) {
      return false;
    } else if (!filter.getPropertyValue(
        LiveValueFilter.getTriggerActionProperty())
        .equals(LiveValueFilter.TRACE_METHODS)) {
      return fprop != LiveValueFilter.getThreadLockProperty()
      && fprop != LiveValueFilter.getArgsProperty()
      && fprop != LiveValueFilter.getFieldsProperty()
      && fprop != LiveValueFilter.getReturnProperty();
    } else {
      return super.isCellEditable(row,column);
    }
  }

  /**
   * Tries "classname"/"methodname", then "classname1"/"methodname1" and so on, until lookup finds
   * no entry with those names. The result is returned without being added to the set.
   */
  protected Filter makeEmptyFilter() {
    int flip = 0;
    LiveValueFilter newFilter = new LiveValueFilter();
    newFilter.setClassName("classname");
    newFilter.setMethodName("methodname");
    while (null != lookup(newFilter)) {
      flip++;
      newFilter.setClassName("classname"+flip);
      newFilter.setMethodName("methodname"+flip);
    }
    return newFilter;
  }

  /**
   * The flag changed on filter is propagated before super.merge runs, so the superclass always
   * sees the adjusted values.
   */
  public void merge(Filter filter, FilterProperty prop) {
    LiveValueFilter lvf = (LiveValueFilter)filter;
    if (lvf != _universe) {
      // A trigger or include-method flag on a specific entry clears the universe copy, whichever
      // value the entry now holds; checkForUniverseFlags below restores it if no entry still holds
      // the flag.
      if ((prop == LiveValueFilter.getTriggerProperty()
        || prop == LiveValueFilter.getIncludeMethodProperty())) {
        if (_universe.getBooleanPropertyValue(prop)) {
          _universe.putPropertyValue(prop,new Boolean(false));
        }
      } else if (prop == LiveValueFilter.getThreadLockProperty()) {
        // Setting thread lock on an entry turns on that entry's trigger and clears the universe
        // trigger.
        BooleanFilterProperty bprop = (BooleanFilterProperty)prop;
        if (lvf.getBooleanPropertyValue(bprop)) {
          lvf.putPropertyValue(LiveValueFilter.getTriggerProperty()
            ,new Boolean(true));
          _universe.putPropertyValue(LiveValueFilter.getTriggerProperty()
            ,new Boolean(false));
        }
      }
      if (prop == LiveValueFilter.getTriggerProperty()) {
        // Turning trigger off on an entry also clears its thread lock.
        if (!lvf.getBooleanPropertyValue((BooleanFilterProperty)prop)) {
          lvf.putPropertyValue(LiveValueFilter.getThreadLockProperty()
            ,new Boolean(false));
        }
      }
    } else if (prop == LiveValueFilter.getTriggerProperty()
      || prop == LiveValueFilter.getIncludeMethodProperty()) {
      // Turning the flag on for the universe clears it, and for trigger also thread lock, on every
      // other entry. Turning it off is immediately reversed, so the universe can only lose the
      // flag when some entry takes it.
      if ((Boolean)_universe.getPropertyValue(prop)) {
        LiveValueFilter iv;
        for (Enumeration e = filterElements(); e.hasMoreElements(); ) {
          iv = (LiveValueFilter)e.nextElement();
          if (iv != _universe) {
            iv.putPropertyValue(prop,new Boolean(false));
            if (prop == LiveValueFilter.getTriggerProperty()) {
              iv.putPropertyValue(LiveValueFilter.getThreadLockProperty()
                ,new Boolean(false));
            }
          }
        }
      } else {
        _universe.putPropertyValue(prop,new Boolean(true));
      }
    } else {
      // The universe's thread lock is always forced back to false.
      if (prop == LiveValueFilter.getThreadLockProperty()) {
        _universe.putPropertyValue(prop,new Boolean(false));
      }
    }
    checkForUniverseFlags();
    super.merge(lvf, prop);
  }

  /**
   * The universe publishes through publishAsUniverse, so it never sends triggermethod or
   * tracemethod.
   */
  protected void publish(Filter filter, EventSource eventSource) {
    if (filter != _universe) {
      super.publish(filter, eventSource);
    } else {
      ((LiveValueFilter)filter).publishAsUniverse(eventSource);
    }
  }

  public void publish(EventSource eventSource) {
    clearVM(eventSource);
    super.publish(eventSource);
  }

  /**
   * checkForUniverseFlags runs between preRemove and postRemove, so the universe flags are
   * adjusted before the removal event is broadcast.
   */
  public void remove(Filter filter) {
    if (filter != _universe) {
      super.preRemove(filter);
      checkForUniverseFlags();
      super.postRemove(filter);
      LiveValueConfigurationEvent.broadcastFilterRemove(filter);
    }
  }
  
  /**
   * Republishing sends the reset commands and then every remaining filter, rather than undoing
   * just the removed one.
   */
  public void remove(Filter filter, EventSource eventSource) {
    remove(filter);
    publish(eventSource);
  }

  /**
   * The universe starts with trigger and include-method on, which merge and checkForUniverseFlags
   * then keep exclusive with specific entries.
   */
  void setupUniverse() {
    _universe = new LiveValueFilter();
    _universe.setClassName("*");
    _universe.setMethodName("*");
    _universe.setIsTrigger(true);
    _universe.setIncludeMethod(true);
    add(_universe);
  }

  /**
   * Only the class and method columns get custom tooltips. For the universe, the text marks both
   * cells as immutable.
   */
  protected boolean specialToolTips(
      Filter filter
    , FilterProperty fprop) {
    return fprop == LiveValueFilter.getClassNameProperty()
      || fprop == LiveValueFilter.getMethodNameProperty();
  }

  protected String specialToolTipText (
      Filter filter
    , FilterProperty fprop) {
    if (filter == _universe) {
      return "This field is immutable. The \"*\" means wildcard -- match anything.";
    } else if (fprop == LiveValueFilter.getClassNameProperty()) {
      return "Change to desired CLASS name; e.g. \"java/lang/*\". Remember: wildcard suffixes only.";
    } else {
      return "Change to desired METHOD name; e.g. \"doGet\". Remember: wildcard suffixes only.";
    }
  }
}
