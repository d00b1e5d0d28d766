/*
 * Maps Burst entities onto numbered table columns. Each index constant names a column, and the
 * private constructor registers each column's label and value type. The two getValueAt overloads
 * return a column's value as a boxed object: columns computed per slice are answered only by the
 * overload that takes a Slice, and the other overload covers the rest. A single shared instance,
 * built when the class loads, is reached through type().
 */
package torrerio.data;

import torrerio.entities.Burst;

public class BurstDataAdapter extends AbstractDataAdapter {
    public static final int THIS = 0;
    public static final int BOB_TIME = 1;
    public static final int EOB_TIME = 2;
    public static final int TIME_INTERVAL = 3;
    public static final int NUM_EVENTS = 4;
    public static final int NUMCALLS = 5;
    public static final int BURST_ID = 6;
    public static final int ELAPSED_TIME = 7;
    public static final int BASE_TIME = 8;
    public static final int IS_BUGGY_CASE = 9;
    public static final int NAME = 10;
    
    /**
     * The index constants run from 0 to 10, so a count of 11 covers every index; a new column
     * needs both a new constant and a larger count.
     */
    private static final int _numAttributes = 11;
    
    protected static BurstDataAdapter _type = new BurstDataAdapter();
    
private BurstDataAdapter () {
    super(_numAttributes, "torrerio.entities.Burst", THIS);
    
    defineColumn(THIS, "burst", "torrerio.entities.Burst");
    defineColumn(BURST_ID, "burst ID", "java.lang.Integer");
    defineColumn(BOB_TIME, "start time", "java.lang.Long");
    defineColumn(EOB_TIME, "end time", "java.lang.Long");
    defineColumn(TIME_INTERVAL, "time interval", "java.lang.Long");
    defineColumn(NUM_EVENTS, "invocation interval", "java.lang.Integer");
    defineColumn(IS_BUGGY_CASE, "buggy?", "java.lang.Boolean");
    defineColumn(NAME, "name", "java.lang.String");
    // Attributes below this point depend on the current slice
    defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
    defineColumn(ELAPSED_TIME, "cumulative time", "java.lang.Long", null, true);
    defineColumn(BASE_TIME, "base time", "java.lang.Long", null, true);
    
	// IS_BUGGY_CASE and BASE_TIME are defined and returned by getValueAt, but they are not listed
	// among these viewable columns.
	_viewableAttributes = new int[] {
        BURST_ID,   
        BOB_TIME,
        EOB_TIME,
        NAME,
        TIME_INTERVAL,
        NUM_EVENTS,
        NUMCALLS,
        ELAPSED_TIME    
	};

	_defaultAttributes = new int[] {
        BURST_ID,   
        BOB_TIME,
        EOB_TIME,
        ELAPSED_TIME    
	};

    }

public DataSet all() {
    return new DataSet(type(), Burst.allVector());
    }
    
/**
 * Serves only the slice-independent columns. A slice-dependent index such as NUMCALLS, or any
 * unknown index, falls through the switch and yields null. The cast means obj must be a Burst.
 */
public Object getValueAt(Data obj, int colNum) {
    Burst burst = (Burst) obj;
        switch (colNum) {
            case THIS:  
                return burst;
            case BOB_TIME:  
                return new Long(burst.getStartTime());
            case EOB_TIME:  
                return new Long(burst.getEndTime());
            case TIME_INTERVAL:  
                return new Long(burst.timeDuration());
            case NUM_EVENTS:  
                return new Integer(burst.eventDuration());
            case BURST_ID:  
                return new Integer(burst.getId());
            case IS_BUGGY_CASE:  
                return new Boolean(burst.isBuggyCase());
            case NAME:  
                return burst.getName();
    	}
	return null;
	}
/**
 * Answers the three columns computed for the given slice and returns null for every other index,
 * including THIS and NAME.
 */
public Object getValueAt(Data obj, int colNum, Slice slice) 
    throws QueryEvaluationException {
    Burst burst = (Burst) obj;
        switch (colNum) {
            case NUMCALLS: 
                return new Integer(burst.getNumInvocationsInSlice(slice));
            case ELAPSED_TIME:
                return new Long(burst.getTimeOnStackInSlice(slice));
            case BASE_TIME: 
                return new Long(burst.getCpuTimeInSlice(slice));
    	}
	return null;
    }

public String pluralName() { return "Bursts"; }

public static BurstDataAdapter type() { return _type; }

public String typeName() {return "Burst";}

}
