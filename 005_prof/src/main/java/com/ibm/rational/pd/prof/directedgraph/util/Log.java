package com.ibm.rational.pd.prof.directedgraph.util;

import java.util.Date;

/**
 * This class contains static trace/logging methods that the viewer uses.
 */
public class Log {
	
	/**
	 * Log entry/exit flag.
	 */
	 public static final int LOG_ENTRY_EXIT = 1;
	
	/**
	 * Log informational messages.
	 */
	public static final int LOG_INFO = 2;
	
	/**
	 * Log unexpected/warning messages.
	 */
	public static final int LOG_WARN = 4;
	
	/**
	 * Log error messages.
	 */
	public static final int LOG_ERROR = 8;
	
	/**
	 * Log timing messages.
	 */
	public static final int LOG_TIMING = 16;
	
	/**
	 * Include timestamps in log messages.
	 */
	public static final int LOG_TIMESTAMP = 32;
	
	/**
	 * Log verbose messages.
	 */
	public static final int LOG_VERBOSE = 64;
	
	/**
	 * Every category except LOG_VERBOSE is on by default; the static block below may change this
	 * at class load.
	 */
	public static int flags = LOG_ENTRY_EXIT | LOG_INFO | LOG_WARN | LOG_ERROR | LOG_TIMING | LOG_TIMESTAMP;
	public static long timer;
	
	static {
		// PD_PROF_LOG is compared ignoring case. verbose adds LOG_VERBOSE to the defaults, none or
		// an unset property turns all logging off, and any other value keeps the defaults.
		String setting = System.getProperty("PD_PROF_LOG", "none"); //$NON-NLS-1$ //$NON-NLS-2$
		if (setting.compareToIgnoreCase("verbose")==0) {
			Log.setFlags(Log.LOG_VERBOSE);	
		} else
		if (setting.compareToIgnoreCase("none")==0) {
			Log.clearFlags();	
		}
		timer = 0L;
	}	
	
	/**
	 * Resets the logger to the default flags.
	 */
	public static void resetFlags() {
		flags = LOG_ENTRY_EXIT | LOG_INFO | LOG_WARN | LOG_ERROR | LOG_TIMING | LOG_TIMESTAMP;
	}
	
	/**
	 * Resets the logger to all disabled.
	 */
	public static void clearFlags() {
		flags = 0;
	}
	
	/**
	 * Enables the specified trace flags.
	 * @param flg the trace flags.
	 */
	public static void setFlags(int flg) {
		flags |= flg;
	}
	
	/**
	 * Disables the specified trace flags.
	 * @param flg the logging type(s) to be disabled.
	 */
	public static void clearFlags(int flg) {
		flags &= ~flg;
	}
	
	/**
	 * Determines if the specified log flag(s) are enabled.
	 * @param flg the log flag(s) to be checked.
	 * @return true if all checked flags are enabled.
	 */
	public static boolean isOK(int flg) {
		// All requested bits must be set, so isOK(LOG_INFO | LOG_WARN) fails if either is off, and
		// isOK(0) is always true.
		return ((flags & flg)==flg);
	}
	
	/**
	 * Dumps the current timestamp to stdout if LOG_TIMESTAMP is enabled.
	 */
	private static void ts() {
		if ((flags & LOG_TIMESTAMP)==LOG_TIMESTAMP) {
			Date now = new Date();
			// Printed without a newline so the timestamp prefixes the message that follows.
			System.out.print("[" + now.toString() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Logs method entry.
	 * @param msg the method or other identifying msg associated with entry.
	 */
	public static void entry(String msg) {
		if ((flags & LOG_ENTRY_EXIT)==LOG_ENTRY_EXIT) {
			ts();
			System.out.println(msg + " Entry"); //$NON-NLS-1$
		}
	}

	/**
	 * Logs method exit.
	 * @param msg the method or other identifying msg associated with exit.
	 */
	public static void exit(String msg) {
		if ((flags & LOG_ENTRY_EXIT)==LOG_ENTRY_EXIT) {
			ts();
			System.out.println(msg + " Exit"); //$NON-NLS-1$
		}
	}

	/**
	 * Logs verbose message.
	 * @param msg the verbose message.
	 */
	public static void verbose(String msg) {
		if ((flags & LOG_VERBOSE)==LOG_VERBOSE) {
			ts();
			System.out.println(msg);
		}
	}

	/**
	 * Logs info message.
	 * @param msg the info message.
	 */
	public static void info(String msg) {
		if ((flags & LOG_INFO)==LOG_INFO) {
			ts();
			System.out.println(msg);
		}
	}
	
	/**
	 * Logs warning message.
	 * @param msg the warning message.
	 */
	public static void warn(String msg) {
		if ((flags & LOG_WARN)==LOG_WARN) {
			ts();
			System.out.println(msg);
		}
	}
	
	/**
	 * Logs error message.
	 * @param msg the error message.
	 */
	public static void error(String msg) {
		if ((flags & LOG_ERROR)==LOG_ERROR) {
			ts();
			System.out.println(msg);
		}
	}
	
	/**
	 * Sets the timer start.
	 * @param msg the timer descriptor.
	 */
	public static void start(String msg) {
		if ((flags & LOG_TIMING)==LOG_TIMING) {
			// One shared timer: a nested start overwrites the earlier start time.
			timer = System.currentTimeMillis();
			ts();
			System.out.println("{Start}" + msg);
		}
	}
	
	/**
	 * Logs the time elapsed since the timer start.
	 * @param msg the timer descriptor.
	 */
	public static void finish(String msg) {
		if ((flags & LOG_TIMING)==LOG_TIMING) {
			ts();
			// Before any start the timer is 0, so the elapsed figure is the whole current time in
			// milliseconds. A start made while LOG_TIMING was off leaves the timer unchanged.
			System.out.println("{Finish}" + msg + "{Elapsed: " + (System.currentTimeMillis() - timer) + " msecs}");
		}
	}
	
}
