// Stand-in for the TPTP class org.eclipse.hyades.loaders.trace.TString: only the members this
// project calls.
package org.eclipse.hyades.loaders.trace;

/**
 * String helpers of the loaders.
 */
public class TString {
	/**
	 * @return the text with every occurrence of oldPart replaced by newPart, left to right; the
	 *         text itself if it is null or oldPart is null or empty
	 */
	public static String change(String text, String oldPart, String newPart) {
		if (text == null || oldPart == null || oldPart.length() == 0) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		int from = 0;
		int at;
		while ((at = text.indexOf(oldPart, from)) >= 0) {
			result.append(text, from, at).append(newPart == null ? "" : newPart); //$NON-NLS-1$
			from = at + oldPart.length();
		}
		result.append(text.substring(from));
		return result.toString();
	}
}
