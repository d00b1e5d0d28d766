/*
 * Presents slices as rows of eleven columns, mapping each column index to a slice accessor. One
 * instance is built at class load and reached through type(). all() wraps every known slice in a
 * data set, and the plain getValueAt serves every column, while the slice-relative variant yields
 * nothing.
 */
package torrerio.data;

/**
 * A singleton class describing attributes of slices.
 */
public class SliceDataAdapter extends AbstractDataAdapter {
	public static final int THIS = 0;
	public static final int NAME = 1;
	public static final int DEFINITION = 2;
	public static final int PARENTNAME = 3; 
	public static final int BASETIME = 4; 
	public static final int ELAPSEDTIME = 5; 
	public static final int NUMCALLS = 6; 
	public static final int NUMINSTANCES = 7; 
	public static final int NUMLIVEINSTANCES = 8; 
	public static final int TOTALSIZE = 9; 
	public static final int LIVESIZE = 10;
	
	/**
	 * Must equal the number of column indices, 0 through 10.
	 */
	private static final int _numAttributes = 11;
	protected static SliceDataAdapter _type = new SliceDataAdapter();

private SliceDataAdapter() {
	super(_numAttributes, "torrerio.data.Slice", THIS);
	defineColumn(THIS, "slice", "torrerio.data.Slice");
	defineColumn(NAME, "slice name", "java.lang.String");
	defineColumn(DEFINITION, "definition", "java.lang.String");
	defineColumn(PARENTNAME, "parent slice", "java.lang.String");
	defineColumn(BASETIME, "base time", "java.lang.Long");
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long");
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer");
	defineColumn(NUMINSTANCES, "number of instances", "java.lang.Integer");
	defineColumn(NUMLIVEINSTANCES, "number of live instances", "java.lang.Integer");
	defineColumn(TOTALSIZE, "total size of instances", "java.lang.Integer");
	defineColumn(LIVESIZE, "total size of live instances", "java.lang.Integer");

	// NAME is left out of the viewable columns, and the slice itself is shown instead.
	_viewableAttributes = new int[] {THIS, DEFINITION, PARENTNAME, BASETIME, ELAPSEDTIME, NUMCALLS, NUMINSTANCES, NUMLIVEINSTANCES, TOTALSIZE, LIVESIZE};
	_defaultAttributes = new int[] {THIS, ELAPSEDTIME};
}

public DataSet all() {
	return new DataSet(type(), Slice.slices());
}

public Object getValueAt(Data datum, int column) {
	Slice slice = (Slice) datum;
	
	switch (column) {
		case THIS:
			return slice;
			
		case NAME:
			return slice.name();
			
		case DEFINITION:
			return slice.definition();
		
		case PARENTNAME:
			// A slice without a parent reports an empty string rather than null.
			return slice.parent() == null ? "" : slice.parent().name();
		
		case BASETIME:
			// Base time comes from cpuTime and cumulative time from timeOnStack.
			return new Long(slice.cpuTime());
			
		case ELAPSEDTIME:
			return new Long(slice.timeOnStack());
			
		case NUMCALLS:
			return new Integer(slice.numCalls());
		case NUMINSTANCES:
			return new Integer(slice.numInstances());
		case NUMLIVEINSTANCES:
			return new Integer(slice.numLiveInstances());
		case TOTALSIZE:
			return new Integer(slice.totalSize());
		case LIVESIZE:
			return new Integer(slice.liveSize());
		
		// Any index outside 0 to 10 yields null.
		default:
			 return null;
	}
}

/**
 * Every column, listed or not, returns null, so slices have no values measured relative to another
 * slice.
 */
public Object getValueAt(Data datum, int column, Slice slice) throws QueryEvaluationException{
	Slice thisSlice = (Slice) datum;
	
	switch (column) {
		case THIS:
		case NAME:
		case DEFINITION:
		case PARENTNAME:
		case BASETIME:
		case ELAPSEDTIME:
		case NUMCALLS:
		case NUMINSTANCES:
		case NUMLIVEINSTANCES:
		case TOTALSIZE:
		case LIVESIZE:
		default:
			return null;
	}
}

public String pluralName() {
	return "Slices";
}

public static SliceDataAdapter type() {
	return _type;
}

public String typeName() {
	return "Slice";
}

}
