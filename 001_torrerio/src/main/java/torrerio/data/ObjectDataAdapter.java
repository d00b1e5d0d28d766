/*
 * Describes heap objects as table rows. It declares one numbered column per attribute of a
 * JObject, registers each column's label and value type, and picks which columns are offered and
 * which are shown by default. Values are pulled on demand through two getValueAt methods: one for
 * attributes that depend only on the object, and one for attributes measured over a Slice. A
 * single shared instance is built when the class initializes, so the Torrerio feature flags read
 * in setup are fixed at the moment the class is first used.
 */
package torrerio.data;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.io.ObjectPrinter;

import torrerio.entities.JObject;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.Cast;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;
import torrerio.values.TupleValue;
import torrerio.values.Value;

public class ObjectDataAdapter extends AbstractDataAdapter {
	
	/**
	 * Column indices are chained from 0 by adding 1, so each constant equals its own position. A
	 * new column has to be chained into this sequence, and _numAttributes has to stay one past the
	 * last index.
	 */
	public static final int THIS = 0;
	public static final int ID = THIS + 1;
	public static final int CLASS = ID + 1;
	public static final int CLASSNAME = CLASS + 1;
	public static final int SHORTCLASSNAME = CLASSNAME + 1;
	public static final int ISLIVE = SHORTCLASSNAME + 1;
	public static final int ISCLASSOBJECT = ISLIVE + 1;
	public static final int CREATIONTIME = ISCLASSOBJECT + 1;
	public static final int COLLECTIONTIME = CREATIONTIME + 1;
	public static final int BASETIME = COLLECTIONTIME + 1;
	public static final int ELAPSEDTIME = BASETIME + 1;
	public static final int NUMCALLS = ELAPSEDTIME + 1;
	public static final int REFEREES = NUMCALLS + 1;
	public static final int REFERANDS = REFEREES + 1;
	public static final int GENERATION = REFERANDS + 1;
	public static final int LIFESPAN = GENERATION + 1;
	public static final int LATESTVALUE = LIFESPAN + 1;
	public static final int CONSTRUCTOR = LATESTVALUE + 1;
	public static final int SIZE = CONSTRUCTOR + 1;
	public static final int FIELDS_CHANGED = SIZE + 1; 
	public static final int NUM_REFEREES = FIELDS_CHANGED + 1; 
	public static final int NUM_REFERANDS = NUM_REFEREES + 1; 
	public static final int IMMEDIATELY_FINALIZABLE = NUM_REFERANDS + 1; 
	public static final int CHAINED_FINALIZABLE = IMMEDIATELY_FINALIZABLE + 1; 
	public static final int CREATING_THREAD = CHAINED_FINALIZABLE + 1; 
	public static final int ONE_OFF = CREATING_THREAD + 1; 
	public static final int MONITOR_CONTENTION = ONE_OFF + 1; 
	public static final int NUM_UNIQUELY_OWNED = MONITOR_CONTENTION + 1; 
	public static final int DATA_STRUCTURE_SIZE = NUM_UNIQUELY_OWNED + 1; 
	public static final int CONTAINER_METRIC = DATA_STRUCTURE_SIZE + 1; 
	public static final int LEAKROOT_METRIC = CONTAINER_METRIC + 1; 
	public static final int IS_JDK_ROOT = LEAKROOT_METRIC + 1; 
	public static final int IS_ON_FRINGE = IS_JDK_ROOT + 1; 
	public static final int IS_APPLICATION_OBJECT = IS_ON_FRINGE + 1; 
	public static final int IS_COLLECTABLE = IS_APPLICATION_OBJECT + 1; 
	public static final int REACHABLE_FROM_STACK_ROOT = IS_COLLECTABLE + 1; 
	public static final int DEBUG = REACHABLE_FROM_STACK_ROOT + 1;
	public static final int IS_RUNNING_RUNNABLE = DEBUG + 1;
	public static final int DOMTREE_DEPTH = IS_RUNNING_RUNNABLE + 1;
	public static final int IS_FROM_NEWEST_GENERATION = DOMTREE_DEPTH + 1;
	public static final int TOPMOST_OWNER = IS_FROM_NEWEST_GENERATION + 1;
	public static final int CONTAINER_METRIC2 = TOPMOST_OWNER + 1; 
	public static final int DEBUG2 = CONTAINER_METRIC2 + 1; 
	public static final int JVM_ID = DEBUG2 + 1;
	public static final int CONTAINER_METRICB = JVM_ID + 1; 
	public static final int CONTAINER_METRIC2B = CONTAINER_METRICB + 1; 
	public static final int NUM_UNIQUELY_OWNEDB = CONTAINER_METRIC2B + 1; 
	public static final int DATA_STRUCTURE_SIZEB = NUM_UNIQUELY_OWNEDB + 1; 

