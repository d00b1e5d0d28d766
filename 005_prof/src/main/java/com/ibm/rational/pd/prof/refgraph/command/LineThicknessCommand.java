package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;

import java.util.Iterator;

/**
 * Sets the line width of every reference arc: LINETHICKNESS_NONE draws them all 1 pixel wide,
 * LINETHICKNESS_LINEAR from 1 to 8 pixels in proportion to the memory the arc leads to,
 * the arc with the most memory being widest.
 */
public class LineThicknessCommand extends AbstractViewCommand
{
    /**
     * Width of the arc with the most propagated memory under the linear scale.
     */
    private static final int MAX_THICKNESS = 8;

    public LineThicknessCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    public void execute()
    {
        double max = 0;
        if (cmd.getCode() == COMMAND.LINETHICKNESS_LINEAR)
        {
            for (Iterator it = dg.getArcTable().getArcs().iterator(); it.hasNext();)
                max = Math.max(max, ((GRFRefArc) it.next()).getPropagatedMemory());
        }
        for (Iterator it = dg.getArcTable().getArcs().iterator(); it.hasNext();)
        {
            GRFRefArc arc = (GRFRefArc) it.next();
            int thickness = 1;
            if (max > 0)
                thickness = 1 + (int) Math.round((MAX_THICKNESS - 1) * arc.getPropagatedMemory() / max);
            ((GRFArcViewInfo) arc.getViewInfo()).setThickness(thickness);
        }
    }
}
