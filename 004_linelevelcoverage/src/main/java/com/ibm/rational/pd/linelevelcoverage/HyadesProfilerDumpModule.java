package com.ibm.rational.pd.linelevelcoverage;

import org.eclipse.hyades.collection.profiler.Profiler;
import org.eclipse.hyades.collection.profiler.ProfilerNotAvailableException;

/**
 * Writes the coverage data into the trace of the profiling agent of this process, which sends it
 * to the workbench.
 */
public class HyadesProfilerDumpModule implements IDumpModule {
	private final Profiler profiler;

	/**
	 * @throws ProfilerNotAvailableException if the process runs without the profiling agent
	 */
	public HyadesProfilerDumpModule() throws ProfilerNotAvailableException {
		profiler = Profiler.getProfiler();
	}

	public void dump(String fragment) throws Exception {
		profiler.emitXMLFragment(fragment);
	}
}
