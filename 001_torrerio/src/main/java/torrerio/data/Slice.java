/*
 * A Slice is a named filter over the trace data. It records, for each thread, package, class,
 * method, object, burst, property value and invocation, whether that item belongs to it, as one
 * bit per slice id inside the item's membership int, and then recomputes per-slice call counts,
 * cpu time, time on stack and instance metrics. Construction claims a free id in a static registry
 * and builds one Query per adapter, and modifyFilterFromValues edits those queries and the
 * options. Validation runs updateMembershipInfo before updateComputedAttributes, because the
 * metrics read the bits just set. It then delivers a VALIDATED event so child slices revalidate
 * within their parent's members.
 */
package torrerio.data;

import com.ibm.leakbot.entities.LeakbotPreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JPackage;
import torrerio.entities.JThread;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.models.PropertyValue;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.LongOperation;
import torrerio.ui.Workspace;

public class Slice implements FilterChangeHandler, Data, TraceProgressHandler {
    /**
     * Set true for the whole locked section of validate; waitTillValidationCompletes loops on it
     * under _validationNotifyLock.
     */
    boolean _validationInProgress=false;
    Object _validationNotifyLock = new Object();
    /**
     * When true, trace END/STOP events no longer start validation, so the caller must run it.
     */
    boolean _explicitValidation=false;
    /**
     * Overhead charged per callee and subtracted from each invocation's times; it is static, so
     * every slice uses the same value.
     */
    static int _invokerBlamedJVMOverhead=0;
    public void setExplicitValidation(boolean val) {
        _explicitValidation=val;
    }
    protected String _name;
    
    protected Schema _schema;
    protected int _id;
    protected Slice _parent;   

    private Query _invocationQuery;
    private Query _classQuery;
    private Query _methodQuery;
    private Query _objectQuery;
    private Query _threadQuery;
    private Query _burstQuery;
    private Query _packageQuery;
    private Query _valueQuery;
    private Hashtable _queries;
    protected FilterOptions _options;
    /**
     * States passed down an invocation tree: UNKNOWN makes a node run its own test, YES forces the
     * node and its subtree in, and NO skips the test so the whole subtree stays out.
     */
    public static final int MEMBERSHIP_UNKNOWN = 0;
    public static final int MEMBERSHIP_YES = 1;
    public static final int MEMBERSHIP_NO = 2;
    public static final int NO_SLICES=0;
    
    /**
     * Next registry slot to try; an id is both an index into _slices and a bit position in
     * membership ints.
     */
    protected static int _nextId=0;
	/**
	 * Registry capacity; 32 is the number of bits in the int membership masks built with 1<<_id.
	 */
	public static int MAX_SLICES=32;
    /**
     * Static registry indexed by id; a null entry marks a free slot.
     */
    protected static Vector _slices = new Vector();
    /**
     * Actions for modifyFilterFromValues: REPLACE discards the old filter, RESTRICT ANDs the new
     * expression onto it.
     */
    public static final int REPLACE = 0;
    public static final int RESTRICT = 1;

    public Slice() 
    {
    	this._parent = null;
        this.init();
	// The static cap is assigned after init, so this slice's id was chosen under the previous cap
	// and only later allocations see 2.
	if (Torrerio.inPopLiteMode())
	    this.MAX_SLICES = 2;
 }

    /**
     * Child slices are not registered for trace events in init; they revalidate when their
     * parent's VALIDATED event arrives.
     */
    public Slice(Slice parent)
    {
    	this._parent = parent;
        this.init();
    }

    public DataAdapter adapter() {
        return (SliceDataAdapter.type());
    }

    /**
     * Adapters in the schema that have no query here return null and are skipped; the filter
     * options are reset afterwards.
     */
    public void clearFilter() {
        for (Enumeration e = _schema.adapters(); e.hasMoreElements();) {
            Query q = query((DataAdapter)e.nextElement());
            if (q != null)
                q.clear();
        }
        _options.clear();        
    }

    public long cpuTime() {
        return _cpuTime;
    }

    /**
     * Builds a child of parent whose filter is exactly "column IN values", or NOT IN when negated.
     */
    public static Slice createSliceFromValues(Slice parent, DataAdapter adapter, int column, Vector values, boolean negated) {
    	Slice slice = new Slice(parent);
        slice.modifyFilterFromValues(adapter, column, values, REPLACE, negated);
        return slice;
    }
    
    /**
     * Joins each non-empty query as "<plural adapter name>: <expression>", then appends the
     * options in braces, e.g. "Classes: x {opts}".
     */
    public String definition() {
        String s = "";
        for (Enumeration q = queries(); q.hasMoreElements();) {
            Query query = (Query)q.nextElement();
            String qs = query.toString();
            
            if (qs != null && ! qs.equals("")) {
                s += query.adapter().pluralName()+": "+qs;
                if (q.hasMoreElements()) s += "; ";
            }
        }
        if (_options != null) {
            String os = _options.toString();
            if (!os.equals(""))
                s += " {"+os+"}";
        }
        return s;
    }

