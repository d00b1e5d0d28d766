package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.refgraph.core.RefGraph;

import java.util.Iterator;

/**
 * Highlights reference graph nodes by what they hold: HIGHLIGHT_ROOTS the nodes holding gc roots,
 * HIGHLIGHT_OBJECTS_WITH_SOURCE those with a known source location,
 * HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS those some of whose referents a filter hid. The node
 * argument is not used. Any other code only clears the highlight.
 */
public class HighlightObjectsCommand extends HighlightCommand
{
    public HighlightObjectsCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    protected boolean prepare()
    {
        prepareHighlightNone();
        switch (cmd.getCode())
        {
            case RGCOMMAND.HIGHLIGHT_ROOTS:
                for (Iterator it = ((RefGraph) dg).getRoots().iterator(); it.hasNext();)
                    highlight((GRFNode) it.next());
                break;
            case RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_SOURCE:
                prepareHighlightNodesWithSource();
                break;
            case RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS:
                prepareHighlightNodesWithHiddenNodes();
                break;
            default:
                break;
        }
        return true;
    }
}
