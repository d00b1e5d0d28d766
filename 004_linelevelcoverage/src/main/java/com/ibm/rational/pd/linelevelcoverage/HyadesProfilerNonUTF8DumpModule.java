package com.ibm.rational.pd.linelevelcoverage;

import org.eclipse.hyades.collection.profiler.ProfilerNotAvailableException;

/**
 * The dump module of a process whose default encoding is not UTF-8: the fragments go to the
 * profiling agent in ASCII alone.
 */
public class HyadesProfilerNonUTF8DumpModule extends HyadesProfilerDumpModule {
	public HyadesProfilerNonUTF8DumpModule() throws ProfilerNotAvailableException {
	}

	public void dump(String fragment) throws Exception {
		super.dump(WorkaroundTwo.asciiOnly(fragment));
	}
}
