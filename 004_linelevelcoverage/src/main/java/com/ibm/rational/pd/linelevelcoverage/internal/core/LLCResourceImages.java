package com.ibm.rational.pd.linelevelcoverage.internal.core;

import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * The icons of the line-level coverage views, under icons/ in the plug-in's directory (outside a
 * platform, the directory named by LineLevelCoveragePlugin.HOME_PROPERTY, default the working
 * directory).
 */
public class LLCResourceImages {

	private static final String ICONS_DIR = "icons/"; //$NON-NLS-1$

	private LLCResourceImages() {
	}

	/**
	 * @param dir the folder below icons/, as "obj16"
	 * @param file the icon's file name, as "covered_obj.gif"
	 * @return the URL of icons/dir/file: a bundle entry inside a platform (FileLocator.toFileURL
	 *         makes it a file), else a file URL; whether the file exists or not
	 */
	public static URL makeIconFileURL(String dir, String file) throws MalformedURLException {
		String path = ICONS_DIR + dir + "/" + file; //$NON-NLS-1$
		Bundle bundle = LineLevelCoveragePlugin.getDefault().getBundle();
		if (bundle != null) {
			return new URL(bundle.getEntry("/"), path); //$NON-NLS-1$
		}
		File home = new File(System.getProperty(LineLevelCoveragePlugin.HOME_PROPERTY, System.getProperty("user.dir"))); //$NON-NLS-1$
		return new File(home, path).toURI().toURL();
	}
}
