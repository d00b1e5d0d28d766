package com.ibm.rational.pd.prof;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class GraphPlugin extends Plugin {
	//The shared instance.
	private static GraphPlugin plugin;

	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public GraphPlugin() {
		super();
		// The constructor stores this instance so getDefault and getResourceString can reach it;
		// until a plugin has been constructed, getDefault returns null.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.rational.pd.prof.GraphPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is kept as null, so getResourceString falls back to returning the
			// key itself.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static GraphPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		// Calling this before the constructor has run fails, since getDefault still returns null.
		ResourceBundle bundle = GraphPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

}
