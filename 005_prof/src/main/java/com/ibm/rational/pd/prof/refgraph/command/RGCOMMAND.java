/*
 * Declares each reference-graph command twice. The int code is a compile-time constant, so switch
 * statements such as HighlightObjectsCommand.prepare can use it as a case label. The RGCOMMAND
 * instance carries the same code, a category, and a title and description read from the message
 * bundle when the class is loaded. The eight highlight commands (200 to 208) use category 2, and
 * the two commands 209 and 210 use category 1; the constructor hands all four values to COMMAND
 * unchanged.
 */
package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;

/**
 * Reference-graph commands, codes from 200. RefGraph.onHighlight switches on them: 200 (roots),
 * 206 and 207 run a HighlightObjectsCommand, 201 to 204 a top-10 highlight with the
 * RefgraphNodeSorter of the same number minus 200, and 208 (leak objects) is applied through
 * HighlightLeakObjectsCommand instead. 205 (sorter 5) has no instance here.
 */
public class RGCOMMAND extends COMMAND {

	/**
	 * Also the case label HighlightObjectsCommand matches to highlight every node returned by
	 * RefGraph.getRoots.
	 */
	public static final int HIGHLIGHT_ROOTS = 200;
	public static final RGCOMMAND HIGHLIGHT_ROOTS_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_ROOTS,
			2,
			Messages.getString("RGCOMMAND.STR_ROOTS"),
			Messages.getString("RGCOMMAND.STR_ROOTS_DESC"));

	/**
	 * Maps to sorter criterion 1, object count; 202, 203 and 204 map in turn to criteria 2 (size),
	 * 3 (references) and 4 (referers).
	 */
	public static final int HIGHLIGHT_TOP10_COUNT = 201;
	public static final RGCOMMAND HIGHLIGHT_TOP10_COUNT_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_TOP10_COUNT,
			2,
			Messages.getString("RGCOMMAND.STR_TOP10COUNT"),
			Messages.getString("RGCOMMAND.STR_TOP10COUNT_DESC"));

	public static final int HIGHLIGHT_TOP10_SIZE = 202;
	public static final RGCOMMAND HIGHLIGHT_TOP10_SIZE_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_TOP10_SIZE,
			2,
			Messages.getString("RGCOMMAND.STR_TOP10SIZE"),
			Messages.getString("RGCOMMAND.STR_TOP10SIZE_DESC"));

	public static final int HIGHLIGHT_TOP10_REFERENCES = 203;
	public static final RGCOMMAND HIGHLIGHT_TOP10_REFERENCES_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_TOP10_REFERENCES,
			2,
			Messages.getString("RGCOMMAND.STR_TOP10REFERENCES"),
			Messages.getString("RGCOMMAND.STR_TOP10REFERENCES_DESC"));

	public static final int HIGHLIGHT_TOP10_REFEREES = 204;
	public static final RGCOMMAND HIGHLIGHT_TOP10_REFEREES_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_TOP10_REFEREES,
			2,
			Messages.getString("RGCOMMAND.STR_TOP10REFEREES"),
			Messages.getString("RGCOMMAND.STR_TOP10REFEREES_DESC"));

	/**
	 * HighlightObjectsCommand handles 206 by calling prepareHighlightNodesWithSource and 207 by
	 * calling prepareHighlightNodesWithHiddenNodes, after first clearing the highlight.
	 */
	public static final int HIGHLIGHT_OBJECTS_WITH_SOURCE = 206;
	public static final RGCOMMAND HIGHLIGHT_OBJECTS_WITH_SOURCE_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_SOURCE,
			2,
			Messages.getString("RGCOMMAND.STR_OBJECTSWITHSOURCE"),
			Messages.getString("RGCOMMAND.STR_OBJECTSWITHSOURCE_DESC"));

	public static final int HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS = 207;
	public static final RGCOMMAND HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS,
			2,
			Messages.getString("RGCOMMAND.STR_OBJECTSWITHHIDDEN"),
			Messages.getString("RGCOMMAND.STR_OBJECTSWITHHIDDEN_DESC"));

	/**
	 * HighlightObjectsCommand has no case for 208, so running 208 through that command only clears
	 * the normal highlight. The leak marks are set on highlight kind 1 by
	 * HighlightLeakObjectsCommand.
	 */
	public static final int HIGHLIGHT_LEAK_OBJECTS = 208;
	public static final RGCOMMAND HIGHLIGHT_LEAK_OBJECTS_LITERAL = new RGCOMMAND(
			RGCOMMAND.HIGHLIGHT_LEAK_OBJECTS,
			2,
			Messages.getString("RGCOMMAND.STR_LEAKOBJECTS"),
			Messages.getString("RGCOMMAND.STR_LEAKOBJECTS_DESC"));

	public static final int EXPAND_LEAK_PATH = 209;
	public static final RGCOMMAND EXPAND_LEAK_PATH_LITERAL = new RGCOMMAND(
			RGCOMMAND.EXPAND_LEAK_PATH,
			1,
			Messages.getString("RGCOMMAND.STR_EXPANDLEAKPATH"),
			Messages.getString("RGCOMMAND.STR_EXPANDLEAKPATH_DESC"));

	public static final int RESET_TO_ROOTS = 210;
	public static final RGCOMMAND RESET_TO_ROOTS_LITERAL = new RGCOMMAND(
			RGCOMMAND.RESET_TO_ROOTS,
			1,
			Messages.getString("RGCOMMAND.STR_RESETTOROOTS"),
			Messages.getString("RGCOMMAND.STR_RESETTOROOTS_DESC"));

	public RGCOMMAND(int code, int category, String title, String desc) {
		super(code, category, title, desc);
	}

}
