package torrerio.ui;

import torrerio.data.SliceDataAdapter;
import torrerio.main.Torrerio;

/**
 * Builds the menu of operations that act on the current selection.
 */
public abstract class SelectedMenu {
	
	// Operation menu items.
	protected static final String DRILLDOWN = "Drill Down from Selected Items";
	protected static final String COMPUTE = "Show Information Related to Selected Items";
	protected static final String ADD_FILTER = "Filter on Selected Items";
	protected static final String CLEAR_FILTER = "Clear Filters on Selected Items";
	protected static final String SHOW_SIMILAR = "Show Similar Items";

	static public void buildMenu(MenuFactory factory, Workspace workspace,
			Object menu) {
		GUIWorkspace currentWorkspace = (GUIWorkspace)workspace;
		// Drilldown menu.
		Object drilldownMenu = factory.createMenu(DRILLDOWN);
		OpenViewMenu.buildMenu(factory, currentWorkspace, drilldownMenu, true, null);
		factory.add(menu, drilldownMenu);
		// The drill-down submenu is still added when nothing is selected; it is only disabled.
		if (Torrerio.selectionModel().isEmpty())
			factory.setEnabled(drilldownMenu, false);

		// Compute menu.
		Object computeMenu = factory.createMenu(COMPUTE);
		TransformationsMenu.buildMenu(factory, currentWorkspace, computeMenu);
		factory.add(menu, computeMenu);
		if (Torrerio.selectionModel().isEmpty() || factory.getItemCount(computeMenu) == 0) {
			factory.setEnabled(computeMenu, false);
		}

		// Save menu.
		// Just checking that there is something to save as a slice is not
		// enough.  We also need to know that it would make sense.  Creating a
		// slice from a slice doesn't make any sense.
		if (Torrerio.selectionModel().type() != SliceDataAdapter.type()) {
			// The separator and slice items appear only when the selection does not hold slices.
			factory.addSeparator(menu);

			SliceFromSelectionMenu.buildMenu(factory, currentWorkspace, menu);
		}
	}
	
}
