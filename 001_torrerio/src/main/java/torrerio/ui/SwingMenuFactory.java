/*
 * Carries out the MenuFactory operations on Swing components, so menu-building code can pass menus
 * and items around as plain Objects. Each method casts its argument to the Swing type it needs,
 * and a mismatched object raises ClassCastException. The exceptions are add and addSeparator,
 * which quietly do nothing for a container that is neither a JMenu nor a JPopupMenu.
 */
package torrerio.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SwingMenuFactory implements MenuFactory
{
	public void add(Object menu, Object menuItem)
	{
		if (menu instanceof JMenu)
			((JMenu)menu).add((JMenuItem)menuItem);
		else if (menu instanceof JPopupMenu)
			((JPopupMenu)menu).add((JMenuItem)menuItem);
	}

	public void addActionListener(Object menuItem, ActionListener al)
	{
		((JMenuItem)menuItem).addActionListener(al);
	}

	public void addItemListener(Object checkboxMenuItem, ItemListener il)
	{
		((JCheckBoxMenuItem)checkboxMenuItem).addItemListener(il);
	}

	public void addSeparator(Object menu)
	{
		if (menu instanceof JMenu)
			((JMenu)menu).addSeparator();
		else if (menu instanceof JPopupMenu)
			((JPopupMenu)menu).addSeparator();
	}

	/**
	 * Delegates to the view, which must be a SwingView, and requires menu to be a JMenu.
	 */
	public void buildSelectedMenu(View view, Object menu, Workspace workspace)
	{
		((SwingView)view).buildSelectedMenu((JMenu)menu);
	}
	
	public Object createCheckboxMenuItem(String label, boolean state)
	{
		return new JCheckBoxMenuItem(label, state);
	}
	
	public Object createMenu(String label)
	{
		return new JMenu(label);
	}
	
	public Object createMenuItem(String label)
	{
		return new JMenuItem(label);
	}
	
	public Object createPopupMenu()
	{
		return new JPopupMenu();
	}

	public boolean getCheckboxState(Object checkboxMenuItem)
	{
		return ((JCheckBoxMenuItem)checkboxMenuItem).getState();
	}
	
	/**
	 * Swing's JMenu.getItem returns null when the component at index i is a separator rather than
	 * a JMenuItem.
	 */
	public Object getItem(Object menu, int i)
	{
		return ((JMenu)menu).getItem(i);
	}
	
	/**
	 * Anything that is not a JMenu is treated as a JPopupMenu; its component count includes
	 * separators.
	 */
	public int getItemCount(Object component)
	{
		if (component instanceof JMenu)
			return ((JMenu)component).getItemCount();
		else
			return ((JPopupMenu)component).getComponentCount();
	}

	/**
	 * Works only for checkbox items, since the argument is cast to JCheckBoxMenuItem.
	 */
	public String getLabel(Object menuItem)
	{
		return ((JCheckBoxMenuItem)menuItem).getText();
	}
	
	public boolean isCheckbox(Object menuItem)
	{
		return (menuItem instanceof JCheckBoxMenuItem);
	}
	
	public boolean isEnabled(Object menuItem)
	{
		return ((JMenuItem)menuItem).isEnabled();
	}
	
	public boolean isMenuItem(Object menuItem)
	{
		return (menuItem instanceof JMenuItem);
	}
	
	public void setCheckboxState(Object checkboxMenuItem, boolean state)
	{
		((JCheckBoxMenuItem)checkboxMenuItem).setState(state);
	}
	
	public void setEnabled(Object menuItem, boolean enabled)
	{
		((JMenuItem)menuItem).setEnabled(enabled);
	}
	
	public void setIcon(Object menuItem, Icon icon)
	{
		((JMenuItem)menuItem).setIcon(icon);
	}
	
	/**
	 * x and y are relative to the given component.
	 */
	public void showPopupMenu(Object popupMenu, Component component, int x, int y) {
		((JPopupMenu)popupMenu).show(component, x, y);
	}
}
