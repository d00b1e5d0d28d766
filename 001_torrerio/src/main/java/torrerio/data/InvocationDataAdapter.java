/*
 * Presents a traced method invocation (StdInvocation) as a row of numbered attribute columns for
 * querying and display. One shared instance is built when the class initializes. Its constructor
 * registers each column's label and result type, and it reads Torrerio's feature switches at that
 * moment to decide which value columns and extra viewable columns exist. Values come from two
 * getValueAt overloads. The plain one answers columns computed from the invocation alone. The
 * Slice overload answers cumulative time, allocation counts and caller/callee sets, returning the
 * sets as DataSets tagged with this adapter, and each overload yields null for columns it does not
 * handle.
 */
package torrerio.data;

import torrerio.entities.Burst;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.AllocatedObjectsTransformation;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;
import torrerio.util.SignatureParser;
import torrerio.util.TrinaryLogic;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;
import torrerio.values.VoidValue;

/**
 * This class specifies how to get interesting attribute data
 * from a StdInvocation object.
 */
public class InvocationDataAdapter extends AbstractDataAdapter {

    /**
     * Column indices run from 0 to 45 with no gaps and are the column argument of both getValueAt
     * overloads; _numAttributes must stay one past the largest index.
     */
    public static final int THIS = 0;

    public static final int METHOD = 1;

    public static final int SOURCEOBJECT = 2;

    public static final int TARGETOBJECT = 3;

    public static final int TARGETOBJECTCLASS = 4;

    public static final int METHODCLASS = 5;

    public static final int STARTTIME = 6;

    public static final int ENDTIME = 7;

    public static final int ELAPSEDTIME = 8;

    public static final int BASETIME = 9;

    public static final int CALLER = 10;

    public static final int INDIRECTCALLERS = 11;

    public static final int THISORINDIRECTCALLERS = 12;

    public static final int INDIRECTCALLEES = 13;

    public static final int THISORINDIRECTCALLEES = 14;

    public static final int THISORINDIRECTCALLEESORINDIRECTCALLERS = 15;

    public static final int THREAD = 16;

    public static final int VALUEBEFORE = 17;

    public static final int VALUEAFTER = 18;

    public static final int HASCALLEES = 19;

    public static final int METHODCLASSNAME = 20;

    public static final int METHODNAME = 21;

    public static final int TARGETOBJECTCLASSNAME = 22;

    public static final int TARGETOBJECTID = 23;

    public static final int THREADNAME = 24;

    public static final int ARGVALUES = 25;

    public static final int RETURNVALUE = 26;

    public static final int RAW_FIELDVALUES_BEFORE = 27;

    public static final int RAW_FIELDVALUES_AFTER = 28;

    public static final int FIELDVALUES_CHANGED = 29;

    public static final int BURST_ORIG = 30;

    public static final int BURST_TERM = 31;

    public static final int CALL_SITE = 32;

    public static final int RECONSTITUTED_OBJECT_VALUE_BEFORE = 33;

    public static final int RECONSTITUTED_OBJECT_VALUE_AFTER = 34;

    public static final int CUMULATIVE_TRACING_OVERHEAD = 35;

    public static final int INTER_BURST_TIME = 36;

    public static final int AFTER_BURST_TIME = 37;

    public static final int BEFORE_BURST_TIME = 38;

    public static final int NUM_OBJECTS_ALLOCATED = 39;

    public static final int SELF_TRACING_OVERHEAD = 40;

    public static final int SELF_MONITOR_CONTENTION = 41;

    public static final int RETURN_TYPE = 42;

    public static final int IS_EJB_STUB = 43;

    public static final int SHORT_METHODCLASS_NAME = 44;

    public static final int SHORT_METHOD_NAME = 45;

    private static final int _numAttributes = 46;

    /**
     * Created during class initialization through the private constructor, so type() hands out
     * this one instance and the feature switches are read only once.
     */
    protected static InvocationDataAdapter _type = new InvocationDataAdapter();

