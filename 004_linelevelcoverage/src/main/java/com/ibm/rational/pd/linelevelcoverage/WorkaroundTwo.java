package com.ibm.rational.pd.linelevelcoverage;

/**
 * Works around profiling agents that read the fragments in the platform's encoding rather than
 * UTF-8: every character outside ASCII is written as a character reference, which reads the same
 * in any of them.
 */
class WorkaroundTwo {
	static String asciiOnly(String xml) {
		StringBuffer ascii = new StringBuffer(xml.length());
		for (int i = 0; i < xml.length(); i += Character.charCount(xml.codePointAt(i))) {
			int c = xml.codePointAt(i);
			if (c < 128)
				ascii.append((char) c);
			else
				ascii.append("&#").append(c).append(';'); //$NON-NLS-1$
		}
		return ascii.toString();
	}
}