	/**
	 * One past the highest index (DATA_STRUCTURE_SIZEB is 47), which gives 48 object columns;
	 * subclasses place their extra columns from this index on.
	 */
	protected static final int _numAttributes = DATA_STRUCTURE_SIZEB + 1;
	/**
	 * Shared instance handed out by type(); it is created during class initialization, so setup
	 * runs against whatever the Torrerio flags report at that moment.
	 */
	protected static ObjectDataAdapter _type = new ObjectDataAdapter();
	
	/**
	 * For subclasses: reserves numFields extra slots after the 48 object columns, then defines the
	 * object columns; the subclass defines its own columns at indices 48 and up.
	 */
	protected ObjectDataAdapter (int numFields) {
		super(_numAttributes+numFields, "torrerio.entities.JObject", THIS);
		setup();
	}
	
	private ObjectDataAdapter () {
		super(_numAttributes, "torrerio.entities.JObject", THIS);
		setup();
	}
	
	/**
	 * Registers a label and value type for every column index, then fills _viewableAttributes and
	 * _defaultAttributes. Both constructors call it after super so that the column table already
	 * has its final size.
	 */
	void setup() {
		defineColumn(THIS, "object", 			"torrerio.entities.JObject");
		defineColumn(ID, "id", 					"java.lang.Integer");
		defineColumn(CLASS, "class", 			"torrerio.entities.JClass");
		defineColumn(CLASSNAME, "class name", 	"java.lang.String");
		defineColumn(SHORTCLASSNAME, "short class name", 	"java.lang.String");
		defineColumn(ISLIVE, "is live", 	"java.lang.Boolean");
		defineColumn(ISCLASSOBJECT, "is class object", 	"java.lang.Boolean");
		defineColumn(CREATIONTIME, "creation time", 	"java.lang.Long");
		defineColumn(COLLECTIONTIME, "collection time", 	"java.lang.Long");
		defineColumn( BASETIME, "base time", 	"java.lang.Long", null, true );
		defineColumn(ELAPSEDTIME, "cumulative time", 	"java.lang.Long", null, true);
		defineColumn(NUMCALLS, "number of calls", 	"java.lang.Integer", null, true );
		defineColumn(REFEREES, "refers to", 	"torrerio.data.DataSet", "torrerio.entities.JObject", false);
		defineColumn(REFERANDS, "referred to by", 	"torrerio.data.DataSet", "torrerio.entities.JObject", false);
		defineColumn(NUM_REFERANDS, "objects pointing to me", 	"java.lang.Integer");
		defineColumn(NUM_REFEREES, "objects I'm pointing to", 	"java.lang.Integer");
		defineColumn(GENERATION, "generation", 	"java.lang.Integer");
		defineColumn(LIFESPAN, "lifespan", 	"java.lang.Long");
		defineColumn(FIELDS_CHANGED, "field mutation rate", 	"java.lang.Double", null, true, true);
		defineColumn(CREATING_THREAD, "creating thread", "torrerio.entities.JThread");

		// The latest-value column is defined in both branches so that column indices never shift;
		// only its label depends on whether values are enabled.
		if (Torrerio.valuesEnabled()) {
			defineColumn(LATESTVALUE, "latest value", 	"java.lang.String");
		}
		else {
			defineColumn(LATESTVALUE, "<future feature>", 	"java.lang.String");
		}

		defineColumn(CONSTRUCTOR, "constructor", 	"torrerio.tree.StdInvocation");
		defineColumn(SIZE, "size", 	"java.lang.Integer");
		defineColumn( IMMEDIATELY_FINALIZABLE, "finalizable?", 	"java.lang.Boolean" );
		defineColumn( CHAINED_FINALIZABLE, "finalizable?", 	"java.lang.Boolean" );
		defineColumn( ONE_OFF, "one off?", 	"java.lang.Boolean", null, true );
		defineColumn( MONITOR_CONTENTION, "monitor contention", 	"torrerio.util.MyLong" );
		defineColumn( NUM_UNIQUELY_OWNED, "total objects contained", 	"java.lang.Long", null, false, true );
		defineColumn( NUM_UNIQUELY_OWNEDB, "total objects contained (no elided)", 	"java.lang.Long", null, false, true );
		defineColumn( CONTAINER_METRIC2, "(quick) total objects contained", 	"java.lang.Long", null, false, true );
		defineColumn( CONTAINER_METRIC2B, "(quick) total objects contained (no elided)", 	"java.lang.Long", null, false, true );
		defineColumn( DATA_STRUCTURE_SIZE, "total bytes contained", 	"java.lang.Long", null, false, true );
		defineColumn( DATA_STRUCTURE_SIZEB, "total bytes contained (no elided)", 	"java.lang.Long", null, false, true );
		defineColumn( CONTAINER_METRIC, "(quick) total bytes contained", 	"java.lang.Long", null, false, true );
		defineColumn( CONTAINER_METRICB, "(quick) total bytes contained (no elided)", 	"java.lang.Long", null, false, true );
		defineColumn( LEAKROOT_METRIC, "leak root metric", 	"java.lang.Float", null, false, true);
		defineColumn( IS_JDK_ROOT, "is JDK root?", "java.lang.Boolean");
		defineColumn( IS_ON_FRINGE, "is on fringe?", "java.lang.Boolean");
		defineColumn( IS_APPLICATION_OBJECT, "is application object?", "java.lang.Boolean");
		defineColumn( IS_COLLECTABLE, "is collectable?", "java.lang.Boolean");
		defineColumn( REACHABLE_FROM_STACK_ROOT, "reachable from stack?", "java.lang.Boolean", null, true );
		defineColumn( DEBUG, "debug", "java.lang.Float");
		defineColumn( IS_RUNNING_RUNNABLE, "running runnable?", "java.lang.Boolean");
		defineColumn( DOMTREE_DEPTH, "domtree depth", "java.lang.Integer");
		defineColumn( IS_FROM_NEWEST_GENERATION, "is from newest generation?", "java.lang.Boolean");
		defineColumn( TOPMOST_OWNER, "topmost owner", "java.lang.String", null, false, true );
		defineColumn( DEBUG2, "debug2", "java.lang.Integer");
		defineColumn( JVM_ID, "jvm id", "java.lang.Long");

		// Base set of nine columns offered for display; when advanced features are on, the
		// eighteen listed below are appended, making 27.
		int[] viewableAttributes =
		{
			CLASSNAME, SHORTCLASSNAME, ISCLASSOBJECT, SIZE, ISLIVE, GENERATION, NUM_REFERANDS, NUM_REFEREES, IS_FROM_NEWEST_GENERATION
		};
		_viewableAttributes = viewableAttributes;

		if (Torrerio.advancedFeaturesEnabled()) {
			int[] newViewableAttributes =
			{
				IS_COLLECTABLE,
				NUM_UNIQUELY_OWNED,
				NUM_UNIQUELY_OWNEDB,
				CONTAINER_METRIC2,
				CONTAINER_METRIC2B,
				DATA_STRUCTURE_SIZE,
				DATA_STRUCTURE_SIZEB,
				CONTAINER_METRIC,
				CONTAINER_METRICB,
				LEAKROOT_METRIC,
				IS_JDK_ROOT,
				IS_ON_FRINGE,
				DEBUG,
				DOMTREE_DEPTH,
				IS_RUNNING_RUNNABLE,
				TOPMOST_OWNER,
				DEBUG2,
				JVM_ID
			};
			// Concatenates the two arrays. i is declared outside the first loop so the second loop
			// carries on writing at index 9 rather than overwriting from 0.
			int[] allViewableAttributes = new int[viewableAttributes.length+newViewableAttributes.length];
			int i;
			for (i=0; i<viewableAttributes.length; i++) {
				allViewableAttributes[i] = viewableAttributes[i];
			}
			for (int j=0; j<newViewableAttributes.length; j++, i++) {
				allViewableAttributes[i] = newViewableAttributes[j];
			}
			_viewableAttributes = allViewableAttributes;
		}

		// Default visible columns depend on the mode. In pop-lite mode with the YO system property
		// set they are class name, quick byte container metric and leak root metric. In pop-lite
		// mode without the property they are class name, size and generation. Otherwise they are
		// class name and cumulative time.
		if (Torrerio.inPopLiteMode()) {
			if (System.getProperty("YO") != null)  {
				int[] defaultAttributes =
				{
					CLASSNAME, CONTAINER_METRIC, LEAKROOT_METRIC
				};
				_defaultAttributes = defaultAttributes;
			} else {
				int[] defaultAttributes =
				{
					CLASSNAME, SIZE, GENERATION
				};
				_defaultAttributes = defaultAttributes;
			}
		} else {
			int[] defaultAttributes =
			{
				CLASSNAME, ELAPSEDTIME
			};
			_defaultAttributes = defaultAttributes;
		}
	}
	