    /**
     * Frees the slot only when no workspace uses this slice as its base and no registered slice
     * names it as parent; otherwise nothing changes.
     */
    public void dispose() {
        boolean inUse = false;
        for (Enumeration w = Workspace.workspaces(); 
                w.hasMoreElements();) {
            if (((Workspace)w.nextElement()).base() == this) {
                inUse = true;
                break;
            }
        }
        // Scans only the first MAX_SLICES slots, the size init grows the registry to.
        for (int i=0; i<MAX_SLICES; i++) {
            Slice slice = (Slice)_slices.elementAt(i);
            if (slice != null && slice.parent() == this) {
                inUse = true;
                break;
            }
        }
        if (! inUse) {
            FilterChangeEvent.unregister(this);
            TraceProgressEvent.unregister(this);
            // Clearing the slot lets init hand this id to a new slice; objects' bits for this id
            // are not touched here.
            _slices.setElementAt(null, _id);
        }
    }

    
    /**
     * Evaluates the given <code>Data</code> object.
     * @param object The <code>Data</code> object.
     * @return whether the given object is true for this slice.
     */
    public boolean evaluate(Data object) {
        // Delegates to isMember, so the answer reflects the bits from the last validation, not a
        // fresh query run.
        return isMember(object);
    }

    
    /**
     * Evaluates the given <code>DataAdapter</code> all instances of <code>Data</code>.
     * @param adapter The <code>DataAdapter</code>.
     * @param objects Data which has the given <code>DataAdapter</code>.
     * @return The subset of the objects for which this slice is true.
    */
    public DataSet evaluate(DataAdapter adapter, Data[] objects) {
        return evaluate(new DataSet(adapter, objects));
    }

    /**
     * Source data is specified using an Enumeration.
     */
    public DataSet evaluate(DataAdapter adapter, Enumeration data) {
        return evaluate(new DataSet(adapter, data));
    }

    /**
     * Source data is specified using a Vector.
     */
    public DataSet evaluate(DataAdapter adapter, Vector data) {
        return evaluate(new DataSet(adapter, data));
    }

    /**
     * Source data is specified using a DataSet.
     */
    public DataSet evaluate(DataSet source) {
        // Keeps the rows whose membership bit for this slice is set, preserving source order.
        Vector target= new Vector();
        for (int r=0; source.hasElement(r); r++) {
            Data object = source.getObject(r);
            if (evaluate(object))
                target.addElement(object);
        }
        return new DataSet(source.adapter(), target);
    }

    /**
     * Source data is specified using a DataSet; returns the objects that
     * belong to any of the given slices.
     */
    public static DataSet evaluate(DataSet slices, DataSet source) {
        // Builds a union mask of the slices' ids: ids 0 and 3 give 0b1001 = 9, so an object whose
        // info is 8 matches.
        int sliceIDs=0;
        for (int i=0, size=slices.getRowCount(); i<size; i++) {
            Slice slice = (Slice)slices.getObject(i);
            sliceIDs |= 1<<slice._id;
        }
        Vector matched = new Vector();
        for (int r=0; source.hasElement(r); r++) {
            Data object = source.getObject(r);
            if ((object.sliceMembershipInfo() & sliceIDs) != 0)
                matched.addElement(object);
        }
        return new DataSet(source.adapter(), matched);
    }

    public static int getInvokerBlamedJVMOverhead()
    {	return _invokerBlamedJVMOverhead;
    }
    /**
     * Filter edits revalidate without overhead compensation; interestedIn decides which events
     * reach here.
     */
    public void handle(FilterChangeEvent event) {
        runValidate(false);
    }

    public void handle(TraceProgressEvent event) {
        // && binds tighter than ||, so this accepts END, or STOP with a nonzero event number, and
        // in both cases only while explicit validation is off.
        if ((event.eventType() == TraceProgressEvent.END
            || event.eventType() == TraceProgressEvent.STOP && event.eventNumber() != 0)
           &&	
           !_explicitValidation)
          {
            runValidate(true);
            }
    }

    public int id() {
        return _id;
    }

    /**
     * Accumulators filled by updateComputedAttributes and zeroed by reset(this).
     */
    public int incrCalls(int s) {
        return _numCalls += s;
    }

    public long incrCpuTime(long s) {
        return _cpuTime += s;
    }

    /**
     * Class objects are left out of the counts; an instance with collectionTime 0 counts as live.
     */
    public void incrInstanceMetrics(JObject instance) {
        int size = instance.size();
        if (! instance.isClassObject()) {
            _numInstances++;
            _totalSize += size;
            if (instance.collectionTime() == 0) {
                _numLiveInstances++;
                _liveSize += size;
            }
        }
    }

