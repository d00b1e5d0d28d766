/*
 * Backs the toolkit-neutral MenuFactory operations with AWT menus. Menus and items travel through
 * the interface as plain Object handles, and each method casts them back to Menu, MenuItem,
 * CheckboxMenuItem or PopupMenu before calling AWT. A handle of the wrong kind fails with a
 * ClassCastException, so callers must pass only objects of the matching kind made by this factory.
 * Building the Selected menu goes through AwtView, which hands a new factory of this class to
 * SelectedMenu, so that menu is filled through these same methods.
 */
package torrerio.ui;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

// --* AwtMenuFactory ---------------------------------------
public class AwtMenuFactory implements MenuFactory {
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void add(Object menu, Object menuItem) {
    ((Menu) menu).add((MenuItem)menuItem);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void addActionListener(Object menuItem, ActionListener listener) {
    ((MenuItem)menuItem).addActionListener(listener);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void addItemListener(Object menuItem, ItemListener listener) {
    ((CheckboxMenuItem)menuItem).addItemListener(listener);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void addSeparator(Object menu) {
    ((Menu)menu).addSeparator();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void buildSelectedMenu(View view, Object menu, Workspace workspace) {
    // The view argument is not used; only the menu and the workspace decide the contents.
    AwtView.buildSelectedMenu((Menu) menu, workspace);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public Object createCheckboxMenuItem(String title, boolean state) {
    return new CheckboxMenuItem(title, state);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public Object createMenu(String title) {
    return new Menu(title);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public Object createMenuItem(String title) {
    return new MenuItem(title);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public Object createPopupMenu() {
    return new PopupMenu();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public boolean getCheckboxState(Object checkboxMenuItem) {
    // Only valid for handles made by createCheckboxMenuItem; any other item fails the cast.
    return ((CheckboxMenuItem)checkboxMenuItem).getState();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public Object getItem(Object menu, int index) {
    return ((Menu)menu).getItem(index);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public int getItemCount(Object menu) {
    return ((Menu)menu).getItemCount();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public String getLabel(Object menuItem) {
    return ((MenuItem)menuItem).getLabel();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public boolean isCheckbox(Object menuItem) {
    // CheckboxMenuItem is a subclass of MenuItem, so a checkbox item answers true here and also in
    // isMenuItem.
    return menuItem instanceof CheckboxMenuItem;
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public boolean isEnabled(Object menuItem) {
    return ((MenuItem)menuItem).isEnabled();
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public boolean isMenuItem(Object menuItem) {
    // Menu also extends MenuItem, so a submenu counts as a menu item here; use isCheckbox to tell
    // checkbox items apart.
    return menuItem instanceof MenuItem;
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void setCheckboxState(Object checkboxmenuItem, boolean state) {
    ((CheckboxMenuItem)checkboxmenuItem).setState(state);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void setEnabled(Object menuItem, boolean state) {
    ((MenuItem)menuItem).setEnabled(state);
  }
  
  // ---( AwtMenuFactory | method )-----------------------------------------
  public void showPopupMenu(Object menu, Component parent, int x, int y) {
    // PopupMenu.show requires the popup to be attached to the origin component or one of its
    // ancestors, so it is added to parent before being shown at x, y relative to parent.
    parent.add((PopupMenu)menu);
    ((PopupMenu)menu).show(parent, x, y);
  }
  
}
