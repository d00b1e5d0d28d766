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
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator. Static helpers only act on TRCHeapDump objects and hand them to
 * HeapDumpLoadReferences. For anything else they return null or do nothing.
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
	 * The constructor.
	 */
	public LeakbotUIPlugin(IPluginDescriptor descriptor)
	{
		super(descriptor);
		// Only the first instance becomes the shared one. Later constructions do not replace it.
		if(this._plugin == null)
			this._plugin = this;
		// statusMap is created after the bundle lookup in the same try, so a
		// MissingResourceException leaves it unassigned as well as the bundle null.
		try {
			this.resourceBundle = getDescriptor().getResourceBundle();
			this.statusMap = new AgentToStatusMap();
		} catch (MissingResourceException x) {
			x.printStackTrace();
			this.resourceBundle = null;
		}
		
	}

	/**
	 * Returns the shared instance.
	 */
	public static LeakbotUIPlugin getDefault() {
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
	   return getDefault().getWorkbench().getActiveWorkbenchWindow();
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
		
		// Debug configuration is applied only when the plugin runs in debug mode.
		if(isDebugging()) {
			LeakbotDebugConfig.configure(getDescriptor().getUniqueIdentifier());		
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
		return new String(new StringBuffer().append(((com.ibm.rational.pd.leak.ui.LeakbotUIPlugin)LeakbotUIPlugin.getDefault()).getDescriptor().getUniqueIdentifier()).append(LEAKBOT_HELP_SEPARATOR).append(idStr).toString());
		}

	/**
	 * Expand the heapdump file whose reference is passed in
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 * @param expandFileName String location of heap dump export file
	 * @return the name of the actual file to open
	 */
	public static String expandHeapDump(Object heapDumpObj, String expandFileName) {
		return expandHeapDump(heapDumpObj, expandFileName, false);
	}
	
	/**
	 * Expand the heapdump file whose reference is passed in
	 * @param heapDumpObj TRCHeapdump object references needed to read in file
	 * @param expandFileName String location of heap dump export file
	 * @param params flag passed on to the heap dump loader
	 * @return the name of the actual file to open
	 */
	public static String expandHeapDump(Object heapDumpObj, String expandFileName, boolean params ) {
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
