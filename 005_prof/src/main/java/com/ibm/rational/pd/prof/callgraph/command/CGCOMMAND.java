/*
 * Defines the call-graph highlight commands as pairs of an int code and a shared CGCOMMAND
 * instance built from that code, category 2 and a localized title and description. Command
 * handlers such as HighlightMethodsCommand compare cmd.getCode() against these int constants in
 * switch statements, so each code must stay distinct from the others and constant. The titles and
 * descriptions come from Messages.getString during class initialization, so every message key is
 * looked up once, when CGCOMMAND is first loaded.
 */
package com.ibm.rational.pd.prof.callgraph.command;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;

public class CGCOMMAND extends COMMAND {
	/**
	 * The six top-10 codes, 100 to 105, each have a literal instance but no case in
	 * HighlightMethodsCommand.prepare, so passing one of them to that command prepares nothing.
	 */
	public static final int HIGHLIGHT_TOP10_CALLS = 100;
	public static final CGCOMMAND HIGHLIGHT_TOP10_CALLS_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_CALLS,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10CALLS"),
			Messages.getString("CGCOMMAND.STR_TOP10CALLS_DESC"));

	public static final int HIGHLIGHT_TOP10_BASE_TIME = 101;
	public static final CGCOMMAND HIGHLIGHT_TOP10_BASE_TIME_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_BASE_TIME,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10BASETIME"),
			Messages.getString("CGCOMMAND.STR_TOP10BASETIME_DESC"));

	public static final int HIGHLIGHT_TOP10_CUMULATIVE_TIME = 102;
	public static final CGCOMMAND HIGHLIGHT_TOP10_CUMULATIVE_TIME_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_CUMULATIVE_TIME,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10CUMULTIME"),
			Messages.getString("CGCOMMAND.STR_TOP10CUMULTIME_DESC"));

	
	public static final int HIGHLIGHT_TOP10_MIN_TIME = 103;
	public static final CGCOMMAND HIGHLIGHT_TOP10_MIN_TIME_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_MIN_TIME,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10MINTIME"),
			Messages.getString("CGCOMMAND.STR_TOP10MINTIME_DESC"));

	public static final int HIGHLIGHT_TOP10_MAX_TIME = 104;
	public static final CGCOMMAND HIGHLIGHT_TOP10_MAX_TIME_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_MAX_TIME,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10MAXTIME"),
			Messages.getString("CGCOMMAND.STR_TOP10MAXTIME_DESC"));

	
	public static final int HIGHLIGHT_TOP10_AVG_TIME = 105;
	public static final CGCOMMAND HIGHLIGHT_TOP10_AVG_TIME_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_TOP10_AVG_TIME,
			2,
			Messages.getString("CGCOMMAND.STR_TOP10AVGTIME"),
			Messages.getString("CGCOMMAND.STR_TOP10AVGTIME_DESC"));

	/**
	 * Codes 106 to 109 are the ones HighlightMethodsCommand.prepare dispatches on, each after a
	 * call to prepareHighlightNone.
	 */
	public static final int HIGHLIGHT_METHODS_WITH_SOURCE = 106;
	public static final CGCOMMAND HIGHLIGHT_METHODS_WITH_SOURCE_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_METHODS_WITH_SOURCE,
			2,
			Messages.getString("CGCOMMAND.STR_METHODSWITHSOURCE"),
			Messages.getString("CGCOMMAND.STR_METHODSWITHSOURCE_DESC"));
	
	public static final int HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS = 107;
	public static final CGCOMMAND HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS,
			2,
			Messages.getString("CGCOMMAND.STR_METHODSWITHHIDDEN"),
			Messages.getString("CGCOMMAND.STR_METHODSWITHHIDDEN_DESC"));

	public static final int HIGHLIGHT_METHODS_WAIT_BLOCK = 108;
	public static final CGCOMMAND HIGHLIGHT_METHODS_WAIT_BLOCK_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_METHODS_WAIT_BLOCK,
			2,
			Messages.getString("CGCOMMAND.STR_METHODSWAITORBLOCK"),
			Messages.getString("CGCOMMAND.STR_METHODSWAITORBLOCK_DESC"));

	public static final int HIGHLIGHT_METHODS_ACTIVE = 109;
	public static final CGCOMMAND HIGHLIGHT_METHODS_ACTIVE_LITERAL = new CGCOMMAND(
			CGCOMMAND.HIGHLIGHT_METHODS_ACTIVE,
			2,
			Messages.getString("CGCOMMAND.STR_METHODSSTILLACTIVE"),
			Messages.getString("CGCOMMAND.STR_METHODSSTILLACTIVE_DESC"));
	
	/**
	 * Passes all four values straight to COMMAND; because the constructor is public, other code
	 * can create commands with other codes, which the switch in HighlightMethodsCommand would
	 * skip.
	 */
	public CGCOMMAND(int code, int category, String title, String desc) {
		super(code, category, title, desc);
	}

}
