package torrerio.data;

import torrerio.event.FilterChangeEvent;

/**
 * A slice whose filter remains fixed to the
 * set of values given at creation.
 */
public class TemporarySlice extends Slice {
public TemporarySlice(Slice backingSlice) {
	super(backingSlice);
}

/**
 * The backing slice is given to the constructor before the filter is fixed.
 */
public static TemporarySlice createSliceFromValues(Slice backingSlice, DataAdapter adapter, int attribute, DataSet values) {
	TemporarySlice newSlice = new TemporarySlice(backingSlice);
	newSlice.setFilterFromValues(adapter, attribute, values);
	return newSlice;
}

/**
 * Revalidates the slice membership.
 */
public void handle(FilterChangeEvent ev) {
	validate();
}

/**
 * Sets the filter of the given adapter to match the given values.
 */
public void setFilterFromValues(DataAdapter adapter, int attribute, DataSet values) {
	Query query = query(adapter);
	query.clear();
	query.addExpression(attribute, Operator.IN, values, null, false, null);

	_options.setFilterInvocationsBasedOnObjectClass(false);
	_options.setFilterInvocationsBasedOnMethodClass(false);
	_options.setIncludeCallees(false);
	_options.setIncludeCallers(false);

	query.validate();
}

private void validate() {
	try {
		// Membership is rebuilt under the shared Slice._validationLock. On failure the error is
		// printed and the event below is still delivered.
		synchronized(Slice._validationLock) {
			updateMembershipInfo();
		}
	} catch (QueryEvaluationException e) {
		System.err.println(e);
	}
	new FilterChangeEvent(this, FilterChangeEvent.VALIDATED).deliver();
}

}
