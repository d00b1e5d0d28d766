/*
 * Lazily builds and caches the JFace actions shared by node graph viewers: zoom, unweighted lines,
 * redo layout, overview toggle and graph colours. Each action acts on whatever page getControl()
 * returns at the moment it fires. makeActions creates the common set, and showPage enables or
 * disables most of them depending on whether the default page is showing. Line scale actions are
 * gathered through addLineScaleMenu, which needs subMenuLineScale to be set beforehand. The
 * overview toggle stores its state under a preference key chosen by the inherited type flag.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.part.IPage;

/**
 * Actions shared by the node graph viewers.
 */
public abstract class AbstractNodeGraphViewer extends AbstractDirectedGraphViewer {
    /**
     * addLineScaleMenu adds to this menu directly, so it must be assigned before that method is
     * first called.
     */
    protected MenuManager subMenuLineScale;
    protected ArrayList lineScaleActions = new ArrayList();

    public ArrayList getLineScaleActions() {
        return lineScaleActions;
    }

    private Action actZoomIn = null;

    /**
     * Each getter builds its action once and then returns the same instance, so later enable or
     * check changes reach every menu or toolbar holding it.
     */
    public Action getZoomInAction() {
        if (actZoomIn == null) {
            actZoomIn = new Action(Messages.getString("VIEWER.STR_IN"), Action.AS_CHECK_BOX) { //$NON-NLS-1$

                public void runWithEvent(Event e) {
                    getControl().increaseAllZoom();
                }
            };
        }
        return actZoomIn;
    }

    private Action actZoomOut = null;

    public Action getZoomOutAction() {
        if (actZoomOut == null) {
            actZoomOut = new Action(Messages.getString("VIEWER.STR_OUT"), Action.AS_CHECK_BOX) { //$NON-NLS-1$

                public void runWithEvent(Event e) {
                    getControl().decreaseAllZoom();
                }
            };
        }
        return actZoomOut;
    }

    /**
     * Read only when the unweighted action is first built; changing it afterwards does not update
     * that action's checked state.
     */
    int m_iLineScaleFactor;

    public int getLineScaleFactor() {
        return m_iLineScaleFactor;
    }

    public void setLineScaleFactor(int lineScaleFactor) {
        m_iLineScaleFactor = lineScaleFactor;
    }

    /* The key into UiPlugin.getDefault().getPreferenceStore() for the line scale */
    private String lineScaleKey = null;

    public String getLineScaleKey() {
        // A null key, including one passed to setLineScaleKey, falls back to "CgLineThickness" on
        // the next call.
        if (lineScaleKey == null) {
            lineScaleKey = "CgLineThickness"; //$NON-NLS-1$
        }
        return lineScaleKey;
    }

    public void setLineScaleKey(String key) {
        lineScaleKey = key;
    }

    private Action actLineScaleUnweighted;

    public Action getLineWeightUnweightedAction() {
        if (actLineScaleUnweighted == null) {
            actLineScaleUnweighted = new Action(null, Action.AS_CHECK_BOX) {

                public void runWithEvent(Event e) {
                    getControl().setUnweightedArcs();
                }
            };
            // The action is built with null text, and its label is set here instead.
            actLineScaleUnweighted.setText(Messages.getString("VIEWER.STR_UNWEIGHTED_LINE")); //$NON-NLS-1$

            // Get it set to initial state
            actLineScaleUnweighted.setChecked(m_iLineScaleFactor == COMMAND.LINETHICKNESS_NONE);
        }
        return actLineScaleUnweighted;
    }

    private Action actRedoLayout = null;

    /**
     * Built as a plain Action; the icon pair supplies the enabled and disabled looks used when
     * showPage toggles it.
     */
    public Action getRedoLayoutAction() {
        if (actRedoLayout == null) {
            actRedoLayout = new Action() {

                public void run() {
                    // Runs against the page current when the action fires, not the one current
                    // when it was created.
                    getControl().doLayout(false, false, true, true);
                }
            };
            actRedoLayout.setText(Messages.getString("VIEWER.STR_REDO_LAYOUT_TEXT")); //$NON-NLS-1$
            actRedoLayout.setToolTipText(Messages.getString("VIEWER.STR_REDO_LAYOUT_TEXT")); //$NON-NLS-1$
            setIcon(actRedoLayout, "icons/elcl16/redolayout_co.gif"); //$NON-NLS-1$
            setDisabledIcon(actRedoLayout, "icons/dlcl16/redolayout_co.gif"); //$NON-NLS-1$
        }
        return actRedoLayout;
    }

    private Action actToggleOverview = null;

