/*
 * Exposes profiled classes as rows of a table with 27 numbered columns. The private constructor
 * registers each column's label and value type, and picks which columns can be shown and which are
 * shown by default. The two getValueAt overloads compute a column's value for one JClass: static
 * properties such as name, package and finalizer status come from the slice-free overload. Timing,
 * call counts, instance counts and sizes, and the method and object sets come from the overload
 * that takes a Slice. One shared instance, created as the class loads, is returned by type() and
 * used by all() to wrap every known class in a DataSet.
 */
package torrerio.data;

import java.util.Enumeration;

import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JPackage;
import torrerio.main.Torrerio;

public class ClassDataAdapter
    extends AbstractDataAdapter
{
	public static final int THIS = 0;
	public static final int NAME = 1;
	public static final int SHORTNAME = 2;
	public static final int INSTANCESIZE = 3;
	public static final int ISARRAY = 4;
	public static final int BASETIME = 5;
	public static final int ELAPSEDTIME = 6;
	public static final int NUMCALLS = 7;
	public static final int METHODBASETIME = 8;
	public static final int METHODELAPSEDTIME = 9;
	public static final int NUMMETHODCALLS = 10;
	public static final int OBJECTS = 11;
	public static final int METHODS = 12;
	public static final int ACTIVEMETHODS = 13;
	public static final int NUMINSTANCES = 14;
	public static final int NUMLIVEINSTANCES = 15;
	public static final int NUMMETHODS = 16;
	public static final int NUMACTIVEMETHODS = 17;
	public static final int TOTALSIZE = 18;
	public static final int LIVESIZE = 19;
	public static final int PACKAGE = 20;
	public static final int PACKAGENAME = 21;
	public static final int HAS_FINALIZER = 22;
	public static final int FINALIZABLE_INSTANCES = 23;
	public static final int OLDEST_INSTANCES = 24;
	public static final int NEWEST_INSTANCES = 25;
	public static final int SUPERCLASS = 26;
		
	/**
	 * The index constants run from 0 to 26; this count must stay one past the largest so that each
	 * column has a slot.
	 */
	private static final int _numAttributes = 27;
	
	protected static ClassDataAdapter _type = new ClassDataAdapter();
	
	
private ClassDataAdapter() {
	super(_numAttributes, "torrerio.entities.JClass", THIS);
		
	defineColumn(THIS, "class", "torrerio.entities.JClass");
	defineColumn(NAME, "class name", "java.lang.String");
	defineColumn(SHORTNAME, "short class name", "java.lang.String");
	defineColumn(INSTANCESIZE, "instance size", "java.lang.Integer");
	defineColumn(ISARRAY, "is array", "java.lang.Boolean");
	// Every column registered with a trailing true is answered by the Slice overload of
	// getValueAt, and every column without it is answered by the slice-free overload. Keep the two
	// in step when adding a column.
	defineColumn(BASETIME, "base time", "java.lang.Long",
		     null, true);
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long",
		     null, true);
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer",
		     null, true, false);
	defineColumn(METHODBASETIME, "base time (methods)", "java.lang.Long",
		     null, true);
	defineColumn(METHODELAPSEDTIME, "cumulative time (methods)",
		     "java.lang.Long", null, true);
	defineColumn(NUMMETHODCALLS, "number of calls (methods)",
		    "java.lang.Integer", null, true);
	// Set-valued columns name DataSet as their type and give the entity class of the set's members
	// as the extra type argument.
	defineColumn(OBJECTS, "objects", "torrerio.data.DataSet", 
		     "torrerio.entities.JObject", true, true);
	defineColumn(METHODS, "methods", "torrerio.data.DataSet", 
		     "torrerio.entities.JMessage", true, true);
	defineColumn(ACTIVEMETHODS, "active methods", "torrerio.data.DataSet", 
		     "torrerio.entities.JMessage", true, true);
	defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer",
		     null, true);
	defineColumn(NUMLIVEINSTANCES, "number of live instances", 
		     "java.lang.Integer", null, true);
	defineColumn(NUMMETHODS, "number of methods", "java.lang.Integer", 
		     null, true, true);
	defineColumn(NUMACTIVEMETHODS, "number of active methods", 
		     "java.lang.Integer", null, true, true);
	defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer",
		     null, true);
	defineColumn(LIVESIZE, "total size of live instances", 
		     "java.lang.Integer", null, true);
	defineColumn(PACKAGE, "package", "torrerio.entities.JPackage");
	defineColumn(PACKAGENAME, "package name", "java.lang.String");
	defineColumn(HAS_FINALIZER, "has finalizer?", "java.lang.Boolean");
	defineColumn(FINALIZABLE_INSTANCES, "finalizable instances",
		     "java.lang.Integer");
	defineColumn(OLDEST_INSTANCES, "oldest instances", "java.lang.Integer",
		     null, true);
	defineColumn(NEWEST_INSTANCES, "newest instances", "java.lang.Integer",
		     null, true);
	defineColumn(SUPERCLASS, "superclass", "torrerio.entities.JClass");
	
	// The viewable list leaves out THIS, PACKAGE and HAS_FINALIZER. It also leaves out the five
	// set and method-count columns OBJECTS, METHODS, ACTIVEMETHODS, NUMMETHODS and
	// NUMACTIVEMETHODS.
	_viewableAttributes = new int[] {
	    NAME,
	    SHORTNAME,
	    PACKAGENAME,
	    SUPERCLASS,
	    INSTANCESIZE,
	    ISARRAY,
	    BASETIME,
	    ELAPSEDTIME,
	    NUMCALLS,
	    METHODBASETIME,
	    METHODELAPSEDTIME,
	    NUMMETHODCALLS,
	    NUMINSTANCES,
	    NUMLIVEINSTANCES,
	    TOTALSIZE,
	    LIVESIZE,
	    FINALIZABLE_INSTANCES,
	    OLDEST_INSTANCES,
	    NEWEST_INSTANCES
	};

	// The mode is read only once, when the shared instance is built during class loading, so
	// switching mode later does not change the default columns.
	if (Torrerio.inPopLiteMode()) {
	    _defaultAttributes = new int[] {
		NAME,
		NUMLIVEINSTANCES,
		OLDEST_INSTANCES,
		NEWEST_INSTANCES
	    };
	}
	else {
	    _defaultAttributes = new int[] {
		NAME,
		ELAPSEDTIME
	    };
	}
}

