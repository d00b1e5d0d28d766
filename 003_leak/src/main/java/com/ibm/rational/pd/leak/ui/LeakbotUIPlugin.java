package com.ibm.rational.pd.leak.ui;

import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpLoadReferences;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import com.ibm.rational.pd.leak.ui.views.internal.AgentToStatusMap;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.views.actions.internal.LeakbotDebugConfig;
import com.ibm.rational.pd.leak.views.actions.internal.OpenLeakCandidatesViewAction;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator. Static helpers only act on TRCHeapDump objects and hand them to
 * HeapDumpLoadReferences. For anything else they return null or do nothing.
 * <p>
 * It also works outside a platform, as when a program shows the views in a shell of its own:
 * getDefault() then makes the instance, the preferences live in memory (with the same defaults)
 * and are not saved, the icons are looked for in the directory named by the system property
 * {@link #HOME_PROPERTY} (default: the working directory), and the workbench window is the one the
 * host set in the profiling platform's UIPlugin.
 */
public class LeakbotUIPlugin extends AbstractUIPlugin
{
	//The shared instance
	private static LeakbotUIPlugin _plugin;
    private ResourceBundle resourceBundle;
    
    private static LeakCandidatesViewer _viewer = null;
    /**
     * Static but assigned in the constructor, so the static accessors below throw
     * NullPointerException if called before the plugin is constructed.
     */
    private static AgentToStatusMap statusMap ;

    private static final String LEAKBOT_HELP_SEPARATOR = new String("."); //$NON-NLS-1$

	/**
	 * Outside a platform, the system property naming the plug-in's directory, the one holding
	 * icons/.
	 */
	public static final String HOME_PROPERTY = "com.ibm.rational.pd.leak.ui.home"; //$NON-NLS-1$

	private IPreferenceStore preferenceStore;

	/**
	 * The constructor.
	 */
	public LeakbotUIPlugin()
	{
		super();
		// Only the first instance becomes the shared one. Later constructions do not replace it.
		if(this._plugin == null)
			this._plugin = this;
		// The resource bundle is read in start(), once the plug-in's bundle is known.
		try {
			this.resourceBundle = null;
			this.statusMap = new AgentToStatusMap();
		} catch (MissingResourceException x) {
			x.printStackTrace();
			this.resourceBundle = null;
		}
		
	}

	/**
	 * Returns the shared instance; outside a platform the first call makes it.
	 */
	public static LeakbotUIPlugin getDefault() {
		if (_plugin == null)
			new LeakbotUIPlugin();
		return _plugin;
	}
	
	public static LeakCandidatesViewer getViewer() {
		
		return _viewer;
	}
	
	public static void setViewer(LeakCandidatesViewer vwr) {
		
		_viewer = vwr;		
	}
	
	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{	
	   IWorkbench workbench = getDefault().getWorkbench();
	   return workbench == null ? null : workbench.getActiveWorkbenchWindow();
	}

	/**
	 * @return the workbench; when none runs, the one of the window the profiling platform's host
	 *         set (UIPlugin), else null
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
	 * Sets the help context of an action; does nothing when no workbench runs.
	 */
	public static void setHelp(IAction action, String contextId) {
		if (isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(action, contextId);
		}
	}

	/**
	 * Inside a platform the plug-in's preference store, outside one a store in memory; either way
	 * with the defaults of initializeDefaultPluginPreferences.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = getBundle() != null ? super.getPreferenceStore() : new PreferenceStore();
			initializeDefaultPluginPreferences();
		}
		return preferenceStore;
	}
	
    /**
     * Returns the plugin's resource bundle, or null if it is missing.
     */
    public ResourceBundle getResourceBundle() {
        return this.resourceBundle;
    }
	
    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
		super.start(context);
		try {
			this.resourceBundle = Platform.getResourceBundle(getBundle());
		} catch (MissingResourceException x) {
			this.resourceBundle = null;
		}
		
		// Debug configuration is applied only when the plugin runs in debug mode.
		if(isDebugging()) {
			LeakbotDebugConfig.configure(getBundle().getSymbolicName());		
		} 
	}
    
    /**
     * This method is called when the plug-in is stopped
     */
    public void shutdown() throws CoreException {
		// Release images and stop the status map only after the superclass shutdown has run.
		super.shutdown();
		LBPluginImages.shutdown();
		this.statusMap.shutdown();
		this.resourceBundle = null;
	}
    
    
    /**
     * Sets the default launch and analysis settings in the preference store.
     */
    protected void initializeDefaultPluginPreferences() {
    	
    	   	
    	super.initializeDefaultPluginPreferences  ();
    	
    	
    	IPreferenceStore iePrefStore;;
    	
    	iePrefStore = getPreferenceStore();
		
		// Defaults apply only where no value is stored. 600 seconds is 10 minutes for both the
		// first and the final heap dump. Both thresholds default to 20.
		iePrefStore.setDefault(LeakbotConstants.LAUNCH_SETTING_HEAPDUMP1_TIMEINSECS, 600);
		iePrefStore.setDefault(LeakbotConstants.LAUNCH_SETTING_HEAPDUMP_FINAL_TIMEINSECS, 600);
		iePrefStore.setDefault(LeakbotConstants.LAUNCH_SETTING_HEAPDUMP_MANUAL_DATA_COLLECTION, false);
		iePrefStore.setDefault(LeakbotConstants.LAUNCH_SETTING_LIVE_MONITORING, false);
		iePrefStore.setDefault(LeakbotConstants.LAUNCH_SETTING_THRESHOLD, 20);
		iePrefStore.setDefault(LeakbotConstants.ANALYZE_SETTING_THRESHOLD, 20);
		
		
		
    }

    
	public static LeakStatusTracker getLeakStatusTracker()
	{
		return statusMap.getLeakStatusTracker();
	}

	public static AgentToStatusMap getStatusMap()
	{
		return statusMap;
	}

	/**
	 * Returns the tracker of the agent, or the current tracker when the agent has none or is null.
	 */
	public static LeakStatusTracker findLeakStatusTracker(TRCAgentProxyImpl agent)
	{
		LeakStatusTracker tracker = getStatusMap().getTrackerFromMap(agent);
		return tracker != null ? tracker : getStatusMap().getLeakStatusTracker();
	}
 

	/**
	 * Registers the profile event listener and opens the leak candidates view.
	 */
	public static void showLeakCandidatesView() {
		// The listener is registered before the view opens. syncExec blocks the caller until the
		// view has been opened on the UI thread.
		statusMap.addProfileEventListener();
		Display.getDefault().syncExec( new Runnable() { public void run() {
	        new OpenLeakCandidatesViewAction().run();
	    	}});		
	}
	
	/**
	 * Returns the plugin's unique identifier, a dot, then idStr, for example "<unique
	 * id>.pd_lb_mnu_capture_heap_dump".
	 */
	public static String makeHelpString(String idStr) {
		return new String(new StringBuffer().append(LeakbotConstants.PLUGIN_ID).append(LEAKBOT_HELP_SEPARATOR).append(idStr).toString());
		}

	/**
	 * Expand the heapdump file whose reference is passed in
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 * @param expandFileName String location of heap dump export file
	 * @return the name of the actual file to open
	 */
	public static String expandHeapDump(Object heapDumpObj, String expandFileName) {
		return expandHeapDumpWithParams(heapDumpObj, expandFileName, false);
	}
	
	/**
	 * Expand the heapdump file whose reference is passed in
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 * @param expandFileName String location of heap dump export file
	 * @param params flag passed on to the heap dump loader
	 * @return the name of the actual file to open
	 */
	// Not an overload of expandHeapDump: callers find that one by name alone (see 005's Trace).
	public static String expandHeapDumpWithParams(Object heapDumpObj, String expandFileName, boolean params ) {
		// Stays null when the object is not a heap dump or when an expand for it is already in
		// progress.
		String ret = null;
		
		if (heapDumpObj instanceof TRCHeapDump ) {
			//check to see if it's already been expanded.
			if (! HeapDumpLoadReferences.HeapDumpInProgressMgr.expandInProcess((TRCHeapDump)heapDumpObj)) {
				ret = HeapDumpLoadReferences.LoadHeapDump((TRCHeapDump)heapDumpObj, expandFileName, params );
			}
		} 
		return ret;
	}

	/*** Checks for whether an expand is in progress.
	 * 
	 *
	 *@param  heapDumpObj  The Heapdump object reference.
	 *@return     the updated expand status, or null if the object is not a heap dump
	 */
	public static Object checkExpandHeapDump(Object heapDumpObj) {
		// Null unless heapDumpObj is a TRCHeapDump.
		Object obj = null;
		
		if (heapDumpObj instanceof TRCHeapDump ) {
			obj = HeapDumpLoadReferences.HeapDumpInProgressMgr.updateStatus(HeapDumpLoadReferences.HeapDumpInProgressMgr.findExpandStatus((TRCHeapDump)heapDumpObj));
		} 
		return obj;
	}

	/**
	 * Gets the filename of a previously converted heap file.
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 * @return the name of the actual file to open
	 */
	public static String getConvertedHeapFileName(Object heapDumpObj) {
		String ret = null;
		
		if (heapDumpObj instanceof TRCHeapDump ) {
			ret = HeapDumpLoadReferences.HeapDumpInProgressMgr.findConvertedHeapFileName((TRCHeapDump)heapDumpObj);
		} 
		return ret;
	}

	/**
	 * Removes an expanded heap file name from the known list of expanded
	 * heap dumpfiles.
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 */
	public static void removedConvertedHeapFileName(Object heapDumpObj) {
		
		// Objects that are not heap dumps are ignored without error.
		if (heapDumpObj instanceof TRCHeapDump ) {
			HeapDumpLoadReferences.HeapDumpInProgressMgr.removeExpandedFileName((TRCHeapDump)heapDumpObj);
		} 	
	}
}
