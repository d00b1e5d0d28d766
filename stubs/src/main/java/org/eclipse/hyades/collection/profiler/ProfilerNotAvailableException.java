// Stand-in for the TPTP class org.eclipse.hyades.collection.profiler.ProfilerNotAvailableException:
// only the members this project calls.
package org.eclipse.hyades.collection.profiler;

/**
 * The process runs without a profiling agent.
 */
public class ProfilerNotAvailableException extends Exception {
}
