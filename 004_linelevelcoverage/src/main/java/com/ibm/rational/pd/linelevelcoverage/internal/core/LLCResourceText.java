package com.ibm.rational.pd.linelevelcoverage.internal.core;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the line-level coverage views, read from llcresources.properties next to this class.
 */
public final class LLCResourceText {

	private static final String BUNDLE_NAME = "com.ibm.rational.pd.linelevelcoverage.internal.core.llcresources"; //$NON-NLS-1$

	private static ResourceBundle resourceBundle;

	static {
		try {
			resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			// Without the bundle every lookup returns its key.
			resourceBundle = null;
		}
	}

	private LLCResourceText() {
	}

	/**
	 * @return the text of key, or key itself if there is none
	 */
	public static String getString(String key) {
		try {
			return (resourceBundle != null) ? resourceBundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * @return the text of key, a MessageFormat pattern, with {0}, {1}... replaced by args
	 */
	public static String format(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
