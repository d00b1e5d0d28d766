/*
 * Handles keyboard input on a directed-graph viewer page: modifier keys are tracked as flags in
 * keyPressed and keyReleased, and later keys are routed by those flags. Plain navigation keys
 * scroll the page's ScrolledComposite. Modified keys move the graph's current node by grid row and
 * column, or along in and out arcs. Plus and minus expand or collapse the current node. Every node
 * move ends in traverseNode, which sets the current node, notifies listeners, records history,
 * scrolls the node into view and moves accessibility focus. The graph, layout, listener and scroll
 * references are all taken from one page when the adapter is constructed.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.CollapseCommand;
import com.ibm.rational.pd.prof.directedgraph.command.ExpandCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.views.internal.DirectedGraphLayout;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ScrollBar;

public class NodeGraphTraverseKeyAdapter extends KeyAdapter implements TraverseListener {
	/**
	 * Modifier state is kept here rather than read from event state masks; each flag is set on the
	 * modifier's key press and cleared on its release.
	 */
	protected boolean _bControlKeyPressed = false;
	protected boolean _bAltKeyPressed = false;
	protected boolean _bShiftKeyPressed = false;
	
	/**
	 * Accessibility child id passed to setFocus at the end of traverseNode; it alternates between
	 * 0 and 1 on each node move.
	 */
	protected int _iChild = 0;
	
	private DirectedGraph graph;
	
	private DirectedGraphLayout graphLayout;
	
	private AbstractNodeGraphListener listener;
	
	private ScrolledComposite m_scroll;
	
	private AbstractNodeGraphViewerPage _graphPage;

	
	/**
	 * Reads the page's graph, layout, listener and scroll fields once, so they must already be set
	 * on the page; a later replacement on the page is not seen here.
	 */
	public NodeGraphTraverseKeyAdapter(AbstractNodeGraphViewerPage page) {
		super();
		
		this._graphPage = page;
		
		this.graph = page.getGraph();
		this.graphLayout = page.getLayout();
		this.listener = page.listener;
		this.m_scroll = page.m_scroll;
	}


	/**
	 * Modifier presses only set flags. Page Up/Down and unmodified Home/End scroll the view.
	 * Ctrl+Home, Shift+Home and Ctrl+End move the current node through traverse(KeyEvent). Other
	 * modifier combinations on these keys do nothing. Plus and minus are matched on the typed
	 * character, whatever the modifiers.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CTRL) {
			_bControlKeyPressed = true;
		}
		else if (e.keyCode == SWT.SHIFT) {
			_bShiftKeyPressed = true;
		}
		else if (e.keyCode == SWT.ALT) {
			_bAltKeyPressed = true;
		}
		else if (e.keyCode == SWT.PAGE_UP) {
			// Page Up with no modifier jumps to the top edge but keeps the horizontal position.
			if (!_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				scrollTop();
			}
		}
		else if (e.keyCode == SWT.PAGE_DOWN) {
			if (!_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				scrollBottom();
			}
		}
		else if (e.keyCode == SWT.HOME) {
			if (!_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				scrollBegin();
			}
			else if (_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				traverse(e);
			}
			else if (!_bControlKeyPressed && _bShiftKeyPressed && !_bAltKeyPressed) { 
				traverse(e);
			}
		}
		else if (e.keyCode == SWT.END) {
			if (!_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				scrollEnd();
			}
			else if (_bControlKeyPressed && !_bShiftKeyPressed && !_bAltKeyPressed) { 
				traverse(e);
			}
		}
		else if (e.character == '+') {
			// With no current node, plus and minus have no effect.
			GRFNode node = graph.getCurrentNode();
			if (node != null) {
				graph.execViewCommand(new ExpandCommand(graph, node, COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS_LITERAL), true);
			}
		}
		else if (e.character == '-') {
			GRFNode node = graph.getCurrentNode();
			if (node != null) {
				graph.execViewCommand(new CollapseCommand(graph, node, COMMAND.COLLAPSE_LITERAL), true);
			}
		}
	}
	
	
	/**
	 * Only the three modifier flags change here; all other key releases are ignored.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.CTRL) {
			_bControlKeyPressed = false;
		}
		else if (e.keyCode == SWT.SHIFT) {
			_bShiftKeyPressed = false;
		}
		else if (e.keyCode == SWT.ALT) {
			_bAltKeyPressed = false;
		}
	}
	
	
	/**
	 * Any traversal is ignored while Alt is held. For arrows, exactly one of Ctrl or Shift moves
	 * the current node, both together scroll by one line increment, and neither scrolls by a page
	 * increment. Arrow cases leave e.doit unchanged, while tab cases set it to true.
	 */
	public void keyTraversed(TraverseEvent e) {
		if (_bAltKeyPressed) {
			return;
		}
		
		switch (e.detail) {
		case SWT.TRAVERSE_TAB_NEXT :
			// Letting key through
			e.doit = true;
			// Clears the Shift flag so that it does not stay set after a tab traversal.
			if (_bShiftKeyPressed) {
				_bShiftKeyPressed = false;
			}
			break;
		case SWT.TRAVERSE_TAB_PREVIOUS :
			// Letting key through
			e.doit = true;
			if (_bShiftKeyPressed) {
				_bShiftKeyPressed = false;
			}
			break;
		case SWT.TRAVERSE_ARROW_NEXT:
			if (e.keyCode == SWT.ARROW_RIGHT) {
				// This test is true only when exactly one of Ctrl and Shift is held, so it works
				// as an exclusive or.
				if ((_bControlKeyPressed || _bShiftKeyPressed) && (!_bControlKeyPressed || !_bShiftKeyPressed)) {
					traverse(e);
				}
				else {
					if (_bControlKeyPressed && _bShiftKeyPressed) {
						scrollRight();
					}
					else {
						scrollPageRight();
					}
					// Returning here skips the break, with the same effect.
					return;
				}
			}
			else if (e.keyCode == SWT.ARROW_DOWN) {
				if ((_bControlKeyPressed || _bShiftKeyPressed) && (!_bControlKeyPressed || !_bShiftKeyPressed)) {
					traverse(e);
				}
				else {
					if (_bControlKeyPressed && _bShiftKeyPressed) {
						scrollDown();
					}
					else {
						scrollPageDown();
					}
				}
			}
			break;
		case SWT.TRAVERSE_ARROW_PREVIOUS :
			if (e.keyCode == SWT.ARROW_LEFT) {
				if ((_bControlKeyPressed || _bShiftKeyPressed) && (!_bControlKeyPressed || !_bShiftKeyPressed)) {
					traverse(e);
				}
				else {
					if (_bControlKeyPressed && _bShiftKeyPressed) {
						scrollLeft();
					}
					else {
						scrollPageLeft();
					}
					return;
				}
			}
			else if (e.keyCode == SWT.ARROW_UP) {
				if ((_bControlKeyPressed || _bShiftKeyPressed) && (!_bControlKeyPressed || !_bShiftKeyPressed)) {
					traverse(e);
				}
				else {
					if (_bControlKeyPressed && _bShiftKeyPressed) {
						scrollUp();
					}
					else {
						scrollPageUp();
					}
				}
			}
			break;
		// Page keys in traversal form move to the top or bottom node of the current column,
		// whatever modifiers are held.
		case SWT.TRAVERSE_PAGE_NEXT :
			traverse(e);
			break;
		case SWT.TRAVERSE_PAGE_PREVIOUS :
			traverse(e);
			break;
		default :
			break;
		}
	}


	public void scrollTop() {
		scrollTopLeft(true, false);
	}
	
	
	public void scrollBottom() {
		scrollBottomRight(true, false);
	}

	
	public void scrollBegin() {
		scrollTopLeft(false, true);
	}
	
	
	public void scrollEnd() {
		scrollBottomRight(false, true);
	}

	
	/**
	 * Only the selected coordinates are reset to zero; the other coordinate keeps its current
	 * scroll offset.
	 */
	public void scrollTopLeft(boolean scrollTop, boolean scrollLeft) {
		// Get the current origin of the scrolled composite
		Point origin = m_scroll.getOrigin();
		
		// Modify the components if needed
		if (scrollTop) {
			origin.y = 0;
		}
		if (scrollLeft) {
			origin.x = 0;
		}
		
		// Set the origin
		m_scroll.setOrigin(origin);
	}

	
	/**
	 * Uses the full graph size from the layout as the target origin, so the selected coordinate
	 * moves to the far edge of the graph.
	 */
	public void scrollBottomRight(boolean scrollBottom, boolean scrollRight) {
		// Get the current origin of the scrolled composite
		Point origin = m_scroll.getOrigin();
		
		// Modify the components if needed
		Point graphSize = graphLayout.getGraphSize();
		if (scrollBottom) {
			origin.y = graphSize.y;
		}
		if (scrollRight) {
			origin.x = graphSize.x;
		}
		
		// Set the origin
		m_scroll.setOrigin(origin);
	}

	
	public void scrollLeft() {
		scrollHorizontal(false, false);
	}
	
	
	public void scrollPageLeft() {
		scrollHorizontal(false, true);
	}
	
	
	public void scrollRight() {
		scrollHorizontal(true, false);
	}
	
	
	public void scrollPageRight() {
		scrollHorizontal(true, true);
	}

	
	public void scrollUp() {
		scrollVertical(false, false);
	}
	
	
	public void scrollPageUp() {
		scrollVertical(false, true);
	}
	
	
	public void scrollDown() {
		scrollVertical(true, false);
	}
	
	
	public void scrollPageDown() {
		scrollVertical(true, true);
	}

	
	/**
	 * A true pageScroll uses the scroll bar's page increment, and a false one uses its line
	 * increment. Moving left is floored at zero, for example origin.x 30 with increment 50 gives
	 * 0. Moving right adds the increment with no upper bound here. Nothing happens when the
	 * composite has no horizontal bar.
	 */
	public void scrollHorizontal(boolean scrollRight, boolean pageScroll) {
		// Get the current horizontal scroll bar
		ScrollBar hScroll = m_scroll.getHorizontalBar();
		if (hScroll != null) {
			// Get the current origin of the scrolled composite
			Point origin = m_scroll.getOrigin();
			
			// Get the scroll increment
			int scrollX = 0;
			if (pageScroll) {
				scrollX = hScroll.getPageIncrement();
			} else {
				scrollX = hScroll.getIncrement();
			}
			
			// Recalculate the origin component
			if (scrollRight) {
				origin.x += scrollX;
			} else {
				origin.x = Math.max(0, origin.x - scrollX);
			}
			
			// Set the origin
			m_scroll.setOrigin(origin);
		}
	}

	
	/**
	 * Same steps as scrollHorizontal, on the vertical bar and origin.y. Upward moves are floored
	 * at 0.
	 */
	public void scrollVertical(boolean scrollDown, boolean pageScroll) {
		// Get the current vertical scroll bar
		ScrollBar vScroll = m_scroll.getVerticalBar();
		if (vScroll != null) {
			// Get the current origin of the scrolled composite
			Point origin = m_scroll.getOrigin();
			
			// Get the scroll increment
			int scrollY = 0;
			if (pageScroll) {
				scrollY = vScroll.getPageIncrement();
			} else {
				scrollY = vScroll.getIncrement();
			}
			
			// Recalculate the origin component
			if (scrollDown) {
				origin.y += scrollY;
			} else {
				origin.y = Math.max(0, origin.y - scrollY);
			}
			
			// Set the origin
			m_scroll.setOrigin(origin);
		}
	}
	
	
	/**
	 * Falls back to the graph root when there is no current node. When the graph has no root
	 * either, it sets doit so the key passes through. Shift with left or right follows arcs to a
	 * parent or a descendant; other arrows move by grid position. Page previous and page next
	 * select the column's top or bottom node.
	 */
	public void traverse(TraverseEvent e) {
		// Get the current node
		GRFNode node = graph.getCurrentNode();
		if (node == null) {
			node = graph.getRoot();
		}
		
		if (node == null) {
			e.doit = true;
			return;
		}
		
		switch (e.detail) {
		case SWT.TRAVERSE_ARROW_PREVIOUS :
			if (e.keyCode == SWT.ARROW_UP) {
				traverseGridUp(node);
			}
			else if (e.keyCode == SWT.ARROW_LEFT) {
				if (_bShiftKeyPressed) {
					traverseParent(node);
				} else {
					traverseGridLeft(node);
				}
			}
			break;
		case SWT.TRAVERSE_ARROW_NEXT :
			if (e.keyCode == SWT.ARROW_DOWN) {
				traverseGridDown(node);
			}
			else if (e.keyCode == SWT.ARROW_RIGHT) {
				if (_bShiftKeyPressed) {
					traverseDescendant(node);
				} else {
					traverseGridRight(node);
				}
			}
			break;
		case SWT.TRAVERSE_PAGE_PREVIOUS :
			traverseGridTop(node);
			break;
		case SWT.TRAVERSE_PAGE_NEXT :
			traverseGridBottom(node);
			break;
		case SWT.TRAVERSE_TAB_NEXT:
			//Letting the tab go through
			break;
		case SWT.TRAVERSE_TAB_PREVIOUS:
			//Letting the tab go through
			break;
		default:
			break;
		}
	}

	
	/**
	 * Handles the Home and End variants forwarded from keyPressed. Shift+Home selects the root,
	 * and when nothing was current it selects the root fallback directly through traverseNode.
	 * Ctrl+Home and Ctrl+End search the current row toward the first or last column.
	 */
	public void traverse(KeyEvent e) {
		// Get the current node
		GRFNode node = graph.getCurrentNode();
		if (node == null) {
			node = graph.getRoot();
		}
		
		if (node == null) {
			e.doit = true;
			return;
		}
		
		switch (e.keyCode) {
		case SWT.HOME :
			if (_bShiftKeyPressed) {
				// A null current node here means node is the root fallback, so it is selected
				// directly instead of through traverseRoot.
				if (graph.getCurrentNode() == null) {
					traverseNode(node);
				} else {
					traverseRoot(node);
				}
			} else {
				traverseGridBegin(node);
			}
			break;
		case SWT.END :
			traverseGridEnd(node);
			break;
		}
	}

	
	public void traverseGridLeft(GRFNode currentNode) {
		traverseGridHorizontal(currentNode, false);
	}
	
	
	public void traverseGridRight(GRFNode currentNode) {
		traverseGridHorizontal(currentNode, true);
	}
	
	
	/**
	 * Moves to the adjacent column, wrapping from the last non-empty column to column 0 and back.
	 * It prefers a node in the same row. Otherwise it takes the row just below, then the row just
	 * above. Example: the current row is 3 and the target column has rows 1, 2, 4 and 6. Row 2
	 * becomes the best node, then row 4 replaces it and ends the loop. Row 3 lies between 1 and 6,
	 * so row 4 is chosen. Rows outside the column's range snap to its first or last node.
	 */
	public void traverseGridHorizontal(GRFNode currentNode, boolean right) {
		if (currentNode == null) {
			return;
		}
		
		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) currentNode.getViewInfo();
		if (nodeView != null) {
			// Get the current column and row
			int nodeCol = nodeView.getCol();
			int nodeRow = nodeView.getRow();
			
			// Get the grid column for the traverse
			DirectedGraphLayout.GridColumn nodeColumn = null;
			if (right) {
				if (nodeCol < graphLayout.getLastNonEmptyColumn()) {
					nodeColumn = graphLayout.getColumn(nodeCol+1);
				} else {
					nodeColumn = graphLayout.getColumn(0);
				}
			} else {
				nodeColumn = (nodeCol == 0) ? graphLayout.getColumn(graphLayout.getLastNonEmptyColumn())
						: graphLayout.getColumn(nodeCol-1);
			}
			
			GRFGridNodeViewInfo columnView = null;
			GRFNode columnNode = null;
			
			GRFNode bestNode = null;
			
			for (int i = 0; i < nodeColumn.getNumNodes(); i++) {
				// Get the grid node and it's view info
				columnNode = (GRFNode) nodeColumn.getNodes().get(i);
				columnView = (GRFGridNodeViewInfo) columnNode.getViewInfo();
				if (columnView == null) {
					continue;
				}
				
				int columnRow = columnView.getRow();
				
				// An exact row match ends the search at once.
				if (nodeRow == columnRow) {
					nextNode = columnNode;
					break;
				} else if (nodeRow == (columnRow + 1)) {
					bestNode = columnNode;
				} else if (nodeRow == (columnRow - 1)) {
					bestNode = columnNode;
					break;
				}
			}
			
			// The first-node and last-node comparison assumes the column's nodes are stored in
			// ascending row order.
			if (nextNode == null) {
				GRFNode firstNode = (GRFNode) nodeColumn.getNodes().get(0);
				GRFNode lastNode = (GRFNode) nodeColumn.getNodes().get(nodeColumn.getNumNodes()-1);
				
				GRFGridNodeViewInfo firstView = (GRFGridNodeViewInfo) firstNode.getViewInfo();
				GRFGridNodeViewInfo lastView = (GRFGridNodeViewInfo) lastNode.getViewInfo();
				
				int firstRow = firstView.getRow();
				int lastRow = lastView.getRow();
				
				if (nodeRow < firstRow) {
					nextNode = firstNode;
				} else
				if (nodeRow > lastRow) {
					nextNode = lastNode;
				} else
				{
					nextNode = bestNode;
				}
			}
		}
		
		// The identity test skips a move onto the node that is already current. A null result is
		// ignored later by traverseNode.
		if (nextNode != currentNode) {
			traverseNode(nextNode);
		}
	}
	
	
	public void traverseGridUp(GRFNode node) {
		traverseGridVertical(node, false);
	}
	
	
	public void traverseGridDown(GRFNode node) {
		traverseGridVertical(node, true);
	}
	
	
	/**
	 * Finds the current node in its own column list by equals and steps to the next or previous
	 * entry, wrapping around. Example: with three nodes, down from index 2 goes to index 0, and up
	 * from index 0 goes to index 2. If the node is not found, nextNode stays null and nothing
	 * moves.
	 */
	public void traverseGridVertical(GRFNode currentNode, boolean down) {
		if (currentNode == null) {
			return;
		}
		
		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) currentNode.getViewInfo();
		if (nodeView != null) {
			// Get the current column
			int nodeCol = nodeView.getCol();
			
			// Get the grid column
			DirectedGraphLayout.GridColumn nodeColumn = graphLayout.getColumn(nodeCol);
			
			if (down) {
				for (int i = 0; i < nodeColumn.getNumNodes(); i++) {
					if (((GRFNode) nodeColumn.getNodes().get(i)).equals(currentNode)) {
						if (i == (nodeColumn.getNumNodes() - 1)) {
							nextNode = (GRFNode) nodeColumn.getNodes().get(0);
						} else {
							nextNode = (GRFNode) nodeColumn.getNodes().get(i+1);
						}
						break;
					}
				}
			} else {
				for (int i = nodeColumn.getNumNodes() - 1; i >= 0; i--) {
					if (((GRFNode) nodeColumn.getNodes().get(i)).equals(currentNode)) {
						if (i == 0) {
							nextNode = (GRFNode) nodeColumn.getNodes().get(nodeColumn.getNumNodes()-1);
						} else {
							nextNode = (GRFNode) nodeColumn.getNodes().get(i-1);
						}
						break;
					}
				}
			}
		}
		
		if (nextNode != currentNode) {
			traverseNode(nextNode);
		}
	}
	
	
	public void traverseGridBegin(GRFNode node) {
		if (node == null) {
			return;
		}
		
		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) node.getViewInfo();
		if (nodeView != null) {
			// Get the current column and row
			int nodeCol = nodeView.getCol();
			int nodeRow = nodeView.getRow();
			
			// Scans columns from 0 up to, but not including, the current column and stops at the
			// first node in the same row. That is the leftmost node in this row, or null when no
			// column to the left holds the row.
			for (int i = 0; nextNode == null && nodeCol > i; i++) {
				// Get the grid column
				DirectedGraphLayout.GridColumn column = graphLayout.getColumn(i);
				
				for (int j = 0; j < column.getNumNodes(); j++) {
					// Get the grid node and it's view info
					GRFNode columnNode = (GRFNode) column.getNodes().get(j);
					GRFGridNodeViewInfo columnView = (GRFGridNodeViewInfo) columnNode.getViewInfo();
					
					if (nodeRow == columnView.getRow()) {
						nextNode = columnNode;
						break;
					}
				}
			}
		}
		
		if (nextNode != node) {
			traverseNode(nextNode);
		}
	}
	
	
	public void traverseGridEnd(GRFNode node) {
		if (node == null) {
			return;
		}

		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) node.getViewInfo();
		if (nodeView != null) {
			// Get the current column and row
			int nodeCol = nodeView.getCol();
			int nodeRow = nodeView.getRow();
			
			// Mirrors traverseGridBegin. It scans down from the last non-empty column to just
			// after the current column, so it finds the rightmost node in the same row.
			for (int i = graphLayout.getLastNonEmptyColumn(); nextNode == null && nodeCol < i; i--) {
				// Get the grid column
				DirectedGraphLayout.GridColumn column = graphLayout.getColumn(i);
				
				for (int j = 0; j < column.getNumNodes(); j++) {
					// Get the grid node and it's view info
					GRFNode columnNode = (GRFNode) column.getNodes().get(j);
					GRFGridNodeViewInfo columnView = (GRFGridNodeViewInfo) columnNode.getViewInfo();
					
					if (nodeRow == columnView.getRow()) {
						nextNode = columnNode;
						break;
					}
				}
			}
		}
		
		if (nextNode != node) {
			traverseNode(nextNode);
		}
	}

	
	public void traverseGridTop(GRFNode node) {
		if (node == null) {
			return;
		}
		
		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) node.getViewInfo();
		if (nodeView != null) {
			// Get the current column
			int nodeCol = nodeView.getCol();
			
			// Get the grid column
			DirectedGraphLayout.GridColumn nodeColumn = graphLayout.getColumn(nodeCol);

			// Index 0 of the column list is taken as the top node of the column.
			nextNode = (GRFNode) nodeColumn.getNodes().get(0);
		}
		
		if (nextNode != node) {
			traverseNode(nextNode);
		}
	}
	
	
	public void traverseGridBottom(GRFNode node) {
		if (node == null) {
			return;
		}
		
		// Determine the node position
		GRFNode nextNode = null;
		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) node.getViewInfo();
		if (nodeView != null) {
			// Get the current column
			int nodeCol = nodeView.getCol();
			
			// Get the grid column
			DirectedGraphLayout.GridColumn nodeColumn = graphLayout.getColumn(nodeCol);
			
			// The last entry of the column list is taken as the bottom node of the column.
			int i = nodeColumn.getNumNodes() - 1;
			nextNode = (GRFNode) nodeColumn.getNodes().get(i);
		}
		
		if (nextNode != node) {
			traverseNode(nextNode);
		}
	}

	
	/**
	 * Picks the source node of an in-arc, skipping self-loops, nodes with no view info and hidden
	 * nodes. A highlighted parent wins at once. Otherwise the first visible parent found is used.
	 * With no such parent the result is null and the current node does not change.
	 */
	public void traverseParent(GRFNode node) {
		if (node == null) {
			return;
		}
		
		GRFNode parent = null;
		Iterator iter = node.getInArcs().iterator();
		
		GRFArc currentArc = null;
		GRFNode currentNode = null;
		GRFGridNodeViewInfo currentNodeView = null;
		
		while (iter.hasNext()) {
			currentArc = (GRFArc) iter.next();
			currentNode =  currentArc.getFromNode();
			if (currentNode == null) {
				continue;
			}
			if (currentNode == node) {
				continue;
			}
			
			currentNodeView = (GRFGridNodeViewInfo) currentNode.getViewInfo();
			if (currentNodeView == null) {
				continue;
			}
			if (!currentNodeView.isVisible()) {
				continue;
			}
			if (currentNodeView.isHighlighted()) {
				parent = currentNode;
				break;
			}
			
			if (parent == null) {
				parent = currentNode;
			}
		}
		
		if (parent != node) {
			traverseNode(parent);
		}
	}

	
	/**
	 * Mirrors traverseParent over out-arcs and their target nodes. The expand step runs first, so
	 * children shown by the expand can be chosen in the same key press.
	 */
	public void traverseDescendant(GRFNode node) {
		if (node == null) {
			return;
		}

		GRFGridNodeViewInfo nodeView = (GRFGridNodeViewInfo) node.getViewInfo();
		node.getViewInfo();
		// Expand the node first when it is still collapsed
		if (nodeView != null && nodeView.getIndicator() == 1) {
			graph.execViewCommand(new ExpandCommand(graph, node, COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS_LITERAL), true);
		}
		
		GRFNode descendant = null;
		Iterator iter = node.getOutArcs().iterator();
		
		GRFArc currentArc = null;
		GRFNode currentNode = null;
		GRFGridNodeViewInfo currentNodeView = null;
		
		while (iter.hasNext()) {
			currentArc = (GRFArc) iter.next();
			currentNode =  currentArc.getToNode();
			if (currentNode == null) {
				continue;
			}
			if (currentNode == node) {
				continue;
			}
			
			currentNodeView = (GRFGridNodeViewInfo) currentNode.getViewInfo();
			if (currentNodeView == null) {
				continue;
			}
			if (!currentNodeView.isVisible()) {
				continue;
			}
			if (currentNodeView.isHighlighted()) {
				descendant = currentNode;
				break;
			}
			
			if (descendant == null) {
				descendant = currentNode;
			}
		}
		
		if (descendant != node) {
			traverseNode(descendant);
		}
	}
	
	
	/**
	 * Moves to the graph root unless it is already the given node.
	 */
	public void traverseRoot(GRFNode node) {
		GRFNode root = graph.getRoot();
		if (root != node) {
			traverseNode(root);
		}
	}

	
	/**
	 * Central step for every node move. A null node is ignored. The order matters: the current
	 * node is set before listeners are notified and before the highlight command acts on it, and
	 * the history mark comes after both.
	 */
	public void traverseNode(GRFNode node) {
		if (node == null) {
			return;
		}

		// Set the current node
		graph.setCurrentNode(node);
		
		// Notify any listeners of the change in current location
		graph.notifyListeners(8, this.listener);
		
		// Determine if there is a highlight command
		COMMAND highlightCommand = graph.getHighlightCommand();
		if (highlightCommand != null) {
			// Perform the related command on highlighted node
			graph.onHighlight(highlightCommand, node);

			// Notify any listeners of the change in current selection
			graph.notifyListeners(4);
		}
		
		// Mark the new location in the history stack
		graph.getNavigationHistory().markLocation(node);
		
		// Get the size of the node
		Point nodeSize = new Point(0,0);
		GRFGridNodeViewInfo nodeInfo = (GRFGridNodeViewInfo) node.getViewInfo();
		if (nodeInfo != null) {
			nodeSize = nodeInfo.getSize();
		}
		
		// Calculate the size of the visible canvas
		Point hBarSize = new Point(0, 0);
		ScrollBar bHor = m_scroll.getHorizontalBar();
		if (bHor != null && bHor.isVisible()) {
			hBarSize = bHor.getSize();
		}
		Point vBarSize = new Point(0, 0);
		ScrollBar bVert = m_scroll.getVerticalBar();
		if (bVert != null && bVert.isVisible()) {
			vBarSize = bVert.getSize();
		}
		
		Point vPt = m_scroll.getOrigin();
		Rectangle rSurface = m_scroll.getClientArea();
		// Shrinks the client area by the widths of visible scroll bars and by the node's own size.
		// The node then counts as fully visible when its top-left corner lies inside. Example:
		// client width 800, a vertical bar 16 wide and a node 100 wide give a visible width of 684
		// from origin x. A node at origin x plus 700 is outside, so the page scrolls to it.
		Rectangle rVisibleSurface = new Rectangle(
				vPt.x, 
				vPt.y, 
				Math.max(0, rSurface.width - vBarSize.x - nodeSize.x), 
				Math.max(0, rSurface.height - hBarSize.y - nodeSize.y));
		
		// Test if the node is within view
		Rectangle nodePosition = graphLayout.getNodePos(node);
		// When the layout has no position for the node, no scrolling is done.
		if (nodePosition != null) {
			if (!rVisibleSurface.contains(nodePosition.x, nodePosition.y)) {
				_graphPage.scrollToNode(node);
			}
		}
		
		// Change the entry in the accessibility hierarchy
		_graphPage.m_surface.getAccessible().setFocus(_iChild);
		// Toggles the id so the next node move sets focus to the other child id.
		if (_iChild == 0) {
			_iChild = 1;
		} else {
			_iChild = 0;
		}
	}
}
