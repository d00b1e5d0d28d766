package com.ibm.rational.pd.linelevelcoverage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.hyades.collection.profiler.ProfilerNotAvailableException;

/**
 * The coverage data of the probed classes of the process, and its writing through the dump module.
 */
public class PKLLMCRuntime {
	/** PKLLMCClass, in the order the classes were initialized */
	private static final List classes = new ArrayList();

	private PKLLMCRuntime() {
	}

	/**
	 * Adds the class; the first one starts the runtime's threads.
	 */
	static synchronized void register(PKLLMCClass cls) {
		if (classes.isEmpty())
			PKLLMCProbe.startThreads();
		classes.add(cls);
	}

	/**
	 * Writes the coverage of every class so far, one fragment a class, through the dump module of
	 * the process: none, and nothing written, without a profiling agent.
	 */
	public static synchronized void dump() {
		IDumpModule module;
		try {
			module = "UTF-8".equalsIgnoreCase(System.getProperty("file.encoding")) ? new HyadesProfilerDumpModule() //$NON-NLS-1$ //$NON-NLS-2$
					: new HyadesProfilerNonUTF8DumpModule();
		} catch (ProfilerNotAvailableException e) {
			return;
		}
		for (int i = 0; i < classes.size(); i++) {
			try {
				module.dump(((PKLLMCClass) classes.get(i)).toXML());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
