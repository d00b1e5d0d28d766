package com.ibm.rational.pd.prof.directedgraph.core;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A drop-down action that is its own menu creator (setMenuCreator(this)): its menu lists
 * navigation history entries, filled by fillMenu each time it is shown.
 */
public abstract class NavigationHistoryAction extends Action implements IMenuCreator
{
    private Menu menu;

    public NavigationHistoryAction()
    {
        super("", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$
    }

    /**
     * Adds the entries to the freshly made, empty menu.
     */
    protected abstract void fillMenu(Menu menu);

    public Menu getMenu(Control parent)
    {
        dispose();
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    public Menu getMenu(Menu parent)
    {
        dispose();
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    /**
     * Disposes the last menu made, if any.
     */
    public void dispose()
    {
        if (menu != null && !menu.isDisposed())
            menu.dispose();
        menu = null;
    }
}
