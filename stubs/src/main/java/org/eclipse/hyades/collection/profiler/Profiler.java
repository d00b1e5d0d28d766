// Stand-in for the TPTP class org.eclipse.hyades.collection.profiler.Profiler, the Java side of the
// native profiling agent in the profiled process: only the members this project calls. There is no
// native agent here: the fragments go to the file named by the system property
// org.eclipse.hyades.collection.profiler.output, and without it the profiler is not available.
package org.eclipse.hyades.collection.profiler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The profiling agent of this process, which takes XML fragments into the trace it sends to the
 * workbench.
 */
public class Profiler {
	/** the system property naming the file the fragments are appended to */
	public static final String OUTPUT = "org.eclipse.hyades.collection.profiler.output"; //$NON-NLS-1$

	private final String output;

	private Profiler(String output) {
		this.output = output;
	}

	/**
	 * @throws ProfilerNotAvailableException if the process runs without a profiling agent
	 */
	public static Profiler getProfiler() throws ProfilerNotAvailableException {
		String output = System.getProperty(OUTPUT);
		if (output == null)
			throw new ProfilerNotAvailableException();
		return new Profiler(output);
	}

	/**
	 * Adds the fragment, as UTF-8, to the trace.
	 */
	public synchronized void emitXMLFragment(String fragment) throws IOException {
		FileOutputStream out = new FileOutputStream(output, true);
		try {
			out.write((fragment + "\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			out.close();
		}
	}
}
