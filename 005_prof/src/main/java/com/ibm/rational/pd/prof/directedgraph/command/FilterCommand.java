package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.Filter;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

public class FilterCommand extends AbstractDataCommand {
	
	public FilterCommand(DirectedGraph d, COMMAND c) {
		super(d, c);
	}
	
	/**
	 * When a node is given, the label joins the command name and the node's label through the
	 * Command.LabelFormat message; otherwise it is the command name alone.
	 */
	public FilterCommand(DirectedGraph d, COMMAND c, GRFNode n) {
		super(d, c, n);
		String label;
		label = c.getName();
		if (n != null) {
		    label = Messages.format("Command.LabelFormat", new Object[] {c.getName(), n.getLabel()});
		}
		setLabel(label);
		setDescription(c.getDescription());		
	}
	
	protected boolean prepare() {
		boolean result = true;
		switch (cmd.getCode()) {
		default:
			break;
		}
		return result;
	}

	
	/**
	 * Redo runs execute again, which appends a new filter entry rather than restoring the one undo
	 * removed.
	 */
	public void redo() {
		this.execute();
	}
	
	public void execute() {
		boolean status = true;
		Filter f = dg.getDataFilter();
		switch (cmd.getCode()) {
			
		case 11: // delete node
			f.deleteNode(name, key);
			break;
	
		case 10: // hide node
			f.hideNode(name, key);
			break;
	
		case 15: // delete package
			f.deletePackage(name, key);
			break;

		case 14: // hide package
			f.hidePackage(name, key);
			break;

		case 13: // delete class
			f.deleteClass(name, key);
			break;
	
		case 12: // hide class
			f.hideClass(name, key);
			break;
	
		case 7: // focus subtree
		case 8: // hide subtree
		case 9: // delete subtree
			f.filterSubtree(key, cmd.getCode());
			break;
	
		case 16: // group node
			f.groupNode(key);
			break;
		case 17: // ungroup node
			f.ungroupNode(key, dg);
			break;
	
		case 18: // reset subtree
			// Called before resetSubtree and the stack flushes, so it still sees the subtree state
			// they discard.
			dg.saveViewInfoInSubtreeCommands(this);
			f.resetSubtree();
			dg.getSubtreeCommandStack().flush();
			dg.getViewCommandStack().flush();
			break;
	
		case 19: // reset all
			// A full reset also flushes the filter command stack, so no earlier filter command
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
	
	/**
	 * Each case drops the newest entry of the matching list, not this command's own entry, so
	 * undos must run in reverse order of execution. Hide and delete share a list, so one pop
	 * serves both. Nothing is reapplied when the list was already empty.
	 */
	public void undo() {
		boolean status = true;
		Filter f = dg.getDataFilter();
		switch (cmd.getCode()) {
			
		case 11: // delete node
		case 10: // hide node
			status = f.undoLastNodeOp();
			break;
	
		case 15: // delete package
		case 14: // hide package
			status = f.undoLastPackageOp();
			break;

		case 13: // delete class
		case 12: // hide class
			status = f.undoLastClassOp();
			break;
	
		case 7: // focus subtree
		case 8: // hide subtree
		case 9: // delete subtree
			status = f.undoLastSubtreeOp();
			break;
	
		case 16: // group node
			// Undoing a group adds an ungroup entry for the key back, which cannot fail.
			f.ungroupNode(key, dg);
			status = true;
			break;
		case 17: // ungroup node
			status = f.undoLastUngroupOp();
			break;

		default:
			break;
		}
		if (status) {
			isUndo = true;
			dg.applyDataFilter();
		}
	}	
}
