/*
 * Regroups the invocations of the InvocationGroup at row 0 into new InvocationGroups keyed by
 * method, class or workspace slice. In the callees direction it gathers every callee of those
 * invocations that passes the slice and keys each callee by itself. In the callers direction it
 * takes the group's own invocations and keys each by its ancestor depth+1 levels up. Invocations
 * with equal keys share one group, which is created on first sight and given hierarchyIncrement as
 * its depth.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.Workspace;

public class CallTreeTransformation implements Transformation {

	protected String _name;
	protected int _discriminantType;
	protected int _direction;
	/**
	 * Read only for the SLICE discriminant; groupChildrenByMethod may pass null because it uses
	 * METHOD.
	 */
	protected Workspace _workspace;

	/**
	 * CALLEES and CALLERS are the values of _direction; METHOD, CLASS and SLICE are the values of
	 * _discriminantType.
	 */
	public static final int CALLEES = 0;
	public static final int CALLERS = 1;

	public static final int METHOD = 0;
	public static final int CLASS = 1;
	public static final int SLICE = 2;

	public CallTreeTransformation(
		String name,
		int direction,
		int discriminantType,
		Workspace workspace) {

		super();

		_name = name;
		_direction = direction;
		_discriminantType = discriminantType;
		_workspace = workspace;
	}
	
	/**
	 * Walks x steps up the caller chain: x 0 returns inv, and x 2 returns its caller's caller. It
	 * returns null as soon as the chain runs out.
	 */
	public static StdInvocation caller(StdInvocation inv, int x) {
		StdInvocation current = inv;
		for (int i = 0; i < x; i++) {
			current = (StdInvocation)current.caller();
			if (current == null) return current;
		}
		return current;
	}

	/**
	 * Requires the exact group adapter, not a type that could be cast to it.
	 */
	public boolean canTransform(DataAdapter adapter) {
		return adapter == InvocationGroupDataAdapter.type();
	}

	public int direction() {
		return _direction;
	}

	public int discriminantType() {
		return _discriminantType;
	}

	public static DataSet groupChildrenByMethod(Slice slice, StdInvocation inv) {
		return groupChildrenByMethod(null, slice, inv);
	}

	/**
	 * Wraps inv in a one-member group, so the result groups its slice-passing callees by their
	 * message.
	 */
	public static DataSet groupChildrenByMethod(Workspace workspace, Slice slice, StdInvocation inv) {
		CallTreeTransformation tx =
			new CallTreeTransformation(
				"Grouping children by method",
				CallTreeTransformation.CALLEES,
				CallTreeTransformation.METHOD,
				workspace);

		InvocationGroup invgroup = new InvocationGroup(new DataSet(inv));
		return tx.transform(new DataSet(invgroup), slice);
	}

	public String name() {
		return _name;
	}

	public DataAdapter resultType() {
		return InvocationGroupDataAdapter.type();
	}

	public DataSet transform(DataSet transformedSet, Slice slice) {
		// Only row 0 is read, so extra groups in the input are ignored.
		InvocationGroup invocations = (InvocationGroup)transformedSet.getObject(0);
		Enumeration e = invocations.invocations();
		int invocationGroupDepth = invocations.depth();
		Enumeration invocationSet = null;

		// If we are going in direction callees, get ALL the callees of ALL the invocations
		// in the group.  This is not neccessarily the most efficient way of doing it but it
		// is an easy way to reuse the Slice.

		if (_direction == CALLEES) {
			Vector calleeVector = new Vector();
			while (e.hasMoreElements()) {
				StdInvocation inv = (StdInvocation)e.nextElement();
				int max = inv.numberOfCallees();
				for (int i = 0; i < max; i++) {
					StdInvocation c = (StdInvocation)inv.callee(i);
					if (slice.evaluate(c)) {
						calleeVector.addElement(inv.callee(i));
					}
				}
			}
			invocationSet = calleeVector.elements();
		}
		else {
			invocationSet = e;
		}
		
		Hashtable groups = new Hashtable();

		// if we are going in the direction callees, set the hierarchy increment to zero
		// since the children get the same 'group' depth as their parents

		int hierarchyIncrement =
			_direction == CALLEES ? 0 : invocationGroupDepth + 1;

		Data currentData = null;

		while (invocationSet.hasMoreElements()) {
			StdInvocation inv = (StdInvocation)invocationSet.nextElement();

			StdInvocation key =
				_direction == CALLEES ?
					inv :
					caller(inv, hierarchyIncrement);

			// Invocations whose caller chain is shorter than the increment are left out of every
			// group.
			if (key != null) {
				currentData = null;

				switch (_discriminantType) {
					case METHOD:
						currentData = key.message();
						break;
					case CLASS:
						currentData = (JClass)key.object().instanceOf();
						break;
					case SLICE:
						currentData = _workspace.slice(key);
						break;
				}
				
				InvocationGroup group = (InvocationGroup)groups.get(currentData);
				if (group == null) {
					group = new InvocationGroup(currentData);
					group.setDepth(hierarchyIncrement);
					groups.put(currentData, group);
				}
				// The group holds the original invocation, not the key, so in the callers
				// direction a group named after an ancestor contains the descendants that led to
				// it.
				group.addInvocation(inv);
			}
		}
		// Hashtable enumeration order is unspecified, so the groups come out in no fixed order.
		return new DataSet(InvocationGroupDataAdapter.type(), groups.elements());
	}
}
