package com.ibm.rational.pd.prof.directedgraph.core;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractDataCommand;
import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.CommandStack;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.command.ResetToTopNCommand;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphFactory;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCHeapObject;

/**
 * A graph built from trace data (CallGraph, type 1) or a heap dump (RefGraph, type 2): a table of
 * nodes keyed by the trace objects they stand for, a table of arcs, and how they are shown.
 * The subclass builds the tables in buildGraph; this class keeps the view state around them:
 * the current node, the highlight, the command stacks (filter, subtree and view commands, each
 * with undo), the navigation history, the preferences, the listeners, and the view info map that
 * carries which nodes were shown over a rebuild of the graph.
 * <p>
 * Listeners are told of changes by an Integer code (see DirectedGraphListener): 1 pre-filter,
 * 2 data changed, 4 relayout, 8 current node, 16 restore highlight, 32 line scale,
 * 64 navigation history, 128 preferences.
 * <p>
 * State: 0 nothing built, 1 building, 2 built, 4 built and shown.
 */
public abstract class DirectedGraph
{
    public static final int SAVE_AS_TEXT = 1;
    public static final int SAVE_AS_HTML = 2;

    // what the graph is built from
    protected int type = 0;
    protected EObject mofObject = null;
    protected EObject trcProcess = null;
    protected EObject graphKey = null;
    protected Resource rawRes = null;

    // the graph
    protected GRFNode root = null;
    protected GRFNodeTable nodes = null;
    protected GRFArcTable arcs = null;
    protected int numNodes = 0;
    protected int numArcs = 0;

    /**
     * Node by key, filled by the subclass as it builds nodes.
     */
    protected HashMap nodeMap;
    protected HashMap filteredNodeMap;
    protected HashMap filteredClassMap;
    protected HashMap filteredPackageMap;
    protected HashMap ungroupedNodeMap;
    protected HashMap trcFocusNodeMap;
    protected ArrayList trcFocusNodes;

    /**
     * Which nodes to show after the graph is rebuilt: node key -> Boolean (shown or not). Filled
     * by initViewInfoMap before a rebuild and by the command hooks, applied by
     * restorePrevViewCharacteristics. Kept over clearData.
     */
    protected HashMap viewInfoMap = new HashMap();

    protected Filter filter = new Filter();

    // preferences
    protected boolean prefsShowPackage = false;
    protected boolean prefsShowClass = true;
    protected boolean prefsShowArgs = false;
    /**
     * Units of the times shown: 1 seconds, 2 milliseconds, 3 microseconds (CallGraph.TIME_UNITS_*).
     */
    protected int prefsCountUnits = 1;
    private int prefsPrecision = 3;
    private boolean prefsGrouping = false;

    // view state
    private final ArrayList listeners = new ArrayList();
    private GRFNode currentNode = null;
    private GRFNode viewFocusNode = null;
    private GRFObject tipObject = null;
    private COMMAND highlightCommand = null;
    private AbstractViewCommand highlight = null;
    private AbstractDataCommand lastDataCommand = null;
    private final CommandStack filterCommandStack = new CommandStack();
    private final CommandStack subtreeCommandStack = new CommandStack();
    private final CommandStack viewCommandStack = new CommandStack();
    /**
     * The shown nodes (key -> Boolean) saved in a data command before it ran, for its undo.
     */
    private final WeakHashMap commandViews = new WeakHashMap();
    private NavigationHistory navigationHistory = null;
    private int state = 0;
    private boolean initialUpdate = true;
    private EventObject refreshEvent = null;
    private int lineScale = 0;

    public DirectedGraph(EObject object)
    {
        mofObject = object;
        resetData();
    }

    // -------------------------------------------------------------------------------------------
    // Building, done by the subclass
    // -------------------------------------------------------------------------------------------

    /**
     * Builds the tables from the graph's object, sets the state to 2 when done.
     *
     * @return the root, or null if nothing could be built
     */
    public abstract GRFNode buildGraph();

    public abstract void processRawData();

    /**
     * Builds the graph again from the current data.
     */
    public abstract void refresh();

    /**
     * Builds the graph again under the current filter, telling the listeners 1 before and 2 after.
     */
    public abstract void applyDataFilter();

    /**
     * @return the key of the node an object of the trace (or heap) would be merged into
     */
    public abstract Object nodeKey(Object object);

