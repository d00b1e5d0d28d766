/*
 * Presents an InvocationGroup as a row of six attribute columns through one shared instance
 * created when the class initializes. The plain getValueAt answers the name, full name,
 * discriminant and call count. The Slice overload answers only the cumulative time contribution,
 * so each overload returns null for the other's columns. Both the viewable and default column
 * lists are empty.
 */
package torrerio.data;

import torrerio.tree.InvocationGroup;

/**
 * This class specifies how to get interesting attribute data
 * from an InvocationGroup object.
 */
public class InvocationGroupDataAdapter extends AbstractDataAdapter {

    /**
     * Column indices 0 to 5; _numAttributes must stay one past the largest.
     */
    public static final int THIS = 0;

    public static final int NAME = 1;

    public static final int FULLNAME = 2;

    public static final int DISCRIMINANT = 3;

    public static final int CONTRIBUTION = 4;

    public static final int NUMCALLS = 5;


    private static final int _numAttributes = 6;

    protected static InvocationGroupDataAdapter _type = new InvocationGroupDataAdapter();

    private InvocationGroupDataAdapter() {
	super(_numAttributes, "torrerio.tree.InvocationGroup", THIS);

        defineColumn(THIS,"group of invocations","torrerio.tree.InvocationGroup");
        defineColumn(NAME,"name","java.lang.String");
        defineColumn(FULLNAME,"full name","java.lang.String");
        defineColumn(DISCRIMINANT,"group","java.lang.Object");
        // CONTRIBUTION is the only column defined with the extra (null, true, true) arguments, and
        // it is the only one the Slice overload answers.
        defineColumn(CONTRIBUTION,"cumulative time contribution","java.lang.Long", null, true, true);
        defineColumn(NUMCALLS,"number of calls","java.lang.Integer");

        // One empty array is assigned to both fields, so no column is offered for viewing or
        // selected by default.
        _viewableAttributes = _defaultAttributes = new int[0];
    }

    public DataSet all() {
        return null;
    }

    public Object getValueAt(Data data, int column) {

        // The data must be an InvocationGroup, or the cast throws ClassCastException.
        InvocationGroup invocationGroup = (InvocationGroup) data;

        switch(column) {

	case THIS :
            return invocationGroup;

        case NAME :
            return invocationGroup.name();

        case FULLNAME :
            return invocationGroup.fullname();

        case DISCRIMINANT :
            return invocationGroup.discriminant(); 

        case NUMCALLS :
            return new Integer(invocationGroup.numCalls());

        default:
            return null;
        }
    }

    public Object getValueAt(Data data, int column, Slice slice) throws QueryEvaluationException {

        InvocationGroup invocationGroup = (InvocationGroup) data;

        switch(column) {

        case CONTRIBUTION :
            // The group's time-on-stack contribution is computed for the given slice and boxed as
            // a Long.
            return new Long(invocationGroup.timeOnStackContribution(slice));

        default:
            return null;
        }
    }

    public String pluralName() {
        return "Invocation groups";
    }

    public static InvocationGroupDataAdapter type() {
        return _type;
    }

    public String typeName() {
        return "Invocation group";
    }
}
