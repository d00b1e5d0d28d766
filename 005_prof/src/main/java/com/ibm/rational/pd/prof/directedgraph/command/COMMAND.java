/*
 * Defines the graph command kinds as shared instances built when the class loads. Each constructor
 * registers its instance in a code-keyed table, so get turns a stored int back into its instance.
 * Titles and descriptions come from Messages under keys COMMAND.STR_<kind> and
 * COMMAND.STR_<kind>_DESC, looked up once at class initialization; a missing bundle or key leaves
 * the key text as the title. Command objects such as AbstractViewCommand and AbstractDataCommand
 * hold an instance, switch on its code and take its name as their default label.
 */
package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.Messages;

import java.util.HashMap;

/**
 * A graph command kind: an int code, a category, and a localized title and description. Each kind
 * has one shared instance (the _LITERAL constants), so kinds are compared by identity or by code.
 * Codes 7 to 19 are the filter and subtree codes that FilterCommand and Filter switch on, 25 is the
 * call graph's maximum path highlight, and 26/27 the line thickness scales; subclasses start at
 * 100 (CGCOMMAND) and 200 (RGCOMMAND).
 * Categories: 0 navigation and search, 1 view (expand, collapse, reset, line thickness),
 * 2 highlight, 3 subtree, 4 filter.
 */
public class COMMAND {

	/**
	 * Every instance by its code, filled by the constructor; declared before the literals so that
	 * it exists when they are built.
	 */
	private static final HashMap commands = new HashMap();

	/**
	 * The int codes are compile-time constants so they can be switch labels; each must be unique,
	 * since a second literal with the same code would replace the first in get.
	 */
	public static final int COLLAPSE = 0;
	/**
	 * Category 1 groups the view commands: expand, collapse, undo expand, show all nodes, the line
	 * thickness scales and reset to top 20.
	 */
	public static final COMMAND COLLAPSE_LITERAL = new COMMAND(
			COMMAND.COLLAPSE,
			1,
			Messages.getString("COMMAND.STR_COLLAPSE"),
			Messages.getString("COMMAND.STR_COLLAPSE_DESC"));

	public static final int COLLAPSE_ALL = 1;
	public static final COMMAND COLLAPSE_ALL_LITERAL = new COMMAND(
			COMMAND.COLLAPSE_ALL,
			1,
			Messages.getString("COMMAND.STR_COLLAPSE_ALL"),
			Messages.getString("COMMAND.STR_COLLAPSE_ALL_DESC"));

	public static final int EXPAND_IMMEDIATE = 2;
	public static final COMMAND EXPAND_IMMEDIATE_LITERAL = new COMMAND(
			COMMAND.EXPAND_IMMEDIATE,
			1,
			Messages.getString("COMMAND.STR_EXPAND_IMMEDIATE"),
			Messages.getString("COMMAND.STR_EXPAND_IMMEDIATE_DESC"));

	public static final int EXPAND_ALL = 3;
	public static final COMMAND EXPAND_ALL_LITERAL = new COMMAND(
			COMMAND.EXPAND_ALL,
			1,
			Messages.getString("COMMAND.STR_EXPAND_ALL"),
			Messages.getString("COMMAND.STR_EXPAND_ALL_DESC"));

	public static final int EXPAND_ALL_IMMEDIATE_DESCENDANTS = 4;
	public static final COMMAND EXPAND_ALL_IMMEDIATE_DESCENDANTS_LITERAL = new COMMAND(
			COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS,
			1,
			Messages.getString("COMMAND.STR_EXPAND_ALL_IMMEDIATE_DESCENDANTS"),
			Messages.getString("COMMAND.STR_EXPAND_ALL_IMMEDIATE_DESCENDANTS_DESC"));

	public static final int UNDO_EXPAND = 5;
	public static final COMMAND UNDO_EXPAND_LITERAL = new COMMAND(
			COMMAND.UNDO_EXPAND,
			1,
			Messages.getString("COMMAND.STR_UNDO_EXPAND"),
			Messages.getString("COMMAND.STR_UNDO_EXPAND_DESC"));

	public static final int SHOW_ALL_NODES = 6;
	public static final COMMAND SHOW_ALL_NODES_LITERAL = new COMMAND(
			COMMAND.SHOW_ALL_NODES,
			1,
			Messages.getString("COMMAND.STR_SHOW_ALL_NODES"),
			Messages.getString("COMMAND.STR_SHOW_ALL_NODES_DESC"));

