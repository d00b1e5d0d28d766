/*
 * Builds a call tree for each traced thread from a stream of enter and leave events. The
 * constructor registers the model with each event class it handles, so those events arrive as
 * handle calls. Enter events push a new invocation onto the thread's InvocationTree, and leave
 * events pop it. Argument and field-at-enter values attach straight to the invocation on top of
 * the stack. Field-at-exit and return values are held per thread until the matching leave applies
 * them. Captured values go into a ValueBucket, while the invocation list, time range and depth
 * filter are static and shared by every model instance.
 */
package torrerio.models;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.AncillaryFieldValueAtEnterEvent;
import torrerio.event.AncillaryFieldValueAtEnterHandler;
import torrerio.event.AncillaryFieldValueAtExitEvent;
import torrerio.event.AncillaryFieldValueAtExitHandler;
import torrerio.event.ArgValueEvent;
import torrerio.event.ArgValueHandler;
import torrerio.event.EnterEvent;
import torrerio.event.EnterHandler;
import torrerio.event.FieldValueAtEnterEvent;
import torrerio.event.FieldValueAtEnterHandler;
import torrerio.event.FieldValueAtExitEvent;
import torrerio.event.FieldValueAtExitHandler;
import torrerio.event.LeaveEvent;
import torrerio.event.LeaveHandler;
import torrerio.event.MonitorContentionEvent;
import torrerio.event.MonitorContentionHandler;
import torrerio.event.ObjectCreatedEvent;
import torrerio.event.ObjectCreatedHandler;
import torrerio.event.ReturnValueEvent;
import torrerio.event.ReturnValueHandler;
import torrerio.event.ValueEvent;
import torrerio.event.WhileTracingMonitorContentionEvent;
import torrerio.tree.Invocation;
import torrerio.tree.LineNumberedStdInvocation;
import torrerio.tree.MockRootInvocation;
import torrerio.tree.StdInvocation;
import torrerio.ui.LiveConfiguration;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.Value;

/**
 * A TreeModel is a data model (for MVC) in which the underlying data structure representation
 * is a Java object tree where each node represents an object invoking a method. The model
 * engages in the process of listening to updates to the trace stream in order to update itself
 * with invocation data in real time.
 */
