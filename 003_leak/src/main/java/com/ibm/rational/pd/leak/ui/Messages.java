package com.ibm.rational.pd.leak.ui;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the leak UI, read from messages.properties next to this class.
 * Texts read with format, or with getString and an argument, are MessageFormat patterns:
 * {0}, {1}... are the arguments.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "com.ibm.rational.pd.leak.ui.messages"; //$NON-NLS-1$

	private static ResourceBundle resourceBundle;

	static {
		try {
			resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			// Without the bundle every lookup returns its key.
			resourceBundle = null;
		}
	}

	private Messages() {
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
	 * @return the text of key with {0} replaced by arg
	 */
	public static String getString(String key, String arg) {
		return format(key, new Object[] { arg });
	}

	/**
	 * @return the text of key with {0}, {1}... replaced by args
	 */
	public static String format(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * @return the locale the texts are shown in: the platform's language (which the platform
	 *         makes the default locale), or the machine's outside a platform
	 */
	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}
}
