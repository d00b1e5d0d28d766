package com.ibm.rational.pd.prof.ui;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the graph views: their preferences, icons and indicator images.
 * <p>
 * It also works outside a platform, as when a program shows a view in a shell of its own:
 * getDefault() then makes the instance, the preferences live in memory (with the same defaults)
 * and are not saved, the icons are looked for in the directory named by the system property
 * {@link #HOME_PROPERTY} (default: the working directory), and the workbench window is the one the
 * host set in the profiling platform's UIPlugin.
 */
public class UiPlugin extends AbstractUIPlugin {

	/**
	 * Outside a platform, the system property naming the plug-in's directory, the one holding
	 * icons/.
	 */
	public static final String HOME_PROPERTY = "com.ibm.rational.pd.prof.ui.home"; //$NON-NLS-1$

	//The shared instance.
	private static UiPlugin plugin;

	private IPreferenceStore preferenceStore;

	private Image plusIndicator;
	private Image minusIndicator;
	private Image slantIndicator;

	/**
	 * The constructor stores this instance for getDefault.
	 */
	public UiPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance; outside a platform the first call makes it.
	 */
	public static UiPlugin getDefault() {
		if (plugin == null) {
			new UiPlugin();
		}
		return plugin;
	}

	/**
	 * @return the active workbench window, null if there is none; when no workbench runs, the
	 *         window the profiling platform's host set (UIPlugin)
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!isWorkbenchRunning()) {
			return UIPlugin.getActiveWorkbenchWindow();
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @return the workbench; when none runs, the one of the window the host set, else null
	 */
	public IWorkbench getWorkbench() {
		return isWorkbenchRunning() ? super.getWorkbench() : UIPlugin.getDefault().getWorkbench();
	}

	/**
	 * @return true inside a platform whose workbench runs
	 */
	private static boolean isWorkbenchRunning() {
		// Outside a platform the plug-in has no bundle, and the workbench classes must not even be
		// asked: they need classes a plain class path does not have.
		return getDefault().getBundle() != null && PlatformUI.isWorkbenchRunning();
	}

	/**
	 * Sets the help context of a control; does nothing when no workbench runs.
	 */
	public static void setHelp(Control control, String contextId) {
		if (isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
		}
	}

	/**
	 * @param relativePath the icon's path in the plug-in, as "icons/elcl16/back_nav.gif"
	 * @return "file:" and the icon file's absolute path
	 */
	public static String getIconPath(String relativePath) {
		return "file:" + new File(getDefault().getInstallDirectory(), relativePath).getAbsolutePath(); //$NON-NLS-1$
	}

	/**
	 * @return the plug-in's directory: the bundle's inside a platform, else the one named by
	 *         HOME_PROPERTY, else the working directory
	 */
	private String getInstallDirectory() {
		if (getBundle() != null) {
			try {
				URL url = FileLocator.toFileURL(getBundle().getEntry("/")); //$NON-NLS-1$
				return new File(url.getPath()).getAbsolutePath();
			} catch (IOException e) {
				// fall back to the directory below
			}
		}
		return System.getProperty(HOME_PROPERTY, System.getProperty("user.dir")); //$NON-NLS-1$
	}

	/**
	 * Inside a platform the plug-in's preference store, outside one a store in memory; either way
	 * with the defaults of every preference the views read.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = getBundle() != null ? super.getPreferenceStore() : new PreferenceStore() { public void save() { } }; // in memory, not saved
			setDefaults(preferenceStore);
		}
		return preferenceStore;
	}

	/**
	 * Saves the preferences inside a platform; outside one (no bundle) they are in memory and not
	 * saved.
	 */
	public void savePreferences() {
		if (getBundle() != null) {
			savePluginPreferences();
		}
	}

	/**
	 * The defaults: "Cg" keys are the call graph's, "Rg" keys the reference graph's; colours of
	 * nodes and arcs, of the overview (Foreground: its nodes, Background, Viewport: the visible
	 * part, Selection: its current and highlighted nodes), label contents and width, overview
	 * hidden (as a page starts without it), line thickness (26 the same for every arc, 27 by time), time units and precision
	 * (as the call graph options show them) and digit grouping.
	 */
	private static void setDefaults(IPreferenceStore store) {
		String[] graphs = { "Cg", "Rg" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < graphs.length; i++) {
			String g = graphs[i];
			PreferenceConverter.setDefault(store, g + "ColorLine", new RGB(128, 128, 128)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorText", new RGB(0, 0, 0)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorTextBackground", new RGB(255, 255, 225)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorGraphBackground", new RGB(255, 255, 255)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorHighlight", new RGB(255, 140, 0)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorHover", new RGB(0, 160, 0)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorForeground", new RGB(100, 100, 100)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorBackground", new RGB(240, 240, 240)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorViewport", new RGB(255, 0, 0)); //$NON-NLS-1$
			PreferenceConverter.setDefault(store, g + "ColorSelection", new RGB(0, 0, 255)); //$NON-NLS-1$
			store.setDefault(g + "ShowClassName", true); //$NON-NLS-1$
			store.setDefault(g + "ShowArguments", false); //$NON-NLS-1$
			store.setDefault(g + "LabelWidthChars", 40); //$NON-NLS-1$
			store.setDefault(g + "ShowOverview", false); //$NON-NLS-1$
		}
		PreferenceConverter.setDefault(store, "RgColorLeakHighlight", new RGB(255, 128, 128)); //$NON-NLS-1$
		store.setDefault("CgShowPackageName", false); //$NON-NLS-1$
		store.setDefault("RgShowPackageName", true); //$NON-NLS-1$
		store.setDefault("CgLineThickness", COMMAND.LINETHICKNESS_LINEAR); //$NON-NLS-1$
		store.setDefault("RgLineThickness", COMMAND.LINETHICKNESS_NONE); //$NON-NLS-1$
		store.setDefault("TimeUnits", Messages.getString("VIEWER.STR_SECONDS")); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("TimePrecision", "0.000"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("ShowGrouping", true); //$NON-NLS-1$
	}

	/**
	 * @return the indicator of a node whose descendants are all hidden: a boxed plus
	 */
	public Image getPlusIndicator() {
		if (plusIndicator == null || plusIndicator.isDisposed()) {
			plusIndicator = createIndicator(1);
		}
		return plusIndicator;
	}

	/**
	 * @return the indicator of a node whose descendants are all shown: a boxed minus
	 */
	public Image getMinusIndicator() {
		if (minusIndicator == null || minusIndicator.isDisposed()) {
			minusIndicator = createIndicator(2);
		}
		return minusIndicator;
	}

	/**
	 * @return the indicator of a node with some descendants shown: a boxed slant
	 */
	public Image getSlantIndicator() {
		if (slantIndicator == null || slantIndicator.isDisposed()) {
			slantIndicator = createIndicator(3);
		}
		return slantIndicator;
	}

	/**
	 * Draws a 9 by 9 indicator: 1 plus, 2 minus, 3 slant.
	 */
	private static Image createIndicator(int kind) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, 9, 9);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 9, 9);
		gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawRectangle(0, 0, 8, 8);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		switch (kind) {
		case 1:
			gc.drawLine(2, 4, 6, 4);
			gc.drawLine(4, 2, 4, 6);
			break;
		case 2:
			gc.drawLine(2, 4, 6, 4);
			break;
		default:
			gc.drawLine(2, 6, 6, 2);
			break;
		}
		gc.dispose();
		return image;
	}

	public void stop(BundleContext context) throws Exception {
		Image[] images = { plusIndicator, minusIndicator, slantIndicator };
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null && !images[i].isDisposed()) {
				images[i].dispose();
			}
		}
		super.stop(context);
	}
}
