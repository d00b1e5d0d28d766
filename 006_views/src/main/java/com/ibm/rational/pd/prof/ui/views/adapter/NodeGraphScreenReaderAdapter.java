/*
 * Answers a graph page surface's accessibility queries as one element with no children. It reports
 * a fixed name, a help text from a message key, and the current node's label, formatted by a
 * second key, as both value and description. Location and focus state are read from the page's
 * surface on each query, so they follow moves and focus changes. While the surface is null or
 * disposed, location leaves the event untouched and state reports only focusable. Until
 * initAccessible is called, the name is empty and help and the value pattern are unset.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tells screen readers about a graph canvas: its name, the current node as its value, and what
 * its context menu offers as its help.
 */
public class NodeGraphScreenReaderAdapter implements AccessibleListener, AccessibleControlListener {

    private AbstractNodeGraphViewerPage page;

    /**
     * Empty rather than null, so getName answers with an empty name before initAccessible.
     */
    private String name = ""; //$NON-NLS-1$

    private String valueKey;

    private String statusKey;

    public NodeGraphScreenReaderAdapter(AbstractNodeGraphViewerPage page) {
        this.page = page;
    }

    /**
     * @param name the graph's name, as read out
     * @param valueKey the message key of the value, a pattern with the current node as {0}
     * @param statusKey the message key of the help
     */
    public void initAccessible(String name, String valueKey, String statusKey) {
        this.name = name;
        this.valueKey = valueKey;
        this.statusKey = statusKey;
    }

    /**
     * With no graph or no current node the label is "", which a set pattern still receives as {0};
     * with no value key the bare label is returned.
     */
    private String getValue() {
        DirectedGraph graph = page.getGraph();
        GRFNode node = graph != null ? graph.getCurrentNode() : null;
        String label = node != null ? graph.getNodeLabel(node) : ""; //$NON-NLS-1$
        return valueKey != null ? Messages.getString(valueKey, label) : label;
    }

    // ----- AccessibleListener -----

    public void getName(AccessibleEvent e) {
        // Only the surface itself is named; queries for other child ids leave the result as it
        // came.
        if (e.childID == ACC.CHILDID_SELF)
            e.result = name;
    }

    public void getHelp(AccessibleEvent e) {
        // Help is left unset until a status key has been given.
        if (e.childID == ACC.CHILDID_SELF && statusKey != null)
            e.result = Messages.getString(statusKey);
    }

    public void getKeyboardShortcut(AccessibleEvent e) {
    }

    public void getDescription(AccessibleEvent e) {
        if (e.childID == ACC.CHILDID_SELF)
            e.result = getValue();
    }

    // ----- AccessibleControlListener -----

    public void getChildAtPoint(AccessibleControlEvent e) {
        // Every point maps to the surface itself, matching the child count of 0 below.
        e.childID = ACC.CHILDID_SELF;
    }

    public void getLocation(AccessibleControlEvent e) {
        if (page.m_surface == null || page.m_surface.isDisposed())
            return;
        Rectangle bounds = page.m_surface.getBounds();
        // The bounds are relative to the parent, so the parent converts their corner to screen
        // coordinates.
        Point at = page.m_surface.getParent().toDisplay(bounds.x, bounds.y);
        e.x = at.x;
        e.y = at.y;
        e.width = bounds.width;
        e.height = bounds.height;
    }

    public void getChild(AccessibleControlEvent e) {
    }

    public void getChildCount(AccessibleControlEvent e) {
        e.detail = 0;
    }

    public void getDefaultAction(AccessibleControlEvent e) {
    }

    public void getFocus(AccessibleControlEvent e) {
        e.childID = ACC.CHILDID_SELF;
    }

    public void getRole(AccessibleControlEvent e) {
        e.detail = ACC.ROLE_CLIENT_AREA;
    }

    public void getSelection(AccessibleControlEvent e) {
        e.childID = ACC.CHILDID_SELF;
    }

    public void getState(AccessibleControlEvent e) {
        e.detail = ACC.STATE_FOCUSABLE;
        // The focused bit is added only while the surface holds keyboard focus; otherwise it stays
        // just focusable.
        if (page.m_surface != null && !page.m_surface.isDisposed() && page.m_surface.isFocusControl())
            e.detail |= ACC.STATE_FOCUSED;
    }

    public void getValue(AccessibleControlEvent e) {
        e.result = getValue();
    }

    public void getChildren(AccessibleControlEvent e) {
    }
}
