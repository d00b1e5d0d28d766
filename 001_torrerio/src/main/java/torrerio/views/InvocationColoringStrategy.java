package torrerio.views;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import torrerio.data.DataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.event.UpdateEvent;
import torrerio.tree.Invocation;
import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;
import torrerio.util.SpectrumColorMap;

/**
 * Chooses how invocations are coloured: by the class of their object (the default) or by the
 * slices they belong to. A change of choice is announced with an UpdateEvent whose subject is
 * this strategy.
 */
public class InvocationColoringStrategy {

    static final int BY_OBJECT = 0;
    static final int BY_SLICE = 1;
    static final String[] NAMES = { "by Object", "by Slice" };

    private int _strategy = BY_OBJECT;

    /**
     * Colours by the class name of the invocation's object, as objects are coloured elsewhere.
     */
    public static Color colorByObject(Invocation in) {
        return SpectrumColorMap.color(in.object().instanceOf().toString());
    }

    /** Colours by the workspace's slices. */
    public static Color colorBySlice(Workspace workspace, Invocation in) {
        return workspace.filterMapping().color(in);
    }

    /**
     * Slice colouring applies to every kind of data; object colouring only to objects and
     * invocations.
     */
    public boolean appliesTo(DataAdapter adapter) {
        return _strategy == BY_SLICE
            || adapter == ObjectDataAdapter.type()
            || adapter == InvocationDataAdapter.type();
    }

    public Color color(Workspace workspace, Invocation in) {
        if (_strategy == BY_SLICE)
            return colorBySlice(workspace, in);
        else
            return colorByObject(in);
    }

    public boolean coloringBySlice() {
        return _strategy == BY_SLICE;
    }

    /**
     * Makes a menu of checkbox items, one per strategy, that behave like radio buttons: exactly
     * one stays checked.
     */
    public Object makeColoringStrategiesMenu(final MenuFactory menuFactory, String title) {
        final Object[] items = new Object[NAMES.length];
        Object menu = menuFactory.createMenu(title);
        for (int i = 0; i < NAMES.length; i++) {
            final int thisStrategy = i;
            final Object thisItem = menuFactory.createCheckboxMenuItem("Color " + NAMES[i],
                                                                   i == _strategy);
            items[i] = thisItem;
            menuFactory.add(menu, thisItem);
            menuFactory.addItemListener(thisItem, new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (thisStrategy != _strategy) {
                        menuFactory.setCheckboxState(items[_strategy], false);
                        _strategy = thisStrategy;
                        new UpdateEvent(InvocationColoringStrategy.this).deliver();
                    } else {
                        // Clicking the chosen strategy would uncheck it, so it is checked again.
                        menuFactory.setCheckboxState(thisItem, true);
                    }
                }
            });
        }
        return menu;
    }

    /** The current strategy's name, such as "by Object", for window titles. */
    public String toStringy() {
        return NAMES[_strategy];
    }
}
