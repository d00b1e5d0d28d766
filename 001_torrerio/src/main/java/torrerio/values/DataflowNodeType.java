/*
 * Typesafe enumeration of five dataflow node kinds. Each kind is a single static instance, handed
 * out by the public accessors and tested by the package-private predicates through identity (==).
 * Only those five shared instances make a predicate return true.
 */
package torrerio.values;

/**
 * DataflowNodeType represents the various types of dataflow nodes, e.g.
 * "invocation of a procedure" or "return from an invocation."
 */

public class DataflowNodeType {
    static final DataflowNodeType _invoked = new DataflowNodeType();

    static final DataflowNodeType _arg = new DataflowNodeType();

    static final DataflowNodeType _return = new DataflowNodeType();

    static final DataflowNodeType _fieldAtEnter = new DataflowNodeType();

    static final DataflowNodeType _fieldAtExit = new DataflowNodeType();

    /**
     * Identity comparison works because each accessor always returns the same static object; an
     * equal but distinct instance would fail every predicate.
     */
    boolean isFieldOfInvokedObjectOnEntry() {
        return this == _fieldAtEnter;
    }

    boolean isFieldOfInvokedObjectOnExit() {
        return this == _fieldAtExit;
    }

    boolean isInvokedObject() {
        return this == _invoked;
    }

    boolean isPassedAsArgument() {
        return this == _arg;
    }

    boolean isReturnedFromInvocation() {
        return this == _return;
    }

    public static DataflowNodeType fieldOfInvokedObjectOnEntry () {
	return _fieldAtEnter;
    }

    public static DataflowNodeType fieldOfInvokedObjectOnExit () {
	return _fieldAtExit;
    }

    public static DataflowNodeType invokedObject () {
	return _invoked;
    }

    public static DataflowNodeType passedAsArgument () {
	return _arg;
    }

    public static DataflowNodeType returnedFromInvocation () {
	return _return;
    }

}