    /**
     * Wraps every JObject returned by JObject.allObjects() in a DataSet typed by this adapter.
     */
    public DataSet all() {
        return new DataSet(type(), JObject.allObjects());
    }
    
	/**
	 * Answers the columns that need no Slice; dataObject must be a JObject, or the cast throws
	 * ClassCastException. Slice-based columns such as base time, cumulative time, call count and
	 * mutation rate, and any column not listed here, fall through to default and yield null.
	 */
	public Object getValueAt(Data dataObject, int table_column ) { 
		JObject jo = (JObject)dataObject;
		switch (table_column) {
			case THIS:
				return jo;
			case ID:
				return Integer.valueOf(jo.index());
			case CLASS:
				return jo.instanceOf();
			case CLASSNAME:
				return jo.instanceOf().name();
			case SHORTCLASSNAME:
				return jo.instanceOf().shortName();
			case ISLIVE:	
				return Boolean.valueOf(jo.isLive());
			case ISCLASSOBJECT:
				return Boolean.valueOf(jo.isClassObject());
			case CREATIONTIME:
				return Long.valueOf(jo.creationTime());
			case COLLECTIONTIME:
				return Long.valueOf(jo.collectionTime());
			// The reference sets are not built here, so both columns read as null from this
			// method.
			case REFEREES:
				return null;
			case REFERANDS:
				return null;
			case GENERATION:
				return Integer.valueOf(jo.generation());
			case LIFESPAN:
				// A negative lifespan is reported as null, so for example -1 shows as an empty
				// value rather than a number.
				long lifespan = jo.lifespan();
				return (lifespan < 0) ? null : Long.valueOf(lifespan);
			case LATESTVALUE:
				return jo.latestValue();
			case CONSTRUCTOR:
				return jo.constructor();
			case SIZE:
				return Integer.valueOf(jo.size());
			case NUM_REFERANDS:
				return Integer.valueOf(jo.numReferands());
			case NUM_REFEREES:
				return Integer.valueOf(jo.numRefs());
			case IMMEDIATELY_FINALIZABLE:
				if (jo.isImmediatelyFinalizable()) {
					return Boolean.TRUE;
				}
				else {
					return Boolean.FALSE;
				}
				
			case CHAINED_FINALIZABLE:
				if (jo.isChainedFinalizable()) {
					return Boolean.TRUE;
				}
				else {
					return Boolean.FALSE;
				}
				
			case CREATING_THREAD:
				return jo.creatingThread();
			case MONITOR_CONTENTION:
				// A missing contention time is replaced by a zero MyLong, so this column never
				// yields null.
				MyLong time = jo.getMonitorContentionTime0();
				if (time == null) {
					time = new MyLong(0L);
				}
				return time;
			// The unsuffixed container columns pass true, and the B columns further down pass
			// false to the same JObject methods; the labels of the B columns carry "(no elided)".
			case NUM_UNIQUELY_OWNED:
				return Long.valueOf( jo.containerSizeInObjects( true ) );
			case DATA_STRUCTURE_SIZE:
				return Long.valueOf( jo.containerSizeInBytes( true ) );
			case CONTAINER_METRIC:
				return Long.valueOf( jo.containerSizeMetricInBytes( true ) );
			case LEAKROOT_METRIC:
				return Float.valueOf( jo.leakrootRank() );
			case IS_JDK_ROOT:
				return (jo.isOnStackRoot() ? Boolean.TRUE : Boolean.FALSE);
			case IS_ON_FRINGE:
				return (jo.isOnFringe() ? Boolean.TRUE : Boolean.FALSE);
			case IS_APPLICATION_OBJECT:
				return (jo.isApplicationObject() ? Boolean.TRUE : Boolean.FALSE);
			case IS_COLLECTABLE:
				return (jo.isCollectable() ? Boolean.TRUE : Boolean.FALSE);
			case REACHABLE_FROM_STACK_ROOT:
				return ( (Torrerio.bot().graphAnalyses().getReachabilityLite().reachableFromJDKRoots( jo ))
							? Boolean.FALSE : Boolean.TRUE);
			case DEBUG:
				return Float.valueOf( jo.step2leakrootRank() );
			case IS_RUNNING_RUNNABLE:
				return (jo.isRunnableObject() ? Boolean.TRUE : Boolean.FALSE);
			case DOMTREE_DEPTH:
				int depth = Torrerio.bot().graphAnalyses().getDominators().domTreeDepth( jo );
				return Integer.valueOf(depth);
			case IS_FROM_NEWEST_GENERATION:
				return (jo.isFromNewestGeneration() ? Boolean.TRUE : Boolean.FALSE);
			case TOPMOST_OWNER:
				// walk up the dominator tree until a node is its own immediate dominator
				LBObject entryPoint = jo.getEntryPoint();
				// Climbs idom() links until a node's immediate dominator is the node itself,
				// compared by reference. For example, if the entry point's idom is A and A.idom()
				// returns A, the loop runs once and A's short name is returned.
				LBObject toplevelDominator = entryPoint;
				LBObject nextDom = toplevelDominator.idom();
				while (nextDom != toplevelDominator) {
					toplevelDominator = nextDom;
					nextDom = toplevelDominator.idom();
				}
				return ObjectPrinter.shortName( toplevelDominator );
			case CONTAINER_METRIC2:
				return Long.valueOf( jo.containerSizeMetricInObjects( true ) );
			case DEBUG2:
				return Integer.valueOf( jo.numElidedNewestObjectsContained() );
			case JVM_ID:
				return Long.valueOf( jo.debugOID() );
			case CONTAINER_METRICB:
				return Long.valueOf( jo.containerSizeMetricInBytes( false ) );
			case CONTAINER_METRIC2B:
				return Long.valueOf( jo.containerSizeMetricInObjects( false ) );
			case NUM_UNIQUELY_OWNEDB:
				return Long.valueOf( jo.containerSizeInObjects( false ) );
			case DATA_STRUCTURE_SIZEB:
				return Long.valueOf( jo.containerSizeInBytes( false ) );
			default:
				return null;
		}
	}
	
