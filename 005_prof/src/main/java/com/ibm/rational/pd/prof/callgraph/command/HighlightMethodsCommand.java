/*
 * Prepares method highlighting in a call graph for the four method-based CGCOMMAND codes, running
 * prepareHighlightNone before the step that belongs to the given code.
 */
package com.ibm.rational.pd.prof.callgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

public class HighlightMethodsCommand extends HighlightCommand {
	public HighlightMethodsCommand(DirectedGraph g, GRFNode monitor, COMMAND cmd) {
		super(g, monitor, cmd);
	}

	/**
	 * Codes other than the four handled here fall through the switch without preparing anything,
	 * and the method returns true in every case.
	 */
	protected boolean prepare() {
		int cmdCode = cmd.getCode();

		switch (cmdCode)
		{
		case CGCOMMAND.HIGHLIGHT_METHODS_WITH_SOURCE:
			prepareHighlightNone();
			prepareHighlightNodesWithSource();
			break;
		case CGCOMMAND.HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS:
			prepareHighlightNone();
			prepareHighlightNodesWithHiddenNodes();
			break;
		case CGCOMMAND.HIGHLIGHT_METHODS_WAIT_BLOCK:
			prepareHighlightNone();
			prepareHighlightMethodsThatWaitOrBlock();
			break;
		case CGCOMMAND.HIGHLIGHT_METHODS_ACTIVE:
			prepareHighlightNone();
			prepareHighlightMethodsStillActive();
			break;
		}

		return true;
	}
	
	protected boolean prepareHighlightMethodsThatWaitOrBlock() {
		return true;
	}

	protected boolean prepareHighlightMethodsStillActive() {
		return true;
	}
	
	public void execute() {
	}

	/**
	 * Redo repeats execute.
	 */
	public void redo() {
		execute();
	}
}
