/*
 * Shows, in a single-selection scrolling list, the nodes affected by a HighlightCommand that is
 * set as the viewer's input. Each node is labelled through the owning page's graph and given an
 * icon chosen by node type from the page's chartColorImages. Double-clicking an entry asks the
 * page to focus on that node. The page reference is shared by the inner content provider, label
 * provider and double-click listener.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeType;
import com.ibm.rational.pd.prof.ui.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * UI viewer component for highlight paths in the ui object detail view
 *<br>
 *
 */
public class HighlightListViewer extends ListViewer {
    /**
     * Owning detail page, read by all three inner helpers for its graph, its colour images and
     * node focusing; it is set once in the constructor.
     */
    protected AbstractNodeDetailViewerPage page;

    public HighlightListViewer(AbstractNodeDetailViewerPage page, Composite parent) {
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);

        this.page = page;

        // The content provider casts the input to HighlightCommand, so setInput must receive a
        // HighlightCommand or null.
        setContentProvider(new HighlightListContentProvider());
        setLabelProvider(new HighlightListLabelProvider());
        addDoubleClickListener(new NodeDoubleClickListener());
    }

    public class HighlightListContentProvider implements IStructuredContentProvider {

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {

            HighlightCommand highlightCommand = (HighlightCommand) inputElement;
            ArrayList elements = null;

            // A null input yields a null element array rather than an empty one.
            if (highlightCommand != null) {
                elements = highlightCommand.getAffectedObjects();
                return elements.toArray();
            }

            return null;
        }
    }

    public class HighlightListLabelProvider implements ILabelProvider {

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {

        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getImage(Object element) {
            // The node type's integer value picks the icon; any type other than method, thread or
            // process gets no image (null).
            int type = ((GRFNode) element).getType().getValue();
            switch (type) {
            case GRFNodeType.GRF_METHOD:
                // Fixed slots: index 0 for methods, 1 for threads, 2 for processes, so
                // chartColorImages must hold at least three entries.
                return page.chartColorImages[0];
            case GRFNodeType.GRF_THREAD:
                return page.chartColorImages[1];
            case GRFNodeType.GRF_PROCESS:
                return page.chartColorImages[2];
            }
            return null;
        }

        public String getText(Object element) {
            GRFNode node = (GRFNode) element;
            String elementName = page.graph.getNodeLabel(node);
            // When the node's view info answers true to isHighlighted(1), the localized prefix is
            // put in front of the graph's label.
            if (node.getViewInfo().isHighlighted(1)) {
                elementName = Messages.getString("ObjectDetail.HighlightListViewer.LC")
                        + elementName;
            }

            return elementName;
        }
    }

    class NodeDoubleClickListener implements IDoubleClickListener {
        public void doubleClick(DoubleClickEvent event) {
            // The event source is cast to this viewer class, which holds because the constructor
            // registers this listener on the viewer itself.
            HighlightListViewer listViewer = (HighlightListViewer) event.getSource();

            StructuredSelection selection = (StructuredSelection) listViewer.getSelection();
            GRFNode selectedNode;
            // An empty selection gives a null first element, so nothing happens unless an entry is
            // actually selected.
            if (selection != null && (selectedNode = (GRFNode) selection.getFirstElement()) != null) {
                page.handleFocusOnNode(selectedNode);
            }
        }
    }

}