	/**
	 * Answers the columns measured over a Slice, which are base time, cumulative time, call count
	 * and field mutation rate; every other column yields null.
	 */
	public Object getValueAt(Data dataObject, int table_column, Slice slice ) {
		JObject jo = (JObject)dataObject;	
		switch (table_column) {
			case BASETIME:
				return Long.valueOf(jo.cpuTime( slice ));
			case ELAPSEDTIME:
				return Long.valueOf(jo.timeOnStack( slice ));
			case NUMCALLS:
				return Integer.valueOf(jo.numCalls( slice ));
			// To get the mutation rate, the object is wrapped in a one-row DataSet and cast to its
			// invocations within the slice. An invocation counts as a mutation when the
			// TreeModel's field values at entry and at exit compare as definitely unequal.
			case FIELDS_CHANGED:
				DataSet data = new DataSet( dataObject );
				DataSet correspondingInvocations = Cast.cast( data, slice, InvocationDataAdapter.type() );
				TreeModel applyModel = (TreeModel)Torrerio.getComponent( TreeModel.class.getName() );
				int matches = 0;
				// Held as a double so that matches / rowCount is a floating-point fraction: for
				// example, 1 changed invocation out of 4 gives 0.25.
				double rowCount = correspondingInvocations.getRowCount();
				for (int row=0; row<rowCount; row++) {
					StdInvocation si = (StdInvocation)correspondingInvocations.getObject(row);
					Value value1 = applyModel.fieldValuesAtEnter( si );
					TupleValue value2 = applyModel.fieldValuesAtExit( si );
					// Invocations that lack either snapshot still count in the denominator, which
					// lowers the rate.
					if ( (value1 != null) && (value2 != null) ) {
						if ( value1.maybeEquals( value2 ).isFalse() ) {
							matches++;
						}
					}
				}
				// With no invocations the rate is 0.0, because 0 divided by 0.0 would give NaN.
				if (rowCount > 0) {
					return Double.valueOf( matches / rowCount );
				}
				else {
					return Double.valueOf( 0.0 );
				}
			default:
				return null;
		}
	}
        
    /**
     * Single shared object adapter; outside subclasses there is no other way to get an instance,
     * since the no-argument constructor is private.
     */
    public static ObjectDataAdapter type() {
        return _type;
    }
    
	/**
	 * Singular and plural labels for this row type.
	 */
	public String typeName() {
		return "Object";
	}
	
	public String pluralName() {
		return "Objects";
	}
}
