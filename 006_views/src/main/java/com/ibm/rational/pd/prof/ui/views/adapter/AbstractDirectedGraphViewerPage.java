package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraphListener;
import com.ibm.rational.pd.prof.directedgraph.core.NavigationHistory;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.internal.GraphPreferences;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.trace.ui.ITraceSelection;
import org.eclipse.hyades.trace.ui.IViewSelectionChangedListener;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.ViewSelectionChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Base page for directed graphs. It ties one DirectedGraph to a trace viewer and shares node
 * selection with other trace views.
 */
public abstract class AbstractDirectedGraphViewerPage extends TraceViewerPage implements IViewSelectionChangedListener
{
	protected Composite viewContainer;

	public Composite getViewContainer()
	{
		return viewContainer;
	}

	// Member data
	protected DirectedGraph graph;

	public DirectedGraph getGraph()
	{
		return graph;
	}
	
	protected DirectedGraphListener listener;

	public DirectedGraphListener getGraphListener()
	{
		return listener;
	}

	protected GraphPreferences prefs;

	public GraphPreferences getPrefs()
	{
		return prefs;
	}
	
// Constructor
	public AbstractDirectedGraphViewerPage(EObject mofObject,
			TraceViewer viewer, DirectedGraph graph)
	{
		super(mofObject, viewer);
		this.graph = graph;
		prefs = new GraphPreferences();
		// Must stay paired with the removal in dispose(), or the plugin keeps calling this page
		// after it is disposed.
		UIPlugin.getDefault().addViewSelectionChangedListener(this);
	}

// Member functions
	/**
	 * @see TraceViewerPage#dispose()
	 */
	public void dispose()
	{
		super.dispose();
		UIPlugin.getDefault().removeViewSelectionChangedListener(this);
 	}
	