	/**
	 * Category 3 is the subtree group. It covers codes 7 to 9, FILTER_RESET_SUBTREE_CMDS and
	 * SUBTREE_UNDO.
	 */
	public static final int SUBTREE_FOCUS = 7;
	public static final COMMAND SUBTREE_FOCUS_LITERAL = new COMMAND(
			COMMAND.SUBTREE_FOCUS,
			3,
			Messages.getString("COMMAND.STR_SUBTREE_FOCUS"),
			Messages.getString("COMMAND.STR_SUBTREE_FOCUS_DESC"));

	public static final int SUBTREE_HIDE = 8;
	public static final COMMAND SUBTREE_HIDE_LITERAL = new COMMAND(
			COMMAND.SUBTREE_HIDE,
			3,
			Messages.getString("COMMAND.STR_SUBTREE_HIDE"),
			Messages.getString("COMMAND.STR_SUBTREE_HIDE_DESC"));

	public static final int SUBTREE_DELETE = 9;
	public static final COMMAND SUBTREE_DELETE_LITERAL = new COMMAND(
			COMMAND.SUBTREE_DELETE,
			3,
			Messages.getString("COMMAND.STR_SUBTREE_DELETE"),
			Messages.getString("COMMAND.STR_SUBTREE_DELETE_DESC"));

	/**
	 * Codes 10 to 17 are filters, category 4. An AbstractDataCommand built for a node records the
	 * node's graph label as its name for every code except the class and package filters.
	 */
	public static final int FILTER_HIDE = 10;
	public static final COMMAND FILTER_HIDE_LITERAL = new COMMAND(
			COMMAND.FILTER_HIDE,
			4,
			Messages.getString("COMMAND.STR_FILTER_HIDE"),
			Messages.getString("COMMAND.STR_FILTER_HIDE_DESC"));

	public static final int FILTER_DELETE_NODE = 11;
	public static final COMMAND FILTER_DELETE_NODE_LITERAL = new COMMAND(
			COMMAND.FILTER_DELETE_NODE,
			4,
			Messages.getString("COMMAND.STR_FILTER_DELETE_NODE"),
			Messages.getString("COMMAND.STR_FILTER_DELETE_NODE_DESC"));

	/**
	 * For codes 12 and 13 the AbstractDataCommand constructor records the node's class label
	 * instead of its graph label.
	 */
	public static final int FILTER_HIDE_CLASS = 12;
	public static final COMMAND FILTER_HIDE_CLASS_LITERAL = new COMMAND(
			COMMAND.FILTER_HIDE_CLASS,
			4,
			Messages.getString("COMMAND.STR_FILTER_HIDE_CLASS"),
			Messages.getString("COMMAND.STR_FILTER_HIDE_CLASS_DESC"));

	public static final int FILTER_DELETE_CLASS = 13;
	public static final COMMAND FILTER_DELETE_CLASS_LITERAL = new COMMAND(
			COMMAND.FILTER_DELETE_CLASS,
			4,
			Messages.getString("COMMAND.STR_FILTER_DELETE_CLASS"),
			Messages.getString("COMMAND.STR_FILTER_DELETE_CLASS_DESC"));

	/**
	 * For codes 14 and 15 the AbstractDataCommand constructor records the node's package label.
	 */
	public static final int FILTER_HIDE_PACKAGE = 14;
	public static final COMMAND FILTER_HIDE_PACKAGE_LITERAL = new COMMAND(
			COMMAND.FILTER_HIDE_PACKAGE,
			4,
			Messages.getString("COMMAND.STR_FILTER_HIDE_PACKAGE"),
			Messages.getString("COMMAND.STR_FILTER_HIDE_PACKAGE_DESC"));

	public static final int FILTER_DELETE_PACKAGE = 15;
	public static final COMMAND FILTER_DELETE_PACKAGE_LITERAL = new COMMAND(
			COMMAND.FILTER_DELETE_PACKAGE,
			4,
			Messages.getString("COMMAND.STR_FILTER_DELETE_PACKAGE"),
			Messages.getString("COMMAND.STR_FILTER_DELETE_PACKAGE_DESC"));

	public static final int FILTER_GROUP_NODE = 16;
	public static final COMMAND FILTER_GROUP_NODE_LITERAL = new COMMAND(
			COMMAND.FILTER_GROUP_NODE,
			4,
			Messages.getString("COMMAND.STR_FILTER_GROUP_NODE"),
			Messages.getString("COMMAND.STR_FILTER_GROUP_NODE_DESC"));

