package torrerio.ui;

import java.util.Enumeration;

import torrerio.data.DataAdapter;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.tasks.TransformationRegistry;

/**
 * Builds the menu of all possible transformations for the current selection.
 */
public abstract class TransformationsMenu
{
  /**
   * Builds the menu of possible transformations.  Creates
   * an entry for each transformation that is a legal option based on the current
   * selection.  The header on the entry is simply the name of the transformation.
   * The entry itself has a submenu attached to it, with the destination views
   * as its menu items.
   * @param menu The Menu that will be built
   */
  public static void buildMenu(MenuFactory factory,
                               Workspace ws, Object menu)
  {
    // The selection type is read once. Each registered transformation that accepts it gets a
    // submenu, in registry order, filled with destination views. If none match, the menu is left
    // unchanged.
    DataAdapter type = Torrerio.selectionModel().type();
    Object menuItem = null;

    for (Enumeration each = TransformationRegistry.registry().elements (); each.hasMoreElements();)
    {
      Transformation trans = (Transformation) each.nextElement ();
      
      if (trans.canTransform (type))
      {
        menuItem = factory.createMenu(trans.name ());
        factory.add(menu, menuItem);
        OpenViewMenu.buildMenu(factory, ws, menuItem, true, trans);
      }
    }
  }
}
