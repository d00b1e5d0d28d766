package com.ibm.rational.pd.leak.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * The icons of the leak UI, found under icons/ in the plug-in's directory (outside a platform,
 * the directory named by LeakbotUIPlugin.HOME_PROPERTY). A name alone is looked for in the
 * directory its ending gives: "..._ovr.gif" in ovr16/, "..._obj.gif" in obj16/, "..._wizban.gif"
 * in wizban/, anything else in lcl16/; a name with a '/' is taken as a path below icons/.
 * A missing file gives the missing image, never an error.
 */
public class LBPluginImages {

	private static final String ICONS_DIR = "icons/"; //$NON-NLS-1$

	/**
	 * The images made by getImage, by icon name; made on first use, emptied by shutdown.
	 */
	private static ImageRegistry imageRegistry = null;

	private LBPluginImages() {
	}

	/**
	 * @param name an icon's file name, as "hdumpnav_obj.gif", or its path below icons/
	 * @return its descriptor; the missing image's when there is no such icon
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		return createDescriptor(relativePath(name));
	}

	/**
	 * @return the image of the icon, made once and kept until shutdown; the caller must not
	 *         dispose it
	 */
	public static Image getImage(String name) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(name);
		if (image == null) {
			registry.put(name, getImageDescriptor(name));
			image = registry.get(name);
		}
		return image;
	}

	/**
	 * Gives an action the icon dir/file, as ("lcl16", "analyze_menu.gif"); the disabled look is
	 * drawn from it.
	 */
	public static void setImageDescriptors(IAction action, String dir, String file) {
		action.setImageDescriptor(createDescriptor(dir + "/" + file)); //$NON-NLS-1$
	}

	/**
	 * Disposes the images made by getImage.
	 */
	public static synchronized void shutdown() {
		if (imageRegistry != null) {
			imageRegistry.dispose();
			imageRegistry = null;
		}
	}

	private static synchronized ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			imageRegistry = new ImageRegistry(display);
		}
		return imageRegistry;
	}

	/**
	 * @return the icon's path below icons/
	 */
	private static String relativePath(String name) {
		if (name.indexOf('/') >= 0) {
			return name;
		}
		String base = name.endsWith(".gif") ? name.substring(0, name.length() - 4) : name; //$NON-NLS-1$
		String dir;
		if (base.endsWith("_ovr")) { //$NON-NLS-1$
			dir = "ovr16"; //$NON-NLS-1$
		} else if (base.endsWith("_obj")) { //$NON-NLS-1$
			dir = "obj16"; //$NON-NLS-1$
		} else if (base.endsWith("_wizban")) { //$NON-NLS-1$
			dir = "wizban"; //$NON-NLS-1$
		} else {
			dir = "lcl16"; //$NON-NLS-1$
		}
		return dir + "/" + name; //$NON-NLS-1$
	}

	private static ImageDescriptor createDescriptor(String relativePath) {
		URL url = findIcon(ICONS_DIR + relativePath);
		return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * @return the URL of the file at path in the plug-in: in its bundle inside a platform, else in
	 *         the directory of LeakbotUIPlugin.HOME_PROPERTY (default: the working directory); null
	 *         if there is none
	 */
	private static URL findIcon(String path) {
		Bundle bundle = LeakbotUIPlugin.getDefault().getBundle();
		if (bundle != null) {
			return FileLocator.find(bundle, new Path(path), null);
		}
		File home = new File(System.getProperty(LeakbotUIPlugin.HOME_PROPERTY, System.getProperty("user.dir"))); //$NON-NLS-1$
		File file = new File(home, path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