    public abstract Object getKey(GRFNode node);

    /**
     * @return the node that stands for a trace (or heap) object, or null
     */
    public abstract GRFNode find(Object object);

    public abstract boolean isValidNode(GRFNode node);

    public abstract boolean isUngrouped(Object object);

    public abstract String getNodeLabel(GRFNode node);

    public abstract String getNodeToolTip(GRFNode node);

    public abstract String getArcLabel(GRFArc arc);

    public abstract String getArcToolTip(GRFArc arc);

    /**
     * @return the name of the units values are shown in, "" if they have none
     */
    public abstract String getUnitsLiteral();

    /**
     * Applies the line scale (getLineScale) to the arcs.
     *
     * @return true if a line thickness command ran
     */
    public abstract boolean onLineScale();

    /**
     * After a group or ungroup command: adds what the view should show to the view info map.
     *
     * @return the key of a node to select, or null
     */
    public abstract Object saveAddlViewInfoForCommand(AbstractDataCommand command);

    public abstract void saveAsText(PrintStream os);

    public abstract void saveAsHtml(PrintStream os);

    /**
     * Empties the graph (new node and arc tables, empty maps, no root, no current node) before it
     * is built again. The filter, the highlight command, the command stacks and the view info map
     * are kept.
     */
    public void clearData()
    {
        resetData();
    }

    private void resetData()
    {
        nodes = DirectedGraphFactory.eINSTANCE.createGRFNodeTable();
        arcs = DirectedGraphFactory.eINSTANCE.createGRFArcTable();
        numNodes = 0;
        numArcs = 0;
        root = null;
        nodeMap = new HashMap();
        filteredNodeMap = new HashMap();
        filteredClassMap = new HashMap();
        filteredPackageMap = new HashMap();
        ungroupedNodeMap = new HashMap();
        trcFocusNodeMap = new HashMap();
        trcFocusNodes = new ArrayList();
        currentNode = null;
        viewFocusNode = null;
        tipObject = null;
        highlight = null;
    }

    /**
     * Lets go of the listeners, commands and tables; the graph is not used afterwards.
     */
    public void dispose()
    {
        listeners.clear();
        filterCommandStack.flush();
        subtreeCommandStack.flush();
        viewCommandStack.flush();
        commandViews.clear();
        viewInfoMap.clear();
        resetData();
        lastDataCommand = null;
        navigationHistory = null;
        state = 0;
    }

    public GRFNodeViewInfo createNodeViewInfo()
    {
        return DirectedGraphFactory.eINSTANCE.createGRFGridNodeViewInfo();
    }

    public GRFArcViewInfo createArcViewInfo()
    {
        return DirectedGraphFactory.eINSTANCE.createGRFArcViewInfo();
    }

    // -------------------------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------------------------