    public long incrTimeOnStack(long s) {
        return _timeOnStack += s;
    }

    /**
     * Grows the registry to MAX_SLICES, then searches for a free slot from _nextId to the end and
     * wraps to 0. With 4 slots [A,null,B,C] and _nextId 3, slot 3 is taken, the scan hits 4, and
     * the wrap-around finds 1. If every slot is taken, it shows an error dialog and returns
     * without claiming an id.
     */
    protected void init() {
        if (_slices.size()<MAX_SLICES)
        	_slices.setSize(MAX_SLICES);
        if (_nextId==MAX_SLICES) _nextId=0;
        
        for (;_nextId<MAX_SLICES && _slices.elementAt(_nextId)!=null; _nextId++);
        if (_nextId == MAX_SLICES)
            for (_nextId=0; _nextId<MAX_SLICES && _slices.elementAt(_nextId)!=null; _nextId++);
        if (_nextId == MAX_SLICES) {
            javax.swing.JOptionPane.showMessageDialog(null,
                "Torrerio currently allows only "+MAX_SLICES+" slices per session.", "Torrerio",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Moving _nextId past the claimed id makes the next search start after it.
        _id = _nextId++;
        _slices.setElementAt(this, _id);
        setName("Slice "+_id);
        
        FilterChangeEvent.register(this);

        // Initialize data structures
        _schema = new Schema();
        _options = new FilterOptions();
        _queries = new Hashtable();
        // One query per adapter type; query(adapter) looks them up here and returns null for any
        // other adapter.
        _queries.put(ThreadDataAdapter.type(), _threadQuery=
            new Query(ThreadDataAdapter.type()));
        _queries.put(PackageDataAdapter.type(), _packageQuery=
            new Query(PackageDataAdapter.type()));
        _queries.put(ClassDataAdapter.type(), _classQuery=
            new Query(ClassDataAdapter.type()));
        _queries.put(MessageDataAdapter.type(), _methodQuery=
            new Query(MessageDataAdapter.type()));
        _queries.put(ObjectDataAdapter.type(), _objectQuery=
            new Query(ObjectDataAdapter.type()));
        _queries.put(InvocationDataAdapter.type(), _invocationQuery=
            new Query(InvocationDataAdapter.type()));
        _queries.put(PropertyValueDataAdapter.type(), _valueQuery=
            new Query(PropertyValueDataAdapter.type()));
        _queries.put(BurstDataAdapter.type(), _burstQuery=
            new Query(BurstDataAdapter.type()));
        
        // Only root slices listen to trace progress; children follow their parent's VALIDATED
        // events.
        if (_parent == null)
            TraceProgressEvent.register(this);
    }

    /**
     * ADDED/MODIFIED concern this slice only when its parent is not in the same event, since the
     * parent's validation will cascade to it; VALIDATED concerns it when its parent was validated.
     */
    public boolean interestedIn(FilterChangeEvent event) {
        switch (event.action()) {
            case FilterChangeEvent.ADDED:
            case FilterChangeEvent.MODIFIED:
                return event.slices().contains(this) && (_parent == null
                    || ! event.slices().contains(_parent));
            case FilterChangeEvent.VALIDATED:
                return _parent != null && event.slices().contains(_parent);
        }
        return false;
    }

    public boolean interestedIn(TraceProgressEvent event) {
        return (_parent == null && (event.eventType()==TraceProgressEvent.STOP 
            || event.eventType()==TraceProgressEvent.END));
    }

    /**
     * Walks upward from the slice's parent, so a slice is never its own ancestor.
     */
    public boolean isAncestorOf(Slice slice) {
        for (Slice s = slice.parent(); s != null; s = s.parent())
            if (s == this)
                return true;
        return false;
    }

    /**
     * Evaluates whether the given <code>Data</code> object is in this slice.
     * @param object The <code>Data</code> object.
     * @return whether the given object is in this slice.
     */
    private boolean isMember(Data object) {
        // Slices and invocation groups always count as members; anything else tests bit _id, e.g.
        // id 2 with info 5 (0b101) has bit 4 set, so it is a member.
        if (object == null)
            return false;
        else if (object instanceof Slice || object instanceof InvocationGroup)
            return true;
        else
            return (object.sliceMembershipInfo() & 1<<_id) != 0;
    }

    public int liveSize() {
        return _liveSize;
    }

    /**
     * REPLACE starts from an empty filter and a blank name; RESTRICT keeps the existing
     * expressions and name and ANDs the new one on.
     */
    public void modifyFilterFromValues(DataAdapter adapter, int column,
        Vector values, int action, boolean negated)
    {
        if (action == REPLACE) {
            // Clear filters.
            clearFilter();
            setName("");
        }

        // Convert result if displayed by invocation groups
        if (adapter == InvocationGroupDataAdapter.type()) {
            // Values shown as invocation groups are cast to their invocations within the parent
            // slice, and the filter is then built on the invocation adapter.
            DataSet data = Cast.cast(new DataSet(adapter, values), parent(),
                InvocationDataAdapter.type());
            adapter = InvocationDataAdapter.type();
            values = data.toVector();
        }
        
        Query query = query(adapter);
        query.addExpression(column, Operator.IN, values, null, negated, null);
        
        // The connector before the newly added predicate sits at index size-2; setting it to AND
        // narrows the previous filter instead of widening it.
        PredicateList p = (PredicateList)query.predicate();
        if (action == RESTRICT && p.size() > 1)
            p.setOperator(p.size()-2, Operator.AND);

        Class type = adapter.getColumnClass(column);
        
        if (action == REPLACE) {
            // Eliminate everything else by default.
            _options.setFilterInvocationsBasedOnObjectClass(true);
            _options.setFilterInvocationsBasedOnMethodClass(false);
            _options.setIncludeCallees(true);
            _options.setIncludeCallers(false);
        }

        query.validate();
        
        // The name is the old name (RESTRICT only), an optional "not ", then at most three values
        // and ", ...". RESTRICT on "A", negated, with values x,y,z,w gives "A, not x, y, z, ...".
        String name = "";
        if (action == RESTRICT && name() != null && name().length() > 0)
            name = name()+", ";
        if (negated)
            name += "not ";
        for (int i=0; i<3 && i<values.size(); i++) {
            if (i>0) name += ", ";
            Object val = values.elementAt(i);
            String value = null;
            // Class objects are loaded once through loadClass and cached in static fields; entity
            // types are shown by their full or short names, and anything else by toString.
            if (type == (jObjectClass!=null?jObjectClass:(jObjectClass=loadClass("torrerio.entities.JObject")))) {
                value = ((JObject)val).fullName();
            } else if (type == (jMessageClass!=null?jMessageClass:(jMessageClass=loadClass("torrerio.entities.JMessage")))) {
                value = ((JMessage)val).name();
            } else if (type == (jClassClass!=null?jClassClass:(jClassClass=loadClass("torrerio.entities.JClass")))) {
                value = ((JClass)val).shortName();
            } else if (type == (stdInvocationClass!=null?stdInvocationClass:(stdInvocationClass=loadClass("torrerio.tree.StdInvocation")))) {
                value = ((StdInvocation)val).shortName();
            } else
                value = val.toString();
            name += value;
        }
        if (values.size()>3)
            name += ", ...";
        setName(name);
    }

    public String name() {
        return _name;
    }

    public int numCalls() {
        return _numCalls;
    }

    public int numInstances() {
        return _numInstances;
    }

    public int numLiveInstances() {
        return _numLiveInstances;
    }

    public FilterOptions options() {
        return _options;
    }
    
    public Slice parent() {
        return _parent;
    }

    public Enumeration queries() {
        return _queries.elements();
    }

    public Query query(Data data) {
        return query(data.adapter());
    }

    public Query query(DataAdapter adapter) {
        return (Query)_queries.get(adapter);
    }

    /**
     * Zeroes the counters only when the slice passed is this one; updateComputedAttributes calls
     * reset(this) on every data object the same way.
     */
    public void reset(Slice slice) {
        if (slice == this) {
            _numCalls = 0;
            _cpuTime = 0;
            _timeOnStack = 0;
            _numInstances = 0;
            _numLiveInstances = 0;
            _totalSize = 0;
            _liveSize = 0;
        }
    }
    /**
     * In GUI mode, validation is handed to LongOperation with a wait message; otherwise it runs on
     * the caller's thread.
     */
    public void runValidate(final boolean doOverheadStuff) {
        if (LeakbotPreferences.inLeakbotGUIMode()) {
            LongOperation.run(new Runnable() {
                                  public void run() {
                                      validate(doOverheadStuff);} }, 
                              "Computing.  Please wait...",
                              "Validating slice: "+_name);
        } else
            validate(doOverheadStuff);
    }

    public Schema schema() {
        return _schema;
    }
    public static void setInvokerBlamedJVMOverhead(int val) 
    { 	
    	_invokerBlamedJVMOverhead=val;
    }
    /**
     * Clears bit _id and then sets it from the flag: id 3, info 0b0001 and is=true give 0b1001 =
     * 9.
     */
    private void setMembership(Data object, boolean is) {
        object.setSliceMembershipInfo((object.sliceMembershipInfo()
            & ~(1<<_id)) | ((is?1:0)<<_id));
    }

    public void setName(String value) {
        _name = value;
    }

    // Slice info is stored elsewhere
    public void setSliceMembershipInfo(int value) {}

    /**
     * Returns null for a free slot; id must be below the registry size.
     */
    public static Slice slice(int id) {
        return (Slice)_slices.elementAt(id);
    }

    // Slice info is stored elsewhere
    public int sliceMembershipInfo() {
        return 0;
    }

    /**
     * Returns a snapshot of the occupied slots, so later registry changes do not affect the
     * enumeration.
     */
    public static Enumeration slices() {
        Vector slices = new Vector();
        for (int i=0, size=_slices.size(); i<size; i++) {
            Slice slice = (Slice)_slices.elementAt(i);
            if (slice != null)
                slices.addElement(slice);
        }
        return slices.elements();
    }

    public long timeOnStack() {
        return _timeOnStack;
    }

    public String toString() {
        return name();
    }

    public int totalSize() {
        return _totalSize;
    }

    /**
     * Resets this slice's counters on all schema data and messages, then walks each thread's
     * invocation tree to rebuild times and counts. It next adds instance metrics for member
     * objects, rolls class totals up the package chain, and, with overhead handling on, marks
     * bursts as compensated. It must follow updateMembershipInfo, because evaluate reads the bits
     * that method sets.
     */
    protected void updateComputedAttributes(boolean doOverheadStuff)
        throws QueryEvaluationException
    {
        // Reset all values.
        for (Enumeration s = schema().adapters(); s.hasMoreElements(); ) {
            DataSet dataSet = ((DataAdapter)s.nextElement()).all();
            // A null data set is treated as having zero rows.
            for (int d=0, rows=dataSet==null?0:dataSet.getRowCount(); d<rows; d++)

                dataSet.getObject(d).reset(this);
        }
        for (Enumeration m=JMessage.all().elements(); m.hasMoreElements();)
            ((JMessage)m.nextElement()).reset(this);
        
        // Recompute time on stacks.
        TreeModel treeModel = (TreeModel)Torrerio.getComponent(
            "torrerio.models.TreeModel");
        for (Enumeration t=JThread.all(); t.hasMoreElements();) {
            JThread thread = (JThread)t.nextElement();
            // Threads with no tree root are skipped.
            StdInvocation root = (StdInvocation)treeModel.root(thread);
            if (root != null) {
                long time = updateComputedAttributes(doOverheadStuff, root);
                thread.incrTimeOnStack(time, _id);
                incrTimeOnStack(time);
            }
        }

	// Object Instance Metrics
	// Recompute instance metrics		
        for (Enumeration e = JObject.all(); e.hasMoreElements();) {
            JObject instance = (JObject)e.nextElement();
            if (evaluate(instance)) {
                ((JClass)instance.instanceOf()).incrInstanceMetrics(instance, this);
                incrInstanceMetrics(instance);
            }
        }

        for (Enumeration e=JClass.all(); e.hasMoreElements();) {
            JClass jclass = (JClass)e.nextElement();

            // Each class's totals go into its package and every enclosing package, so an outer
            // package sums all nested classes.
            for (JPackage p=jclass.packag(); p!=null; p=p.parent()) {
                p.incrCalls(jclass.numCalls(this), this._id);
                p.incrCpuTime(jclass.cpuTime(this), this._id);
                p.incrMethodCalls(jclass.numMethodCalls(this), this._id);
                p.incrMethodCpuTime(jclass.methodCpuTime(this), this._id);
 		p.incrInstanceMetrics(jclass, this);
	    }
        }
       // Bursts are marked compensated only after every tree has been processed.
       if(doOverheadStuff)
        {  for (Enumeration e=Burst.allBursts();e.hasMoreElements();)
            { ((Burst)e.nextElement()).setHasBeenCompensated();
        }
        }
    }
    
    /**
     * Recompute metrics for a single invocation
     * @return the time on stack of the invocation
     */
    protected long updateComputedAttributes(boolean doOverheadStuff,
        StdInvocation invocation) throws QueryEvaluationException
    {
        // Returns the invocation's time on stack within this slice, recursing into callees and
        // crediting counts and times to the related entities.
        long totalTimeOnStack = 0;      
        JObject object = invocation.object();
        JMessage message = invocation.message();
        JClass objectClass = (JClass)object.instanceOf();
        JClass methodClass = message.implementor();
        JThread thread = invocation.thread();
	int numberOfCallees=invocation.numberOfChildren();

	   Burst originatingBurst= invocation.originatingBurst();
	   Burst terminatingBurst= invocation.terminatingBurst();
        // These start calls are paired with the end calls at the bottom, which both branches
        // reach.
        object.startComputation();
        objectClass.startObjectClassComputation();
        message.startComputation();
        methodClass.startMethodClassComputation();
	// traversal computations: traversalEnter and traversalExit must correspond
        if(originatingBurst==terminatingBurst)
	   { originatingBurst.traversalEnter(); 
         }
        // Child overhead accumulation restarts before the callee loop adds each child's overhead.
        if(doOverheadStuff)
         { invocation.restartChildOverheadAccumulation();
	   if(originatingBurst==terminatingBurst)
             { originatingBurst.incrTracingOverhead(invocation);
             }
         }
        // Member branch: counts and cpu time are credited for this invocation itself.
        if (evaluate(invocation)) {
	    //  suppose that only those invocations which are in the slice
	    //  give their monitor contention times to the monitor, or it will be
	    //  duplicated.  Each monitor distributes its times to Invocations.
	    // monitor contention times: do not add these to the cpu time!!!
	    message.incrMonitorSelfContentionTime(_id,
	        invocation.getMonitorSelfContentionTime());
            object.incrCalls(1, _id);
            objectClass.incrCalls(1, _id);
            message.incrCalls(invocation, 1, _id);
            methodClass.incrMethodCalls(1, _id);
            thread.incrCalls(1, _id);
            if(originatingBurst==terminatingBurst)
            { originatingBurst.incrCalls(1,_id);
             }
            incrCalls(1);

            // Recursively compute children.

            long children_tos = 0;    
		
            // t starts as the raw time on stack, and each child's raw time is swapped for its
            // compensated return value. Raw 100 with one child of raw 40 returning 30 gives t =
            // 90; with own overhead 5 and per-callee overhead 2, the total is 83 and cput is
            // 100-40-5-2 = 53.
            long t = invocation.timeOnStackWithNoOverheadCompensation();
            for (int i=0 ;i<numberOfCallees; i++)
	    { // find the children
               StdInvocation cinvocation =
                        ((StdInvocation)invocation.callee(i));
		t += updateComputedAttributes(doOverheadStuff, cinvocation);
		t -= cinvocation.timeOnStackWithNoOverheadCompensation();
		children_tos+=cinvocation.timeOnStackWithNoOverheadCompensation();	   
                if(doOverheadStuff)
                {
		  invocation.incrTracingOverheadFromChild(cinvocation.getTotalTracingOverhead());
                  invocation.incrTracingOverheadFromChild(this.getInvokerBlamedJVMOverhead());
                }
	    }
		
	    totalTimeOnStack   = t 
						  - 
						   (invocation.getMyTracingOverhead()
	  					   + (getInvokerBlamedJVMOverhead()*numberOfCallees));
	    // Negative results after subtracting overhead are clamped to 1, not 0.
	    if(totalTimeOnStack<0)
	    { totalTimeOnStack=1;
            }
	    // Self cpu time: raw time minus the children's raw time, minus own overhead and per-callee
	    // overhead.
	    long cput = invocation.timeOnStackWithNoOverheadCompensation()-children_tos
					-  invocation.getMyTracingOverhead()
					  -  ( numberOfCallees * getInvokerBlamedJVMOverhead());
	    if(cput<0)
	    { cput=1;
            }
            invocation.setCpuTime(cput);
            object.incrCpuTime(cput, _id);
	    message.incrCpuTime(cput, _id);
	    objectClass.incrCpuTime(cput, _id);

	    methodClass.incrMethodCpuTime(cput, _id);
            thread.incrCpuTime(cput, _id);
            if(originatingBurst==terminatingBurst)
            { originatingBurst.incrCpuTime(cput,_id);
             }
            incrCpuTime(cput);

        } else {
	    // Non-member branch: time on stack is just the sum of the callees' returned times, so only
	    // in-slice descendant time counts. Children returning 30 and 0 give 30, and this
	    // invocation's own cpu time is stored but credited to no total.
	    long children_tos = 0;
		// recursively compute children.
		// this is not in the slice, but one of the children may be.
	    for (int i=0; i<numberOfCallees; i++)
	    { // find the children
               StdInvocation cinvocation = ((StdInvocation)invocation.callee(i));
		totalTimeOnStack +=updateComputedAttributes(doOverheadStuff,cinvocation);
                children_tos+=cinvocation.timeOnStackWithNoOverheadCompensation();
                if(doOverheadStuff)
                {
		  invocation.incrTracingOverheadFromChild(cinvocation.getTotalTracingOverhead());
                  invocation.incrTracingOverheadFromChild(this.getInvokerBlamedJVMOverhead());
                }
            }
	    // Clamped to 1 like the member branch.
	    if(totalTimeOnStack<0)
	    { totalTimeOnStack=1;
            }
	    long cput = invocation.timeOnStackWithNoOverheadCompensation()-children_tos
					-  invocation.getMyTracingOverhead()
					  -  ( numberOfCallees * getInvokerBlamedJVMOverhead());
	    if(cput<0)
	    { cput=1;
            }
            invocation.setCpuTime(cput);
	}
        // Time on stack is credited whether or not this invocation is a member; for a non-member
        // it is only its descendants' share.
        object.incrTimeOnStack(totalTimeOnStack, _id);
        objectClass.incrTimeOnStack(totalTimeOnStack, _id);
        message.incrTimeOnStack(totalTimeOnStack, _id);
        methodClass.incrMethodTimeOnStack(totalTimeOnStack, _id);
        if(originatingBurst==terminatingBurst)
        { originatingBurst.incrTimeOnStack(totalTimeOnStack,_id);
        }
        object.endComputation();
        objectClass.endObjectClassComputation();
        message.endComputation();
        methodClass.endMethodClassComputation();
        if(originatingBurst==terminatingBurst)
        { originatingBurst.traversalExit();
        }
        return totalTimeOnStack;
    }

    /**
     * The first pass sets each kind's bit from its own query; threads and values also require
     * parent membership, and classes require their package, which is set just before them.
     * Invocation trees then use those object, message, burst and class bits. The second pass ANDs
     * each bit with the parent's membership; messages and objects also check their class bit as
     * left by the first pass, since classes are refined after them.
     */
    protected void updateMembershipInfo() throws QueryEvaluationException {

        // Process each Data object for top-level queries.
        for (Enumeration t=JThread.all(); t.hasMoreElements();)  {
            JThread thread = (JThread)t.nextElement();
            setMembership(thread, (_parent == null || _parent.isMember(thread))
                && _threadQuery.evaluate(thread, this));
        }

        for (Enumeration p=JPackage.all(); p.hasMoreElements();)  {
            JPackage pkg = (JPackage)p.nextElement();
            setMembership(pkg, _packageQuery.evaluate(pkg, this));
        }

        for (Enumeration c=JClass.all(); c.hasMoreElements();)  {
            JClass jclass = (JClass)c.nextElement();
            setMembership(jclass, isMember(jclass.packag())
                && _classQuery.evaluate(jclass, this));
        }

        for (Enumeration m=JMessage.all().elements(); m.hasMoreElements();) {
            JMessage method = (JMessage)m.nextElement();
            setMembership(method, _methodQuery.evaluate(method, this));
        }

        for (Enumeration o=JObject.all(); o.hasMoreElements();)  {
            JObject object = (JObject)o.nextElement();
            setMembership(object, _objectQuery.evaluate(object, this));
        }


        for (Enumeration o=Burst.allBursts(); o.hasMoreElements();)  {
            Burst burst = (Burst)o.nextElement();
            setMembership(burst, _burstQuery.evaluate(burst, this));
        }  
        
        // Now we have memeber flags for all the groups and all objects
        // except invocations that are referenced in the queries we have.
        // We can now check invocations within threads
        TreeModel treeModel = (TreeModel)Torrerio.getComponent(
            "torrerio.models.TreeModel");
        for (Enumeration t=JThread.all(); t.hasMoreElements();) {
            JThread thread = (JThread)t.nextElement();
            StdInvocation root = (StdInvocation)treeModel.root(thread);
            if (root != null) {
                // Roots of threads outside the slice get MEMBERSHIP_NO, which keeps the whole tree
                // out.
                int sibling = MEMBERSHIP_UNKNOWN;
                // If the slice comprises all threads, it knows about root
                if (!isMember(thread)) {
                    // Since these are root invocations, passing
                    // MEMBERSHIP_NO should be same as passing MEMBERSHIP_UNKNOWN
                    sibling = MEMBERSHIP_NO;
                }
                updateMembershipInfo(root, sibling);
            }
        }
        
        for (Enumeration m=JMessage.all().elements(); m.hasMoreElements();) {
            JMessage method = (JMessage)m.nextElement();
            setMembership(method, isMember(method)
                && (_parent == null || _parent.isMember(method))
                && isMember(method.implementor()));
        }

        for (Enumeration o=JObject.all(); o.hasMoreElements();)  {
            JObject object = (JObject)o.nextElement();
            setMembership(object, isMember(object)
                && (_parent == null || _parent.isMember(object))
                && isMember((JClass)object.instanceOf()));
        }

        for (Enumeration p=JPackage.all(); p.hasMoreElements();)  {
            JPackage pkg = (JPackage)p.nextElement();
            setMembership(pkg, isMember(pkg)
                && (_parent == null || _parent.isMember(pkg)));
        }

        for (Enumeration c=JClass.all(); c.hasMoreElements();)  {
            JClass jclass = (JClass)c.nextElement();
            setMembership(jclass, isMember(jclass)
                && (_parent == null || _parent.isMember(jclass)));
        }

        for (Enumeration o=Burst.allBursts(); o.hasMoreElements();)  {
            Burst burst = (Burst)o.nextElement();
            setMembership(burst, isMember(burst)
                && (_parent == null || _parent.isMember(burst)));
        }
        // Property values are filtered only when values are enabled.
        if (Torrerio.valuesEnabled()) {
            for (Enumeration v=PropertyValue.all(); v.hasMoreElements();) {
                PropertyValue value = (PropertyValue)v.nextElement();
                setMembership(value, (_parent == null || _parent.isMember(value))
                    && _valueQuery.evaluate(value, this));
            }
        }
        setMembership(this, true);
    }

    /**
     * With UNKNOWN, the node is tested against parent membership, its object, message, burst,
     * optional class filters and the invocation query. A member whose start and end fall in the
     * same burst passes YES to its callees when callees are included. The return value tells
     * callers whether this node matched, or whether a descendant matched while callers are
     * included.
     */
    public boolean updateMembershipInfo(StdInvocation invocation,
        int siblingMembership) throws QueryEvaluationException
    {
        
        int membership = siblingMembership; // reflects decisions on this group
        boolean member = false;        // truth of query on the invocation itself
        boolean childrenMatch = false; // truth of query on any child
        
        if (membership == MEMBERSHIP_UNKNOWN) {
            
            // Unknown implies initial evaluation, which is member
            // only if invocation predicate satisfied by both original
            // and base

            // Check query
            member = (_parent == null || _parent.isMember(invocation))
                && isMember(invocation.object())
                && isMember(invocation.message())
                && isMember(invocation.originatingBurst())
                && (! _options.filterInvocationsBasedOnObjectClass()
                    || isMember((JClass)invocation.object().instanceOf()))
                && (! _options.filterInvocationsBasedOnMethodClass()
                    || isMember(invocation.implementor()))
                && _invocationQuery.evaluate(invocation, this);
            
            if (member) {
                if (_options.includeCallees()) {
                    if (invocation.originatingBurst()==
                        invocation.terminatingBurst()) {
          
                        membership = MEMBERSHIP_YES;
                    }
                }
            }
        }
        
        // Callees are always visited, so their bits are set and a matching descendant can pull its
        // callers in.
        for (int c = 0, size=invocation.numberOfCallees(); c<size; c++)
            childrenMatch |= updateMembershipInfo((StdInvocation)
                invocation.callee(c), membership); 
        
        // The result flag reflects filtering on this node and its callees:
        // this node satisfied the query, or we are including callers and
        // some callee satisfied it.
        boolean result = member || (childrenMatch && _options.includeCallers());
        // If an enclosing node passed MEMBERSHIP_YES, this node is a member too.
        setMembership(invocation, (siblingMembership == MEMBERSHIP_YES) || result);
        return result;
    }
     
    /**
     * The static lock means only one slice validates at a time across all slices. The flag is
     * reset and waiters are notified in finally, so they also wake when evaluation throws. A
     * QueryEvaluationException is printed, not rethrown.
     */
    private void validate(boolean doOverheadStuff) {
        try {
            
	  synchronized(this._validationLock)
           {	_validationInProgress=true;
            try {
            updateMembershipInfo();
            updateComputedAttributes(doOverheadStuff);
             new FilterChangeEvent(this, FilterChangeEvent.VALIDATED).deliver();  
             if (Torrerio.bot() != null)
                 Torrerio.bot().fireReferenceGraphChanged();         
            } finally {
	     _validationInProgress=false;	
	     synchronized(_validationNotifyLock)
	       { this._validationNotifyLock.notifyAll();
	       }
            }
           }
	  // A second notify is sent once the validation lock has been released.
	  synchronized(_validationNotifyLock)
	    { this._validationNotifyLock.notifyAll();
	    }
        } catch (QueryEvaluationException e) {
            System.err.println(e);
        }
    }
    /**
     * Blocks while a validation is in progress; interrupts are swallowed and the wait resumes.
     */
    public void waitTillValidationCompletes()
    {  synchronized(_validationNotifyLock)
         {  while(_validationInProgress)
              {  try{
                     _validationNotifyLock.wait();}
                  catch(InterruptedException ex){}
               }
         }
    }
    /**
     * Shared by every slice, which serializes validation.
     */
    static protected Object _validationLock = new Object();
    // Cached counts.
    protected int _numCalls;
    protected long _cpuTime;
    protected long _timeOnStack;
    protected int _numInstances;
    protected int _numLiveInstances;
    protected int _liveSize;
    protected int _totalSize;
static Class jObjectClass;
static Class jMessageClass;
static Class jClassClass;
static Class stdInvocationClass;

/**
 * Resolves a class by name, turning the checked ClassNotFoundException into a
 * NoClassDefFoundError.
 */
static Class loadClass(String name) {
    try {
        return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
    }
}
}
