/*
 * Tracks where a profiled agent stands in memory-leak analysis as a pair of values, a collection
 * type and a phase, and turns that pair into the status text shown by the leak candidates viewer.
 * A single static current tracker decides which instance may write to the shared viewer; set_type
 * with setCurrent or setCurrentTracker chooses it. For full-heap collection, setAgentListener
 * registers a listener on the agent whose heap-dump notifications move the phase and call
 * finishHeapDumpCapture, which polls the heap dump count and then calls doStatusUpdate. Reaching
 * the END phase removes that listener. Several methods here return empty strings or false, or do
 * nothing, and isInLeakDataCollection accepts only LeakStatusTrackerAutomatic or
 * LeakStatusTrackerManual instances.
 */
package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.io.UnsupportedEncodingException;

import org.eclipse.hyades.internal.execution.local.common.CommandElement;
import org.eclipse.hyades.internal.execution.local.common.CustomCommand;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.internal.execution.local.control.AgentConfiguration;
import org.eclipse.hyades.internal.execution.local.control.AgentConfigurationEntry;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.internal.ui.PDProjectViewer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.piclient.PIProcessListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * This class implements an FSM (Finite State Machine) that is responsible for identifying
 * the current managed process's status for memory leak analysis.
 * 
 */
public class LeakStatusTracker {
	
	
	/**
	 * Status codes for the tracker's current type:
	 */
	public static final int LST_STATUS_UNINITIALIZED		=-1;
	/**
	 * determineCollectionType returns this when the configuration has no manual-collection entry.
	 */
	public static final int LST_STATUS_UNKNOWN				= 0;
	public static final int LST_STATUS_MANUAL				= 1; //User-initiated heap dumps.
	public static final int LST_STATUS_AUTOMATIC			= 2; //Agent-initiated heap dumps.
	/**
	 * set_phase switches to this type whenever the phase changes into END or AFTER_ANALYSIS.
	 */
	public static final int LST_STATUS_EMPTY_VIEWER			= 3;
	public static final int LST_STATUS_VIEWER				= 4; //Viewing an existing result set.
	
	/**
	 * Status codes for the tracker's current phase within a given collection type:
	 */
	public static final int LST_PHASE_UNINITIALIZED			=-1;
	public static final int LST_PHASE_START					= 0;
	public static final int LST_PHASE_IN_INITIAL_HEAPDUMP	= 1;
	public static final int LST_PHASE_AFTER_INITIAL_HEAPDUMP= 2;
	public static final int LST_PHASE_IN_FINAL_HEAPDUMP		= 3;
	public static final int LST_PHASE_AFTER_FINAL_HEAPDUMP	= 4;
	public static final int LST_PHASE_IN_ANALYSIS			= 5;
	public static final int LST_PHASE_AFTER_ANALYSIS		= 6;
	public static final int LST_PHASE_END					= 7;
	public static final int LST_PHASE_VIEWER				= 8;


	
	/**
	 * Set by the agent listener when a heap dump completes; getStatusText has no case for it, so
	 * its default branch applies.
	 */
	public static final int LST_PHASE_HEAPDUMP_FINISHED = 1000;
	
	/**
	 * Instance Variables:
	 */	
	protected int				_type			= LST_STATUS_UNINITIALIZED;

	protected int				_phase			= LST_PHASE_UNINITIALIZED;
	/**
	 * A value of -1 together with a null agent marks the default tracker in isDefaultTracker.
	 */
	private   int				_threshold		= -1;
	/**
	 * Non-null while installed: setAgentListener installs only when this is null, and
	 * removeAgentListener clears it.
	 */
	private PIProcessListener 	_captureListener= null;
	protected TRCAgentProxyImpl	_agent			= null;	

	/**
	 * Last count stored by finishHeapDumpCapture; while it is 0, haveSufficientHeapDumps asks the
	 * agent directly.
	 */
	protected int				_heapdumpCount	=0;
	/**
	 * Clamped to zero by showCountdown and cleared when the phase reaches END or AFTER_ANALYSIS.
	 */
	protected long				_countdown		=0; //Countdown timer

	/**
	 * The agent the listener was added to, kept so removeAgentListener can detach it from the same
	 * agent.
	 */
	private Agent				_listenerAgent 	= null;
	/**
	 * Read only for AFTER_ANALYSIS text; getStatusText resets it whenever it builds text for any
	 * other phase.
	 */
	private boolean 			_errorInAnalysis = false;
	
