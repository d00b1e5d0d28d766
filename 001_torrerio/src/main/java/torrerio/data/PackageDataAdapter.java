/*
 * Describes Java packages as table rows. Sixteen numbered columns are registered with labels and
 * value types, and the viewable and default column sets are chosen. Values come from JPackage
 * through two getValueAt methods: names and parent without a Slice, and time, call and instance
 * figures over a Slice. A single shared adapter is built at class initialization and returned by
 * type().
 */
package torrerio.data;

import torrerio.entities.JPackage;

public class PackageDataAdapter extends AbstractDataAdapter {
	public static final int THIS = 0;
	public static final int NAME = THIS + 1;
	public static final int SHORTNAME = NAME + 1;
	public static final int PARENT = SHORTNAME + 1;
	public static final int PACKAGES = PARENT + 1;
	public static final int CLASSES = PACKAGES + 1;
	public static final int BASETIME = CLASSES + 1;
	public static final int ELAPSEDTIME = BASETIME + 1;
	public static final int NUMCALLS = ELAPSEDTIME + 1;
	public static final int METHODBASETIME = NUMCALLS + 1;
	public static final int METHODELAPSEDTIME = METHODBASETIME + 1;
	public static final int NUMMETHODCALLS = METHODELAPSEDTIME + 1;
	public static final int NUMINSTANCES = NUMMETHODCALLS + 1;
	public static final int NUMLIVEINSTANCES = NUMINSTANCES + 1;
	public static final int TOTALSIZE = NUMLIVEINSTANCES + 1;
	public static final int LIVESIZE = TOTALSIZE + 1;

	/**
	 * One past LIVESIZE (15), giving 16 columns; any new constant has to be chained in before this
	 * line and stay below it.
	 */
	private static final int _numAttributes = LIVESIZE + 1;
	
	protected static PackageDataAdapter _type = new PackageDataAdapter();
	
	private PackageDataAdapter () {
		super(_numAttributes, "torrerio.entities.JPackage", THIS);
		defineColumn(THIS, "package", "torrerio.entities.JPackage");
		defineColumn(NAME, "package name", "java.lang.String");
		defineColumn(SHORTNAME, "short package name", "java.lang.String");
		defineColumn(PARENT, "parent package", "torrerio.entities.JPackage");
		// The subpackage and class sets are declared with their element types, but neither
		// getValueAt method returns a value for them, so reading these columns gives null.
		defineColumn(PACKAGES, "subpackages", "torrerio.data.DataSet", "torrerio.entities.JPackage", true);
		defineColumn(CLASSES, "classes", "torrerio.data.DataSet", "torrerio.entities.JClass", true, true);
		defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
		defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
		defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
		defineColumn(METHODBASETIME, "base time (methods)", "java.lang.Long", null, true);
		defineColumn(METHODELAPSEDTIME, "cumulative time (methods)", "java.lang.Long", null, true);
		defineColumn(NUMMETHODCALLS, "number of calls (methods)", "java.lang.Integer", null, true);
		defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer", null, true);
		defineColumn(NUMLIVEINSTANCES, "number of live instances", "java.lang.Integer", null, true);
		defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer", null, true);
		defineColumn(LIVESIZE, "size of live instances", "java.lang.Integer", null, true);
		// Twelve columns are offered for display, but by default only the package name and
		// cumulative time are shown.
		int[] viewableAttributes = 
		{
			NAME, SHORTNAME, BASETIME, ELAPSEDTIME, NUMCALLS, METHODBASETIME, METHODELAPSEDTIME, NUMMETHODCALLS,
			NUMINSTANCES, NUMLIVEINSTANCES, TOTALSIZE, LIVESIZE
		};
		_viewableAttributes = viewableAttributes;
		int[] defaultAttributes = 
		{
			NAME, ELAPSEDTIME
		};
		_defaultAttributes = defaultAttributes;
	}
	
    public DataSet all() {
        return new DataSet(type(), JPackage.all());
    }
    
	/**
	 * Slice-free columns; the row must be a JPackage. Only the package itself, its full and short
	 * names and its parent are answered, and everything else is null.
	 */
	public Object getValueAt(Data dataObject, int table_column )
	{
		JPackage jc = (JPackage)dataObject;	
		switch (table_column) {
			case THIS:
				return jc;
			case NAME:
				return jc.name();
			case SHORTNAME:
				return jc.shortName();
			case PARENT:
				return jc.parent();
			default:
				return null;
		}
	}
	
	/**
	 * Slice-dependent measures, each delegated to the matching JPackage method for the given
	 * slice. The "(methods)" columns call the method-prefixed variants, and unlisted columns yield
	 * null.
	 */
	public Object getValueAt(Data dataObject, int table_column, Slice slice )
		throws QueryEvaluationException
	{
		JPackage jc = (JPackage)dataObject;	
		switch (table_column) {
			case BASETIME:
				return Long.valueOf(jc.cpuTime( slice ));
			case ELAPSEDTIME:
				return Long.valueOf(jc.timeOnStack( slice ));
			case NUMCALLS:
				return Integer.valueOf(jc.numCalls( slice ));
			case METHODBASETIME:
				return Long.valueOf(jc.methodCpuTime( slice ));
			case METHODELAPSEDTIME:
				return Long.valueOf(jc.methodTimeOnStack( slice ));
			case NUMMETHODCALLS:
				return Integer.valueOf(jc.numMethodCalls( slice ));
			case NUMINSTANCES:
				return Integer.valueOf(jc.numberOfInstances( slice ));
			case NUMLIVEINSTANCES:
				return Integer.valueOf(jc.numberOfLiveInstances( slice ));
			case TOTALSIZE:
				return Integer.valueOf(jc.totalSize( slice ));
			case LIVESIZE:
				return Integer.valueOf(jc.liveSize( slice ));
			default:
				return null;
		}
	}
        
    /**
     * Single shared package adapter built when the class initializes.
     */
    public static PackageDataAdapter type() {
        return _type;
    }
    
	public String typeName() {
		return "Package";
	}
	
	public String pluralName() {
		return "Packages";
	}
}
