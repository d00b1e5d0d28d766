package torrerio.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

/**
 * Builds and queries menus without naming a toolkit. Menus and items are passed around as
 * Object; each implementation casts them to its own toolkit's types.
 * @see AwtMenuFactory
 * @see SwingMenuFactory
 */

public interface MenuFactory
{
  public void add (Object menu, Object menuItem);
  public void addActionListener (Object menuItem, ActionListener listener);
  public void addItemListener (Object checkboxMenuItem, ItemListener listener);
  public void addSeparator (Object menu);

  /**
   * Adds the entries for the workspace's current selection to the menu.
   */
  public void buildSelectedMenu (View view, Object menu, Workspace workspace);

  public Object createCheckboxMenuItem (String label, boolean state);
  public Object createMenu (String label);
  public Object createMenuItem (String label);
  public Object createPopupMenu ();
  public boolean getCheckboxState (Object checkboxMenuItem);
  public Object getItem (Object menu, int index);
  public int getItemCount (Object menu);
  public String getLabel (Object menuItem);
  public boolean isCheckbox (Object menuItem);
  public boolean isEnabled (Object menuItem);
  public boolean isMenuItem (Object menuItem);
  public void setCheckboxState (Object checkboxMenuItem, boolean state);
  public void setEnabled (Object menuItem, boolean enabled);

  /**
   * Shows a popup menu made by createPopupMenu at (x, y) in the component's coordinates.
   */
  public void showPopupMenu (Object popupMenu, Component parent, int x, int y);
}