	/**
	 * True while the listener handles a command; removeAgentListener does nothing while it is set.
	 */
	boolean 					_commandInProgress = false;
	
    /**
     * Shared by all instances; doStatusUpdate writes to the viewer only from the instance stored
     * here.
     */
    private static LeakStatusTracker 	_currentTracker	= null;
    
    public String toString()
    {
    	String defaultToString = super.toString();
    	int iatSign = defaultToString.indexOf('@');
    	return defaultToString.substring(iatSign) + "Agent ID = " + (_agent != null ? _agent.toString() : "NO AGENT");
    }
    
	/**
	 * Accessors for the tracker status and phase
	 */
	public int get_phase() { 
		return _phase;
	}
	public int get_type() { 
		return _type;
	}
	
    //Special setter for type - 
    // - type LST_STATUS_EMPTY_VIEWER goes directly to phase LST_PHASE_END,
    //   type LST_STATUS_VIEWER goes directly to phase LST_PHASE_VIEWER.
	
    public void set_type(int type, boolean setCurrent) {	
    	// set_phase runs before _type is assigned, so the requested type stays in force even
    	// though set_phase(LST_PHASE_END) may overwrite _type.
    	if (type == LST_STATUS_EMPTY_VIEWER){
    		set_phase (LST_PHASE_END);
    	} else if (type == LST_STATUS_VIEWER) {
    		set_phase (LST_PHASE_VIEWER);
    	}
    	_type = type;
		if (setCurrent) {
			// Makes this instance the one allowed to update the viewer.
			_currentTracker = this;
		}
	}
	
    
	public void set_phase(int phase) {
		LeakTraceUtil.trace("LeakStatusTracker.set_phase()--- phase is " + phaseToString(phase));
		// Only a real transition into END or AFTER_ANALYSIS forces the type to EMPTY_VIEWER;
		// setting the same phase again leaves the type as it is.
		boolean change = phase != _phase;
		if (change && (phase == LST_PHASE_END || phase == LST_PHASE_AFTER_ANALYSIS)) {
			_type = LST_STATUS_EMPTY_VIEWER; //Once we're done analyzing, no further data collection can take place for this process.
			_countdown = 0; //clear countdown
		}
		// Asking for END while already in AFTER_ANALYSIS keeps AFTER_ANALYSIS, so the analysis
		// result text stays in place; the type still becomes EMPTY_VIEWER because the requested
		// phase differs from the current one.
		if (phase == LST_PHASE_END) {//End phase may be set directly 
			if (_phase == LST_PHASE_AFTER_ANALYSIS) {
				phase = _phase; //Keep set as after analysis.
			}
			_countdown = 0; //clear countdown
		}
		_phase = phase;
	}

	
	
	
	
	
	/**
	 * Method used to get the LeakCandidatesViewer to display the appropriate empty-page interface.
	 */
	public void doStatusUpdate() {
		// Update Info Display Text, if appropriate
		// Update Context Menu for Leak Candidates View

		if (_phase == LST_PHASE_END ) {
			// Runs before the viewer checks, so the listener is detached even when the viewer is
			// closed or another tracker is current, unless a command is in progress.
			removeAgentListener();
		}

		LeakCandidatesViewer viewer =
			LeakbotUIPlugin.getViewer();
		// Bail out if viewer is closed.
		if (viewer == null) {
			return;
		}
		// Only the current tracker may write to the shared viewer; other trackers keep their state
		// silently.
		if (!this.equals(_currentTracker)) {
			return;
		}
		
		String statusText = getStatusText(_type, _phase);
		
		// On the agent's default data-collection page the text becomes the empty-page message;
		// otherwise it goes to the info panel of the current leak candidates page.
		if (viewer.isDataCollectionDefaultPage(get_agent())) {
			viewer.setEmptyPageMessage(statusText);
			viewer.setEmptyPageAgent(get_agent());
		}else{
			LeakCandidatesPage lcPage = (LeakCandidatesPage)viewer.getCurrentPage();
			if (lcPage != null && lcPage instanceof LeakCandidatesPage){
				LeakInfoPanel infoPanel = viewer.getInfoPanel();
				if (infoPanel != null){
					infoPanel.displayStatusText(statusText);
				}
			}					
		}

		// Context Menu.
		viewer.updateLeakCandidateViewActions(this);

	}
	
