package com.ibm.rational.pd.prof.callgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.Iterator;

/**
 * Sets the line width of every call arc: LINETHICKNESS_NONE draws them all 1 pixel wide,
 * LINETHICKNESS_LINEAR from 1 to 8 pixels in proportion to the time propagated along the arc,
 * the arc with the most time being widest.
 */
public class LineThicknessCommand extends AbstractViewCommand
{
    /**
     * Width of the arc with the most propagated time under the linear scale.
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
                max = Math.max(max, ((GRFCallArc) it.next()).getPropagatedTime());
        }
        for (Iterator it = dg.getArcTable().getArcs().iterator(); it.hasNext();)
        {
            GRFCallArc arc = (GRFCallArc) it.next();
            int thickness = 1;
            if (max > 0)
                thickness = 1 + (int) Math.round((MAX_THICKNESS - 1) * arc.getPropagatedTime() / max);
            ((GRFArcViewInfo) arc.getViewInfo()).setThickness(thickness);
        }
    }
}