    public void addDirectedGraphListener(DirectedGraphListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeDirectedGraphListener(DirectedGraphListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Tells every listener whose event mask has the code.
     */
    public void notifyListeners(int event)
    {
        notifyListeners(event, null);
    }

    /**
     * Tells every listener whose event mask has the code, except source, the listener of the view
     * that made the change and has already dealt with it (null: tell all).
     */
    public void notifyListeners(int event, DirectedGraphListener source)
    {
        EventObject message = new EventObject(new Integer(event));
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
        {
            DirectedGraphListener listener = (DirectedGraphListener) all[i];
            if (listener != source && (listener.getEventMask() & event) != 0)
                listener.directedGraphChanged(message);
        }
    }

    /**
     * Logs a listener's view of an event code, prefixed.
     */
    public void printHint(String prefix, Integer event)
    {
        if (!Log.isOK(Log.LOG_VERBOSE))
            return;
        String hint;
        switch (event.intValue())
        {
            case 1: hint = "pre-filter"; break; //$NON-NLS-1$
            case 2: hint = "data changed"; break; //$NON-NLS-1$
            case 4: hint = "relayout"; break; //$NON-NLS-1$
            case 8: hint = "current node"; break; //$NON-NLS-1$
            case 16: hint = "restore highlight"; break; //$NON-NLS-1$
            case 32: hint = "line scale"; break; //$NON-NLS-1$
            case 64: hint = "navigation history"; break; //$NON-NLS-1$
            case 128: hint = "preferences"; break; //$NON-NLS-1$
            default: hint = "event " + event; break; //$NON-NLS-1$
        }
        Log.verbose(prefix + hint);
    }

    // -------------------------------------------------------------------------------------------
    // Commands
    // -------------------------------------------------------------------------------------------

    /**
     * Runs a view command. With undoable true the command is kept for UNDO_EXPAND and the
     * listeners are told to lay out again (4); with false it runs silently, as the graph's own
     * commands do while it is built. A command with code UNDO_EXPAND undoes the last command kept
     * instead. A highlight command that ran becomes the graph's highlight.
     */
    public void execViewCommand(AbstractViewCommand command, boolean undoable)
    {
        if (command == null)
            return;
        if (command.getCmd().getCode() == COMMAND.UNDO_EXPAND)
        {
            AbstractViewCommand last = (AbstractViewCommand) viewCommandStack.pop();
            if (last != null)
                last.undo();
        }
        else
        {
            if (!viewCommandStack.execute(command, undoable))
                return;
            if (command instanceof HighlightCommand)
            {
                highlight = command;
                highlightCommand = command.getCmd();
            }
        }
        if (undoable)
            notifyListeners(4);
    }

    /**
     * Runs a filter command, which rebuilds the graph; kept for FILTER_UNDO when undoable. A
     * command with code FILTER_UNDO undoes the last filter command kept instead.
     */
    public void execFilterCommand(AbstractDataCommand command, boolean undoable)
    {
        execDataCommand(filterCommandStack, COMMAND.FILTER_UNDO, command, undoable);
    }

    /**
     * Runs a subtree command, which rebuilds the graph; kept for SUBTREE_UNDO when undoable. A
     * command with code SUBTREE_UNDO undoes the last subtree command kept instead.
     */
    public void execSubtreeCommand(AbstractDataCommand command, boolean undoable)
    {
        execDataCommand(subtreeCommandStack, COMMAND.SUBTREE_UNDO, command, undoable);
    }

    private void execDataCommand(CommandStack stack, int undoCode, AbstractDataCommand command, boolean undoable)
    {
        if (command == null)
            return;
        if (command.getCmd().getCode() == undoCode)
        {
            AbstractDataCommand last = (AbstractDataCommand) stack.pop();
            if (last != null)
            {
                lastDataCommand = last;
                last.undo();
            }
            return;
        }
        // set first: the listeners read it while the command rebuilds the graph
        lastDataCommand = command;
        stack.execute(command, undoable);
    }

    /**
     * @return the data command that ran or was undone last, null before any
     */
    public AbstractDataCommand getLastDataCommand()
    {
        return lastDataCommand;
    }

    public CommandStack getFilterCommandStack()
    {
        return filterCommandStack;
    }

    public CommandStack getSubtreeCommandStack()
    {
        return subtreeCommandStack;
    }

    public CommandStack getViewCommandStack()
    {
        return viewCommandStack;
    }

    public Filter getDataFilter()
    {
        return filter;
    }

    // -------------------------------------------------------------------------------------------
    // Highlight
    // -------------------------------------------------------------------------------------------

    /**
     * Applies a highlight relative to the node. This class handles HIGHLIGHT_NONE and the
     * descendants and parents highlights; subclasses handle their own codes after calling this.
     *
     * @return true if the command was handled here
     */
    public boolean onHighlight(COMMAND command, GRFNode node)
    {
        if (command == null)
            return false;
        switch (command.getCode())
        {
            case COMMAND.HIGHLIGHT_NONE:
            case COMMAND.HIGHLIGHT_DESCENDANTS:
            case COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS:
            case COMMAND.HIGHLIGHT_PARENTS:
            case COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS:
                execViewCommand(new HighlightCommand(this, node, command), false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies the highlight anew from the current node (the root if there is none), as when it is
     * picked in the view.
     */
    public void onHighlightReset(COMMAND command)
    {
        onHighlight(command, currentNode != null ? currentNode : root);
    }

    /**
     * @return the highlight mode, as picked in the view or last applied; null before any
     */
    public COMMAND getHighlightCommand()
    {
        return highlightCommand;
    }

    public void setHighlightCommand(COMMAND command)
    {
        highlightCommand = command;
    }

    /**
     * @return the highlight command that ran last (a HighlightCommand), null after a rebuild
     */
    public AbstractViewCommand getHighlight()
    {
        return highlight;
    }

    /**
     * Moves the hover highlight (kind 2) to the node or arc under the mouse; null removes it.
     */
    public void setTipObject(GRFObject object)
    {
        if (object == tipObject)
            return;
        if (tipObject != null && tipObject.getViewInfo() != null)
            tipObject.getViewInfo().clearHighlighted(2);
        tipObject = object;
        if (tipObject != null && tipObject.getViewInfo() != null)
            tipObject.getViewInfo().setHighlighted(2);
    }

    /**
     * @return the line scale: LINETHICKNESS_NONE or LINETHICKNESS_LINEAR's code, 0 for none set
     */
    public int getLineScale()
    {
        return lineScale;
    }

    // -------------------------------------------------------------------------------------------
    // Nodes shown
    // -------------------------------------------------------------------------------------------

    /**
     * Shows a node. With a parent, the parent is shown too; without, the nodes of a shortest path
     * from the nearest shown ancestor (or the root) are, so that the node is connected.
     */
    public void addNode(GRFNode node, GRFNode parent)
    {
        if (node == null)
            return;
        show(node);
        if (parent != null)
        {
            show(parent);
            return;
        }
        // breadth-first up the in arcs to the nearest shown node or the root
        HashMap reachedFrom = new HashMap();
        ArrayList queue = new ArrayList();
        queue.add(node);
        reachedFrom.put(node, null);
        for (int i = 0; i < queue.size(); i++)
        {
            GRFNode current = (GRFNode) queue.get(i);
            if (current != node && (current == root || isShown(current)))
            {
                for (GRFNode p = current; p != null; p = (GRFNode) reachedFrom.get(p))
                    show(p);
                return;
            }
            for (Iterator it = current.getInArcs().iterator(); it.hasNext();)
            {
                GRFNode from = ((GRFArc) it.next()).getFromNode();
                if (from != null && !reachedFrom.containsKey(from))
                {
                    reachedFrom.put(from, current);
                    queue.add(from);
                }
            }
        }
    }

    /**
     * Makes the node current, shown and scrolled to, tells the listeners (8) and records it in the
     * navigation history.
     */
    public void selectNode(GRFNode node)
    {
        if (node == null)
            return;
        if (!isShown(node))
            addNode(node, null);
        currentNode = node;
        viewFocusNode = node;
        notifyListeners(8);
        getNavigationHistory().markLocation(node);
    }

    public boolean isSelectedNodeRoot()
    {
        return currentNode == null || currentNode == root;
    }

    public int getNumNodes()
    {
        return numNodes;
    }

    public int getNumArcs()
    {
        return numArcs;
    }

    /**
     * @return the number of nodes shown, root included
     */
    public int getNumVisibleNodes()
    {
        return getNumVisibleNodes(true);
    }

    /**
     * @return the number of nodes shown, root counted only with countRoot
     */
    public int getNumVisibleNodes(boolean countRoot)
    {
        int count = 0;
        for (Iterator it = nodes.getNodes().iterator(); it.hasNext();)
        {
            GRFNode node = (GRFNode) it.next();
            if (isShown(node) && (countRoot || node != root))
                count++;
        }
        return count;
    }

    // -------------------------------------------------------------------------------------------
    // View info kept over a rebuild
    // -------------------------------------------------------------------------------------------

    /**
     * Before a rebuild: with forget the next view starts anew, otherwise the nodes now shown are
     * shown again after it.
     */
    public void initViewInfoMap(boolean forget)
    {
        viewInfoMap = forget ? new HashMap() : shownNodes();
    }

    /**
     * Before a data command rebuilds the graph: the nodes now shown are kept with the command, for
     * its undo. Nothing is saved while the command is being undone.
     */
    public void saveViewInfoInCommand(AbstractDataCommand command)
    {
        if (command != null && !command.isUndo)
            commandViews.put(command, shownNodes());
    }

    /**
     * After a data command was undone: the view saved with it (the one before it ran) is the one
     * to show.
     */
    public void restoreViewInfoInCommand(AbstractDataCommand command)
    {
        HashMap saved = (HashMap) commandViews.get(command);
        if (saved != null)
            viewInfoMap = new HashMap(saved);
    }

    /**
     * After a data command ran: the node it hid, focused or deleted takes no shown state from
     * before into the rebuilt graph. The view saved with the command stays for its undo.
     */
    public void removeViewInfoInCommand(AbstractDataCommand command)
    {
        if (command != null && command.getKey() != null)
            viewInfoMap.remove(command.getKey());
    }

    /**
     * Before the subtree commands are reset: the view saved with the oldest subtree command still
     * kept, the one before any of them ran, is saved with the reset command.
     */
    public void saveViewInfoInSubtreeCommands(AbstractDataCommand command)
    {
        Object[] kept = subtreeCommandStack.toArray();
        for (int i = 0; i < kept.length; i++)
        {
            Object saved = commandViews.get(kept[i]);
            if (saved != null)
            {
                commandViews.put(command, saved);
                return;
            }
        }
    }

    /**
     * After a rebuild without a command-specific view: the view info map is turned from the old
     * graph to the rebuilt one, dropping the keys no node has any more.
     */
    public void flipViewInfoMap()
    {
        for (Iterator it = viewInfoMap.keySet().iterator(); it.hasNext();)
        {
            if (!nodeMap.containsKey(it.next()))
                it.remove();
        }
    }

    /**
     * After a rebuild: shows the nodes as the view info map says. If it says nothing about any
     * node, the view starts anew with the root and the 20 first nodes in the sorter's order. The
     * root and the current node are always shown.
     */
    public void restorePrevViewCharacteristics(Comparator sorter)
    {
        if (root == null)
            return;
        boolean matched = false;
        for (Iterator it = nodes.getNodes().iterator(); it.hasNext();)
        {
            GRFNode node = (GRFNode) it.next();
            Object shown = viewInfoMap.get(getKey(node));
            if (shown instanceof Boolean)
            {
                matched = true;
                if (((Boolean) shown).booleanValue())
                    show(node);
                else if (node.getViewInfo() != null)
                    node.getViewInfo().clearVisible();
            }
        }
        if (!matched)
            execViewCommand(new ResetToTopNCommand(this, root, COMMAND.RESET_TO_TOP_20_LITERAL, 20, sorter), false);
        show(root);
        if (currentNode != null && !isShown(currentNode))
            addNode(currentNode, null);
    }

    /**
     * @return key -> Boolean shown, for every node
     */
    private HashMap shownNodes()
    {
        HashMap result = new HashMap();
        for (Iterator it = nodes.getNodes().iterator(); it.hasNext();)
        {
            GRFNode node = (GRFNode) it.next();
            Object key = getKey(node);
            if (key != null)
                result.put(key, Boolean.valueOf(isShown(node)));
        }
        return result;
    }

    private static boolean isShown(GRFNode node)
    {
        GRFViewInfo vi = node.getViewInfo();
        return vi != null && vi.isVisible();
    }

    private static void show(GRFNode node)
    {
        GRFViewInfo vi = node.getViewInfo();
        if (vi != null)
            vi.setVisible();
    }

    /**
     * @return the node of this graph with the node's key (the node itself if it is one of this
     *         graph's), or null if none has it any more
     */
    GRFNode resolveNode(GRFNode node)
    {
        if (node == null)
            return null;
        Object found = nodeMap.get(node.getKey());
        return found instanceof GRFNode ? (GRFNode) found : null;
    }

    // -------------------------------------------------------------------------------------------
    // Current state
    // -------------------------------------------------------------------------------------------

    public int getType()
    {
        return type;
    }

    public EObject getGraphKey()
    {
        return graphKey;
    }

    public GRFNode getRoot()
    {
        return root;
    }

    public GRFNodeTable getNodeTable()
    {
        return nodes;
    }

    public GRFArcTable getArcTable()
    {
        return arcs;
    }

    public GRFNode getCurrentNode()
    {
        return currentNode;
    }

    /**
     * Sets the current node without telling anyone.
     */
    public void setCurrentNode(GRFNode node)
    {
        currentNode = node;
    }

    /**
     * @return the node the view is asked to scroll to, null once it did
     */
    public GRFNode getViewFocusNode()
    {
        return viewFocusNode;
    }

    public void setViewFocusNode(GRFNode node)
    {
        viewFocusNode = node;
    }

    public NavigationHistory getNavigationHistory()
    {
        if (navigationHistory == null)
            navigationHistory = new NavigationHistory(this);
        return navigationHistory;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * @return true until the first data change (event 1) after the graph was shown
     */
    public boolean isInitialUpdate()
    {
        return initialUpdate;
    }

    public void setInitialUpdate(boolean initialUpdate)
    {
        this.initialUpdate = initialUpdate;
    }

    /**
     * Records a profile event asking for the data to be read again; the view refreshes the graph
     * when it next shows it.
     */
    public void setRefreshEventObject(EventObject event)
    {
        refreshEvent = event;
    }

    /**
     * @return true if a refresh was asked for since the last resetRefreshFlag
     */
    public boolean getRefreshFlag()
    {
        return refreshEvent != null;
    }

    public void resetRefreshFlag()
    {
        refreshEvent = null;
    }

    /**
     * @return the class whose node a heap object is grouped into: its own class
     */
    public TRCClass getClass(TRCHeapObject object)
    {
        return object.getIsA();
    }

    /**
     * @return the source file and line of the node's method or class, null if the trace does not
     *         tell them (it records no source positions)
     */
    public String getSourceLocation(GRFNode node)
    {
        return null;
    }

    public boolean hasSource(GRFNode node)
    {
        return node != null && getSourceLocation(node) != null;
    }

    // -------------------------------------------------------------------------------------------
    // Preferences and formatting
    // -------------------------------------------------------------------------------------------

    /**
     * Sets how labels and values are shown. Telling the listeners is up to the caller: the views
     * call this when they read their preferences.
     *
     * @param maxChars not used here: the views cut the labels they draw themselves
     * @param timeUnits 1 seconds, 2 milliseconds, 3 microseconds
     * @param timePrecision digits after the decimal point of times
     * @param grouping whether values show thousands separators
     */
    public void setPreferences(boolean showPackage, boolean showClass, boolean showArgs, int maxChars,
            int timeUnits, int timePrecision, boolean grouping)
    {
        prefsShowPackage = showPackage;
        prefsShowClass = showClass;
        prefsShowArgs = showArgs;
        prefsCountUnits = timeUnits;
        prefsPrecision = timePrecision;
        prefsGrouping = grouping;
    }

    /**
     * @param maxChars not used here: the views cut the labels they draw themselves
     */
    public void setPreferences(boolean showPackage, boolean showClass, int maxChars)
    {
        prefsShowPackage = showPackage;
        prefsShowClass = showClass;
    }

    public String formatValue(int value)
    {
        return formatValue((long) value);
    }

    public String formatValue(long value)
    {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(prefsGrouping);
        return format.format(value);
    }

    /**
     * @return the value with the preferred number of digits after the decimal point
     */
    public String formatValue(double value)
    {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(prefsGrouping);
        format.setMinimumFractionDigits(prefsPrecision);
        format.setMaximumFractionDigits(prefsPrecision);
        return format.format(value);
    }

    // -------------------------------------------------------------------------------------------
    // Saving
    // -------------------------------------------------------------------------------------------

    /**
     * Writes the graph to a file as text (SAVE_AS_TEXT: tab-separated lines, each starting with
     * a keyword) or HTML (SAVE_AS_HTML). A file that cannot be written is logged.
     */
    public void saveAs(int format, String fileName)
    {
        PrintStream os = null;
        try
        {
            os = new PrintStream(new FileOutputStream(fileName), false, "UTF-8"); //$NON-NLS-1$
            if (format == SAVE_AS_TEXT)
                saveAsText(os);
            else
                saveAsHtml(os);
        }
        catch (IOException e)
        {
            Log.error("Cannot save the graph to " + fileName + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally
        {
            if (os != null)
                os.close();
        }
    }

    /**
     * Writes each line of the comments as a "comment" line.
     */
    public void saveAsTextComments(PrintStream os, String comments)
    {
        String[] lines = comments.split("\r?\n"); //$NON-NLS-1$
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].length() > 0)
                saveAsTextKeyValue(os, "comment", lines[i]); //$NON-NLS-1$
        }
    }

    /**
     * Writes the description of the lines that follow, their keyword and the names of their
     * fields separated by tabs, as a "fields" line after an empty line.
     */
    public void saveAsTextKeywords(PrintStream os, String keywords)
    {
        os.println();
        saveAsTextKeyValue(os, "fields", keywords); //$NON-NLS-1$
    }

    /**
     * Writes one line: the keyword, a tab, the value.
     */
    public void saveAsTextKeyValue(PrintStream os, String keyword, String value)
    {
        os.println(keyword + "\t" + value); //$NON-NLS-1$
    }
}
