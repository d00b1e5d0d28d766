package torrerio.tasks;

import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.PackageDataAdapter;
import torrerio.data.PropertyValueDataAdapter;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.data.TemporarySlice;
import torrerio.data.ThreadDataAdapter;
import torrerio.event.FilterChangeEvent;
import torrerio.tree.InvocationGroup;

/**
 * Converts a DataSet of one entity type into the related entities of another type, filtered by a
 * slice.
 */
public abstract class Cast {

	/**
	 * Returns a DataSet with content cast on toType.
	 */
	public static DataSet cast(DataSet content, Slice slice, DataAdapter toType) {
		DataAdapter currentType = content.adapter();
		DataSet returnValue = null;

		// Empty input gives an empty set of the target type. Group targets are excluded so they
		// still produce a single, possibly empty, InvocationGroup below.
		if (content.getRowCount() == 0 && toType != InvocationGroupDataAdapter.type()) {
			returnValue = new DataSet(toType, new Vector());
		}
		else if (currentType == toType) {
			// we are transforming to the same type, just slice and return

			returnValue = slice.evaluate(content);
		}
		else if (currentType == SliceDataAdapter.type()) {
			// if our current type is SliceDataAdapter type, then cast to the
			// underlying content.

			returnValue = slice.evaluate(Slice.evaluate(content, toType.all()));
		}
		else if (currentType == InvocationGroupDataAdapter.type() && toType == InvocationDataAdapter.type()) {
			// we are going from an invocation group to the invocations it represents

			InvocationsRepresentedByGroupTransformation tx = new InvocationsRepresentedByGroupTransformation();
			// Group-to-invocation is handled here, before isCastAllowed, so it never reaches the
			// generic path.
			returnValue = tx.transform(content, slice);
		}
		else if (isCastAllowed(currentType, toType)) {
			if (toType == InvocationGroupDataAdapter.type()) {
				// The whole content becomes one group. The slice is not applied on this path.
				InvocationGroup invGroup = new InvocationGroup(content);
				returnValue = new DataSet(invGroup);
			}
			else {
				// we must be going down the tree...

				TemporarySlice wrapper = TemporarySlice.createSliceFromValues(slice, currentType, currentType.getThisAttribute(), content);
				// The wrapper is only used between this change event and dispose. Evaluation must
				// stay in that window.
				new FilterChangeEvent(wrapper, FilterChangeEvent.ADDED).deliver();

				returnValue = wrapper.evaluate(toType.all());
				wrapper.dispose();
			}
		}
		else {
			// we need to return an empty data set since the cast was not possible

			returnValue = new DataSet(toType, new Vector());
		}
					
		// Every branch, including the empty ones, carries the source description over.
		if (content.description() != null)
			returnValue.setDescription(content.description());
		
		return returnValue;
	}

	/**
	 * Only the pairs listed here are allowed. Unknown source types and property values never cast.
	 */
	public static boolean isCastAllowed(DataAdapter from, DataAdapter to) {
		boolean castAllowed = false;

		if (from == SliceDataAdapter.type()) {
			// a slice can be cast to any type
			castAllowed = true;
		}
		// thread
		else if (from == ThreadDataAdapter.type()) {
			castAllowed =
				to == ThreadDataAdapter.type() ||
				to == InvocationDataAdapter.type();
		}
		// package
		else if (from == PackageDataAdapter.type()) {
			castAllowed =
				to == PackageDataAdapter.type() ||
				to == ClassDataAdapter.type() ||
				to == MessageDataAdapter.type() ||
				to == ObjectDataAdapter.type();
		}
		// class
		else if (from == ClassDataAdapter.type()) {
			castAllowed =
				to == ClassDataAdapter.type() ||
				to == MessageDataAdapter.type() ||
				to == ObjectDataAdapter.type();
		}
		// message
		else if (from == MessageDataAdapter.type()) {
			castAllowed =
				to == MessageDataAdapter.type() ||
				to == InvocationDataAdapter.type();
		}
		// object
		else if (from == ObjectDataAdapter.type()) {
			castAllowed =
				to == ObjectDataAdapter.type() ||
				to == InvocationDataAdapter.type();
		}
		// method invocation
		else if (from == InvocationDataAdapter.type()) {
			castAllowed =
				to == InvocationDataAdapter.type() ||
				to == InvocationGroupDataAdapter.type();
		}
		// global property
		else if (from == PropertyValueDataAdapter.type()) {
			castAllowed = false;
		}
		// invocation grouping
		else if (from == InvocationGroupDataAdapter.type()) {
			castAllowed =
				to == InvocationGroupDataAdapter.type() ||
				to == InvocationDataAdapter.type();
		}
		else if (from == BurstDataAdapter.type()) {
			// Burst data reaches invocations through the temporary-slice path in cast.
			castAllowed =
				to == InvocationGroupDataAdapter.type() ||
				to == InvocationDataAdapter.type();
		}
		return castAllowed;
	}
}
