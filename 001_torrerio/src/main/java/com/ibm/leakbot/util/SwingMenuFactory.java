/*
 * Wraps Swing menu operations in methods that take and return plain Object, so callers can build
 * and drive menus without naming Swing types. The create methods return a JMenu, JPopupMenu,
 * JMenuItem or JCheckBoxMenuItem. The other methods cast their argument back to the type they
 * need. A caller must pass the kind of object each method expects, since a mismatched argument
 * fails with ClassCastException.
 */
package com.ibm.leakbot.util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class
SwingMenuFactory
{

	public void
	add(
		Object menu,
		Object item
		)
	{
		// A menu that is neither a JMenu nor a JPopupMenu is ignored without error, while the item
		// must be a JMenuItem or the cast throws.
		if (menu instanceof javax.swing.JMenu){
			((JMenu)menu).add((JMenuItem) item);
		}
		else if (menu instanceof javax.swing.JPopupMenu){
			((JPopupMenu)menu).add((JMenuItem)item);
		}
	}

	public void
	addActionListener(
		Object item,
		ActionListener listener
		)
	{
		((JMenuItem)item).addActionListener(listener);
	}

	public void
	addItemListener(
		Object item,
		ItemListener listener
		)
	{
		((JCheckBoxMenuItem)item).addItemListener(listener);
	}


	public void
	addSeparator(
		Object menu
		)
	{
		if (menu instanceof JMenu){
			((JMenu)menu).addSeparator();
		}
		else if (menu instanceof javax.swing.JPopupMenu){
			((JPopupMenu)menu).addSeparator();
		}
	}

	public Object 
	createCheckboxMenuItem(
		String label,
		boolean state
		)
	{
		JCheckBoxMenuItem i = new JCheckBoxMenuItem(label, state);
		return i;
	}

	public Object 
	createMenu(
		String label
		)
	{
		JMenu menu = new JMenu(label);
		return menu;
	}

	public Object 
	createMenuItem(
		String label
		)
	{
		JMenuItem item = new JMenuItem(label);
		return item;
	}

	public Object
	createPopupMenu(
		)
	{
		JPopupMenu menu = new javax.swing.JPopupMenu();
		return menu;
	}

	public boolean
	getCheckboxState(
		Object item
		)
	{
		return ((JCheckBoxMenuItem)item).getState();	
	}

	public Object
	getItem(
		Object menu,
		int i
		)
	{
		// Works only on a JMenu; a popup menu passed here fails the cast.
		Object item = ((JMenu)menu).getItem(i);
		return item;
	}

	public int 
	getItemCount(
		Object menu
		)
	{
		int ret = 0;
		
		if (menu instanceof JMenu){
			ret = ((JMenu)menu).getItemCount();
		}
		else {
			// Anything that is not a JMenu is treated as a popup, and all of its child components
			// are counted, separators included.
			ret = ((JPopupMenu)menu).getComponentCount();
		}
		
		return ret;
	}

	public String
	getLabel(
		Object item
		)
	{
		// Only a JCheckBoxMenuItem is accepted here; any other item fails the cast.
		return ((JCheckBoxMenuItem)item).getText();
	}

	public boolean
	isCheckbox(
		Object item
		)
	{
		// Lets callers test an item before using the check box methods, which cast without
		// checking.
		return (item instanceof JCheckBoxMenuItem);
	}

	public boolean
	isEnabled(
		Object item
		)
	{
		return ((JMenuItem)item).isEnabled();
	}

	public boolean
	isMenuItem(
		Object item
		)
	{
		return (item instanceof JMenuItem);
	}

	public void
	setCheckboxState(
		Object item,
		boolean state
		)
	{
		((JCheckBoxMenuItem)item).setState(state);	
	}

	public void
	setEnabled(
		Object item,
		boolean enabled
		)
	{
		((JMenuItem)item).setEnabled(enabled);
	}

	public void
	setIcon(
		Object item,
		Icon icon
		)
	{
		((JMenuItem)item).setIcon(icon);
	}

	public void
	showPopupMenu(
		Object menu,
		Component comp,
		int x,
		int y
		)
	{
		((JPopupMenu)menu).show(comp, x, y);
	}
}