	final void finishHeapDumpCapture(boolean bSuccess){

		LeakTraceUtil.trace("finishHeapDumpCapture" + (bSuccess ? " succeeded" : " error"));
		// totalTime counts milliseconds slept; the loop polls every 500 ms and stops after six
		// polls (3000 ms) or once the agent reports at least one more heap dump than
		// _heapdumpCount. For example, a stored count of 1 and a reported count of 2 on the third
		// poll ends the wait after 1500 ms. If the count never rises, the last count read is
		// stored anyway. bSuccess is only traced.
		int totalTime = 0;
		int heapdumpCount = 0;
		//Pause while waiting for archives to be created:
		do {
			heapdumpCount = LeakTraceUtil.getNumHeapDumps(_agent);				
			try {	Thread.sleep(500);
			} catch (InterruptedException e) {}
			totalTime += 500;
		} while (heapdumpCount < _heapdumpCount + 1 && totalTime < 3000); //Pause to enable system to update
		// The stored count feeds haveSufficientHeapDumps, which getStatusText calls from
		// doStatusUpdate.
		_heapdumpCount = heapdumpCount; //This value will be used for checking sufficiency in doStatusUpdate
		doStatusUpdate();
	}
	
	
	/**
	 * Used for trace output; values that match no constant give "Phase Unknown".
	 */
	public String phaseToString(int phase){
		if (phase == LST_PHASE_UNINITIALIZED){
			return "LST_PHASE_UNINITIALIZED";
		}else if (phase == LST_PHASE_START){
			return "LST_PHASE_START";
		}else if (phase == LST_PHASE_IN_INITIAL_HEAPDUMP){
			return "LST_PHASE_IN_INITIAL_HEAPDUMP";
		}else if (phase == LST_PHASE_AFTER_INITIAL_HEAPDUMP){
			return "LST_PHASE_AFTER_INITIAL_HEAPDUMP";
		}else if (phase == LST_PHASE_IN_FINAL_HEAPDUMP){
			return "LST_PHASE_IN_FINAL_HEAPDUMP";
		}else if (phase == LST_PHASE_AFTER_FINAL_HEAPDUMP){
			return "LST_PHASE_AFTER_FINAL_HEAPDUMP";
		}else if (phase == LST_PHASE_END){
			return "LST_PHASE_END";
		}else if (phase == LST_PHASE_IN_ANALYSIS){
			return "LST_PHASE_IN_ANALYSIS";
		}else if (phase == LST_PHASE_AFTER_ANALYSIS){
			return "LST_PHASE_AFTER_ANALYSIS";
		}else if (phase == LST_PHASE_VIEWER){
			return "LST_PHASE_VIEWER";
		}else if (phase == LST_PHASE_HEAPDUMP_FINISHED) {
			return "LST_PHASE_HEAPDUMP_FINISHED";
		}
		return "Phase Unknown";
	}
	/**
	 * Used for trace output; values that match no constant give "Type Unknown".
	 */
	public String typeToString(int type){
		if (type == LST_STATUS_UNINITIALIZED){
			return "LST_STATUS_UNITIALIZED";
		}else if (type == LST_STATUS_UNKNOWN){
			return "LST_STATUS_UNKNOWN";
		} else if (type == LST_STATUS_MANUAL){
			return "LST_STATUS_MANUAL";
		} else if (type == LST_STATUS_AUTOMATIC){
			return "LST_STATUS_AUTOMATIC";
		} else if (type == LST_STATUS_EMPTY_VIEWER){
			return "LST_STATUS_EMPTY_VIEWER";
		} else if (type == LST_STATUS_VIEWER){
			return "LST_STATUS_VIEWER";
		}
		return "Type Unknown";
	}

	
	/*
	 * Template Methods:
	 */ 
	public void doCollection(){
		// The base version only writes a trace line.
		LeakTraceUtil.trace("doCollection called on base class");
	}
	
