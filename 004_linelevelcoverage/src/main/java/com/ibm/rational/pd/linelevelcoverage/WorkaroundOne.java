package com.ibm.rational.pd.linelevelcoverage;

/**
 * Works around the names XML cannot hold as they are: constructors and static initializers are
 * named "&lt;init&gt;" and "&lt;clinit&gt;", and a source file name may hold an ampersand or a
 * quote.
 */
class WorkaroundOne {
	/**
	 * @return the text with the characters special to XML attributes as entities
	 */
	static String escape(String text) {
		if (text == null)
			return ""; //$NON-NLS-1$
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
			case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
			case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
			case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