	public static final int FILTER_UNGROUP_NODE = 17;
	public static final COMMAND FILTER_UNGROUP_NODE_LITERAL = new COMMAND(
			COMMAND.FILTER_UNGROUP_NODE,
			4,
			Messages.getString("COMMAND.STR_FILTER_UNGROUP_NODE"),
			Messages.getString("COMMAND.STR_FILTER_UNGROUP_NODE_DESC"));

	/**
	 * Despite its FILTER_ prefix and a code among the filters, this kind has category 3, the
	 * subtree group.
	 */
	public static final int FILTER_RESET_SUBTREE_CMDS = 18;
	public static final COMMAND FILTER_RESET_SUBTREE_CMDS_LITERAL = new COMMAND(
			COMMAND.FILTER_RESET_SUBTREE_CMDS,
			3,
			Messages.getString("COMMAND.STR_FILTER_RESET_SUBTREE_CMDS"),
			Messages.getString("COMMAND.STR_FILTER_RESET_SUBTREE_CMDS_DESC"));

	public static final int FILTER_RESET_TO_DEFAULT = 19;
	public static final COMMAND FILTER_RESET_TO_DEFAULT_LITERAL = new COMMAND(
			COMMAND.FILTER_RESET_TO_DEFAULT,
			4,
			Messages.getString("COMMAND.STR_FILTER_RESET_TO_DEFAULT"),
			Messages.getString("COMMAND.STR_FILTER_RESET_TO_DEFAULT_DESC"));

	/**
	 * The two undo kinds sit just past the filter and subtree range of 7 to 19 that FilterCommand
	 * and Filter switch on.
	 */
	public static final int SUBTREE_UNDO = 20;
	public static final COMMAND SUBTREE_UNDO_LITERAL = new COMMAND(
			COMMAND.SUBTREE_UNDO,
			3,
			Messages.getString("COMMAND.STR_SUBTREE_UNDO"),
			Messages.getString("COMMAND.STR_SUBTREE_UNDO_DESC"));

	public static final int FILTER_UNDO = 21;
	public static final COMMAND FILTER_UNDO_LITERAL = new COMMAND(
			COMMAND.FILTER_UNDO,
			4,
			Messages.getString("COMMAND.STR_FILTER_UNDO"),
			Messages.getString("COMMAND.STR_FILTER_UNDO_DESC"));

	/**
	 * Category 0 is navigation and search, here SHOW_NEXT and SHOW_PREVIOUS, and FIND and
	 * NODE_NAME below.
	 */
	public static final int SHOW_NEXT = 22;
	public static final COMMAND SHOW_NEXT_LITERAL = new COMMAND(
			COMMAND.SHOW_NEXT,
			0,
			Messages.getString("COMMAND.STR_SHOW_NEXT"),
			Messages.getString("COMMAND.STR_SHOW_NEXT_DESC"));

	public static final int SHOW_PREVIOUS = 23;
	public static final COMMAND SHOW_PREVIOUS_LITERAL = new COMMAND(
			COMMAND.SHOW_PREVIOUS,
			0,
			Messages.getString("COMMAND.STR_SHOW_PREVIOUS"),
			Messages.getString("COMMAND.STR_SHOW_PREVIOUS_DESC"));