    private InvocationDataAdapter() {
        // Passes the column count, the row class name and THIS, the column whose value is the
        // invocation itself.
        super(_numAttributes, "torrerio.tree.StdInvocation", THIS);

        defineColumn(THIS, "invocation", "torrerio.tree.StdInvocation");
        defineColumn(METHOD, "method", "torrerio.entities.JMessage");
        defineColumn(SHORT_METHOD_NAME, "short method name", "java.lang.String");
        defineColumn(SOURCEOBJECT, "source object", "torrerio.entities.JObject");
        defineColumn(TARGETOBJECT, "target object", "torrerio.entities.JObject");
        defineColumn(TARGETOBJECTCLASS, "target object class", "torrerio.entities.JClass");
        defineColumn(METHODCLASS, "method class", "torrerio.entities.JClass");
        defineColumn(SHORT_METHODCLASS_NAME, "short method class name", "java.lang.String");
        defineColumn(STARTTIME, "start time", "java.lang.Long");
        defineColumn(ENDTIME, "end time", "java.lang.Long");
        // ELAPSEDTIME, the five DataSet columns below and NUM_OBJECTS_ALLOCATED are the seven
        // columns defined with the extra (…, true, true) arguments; they are exactly the columns
        // the Slice overload of getValueAt answers.
        defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true, true);
        defineColumn(BASETIME, "base time", "java.lang.Long");
        defineColumn(CALLER, "caller", "torrerio.tree.StdInvocation");
        defineColumn(INDIRECTCALLERS, "indirect callers", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
        defineColumn(THISORINDIRECTCALLERS, "this call or indirect callers", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
        defineColumn(INDIRECTCALLEES, "indirect callees", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
        defineColumn(THISORINDIRECTCALLEES, "this call or indirect callees", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
        defineColumn(THISORINDIRECTCALLEESORINDIRECTCALLERS, "this call or indirect callees or indirect callers", "torrerio.data.DataSet", "torrerio.tree.StdInvocation", true, true);
        defineColumn(THREAD, "thread", "torrerio.entities.JThread");

        // With values disabled, the argument, return, field-snapshot, burst and semantic-value
        // columns get no definition, and VALUEBEFORE/VALUEAFTER are defined with placeholder
        // labels so those indices still have a column.
        if(Torrerio.valuesEnabled()) {

            defineColumn(ARGVALUES, "argument values", "torrerio.values.TupleValue");
            defineColumn(RETURNVALUE, "return value", "torrerio.values.Value");
            defineColumn(RAW_FIELDVALUES_BEFORE, "field values at enter", "torrerio.values.TupleValue");
            defineColumn(RAW_FIELDVALUES_AFTER, "field values at exit", "torrerio.values.TupleValue");
            defineColumn(FIELDVALUES_CHANGED, "field values changed?", "torrerio.util.TrinaryLogic");
            defineColumn(BURST_ORIG, "enter burst", "torrerio.entities.Burst");
            defineColumn(BURST_TERM, "exit burst", "torrerio.entities.Burst");
            defineColumn(RECONSTITUTED_OBJECT_VALUE_BEFORE, "semantic value at enter", "torrerio.values.Value");
            defineColumn(RECONSTITUTED_OBJECT_VALUE_AFTER, "semantic value at exit", "torrerio.values.Value");
            defineColumn(VALUEBEFORE, "Property of object before", "java.lang.String");
            defineColumn(VALUEAFTER, "Property of object after", "java.lang.String");
        }
        else {
            defineColumn(VALUEBEFORE, "<future feature>", "java.lang.String");
            defineColumn(VALUEAFTER, "<future feature>", "java.lang.String");
        }

        defineColumn(HASCALLEES, "has callees", "java.lang.Boolean");

        defineColumn(METHODCLASSNAME, "method class name", "java.lang.String");
        defineColumn(METHODNAME, "method name", "java.lang.String");
        defineColumn(TARGETOBJECTCLASSNAME, "target object class name", "java.lang.String");
        defineColumn(TARGETOBJECTID, "target object id", "java.lang.Integer");
        defineColumn(THREADNAME, "thread name", "java.lang.String");
        defineColumn(CALL_SITE, "call site", "java.lang.String");
        defineColumn(CUMULATIVE_TRACING_OVERHEAD, "cumulative tracing overhead", "java.lang.Long");
        defineColumn(SELF_TRACING_OVERHEAD, "self tracing overhead", "java.lang.Long");
        defineColumn(INTER_BURST_TIME, "inter-burst time", "java.lang.Long");
        defineColumn(AFTER_BURST_TIME, "after-burst time", "java.lang.Long");
        defineColumn(BEFORE_BURST_TIME, "before-burst time", "java.lang.Long");
        defineColumn(NUM_OBJECTS_ALLOCATED, "allocated objects", "java.lang.Integer", null, true, true);
        defineColumn(SELF_MONITOR_CONTENTION, "self monitor contention", "torrerio.util.MyLong");
        defineColumn(RETURN_TYPE, "method return type", "java.lang.String");
        defineColumn(IS_EJB_STUB, "EJB stub?", "java.lang.Boolean");

        // Columns offered for viewing, in order; the advanced branch below appends more rather
        // than rebuilding the list.
        _viewableAttributes = new int[] {
            METHODCLASSNAME,
            SHORT_METHODCLASS_NAME,
            RETURN_TYPE,
            METHODNAME,
            SHORT_METHOD_NAME,
            TARGETOBJECTCLASSNAME,
            TARGETOBJECTID,
            THREADNAME,
            STARTTIME,
            ENDTIME,
            BASETIME,
            ELAPSEDTIME,
            HASCALLEES,
            CALLER,
            CALL_SITE,
            VALUEBEFORE,
            VALUEAFTER,
            ARGVALUES,
            RETURNVALUE,
            RAW_FIELDVALUES_BEFORE,
            RAW_FIELDVALUES_AFTER,
            FIELDVALUES_CHANGED,
            BURST_ORIG,
            BURST_TERM,
            NUM_OBJECTS_ALLOCATED
        };
        // The base list holds 25 entries, so the new array has 31; the copy loop leaves a at 25
        // and the six appends fill slots 25 to 30 exactly.
        if(Torrerio.advancedFeaturesEnabled()) {
            int[] attributes = new int[_viewableAttributes.length+6];
            int a = 0;
            for(; a<_viewableAttributes.length; ++a) {
                attributes[a] = _viewableAttributes[a];
            }
            attributes[a++] = CUMULATIVE_TRACING_OVERHEAD;
            attributes[a++] = SELF_TRACING_OVERHEAD;
            attributes[a++] = SELF_MONITOR_CONTENTION;
            attributes[a++] = IS_EJB_STUB;
            attributes[a++] = RECONSTITUTED_OBJECT_VALUE_BEFORE;
            attributes[a++] = RECONSTITUTED_OBJECT_VALUE_AFTER;
            _viewableAttributes = attributes;
        }

        // A subset of the viewable columns, used as the default selection.
        _defaultAttributes = new int[] { METHODCLASSNAME, METHODNAME, STARTTIME, ELAPSEDTIME };
    }

    /**
     * Fetches the tree model by class name from Torrerio and wraps everything it returns in a
     * DataSet tagged with this adapter's type.
     */
    public DataSet all() {
        TreeModel component =
            (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
        return new DataSet(type(), component.all());
    }

    public Object getValueAt(Data data, int column) {

        // The data must be a StdInvocation, or the cast throws ClassCastException before any
        // column is read.
        StdInvocation invocation = (StdInvocation) data;

        switch(column) {

        case INTER_BURST_TIME:
            // The three dead-time columns are computed by Burst's static helpers, from the pair of
            // enter/exit bursts here and from the whole invocation for the after and before cases.
            return new Long(Burst.interBurstDeadTime(invocation.originatingBurst(),invocation.terminatingBurst()));

        case AFTER_BURST_TIME:
            return new Long(Burst.afterBurstDeadTime(invocation));

        case BEFORE_BURST_TIME:
            return new Long(Burst.beforeBurstDeadTime(invocation));

        case CUMULATIVE_TRACING_OVERHEAD:
            return new Long(invocation.getTotalTracingOverhead());

        case SELF_TRACING_OVERHEAD:
            return new Long(invocation.getMyTracingOverhead());


	case THIS :
            return invocation;

	case METHOD :
            return invocation.message();

	case SOURCEOBJECT :
            // A root invocation has no caller, so its source object is null instead of a caller's
            // object.
            return ((invocation.caller() == null) ?
                null : invocation.caller().object());

	case TARGETOBJECT :
            return invocation.object();

	case TARGETOBJECTCLASS:
            return invocation.object().instanceOf();

	case METHODCLASS :
            return invocation.implementor();

	case STARTTIME :
            return new Long(invocation.start());

	case ENDTIME :
            return new Long(invocation.end());

        case BASETIME :
            return new Long(invocation.cpuTime());

        case CALLER :
            return invocation.caller();

        case THREAD :
            return invocation.thread();

        case VALUEBEFORE :
            // VALUEBEFORE and VALUEAFTER read the same invocation.value method and differ only in
            // the argument passed.
            return invocation.value(0L);

        case VALUEAFTER :
            return invocation.value(1L);

        case HASCALLEES :
            return new Boolean(invocation.hasCallees());

        case METHODCLASSNAME :
            return invocation.implementor().name();

        case SHORT_METHODCLASS_NAME :
            return invocation.implementor().shortName();

        case METHODNAME :
            // METHODNAME uses the message's toString(), while SHORT_METHOD_NAME below uses name().
            return invocation.message().toString();

        case SHORT_METHOD_NAME :
            return invocation.message().name();

        case TARGETOBJECTCLASSNAME :
            return invocation.object().instanceOf().name();

        case TARGETOBJECTID :
            return new Integer(invocation.object().index());

        case THREADNAME :
            return invocation.thread().toString();

        case ARGVALUES:
            {
                // A recorded argument tuple wins; otherwise ArgumentsTupleValue supplies a default
                // built from the invocation.
                ArgumentsTupleValue v=invocation.argValues();
                if(v!=null) {
                    return v;
                }
                return ArgumentsTupleValue.defaultValueIfUnknown(invocation);
            }

        case RETURNVALUE :
            {
                Value v = invocation.returnValue();
                if(v!=null) {
                    return v;
                }
                // With no recorded return value, the method signature decides: a void method gives
                // the shared VoidValue, and anything else gives the shared UnknownValue, so
                // "nothing to return" stays distinct from "not recorded".
                if(SignatureParser.returnsVoid(invocation.message().signature())) {
                    return VoidValue.sharedInstance();
                }
                else {
                    return UnknownValue.sharedInstance();
                }
            }

        case RAW_FIELDVALUES_BEFORE:
            {
                FieldsTupleValue v = invocation.fieldValuesAtEnter();
                if(v!=null) {
                    return v;
                }
                // Missing snapshots are replaced by FieldsTupleValue's default for this
                // invocation; the after-snapshot case below does the same.
                return FieldsTupleValue.defaultValueIfUnknown(invocation);
            }

        case RAW_FIELDVALUES_AFTER:
            {
                FieldsTupleValue v = invocation.fieldValuesAtExit();
                if(v!=null) {
                    return v;
                }
                return FieldsTupleValue.defaultValueIfUnknown(invocation);
            }

        // The snapshots are compared only when both exist, and changed is the opposite of equal.
        // If either is missing the answer is notsure, never false.
        case FIELDVALUES_CHANGED:
            {
                Value v1 = invocation.fieldValuesAtEnter();
                FieldsTupleValue v2 = invocation.fieldValuesAtExit();
                if(v1!=null && v2!=null) {
                    TrinaryLogic equal = v1.maybeEquals(v2);
                    // A sure-equal result becomes TrinaryLogic.sure(false), meaning unchanged, a
                    // sure-unequal result becomes sure(true), and a notsure result is returned as
                    // it stands.
                    return equal.isNotsure() ? equal : TrinaryLogic.sure(equal.isFalse());
                }
                else {
                    return TrinaryLogic.notsure();
                }
            }

        case BURST_ORIG:
            return invocation.originatingBurst();

        case BURST_TERM:
            return invocation.terminatingBurst();

        case RECONSTITUTED_OBJECT_VALUE_BEFORE:
        case RECONSTITUTED_OBJECT_VALUE_AFTER:
            return null;

        case CALL_SITE:
            if(invocation.caller()!=null) {
                return new StringBuffer()
                    .append(invocation.caller().implementor())
                    .append(".")
                    .append(invocation.caller().message().name())
                    .append(":")
                    .append(invocation.getLineNumber())
                    .toString();
            }
            // Only an invocation with no caller reaches here, and it is labelled as the root.
            return "--root--";

        case SELF_MONITOR_CONTENTION:
            MyLong self_contention = invocation.getMonitorSelfContentionTime0();
            // A missing contention time is reported as a fresh MyLong of zero, so this column does
            // not yield null for that case.
            return self_contention != null ? self_contention : new MyLong(0L);

        case RETURN_TYPE:
            return invocation.message().returnType();

        case IS_EJB_STUB:
            // Asks the message's own implementor, not invocation.implementor(), and returns the
            // shared Boolean constants.
            return invocation.message().implementor().isEJBStub() ? Boolean.TRUE : Boolean.FALSE;

        default:
            return null;
        }
    }

    public Object getValueAt(Data data, int column, Slice slice) throws QueryEvaluationException {

        // Answers only the columns whose values depend on the slice; each call builds a new
        // DataSet or boxed number.
        StdInvocation invocation = (StdInvocation) data;

        switch(column) {

        case INDIRECTCALLERS:
            return new DataSet(type(), invocation.indirectCallers(slice));

        case INDIRECTCALLEES:
            return new DataSet(type(), invocation.indirectCallees(slice));

        case ELAPSEDTIME:
            return new Long(invocation.timeOnStack(slice));

        case THISORINDIRECTCALLERS:
            return new DataSet(type(), invocation.thisOrIndirectCallers(slice));

        case THISORINDIRECTCALLEES:
            return new DataSet(type(), invocation.thisOrIndirectCallees(slice));

        case THISORINDIRECTCALLEESORINDIRECTCALLERS:
            return new DataSet(type(), invocation.thisOrIndirectCalleesOrIndirectCallers(slice));

        case NUM_OBJECTS_ALLOCATED:
            // The count comes from AllocatedObjectsTransformation for this invocation within the
            // given slice.
            return new Integer(AllocatedObjectsTransformation.numAllocatedObjects(invocation, slice));
        default:
            return null;
        }
    }

    public String pluralName() {
        return "Invocations";
    }

    public static InvocationDataAdapter type() {
        return _type;
    }

    public String typeName() {
        return "Invocation";
    }
}
