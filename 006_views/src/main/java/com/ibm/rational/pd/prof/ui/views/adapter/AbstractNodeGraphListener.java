package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractDataCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraphListener;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.views.internal.DirectedGraphLayout;

import java.util.EventObject;

import org.eclipse.emf.common.util.EList;

/**
 * Reacts to directed-graph broadcasts by saving or restoring view info held in the last data
 * command, choosing the node to select, and re-running layout on the owning page.
 */
public abstract class AbstractNodeGraphListener implements DirectedGraphListener {
    /**
     * This class only stores and returns the mask; nothing here filters events with it.
     */
    private int eventMask = 0xFF;
    protected AbstractNodeGraphViewerPage page;

    /**
     * Constructor
     *
     * @param page
     */
    public AbstractNodeGraphListener(AbstractNodeGraphViewerPage page) {
        super();
        this.page = page;
    }
    
    public void setEventMask(int eventMask) {
    	this.eventMask = eventMask;
    }

    public int getEventMask() {
        return this.eventMask;
    }

    /** Called whenever the directed graph broadcasts an event.
     * @param theMessage carries the event code as its source */
    @Override
	public void directedGraphChanged(EventObject theMessage) 
    {
    	DirectedGraph m_graph = page.getGraph();
    	DirectedGraphLayout graphLayout = page.getLayout();

        // The navigation history is refreshed before the null check, so it runs even when the page
        // has no graph or layout yet.
        page.navHistoryChangedAction();
        if (graphLayout == null || m_graph == null) return;
        
        boolean bForgetViewInfo = false;
    
        // The event source must be an Integer; any other source type throws ClassCastException
        // here.
        switch ((Integer)theMessage.getSource())
        {
        case 1:
        {
        	//	Note down the current node here, before further ops will be executed.
        	m_graph.setInitialUpdate(false);
        	// The current node ID is recorded before the command-specific handling, which may
        	// replace it with a visible parent.
        	GRFNode curNode = m_graph.getCurrentNode();
        	page.setCurrentNodeID(curNode == null ? null : curNode.getKey());
            AbstractDataCommand 	cmd = m_graph.getLastDataCommand();
            switch (cmd.getCmd().getCode()){
            case COMMAND.SUBTREE_FOCUS:
            	//	Save the viewinfo into the command so that upon Undo, this
            	//	original viewinfo can be restored.
            	m_graph.saveViewInfoInCommand(cmd);
            	//	Also must store this operation's nodeMap--i.e. the state of the node-table before the command.
            	cmd.saveNodeMap();
            	break;
            case COMMAND.SUBTREE_HIDE:
            case COMMAND.SUBTREE_DELETE:
            	//	Save the viewinfo into the command so that upon Undo, this
            	//	original viewinfo can be restored.
            	m_graph.saveViewInfoInCommand(cmd);
            	//	Also must store this operation's nodeMap--i.e. the state of the node-table before the command.
            	cmd.saveNodeMap();
        		EList inArcList;
        		inArcList = curNode.getInArcs();
    			// Only the first visible parent is taken; if none is visible, the ID set above
    			// stays.
    			for (int i = 0; i < inArcList.size(); i++)
    			{
            		GRFArc theArc = (GRFArc)inArcList.get(i);
            		if (theArc.getFromNode().getViewInfo().isVisible())
            		{	//	Select the first visible parent instead by overriding the current node.
            			page.setCurrentNodeID(theArc.getFromNode().getKey());
            			break;
            		}
    			}
    			break;
            case COMMAND.FILTER_HIDE:
            case COMMAND.FILTER_DELETE_NODE:
            case COMMAND.FILTER_HIDE_CLASS:
            case COMMAND.FILTER_DELETE_CLASS:
            case COMMAND.FILTER_HIDE_PACKAGE:
            case COMMAND.FILTER_DELETE_PACKAGE:
            case COMMAND.FILTER_GROUP_NODE:
            case COMMAND.FILTER_UNGROUP_NODE:
            	//	Save viewinfo in command so that it can be restored upon undo.
            	m_graph.saveViewInfoInCommand(cmd);
            	break;
            case COMMAND.FILTER_RESET_SUBTREE_CMDS:
            	bForgetViewInfo = true;
            	break;
            default:	//	Forget all positions.
            	bForgetViewInfo = true;
            	break;
            }
            // Runs for every command code, after any view info was saved into the command;
            // forgetting happens only for FILTER_RESET_SUBTREE_CMDS and unlisted codes.
            m_graph.initViewInfoMap(bForgetViewInfo);
            break;
        }
        case 2:
        {
			AbstractDataCommand 	lastCommandForView = m_graph.getLastDataCommand();
			// With no last command, the view is still reset or restored below.
			if (lastCommandForView != null)
			{
				switch (lastCommandForView.getCmd().getCode())
				{
				case COMMAND.SUBTREE_FOCUS:
				case COMMAND.SUBTREE_HIDE:
				case COMMAND.SUBTREE_DELETE:
				case COMMAND.FILTER_HIDE:
				case COMMAND.FILTER_DELETE_NODE:
				case COMMAND.FILTER_HIDE_CLASS:
				case COMMAND.FILTER_DELETE_CLASS:
				case COMMAND.FILTER_HIDE_PACKAGE:
				case COMMAND.FILTER_DELETE_PACKAGE:
					if (lastCommandForView.isUndo)
					{	//	Undo restores.
						m_graph.restoreViewInfoInCommand(lastCommandForView);
						// Undo reselects the node key stored in the command.
						page.currentNodeID = lastCommandForView.getKey();
					}
					else
					{	//	Regular set does not need to be remembered.
		                m_graph.removeViewInfoInCommand(lastCommandForView);
					}
					break;
				case COMMAND.FILTER_GROUP_NODE:
				case COMMAND.FILTER_UNGROUP_NODE:
					if (lastCommandForView.isUndo)
					{	//	Undo restores.
						m_graph.restoreViewInfoInCommand(lastCommandForView);
						page.currentNodeID = lastCommandForView.getKey();
					}
					else
					{	//	Regular set saves additional viewinfo and may yield a node to select.
		                Object	k = m_graph.saveAddlViewInfoForCommand(lastCommandForView);
		                // The previous selection is kept when no node comes back.
		                if (k != null)
		                {
		                	page.currentNodeID = k;
		                }
					}
                	break;
				case COMMAND.FILTER_RESET_SUBTREE_CMDS:
					m_graph.restoreViewInfoInCommand(lastCommandForView);
					break;
				default:
					m_graph.flipViewInfoMap();
                	break;
				}
			}
       		if (m_graph.isInitialUpdate()) page.onDataSetChangedResetView(); else page.onDataSetChangedRestoreView();

       		// An ID that no longer matches a node is ignored rather than selected.
       		if (page.currentNodeID != null)
       		{
       			GRFNode curNode = m_graph.find(page.currentNodeID);
       			if (curNode != null) m_graph.selectNode(curNode);
       		}
    		page.doLayout(false);
    		//	Thereafter, switch to the very same highlight as before.
			COMMAND 	priorCmd = m_graph.getHighlightCommand();
			// A null highlight falls back to the no-highlight literal, so the combo is always set
			// after layout.
			if (priorCmd == null)	priorCmd = COMMAND.HIGHLIGHT_NONE_LITERAL;
			page.changeHighlight(page.m_comboHighlight, priorCmd.getName());
    		break;
        }
        case 4:
            page.doLayout(false);
            break;
        case 8:
        {
        	GRFNode curNode = m_graph.getCurrentNode();
        	if (curNode != null)
        	{
        		if (!curNode.getViewInfo().isVisible())
        		{	//	Bring the hidden current node back and reapply the active highlight to it.
        			m_graph.addNode(curNode, null);
        			COMMAND 	highlightCmd = m_graph.getHighlightCommand();
        			if (highlightCmd != null)
        			{
        				m_graph.onHighlight(highlightCmd, curNode);
        				// Code 4 is handled by this class as a plain re-layout.
        				m_graph.notifyListeners(4);
        			}
        		}
        		page.updateSelectedNode(curNode);
        	}
        	page.doLayout(true);
        	break;
        }
        case 128:
            page.loadPreferences();
            page.graphLayout.setPrefs(page.prefs);
            page.doLayout(false);
            break;
        default:
        		break;
        }
        //  always check for other updates (do last).
        HighlightCommand	hilite = (HighlightCommand) m_graph.getHighlight();
        if (hilite != null)	page.updateHighlightStatus(hilite);
        page.updateVisibleStatus();
        page.updateNameStatus();
    }

}