	/**
	 * Category 2 is highlighting, here codes 24, 25 and 28 to 31.
	 */
	public static final int HIGHLIGHT_NONE = 24;
	public static final COMMAND HIGHLIGHT_NONE_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_NONE,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_NONE"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_NONE_DESC"));

	public static final int HIGHLIGHT_MAXPATH = 25;
	public static final COMMAND HIGHLIGHT_MAXPATH_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_MAXPATH,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_MAXPATH"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_MAXPATH_DESC"));

	/**
	 * LineThicknessCommand tests only for LINETHICKNESS_LINEAR, so this code, like any other,
	 * gives every arc width 1.
	 */
	public static final int LINETHICKNESS_NONE = 26;
	public static final COMMAND LINETHICKNESS_NONE_LITERAL = new COMMAND(
			COMMAND.LINETHICKNESS_NONE,
			1,
			Messages.getString("COMMAND.STR_LINETHICKNESS_NONE"),
			Messages.getString("COMMAND.STR_LINETHICKNESS_NONE_DESC"));

	/**
	 * Width is 1 + round(7 * time / max): an arc with half the largest time gets 1 + round(3.5) =
	 * 5, the largest gets 8, and when every time is 0 all arcs stay at 1.
	 */
	public static final int LINETHICKNESS_LINEAR = 27;
	public static final COMMAND LINETHICKNESS_LINEAR_LITERAL = new COMMAND(
			COMMAND.LINETHICKNESS_LINEAR,
			1,
			Messages.getString("COMMAND.STR_LINETHICKNESS_LINEAR"),
			Messages.getString("COMMAND.STR_LINETHICKNESS_LINEAR_DESC"));

	public static final int HIGHLIGHT_DESCENDANTS = 28;
	public static final COMMAND HIGHLIGHT_DESCENDANTS_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_DESCENDANTS,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_DESCENDANTS"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_DESCENDANTS_DESC"));

	public static final int HIGHLIGHT_IMMEDIATE_DESCENDANTS = 29;
	public static final COMMAND HIGHLIGHT_IMMEDIATE_DESCENDANTS_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_IMMEDIATE_DESCENDANTS"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_IMMEDIATE_DESCENDANTS_DESC"));

	public static final int HIGHLIGHT_PARENTS = 30;
	public static final COMMAND HIGHLIGHT_PARENTS_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_PARENTS,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_PARENTS"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_PARENTS_DESC"));

	public static final int HIGHLIGHT_IMMEDIATE_PARENTS = 31;
	public static final COMMAND HIGHLIGHT_IMMEDIATE_PARENTS_LITERAL = new COMMAND(
			COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS,
			2,
			Messages.getString("COMMAND.STR_HIGHLIGHT_IMMEDIATE_PARENTS"),
			Messages.getString("COMMAND.STR_HIGHLIGHT_IMMEDIATE_PARENTS_DESC"));

	public static final int FIND = 32;
	public static final COMMAND FIND_LITERAL = new COMMAND(
			COMMAND.FIND,
			0,
			Messages.getString("COMMAND.STR_FIND"),
			Messages.getString("COMMAND.STR_FIND_DESC"));

	public static final int NODE_NAME = 33;
	public static final COMMAND NODE_NAME_LITERAL = new COMMAND(
			COMMAND.NODE_NAME,
			0,
			Messages.getString("COMMAND.STR_NODE_NAME"),
			Messages.getString("COMMAND.STR_NODE_NAME_DESC"));

	/**
	 * Last code of the base set; it is a view command, category 1.
	 */
	public static final int RESET_TO_TOP_20 = 34;
	public static final COMMAND RESET_TO_TOP_20_LITERAL = new COMMAND(
			COMMAND.RESET_TO_TOP_20,
			1,
			Messages.getString("COMMAND.STR_RESET_TO_TOP_20"),
			Messages.getString("COMMAND.STR_RESET_TO_TOP_20_DESC"));

	/**
	 * The key under which the instance is registered, and the value that switch statements
	 * compare.
	 */
	private final int code;
	/**
	 * Protected, so subclasses and classes of this package read the category through the field.
	 */
	protected final int category;
	private final String name;
	private final String description;

	/**
	 * A later instance with the same code replaces the earlier one in get.
	 */
	public COMMAND(int code, int category, String title, String desc) {
		// All fields are set before the instance is published in the shared table.
		this.code = code;
		this.category = category;
		this.name = title;
		this.description = desc;
		// Locks the table because the literals of each subclass register whenever that class
		// loads, possibly while get runs on another thread; HashMap itself does no locking.
		synchronized (commands) {
			// Integer keys compare by value, so get finds the entry with a freshly boxed code.
			commands.put(new Integer(code), this);
		}
	}

	/**
	 * @return the instance with the given code, or null if none was built (subclass codes are
	 *         known only once their class is loaded)
	 */
	public static COMMAND get(int code) {
		// Same lock as the constructor, so a lookup never sees the table halfway through a put.
		synchronized (commands) {
			// The map holds only COMMAND values, so the cast cannot fail; an unknown code gives
			// null.
			return (COMMAND) commands.get(new Integer(code));
		}
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return the localized title, as shown in menus and the highlight combo
	 */
	public String getName() {
		// AbstractDataCommand copies this as its default label, and AbstractViewCommand.toString
		// returns it.
		return name;
	}

	/**
	 * AbstractDataCommand copies this as its initial description; setDescription can replace the
	 * copy there.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returning the title lets lists and combos that show the instances display the localized
	 * text.
	 */
	public String toString() {
		return name;
	}
}
