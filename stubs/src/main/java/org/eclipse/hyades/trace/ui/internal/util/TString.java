// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.internal.util.TString: only the members
// this project calls.
package org.eclipse.hyades.trace.ui.internal.util;

import org.eclipse.emf.common.util.URI;

/**
 * String helpers.
 */
public class TString {
	/**
	 * @return the workspace path of a platform resource URI ("/Project/dir/file"), else the
	 *         decoded path of the URI
	 */
	public static String resourcePath(URI uri) {
		if (uri.isPlatformResource()) {
			return uri.toPlatformString(true);
		}
		return URI.decode(uri.path());
	}
}
