/*
 * Presents threads as rows of twelve columns. The plain getValueAt reads thread fields and calling
 * context, and the three timing and call-count columns are computed only by the slice-aware
 * getValueAt. The single instance is built at class load, which also fetches the tree model
 * component then.
 */
package torrerio.data;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;

/**
 * Singleton class describing attributes of threads
 */
public class ThreadDataAdapter extends AbstractDataAdapter {
	public static final int THIS = 0;
	public static final int NAME = 1;
	public static final int ELAPSEDTIME = 2;
	public static final int BASETIME = 3;
	public static final int NUMCALLS = 4;
	public static final int THREADOBJECT = 5;
	public static final int THREADOBJECTCLASS = 6;
	public static final int THREADOBJECTID = 7;
	public static final int CALLING_CONTEXT__THREAD = 8;
	public static final int CALLING_CONTEXT__CLASS = 9;
	public static final int CALLING_CONTEXT__OBJECT = 10;
	public static final int CALLING_CONTEXT__METHOD = 11;

	/**
	 * Must equal the number of column indices, 0 through 11.
	 */
	private static final int _numAttributes = 12;
	protected static ThreadDataAdapter _type = new ThreadDataAdapter();
	protected TreeModel _treeModel;

private ThreadDataAdapter() {
	super(_numAttributes, "torrerio.entities.JThread", THIS);
	defineColumn(THIS, "thread", "torrerio.entities.JThread");
	defineColumn(NAME, "thread name", "java.lang.String");
	// The three columns defined with the extra null, true arguments are exactly those the
	// slice-aware getValueAt answers.
	defineColumn(ELAPSEDTIME, "cumulative time", "java.lang.Long", null, true);
	defineColumn(BASETIME, "base time", "java.lang.Long", null, true);
	defineColumn(NUMCALLS, "number of calls", "java.lang.Integer", null, true);
	defineColumn(THREADOBJECT, "thread object", "torrerio.entities.JObject");
	defineColumn(THREADOBJECTCLASS, "thread object class", "torrerio.entities.JClass");
	defineColumn(THREADOBJECTID, "thread object id", "java.lang.Integer");
	defineColumn(CALLING_CONTEXT__THREAD, "calling thread", "torrerio.entities.JThread");
	defineColumn(CALLING_CONTEXT__CLASS, "calling class", "torrerio.entities.JClass");
	defineColumn(CALLING_CONTEXT__OBJECT, "calling object", "torrerio.entities.JObject");
	defineColumn(CALLING_CONTEXT__METHOD, "calling method", "torrerio.entities.JMessage");
	
	// The thread itself, the thread object and the calling-context columns are defined but not
	// listed as viewable.
	_viewableAttributes = new int[] {NAME, ELAPSEDTIME, BASETIME, NUMCALLS, THREADOBJECTCLASS, THREADOBJECTID};
	_defaultAttributes = new int[] {NAME, ELAPSEDTIME};
	_treeModel = (TreeModel)Torrerio.getComponent("torrerio.models.TreeModel");
}

public DataSet all() {
	return new DataSet(type(), JThread.all());
}

public Object getValueAt(Data datum, int column) {
	JThread thread = (JThread) datum;
	
	switch (column) {
		case THIS:
			return thread;
			
		case NAME:
			return thread.toString();
			
		case THREADOBJECT:
			return thread.threadObject();
			
		case THREADOBJECTCLASS:
			// The class of the thread's object, or null when the thread has no object.
			JObject tobj = thread.threadObject();
			return tobj == null ? null : tobj.instanceOf();
			
		case THREADOBJECTID:
			tobj = thread.threadObject();
			return tobj == null ? null : new Integer(tobj.index());
			
		case CALLING_CONTEXT__THREAD:
			return thread.invokingThread();

		case CALLING_CONTEXT__CLASS:
			return thread.invokingClass();

		case CALLING_CONTEXT__OBJECT:
			return thread.invokingObject();

		case CALLING_CONTEXT__METHOD:
			return thread.invokingMethod();
			
		// ELAPSEDTIME, BASETIME and NUMCALLS also land here, so without a slice they read as null.
		default:
			return null;
	}
}

/**
 * Computes time and call counts of the thread restricted to the given slice; all other columns
 * return null.
 */
public Object getValueAt(Data datum, int column, Slice slice) throws QueryEvaluationException {
	JThread thread = (JThread) datum;
	
	switch (column) {
		case ELAPSEDTIME:
			return new Long(thread.timeOnStack(slice));

		case BASETIME:
			return new Long(thread.cpuTime(slice));

		case NUMCALLS:
			return new Integer(thread.numCalls(slice));

		default:
			return null;
	}
}

public String pluralName() {
	return "Threads";
}

public static ThreadDataAdapter type() {
	return _type;
}

public String typeName() {
	return "Thread";
}

}