	/**
	 * Sets the instance variables from the preferences file
	 */
	public void loadPreferences()
	{
		IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();

		// Get the appropriate property, based on the type of graph
		this.prefs.showClassName = prefs.getBoolean(graph.getType() == 1 ? "CgShowClassName" : "RgShowClassName"); //$NON-NLS-1$ //$NON-NLS-2$
		this.prefs.showArgs = prefs.getBoolean(graph.getType() == 1 ? "CgShowArguments" : "RgShowArguments"); //$NON-NLS-1$ //$NON-NLS-2$
		this.prefs.showPackage = prefs.getBoolean(graph.getType() == 1 ? "CgShowPackageName" : "RgShowPackageName"); //$NON-NLS-1$ //$NON-NLS-2$
		// Type 1 reads the "Cg" keys and every other type reads the "Rg" keys.
		this.prefs.maxChars = prefs.getInt(graph.getType() == 1 ? "CgLabelWidthChars" : "RgLabelWidthChars"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Time and grouping settings are read only for type 1. For other types, whatever values
		// the fields already hold are still passed to setPreferences.
		if (graph.getType() == 1)
		{
			String timeUnits = prefs.getString("TimeUnits"); //$NON-NLS-1$
			// Matching is case-insensitive against the localized unit names. An unrecognized value
			// falls back to 1, the same as seconds.
			if (timeUnits.compareToIgnoreCase(Messages.getString("VIEWER.STR_SECONDS")) == 0) //$NON-NLS-1$
				this.prefs.timeUnits = CallGraph.TIME_UNITS_SECONDS;
			else if (timeUnits.compareToIgnoreCase(Messages.getString("VIEWER.STR_MILLISECONDS")) == 0) //$NON-NLS-1$
				this.prefs.timeUnits = CallGraph.TIME_UNITS_MILLISECONDS;
			else if (timeUnits.compareToIgnoreCase(Messages.getString("VIEWER.STR_MICROSECONDS")) == 0) //$NON-NLS-1$
				this.prefs.timeUnits = CallGraph.TIME_UNITS_MICROSECONDS;
			else
				this.prefs.timeUnits = CallGraph.TIME_UNITS_SECONDS;
	
			// Adjust the number of places after the decimal for time
			// We assumed the decimal point is in the 3rd to last spot in the string, so adjust accordingly.
			String getPrecision = prefs.getString("TimePrecision"); //$NON-NLS-1$
			// For example, "0.000" (length 5) gives 3 decimal places, and a string of length 2 or
			// less gives 2.
			if (getPrecision == null || getPrecision.compareTo(Messages.getString("VIEWER.STR_NONE_TEXT")) == 0) //$NON-NLS-1$
				this.prefs.timePrecision = 0;
			else if (getPrecision.length() > 2)
				this.prefs.timePrecision = getPrecision.length() - 2;
			else
				this.prefs.timePrecision = 2;
	
			this.prefs.showGrouping = prefs.getBoolean("ShowGrouping"); //$NON-NLS-1$
		}
		
		graph.setPreferences(this.prefs.showPackage, this.prefs.showClassName, this.prefs.showArgs, this.prefs.maxChars, this.prefs.timeUnits, this.prefs.timePrecision, this.prefs.showGrouping);
	}
	
	public void addDirectedGraphListener(DirectedGraphListener listener)
	{
		// Only the stored field is replaced. Nothing here removes the previous listener from the
		// graph.
		this.listener = listener;
		graph.addDirectedGraphListener(listener);
	}
	
	/**
	 * This is called when the DirectedGraph finishes forward or backward
	 * navigation in order to notify the viewer that the enabled/disabled state of
	 * the navigation menus need to be changed.
	 */
	public void navHistoryChangedAction()
	{
		if (_viewer instanceof AbstractDirectedGraphViewer)
			((AbstractDirectedGraphViewer)_viewer).updateNavigationHistory();
	}

	public void setRefreshGraphData(ProfileEvent thinEvent)
	{
		graph.setRefreshEventObject(thinEvent);
	}
	
	public void refreshPage()
	{
		if (_viewer != null)
		{
			if (graph.getRefreshFlag())
			{
				graph.refresh();
				// The flag is cleared after the refresh so a later call does not refresh again.
				graph.resetRefreshFlag();
			}
			if (graph.getState() == 2)
			{
				graph.notifyListeners(2);
				// Moving to state 4 makes the notification for state 2 happen only once.
				graph.setState(4);
			}
		}
	}

	public boolean isEmpty()
	{
		boolean empty = false;
		
		// Only state 0 counts as empty. The type switch below has no effect on the result.
		if (graph.getState() == 0)
			empty = true;
		
		switch (graph.getType()) {
		default:
		}
		
		return empty;
	}
	
	public void update(boolean justLoaded)
	{
		// States other than 2 and 4 produce no notification.
		switch (graph.getState())
		{
			case 2:
			{
				graph.notifyListeners(2);
				graph.setState(4);
				break;
			}
			case 4:
			{
				if (!justLoaded)
				{
					graph.notifyListeners(16);
				}

				// After message 16, a graph with no visible nodes gets message 2 and any other
				// graph gets message 4.
				if (graph.getNumVisibleNodes() == 0)
				{
					graph.notifyListeners(2);
				}
				else
				{
					graph.notifyListeners(4);
				}

				break;
			}
		}
	}
	

	public void selectionChanged()
	{
		
	}
	

	public Control getControl()
	{
		return viewContainer;
	}

	public void setFocus()
	{
		
	}
	

	public abstract void refresh();
	
	/**
	 * Change the Highlight mode on the graph
	 */
	public boolean changeHighlight(Combo combo, String initial)
	{
		boolean bIsChangeNotify = false;
		// The graph's current highlight command takes precedence over the initial name. Only the
		// combo selection changes; the graph is not told.
		COMMAND command = graph.getHighlightCommand();
		
		String szName = initial;			
		//If Highlight command is null then use initial value
		if (command != null)
		{
			szName = command.getName();
		}


		int index = combo.indexOf(szName);
		Log.info("ChangeHighLight: changed highlight to " + szName + " [" + index + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		if (index != -1) //If Found, set combo to index value
		{
			combo.select(index);
			bIsChangeNotify = true;
		}
		
		// Returns true only when the name was found and selected in the combo.
		return bIsChangeNotify;
	}
	
	/**
	 * Listener used for back and forward navigation commands</br>
	 * Calls <code>NavigationHistory.forward()/backward()</code>
	 * depending upon which operation is desired.  
	 */
	class NavigationCommandListener implements Listener
	{
		/**
		 * <code>true</code> for forward, <code>false</code> for backward
		 */
		private boolean forward;
		
		/**
		 * @param forward true for forward, false for backward
		 */
		public NavigationCommandListener(boolean forward)
		{
			this.forward = forward;
		}
		
		/**
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(Event event)
		{
			// Assumes the graph always has a navigation history.
			NavigationHistory history = graph.getNavigationHistory();
			if (forward) {
				history.forward();
			}
			else {
				history.backward();
			}
		}
		
	}

	
	/**
	 * Handles multiView selection events.
	 *
	 */
	public void handleSelectionEvent() {
		TRCAgent agent = Trace.getAgent(getMOFObject());
		if (agent == null)
			return;
		ITraceSelection selModel = UIPlugin.getDefault().getSelectionModel(agent.getAgentProxy());
				
		// Only the first selected element is used. Elements that have no node in this graph are
		// ignored.
		if (selModel.size() > 0) {
			Object obj = selModel.getFirstElement();
			Log.info("Selected: " + obj.toString()); //$NON-NLS-1$
			GRFNode node = graph.find(obj);
			if (node != null) {
				graph.selectNode(node);
			}
		}
	}
	
	
		/**
		 * Handles viewSelectionChangedEvents.
		 * Don't handle events created by self
		 * @param event
		 */
	public void handleViewSelectionChangedEvent(ViewSelectionChangedEvent event)
	{
		// Events with a null source are ignored. Events from any directed graph page, not just
		// this one, are ignored too. Since updateModelSelection sends events with the page as
		// source, this stops a page from handling its own selection again.
		if ((event.getSource() != null) && !(event.getSource() instanceof AbstractDirectedGraphViewerPage)) {
			handleSelectionEvent();
		}		
	}

	
	/**
	 * Notifies all listeners of the current selection.
	 * 
	 * @param node
	 */
	public void updateModelSelection(GRFNode node)
	{
		notifyViewSelectionChanged(this, node.getKey());
	}
	
	/**
	 * Adds the data to the agent's selection model and notifies the
	 * view selection listeners with the given source.
	 */
	public void notifyViewSelectionChanged(Object source, Object data)
	{
    	// Nothing happens when there is no data or no agent for the page's object.
    	if (data == null)
    		return;
    	
		TRCAgent agent = Trace.getAgent(getMOFObject());
		if (agent == null)
			return;
		
		ITraceSelection model = UIPlugin.getDefault().getSelectionModel(agent.getAgentProxy());
		// The data is added to the selection model before the event fires, so listeners that read
		// the model see the new element.
		model.add(data);
		
		ViewSelectionChangedEvent event = UIPlugin.getDefault().getViewSelectionChangedEvent();
		event.setSource(source);
		UIPlugin.getDefault().notifyViewSelectionChangedListener(event);

	}

}