public DataSet all() {
    return new DataSet(type(), JClass.all());
    }
    
/**
 * Handles the slice-free columns; any slice-dependent or unknown index falls through and returns
 * null. obj must be a JClass or the cast fails.
 */
public Object getValueAt(Data obj, int colNum) {
    JClass jclass = (JClass) obj;
	    
    switch (colNum) {
	case THIS:
	    return jclass;
	case NAME:
	    return jclass.name();
	case SHORTNAME:
	    return jclass.shortName();
	case INSTANCESIZE: 
	    return new Integer(jclass.instanceSize());
	case ISARRAY:
	    return new Boolean(jclass instanceof JArrayClass);
	case PACKAGE:
	    return jclass.packag();
	// A class with no package yields null here rather than failing on pkg.name().
	case PACKAGENAME: {
	    JPackage pkg = jclass.packag();
	    return (pkg == null) ? null : pkg.name();
	}
	case HAS_FINALIZER:
	    return ((jclass.hasFinalizer()) ? Boolean.TRUE : Boolean.FALSE);
	// Walks every instance on each call, so the cost grows with the instance count. With three
	// instances of which two report isChainedFinalizable, the result is 2.
	case FINALIZABLE_INSTANCES: {
	    int numFin = 0;
	    Enumeration instances = jclass.instances().elements();
	    while (instances.hasMoreElements()) {
		JObject obj2 = (JObject) instances.nextElement();
		if (obj2.isChainedFinalizable())
		    numFin++;
	    }
	    return new Integer(numFin);
	}
	case SUPERCLASS:
	    return jclass.superclass();
    }
    return null;
}

/**
 * Returns boxed numbers for timing, counts and sizes, and returns the JClass call's result
 * directly for the three set columns. Indices handled by the other overload return null.
 */
public Object getValueAt(Data obj, int colNum, Slice slice) 
    throws QueryEvaluationException{
    JClass jclass = (JClass) obj;
   
    switch (colNum) {
	case BASETIME: {
            return new Long(jclass.cpuTime(slice));
        }

	case ELAPSEDTIME: {
            return new Long(jclass.timeOnStack(slice));
	}

	case NUMCALLS: 
	{
        return new Integer(jclass.numCalls(slice));
        }
        
	case METHODBASETIME: {
            return new Long(jclass.methodCpuTime(slice));
	}

	case METHODELAPSEDTIME: {
            return new Long(jclass.methodTimeOnStack(slice));
	}

	case NUMMETHODCALLS: {
	    return new Integer(jclass.numMethodCalls(slice));
    	}

	case OBJECTS: {
	    return jclass.instances(slice);
	}

	case METHODS: {
	    return jclass.messages(slice);
	}

	case ACTIVEMETHODS: {
	    return jclass.activeMessages(slice);
	}

	case NUMINSTANCES: {
	    return new Integer(jclass.numberOfInstances(slice));
	}

	case NUMLIVEINSTANCES: {
	    return new Integer(jclass.numberOfLiveInstances(slice));
	}

	case NUMMETHODS: {
	    return new Integer(jclass.numberOfMethods(slice));
	}

	case NUMACTIVEMETHODS: {
	    return new Integer(jclass.numberOfActiveMethods(slice));
	}

	case TOTALSIZE: {
	    return new Integer(jclass.totalSize(slice));
	}

	case LIVESIZE: {
	    return new Integer(jclass.liveSize(slice));
	}

	// These two generation counts take no slice, so they return the same value whatever slice is
	// passed.
	case OLDEST_INSTANCES: {
	    return new Integer(jclass.numberOfInstancesInOldGenerations());
	}

	case NEWEST_INSTANCES: {
	    return new Integer(jclass.numberOfInstancesInNewestGeneration());
	}
    }
    return null;
}

public String pluralName() { return "Classes"; }

public static ClassDataAdapter type() { return _type; }

public String typeName() {return "Class";}

}
