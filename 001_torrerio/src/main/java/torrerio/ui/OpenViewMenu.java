/*
 * Fills a parent menu, through a MenuFactory that handles menus and items as plain Objects, with
 * items that open views of the workspace's data. buildMenu adds a Histogram submenu, four single
 * view items and a Table submenu with one item per schema adapter. createMenuItem wires each item
 * to an OpenViewAdapter or disables it, based on the two isOpen...Allowed checks. When selected is
 * set, what may be opened depends on the transformation's result type, or on the current
 * selection's type if there is no transformation.
 */
package torrerio.ui;

import java.util.Enumeration;

import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.ThreadDataAdapter;
import torrerio.main.Torrerio;
import torrerio.tasks.Cast;
import torrerio.tasks.Transformation;

public abstract class OpenViewMenu {
	
	private static final String HISTOGRAM = "Histogram";
	private static final String EXECUTION = "Execution";
	private static final String EXECUTIONPATTERN = "Execution Pattern";
	private static final String CALLTREE = "Call Tree";
	private static final String REFERENCEPATTERN = "Reference Pattern";
	private static final String TABLEVIEW = "Table";

	public static void buildMenu(MenuFactory factory, Workspace workspace,
		Object parentMenu, boolean selected, Transformation xform) {

		Object menu;

		// Make Histogram a submenu
		menu = factory.createMenu(HISTOGRAM);
		factory.add(parentMenu, menu);
		Object omi = createMenuItem(factory, workspace, selected, xform,
			ObjectDataAdapter.type().pluralName(), View.HISTOGRAM,
			ObjectDataAdapter.type());
		factory.add(menu, omi);
		// The Histogram submenu stays enabled if either of its two items is enabled; the object
		// item's state is read here, before the message item is built, and combined with it below.
		boolean enabled = factory.isEnabled(omi);
		Object mmi = createMenuItem(factory, workspace, selected, xform,
			MessageDataAdapter.type().pluralName(), View.HISTOGRAM,
			MessageDataAdapter.type());
		factory.add(menu, mmi);
		factory.setEnabled(menu, enabled || factory.isEnabled(mmi));

		// Create the remaining view menu items
		factory.add(parentMenu, createMenuItem(factory, workspace, selected,
			xform, EXECUTION, View.EXECUTION, ThreadDataAdapter.type()));
		factory.add(parentMenu, createMenuItem(factory, workspace, selected,
			xform, EXECUTIONPATTERN, View.EXECUTION_PATTERN,
			InvocationDataAdapter.type()));
		factory.add(parentMenu, createMenuItem(factory, workspace, selected,
			xform, CALLTREE, View.CALL_TREE, InvocationDataAdapter.type()));
		factory.add(parentMenu, createMenuItem(factory, workspace, selected,
			xform, REFERENCEPATTERN, View.REFERENCE_PATTERN,
			ObjectDataAdapter.type()));

		// Make Table a submenu
		menu = factory.createMenu(TABLEVIEW);
		factory.add(parentMenu, menu);
		// One Table item per adapter in the schema, in enumeration order; the invocation-group
		// type is skipped, the same type that isVanillaOpenViewAllowed refuses.
		for (Enumeration e = workspace.base().schema().adapters();
			e.hasMoreElements();) {
			DataAdapter adapter = (DataAdapter) e.nextElement();
			if (adapter != InvocationGroupDataAdapter.type()) {
				factory.add(menu, createMenuItem(factory, workspace,
					selected, xform, adapter.pluralName(), View.TABLE,
					adapter));
			}
		}
	}

	private static Object createMenuItem(MenuFactory factory,
		Workspace workspace, boolean selected, Transformation xform,
		String label, int view, DataAdapter type) {

		Object item = factory.createMenuItem(label);
		// && binds tighter than ||, so without a selection the vanilla rule decides and with one
		// the selected rule decides; a disabled item gets no listener at all.
		if (!selected && isVanillaOpenViewAllowed(view, type) ||
			selected && isOpenViewFromSelectedAllowed(view, type, xform)) {
			factory.addActionListener(item, new OpenViewAdapter(workspace,
				view, type, selected, xform));
		} else {
			factory.setEnabled(item, false);
		}
		return item;
	}

	/**
	 * Can we obtain the specified type from a view of the currently selected
	 * stuff?
	 */
	public static boolean isOpenViewFromSelectedAllowed(int view, DataAdapter type, Transformation xform) {
		// When a transformation is given, its result type stands in for the type of the current
		// selection.
		DataAdapter adapter = (xform != null) ? xform.resultType() : Torrerio.selectionModel().type();
		// execution view
		if (view == View.EXECUTION) {
			return adapter == ThreadDataAdapter.type() ||
				adapter == InvocationDataAdapter.type();
		}
		// histogram view
		if (view == View.HISTOGRAM &&
			!(adapter == ObjectDataAdapter.type() ||
			adapter == MessageDataAdapter.type())) {
			return false;
		}
		// Without a transformation the source type must be castable to the requested type; with
		// one, the requested type must be exactly the transformation's result type.
		return (xform == null) ? Cast.isCastAllowed(adapter, type) :
			type == xform.resultType();
	}

	/**
	 * May one open this type of view without a selection?
	 */
	public static boolean isVanillaOpenViewAllowed(int view, DataAdapter type) {
		// Only the data type is checked, whatever the view: every type except invocation groups
		// may be opened without a selection.
		return type != InvocationGroupDataAdapter.type();
	}

}
