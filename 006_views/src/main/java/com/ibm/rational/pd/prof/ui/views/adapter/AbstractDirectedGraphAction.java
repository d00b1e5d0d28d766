package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.CollapseCommand;
import com.ibm.rational.pd.prof.directedgraph.command.ExpandCommand;
import com.ibm.rational.pd.prof.directedgraph.command.FilterCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An action of a graph viewer that runs one graph command on the current node of the viewer's
 * page: filters and subtree operations (undoable, they rebuild the graph), expand and collapse
 * (undoable view changes), finding a node by its label and showing a node's full name.
 */
public class AbstractDirectedGraphAction extends Action {

    protected AbstractDirectedGraphViewer viewer;

    protected COMMAND command;

    /**
     * The action is known to the viewer by its command, for setActionUpdate.
     */
    public AbstractDirectedGraphAction(AbstractDirectedGraphViewer viewer, COMMAND command) {
        super();
        this.viewer = viewer;
        this.command = command;
        viewer.commandActions.put(command, this);
    }

    /**
     * Does nothing without a page and graph, or, for the commands on a node, without a current
     * node.
     */
    public void run() {
        if (viewer.page == null || viewer.page.graph == null)
            return;
        DirectedGraph graph = viewer.page.graph;
        GRFNode node = graph.getCurrentNode();

        switch (command.getCode()) {
        case COMMAND.SUBTREE_FOCUS:
        case COMMAND.SUBTREE_HIDE:
        case COMMAND.SUBTREE_DELETE:
            if (node != null)
                graph.execSubtreeCommand(new FilterCommand(graph, command, node), true);
            break;
        case COMMAND.SUBTREE_UNDO:
            graph.execSubtreeCommand(new FilterCommand(graph, command, null), true);
            break;
        case COMMAND.FILTER_HIDE:
        case COMMAND.FILTER_DELETE_NODE:
        case COMMAND.FILTER_HIDE_CLASS:
        case COMMAND.FILTER_DELETE_CLASS:
        case COMMAND.FILTER_HIDE_PACKAGE:
        case COMMAND.FILTER_DELETE_PACKAGE:
        case COMMAND.FILTER_GROUP_NODE:
        case COMMAND.FILTER_UNGROUP_NODE:
            if (node != null)
                graph.execFilterCommand(new FilterCommand(graph, command, node), true);
            break;
        case COMMAND.FILTER_UNDO:
            graph.execFilterCommand(new FilterCommand(graph, command, null), true);
            break;
        case COMMAND.EXPAND_IMMEDIATE:
        case COMMAND.EXPAND_ALL:
        case COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS:
        case COMMAND.SHOW_ALL_NODES:
        case COMMAND.UNDO_EXPAND:
            graph.execViewCommand(new ExpandCommand(graph, node, command), true);
            break;
        case COMMAND.COLLAPSE:
        case COMMAND.COLLAPSE_ALL:
            graph.execViewCommand(new CollapseCommand(graph, node, command), true);
            break;
        case COMMAND.FIND:
            find(graph, node);
            break;
        case COMMAND.NODE_NAME:
            if (node != null)
                MessageDialog.openInformation(getShell(), command.getName(),
                        node.getLabel(graph, true, true, true, 1024));
            break;
        default:
            break;
        }
    }

    /**
     * Asks for a text and makes the next node whose label contains it (ignoring case) the current
     * node, searching from the node after the current one in the graph's order; a hidden node is
     * shown with its path.
     */
    private void find(DirectedGraph graph, GRFNode current) {
        Shell shell = getShell();
        InputDialog dialog = new InputDialog(shell, viewer.findDialogTitle,
                Messages.getString("VIEWER.STR_FIND_PROMPT"), lastFind, null); //$NON-NLS-1$
        if (dialog.open() != IDialogConstants.OK_ID || dialog.getValue() == null
                || dialog.getValue().length() == 0)
            return;
        lastFind = dialog.getValue();
        String text = lastFind.toLowerCase();

        List nodes = graph.getNodeTable().getNodes();
        int start = current == null ? 0 : nodes.indexOf(current) + 1;
        for (int i = 0; i < nodes.size(); i++) {
            GRFNode n = (GRFNode) nodes.get((start + i) % nodes.size());
            String label = graph.getNodeLabel(n);
            if (label != null && label.toLowerCase().indexOf(text) >= 0) {
                graph.setCurrentNode(n);
                // the listeners show the node if it is hidden and scroll to it
                graph.notifyListeners(8);
                graph.getNavigationHistory().markLocation(n);
                return;
            }
        }
        MessageDialog.openInformation(shell, viewer.findDialogTitle,
                Messages.getString("VIEWER.STR_FIND_NOT_FOUND", lastFind)); //$NON-NLS-1$
    }

    /** the text found last, offered again */
    private static String lastFind = ""; //$NON-NLS-1$

    private Shell getShell() {
        if (viewer.page != null && viewer.page.getControl() != null && !viewer.page.getControl().isDisposed())
            return viewer.page.getControl().getShell();
        return null;
    }
}
