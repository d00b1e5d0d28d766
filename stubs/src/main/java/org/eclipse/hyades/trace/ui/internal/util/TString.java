// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.internal.util.TString: only the members
// this project calls.
package org.eclipse.hyades.trace.ui.internal.util;

import java.text.NumberFormat;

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

	/**
	 * @return the fraction as a percentage with two decimals in the default locale, as "12.50%"
	 *         for 0.125
	 */
	public static String formatAsPercentage(double fraction) {
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(fraction);
	}
}
