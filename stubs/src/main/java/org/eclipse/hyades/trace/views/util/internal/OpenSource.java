// Stand-in for the TPTP class org.eclipse.hyades.trace.views.util.internal.OpenSource: only the
// members this project calls.
package org.eclipse.hyades.trace.views.util.internal;

/**
 * Opens the source of a traced method or class in an editor.
 */
public class OpenSource {

	/**
	 * The traces of this stand-in record no source locations, so there is nothing to open: does
	 * nothing.
	 */
	public static void openSource(Object object) {
	}
}
