/*
 * Turns a graph command code into edits on the DirectedGraph's shared Filter and then reapplies
 * that filter. execute adds a filter op, or clears ops and flushes command stacks for the two
 * reset codes. undo removes the last op from the list that matches the code. Both set isUndo and
 * call applyDataFilter only when status is true.
 */
package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.Filter;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

public class FilterCommand extends AbstractDataCommand {
	
	public FilterCommand(DirectedGraph d, COMMAND c) {
		super(d, c);
	}
	
	public FilterCommand(DirectedGraph d, COMMAND c, GRFNode n) {
		super(d, c, n);
		String label;
		label = c.getName();
		if (n != null) {
		    // With a node the label combines the command name and the node label; without one it
		    // is the plain command name.
		    label = Messages.format("Command.LabelFormat", new Object[] {c.getName(), n.getLabel()});
		}
		setLabel(label);
		setDescription(c.getDescription());		
	}
	
	/**
	 * Only a default branch exists, so this always returns true.
	 */
	protected boolean prepare() {
		boolean result = true;
		switch (cmd.getCode()) {
		default:
			break;
		}
		return result;
	}

	
	/**
	 * Redo runs execute again, which appends a fresh op rather than restoring the one undo
	 * removed.
	 */
	public void redo() {
		this.execute();
	}
	
	public void execute() {
		boolean status = true;
		Filter f = dg.getDataFilter();
		switch (cmd.getCode()) {
			
		case COMMAND.FILTER_DELETE_NODE: // delete node
			f.deleteNode(name, key);
			break;
	
		case COMMAND.FILTER_HIDE: // hide node
			f.hideNode(name, key);
			break;
	
		case COMMAND.FILTER_DELETE_PACKAGE: // delete package
			f.deletePackage(name, key);
			break;

		case COMMAND.FILTER_HIDE_PACKAGE: // hide package
			f.hidePackage(name, key);
			break;

		case COMMAND.FILTER_DELETE_CLASS: // delete class
			f.deleteClass(name, key);
			break;
	
		case COMMAND.FILTER_HIDE_CLASS: // hide class
			f.hideClass(name, key);
			break;
	
		case COMMAND.SUBTREE_FOCUS: // focus subtree
		case COMMAND.SUBTREE_HIDE: // hide subtree
		case COMMAND.SUBTREE_DELETE: // delete subtree
			// The code is stored in the op so compileFilterSubtrees can tell focus apart from hide
			// and delete.
			f.filterSubtree(key, cmd.getCode());
			break;
	
		case COMMAND.FILTER_GROUP_NODE: // group node
			f.groupNode(key);
			break;
		case COMMAND.FILTER_UNGROUP_NODE: // ungroup node
			f.ungroupNode(key, dg);
			break;
	
		case COMMAND.FILTER_RESET_SUBTREE_CMDS: // reset subtree
			dg.saveViewInfoInSubtreeCommands(this);
			f.resetSubtree();
			dg.getSubtreeCommandStack().flush();
			dg.getViewCommandStack().flush();
			break;
	
		case COMMAND.FILTER_RESET_TO_DEFAULT: // reset all
			// Clears all six filter lists; the three stacks are flushed, so no earlier command
			// remains to undo.
			f.reset();
			dg.getSubtreeCommandStack().flush();
			dg.getFilterCommandStack().flush();
			dg.getViewCommandStack().flush();
			break;
	
		default:
			break;
		}
		if (status) {
			isUndo = false;
			dg.applyDataFilter();
		}
	}
	
	public void undo() {
		boolean status = true;
		Filter f = dg.getDataFilter();
		switch (cmd.getCode()) {
			
		case COMMAND.FILTER_DELETE_NODE: // delete node
		case COMMAND.FILTER_HIDE: // hide node
			// Hide and delete share filterNodes, so this removes the newest node op whichever
			// command added it.
			status = f.undoLastNodeOp();
			break;
	
		case COMMAND.FILTER_DELETE_PACKAGE: // delete package
		case COMMAND.FILTER_HIDE_PACKAGE: // hide package
			status = f.undoLastPackageOp();
			break;

		case COMMAND.FILTER_DELETE_CLASS: // delete class
		case COMMAND.FILTER_HIDE_CLASS: // hide class
			status = f.undoLastClassOp();
			break;
	
		case COMMAND.SUBTREE_FOCUS: // focus subtree
		case COMMAND.SUBTREE_HIDE: // hide subtree
		case COMMAND.SUBTREE_DELETE: // delete subtree
			status = f.undoLastSubtreeOp();
			break;
	
		case COMMAND.FILTER_GROUP_NODE: // group node
			// Undoing a group appends a new ungroup op instead of removing one.
			f.ungroupNode(key, dg);
			status = true;
			break;
		case COMMAND.FILTER_UNGROUP_NODE: // ungroup node
			status = f.undoLastUngroupOp();
			break;

		default:
			break;
		}
		// An empty list makes the undo call return false, leaving isUndo and the applied filter
		// unchanged.
		if (status) {
			isUndo = true;
			dg.applyDataFilter();
		}
	}	
}