    public Action getToggleOverviewAction() {
        if (actToggleOverview == null) {
            actToggleOverview = new Action() {

                public void runWithEvent(Event e) {
                    // change the pref
                    boolean overviewIsShown = actToggleOverview.isChecked();
                    // When type is true the flow (call graph) key receives the new state,
                    // otherwise the chrono key does; the value read from isChecked is stored
                    // unchanged and written back.
                    UiPlugin.getDefault().getPreferenceStore().setValue(type ? getOverviewKeyFlow() : getOverviewKeyChrono(), overviewIsShown);

                    actToggleOverview.setChecked(overviewIsShown);

                    // The restack flag is set before doLayout so that this layout pass sees it.
                    getControl().setRestackRequired();
                    getControl().doLayout(false);
                }
            };
            actToggleOverview.setText(Messages.getString("VIEWER.STR_TOGGLE_OVERVIEW")); //$NON-NLS-1$
            actToggleOverview.setToolTipText(Messages.getString("VIEWER.STR_TOGGLE_OVERVIEW")); //$NON-NLS-1$

            int index = 0;

            boolean overviewIsShown;
            // The initial checked state comes from the stored preference for this viewer's graph
            // type, so the toggle reopens as it was left. Calling setChecked on an action with no
            // explicit style makes JFace treat it as a check box.
            if (type) {
                overviewIsShown = UiPlugin.getDefault().getPreferenceStore().getBoolean("CgShowOverview"); //$NON-NLS-1$
            } else {
                overviewIsShown = UiPlugin.getDefault().getPreferenceStore().getBoolean("RgShowOverview"); //$NON-NLS-1$
            }
            actToggleOverview.setChecked(overviewIsShown);
            setIcon(actToggleOverview, "icons/elcl16/overview_mode.gif"); //$NON-NLS-1$
            setDisabledIcon(actToggleOverview, "icons/dlcl16/overview_mode.gif"); //$NON-NLS-1$
        }
        return actToggleOverview;
    }

    private Action actGraphColorPreference = null;

    public Action getGraphColorPreferenceAction() {
        if (actGraphColorPreference == null) {
            actGraphColorPreference = new Action() {

                public void run() {
                    // The dialog gets its target from getShowPreferenceWithPage, which a subclass
                    // can override to supply a different object.
                    DialogGraphColorPreferences dgcp = new DialogGraphColorPreferences(getShowPreferenceWithPage(), null);
                    dgcp.open();
                }
            };
            actGraphColorPreference.setText(Messages.getString("VIEWER.STR_MENU_GRAPH_COLORS")); //$NON-NLS-1$
            actGraphColorPreference.setToolTipText(Messages.getString("VIEWER.STR_TOOLTIP_GRAPH_COLORS")); //$NON-NLS-1$
            setIcon(actGraphColorPreference, "icons/elcl16/graphcol_co.gif"); //$NON-NLS-1$
            setDisabledIcon(actGraphColorPreference, "icons/dlcl16/graphcol_co.gif"); //$NON-NLS-1$
        }
        return actGraphColorPreference;
    }

    /**
     * The getters are called only so that each action gets created and cached; the zoom actions
     * are instead created on their first getter call.
     */
    public void makeActions() {
        super.makeActions();

        // Things we do no matter view type
        getRedoLayoutAction();
        getToggleOverviewAction();
        getFindAction();
        getGraphColorPreferenceAction();
        getLineWeightUnweightedAction();
    }

    /** The graph actions are enabled only while a page other than the default page is shown */
    public void showPage(IPage page) {
        super.showPage(page);

        // An identity comparison: any page other than defaultPage enables the four actions below.
        // The zoom actions are left as they are.
        boolean b = (page != defaultPage);

        getRedoLayoutAction().setEnabled(b);
        getToggleOverviewAction().setEnabled(b);
        getGraphColorPreferenceAction().setEnabled(b);
        getLineWeightUnweightedAction().setEnabled(b);
    }

    /**
     * Each action is added to the submenu, given its id and kept in lineScaleActions, so callers
     * can walk the list later to find or update them.
     */
    public void addLineScaleMenu(Action a, String id) {
        subMenuLineScale.add(a);
        a.setId(id);
        lineScaleActions.add(a);
    }

    /**
     * @return the page shown, null while the default page is
     */
    public AbstractNodeGraphViewerPage getControl() {
        // Casts whatever page is current, so a page of another type here throws
        // ClassCastException.
        return (AbstractNodeGraphViewerPage) getCurrentPage();
    }

    /**
     * @return the preference key of the call graph's overview (type true)
     */
    public String getOverviewKeyFlow() {
        return "CgShowOverview"; //$NON-NLS-1$
    }

    /**
     * @return the preference key of the reference graph's overview (type false)
     */
    public String getOverviewKeyChrono() {
        return "RgShowOverview"; //$NON-NLS-1$
    }

    /**
     * @return the page whose colours DialogGraphColorPreferences shows and refreshes
     */
    public Object getShowPreferenceWithPage() {
        return getControl();
    }

    /**
     * @param title
     */
    public AbstractNodeGraphViewer(String title) {
        super(title);
    }

}
