/*
 * Fills a given menu, through a MenuFactory, with items that act on the current selection: one
 * item that narrows the workspace's base slice, and a submenu with two slice-creation items. Each
 * item carries a SliceFromSelectionAdapter holding its command string, so the label shown and the
 * command run can differ. The base slice item is an example: its command is MODIFY_SLICE. When
 * nothing is selected, the items get no listener and are disabled, and so is the submenu.
 */
package torrerio.ui;

import javax.swing.JMenuItem;

import torrerio.data.Slice;
import torrerio.main.Torrerio;

public abstract class SliceFromSelectionMenu
{
	public static final String SLICE = "Slice";
	public static final String CREATE_SLICE = "Create a New Slice";
	public static final String CREATE_SLICE_FROM_ALL = "From Selected Items";
	public static final String CREATE_SLICE_FROM_EACH = "For Each Selected Item";
	public static final String CREATE_SLICE_FROM_COMPLEMENT = "That Excludes Selected Items";
	public static final String MODIFY_SLICE = "Limit an Existing Slice";
	public static final String ADD_TO_SLICE = "to Selected Items";
	public static final String EXCLUDE_FROM_SLICE = "to Exclude Selected Items";
	public static final String LIMIT_BASE_SLICE = "Limit Workspace to Selected Items";
	
	
	public static void buildMenu(MenuFactory factory,
	                             Workspace workspace, Object menu)
	{
		//add base slice menu item
		Object something = null;
		// The label is LIMIT_BASE_SLICE but the command is MODIFY_SLICE with the base slice, so a
		// click narrows the base slice to the selected values.
		Object baseSliceMenu = createMenuItem(factory,
		                                      workspace, 
		                                      LIMIT_BASE_SLICE,
		                                      MODIFY_SLICE, 
		                                      workspace.base());
		factory.add(menu, baseSliceMenu);
		
		//Add the "Create a New Slice..." menu
		Object menuItem;
		Object newSlices = factory.createMenu(CREATE_SLICE);
		factory.add(menu, newSlices);
		
		//add menu items
		menuItem = createMenuItem(factory, workspace, 
		                          CREATE_SLICE_FROM_ALL, 
		                          CREATE_SLICE_FROM_ALL, 
		                          null);
		factory.add(newSlices, menuItem);
		
		menuItem = createMenuItem(factory, workspace, 
               CREATE_SLICE_FROM_EACH, 
               CREATE_SLICE_FROM_EACH, 
               null);
		factory.add(newSlices, menuItem);
		
		//Decide whether to enable all the menus (based on whether there are selected items)
		if (Torrerio.selectionModel().isEmpty())
    {
			// With an empty selection the submenu and the base item are disabled as well; the two
			// inner items were already disabled in createMenuItem.
			factory.setEnabled(newSlices, false);
			factory.setEnabled(baseSliceMenu, false);
    }
	}
	
	private static Object createMenuItem(MenuFactory factory,
	                                     Workspace workspace, String suffix,
	                                     String command, Slice slice)
	{
		Object sliceMenu = factory.createMenuItem(suffix);
			
		// The listener is attached only when something is selected, so a disabled item never holds
		// an adapter.
		if (!Torrerio.selectionModel().isEmpty())
    factory.addActionListener(sliceMenu, new SliceFromSelectionAdapter(workspace, command, slice));
		else
			factory.setEnabled(sliceMenu, false);
		
		return sliceMenu;
	}
	private static Object createSliceMenu(MenuFactory factory,
                                     Workspace workspace, Slice slice)
	{
		// Builds a submenu titled with the slice name. On Swing it gets an icon in the slice's
		// colour, which requires workspace to be a GUIWorkspace.
		Object sliceMenu = factory.createMenu(slice.name());
		
		if ( (slice != null) && (sliceMenu instanceof JMenuItem))
		{
			ColorIcon colorIcon = ColorIcon.createColorIcon(((GUIWorkspace)workspace).color(slice), (JMenuItem)sliceMenu);
			((JMenuItem)sliceMenu).setIcon(colorIcon);
		}
		return sliceMenu;
	}
}