public class TreeModel implements
        EnterHandler,
        LeaveHandler,
        ArgValueHandler,
        ReturnValueHandler,
        FieldValueAtEnterHandler,
        FieldValueAtExitHandler,
        MonitorContentionHandler,
        AncillaryFieldValueAtEnterHandler,
        AncillaryFieldValueAtExitHandler,
        ObjectCreatedHandler
{
    final Hashtable _enterContention = new Hashtable();
    /**
     * Maps each JThread to its own InvocationTree; getTree creates entries lazily, and neither
     * pruneTrees nor reset removes them.
     */
    final Hashtable _invocationTrees = new Hashtable();
    final String    _name;
    /**
     * Depth filter shared by all models: the interestedIn methods decline events deeper than this
     * unless _recordall is set. Each constructor call puts both back to 10000 and true, so a
     * setFilter call made before a model is constructed is undone.
     */
    static int      _maxstackdepth;
    static boolean  _recordall;

    JThread      _cachedThread;
    InvocationTree _cachedTree;

    /**
     * Holds every invocation any model creates, including padding placeholders and mock roots, in
     * creation order; it is static, so all() and isEmpty cover the whole process rather than one
     * model.
     */
    static final Vector _all = new Vector();

    /**
     * Widest timestamp range seen across all models; starting at Long.MAX_VALUE and 0 lets the
     * first enter or leave event set both bounds.
     */
    static long _earliest = Long.MAX_VALUE;
    static long _latest = 0;

    /**
     * Thread of the most recently handled enter or leave event.
     */
    JThread _lastThread = null;
    long    _prevtimestamp = -1;

    /**
     * Hold the latest FieldValueAtExitEvent and ReturnValueEvent for each thread; they arrive
     * before the matching leave, and handleValuesAtExit applies them to the invocation it pops.
     */
    final Hashtable _fieldValuesAtExit = new Hashtable();
    final Hashtable _returnValue = new Hashtable();
    final ValueBucket _valueBucket = new ValueBucket();

    /**
     * Set by the first value event of any kind and not cleared afterwards, not even by reset;
     * until it is set, handleValuesAtExit skips its lookups.
     */
    boolean _haveValues = false;

/**
 * Create a new instance of a model with the given name.
 *
 * @param name  The name to assign the model instance.
 */
public  TreeModel ( String name ) {
    _name = name;
    _maxstackdepth = 10000;
    _recordall = true;

    // Registration happens in the constructor, so each new model starts receiving events at once,
    // and a second model is called for the same events as well.
    EnterEvent.register(this);
    LeaveEvent.register(this);
    ArgValueEvent.register(this);
    FieldValueAtEnterEvent.register(this);
    FieldValueAtExitEvent.register(this);
    ReturnValueEvent.register(this);
    MonitorContentionEvent.register(this);
    AncillaryFieldValueAtEnterEvent.register(this);
    AncillaryFieldValueAtExitEvent.register(this);
    ObjectCreatedEvent.register(this);
}
/**
 * Return a vector of all invocations loaded in this model.
 * @return The list of invocations.
 */
public Vector       all ()                          { return _all; }
/**
 * Return all arguments values for the given invocation instance.
 * @param p The invocation instance for which argument values are to be returned.
 * @return The argument values.
 */
public TupleValue   argValues ( Invocation p )      { return _valueBucket.argValues(p); }
/**
 * Return the current top of the stack for the given thread.
 * @param thread The thread for which to return the top of stack.
 * @return The top of stack for the given thread.
 */
public Invocation   current ( JThread thread )      { return getTree(thread).current(); }

/**
 * Returns the time since the previous enter or leave timestamp and remembers the new one. The
 * first call yields 0, and a timestamp earlier than the previous one is clamped to 0. For example,
 * 100 then 130 gives 30; a following 90 gives 0, and 90 becomes the next baseline.
 */
protected long deltaCpu ( long current ) {
    if ( _prevtimestamp == -1 )                             _prevtimestamp = current;
    long delta = current - _prevtimestamp;
    _prevtimestamp = current;
    return ( delta >= 0 ) ? delta : 0;
}
public TupleValue   fieldValuesAtEnter ( Invocation p ) { return _valueBucket.fieldValuesAtEnter(p); }
public TupleValue   fieldValuesAtExit ( Invocation p ) { return _valueBucket.fieldValuesAtExit(p); }
protected InvocationTree getTree ( JThread thread )                 { return getTree(thread, 0); }
/**
 * Returns the thread's tree, creating one on first use. A new tree is padded with depth
 * placeholder invocations of an unknown message on an unknown object, so an event first seen at
 * depth 2 lands below two placeholders instead of becoming the root. An existing tree is returned
 * untouched, whatever depth is given.
 */
protected InvocationTree getTree ( JThread thread, int depth ) {
    InvocationTree result = getTreeFromThread(thread);
    if ( result == null ) {
        result = new InvocationTree();
        _invocationTrees.put(thread, result);
        for ( int i = 0; i < depth; i++ ) {
            JMessage jmsg = JClass.unknown.message("_unknown");
            StdInvocation invocation = new StdInvocation(thread, JObject.unknown, jmsg);
            _all.addElement(invocation);
            result.enter(invocation);
        }
    }
    return result;
}
/**
 * Single-entry cache, kept per model. Only hits are cached,
 * so a thread without a tree is looked up again next time instead of being remembered as null.
 */
private synchronized InvocationTree getTreeFromThread ( JThread thread ) {
    // Compares threads by identity, while the table lookup below uses equals and hashCode.
    if ( thread == _cachedThread )  return _cachedTree;
    InvocationTree result = (InvocationTree) _invocationTrees.get(thread);
    if ( result != null ) {
        _cachedThread = thread;
        _cachedTree = result;
    }
    return result;
}
public void                 handle ( ArgValueEvent event )      {
    _haveValues = true;
    Invocation top = current(event.thread());
    // Values whose message differs from that of the top invocation are ignored, so arguments only
    // attach to the call they were recorded for.
    if (( event == null ) || ( event.message() != top.message() )) return;
    ArgumentsTupleValue arguments = (ArgumentsTupleValue)
        event.value();
    _valueBucket.addArgValuesAssociation(top,arguments);
    // A count that differs from the method's declared argument count is still stored; the mismatch
    // is only reported on standard error.
    if ( arguments.numElements() != event.message().numArguments() )
        System.err.println("ARG DOH! "+arguments.numElements()+" != "+
            event.message().numArguments()+" for inv "+top);
}
/**
 * Callback to perform the work of the model when the given method enter event is
 * received from the trace stream.
 *
 * @param event The instance of the EnterEvent that has been received.
 */
public synchronized void    handle ( EnterEvent event ) {
    JThread thread = event.thread();
    deltaCpu(event.timestamp());

    if ( thread != null ) {
        if ( ( _lastThread != null ) && ( current(_lastThread) != null ) ) {
        }

        StdInvocation p = null;
        // A depth-0 enter on a thread that already has a real root starts a new top-level call,
        // and needs special handling so that the earlier root is kept.
        if ( event.depth() == 0 ) {
            InvocationTree tree = getTreeFromThread(thread);
            if ( tree != null ) {
                StdInvocation root = (StdInvocation) tree.root();
                if ( (root != null) && (!(root instanceof MockRootInvocation)) ) {
                    // A repeated run or main call that matches the root's message is treated as
                    // the same root resuming. Its exit is withdrawn and it becomes the top again,
                    // so no new invocation is created.
                    if (root.message() == event.message()
                        && (root.message().name().equals("run")
                            || root.message().name().equals("main"))) {
                        // Last event was a leave to main or run; attach to root.
                        root.retractExit();
                        p = root;
                        getTree(thread).enterAgainForRoot();
                    } else {
                        // Otherwise the old root moves under a new MockRootInvocation, so
                        // consecutive top-level calls become siblings below one mock root. p stays
                        // null, so the new call is still created and entered below.
                        MockRootInvocation mockroot = new MockRootInvocation(thread, root);
                        _all.addElement(mockroot);
                        tree.setRoot(mockroot);
                        tree.enterAgainForRoot();
                        tree.enter(root);
                        tree.enterAgainForRoot();
                    }
                }
            }
        }
        // Enter events with line number -1 carry no line, so they get the plain invocation type.
        if ( p == null ) {
            if (event.lineNumber() == -1)
                p = new StdInvocation(event);
            else
                p = new LineNumberedStdInvocation(event);
            // Passing the event depth lets a thread first seen mid-stack be padded to that depth
            // before this invocation is pushed.
            getTree(thread, event.depth()).enter(p);
            _all.addElement(p);
        }
        // These bounds are static, so latest() and earliest() span the events of every model.
        if ( _latest < event.timestamp() )          _latest = event.timestamp();
        if ( _earliest > event.timestamp() )        _earliest = event.timestamp();
    
        handleValuesAtEnter(thread, p);
        // Counts this call for the thread against the active burst, if there is one.
        if ( Burst.current() != null )          thread.incrCallsInBurst(Burst.current(), 1);
    }
    _lastThread = thread;
}
public void handle(MonitorContentionEvent event) {
    // Contention time is charged both to the invocation on top of the thread's stack and to the
    // monitor object; when there is no current invocation, nothing is recorded.
    StdInvocation top = (StdInvocation) current(event.thread());
    if (( event != null ) && ( top != null )) {
        StdInvocation.incrMonitorSelfContentionTime(top, event.getContentionTime());
        JObject.incrMonitorContentionTime(event.monitor(), event.getContentionTime());
    }
}
public boolean interestedIn(AncillaryFieldValueAtEnterEvent obj) {return true;}
/**
 * Stores the value keyed by the current invocation and the object; a later value for the same pair
 * replaces the earlier one.
 */
public void handle(AncillaryFieldValueAtEnterEvent event) {
    _haveValues = true;
    Invocation top = current(event.thread());
    JObject obj = event.object();
    Value value = event.value();
    _valueBucket.addAncillaryFieldValuesAtEnterAssociation(top, obj, value);
}
public boolean interestedIn(AncillaryFieldValueAtExitEvent obj) {return true;}
/**
 * Same as the enter case, kept in the separate exit table.
 */
public void handle(AncillaryFieldValueAtExitEvent event) {
    _haveValues = true;
    Invocation top = current(event.thread());
    JObject obj = event.object();
    Value value = event.value();
    _valueBucket.addAncillaryFieldValuesAtExitAssociation(top, obj, value);
}
public void                 handle ( FieldValueAtEnterEvent event ) {
    _haveValues = true;
    Invocation top = current(event.thread());
    // Field values count only when the event's message is that of the top invocation; a mismatched
    // field count is stored anyway and reported on standard error.
    if (( event != null ) && ( event.message() == top.message() )) {
        FieldsTupleValue f = (FieldsTupleValue) event.value();
        _valueBucket.addFieldValuesAtEnterAssociation(top, f);
        if ( f.numElements() != top.object().numFieldsIncludingInherited() )
            System.err.println("Field Enter DOH! "+f.numElements()+" != "+
                top.object().numFieldsIncludingInherited()+
                " or "+top.object().numFields()+
                " or "+top.implementor().numFields()+
                " classobj? "+top.object().isClassObject()+
                " obj: <"+top.object().instanceOf()+":"+top.object()+">"+
                " event obj: <"+event.object().instanceOf()+":"+event.object()+">"+
                " methodclass: "+top.implementor()+
                " for inv "+top);
    }

    // When reference aggregation is on, each object-valued field is recorded as a reference held
    // by the event's object, whether or not the values matched the top invocation above.
    if ( LiveConfiguration.aggregateReferencesOverTimeByDefault() ) {
        JObject obj = event.object();
        FieldsTupleValue values = (FieldsTupleValue) event.value();
        for ( int i=0; i<values.numElements(); i++ ) {
            if ( values.value(i).isJObject() ) obj.addRef(((JObjectValue)(values.value(i))).getJObject());
        }
    }
}
public void                 handle ( FieldValueAtExitEvent event )  {
    _haveValues = true;
    // Only the latest exit values per thread are kept; they are matched to an invocation when it
    // is left.
    _fieldValuesAtExit.put(event.thread(), event);
    // Same reference aggregation as on enter, applied as soon as the exit values arrive.
    if ( LiveConfiguration.aggregateReferencesOverTimeByDefault() ) {
        JObject obj = event.object();
        FieldsTupleValue values = (FieldsTupleValue) event.value();
        for ( int i=0; i<values.numElements(); i++ ) {
            if ( values.value(i).isJObject() ) obj.addRef(((JObjectValue)(values.value(i))).getJObject());
        }
    }
}
public void                 handle ( LeaveEvent event )         {
    JThread thread = event.thread();
    deltaCpu(event.timestamp());
    if ( event != null ) {
        if ( ( _lastThread != null ) && ( current(_lastThread) != null ) ) {
        }

        if ( _latest < event.timestamp() )          _latest = event.timestamp();
        if ( _earliest > event.timestamp() )        _earliest = event.timestamp();

        // Asking for depth+1 pads a thread that has no tree yet with one more placeholder than the
        // leave depth, so this leave pops a placeholder rather than meeting an empty stack. For
        // example, a first event that is a leave at depth 2 creates three placeholders and pops
        // the third.
        StdInvocation p = (StdInvocation) getTree(thread, event.depth()+1).leave();
        // Nothing was popped, so the method returns before _lastThread is updated.
        if ( p == null )                                return;
        p.end(event);

        handleValuesAtExit(thread, p);

        // An invocation marked as ending in a future burst is closed against the burst that is
        // current now.
        if ( p.terminatingBurst() == Burst.someFutureBurst() ) p.endBurst(Burst.current());
    }
    _lastThread = thread;
}
public void                 handle ( ReturnValueEvent event )   {
    _haveValues = true;
    // Held until the matching leave; only the latest one per thread is kept.
    _returnValue.put(event.thread(), event);
}
/**
 * Does no enter-time work; argument and field-at-enter values are attached by their own handlers
 * as they arrive.
 */
public void                 handleValuesAtEnter ( JThread thread, Invocation inv ) {
}
/**
 * Attaches held exit values to the invocation just popped, but only when the held event names the
 * same message and the same object by identity.
 */
public void                 handleValuesAtExit ( JThread thread, Invocation inv ) {
    if ( _haveValues ) {
        FieldValueAtExitEvent fieldsAtExit = (FieldValueAtExitEvent) _fieldValuesAtExit.get(thread);
        if ( (fieldsAtExit != null) && (fieldsAtExit.message() == inv.message())
            && (fieldsAtExit.object() == inv.object()) ) {
            FieldsTupleValue x = (FieldsTupleValue) fieldsAtExit.value();

            if ( x.numElements() != inv.object().numFieldsIncludingInherited() )
                System.err.println("Field Exit DOH! "+x.numElements()+" != "+
                    inv.object().numFieldsIncludingInherited()+
                    " or "+inv.object().numFields()+
                    " or "+inv.implementor().numFields()+
                    " classobj? "+inv.object().isClassObject()+
                    " obj: <"+inv.object().instanceOf()+":"+inv.object()+">"+
                    " event obj: <"+fieldsAtExit.object().instanceOf()+":"+fieldsAtExit.object()+">"+
                    " methodclass: "+inv.implementor()+
                    " for inv "+inv);

            _valueBucket.addFieldValuesAtExitAssociation(inv,x);
        }
        ValueEvent returnValue = (ValueEvent) _returnValue.get(thread);
        if ( (returnValue != null) && (returnValue.message() == inv.message())
            && (returnValue.object() == inv.object()) ) {
            Value rv = returnValue.value();
            _valueBucket.addReturnValueAssociation(inv,rv);
            // Removing the return value after use stops it from attaching to a later call of the
            // same method on the same object; the field exit event stays in its table.
            _returnValue.remove(thread);
        }
    }
}
/**
 * Reads the invocation's own accessors, not this model's ValueBucket.
 */
public boolean haveValuesForInvocation( Invocation p ) {
    return ( (p.returnValue() != null) || (p.argValues() != null) ||
             (p.fieldValuesAtEnter() != null) || (p.fieldValuesAtExit() != null) );
}
/**
 * Events are accepted when recording everything or when they lie within the depth filter; for
 * example, after setFilter(50) a depth-51 event is declined.
 */
public boolean  interestedIn ( ArgValueEvent event )    { return _recordall || ( event.depth() <= _maxstackdepth ); }
public boolean  interestedIn ( EnterEvent event )       { return _recordall || ( event.depth() <= _maxstackdepth ); }
/**
 * Contention seen outside tracing carries no depth and is always accepted; the cast runs only for
 * while-tracing events, because || short-circuits.
 */
public boolean  interestedIn ( MonitorContentionEvent event ) {
    return ( _recordall || !event.whileTracing()
            || (((WhileTracingMonitorContentionEvent)event).depth() <= _maxstackdepth ) );
}
public boolean  interestedIn ( FieldValueAtEnterEvent event ) { return _recordall || ( event.depth() <= _maxstackdepth ); }
public boolean  interestedIn ( FieldValueAtExitEvent event ) { return _recordall || ( event.depth() <= _maxstackdepth ); }
public boolean  interestedIn ( LeaveEvent event )       { return _recordall || ( event.depth() <= _maxstackdepth ); }
public boolean  interestedIn ( ReturnValueEvent event ) { return _recordall || ( event.depth() <= _maxstackdepth ); }
public static long latest ()                { return _latest; }
public static long earliest ()              { return _earliest; }
/**
 * Prunes each thread's tree in place; the trees themselves stay in the table.
 */
public void       pruneTrees ()             {
    for ( Enumeration e = _invocationTrees.elements(); e.hasMoreElements(); )
        ((InvocationTree)e.nextElement()).prune();
}
public Value        returnValue ( Invocation p )    { return _valueBucket.returnValue(p); }
public Invocation   root ( JThread thread )         { return getTree(thread).root(); }
public void         reset ()                        {
    pruneTrees();
    resetValues();
}
public void         resetValues ()                  { _valueBucket.reset(); }
/**
 * Limits below 100 switch off record-all, so after setFilter(50) depth-51 events are rejected.
 * setFilter(200) only changes the limit and leaves _recordall as it was; once cleared, _recordall
 * is restored only by constructing a new model.
 */
public static void setFilter(int stackdepth) {
    _maxstackdepth = stackdepth;
    if ( _maxstackdepth < 100 ) _recordall = false;
}
public static boolean isEmpty           ()      { return ( _all.size() == 0 ); }

/**
 * Counts kept per model: every creation event, and the largest baseObjectsCreated reached by any
 * single invocation.
 */
int _totalObjectsCreated = 0;
int _maxBaseObjectsCreated = 0;
public int totalObjectsCreated() { return _totalObjectsCreated; }
public int maxBaseObjectsCreated() { return _maxBaseObjectsCreated; }
/**
 * Returns the same total as totalObjectsCreated.
 */
public int maxCumulativeObjectsCreated() { return totalObjectsCreated(); }

public boolean interestedIn(ObjectCreatedEvent obj) { return true; }

public void handle(ObjectCreatedEvent object) {
    _totalObjectsCreated++;

    // The new object is charged to the invocation on top of the creating thread's stack; when
    // there is none, only the total grows.
    StdInvocation inv = (StdInvocation) current(object.thread());
    if (inv != null) {
        inv.incrObjectsCreatedBy(1);
        if (inv.baseObjectsCreated() > _maxBaseObjectsCreated)
            _maxBaseObjectsCreated = inv.baseObjectsCreated();
    }
}
}