    /**
     * Installs the listener only for HEAP_FULL collection mode, only on a non-default tracker and
     * only if none is installed yet. If no agent instance is found, nothing is installed and
     * _captureListener stays null, so a later call can try again. Exceptions are printed and
     * swallowed.
     */
    public void setAgentListener(TRCAgentProxy proxy, final TRCProcessProxy process) {
    
    	if ((proxy!=null) && proxy.getCollectionMode() == TRCCollectionMode.HEAP_FULL_LITERAL){
			if (isDefaultTracker()) {
				return;
			}
			
			//Add a listener for automatic heap dumps
    		if (_captureListener==null){
    			if ((proxy != null) && (process != null)){
    				final TRCAgentProxy proxy2 = proxy;
    				final LeakStatusTracker tracker = this;
    				try {
    					Object agentInstance = LoadersUtils.locateAgentInstance(proxy);
    	        		if (agentInstance != null){
    	        			_listenerAgent = (Agent)agentInstance;
    	        			// Passes each command to PIProcessListener first, then looks for
    	        			// heap-dump status messages in custom commands.
    	        			_captureListener = new PIProcessListener(process.getNode(), process) {
    	        				public void handleCommand(Agent agent, CommandElement command) {
    	        					_commandInProgress = true;
    	    						super.handleCommand(agent, command);
    								if (command instanceof CustomCommand) {
    									byte [] binaryData= ((CustomCommand)command).getDataBinary();
    									try {
    										// decode the command data as ISO-8859-1
    										String str1 = new String(binaryData, "ISO-8859-1");
    										// The payload is decoded as ISO-8859-1 and must equal
    										// a status name exactly, with case counted.
    										if(str1.compareTo("RA_OPT_HEAP_DUMP_DONE") == 0) {
    											// syncExec runs the block on the SWT UI thread and
    											// waits for it: the phase is marked finished, the
    											// count is polled and the status is refreshed, and
    											// then the agent node in the project explorer is
    											// expanded if it is collapsed.
    											Display.getDefault().syncExec(new Runnable() {
    												public void run() {
    													tracker.set_phase(LST_PHASE_HEAPDUMP_FINISHED);
    													tracker.finishHeapDumpCapture(true);
    													
    													//Be sure to expand the agent in the UI
    													PDProjectExplorer explorer = UIPlugin.getDefault().getViewer();
    													if(explorer != null){
    														PDProjectViewer viewer = (PDProjectViewer)explorer.getViewer();
    														boolean bExpanded = viewer.getExpandedState(proxy2);
    														if(!bExpanded){
    															viewer.setExpandedState(proxy2, true);
    														}
    													}
    							        			}
    											});
    										} else if((str1.compareTo("RA_OPT_HEAP_DISK_FULL") == 0) || (str1.compareTo("RA_OPT_HEAP_COULD_NOT_CREATE_FILE") == 0) || (str1.compareTo("RA_OPT_HEAP_UNKNOWN_FILE_ERROR") == 0)) {
    											// For disk-full, file-creation or unknown file
    											// errors, an error box is shown and the phase moves
    											// to END, which sets the type to EMPTY_VIEWER. The
    											// doStatusUpdate reached through
    											// finishHeapDumpCapture then calls
    											// removeAgentListener, which returns at once because
    											// _commandInProgress is still true while this
    											// command is handled.
    											Display.getDefault().syncExec(new Runnable() {
    												public void run() {
    													MessageBox errorBox = new MessageBox(LeakbotUIPlugin.getActiveWorkbenchWindow().getShell(),SWT.ICON_ERROR); 
    													errorBox.setMessage(Messages.getString("LeakStatusTracker.STR_ERR_RAC_FILE_ERROR")); //$NON-NLS-1$
    													errorBox.open();
    													tracker.set_phase(LST_PHASE_END); //Change phase to exit from future capture.
    													tracker.finishHeapDumpCapture(false);
    				
    												}
    											});
    										}
    									} catch (UnsupportedEncodingException e) {
    										e.printStackTrace();
    									}
    									catch (Exception e){
    										e.printStackTrace();							
    									}
    								}
    								// Cleared after handling, so removeAgentListener can detach
    								// the listener again; an exception thrown by
    								// super.handleCommand would skip this line.
    								_commandInProgress = false;
    	        				}
    	        			};
    	        			((Agent)agentInstance).addAgentListener(_captureListener);
    	        		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

    }
    
    public void removeAgentListener() {
    	// Nothing is removed while a command is being handled; a later call is needed to detach
    	// the listener.
    	if (_commandInProgress) {
    		return;
    	}
    	if (_captureListener != null) {
        	// The listener reference is dropped only after it is removed from the agent recorded
        	// in setAgentListener.
        	if (_listenerAgent != null)  {
        		_listenerAgent.removeAgentListener(_captureListener);
        		_captureListener = null;
        	}
    	}
    }
	public void set_threshold(int threshold) {
		_threshold = threshold;
	}
	public int get_threshold() {
		return _threshold;
	}
	public TRCAgentProxyImpl get_agent() {
		return _agent;
	}
	public void set_agent(TRCAgentProxyImpl _agent) {
		this._agent = _agent;
	}
	/**
	 * The capture, analyze or stop tracking action last run for this tracker's agent.
	 */
	private IAction _action = null;
	public void set_action(IAction action) {
		_action = action;
	}
	/**
	 * True only for automatic or manual trackers whose agent exists, is monitored and is active,
	 * and whose phase is neither END nor VIEWER.
	 */
	public boolean isInLeakDataCollection(){
		//Specify the types in which data collection is being performed, then see if the phase indicates that it's complete
		return (this instanceof LeakStatusTrackerAutomatic || this instanceof LeakStatusTrackerManual)
			    && _agent != null
			    && _agent.isMonitored()
			    && _agent.isActive()
			    && _phase != LST_PHASE_END
			    && _phase != LST_PHASE_VIEWER;
	}
	public boolean isInManualCollection(){
		return false;
	}
	public boolean isInAutomaticCollection(){
		return false;
	}
	/**
	 * Scans every entry and the last matching name wins; names are compared ignoring case, and a
	 * value of "true" in any case gives MANUAL while any other value gives AUTOMATIC. A null
	 * configuration or no matching entry gives UNKNOWN.
	 */
	static int determineCollectionType(AgentConfiguration threadedConfig){
		String strLeakOptionName = "LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.manualdatacollection";
		int type = LST_STATUS_UNKNOWN;
		for (int n=0; threadedConfig != null && (n<threadedConfig.size()); n++){
			AgentConfigurationEntry entry = threadedConfig.getEntryAt(n);
			if (entry.getName().compareToIgnoreCase(strLeakOptionName) == 0){
				type = entry.getValue().compareToIgnoreCase("true") == 0 ?
							LST_STATUS_MANUAL : LST_STATUS_AUTOMATIC;
			}
		}
		return type;
	}
	/**
	 * Applies only to an uninitialized tracker and passes each SETOPTION entry on. The check runs
	 * once before the loop, so later entries are still applied after one of them sets the type.
	 */
	public void fillConfigurationOptions(AgentConfiguration map){
		if (this.get_type() != LST_STATUS_UNINITIALIZED){
			return;
		}
		if (map == null){
			return;
		}
		for (int n=0; n<map.size(); n++){
			AgentConfigurationEntry entry = map.getEntryAt(n);
			if (entry.getType().equalsIgnoreCase("SETOPTION")){
				//Parent class handles leak options:
				setLeakDetectOption(entry);
			}
		}
	}
	
	/**
	 * Names are compared with case counted here, unlike in determineCollectionType. A non-numeric
	 * time or threshold value throws a NumberFormatException, which is not caught here.
	 */
	private void setLeakDetectOption(AgentConfigurationEntry entry){
		String name = entry.getName();
		String value = entry.getValue();
		if (name.compareTo("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.manualdatacollection") == 0){
			set_type (value.compareToIgnoreCase("true") == 0 ? LST_STATUS_MANUAL : LST_STATUS_AUTOMATIC, false);
		}
		if (name.compareTo("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.leakdetectsecondsfirst")==0){
			// The set_firstHeapDumpTime and set_finalHeapDumpTime methods here do nothing.
			set_firstHeapDumpTime (Integer.parseInt(value));
		}
		if (name.compareTo("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.leakdetectsecondslast")==0){
			set_finalHeapDumpTime (Integer.parseInt(value));
		}
		if (name.compareTo("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.leakdetectthreshold")==0){
			set_threshold (new Integer(value));
		}
	}

	//default values of instance messages:
	private String _strHeapDump1;
	private String _strHeapDump2;
	/**
	 * Prefix for the whole message; getStatusText drops it for the VIEWER phase with enough heap
	 * dumps and for IN_ANALYSIS with VIEWER type.
	 */
	private String _strIntroMessage		= Messages.getString("LeakStatusTracker.STR_INFO_OVERVIEW"); //default overview
	/**
	 * Ends with a space so status phrases can be appended directly.
	 */
	private String _strBasicMessage		= new StringBuffer().append(Messages.getString("LeakStatusTracker.STR_INFO_STATUS")).append(" ").toString(); //so we can simply concatenate messages onto this string.

	
	
	public static LeakStatusTracker get_currentTracker() {
		return _currentTracker;
	}
	
	/**
	 * Builds the intro, then the type string and countdown, then the basic prefix with phase text
	 * and, when enough heap dumps exist, the analysis instruction. For example, a MANUAL tracker
	 * in START with fewer than two heap dumps and an empty type string yields intro + basic prefix
	 * + STR_INSTRUCT_CAPTURE1.
	 */
	public String getStatusText(int type, int phase){
		String strMessage = _strBasicMessage;
		String strType = getProfilingTypeString();
		String strWholeMessage = _strIntroMessage;
		// Computed once per call; it may query the agent when no count has been stored yet.
		boolean bSufficientHeapDumps = haveSufficientHeapDumps();
		
		switch (phase)
		{
		case LST_PHASE_UNINITIALIZED:
			strMessage += Messages.getString("LeakStatusTracker.STR_INFO_INITIALIZING");
			break;
		case LST_PHASE_START:
			if (type == LST_STATUS_MANUAL) {
				strMessage += Messages.getString("LeakStatusTracker.STR_INSTRUCT_CAPTURE1");
			} else
				strMessage += Messages.getString("LeakStatusTracker.STR_INFO_CAPTURE1");
			break;
		case LST_PHASE_IN_INITIAL_HEAPDUMP:
		case LST_PHASE_IN_FINAL_HEAPDUMP:
			strMessage += Messages.getString("LeakStatusTracker.STR_INFO_IN_CAPTURE");
			break;
		case LST_PHASE_AFTER_INITIAL_HEAPDUMP:
			if (type == LST_STATUS_MANUAL) {
				strMessage += Messages.getString("LeakStatusTracker.STR_INSTRUCT_CAPTURE2");
			} else {
				strMessage += Messages.getString("LeakStatusTracker.STR_INFO_CAPTURE2");
			}
			break;
		case LST_PHASE_AFTER_FINAL_HEAPDUMP:
		case LST_PHASE_END:
		// With enough heap dumps, VIEWER shows only the heap dump labels and replaces even the
		// basic prefix.
		case LST_PHASE_VIEWER:

			if (bSufficientHeapDumps) {
				if (phase == LST_PHASE_VIEWER){
					//Here we show only the heap dump labels.
					strWholeMessage = "";
					strMessage = this.getHeapDumpStrings();
				} else {

					// The default tracker gets no capture-done text.
					strMessage += this.isDefaultTracker() ? "" : Messages.getString("LeakStatusTracker.STR_INFO_CAPTURE_DONE");
				}
			} else {
				strMessage += Messages.getString("LeakStatusTracker.STR_INFO_INSUFFICIENT_HEAP_DUMPS");
			} 
			break;
		case LST_PHASE_IN_ANALYSIS:
			if (type == LST_STATUS_VIEWER){ //We're showing the results in this same viewer.
				strWholeMessage = "";
			}
			strMessage += Messages.getString("LeakStatusTracker.STR_INFO_IN_ANALYSIS");
			break;
		case LST_PHASE_AFTER_ANALYSIS:
			// Result text is added only when the type is EMPTY_VIEWER, which set_phase sets on
			// entering this phase; otherwise only the basic prefix remains.
			if (type == LST_STATUS_EMPTY_VIEWER) {
				if (!hasErrorStatus()) {
					strMessage += Messages.getString("LeakStatusTracker.STR_INFO_ANALYSIS_NO_LEAKS");
				} else {
					strMessage += Messages.getString("LeakStatusTracker.STR_INFO_ANALYSIS_ERROR");
				}
			}
				
			break;
		default:
			// Unlisted phases such as HEAPDUMP_FINISHED clear the status part, though the intro
			// and the analysis instruction can still be added below.
			strMessage = "";
			break;
		}
		
		// Once two or more heap dumps exist, the instruction to run analysis is appended in every
		// phase except IN_ANALYSIS, AFTER_ANALYSIS and VIEWER.
		if (bSufficientHeapDumps && (phase != LST_PHASE_IN_ANALYSIS) && (phase != LST_PHASE_AFTER_ANALYSIS) && (phase != LST_PHASE_VIEWER)) {
			strMessage += new StringBuffer().append(LeakbotConstants.NEWLINE_STRING).append(Messages.getString("LeakStatusTracker.STR_INSTRUCT_ANALYSIS")).toString();
		}
		
		// The type string and countdown are added only when the type string is non-empty;
		// getProfilingTypeString here returns "", so this instance adds neither.
		if (strType.compareTo("") != 0) {
			strWholeMessage += strType;
			String strCountdown = this.getCountdownString();
			strWholeMessage += strCountdown;
		}
		
		strMessage = strWholeMessage + strMessage;
		
		// Any phase other than AFTER_ANALYSIS clears the error flag, so the error text appears
		// only while that phase lasts.
		if (phase != LST_PHASE_AFTER_ANALYSIS) {
			_errorInAnalysis = false;
		}
		
		return strMessage;
	}

	public void setErrorStatus(boolean status) {
		_errorInAnalysis = status;
	}
	private boolean hasErrorStatus() {
		return _errorInAnalysis;
	}
	
	protected String getCountdownString() { 
		return "";
	} 
	
	protected String getProfilingTypeString() { 
		return "";
	}
	public void set_finalHeapDumpTime(int i) {
	}
	public void set_firstHeapDumpTime(int i) {
	}

	/**
	 * Two heap dumps are needed. While no count is stored, the agent is asked directly: a reported
	 * count of 3 gives true. With no agent the answer is true.
	 */
	public boolean haveSufficientHeapDumps(){
		if (_heapdumpCount == 0) {
			TRCAgentProxyImpl trcAgentImpl = get_agent();
			if (trcAgentImpl != null) {
				int heapdumpCountImpl = LeakTraceUtil.getNumHeapDumps(trcAgentImpl);
				return heapdumpCountImpl >= 2;
			} else {
				return true;
			}
		}
		return _heapdumpCount >= 2;
	}
	/**
	 * Returns the info panel's heap dump labels, or "" when the viewer or its panel is missing.
	 */
	private String getHeapDumpStrings() {
		LeakInfoPanel infoPanel = null; 
		LeakCandidatesViewer viewer = LeakbotUIPlugin.getViewer();
		if (viewer != null) {
			infoPanel = viewer.getInfoPanel();
		}
		if (infoPanel != null) {
			return infoPanel.getHeapDumpStrings();
		}
		return "";
	}

	public int get_heapdumpCount() {
		return _heapdumpCount;
	}
	
    public static void setCurrentTracker(LeakStatusTracker tracker) {
		_currentTracker = tracker;
	}
    
    /**
     * Only set_threshold changes the threshold, so a tracker stays default until it gets an agent
     * or a threshold.
     */
    public boolean isDefaultTracker() {
		if (_threshold == -1 && get_agent() == null) {
			return true;
		}
		return false;
	}

    /**
     * Writes the message followed by phase, type and collection flags to the trace.
     */
    public void dbgTrackerStatus(String msg) {
    	String dbgMessage = new StringBuffer().append("\r\n").append("phase: ").append(this.phaseToString(_phase))
    		.append(" type: ").append(this.typeToString(_type))
    		.append (isInLeakDataCollection() ? " Collecting " : " Not Collecting ")
    		.append ("isInManualCollection returns ").append (isInManualCollection() ? "true" : "false").toString();
    	LeakTraceUtil.trace(new StringBuffer().append(msg).append(dbgMessage).toString()); //$NON-NLS-1$
    }
    /**
     * Negative values are clamped to zero before the status is refreshed; for example, -5 is
     * stored and shown as 0.
     */
    public void showCountdown(long countdown){
    	_countdown = countdown;
    	if (_countdown < 0) {
    		_countdown = 0;
    	}
    	doStatusUpdate();
    }

    public long getCountdown() {
    	return _countdown;
    }
}
