/*
 * Draws the traced call history of each shown thread as a column on a JCanvas, with time running
 * down the page (y = timestamp * timescale + titleMargin) and call depth running right in steps of
 * four cells, plus an optional column of garbage-collection marks at the far left. bgRedraw paints
 * a frame in two passes through drawThread and the recursive drawTree, which hands boxes to a
 * one-slot-per-depth buffer (push and flushDrawArray) that ends in drawInvocation for the bars,
 * labels, value baubles and dataflow arrows. Mouse handling (moved, both selected methods,
 * popupOn) inverts the same geometry through subtreeContains and the pointTo*Bauble methods, so a
 * layout change has to be made in both places. Menu, checkbox and key handlers change the thread
 * list, the display options or the folded repetitions kept in _foldedInvocations, and then call
 * redraw, which only marks the strategy dirty. getVisibleInvocations blocks its caller until a
 * bgRedraw pass has recorded every invocation it drew.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.BurstDataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.entities.JConstructor;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.BookmarkEvent;
import torrerio.event.BookmarkHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.models.Bookmark;
import torrerio.models.BookmarkModel;
import torrerio.models.DefaultBookmarkModel;
import torrerio.models.GcModel;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.models.TriggerBookmarkModel;
import torrerio.models.UserEventModel;
import torrerio.tasks.Transformation;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;
import torrerio.tree.NodeVisitor;
import torrerio.tree.StdInvocation;
import torrerio.tree.TreeNode;
import torrerio.tree.TreeTraverser;
import torrerio.ui.MenuFactory;
import torrerio.ui.View;
import torrerio.ui.Workspace;
import torrerio.util.LinearPattern;
import torrerio.util.SignatureParser;
import torrerio.util.SpectrumColorMap;
import torrerio.util.StringSortedVector;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/**
 * Implementation of StdDrawStrategy for displaying
 * invocation thread histories.
 * 
 */
public class PatternDrawStrategy extends StdDrawStrategy 
implements ActionListener, ItemListener, SelectionHandler, UpdateHandler, WorkspaceChangeHandler, 
KeyListener, BookmarkHandler {

	/**
	 * Overhead compensation is off by default. When it is on, drawTree, addInvocationsFromSubtree
	 * and subtreeContains all move each invocation's start and end up by tracing overhead
	 * accumulated from StdInvocation, so all three must keep the same arithmetic or clicks will
	 * miss what is drawn.
	 */
	static final boolean DEFAULT_INCLUDE_OVERHEAD_COMPENSATION = false;
	boolean _includeOverheadCompensation = DEFAULT_INCLUDE_OVERHEAD_COMPENSATION; 

	boolean includeOverheadCompensation() {
		return _includeOverheadCompensation;
	}

	void includeOverheadCompensation(boolean b) {
		_includeOverheadCompensation = b;
	}

    /**
     * itemStateChanged compares checkbox labels against this text, and turning the matching item
     * on calls _dataflow.setUserDesiresDataflow(newstatus, true), so the overlay is always in
     * schematic mode.
     */
    public static final String SHOW_DATAFLOW_SCHEMATIC = 
        "Show dataflow schematic for selected Object";
    public static final boolean DEFAULT_SHOW_DATAFLOW_SCHEMATIC =
        false;

    /*
     * Dataflow is a feature that will draw a red line over the Pattern
     * diagram connecting all the methods (and their ordering) that "use"
     * or access a particular object and the object's fields.
     * This is illustrative of the "flow of iformation" that passes
     * through the execution via that particular Object.
     */
    public static final byte UNDEFINED = 0;
    /**
     * Kinds of places where a followed object can appear, passed to Dataflow.showFlow. Each code
     * is used directly as an index into typeNames and short_typeNames, so the constants and the
     * two arrays must keep the same order; UNDEFINED (0) also means "no previous point" inside
     * Dataflow.
     */
    public static final byte INVOKED_OBJECT = 1;
    public static final byte ARGUMENT = 2;
    public static final byte RETURN = 3;
    public static final byte FIELD = 4;
    public static final byte STORED_INTO_FIELD = 5;
    /**
     * Long wording for each node type, indexed by the byte codes above.
     */
    static final String[] typeNames = { "Undefined", "invoked object", 
                                        "passed as argument", "returned",
                                        "previously contained in field",
                                        "invocation stores in field" };

    /**
     * Short labels that drawNodeMnemonic draws above each flow point. Entry 0 is null, so a node
     * type of UNDEFINED must never reach drawNodeMnemonic.
     */
    static final String[] short_typeNames = { null, "invoked", "arg",
        "return", "field", "stored in field" };

    /**
     * Joins, with red arrows, the successive places where one followed object shows up during a
     * paint (the invoked object bar, an argument, a return, a field bauble), in the order the
     * drawing code reaches them. Point state is cleared per thread column by resetForRedraw.
     * bgRedraw toggles _enabled so that arrows only appear in the second, detailed pass. The
     * user's wish and the followed object come from the options checkbox and the selection events.
     */
    class Dataflow {

        /**
         * Stays UNDEFINED until the first showFlow after the last resetForRedraw. While it is
         * UNDEFINED no arrow is drawn and the mnemonic is blue.
         */
        byte _previousNodeType;
        double _previousX;
        double _previousY;
        /**
         * Compared by reference in followingThisObject; set only by lockToSelectedObject and
         * cleared by resetToGroundZero.
         */
        JObject _followThisObject;
        /**
         * bgRedraw clears this before the first thread pass and sets it before the second, so each
         * arrow is drawn once per frame, on top of the finished trees.
         */
        boolean _enabled;
        boolean _userDesiresDataflow;
        boolean _drawAsSchematic;

        public Dataflow() {
            resetToGroundZero();
        }

        public void disable() {
            _enabled = false;
        }

        public void enable() {
            _enabled = true;
        }

        /**
         * All four conditions must hold. A null argument can never match because _followThisObject
         * must be non-null, so callers may pass null for a bauble that holds no object, and no
         * flow is drawn for it.
         */
        public boolean followingThisObject(JObject o) {
            return _userDesiresDataflow &&
                   _enabled &&
                   _followThisObject != null && 
                   _followThisObject == o;
        }

        /**
         * An object is followed only when the selection model holds exactly one selection of the
         * object data type. Any other selection sets the followed object to null, so nothing is
         * drawn until a single object is selected. handle(SelectionEvent) calls this on every
         * selection change, even while the feature is off, because followingThisObject also checks
         * _userDesiresDataflow.
         */
        public boolean lockToSelectedObject() {
            SelectionModel m = _selectionmodel;
            if (m.type() == ObjectDataAdapter.type() &&
                m.numberOfSelections() == 1) {
                _followThisObject = (JObject) m.selection(0);
                return true;
            } else {
                _followThisObject = null;
                return false;
            }
        }

        /**
         * Only the node type is cleared. The old coordinates remain, but showFlow reads them only
         * when the type is not UNDEFINED, and it overwrites them first.
         */
        public void resetForRedraw() {
            _previousNodeType = UNDEFINED;
        }

        /**
         * A full reset that also drops the user's wish and the followed object. The constructor
         * uses it, and so does turning the feature off.
         */
        public void resetToGroundZero() {
            resetForRedraw();
            _userDesiresDataflow = false;
            _followThisObject = null;
        }

        /**
         * Schematic mode counts only while the user wants dataflow. drawInvocation then draws a
         * return bauble only if it holds the followed object.
         */
        public boolean drawingAsSchematic() {
            return _userDesiresDataflow && _drawAsSchematic;
        }

        /**
         * The first point of a chain (no previous point) is labelled in blue and later points in
         * black. The label sits 1.5 bauble heights above the given y. showFlow already passes y
         * raised by 1.5 bauble heights, so the text ends up 3 bauble heights above the flow point.
         */
        public void drawNodeMnemonic(byte nodeType, double x, double y) {
            String s = short_typeNames[nodeType];
            Color c = (_previousNodeType == UNDEFINED ?
                       Color.blue : Color.black);

            jcanvas().drawBoldString(s, x,
                                     y - (getBaubleHeight()*1.5),
                                     c, 1.25f);
        }

        /**
         * Turning the feature on locks at once to the current selection. If that is not a single
         * object, nothing is followed until the next selection event. Turning it off goes through
         * resetToGroundZero, which also clears the wish again.
         */
        public void setUserDesiresDataflow(boolean desires, boolean drawSchematic) {
            _userDesiresDataflow = desires;
            if (_userDesiresDataflow) {
                lockToSelectedObject();
                _drawAsSchematic = drawSchematic;
            } else {
                resetToGroundZero();
            }
        }

        /**
         * Saturation is forced to 1.0 so the arrow and label keep full colour whatever saturation
         * the canvas is using, and the old value is put back at the end.
         */
        public void showFlow(double x, double y, byte nodeType) {
            float oldSat = jcanvas().getCurrentSaturation();
            jcanvas().setSaturation(1.0f);

            // An arrow needs a previous point since the last reset and a position that differs
            // from it. A repeated position, such as two baubles of the same object at one spot,
            // only redraws the label and updates the stored type.
            if (_previousNodeType != UNDEFINED &&
                (x != _previousX || y != _previousY)) {
                double midPointX = (x + _previousX)/2.0;
                double midPointY = (y + _previousY)/2.0;

                double distance = Math.sqrt(
                    Math.pow(midPointX - _previousX, 2) +
                    Math.pow(midPointY - _previousY, 2)
                );

                double outX = midPointX + 10*(midPointY-_previousY)/distance;
                double outY = midPointY + 10*(midPointX-_previousX)/distance;

                jcanvas().drawArrow(_previousX, _previousY, x, y, Color.red);
            }

            drawNodeMnemonic(nodeType, x, 
                             y - (getBaubleHeight() * 1.5));

            // Storing the current point makes the next matching bauble draw its arrow from here,
            // so arrows follow the order in which drawInvocation and drawFieldBaubles are called.
            _previousX = x;
            _previousY = y;
            _previousNodeType = nodeType;

            jcanvas().setSaturation(oldSat);
        }
    };

    /**
     * One tracker per strategy, shared by the drawing methods, itemStateChanged and
     * handle(SelectionEvent).
     */
    Dataflow _dataflow = new Dataflow();

    // CONSTANTS
    public static final String ZOOM_IN = "+";
    public static final String ZOOM_OUT = "-";
    public static final boolean DEFAULT_COLLECTED_EMPTY = false;
    /**
     * The string constants here are menu labels. actionPerformed and itemStateChanged choose an
     * action by comparing the clicked item's label with them, so changing the text changes which
     * item triggers which branch.
     */
    public static final String COLLECTED_EMPTY = "Draw Collected Objects Empty";
    public static final String DETECTALLREPET = "Detect All Repetitions";
    public static final String REMOVEALLREPET = "Remove All Repetitions";
    public static final String SORT_THREADS = "Sort Threads Now";
    /**
     * Label of the GC checkbox built in optionsMenu. setCheckboxMenuItem(GC, ...) finds that item
     * by this same text.
     */
    public static final String GC = "GC";
    public static final String SHOW_ALL_THREADS = "Show All Threads";
    public static final String HIDE_ALL_THREADS = "Hide All Threads";
    public static final String NONPROPZOOM = "Stretch while Zooming";

    /**
     * Labels used by the two popupOn menus and handled in actionPerformed. The thread items act on
     * _popupThread and the invocation items act on _popupInv.
     */
    public static final String SHOW_THIS_THREAD_ONLY = "Show This Thread Only";
    public static final String SHOW_SELECTED_THREADS_ONLY = "Show Selected Threads Only";
    public static final String HIDE_THIS_THREAD = "Hide This Thread";
	public static final String DETECT_REPET = "Detect Repetition";
	public static final String REMOVE_REPET = "Remove Repetition";
    public static final String SELECT_SINGLE_INVOCATION = "Select This Invocation";
    public static final String SELECT_INVOCATION_AND_SUBTREE =
        "Select This Invocation (and children)";
    public static final String SELECT_ADD_INVOCATION =
        "Add This Invocation to Current Selection";
    public static final String SELECT_SINGLE_THREAD = "Select This Thread";
    public static final String SELECT_ADD_THREAD = "Add This Thread to Current Selection";
    public static final String SHORT_NAMES = "Short Names";
    public static final String ADD_BOOKMARK = "Bookmark This Invocation";
    public static final String REMOVE_BOOKMARK = "Un-bookmark This Invocation";
    public static final String SELECT_SINGLE_METHOD = "Select This Method";
    public static final String SELECT_SINGLE_OBJECT = "Select This Object";

    // UI CONSTANTS AND GRAPHICAL SUPPORT
    protected static final java.awt.Color LIGHTGRAY = new java.awt.Color(230,230,230);
    /**
     * Sets how many time labels drawTimeMarks spreads over the visible height, the rounding step
     * for treeWidth (columns grow ten depth levels at a time), and the ten extra cell heights that
     * height() adds at the bottom.
     */
    protected static final int NRLABELS = 10;
    /**
     * Factor applied to the vertical scale for each zoom key in keyPressed. The horizontal factor
     * there is always 1.0.
     */
    protected final double MAG_STEP = 2;
    private final int PREF_TREE_WIDTH = 1000;
    private int _treewidth;
    /**
     * Zero means "not known yet". treeWidth then scans the thread roots, drawTree raises the value
     * when it reaches deeper visible nodes, and zoomToTimeInterval_real sets it back to 0.
     */
    private int _maxdepth = 0;
    /**
     * Refreshed by height() from TreeModel.latest(). It is used as the end time of any invocation
     * whose end is -1 or negative.
     */
    private long _maxtime = 0;
    /**
     * Canvas units per timestamp unit. With titleMargin 40, timestamp 1000 is drawn at y = 1000 *
     * 0.1 + 40 = 140.
     */
    private double timescale = 0.1;

    /*
     * standard torrerio models
     */
    private TreeModel _treemodel;
    private GcModel _gcmodel;
    private SelectionModel _selectionmodel;
    private UserEventModel _usereventmodel;
    private GenerationModel _generationmodel;

    /**
     * True during the first pass of bgRedraw. In that pass drawTree skips invocations less than 10
     * pixels tall (with their subtrees) and all folded runs, and drawInvocation writes no method
     * names.
     */
    private boolean _hidedetails = true;

    /*
     * thread list to draw
     */
    private StringSortedVector _threads = new StringSortedVector();
    /**
     * _threads holds the drawn columns in order, thread i starting at x = gcWidth() + i *
     * treeWidth(). _allThreads holds every thread ever passed to loadThreads, even ones without a
     * tree, and optionsMenu makes one checkbox for each.
     */
    private StringSortedVector _allThreads = new StringSortedVector();

    /**
     * When set, drawInvocation draws the object bar of an invocation as an outline if its object
     * has a positive collection time, and as a filled bar otherwise.
     */
    private boolean _collectedempty = DEFAULT_COLLECTED_EMPTY;

    /**
     * Controls whether the GC column is drawn. It also makes gcWidth 300 or 0, so changing it
     * moves every thread column, which is why the handlers call resetArea after changing it.
     */
    private boolean _drawgc = true;
    private String _status = "";
    /**
     * Null until optionsMenu runs. Until then setAllCheckboxMenuItems and setCheckboxMenuItem do
     * nothing, which lets the constructor call loadAllThreads before any menu exists.
     */
    private Object _optionsmenu = null;
    private BgDrawingThread _bgDrawThread;

    private Transceiver _transceiver;

    /**
     * Maps an invocation to the LinearPattern found among its direct callees. detectLinearPatterns
     * fills it, and the removeLinearPatterns methods empty it. drawTree and subtreeContains read
     * it through linearPattern to fold repeated runs.
     */
    private Hashtable _foldedInvocations;

	/**
	 * Visible canvas bounds, cached by drawThread (and the top and bottom also by drawGC), so that
	 * the recursion in drawTree compares against fields instead of asking the canvas at every
	 * node.
	 */
	private double _canvasVisibleBottom;
	private double _canvasVisibleTop;
	private double _canvasVisibleLeft;
	private double _canvasVisibleRight;

    /**
     * Depth limit of the draw buffer. Depths 0 to 255 each keep one pending invocation in push,
     * and deeper invocations are drawn at once by drawTree.
     */
    protected static final int MAXINV = 256;
    /**
     * Parallel arrays indexed by call depth: _drawArray[d] is the invocation waiting to be drawn
     * at depth d, and _x, _y, _w, _h hold its box.
     */
    private Invocation[] _drawArray = new Invocation[MAXINV]; 
    private double[] _x = new double[MAXINV]; 
    private double[] _y = new double[MAXINV]; 
    private double[] _w = new double[MAXINV]; 
    private double[] _h = new double[MAXINV]; 

    /**
     * The thread under the last thread popup. Null means the popup was opened on the GC column,
     * and actionPerformed then acts on the GC column instead of a thread.
     */
    private JThread _popupThread;
    /**
     * The invocation under the last invocation popup, read by the repetition and selection
     * commands in actionPerformed.
     */
    private Invocation _popupInv;
    final InvocationColoringStrategy _invocationColoringStrategy = 
                         new InvocationColoringStrategy();

    /**
     * Bookmark overlays, reset at the start of each frame and walked by
     * drawBookmarksForInvocation. The constructor adds the invocation and trigger bookmark models.
     */
    final Vector _bookmarkModels = new Vector();
    final DefaultBookmarkModel _invocationBookmarks = new DefaultBookmarkModel(true);
    final TriggerBookmarkModel _triggerBookmarks = new TriggerBookmarkModel(true);

    // PREFERENCES
    static boolean _drawBoxAroundInvocations = false;
    static Color _boxAroundInvocationsColor = Color.black;
    public static final String SHOW_LIVE_VALUE_OPTIONS = "Live/Value...";
    public static final String SHOW_ARGUMENT_BAUBLES = "show arguments";
    public static final String SHOW_RETURN_BAUBLES = "show returns";
    public static final String SHOW_DYNAMIC_FIELD_BAUBLES = "show instance fields";
    public static final String SHOW_STATIC_FIELD_BAUBLES = "show static fields";
    public static final String SHOW_FINAL_FIELD_BAUBLES = "show final fields";
    public static final String SHOW_TRIGGER_BOOKMARKS = "show trigger flags";
    public static final boolean DEFAULT_SHOW_ARGUMENT_BAUBLES = true;
    public static final boolean DEFAULT_SHOW_RETURN_BAUBLES = true;
    public static final boolean DEFAULT_SHOW_DYNAMIC_FIELD_BAUBLES = true;
    public static final boolean DEFAULT_SHOW_STATIC_FIELD_BAUBLES = false;
    public static final boolean DEFAULT_SHOW_FINAL_FIELD_BAUBLES = false;
    public static final boolean DEFAULT_SHOW_INVOCATION_BOOKMARKS = true;
    public static final boolean DEFAULT_SHOW_TRIGGER_BOOKMARKS = true;
    boolean _showArgumentBaubles = DEFAULT_SHOW_ARGUMENT_BAUBLES;
    boolean _showReturnBaubles = DEFAULT_SHOW_RETURN_BAUBLES;
    boolean _showDynamicFieldBaubles = DEFAULT_SHOW_DYNAMIC_FIELD_BAUBLES;
    boolean _showStaticFieldBaubles = DEFAULT_SHOW_STATIC_FIELD_BAUBLES;
    boolean _showFinalFieldBaubles = DEFAULT_SHOW_FINAL_FIELD_BAUBLES;
    Object _showArgumentsCheckbox;
    Object _showReturnsCheckbox;
    Object _showDynamicFieldsCheckbox;
    Object _showStaticFieldsCheckbox;
    Object _showFinalFieldsCheckbox;

    /**
     * Background of a bauble whose value is unknown, and colour of a bauble whose value is known
     * but is not an object.
     */
    static final Color DEFAULT_BAUBLE_COLOR = Color.white;
    static final Color NONOBJECT_BAUBLE_COLOR = Color.lightGray;

    static final String THREAD_ZOOMING_STRATEGIES_LABEL =
        "When zooming to a burst, show threads...";
    /**
     * Strategy codes 0 to 2. Each also indexes _threadBurstZoomingNames and the checkbox array in
     * createThreadZoomingMenu, so they must stay contiguous and in the same order.
     */
    static final byte ON_BURST_LOAD_ALL_THREADS = 0;
    static final byte ON_BURST_LOAD_ONLY_KNOWN_THREADS = 1;
    static final byte ON_BURST_LOAD_ONLY_ACTIVE_THREADS = 2;
    static final byte DEFAULT_THREAD_BURST_ZOOMING =
        ON_BURST_LOAD_ONLY_ACTIVE_THREADS;
    static final String[] _threadBurstZoomingNames = {
        "known right now",
        "known at time of burst",
        "active during burst"
    };
    byte _threadBurstZoomingStrategy = DEFAULT_THREAD_BURST_ZOOMING;

    final boolean _selectionShowHalos = true;
    final boolean _selectionShowBigBar = true;

    private boolean _shortnames = true;
    MenuFactory _menuFactory;
    View _view;
    Hashtable _foundTriggers = new Hashtable();

    // triangle shapes used for the value baubles
    final byte ARGUMENT_BAUBLE = JCanvas.TRIANGLE_RIGHT;
    final byte RETURN_BAUBLE = JCanvas.TRIANGLE_LEFT;
    final byte FIELD_AT_ENTER_BAUBLE = JCanvas.TRIANGLE_DOWN;
    final byte FIELD_AT_EXIT_BAUBLE = JCanvas.TRIANGLE_UP;

    // CONSTRUCTOR
    public PatternDrawStrategy(View view, MenuFactory mf, Workspace w) {
        // The models are looked up before updateValueBaubleOptions (which reads _transceiver) and
        // before loadAllThreads (which reads _treemodel). _foldedInvocations exists before the
        // background drawing thread starts, and that thread's name carries toString() so each
        // instance's thread can be told apart.
        super(w);
        setNonPropZoom(true);
        initModels();
        initMappings();
        SelectionEvent.register(this);
        WorkspaceChangeEvent.register(this);
        UpdateEvent.register(this);
        updateValueBaubleOptions();
        BookmarkEvent.register(this);
        overlayBookmarkModel(_invocationBookmarks);
        overlayBookmarkModel(_triggerBookmarks);
        _view = view;
        _menuFactory = mf;
        loadAllThreads();
        _foldedInvocations = new Hashtable();
        _bgDrawThread = 
            new BgDrawingThread(this, 
                                new StringBuffer().
                                    append("BgDrawingThread_").
                                    append(toString()).toString());
        _bgDrawThread.start();
    }

    /**
     * Runs popup and options-menu commands chosen by label. Events not from a menu item, and
     * labels not listed here, return without a redraw. Every handled command ends with redraw and
     * requestFocus so keyPressed keeps getting keys. Commands that change _threads or _drawgc also
     * call resetArea, because width() depends on both.
     */
    public void actionPerformed(ActionEvent e) {

        if (! _menuFactory.isMenuItem(e.getSource()))
            return;

        String cmd = _menuFactory.getLabel(e.getSource());

        if (cmd.equals(SORT_THREADS))
            sort();
        else if (cmd.equals(SHOW_ALL_THREADS)){
            _drawgc = true;
            loadAllThreads();
            resetArea();
        }
        else if (cmd.equals(HIDE_ALL_THREADS)){
            _drawgc = false;
            _threads.removeAllElements();
            setAllCheckboxMenuItems(false);
            resetArea();
        }
        else if (cmd.equals(SHOW_SELECTED_THREADS_ONLY)) {
            _drawgc = true;
            loadSelectedThreads(null);
            resetArea();
        }
        else if (cmd.equals(HIDE_THIS_THREAD)) {
            // A null popup thread means the popup came from the GC column, so "hide this" hides
            // the GC column instead of a thread.
            if (_popupThread == null) {
                _drawgc = false;
                setCheckboxMenuItem(GC, false);
            }
            else {
                _threads.removeElement(_popupThread);
                setCheckboxMenuItem(_popupThread.toString(), false);
            }
            resetArea();
        }
        else if (cmd.equals(SHOW_THIS_THREAD_ONLY)) {
            _drawgc = false;
            _threads.removeAllElements();
            setAllCheckboxMenuItems(false);
            // The same GC-column case: "show only this" leaves only the GC column visible.
            if (_popupThread == null) {
                _drawgc = true;
                setCheckboxMenuItem(GC, true);
            }
            else {
                _threads.addElement(_popupThread);
                setCheckboxMenuItem(_popupThread.toString(), true);
            }
            resetArea();
        }
        else if (cmd.equals(SELECT_SINGLE_THREAD)) {
            if (_popupThread != null)
                _selectionmodel.select(_popupThread);
        }
        else if (cmd.equals(SELECT_ADD_THREAD)) {
            if (_popupThread != null)
                _selectionmodel.addSelection(_popupThread);
        }

        else if (cmd.equals(DETECT_REPET)) {
            // Repetition is searched among the caller's callees, so the clicked invocation and its
            // siblings are folded or unfolded. A root invocation has no caller, and nothing
            // happens for it.
            if (_popupInv != null) {
				Invocation i = _popupInv.caller();
				if (i != null) detectLinearPatterns(i);
            }
        }
        else if (cmd.equals(REMOVE_REPET)) {
            if (_popupInv != null) {
				Invocation i = _popupInv.caller();
				if (i != null)
                				removeLinearPatterns(i);
            }
        }
        
        else if (cmd.equals(SELECT_SINGLE_INVOCATION)) {
            if (_popupInv != null) {
                _selectionmodel.select((StdInvocation) _popupInv);
            }
        }
        else if (cmd.equals(SELECT_INVOCATION_AND_SUBTREE)) {
            if (_popupInv != null) {
                // Collects the clicked invocation and every node the traversal reaches below it,
                // and adds them to the selection as one invocation DataSet.
                Vector invokes = new Vector();
                TreeTraverser.traverseFrom(_popupInv, new NodeVisitor() {
                    public void visit(TreeNode node) {
                        invokes.addElement(node);
                    }
                });
                _selectionmodel.
                    addSelection(
                            new DataSet(InvocationDataAdapter.type(), invokes));
            }
        }
        else if (cmd.equals(SELECT_ADD_INVOCATION)) {
            if (_popupInv != null) {
                _selectionmodel.addSelection((StdInvocation) _popupInv);
            }
        }
        else if (cmd.equals(DETECTALLREPET)) {
            detectLinearPatterns();
        }
        else if (cmd.equals(REMOVEALLREPET)) {
            removeLinearPatterns();
        }
        else {
            // not any we understand, so, return immediately (ie, no draw in this case!)
            return;
        }
		// if we get this far, then certainly some state of the viewer need be redrawn
        // or refreshed.
		redraw();
        requestFocus();
    }

	/**
	 * Entry point for the rubber-band selection, starting with no time correction.
	 */
	public void addInvocationsFromSubtree(Vector result, 
            								Invocation callee, 
            								double y1, 
                                            double y2,
                                            int firstLevel,
                                            int lastLevel,
            								int depth) {
		
		addInvocationsFromSubtree(0, result, callee, y1, y2, firstLevel, lastLevel, depth);
	}

    public void addInvocationsFromSubtree(long timeCorrection,
                                            Vector result, 
            								Invocation callee, 
            								double y1, 
                                            double y2,
                                            int firstLevel,
                                            int lastLevel,
            								int depth) {
		// Collects the outermost invocations whose whole bar lies inside the vertical range [y1,
		// y2] at a depth between firstLevel and lastLevel. An invocation fully inside the range at
		// or past firstLevel is added and its callees are not visited, so no descendant is added
		// on its own. Example: with timescale 0.1, an invocation from 1000 to 2000 spans y 140 to
		// 240; the range 100 to 300 adds it, while 150 to 300 only descends into its callees.
		if (callee == null) return;
		if (depth > lastLevel) return; 
		long begin = callee.start();
		// An end of -1 is treated as _maxtime.
		long end = callee.end() == -1 ? _maxtime : callee.end();

		long myTracingOverhead = 0;
		long totalTracingOverhead = 0;

		long timeCorrectionForTree = 0;
		// With compensation, this invocation moves up by the correction built up from earlier
		// siblings and ancestors, and its end also loses its own total overhead. Its callees start
		// from that correction plus its own overhead. The same arithmetic appears in drawTree and
		// subtreeContains.
		if (this.includeOverheadCompensation()) {
			myTracingOverhead = ((StdInvocation)callee).getMyTracingOverhead();
			totalTracingOverhead = ((StdInvocation)callee).getTotalTracingOverhead();
			timeCorrectionForTree = timeCorrection + myTracingOverhead;

			begin = begin - timeCorrection;
			end = end - timeCorrection - totalTracingOverhead;
		}

		double visBegin = (begin*timescale) + titleMargin();
		double visEnd = (end*timescale) + titleMargin();

		// Don't draw that which is not yet in or out of the visible picture...
		if (y2 < visBegin) return;
		// A bar that lies wholly outside the range returns without visiting any callee.
		if (y1 > visEnd) return;

		boolean drawThisInvocation;
		if (y1 <= visBegin && y2 >= visEnd) {
			drawThisInvocation = true;
		}
		else {
			drawThisInvocation = false;
		}

		if (drawThisInvocation && (depth >= firstLevel) ) {
			result.addElement(callee);
			return;
		}

		int n = callee.numberOfCallees();

		// Correct for time which may be too "narrowly" attributed to our callee
		if ((this.includeOverheadCompensation()) && (n >= 1)) {
				long calleeStart = callee.callee(0).start() - timeCorrectionForTree;

				// Don't fall off of the beginning!
				if ((calleeStart != 0) && (calleeStart < begin)) {
					timeCorrectionForTree -= (begin - calleeStart);
				}
		}

		for (int i = 0; i < n; i++) {
			Invocation curr_c = callee.callee(i);
			addInvocationsFromSubtree(timeCorrectionForTree, result, curr_c, y1, y2, firstLevel, lastLevel, depth + 1);
			// After each callee, the later siblings move up by that callee's total overhead plus
			// Slice's invoker-blamed JVM overhead. The sum also grows when compensation is off,
			// but callees only read it when compensation is on.
			timeCorrectionForTree += ((StdInvocation)curr_c).getTotalTracingOverhead() + 
									Slice.getInvokerBlamedJVMOverhead();
		}
	}

    public void bgRedraw() {
        // Paints one frame while holding _redrawMonitor, which zoomToTimeInterval_real also holds.
        // The first thread pass runs with _hidedetails set and dataflow disabled. The GC,
        // generation and user-event marks follow, then a second, detailed pass with dataflow
        // arrows, then the time marks. When getVisibleInvocations has asked for them, every
        // drawInvocation call in both passes appends to the fresh list, so an invocation can be
        // listed more than once.
        synchronized(_redrawMonitor) {
            if (isDirty()) return; // skip drawing if picture caught up by fast user
            JCanvas g = jcanvas();
            if (g==null) return;
			if (_desireVisibleInvocations) {
				_visibleInvocations = new Vector();
			}
            g.clear();
            g.setSaturation(1.0f);
            // Each bookmark model's state is reset before the frame is drawn.
            clearBookmarkModels();

            _hidedetails = true;

            // draw threads first (to superimpose methoddetail strings and arcs 
            // in "white" area of trees)

            // Disable dataflow (redraw forces reset)
            _dataflow.disable();

            // Both passes draw from one copy, so the menu can change the list meanwhile.
            Vector threads = new Vector(_threads);

            for (int i = 0; i < threads.size(); i++) {
                JThread t = (JThread) threads.elementAt(i);
                // The column's left edge is gcWidth() + i * treeWidth(), computed in long. Columns
                // wholly outside the visible horizontal range are skipped. Example: GC width 300
                // and tree width 800 put thread 2 at x = 1900.
                long vmin = ((long) i) * treeWidth() + gcWidth();
                if ((vmin + treeWidth() <= g.visibleLeft()) ||
                    (vmin >= g.visibleRight()))
                    continue;
                drawThread(t, vmin, 0);
            }
            // Details are turned back on for the overlay drawing and the second pass.
            _hidedetails = false;

            // Enable dataflow for this paint.
            _dataflow.enable();

            if (_drawgc) {
                drawGC(0, 0);  
                drawGenerationEvents(0, 0);
            }

            drawUserEvents(0, 0);

            // NOW DRAW AGAIN
            for (int i = 0; i < threads.size(); i++) {
                JThread t = (JThread) threads.elementAt(i);
                long vmin = ((long) i) * treeWidth() + gcWidth();
                if ((vmin + treeWidth() <= g.visibleLeft()) ||
                    (vmin >= g.visibleRight()))
                    continue;
                drawThread(t, vmin, 0);
            }
            drawTimeMarks(0, 0);
            // Flushes the toolkit's pending graphics before the canvas is refreshed.
            Toolkit.getDefaultToolkit().sync();
            g.refresh();
            // The flag is cleared and waiters are woken only after a complete frame, so
            // getVisibleInvocations never gets a partly filled list.
            if (_desireVisibleInvocations) {
				_desireVisibleInvocations = false;
				synchronized (_visibleInvocationsCondVar) {
					_visibleInvocationsCondVar.notifyAll();
				}
			}
        }	// end, synchronized on _redrawMonitor
    }

    /**
     * Cell size in canvas units; all layout is built from it. Each depth level is 4 cells (80
     * units) wide: the left 3 cells hold the method line and argument/return baubles, and the last
     * cell holds the object bar and field baubles.
     */
    protected int cellHeight() {
        return 20;
    }

    protected int cellWidth() {
        return 20;
    }

    /**
     * Resets the state of every overlay model at the start of each frame.
     */
    void clearBookmarkModels() {
        Enumeration e = _bookmarkModels.elements();
        while (e.hasMoreElements()) {
            BookmarkModel m = (BookmarkModel) e.nextElement();
            m.resetState();
        }
    }

    Object createThreadZoomingMenu(){
        // Builds a radio-style group from checkboxes, where the item's index equals the strategy
        // byte. Choosing another item unchecks the old one through the array the listener
        // captures. Unchecking the current item checks it again, so exactly one stays checked.
        // Only _threadBurstZoomingStrategy changes here; it takes effect at the next zoomToBurst.
        int len = _threadBurstZoomingNames.length;
        final Object[] threadStrategyMenuItems = new Object[len];
        Object threadingMenu = _menuFactory.
                               createMenu(THREAD_ZOOMING_STRATEGIES_LABEL);
        for (int i = 0; i < len; i++) {
            final byte thisStrategy = (byte) i;
            boolean needChecked = thisStrategy == _threadBurstZoomingStrategy;
            final Object thisMenuItem = _menuFactory.
                                        createCheckboxMenuItem(
                                            _threadBurstZoomingNames[i],
                                            needChecked);
            threadStrategyMenuItems[i] = thisMenuItem;
            _menuFactory.add(threadingMenu, thisMenuItem);
            _menuFactory.addItemListener(
                thisMenuItem,
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (thisStrategy != 
                            _threadBurstZoomingStrategy) {
                            // uncheck the previously chosen strategy
                            Object turnOff = 
                               threadStrategyMenuItems[_threadBurstZoomingStrategy];
                            _menuFactory.setCheckboxState(turnOff, false);
                            _threadBurstZoomingStrategy = thisStrategy;
                        }
                        else {
                            // turn me back on...
                            _menuFactory.
                            setCheckboxState(thisMenuItem, true);
                        }
                    }
                });
        }
        return threadingMenu;
    }
    protected void detectLinearPatterns() {
        // Runs detection from the root of every shown thread; threads without a root are skipped.
        for (int i = 0; i < _threads.size(); i++) {
            JThread t = (JThread) _threads.elementAt(i);
            Invocation root = _treemodel.root(t);
            if (root != null)
                detectLinearPatterns(root);
        }
    }

    protected void detectLinearPatterns(Invocation callee) {
        // With more than two callees, the message sequence of the callees is fed to a
        // LinearPattern, and the pattern is stored when it finds repetition. Detection then
        // continues only into callees with repetition 1. For a run, the index skips the run's
        // other callees: with length 2 repeated 3 times at index 0, i becomes 0 + (2 * 3 - 1) = 5
        // and the loop goes on at 6. With two or fewer callees, every callee is searched
        // recursively.
        int n = callee.numberOfCallees();
		LinearPattern p = null;

        if (n > 2) {
            p = new LinearPattern();
            for (int i = 0; i < n; i++) {
                Invocation curr_c = callee.callee(i);
                p.add(curr_c.message());
            }
            p.compute();
            if (p.hasRepetition()) {
                _foldedInvocations.put(callee, p);
            }
	        for (int i = 0; i < n; i++) {
                Invocation curr_c = callee.callee(i);

		        int k = p.repetition(i);
		        if (k == 1) {
		            detectLinearPatterns(curr_c);
		        }
		        else {
	                int len = p.length(i);
			        if ((k != 0) && (len != 0)){
				        i = i + ((len * k) -1);
			        }
			        else 
				        System.err.println("linpattern impossible (fanout :" + n + ")");
		        }
            }
        } 
        else for (int i = 0; i < n; i++) {
            Invocation curr_c = callee.callee(i);
            detectLinearPatterns(curr_c);
        }
    }
    /**
     * The bauble wrappers differ only in which triangle shape they pass to drawBauble.
     */
    void drawArgumentBauble(double x, double y, 
                            boolean valueKnown, boolean selected,
                            boolean filled, Color c) {
        drawBauble(x, y, ARGUMENT_BAUBLE, valueKnown, selected, filled, c);
    }

    /**
     * A known value always gets a yellow background or halo; c colours the triangle itself.
     */
    void drawBauble(double x, double y, byte type,
                    boolean valueKnown, boolean selected, boolean filled,
                    Color c) {
        Color valueKnownColor = Color.yellow;
        drawHighlightedBauble(x, y, valueKnownColor, c,
                              type, valueKnown, selected, filled);
    }

    /**
     * On a box wider than 20 pixels the flag goes a quarter of the way in; on a narrower box it
     * goes to the middle. Example: width 80 at xscale 0.5 is 40 pixels, so the flag is at x + 20.
     */
    void drawBookmark(double x, double y, double width, double height, Bookmark b) {
        JCanvas g = jcanvas();
        boolean wideEnough = (g.xscale()*width) > 20;
        if (wideEnough)
            g.drawBookmark(x + (width/4), y, b.getLabel(), b.getColor());
        else
            g.drawBookmark(x + (width/2), y, b.getLabel(), b.getColor());
    }

    /**
     * Each visible model that has a bookmark for the invocation draws one flag, and each flag
     * moves width/8 to the right so that several flags stay readable side by side.
     */
    void drawBookmarksForInvocation(Invocation in, 
                                    double x, double y,
                                    double width, double height) {
        Enumeration e = _bookmarkModels.elements();
        while (e.hasMoreElements()) {
            BookmarkModel m = (BookmarkModel) e.nextElement();
            if (m.isVisible()) {
                Bookmark b = m.getBookmark(in);
                if (b != null) {
                    drawBookmark(x, y, width, height, b);
                    // Stack bookmarks from L-to-R
                    x += width/8;
                }
            }
        }
    }

    /**
     * Empty and filled variants differ only in the fill flag. Micro bars are the right-quarter
     * object bars of wide boxes; macro bars are the wide bars of narrow boxes, and they never get
     * an object halo or outline.
     */
    void drawEmptyMacroLevelInvocationObjectBar(Invocation in, double x, 
                                                double y, double width, double height,
                                                Color c) {
       drawMacroLevelInvocationObjectBar(in, x, y, width, height, c, false);
    }

    void drawEmptyMicroLevelInvocationObjectBar(Invocation in, double x, 
                                                double y, double width, double height,
                                                Color c) {
       drawMicroLevelInvocationObjectBar(in, x, y, width, height, c, false);
    }
    void drawFieldAtEnterBauble(double x, double y, 
                                boolean valueKnown, boolean selected,
                                boolean filled, Color c) {
        drawBauble(x, y, FIELD_AT_ENTER_BAUBLE,
                   valueKnown, selected, filled, c);
    }

    void drawFieldAtExitBauble(double x, double y, 
                               boolean valueKnown, boolean selected,
                               boolean filled, Color c) {
        drawBauble(x, y, FIELD_AT_EXIT_BAUBLE, 
                   valueKnown, selected, filled, c);
    }

    void drawFieldBaubles(Invocation in, double x, double y, 
                          double width, double height, boolean filledBoxes) {
        double areaForFields = width/4;
        int numberOfFieldBaublesPerRow = fieldBaublesPerRow(areaForFields);
        int rows = fieldBaubleRows(in, numberOfFieldBaublesPerRow);
        double baubleYOffset = getObjectBaubleYOffset();
        double cellLeadIn = getObjectBaubleXOffset(areaForFields, 
                                                   numberOfFieldBaublesPerRow);
        if (numberOfFieldBaublesPerRow <= 0) return;
        if (height <= (baubleYOffset + getBaubleHeight()*rows)) return;

        TupleValue fieldAtEnterValues = in.fieldValuesAtEnter();
        TupleValue fieldAtExitValues = in.fieldValuesAtExit();

        // Enter and exit tuples of different sizes cannot be matched index by index. A diagnostic
        // is printed and no field bauble is drawn for this invocation.
        if (fieldAtEnterValues != null && fieldAtExitValues != null &&
            fieldAtEnterValues.numElements() != 
                                     fieldAtExitValues.numElements()) {
            // whine a bit...
            System.err.println("ODD!!! for invocation: "+in+", "+
                               fieldAtEnterValues.numElements()+"!="+
                               fieldAtExitValues.numElements()+" expected "+
                               in.object().numFieldsIncludingInherited());
            return;
        }
        int i = 0;
        double baubleTopY = y + baubleYOffset;
        for (int j = 0; j < rows; j++) {
            double baubleLeftX = x + (3*width/4) + cellLeadIn;
            // hidden fields still consume an index but no space
            for (int k = 0; 
                 k < numberOfFieldBaublesPerRow &&
                 i < in.object().numFieldsIncludingInherited();
                 k++, i++) {
                JField currentField = in.object().
                                      getFieldIncludingInherited(i);
                if (!showThisField(currentField)) continue;
                boolean changed = false;
                boolean selected = false;
                boolean valueKnown = false;
                Color bauleColor = DEFAULT_BAUBLE_COLOR;
                JObject atEnterObject = null;
                JObject atExitObject = null;
                // A bauble counts as known when either tuple exists. When the exit value exists,
                // its object decides the colour and the selection, replacing what the enter value
                // gave. A change is recorded only when an enter value exists and does not equal
                // the exit value.
                if (fieldAtEnterValues != null || 
                    fieldAtExitValues != null) {
                    Value val1 = null;
                    valueKnown = true;
                                        
                    if (fieldAtEnterValues != null){
                        val1 = fieldAtEnterValues.value(i);
                        if (fieldAtEnterValues.value(i).isJObject()){
                            // color bauble by object class
                            atEnterObject = ((JObjectValue) val1).getJObject();
                            selected = _selectionmodel.
                                           contains(atEnterObject);
                            bauleColor = objectColor(atEnterObject);
                        }
                        else bauleColor = NONOBJECT_BAUBLE_COLOR;
                    }
                        if (fieldAtExitValues != null){
                            Value val2 = fieldAtExitValues.value(i);
                        if (fieldAtExitValues.value(i).isJObject()){
                            atExitObject = ((JObjectValue) val2).getJObject();
                            selected = _selectionmodel.
                                           contains(atExitObject);
                            bauleColor = objectColor(atExitObject);
                        }
                        else bauleColor = NONOBJECT_BAUBLE_COLOR;
                        if ((val1 != null) && !val1.equals(val2)){
                            changed = true;
                        }
                    }
                }
                // A changed field draws the up triangle and records a STORED_INTO_FIELD flow for
                // the exit object. Otherwise the down triangle is drawn with a FIELD flow for the
                // enter object, which stays null when only exit values exist, so no flow is drawn
                // then.
                if (changed) {
                    drawFieldAtExitBauble(baubleLeftX, baubleTopY,
                                          valueKnown, selected,
                                          filledBoxes, bauleColor);
                    if (_dataflow.followingThisObject(atExitObject)) {
                        _dataflow.showFlow(baubleLeftX, baubleTopY,
                                           STORED_INTO_FIELD);
                    }
                }
                else {
                    drawFieldAtEnterBauble(baubleLeftX, baubleTopY, 
                                           valueKnown, selected,
                                           filledBoxes, bauleColor);

                    if (_dataflow.followingThisObject(atEnterObject)) {
                        _dataflow.showFlow(baubleLeftX, baubleTopY, FIELD);
                    }
                }
                baubleLeftX += getBaubleWidth();
            }
            baubleTopY += getBaubleHeight();
        }
    }

    void drawFilledMacroLevelInvocationObjectBar(Invocation in, double x, 
                                                 double y, double width, double height,
                                                 Color c) {
       drawMacroLevelInvocationObjectBar(in, x, y, width, height, c, true);
    }

    void drawFilledMicroLevelInvocationObjectBar(Invocation in, double x, 
                                                 double y, double width, double height,
                                                 Color c) {
       drawMicroLevelInvocationObjectBar(in, x, y, width, height, c, true);
    }

    protected void drawGC(int x, int y) {
        // Returns early when a newer paint is pending, there is no canvas, or the column is left
        // of the view. It draws one grey band per start/stop pair, pairing by index and using the
        // smaller of the two counts, so an unmatched start draws no band. It then draws one bar
        // per collected object at its collection time, in model order, and stops at the first
        // object below the visible bottom.
        JCanvas g = jcanvas();
        if (isDirty() || g == null || x+gcWidth()<g.visibleLeft()) return;
        int GCsUsedToDraw;
        int numberOfGcStarts = _gcmodel.numberOfGcStarts();
        int numberOfGcStops = _gcmodel.numberOfGcStops();
        
        GCsUsedToDraw = (Math.min(numberOfGcStarts, numberOfGcStops));
		
        for(int i=0 ; i < GCsUsedToDraw ; i++){
            double GCstart = (_gcmodel.GcStartTime(i) * timescale) + titleMargin();
            double GCstop = (_gcmodel.GcStopTime(i) * timescale) + titleMargin();
            g.fill3DRect(x, y + GCstart, cellWidth()*8, GCstop - GCstart, Color.lightGray);
        }
        
        // Font size divided by the vertical scale gives the text height in canvas units.
        double fontHeight = (double)g.getFont().getSize() / g.yscale();		
        int nr_objects = _gcmodel.numberOfObjects();
        JObject o;
        double ypolled;
        double lastypolled = 0.0;
        Color c;
        final double y_scale = g.yscale();
		
		_canvasVisibleBottom = g.visibleBottom();
		_canvasVisibleTop = g.visibleTop();
		
        for (int i=0 ; i<nr_objects ; i++) { // iterate over collected Objects
            o = _gcmodel.object(i); 
            ypolled = o.collectionTime() * timescale + titleMargin();
            if (isDirty()) return; // skip drawing if picture caught up by fast user
            if (ypolled>_canvasVisibleBottom) break;
			if (ypolled<_canvasVisibleTop) continue;
            // The yellow highlight of a selected object is drawn before the one-pixel thinning
            // below, so a selected object stays visible even when its own bar is skipped.
            if (_selectionmodel.contains(o)) {
                g.fill3DRect(x, y + ypolled, gcWidth(), cellHeight() * 2, 
                             Color.yellow);
            }
            // skip objects less than a pixel below the last one drawn
            if (((ypolled - lastypolled) * y_scale) < 1) {
                continue;
            }
            lastypolled = ypolled;
            c = objectColor(o);
            g.fillRect(x, y + ypolled, cellWidth() * 5, cellHeight() * 2, c);
        }
        g.fillRect(x, g.visibleTop(), gcWidth(), fontHeight, Color.lightGray);
        g.drawString("GC", x, g.visibleTop()+fontHeight, Color.blue);    
    }

    protected void drawGenerationEvents(int x, int y) {
				// Writes "generation i" at each generation's timestamp without visible-range
				// culling, returning early if a newer paint is pending.
				JCanvas g = jcanvas();
				if (isDirty() || g == null) return;
				int nr_generations = _generationmodel.numberOfGenerations();
				long ts;
				double ypolled;

				for (int i=0 ; i<nr_generations ; i++) {
      		ts = _generationmodel.timestamp(i);
      		ypolled = ts * timescale + titleMargin();
      		if (isDirty()) return; // skip drawing if picture caught up by fast user
      		g.drawString("generation " + i, x, y + ypolled, Color.blue);
				}
    }

    void drawHalo(double x, double y, double width, double height, int haloSize) {
        // haloSize is run through normX and normY as a length (the difference from 0), and the
        // rectangle grows by that amount on every side.
        double scaledHaloSizeX = jcanvas().normX(haloSize) - jcanvas().normX(0);
        double scaledHaloSizeY = jcanvas().normY(haloSize) - jcanvas().normY(0);
        jcanvas().fill3DRect(x - scaledHaloSizeX, 
                             y - scaledHaloSizeY,
                             width + 2*scaledHaloSizeX, 
                             height + 2*scaledHaloSizeY, 
                             Color.yellow);
    }

    void drawHighlightedBauble(double x, double y, 
                               Color valueKnownColor, Color c,
                               byte type,
                               boolean valueKnown, boolean selected, 
                               boolean filled) {
        // A known value gets a yellow background, or a yellow halo when it is selected. The
        // triangle and its outline are drawn only for selected baubles, shrunk to 85% and inset
        // 7.5%, with a white outline on black fill and a black outline otherwise. An unselected
        // bauble therefore shows only its background, and an unknown, unselected one draws
        // nothing.
        JCanvas g = jcanvas();
        if (valueKnown) {
                if (selected && _selectionShowHalos) {
                    drawHalo(x, y, getBaubleWidth(),
                             getBaubleHeight(),
                             2);
                } else {
                    g.fill3DRect(x, y, 
                        getBaubleWidth(), getBaubleHeight(), 
                        valueKnownColor);
                }
        }
        if (selected) {
            g.drawOrFillTriangle(x + getBaubleWidth()*0.075,
                                 y + getBaubleHeight()*0.075, 
                                 getBaubleWidth()*0.85,
                                 getBaubleHeight()*0.85,
                                 type, c, filled);
            Color enclosingColor = Color.black;
            if (c == Color.black) {
                enclosingColor = Color.white;
            }
            g.drawTriangle( x + getBaubleWidth()*0.075,
                            y + getBaubleHeight()*0.075,
                            getBaubleWidth()*0.85,
                            getBaubleHeight()*0.85,
                            type, enclosingColor);
        }
    }


    /**
     * Draws the invocation with its value baubles.
     */
    void drawInvocation(Invocation in, double x, double y, double width, 
                        double height, boolean drawText){
        drawInvocation(in, x, y, width, height, drawText, false);
    }

    void drawInvocation(Invocation in, double x, double y, double width, 
            double height, boolean drawText, boolean suppressValueBaubles) {

        // Paints one invocation box. It adds halos for a selected message or invocation, the
        // method name, and either a method line over the left three quarters with an object bar in
        // the last quarter (when wider than 20 pixels) or a single wide object bar over the right
        // three quarters. It then adds the dataflow mark and, unless suppressed, the argument,
        // return and field baubles.
        JCanvas g = jcanvas();
        if (g == null) return;
        JObject o = in.object();
        Color oc = objectColor(in);
        Color mc = methodColor(in);
        double xscale = g.xscale();
        double fontHeight = (double)g.getFont().getSize() / 
                            g.yscale();

        // Halos appear only on boxes more than 8 pixels tall and 20 pixels wide. A selected
        // message halos only the label row; a selected invocation halos the whole left three
        // quarters.
        if ((g.yscale() * height) > 8 && 
            (xscale*width) > 20) {
            if (_selectionmodel.contains(in.message())) {
                // draw halo around method hex label
                drawHalo(x, y, (3*width)/4, fontHeight, 3);
            } else if (_selectionmodel.contains((StdInvocation) in)) {
                drawHalo(x, y, (3*width)/4, height, 3);
            }
        }

        // draw text string on a single line
        if (drawText && xscale > 0.5 && !_hidedetails) {
            String note;
            if (_shortnames) 
                note = in.message().name();
            else 
                note = in.message().toString();
            int maxlength = (int) ((width*xscale)/5);
            if (note.length()>maxlength) {
                note = note.substring(0, maxlength);
            }
            g.drawString(note,
                         x+getMethodBaubleXOffset(), y + fontHeight,
                         mc);
        }

		// Non-null only while getVisibleInvocations is waiting for a paint.
		if (_visibleInvocations != null) {
			_visibleInvocations.addElement(in);
		}

        // draw "coloured bars":
        // draw top bar (the 'classcolor' for the method)
        if (xscale * width>20) {
            g.drawLine(x, y, x + (3*width/4), y, mc);
            if (!_collectedempty) {
                drawFilledMicroLevelInvocationObjectBar(in, x + 3*width/4, y, 
                                                        width/4, height, oc);
            }
            else {
                // A positive collection time marks the object as collected, so its bar is drawn as
                // an outline.
                if (o.collectionTime()>0) {
                    drawEmptyMicroLevelInvocationObjectBar(in, x + 3*width/4,
                                                           y, 
                                                           width/4, height, 
                                                           oc);
                }
                else
                    drawFilledMicroLevelInvocationObjectBar(in, x + 3*width/4,
                                                            y, width/4, 
                                                            height, oc);
            }
        }
        else{
            drawFilledMacroLevelInvocationObjectBar(in, x + width/4, y, 
                                                    width*3/4, height, oc);
        }

        if (_dataflow.followingThisObject(in.object())) {
            _dataflow.showFlow(x + 3*width/4, y, INVOKED_OBJECT);
        }

        if (!suppressValueBaubles) {
            double bHeight = getBaubleHeight();

            boolean drawArgumentBauble = false;
            boolean drawReturnBauble = false;
            boolean drawFieldBaubles = false;
            int numberOfBaubleRows = 0;

            // One bauble row for arguments and one for the return value; field baubles sit in the
            // object bar and add no row.
            if (showingArgumentBaubles()) {
                if (in.message().numArguments() > 0) {
                    drawArgumentBauble = true;
                    ++numberOfBaubleRows;
                }
            }
            if (showingReturnBaubles()) {
                if (!in.message().returnsVoid()) {
                    drawReturnBauble = true;
                    ++numberOfBaubleRows;
                }
            }

            if (showingFieldBaubles()) {
                if (in.object().numFieldsIncludingInherited() > 0) {
                    drawFieldBaubles = true;
                }
            }
            
            // FILL if possible
            boolean fill = false, 
                    fillThreeBars = false;

            // draw arguments & return bauble if plenty of space!
            if ((xscale * width) > 20) {
                fillThreeBars = true;
                if ((height > ((bHeight * numberOfBaubleRows) +
                               (1.1*fontHeight)))
                    &&
                    ((3*width)/4 > 3*getBaubleWidth())) {
                        fill = true;
                        fillThreeBars = true;
                }
            }

            // Arguments go left to right from one unit inside the box, just under the label line.
            // A value is known unless it is UnknownValue's shared instance. When argValues() is
            // null, every bauble is unknown and keeps the default colour.
            if (drawArgumentBauble) {
                TupleValue args = in.argValues();
                int nr_args = in.message().numArguments();
                double argsX = x + getMethodBaubleXOffset();
                double boxYStart = y + (1.1*fontHeight);
                double boxXSpacing = getBaubleWidth();
                for (int i = 0; i < nr_args; i++) {
                    boolean valueKnown = false;
                    boolean selected = false;
                    Color bc = DEFAULT_BAUBLE_COLOR;
                    if (args != null) {
                        if (args.value(i) != UnknownValue.sharedInstance())
                            valueKnown = true;
                        if (args.value(i).isJObject()) {
                            // color bauble by value of java object
                            JObject argObject = 
                                    ((JObjectValue) args.value(i)).getJObject();
                            selected = 
                                     _selectionmodel.contains(argObject);
                            bc = objectColor(argObject);
                            if (_dataflow.followingThisObject(argObject)) {
                                _dataflow.showFlow(argsX, boxYStart, ARGUMENT);
                            }
                        }
                        else bc = NONOBJECT_BAUBLE_COLOR;
                    }
                    drawArgumentBauble(argsX, boxYStart,
                                       valueKnown, selected,
                                       fill, bc);
                    argsX += boxXSpacing;
                }
            }

            // The return row sits under the argument row when one is drawn. A null return value
            // means unknown.
            if (drawReturnBauble) {
                Value ret = in.returnValue();
                JObject retObject = null;
                boolean valueKnown = false;
                boolean selected = false;
                Color bc = DEFAULT_BAUBLE_COLOR;
                double boxXStart = x + getMethodBaubleXOffset();
                double boxYStart = y + 1.1*fontHeight + 
                                   (drawArgumentBauble ? bHeight : 0);
                if (ret != null) {
                    valueKnown = true;
                    if (ret.isJObject()) {
                        retObject = ((JObjectValue) ret).getJObject();
                        selected = _selectionmodel.contains(retObject);
                        bc = objectColor(retObject);
                        if (_dataflow.followingThisObject(retObject)) {
                            _dataflow.showFlow(boxXStart, boxYStart, RETURN);
                        }
                    }
                    else bc = NONOBJECT_BAUBLE_COLOR;
                }
                // In schematic dataflow mode, only a return bauble that holds the followed object
                // is drawn; otherwise it is always drawn.
                if (_dataflow.followingThisObject(retObject) ||
                    !_dataflow.drawingAsSchematic()) {
                    drawReturnBauble(boxXStart, boxYStart,
                                     valueKnown, selected,
                                     fill, bc);
                    }
            }

            // Draw Field Baubles if utilized
            if (drawFieldBaubles) 
                drawFieldBaubles(in, x, y, width, height, fillThreeBars);
        }


    }

    /**
     * Used for the members of folded runs, which are too small for value baubles.
     */
    void drawInvocationForceNoValueBaubles(Invocation in, double x, double y, 
    double width, double height, boolean drawText){
    	drawInvocation(in, x, y, width, height, drawText, true);
    }

    void drawInvocationObjectBar(Invocation in, double x, double y, 
                                 double width, double height, Color c, boolean fill, boolean macro) {
        // Only micro bars get a 6-pixel halo for a selected object and the optional outline. An
        // unfilled bar is drawn as an outline in the object colour.
        JCanvas g = jcanvas();
        if (g == null) return;
		if (!macro && _selectionmodel.contains(in.object())) {
			drawHalo(x, y, width,
				 height, 6);
		}
		if (fill) {
			g.fillRect(x, y, width, height, c);
			if (!macro && _drawBoxAroundInvocations) {
				g.drawRect(x, y, width, height, _boxAroundInvocationsColor);
			}
		} else {
			g.drawRect(x, y, width, height, c);
		}
	}

	void drawMacroLevelInvocationObjectBar(Invocation in, double x, 
                                           double y, double width, double height,
                                           Color c, boolean fill) {
		drawInvocationObjectBar(in, x, y, width, height, c, fill, true);
    }

    void drawMicroLevelInvocationObjectBar(Invocation in, double x, 
                                           double y, double width, double height,
                                           Color c, boolean fill) {
		drawInvocationObjectBar(in, x, y, width, height, c, fill, false);
    }

    void drawRepetition(Invocation callee, int depth, double x, double y, int i, LinearPattern p) {
        // Draws a folded run of callees starting at index i, using raw timestamps. It draws a grey
        // block in the callee column covering all k repetitions, an inner panel, one thin strip
        // per repetition, the first repetition's len callees stretched to fill the panel, and an
        // "X k" label. subtreeContains repeats this ratio and the height/20 offset to hit-test the
        // stretched members.
        JCanvas g = jcanvas();
        if (g==null) return;
        final double YSCALE = g.yscale();

        int fanout = p.repetition(i); 	//	(n of times repeated)
        int len = p.length(i);		//  (n inv per repetition)

        double begin = callee.callee(i).start() * timescale + y;
        double end = callee.callee(i + (fanout * len)-1).end() * timescale + y;

        // A last callee with a negative end (-1) ends before it begins, so its start is used as
        // the block's end instead.
        if (end < begin){
            end = callee.callee(i+ (fanout * len)-1).start() * timescale + y;
        }
        double c_height = end - begin;

        g.fill3DRect(x + ((4 * depth) + 4) * cellWidth(), begin, 
                     8* cellWidth(), c_height, LIGHTGRAY);


		g.fill3DRect(x + ((4 * depth) + 6) * cellWidth(), begin + (c_height /40.0), 
					5.5f *cellWidth(), c_height * (19/20.0f), Color.lightGray);

		// too small to draw the rest
		if ((c_height * YSCALE) < 5) return;

		// draw left part of C
		g.drawLine(x + ((4 * depth) + 5) * cellWidth() + 5, begin, x + ((4 * depth) + 6) * cellWidth(), 
			   begin + (c_height /40.0), Color.lightGray);		

		// draw right part of C
		double localend;
		localend = callee.callee(i + len - 1).end() * timescale + y;

		if (localend < begin) localend = begin;	// skip protect begin > end

		g.drawLine(x + ((4 * depth) + 5) * cellWidth() + 5, localend, x + ((4 * depth) + 6) * cellWidth(), 
			   begin + (c_height * (39/40.0f)), Color.lightGray);		

        // The per-repetition strips are drawn only for runs of fewer than 1000 repetitions, which
        // bounds the work on long runs.
        if (fanout < 1000)
            for (int k = 0; k < fanout; k++) {

                double repStart = callee.callee(i + 0 + (k * len)).start() * timescale + y;
                double repHeight = callee.callee((i + (k * len))+ len-1 ).end() * timescale + y - repStart;

                if (repHeight < 0) repHeight = 0;
                g.fill3DRect(x + (((4 * depth) + 4) * cellWidth()+ 5),
                        repStart, cellWidth(), repHeight, LIGHTGRAY);
            }
		localend = callee.callee(i + len - 1).end() * timescale + y - begin;
		if (localend < 0) localend = 0;

		// The first repetition is stretched to 90% of the block. Example: a 300-unit block with a
		// first repetition of 100 gives ratio 2.7, so it is drawn 270 units tall, starting 15
		// units (block / 20) below the block top.
		double ratio = 1;
		if (localend > 0) ratio = ((end-begin)/localend)* (9/10.0f);
 
		for (int k = 0; k < len; k++) {
			Invocation curr_c = callee.callee(i + k);
			double compress_start = curr_c.start() * timescale + y; 
			double compress_end = curr_c.end() * timescale + y - compress_start;
			drawInvocationForceNoValueBaubles(curr_c, x + (((4 * depth) + 7)
				 * cellWidth()), begin +  ((compress_start - begin) * ratio) + (c_height/20.0), 
				 cellWidth()*4, (compress_end * ratio), true);
		}

		g.drawString(" X "+Integer.toString(fanout),
            x + ((4 * depth) + 6) * cellWidth(),
            begin + (c_height *(97/100.0f)), Color.black);
	}

    void drawReturnBauble(double x, double y, 
                          boolean valueKnown, boolean selected,
                          boolean filled, Color c){
        drawBauble(x, y, RETURN_BAUBLE, valueKnown, selected, filled, c);
    }

    protected void drawThread(JThread t, long x, long y) {
        // Draws one thread column: a separator line, cached visible bounds, an emptied depth
        // buffer, the tree drawn from the root one title margin down, a flush of the pending
        // boxes, and finally the header with the thread name, in yellow when the thread is
        // selected. The dataflow chain restarts per column so no arrow joins two threads.
        JCanvas g = jcanvas();
        if (g == null) return;
        _dataflow.resetForRedraw();

        double fontHeight = (double) g.getFont().getSize() / 
                            g.yscale();

        // draw separator vertical line
        g.drawLine(x, g.visibleTop(), x, g.visibleBottom(), Color.black);

        _canvasVisibleBottom = g.visibleBottom();
        _canvasVisibleTop = g.visibleTop();
        _canvasVisibleLeft = g.visibleLeft();
        _canvasVisibleRight = g.visibleRight();
        initDrawArray();
        drawTree(_treemodel.root(t), 0, x, y + titleMargin());
        flushDrawArray();

        boolean selected = _selectionmodel.contains(t);
        g.fillRect(x, g.visibleTop(), treeWidth(), fontHeight, 
                   selected ? Color.yellow : Color.lightGray);
        g.drawString(t.toString(), x, g.visibleTop() + fontHeight, Color.blue);
    }

    protected void drawTimeMarks(long x, long y) {
        // Draws 2 * NRLABELS labels down the right edge. cones is the visible time span divided by
        // NRLABELS. The spacing is that number rounded up to a power of ten and halved, but never
        // less than two font heights. Example: cones 700 gives 1000, then 500, so labels fall
        // every 500 timestamp units (50 canvas units).
        JCanvas g = jcanvas();
        if (isDirty() || g == null) return;
        double visibleRight = g.visibleRight();
        long startPoint = (long) Math.max(0, 
                                         (g.visibleTop() - titleMargin())/timescale);
        long cones = (long) (g.visibleHeight()/ timescale) / NRLABELS;

        double fontHeight = (double)g.getFont().getSize()/g.yscale();

        double timeDrawWidth;
        long nanoseconds = 
              _transceiver.traceVersionConvertToNanoseconds(
                  2 * NRLABELS * cones);
        // The label width is taken from a sample string in the unit that the full span of 2 *
        // NRLABELS * cones (converted to nanoseconds) will print in, so labels line up against the
        // right edge.
        if (_transceiver.traceVersionSupportsRealTimestamps()) {
            if (nanoseconds < 1000)
                timeDrawWidth = g.getFontMetrics().
                                    stringWidth("mmm,mmm,mmm,mmm.mm nsec") /
                                    g.xscale();
            else if (nanoseconds < 1000000)
                timeDrawWidth =  g.getFontMetrics().
                                    stringWidth("mmm,mmm,mmm.mm usec") / 
                                    g.xscale();
            else if (nanoseconds < 1000000000)
                timeDrawWidth =  g.getFontMetrics().
                                    stringWidth("mmm,mmm.mm msec") / 
                                    g.xscale();
            else
                timeDrawWidth =  g.getFontMetrics().
                                    stringWidth("m,mmm.m sec") / 
                                    g.xscale();
        }
        else
            timeDrawWidth = // rough guess on ~70 pixels width
                (double) 70 / g.xscale();
        
        double labelX = visibleRight - timeDrawWidth;
        // With cones of 1 or less, no labels are drawn, only the "(time)" header.
        if (cones>1) {
            // power of 10 - depending on twiddle factor
            long tmp = (long) Math.pow(10, (int) Math.ceil(Math.log(cones) / 
                                                Math.log(10)));
            // how many ticks in a cone (jump)
            long tmpcones = tmp / 2;
            long fontOnlyCones = (long) ((2.0*fontHeight)/timescale);
            if (fontOnlyCones >  tmpcones)
                tmpcones = fontOnlyCones;

            // Long division rounds the visible start down to a multiple of the spacing: start 1234
            // with spacing 500 gives a first label at 1000.
            long nanotimer = tmpcones * (long)Math.floor(startPoint / tmpcones) + 0 * tmpcones;
            double labelY = (nanotimer  * timescale) + titleMargin();
            for (int i = 0; i < 2*NRLABELS; i++) {
                String stringTime;
                // Every label uses the unit chosen from the whole span, not from its own value, so
                // all labels share one unit.
                if (_transceiver.traceVersionSupportsRealTimestamps()) {
                    stringTime = makeTimeStringFromTimestamp(" ", 
                        nanoseconds, nanotimer);
                }
                else {
                    stringTime = Long.toString(nanotimer);
                }
                // clear the background behind the label
                g.fillRect(x + labelX, y + labelY - fontHeight, 
                             500, fontHeight, Color.white);

                g.drawString(stringTime, x + labelX, 
                             y + labelY, Color.gray);
                labelY += (tmpcones * timescale);
                nanotimer += tmpcones;
            }
        }
        g.fillRect(x + labelX, g.visibleTop(), 500, fontHeight, 
                   Color.lightGray);
        g.drawString("(time)", x + labelX, g.visibleTop() + 
                     fontHeight, Color.blue);
    }

    /**
     * Draws the tree starting with no time correction.
     */
    protected void drawTree(Invocation callee, int depth, 
                            long x, long y) {
        drawTree(0,callee,depth,x,y);
    }

    protected void drawTree(long timeCorrection, Invocation callee, int depth, 
                            long x, long y) {
        // Lays out an invocation at column x + depth * 80 from its (possibly corrected) times. It
        // skips it when off screen, and in the first pass when it is under 10 pixels tall; either
        // way its callees are not visited. It highlights selected rows, queues the box through
        // push, and goes on to the callees only if the next depth column starts left of the
        // visible right edge. Folded runs are drawn by drawRepetition in the detailed pass only.
        JCanvas g = jcanvas();
		// Don't bother drawing it if there isn't anything to draw into!
        if (callee == null || isDirty() || g == null) return; 

		long myTracingOverhead = 0;
		long totalTracingOverhead = 0;
		long begin = callee.start();
		long end = callee.end();
		boolean invocationDoesNotNeedRedrawing = false;
		if (end < 0) end = _maxtime;

		long timeCorrectionForTree = 0;
		if (this.includeOverheadCompensation()) {
			myTracingOverhead = ((StdInvocation)callee).getMyTracingOverhead();
			totalTracingOverhead = ((StdInvocation)callee).getTotalTracingOverhead();
			timeCorrectionForTree = timeCorrection + myTracingOverhead;

			begin = begin - timeCorrection;
			end = end - timeCorrection - totalTracingOverhead;
		}

		// Off-screen tests use the corrected times. A skipped invocation draws nothing and its
		// callees are not visited.
		if ((y + begin*timescale > _canvasVisibleBottom) || // callee starts after the bottom of the screen
			(y + end*timescale < _canvasVisibleTop)) { // callee ends before the top of the screen
			invocationDoesNotNeedRedrawing = true;
		}

		if (!invocationDoesNotNeedRedrawing) {
			// Raising _maxdepth here feeds treeWidth, so columns can widen after a paint that
			// reaches deeper levels.
			if(depth> _maxdepth) _maxdepth = depth;

			double height = (end - begin) * timescale;

			if (_hidedetails) {
				if ((g.yscale() * height) < 10) {
					return;
				}
			}
			// first draw this node (s so "whiteness" doesn't mask)
			if (_selectionmodel.contains(callee.message()) ||
				_selectionmodel.contains((StdInvocation) callee)) {
				// redraw entire timestamp "bar line"
				g.fill3DRect(x + (4 * depth * cellWidth()),
					y + begin * timescale, 
					treeWidth() - (4 * depth * cellWidth()), height, 
					Color.yellow);
			} else if (_selectionmodel.contains(callee.object())) {
				// A selected object highlights from the object bar (3 cells into this depth, minus
				// 5) to the column's right edge.
				g.fill3DRect(x + ((4 * depth) + 3) * cellWidth()-5,
					y + begin * timescale, 
					treeWidth() - ((4 * depth) + 3) * cellWidth() + 5, height, 
					Color.yellow);
			}
			double signwidth =  cellWidth() * 4;
			double min_x = x + (depth * signwidth);
			double mymax_x = min_x + signwidth;
			double min_y = y + begin * timescale;
			double l = min_y + height;
			
			// Depths that fit the buffer are queued so that tiny neighbours at the same depth can
			// merge; deeper ones are drawn at once with text.
			if(depth<MAXINV) {
				push(depth, callee, min_x, min_y, signwidth, height);
			} else {
				drawInvocation(callee, min_x, min_y, signwidth, height, true);
			}

			// Callees are drawn only when their depth column starts left of the visible right
			// edge.
			if( (x + (depth + 1) * cellWidth() * 4) < _canvasVisibleRight){
				// draw children recursively
				int n = callee.numberOfCallees();

				// Correct for time which may be too "narrowly" attributed to our callee
				if ((this.includeOverheadCompensation()) && (n >= 1)) {
						long calleeStart = callee.callee(0).start() - timeCorrectionForTree;

						// Don't fall off of the beginning!
						if ((calleeStart != 0) && (calleeStart < begin)) {
							timeCorrectionForTree -= (begin - calleeStart);
						}
				}

				LinearPattern p = linearPattern(callee);

				for (int i = 0; i < n; i++) {
				
					Invocation curr_c = callee.callee(i);

					int k = -1;
					if (p != null) k = p.repetition(i);

						
					// A callee outside any pattern, or with repetition 1, is drawn normally.
					// Callees inside a run are left to drawRepetition, and in the first pass they
					// are not drawn at all.
					if (p == null || k == 1) {

						// skip invocation if we've gone off visible area already.
						if (y + (callee.callee(i).start() - timeCorrectionForTree) * timescale > _canvasVisibleBottom)
							return;

						long curr_c_end = curr_c.end();
						if (curr_c_end < 0) curr_c_end = _maxtime;
						long cs_totalTracingOverhead = ((StdInvocation)curr_c).getTotalTracingOverhead();
						if (this.includeOverheadCompensation()) {
							curr_c_end = curr_c_end - timeCorrectionForTree - cs_totalTracingOverhead; 
						}
						
						// call is visibly: begins before bottom screen
						if (!((y+((curr_c_end * timescale))<_canvasVisibleTop) )) // ..and ends after the top of screen
							drawTree(timeCorrectionForTree, curr_c, depth + 1, x, y);

						// Adjust timeCorrection so that interceeding siblings know that there has been time taken
						// up by their prior sibling!
						if (this.includeOverheadCompensation()) {
							timeCorrectionForTree = timeCorrectionForTree + 
								cs_totalTracingOverhead + Slice.getInvokerBlamedJVMOverhead();
						}
					} else if (!_hidedetails) {
						int length = p.length(i);
						if ((k != 0) && (length !=0)){
							drawRepetition(callee, depth, x, y, i, p);
							// Skips the run's remaining callees, which drawRepetition has already
							// shown.
							i = i + ((length * k) -1);
						}
						else {
							System.err.println("linpattern impossible (fanout :" + n + ")");
							_transceiver.printControlStream("linpattern impossible (fanout :" + n + ")" + p);
						}
					}
				}		
			}
		}
    }

    protected void drawUserEvents(int x, int y) {
        // Writes each user event's text in red at its timestamp, skipping events above the view
        // and stopping at the first one below it.
        JCanvas g = jcanvas();
        int i;
        if (isDirty() || g == null) return;
        int nr_events = _usereventmodel.size();
        String s;
        long ts;
        double ypolled;

        for (i=0 ; i < nr_events ; i++) { 
            s = _usereventmodel.content(i);
            ts = _usereventmodel.timestamp(i);
            ypolled = (ts * timescale) + (double) titleMargin();
            if (isDirty()) return; // skip drawing if picture caught up by fast user
            if (ypolled>g.visibleBottom()) break;
            if (ypolled<g.visibleTop()) continue;
            g.drawString(s, x, y + ypolled, Color.red);
        }
    }

    /**
     * These helpers recompute drawInvocation's layout from an invocation's raw times, for
     * hit-testing mouse positions.
     */
    double getArgumentsBaubleBottomY(double topBaubleY) {
        return topBaubleY + getBaubleHeight();
    }

    /**
     * Matches drawInvocation: the argument row starts 1.1 font heights below the bar top.
     */
    double getArgumentsBaubleTopY(Invocation in) {
        double objectBarTopY = getObjectBarTopY(in);
        JCanvas g = jcanvas();
        double fontHeight = (double) g.getFont().getSize()/
                            g.yscale();
        return objectBarTopY + 1.1*fontHeight;
    }

    /**
     * Left edge of argument bauble argNumber: column left plus one unit, plus one bauble width per
     * earlier argument.
     */
    double getArgumentValuePositionX(double positionToLeft, int argNumber) {
        return getMethodBaubleXOffset() + + positionToLeft + 
               (argNumber*getBaubleWidth());
    }

    /**
     * Rows needed for all inherited fields, rounded up: 10 fields at 4 per row give 3 rows.
     * Returns 0 when no bauble fits, which also avoids dividing by zero.
     */
    int fieldBaubleRows(Invocation in, int numberOfFieldBaublesPerRow) {
        int rows = 0;
        if (numberOfFieldBaublesPerRow == 0) return 0;
        rows += Math.ceil((double) in.object().numFieldsIncludingInherited() /
      		numberOfFieldBaublesPerRow);
        return rows;
    }

    /**
     * How many whole baubles fit across the area; 0 when the area is narrower than one bauble.
     */
    int fieldBaublesPerRow(double areaAvailable) {
        return (int) Math.floor(areaAvailable / getBaubleWidth());
    }

    /**
     * Draws whatever each depth still holds after a tree has been walked, with text.
     */
    protected void flushDrawArray() {
        for (int i = 0; i < MAXINV; i++) {
            if (_drawArray[i] != null) {
                drawInvocation(_drawArray[i], _x[i], _y[i], _w[i], _h[i], true);
            }
        }
    }

    /**
     * Status-line text "type = value" for one argument, with UnknownValue when argument values
     * were not traced.
     */
    String formArgumentMessage(int argNumber, Invocation in) {
        TupleValue args = in.argValues();
        String argString = in.message().argType(argNumber) + " = ";
        if (args!= null) {
            argString += args.value(argNumber);
        } else {
            argString += UnknownValue.sharedInstance();
        }
        return argString;
    }

    /**
     * Turns the selection into invocations and shows just the distinct threads they run on; the
     * Hashtable removes duplicates. Query failures leave the thread list as it was.
     */
    void fuzzyZoomAroundSelectedInvocations(Transformation t) {
        DataSet threadFocus;
        try {
            threadFocus = 
              Torrerio.selectionModel().castOrTransform(
                _workspace.base(), InvocationDataAdapter.type(), t);
            Hashtable usefulThreads = new Hashtable();
            for (int i = 0; i < threadFocus.getRowCount(); i++) {
                StdInvocation si = (StdInvocation) threadFocus.getObject(i);
                usefulThreads.put(si.thread(), si.thread());
            }
            loadThreads(usefulThreads.elements(), true);
            resetArea();
        } catch (QueryEvaluationException e) {
            // ignored
        }
    }

    // DYNAMIC defaults (resolved as appropriate, runtime)
    double getBaubleWidth(){
        // Half a cell width measured through normX as a length, so the bauble size follows the
        // canvas's normX mapping rather than the model scale.
        double normalizedX1 = jcanvas().normX(cellWidth()/2);
        double normalizedX0 = jcanvas().normX(0);
        return normalizedX1 - normalizedX0;
    }

    double getBaubleHeight(){
        double normalizedY1 = jcanvas().normY(cellWidth()/2);
        double normalizedY0 = jcanvas().normY(0);
        return normalizedY1 - normalizedY0;

    }

    /**
     * The GC column takes 300 canvas units at the left while shown; every thread column offset and
     * hit test subtracts this.
     */
    protected int gcWidth(){
        if(_drawgc) return 300;
        else return 0;
    }

    public InvocationColoringStrategy getInvocationColoringStrategy() {
        return _invocationColoringStrategy;
    }

    /**
     * Counts bauble rows the way drawInvocation does, so hit tests can use the same "tall enough"
     * check.
     */
    int getMethodBaubleLinesNeeded(Invocation in) {
        int numberOfBaubleRows = 0;
        if (showingArgumentBaubles()) {
            if (in.message().numArguments() > 0) {
                numberOfBaubleRows++;
            }
        }
        if (showingReturnBaubles()) {
            if (!in.message().returnsVoid()) {
                numberOfBaubleRows++;
            }
        }
        return numberOfBaubleRows;
    }

    // INTERPOLATIVE METHODS

    double getMethodBaubleXOffset() {
        // One unit measured through normX; the inset of the argument and return baubles from the
        // box's left edge.
        return jcanvas().normX(1) - jcanvas().normX(0);
    }

    /**
     * Raw end time, with -1 replaced by _maxtime, turned into a y coordinate.
     */
    double getObjectBarBottomY(Invocation in) {
        long barLength = in.end();
        if (barLength == -1){
            barLength = _maxtime;
        }
        if (this.includeOverheadCompensation()) {
            // FINISH: Not sure what this should subtract;
        }
        return (timescale*(barLength)) + titleMargin();
    }

    double getObjectBarTopY(Invocation in) {
        long begin = in.start();
        if (this.includeOverheadCompensation()) {
                // FINISH: Not sure what this should subtract;
        }
        return (timescale*begin) + titleMargin();
    }

    /**
     * Centres the field rows in their area by halving the space left over. Example: area 20,
     * bauble width 5 and 3 per row give a lead-in of (20 - 15) / 2 = 2.5.
     */
    double getObjectBaubleXOffset(double areaForFields, 
                                  int numberOfFieldBaublesPerRow) {
        double baubleXIncrement = getBaubleWidth();
        return (areaForFields - (baubleXIncrement*numberOfFieldBaublesPerRow))/2;
    }

    /**
     * One unit measured through normY; the gap above the first row of field baubles.
     */
    double getObjectBaubleYOffset() {
        return jcanvas().normY(1) - jcanvas().normY(0);
    }

    double getReturnBaubleBottomY(double topBaubleY) {
        return topBaubleY + getBaubleHeight();
    }

    /**
     * The return row sits just below the argument row when the message takes arguments, and in the
     * argument row's place when it takes none.
     */
    double getReturnBaubleTopY(Invocation in) {
        if (in.message().numArguments() == 0)
           return getArgumentsBaubleTopY(in); 
        else
           return getArgumentsBaubleBottomY(getArgumentsBaubleTopY(in));
    }

    double getReturnValuePositionX(double positionToLeft) {
        return getMethodBaubleXOffset() + + positionToLeft;
    }

	/**
	 * Null except between a getVisibleInvocations request and the end of the paint that serves it.
	 */
	Vector _visibleInvocations = null;
    /**
     * Sets the request flag, marks the view dirty and waits on the condition object until bgRedraw
     * clears the flag after a full frame. It then hands back the list and clears the field.
     * Interrupts are swallowed and the wait goes on, so it must not run on the thread that has to
     * call bgRedraw.
     */
    public Vector getVisibleInvocations() {
		_desireVisibleInvocations = true;
		redraw();
		synchronized (_visibleInvocationsCondVar) {
			while (_desireVisibleInvocations) {
				try {
					_visibleInvocationsCondVar.wait();
				}
				catch (InterruptedException e) {
					// keep waiting for the redraw to finish
					continue;
				}
			}
		}
		Vector result = _visibleInvocations;
		_visibleInvocations = null;
		return result;
	}
	
    /**
     * Added and removed bookmarks trigger a redraw. A subscribe request is answered by publishing
     * this view's invocation bookmark model. interestedIn lets through only events for that model
     * and subscribe requests.
     */
    public void handle(BookmarkEvent e) {
        if (e.isAddEvent() || e.isRemoveEvent()) {
            redraw();
        } else if (e.isSubscribeEvent()) {
            new BookmarkEvent(
                                BookmarkEvent.PUBLISH_BOOKMARK_MODEL, 
                                _invocationBookmarks).deliver();
        }
    }

    /**
     * Re-locks the dataflow target to the new selection before the redraw.
     */
    public void handle(SelectionEvent e) {
        _dataflow.lockToSelectedObject();
        redraw();
    }

    public void handle(UpdateEvent e) {
        redraw();
    }

    public void handle(WorkspaceChangeEvent e) {
        redraw();
    }

    /**
     * Also refreshes _maxtime. Example: a latest timestamp of 100000 gives 10000 + 40 + 10 * 20 =
     * 10240 canvas units.
     */
    public double height() {
        _maxtime = TreeModel.latest();
        return  _maxtime * timescale + titleMargin()+ NRLABELS*cellHeight();
    }

    protected void initDrawArray() {
        for (int i = 0; i < MAXINV; i++) {
            _x[i] = _y[i] = _w[i] = _h[i] = 0;
            _drawArray[i] = null;
        }
    }

    protected void initMappings() {
    }

    /**
     * Each model is looked up by its class name string.
     */
    private void initModels() {
        _treemodel = (TreeModel) findModel("torrerio.models.TreeModel");
        _gcmodel = (GcModel) findModel("torrerio.models.GcModel");
        _selectionmodel = (SelectionModel) findModel("torrerio.models.SelectionModel");
        _usereventmodel = (UserEventModel) findModel("torrerio.models.UserEventModel");
        _generationmodel = (GenerationModel) findModel("torrerio.models.GenerationModel");
        _transceiver = (Transceiver) findModel("torrerio.trace.Transceiver");
    }

    public boolean interestedIn(BookmarkEvent e) {
        return ((e.getModel() == _invocationBookmarks) ||
                (e.isSubscribeEvent()));
    }

    public boolean interestedIn(SelectionEvent e) {
        return (e.model() == _selectionmodel);
    }

    public boolean interestedIn(UpdateEvent e) {
        return (e.subject() == getInvocationColoringStrategy());
    }

    public boolean interestedIn(WorkspaceChangeEvent e) {
        return (e.workspace() == workspace());
    }

    /**
     * Dispatches checkbox changes by label. Display options set a flag and redraw. NONPROPZOOM
     * only changes the zoom mode. GC and thread labels change the columns, so they call resetArea.
     * Any other label is taken as a thread name and matched against toString() of every known
     * JThread that has a tree; a match is added in sorted order or removed.
     */
    public void itemStateChanged(ItemEvent e) {
        if (! _menuFactory.isCheckbox(e.getSource()))
            return;

        String label = _menuFactory.getLabel(e.getSource());
        boolean newstatus = _menuFactory.getCheckboxState(e.getSource());

        if (label.equals(COLLECTED_EMPTY)) {
            _collectedempty = newstatus;
            redraw();
        }
        else if (label.equals(SHOW_ARGUMENT_BAUBLES)) {
            _showArgumentBaubles = newstatus;
            redraw();
        }
        else if (label.equals(SHOW_RETURN_BAUBLES)) {
            _showReturnBaubles = newstatus;
            redraw();
        }
        else if (label.equals(SHOW_DYNAMIC_FIELD_BAUBLES)) {
            _showDynamicFieldBaubles = newstatus;
            redraw();
        }

        else if (label.equals(SHOW_STATIC_FIELD_BAUBLES)) {
            _showStaticFieldBaubles = newstatus;
            redraw();
        }

        else if (label.equals(SHOW_FINAL_FIELD_BAUBLES)) {
            _showFinalFieldBaubles = newstatus;
            redraw();
        }
        else if (label.equals(SHOW_TRIGGER_BOOKMARKS)) {
            _triggerBookmarks.setVisible(newstatus);
            redraw();
        }
        else if (label.equals(SHOW_DATAFLOW_SCHEMATIC)) {
            _dataflow.setUserDesiresDataflow(newstatus, true);
            redraw();
        }
        else if (label.equals(SHORT_NAMES)) {
            _shortnames = newstatus;
            redraw();
        }
        else if (label.equals(NONPROPZOOM)) {
            setNonPropZoom(newstatus);
        }
        else if (label.equals(GC)) {
            _drawgc = newstatus;
            resetArea();
        }
        else {
            Enumeration all_threads = JThread.all();
            // turn thread on or off
            while (all_threads.hasMoreElements()) {
                JThread tmp = (JThread) all_threads.nextElement();
                // skip threads with no content added
                if (_treemodel.root(tmp) == null)
                    continue;
                if (label.equals(tmp.toString())) {
                    if (newstatus) {
                        _threads.addSorted(tmp);
                    }
                    else
                        _threads.removeElement(tmp);                   
                }
            }
            resetArea();
        }
    }
    
    void fitEverything() {
        // A live trace reloads every thread and fits the view to the burst range; otherwise the
        // view fits the whole recorded time. Both leave the Pattern view with no focused burst, so
        // _view must be a Pattern.
        if (Torrerio.traceIsLive()) {
            loadAllThreads();
            fitToBursts();
            Pattern patternView = (Pattern) _view;
            patternView.unfocusBurst();
        }
        else {
            fitToTime();
            Pattern patternView = (Pattern) _view;
            patternView.unfocusBurst();
        }
    }
    
    void fitToBursts() {
        // Fits the view to the span from the earliest burst start to the latest burst end.
        long min = Burst.earliestBurstStart();
        long max = Burst.latestBurstEnd();
        zoomToTimeInterval(min, max);
    }
    
    void fitToTime() {
        // Fits the view to the full time range of the tree model.
        long firstEverTime = TreeModel.earliest();
        long lastEverTime = TreeModel.latest();
        zoomToTimeInterval(firstEverTime, lastEverTime);
    }
    
    public boolean isFocusTraversable() {
        return true;
    }
    
    public void keyPressed(KeyEvent e) {
        // Home fits everything; Ctrl+T, Ctrl+A and Ctrl+M toggle, store and recall a zoom setting;
        // Alt+Left and Alt+Right move through zoom history. Comma, '<' or keypad divide zoom out
        // vertically by MAG_STEP, and period, '>' or keypad multiply zoom in, both around the
        // centre of the canvas. Focus is requested again after every key.
        JCanvas g = jcanvas();
        if (g == null) return;
        
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            _controlDown = true;
        }
        else if (e.getKeyCode() == KeyEvent.VK_HOME) {
            fitEverything();
        }
        else if (e.getKeyCode() == KeyEvent.VK_T && e.isControlDown()) {
            g.toggleZoom();
        }
        else if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
            g.bookmarkZoomConfiguration();
        }
        else if (e.getKeyCode() == KeyEvent.VK_M && e.isControlDown()) {
            g.zoomToBookmarkConfiguration();
        }
        else if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isAltDown()) {
            g.zoomBack();
        }
        else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isAltDown()) {
            g.zoomForward();
        }
		else {
	           double anchorx = g.fnormX(g.getSize().width / 2.0);
        	   double anchory = g.fnormY(g.getSize().height / 2.0);
			if (e.getKeyChar()==',' || e.getKeyChar()=='<'
				|| e.getKeyCode()==KeyEvent.VK_DIVIDE) {
            	g.zoom(1.0, 1 / MAG_STEP, anchorx, anchory);	
			}
			else if (e.getKeyChar()=='.' || e.getKeyChar()=='>'
				|| e.getKeyCode()==KeyEvent.VK_MULTIPLY) {
            	g.zoom(1.0, MAG_STEP, anchorx, anchory);	
			}
		}
        requestFocus();
    }
    
    protected LinearPattern linearPattern(Invocation arg) {
        // Null when the invocation's callees are not folded.
        return (LinearPattern) _foldedInvocations.get(arg);
    }

    public void loadAllThreads() {
        loadThreads(JThread.all(), true);
    }    

    protected void loadSelectedThreads(Transformation t) {
        // Shows only the selected threads that have a tree, in selection order. t is passed
        // straight to castOrTransform, and actionPerformed passes null. On a query error the list
        // is left empty and the error is printed. The GC checkbox is checked here, while _drawgc
        // is set by the caller.
        _threads.removeAllElements();
        setAllCheckboxMenuItems(false);
        setCheckboxMenuItem(GC, true);

        DataSet threadFocus;
        try {
            threadFocus = 
              Torrerio.selectionModel().castOrTransform(
                _workspace.base(), ThreadDataAdapter.type(), t);
            for (int i = 0; i < threadFocus.getRowCount(); i++) {
                JThread selectedThread = (JThread) threadFocus.getObject(i);
                if (_treemodel.root(selectedThread) != null){
                    _threads.addElement(selectedThread);
                    setCheckboxMenuItem(selectedThread.toString(), true);
                }
            }
        } catch (QueryEvaluationException e) {
            System.err.println(e);
        }
    }

    protected void loadThreads(Enumeration threads, boolean keepNonLoadedThreads) {
        // Replaces the shown threads with those given that have a tree, in sorted order, and
        // checks their menu items after unchecking all. Every given thread, with or without a
        // tree, joins _allThreads if not already there. Passing false empties _allThreads first.
        if (!keepNonLoadedThreads){
            _allThreads.removeAllElements();
        }
        setAllCheckboxMenuItems(false);
        setCheckboxMenuItem(GC, true);

        _threads.removeAllElements();
        
        while (threads.hasMoreElements()) {
            JThread tmp = (JThread) threads.nextElement();
            if (_treemodel.root(tmp) != null){
                _threads.addSorted(tmp);
                setCheckboxMenuItem(tmp.toString(), true);
            }
            if (!_allThreads.contains(tmp)){
                _allThreads.addSorted(tmp);
            }
        }
    }

    public Object makeLiveValuesOptionsMenu() {
        // Builds five bauble checkboxes handled by itemStateChanged and keeps a reference to each,
        // so updateValueBaubleOptions can later sync their checked state.
        Object submenu = _menuFactory.
            createMenu(SHOW_LIVE_VALUE_OPTIONS);


        Object item = _menuFactory.
                        createCheckboxMenuItem(SHOW_ARGUMENT_BAUBLES, 
                                showingArgumentBaubles());
        _menuFactory.addItemListener(item, this);
        _menuFactory.add(submenu, item);
        _showArgumentsCheckbox = item;

        item = _menuFactory.
                        createCheckboxMenuItem(SHOW_RETURN_BAUBLES, 
                                showingReturnBaubles());
        _menuFactory.addItemListener(item, this);
        _menuFactory.add(submenu, item);
        _showReturnsCheckbox = item;

        item = _menuFactory.
                        createCheckboxMenuItem(SHOW_DYNAMIC_FIELD_BAUBLES, 
                                showingDynamicFieldBaubles());
        _menuFactory.addItemListener(item, this);
        _menuFactory.add(submenu, item);
        _showDynamicFieldsCheckbox = item;

        item = _menuFactory.
                        createCheckboxMenuItem(SHOW_STATIC_FIELD_BAUBLES, 
                                showingStaticFieldBaubles());
        _menuFactory.addItemListener(item, this);
        _menuFactory.add(submenu, item);
        _showStaticFieldsCheckbox = item;

        item = _menuFactory.
                        createCheckboxMenuItem(SHOW_FINAL_FIELD_BAUBLES, 
                                showingFinalFieldBaubles());
        _menuFactory.addItemListener(item, this);
        _menuFactory.add(submenu, item);
        _showFinalFieldsCheckbox = item;

        return submenu;
    }
	protected Color methodColor(final Invocation callee) {
        // Filtered-out invocations get the colour scheme's unknown colour. Otherwise the slice
        // colouring, or the coloring strategy when it applies to messages, picks the colour. The
        // fallback is black, with red for constructors.
        Color mc = null;
        JMessage m = callee.message();

        boolean accept = workspace().base().evaluate((StdInvocation) callee);

        if (!accept) {
            mc = workspace().filterMapping().colorScheme().unknown();
        } 
        else if (getInvocationColoringStrategy().coloringBySlice()) {
            mc = workspace().filterMapping().color(callee);
        }
        else if (getInvocationColoringStrategy().appliesTo(MessageDataAdapter.type())){
            mc = getInvocationColoringStrategy().color(workspace(), callee);
        }
        else {
            mc = Color.black;
            if (m instanceof JConstructor) {
                mc = Color.red;
            }
        }
        return mc;
    }

    String makeTimeStringFromTimestamp(String delim, long nanoseconds, 
                                       long timestamp) {
        // With real timestamps, the unit comes from the span in nanoseconds while the value comes
        // from the timestamp, so every label in a series shares one unit. Otherwise the raw count
        // is formatted.
        if (_transceiver.traceVersionSupportsRealTimestamps()) {
            return makeTimeStringFromNanoseconds(delim, nanoseconds, 
                                      _transceiver.traceVersionConvertToNanoseconds(timestamp));
        }
        else{
            return _numberFormat.format(timestamp);
        } 
    }

    String makeTimeStringFromTimestamp(long timestamp) {
        // Single-value form: the value's own size picks the unit.
        if (_transceiver.traceVersionSupportsRealTimestamps()) {
            return makeTimeStringFromNanoseconds(_transceiver.
                                                    traceVersionConvertToNanoseconds(timestamp));
        }
        else{
            return _numberFormat.format(timestamp);
        } 
    }

    String makeTimeStringFromNanoseconds(long timestamp) {
        // Uses the value itself to choose the unit, with no separator before it.
        return makeTimeStringFromNanoseconds("", timestamp, timestamp);
    }

    /**
     * Keeps at most two decimals, using the default locale's grouping and decimal signs.
     */
    static final NumberFormat _numberFormat = NumberFormat.getNumberInstance();
    static {
        _numberFormat.setMinimumFractionDigits(0);
        _numberFormat.setMaximumFractionDigits(2);
    }

    String makeTimeStringFromNanoseconds(String delim, long test, 
                                         long timestamp) {
        // The unit is chosen from test and applied to timestamp. Example: test 2500000 and
        // timestamp 1234567 give 1234567 * 0.000001 = 1.234567, printed as "1.23" followed by
        // delim and "msec".
        if (test < 1000) {
            // print in nanoseconds
            return _numberFormat.format(timestamp)+delim+"nsec";
        }
        if (test < 1000000) {
            // print in microseconds
            return  _numberFormat.format((float)(timestamp*0.001))+delim+"usec";
        }
        if (test < 1000000000) {
            // print in milliseconds
            return  _numberFormat.format((float)(timestamp*0.000001))+delim+"msec";
        }
        // print in seconds
        return  _numberFormat.format((float)(timestamp*0.000000001))+delim+"sec";
    }

    public void moved(double xpolled, double ypolled) {
        // Builds the status line for the pointer position. In the GC column it names a collected
        // object whose bar is under the pointer. In a thread column it describes, first match
        // wins, an argument, a field, the return value, then the invocation itself; where no
        // invocation is found it gives the thread and time. Outside any column it shows only the
        // time.
        double localy = ypolled;
        double localx = xpolled;
        // GC area first:
        if (xpolled <= (gcWidth())) {
            // Objects are checked in model order. The scan stops with plain "GC" at the first
            // object whose bar starts below the pointer.
            int nr_objects = _gcmodel.numberOfObjects();
            for (int i=0 ; i<nr_objects ; i++) { // iterate over collected Objects
                JObject o = _gcmodel.object(i);
                double ts = o.collectionTime();
                double ypolled2 = (ts * timescale) + (double) titleMargin();
                if (ypolled>=ypolled2){
                    if (ypolled<=ypolled2 + cellHeight()*2){
                        status("GC'ed object : " + o.instanceOf() + "." + o);
                        return;
                    }
                }
                else{
                    status("GC");
                    return;
                }
            }
            status("GC");
            return;
        }
        localx -= gcWidth();
        // Example: x 1950 with GC width 300 and tree width 800 gives column (1950 - 300) / 800 =
        // 2, and a local x of 50, which is depth 0 inside that column.
        int thread_id = (int) (localx / treeWidth());

        if (thread_id >= 0 && thread_id < _threads.size()) {
            JThread thread = (JThread) _threads.elementAt(thread_id);
            localx %= treeWidth();
            StdInvocation p2 = (StdInvocation) subtreeContains(_treemodel.root(thread), 
                                            localx, localy, 0);

            if (p2 != null) {
                
                String timeroot = makeTimeStringFromTimestamp(p2.timeOnStack());
                
                String debugstring = "";
                String classname;
                String methodname;
                String objectname;
                if (_shortnames) {
                    classname = p2.implementor().shortName();
                    methodname = p2.message().name();
                    objectname = p2.object().instanceOf().shortName();
                }
                else {
                    classname = p2.implementor().toString();
                    methodname = p2.message().toString();
                    objectname = p2.object().instanceOf().toString();
                }
                // mousing on a particular argument:
                int argNumber = pointToArgumentBauble(p2, localx, localy);
                if (argNumber>=0) {
                    p2.argValues();
                    debugstring = formArgumentMessage(argNumber, p2);
                    status(debugstring);
                    return;
                }
                int fieldNumber = pointToFieldBauble(p2, localx, localy);
                if (fieldNumber >= 0) {
                    TupleValue enterValues = p2.fieldValuesAtEnter();
                    TupleValue exitValues = p2.fieldValuesAtExit();

                    JField manifestField = p2.object().getFieldIncludingInherited(fieldNumber);
                    Value atEnter = (enterValues == null) ? UnknownValue.sharedInstance() : enterValues.value(fieldNumber);
                    Value atExit = (exitValues == null) ? UnknownValue.sharedInstance() : exitValues.value(fieldNumber);
                    // The field's type is parsed using the enter value when one was traced, else
                    // the exit value.
                    Value valueForJF = (enterValues != null) ? atEnter : atExit;

                    debugstring = Access.toString(manifestField.access());

                    debugstring += " " + SignatureParser.
                                            safeParseWithValue(
                                                    manifestField.signature(), 
                                                    valueForJF);

                    debugstring += " " + manifestField.name();
                    debugstring += " = ";
                    // A field that differs between entry and exit is shown as "old becomes new".
                    if (atEnter != null && atExit != null) {
                        if (!atEnter.equals(atExit)){
                            debugstring += atEnter + " becomes " + atExit;
                        }
                        else{
                            debugstring += atEnter;
                        }
                    }
                    else if (atExit != null) {
                        debugstring += atExit;
                    } 
                    else if (atEnter != null) {
                        debugstring += atEnter;
                    } 
                    else {
                        debugstring += UnknownValue.sharedInstance();
                    }
                    status(debugstring);
                    return;
                }
                if (pointToReturnBauble(p2, localx, localy)) {
                    Value returnValue = p2.returnValue();
                    debugstring = p2.message().returnType() + " = ";
                    if (returnValue != null) {
                        debugstring += returnValue;
                    } else {
                        debugstring += UnknownValue.sharedInstance();
                    }
                    status(debugstring);
                    return;
                }
                Value returnValue = p2.returnValue();
                TupleValue arguments = p2.argValues();
                TupleValue luggageAtEnter = p2.fieldValuesAtEnter();
                TupleValue luggageAtExit = p2.fieldValuesAtExit();
                int nargs = p2.message().numArguments();
                int nfields = p2.object().numFieldsIncludingInherited();
                int argSize = ((arguments != null) ? 
                                arguments.numElements() : 0);
                int luggageAtEnterSize = ((luggageAtEnter != null) ? 
                                luggageAtEnter.numElements() : 0);
                int luggageAtExitSize = ((luggageAtExit != null) ? 
                                luggageAtExit.numElements() : 0);
                String argsString, fieldsString;
                argsString = ((nargs == 1) ? "argument" : "arguments");
                fieldsString = ((nfields == 1) ? "field" : "fields");
                // The start time is the raw timestamp, so with compensation on the text marks it
                // as uncorrected.
                status("invoke of ["+classname+"."+methodname+"] "
                        + "on ["+objectname+"."+p2.object()+"]"
                        + " cumul. time ["+timeroot+"]"
                        + " started at ["
                        + makeTimeStringFromTimestamp(p2.start())
                        + (includeOverheadCompensation() ? " (uncorrected)" : "")
                        + "]"
                        );
            }
            else {
                // Inverts y = t * timescale + titleMargin: y 140 gives time 1000.
                String debugstring = "thread named ["+thread+"]"
                                + " at time ["
                                + makeTimeStringFromTimestamp((long) ((localy-titleMargin())/timescale))
                                + "]"
                                ;
                status(debugstring);
            }
        }
        else {
            String debugstring = "time: "+((long)((localy-titleMargin())/timescale));
            status(debugstring);
        }
    }

    /**
     * Color for an invocation's object bar.
     * @param in the invocation
     * @return the unknown color if the invocation is filtered out,
     *         otherwise the coloring strategy's color
     */
    protected Color objectColor(Invocation in) {
        Color oc = null;
        if (! workspace().base().evaluate((StdInvocation) in)) {
            oc = workspace().filterMapping().colorScheme().unknown();
        } else {
            oc = _invocationColoringStrategy.color(workspace(), in);
        }
        return oc;
    }
    
    /**
     * Filtered-out objects get the unknown colour, slice colouring uses the filter mapping, and
     * otherwise the class name goes through SpectrumColorMap, so every instance of one class
     * shares a colour.
     */
    protected Color objectColor(JObject o) {
        Color oc = null;
        if (!workspace().base().evaluate(o)) {
            oc = workspace().filterMapping().colorScheme().unknown();
        } 
        else if (getInvocationColoringStrategy().coloringBySlice()) {
            oc = workspace().filterMapping().color(o);
        } else {
            String typeStr = o.instanceOf().toString();
            oc = SpectrumColorMap.color(typeStr);
        }
        return oc;
    }



    /**
     * Builds the "Threads" menu: four commands, the GC checkbox and one checkbox per known thread,
     * each checked whatever the current _threads holds. The menu is kept in _optionsmenu so the
     * checkbox setters can find items by label; a second call replaces the stored menu.
     */
    public Object optionsMenu() {
        Object item;

        _optionsmenu = _menuFactory.createMenu("Threads");

        // Show All Threads
        item = _menuFactory.createMenuItem(SHOW_ALL_THREADS);
        _menuFactory.add(_optionsmenu, item);
        _menuFactory.addActionListener(item, this);

        // Hide All Threads
        item = _menuFactory.createMenuItem(HIDE_ALL_THREADS);
        _menuFactory.add(_optionsmenu, item);
        _menuFactory.addActionListener(item, this);

        // show selected threads only
        item = _menuFactory.createMenuItem(SHOW_SELECTED_THREADS_ONLY);
        _menuFactory.add(_optionsmenu, item);
        _menuFactory.addActionListener(item, this);       

        // sort threads
        item = _menuFactory.createMenuItem(SORT_THREADS);
        _menuFactory.add(_optionsmenu, item);
        _menuFactory.addActionListener(item, this);

        _menuFactory.addSeparator(_optionsmenu);

        // draw gc checkbox
        item = _menuFactory.createCheckboxMenuItem(GC, true);
        _menuFactory.add(_optionsmenu, item);
        _menuFactory.addItemListener(item, this);

        _menuFactory.addSeparator(_optionsmenu);

        int nr_threads = _allThreads.size();
        JThread tmp;
        for (int i = 0; i < nr_threads; i++) {
            tmp = (JThread) _allThreads.elementAt(i);
            item = _menuFactory.createCheckboxMenuItem(tmp.toString(), true);
            _menuFactory.add(_optionsmenu, item);
            _menuFactory.addItemListener(item, this);
        }
        return _optionsmenu;
    }

    /**
     * Models are drawn in the order they were added, so that order decides the left-to-right order
     * of flags.
     */
    void overlayBookmarkModel(BookmarkModel m) {
        _bookmarkModels.addElement(m);
    }
    
    /**
     * Returns the object value under the pointer, checking an argument bauble, then a field bauble
     * (enter values, or exit values when no enter values exist), then the return bauble. Primitive
     * values and misses give null.
     */
    JObjectValue pointToAnyJObjectBauble(Invocation in, double x, double y) {
    
        // if clicked on an Argument, get the JObject it references
        int argumentNumber = pointToArgumentBauble(in, x, y);
        if (argumentNumber >= 0) {
            TupleValue argValues = in.argValues();
            if (argValues != null) {
                Value selectedArgumentValue = argValues.value(argumentNumber);
                if (selectedArgumentValue.isJObject()) {
                    return (JObjectValue) selectedArgumentValue;
                }
            }
        }
        
        // if clicked on an "entry" Field, get the JObject it references
        int fieldNumber = pointToFieldBauble(in, x, y);
        if (fieldNumber >= 0) {
            TupleValue beforeField = in.fieldValuesAtEnter();
            if (beforeField == null) {
                beforeField = in.fieldValuesAtExit();
            }
            if (beforeField != null) {
                Value selectedFieldValue = beforeField.value(fieldNumber);
                if (selectedFieldValue.isJObject()) {
                    return (JObjectValue) selectedFieldValue;
                }
            }
        }
        
        // if clicked on the "Return" value, get the JObject it references
        if (pointToReturnBauble(in, x, y )) {
            Value returnValue = in.returnValue();
            if (returnValue != null) {
                if (returnValue.isJObject()) {
                    return (JObjectValue) returnValue;
                }
            }
        }
        return null;
    }
    
    int pointToArgumentBauble(Invocation in, double x, double y) {
        // Repeats drawInvocation's conditions for showing argument baubles: the option is on, the
        // column is over 20 pixels wide, the bar is tall enough, three baubles fit in three
        // quarters of the width, and y is not below the argument row. The column's left edge comes
        // from cutting x down to a multiple of 80: x 175 gives 160. Returns the argument index, or
        // -1.
        if (showingArgumentBaubles() == false) {
            return -1;
        }
        JCanvas g = jcanvas();
        double width = cellWidth() * 4;
        boolean wideEnough = (g.xscale()*width) > 20;
        if (!wideEnough) {
            return -1;
        }
        double height_osb = getObjectBarBottomY(in) -
                            getObjectBarTopY(in);
        height_osb = Math.abs(height_osb);
        double fontHeight = (double)g.getFont().getSize()/
                            g.yscale();
        boolean tallEnough = (height_osb > 
                              (getBaubleHeight()*
                               getMethodBaubleLinesNeeded(in)) +
                              (1.1*fontHeight));
        if (!tallEnough) {
            return -1;
        }
        if ((getBaubleWidth()*3) >= (((3*width)/4))) {
            return -1;
        }
        if (y > getArgumentsBaubleBottomY(getArgumentsBaubleTopY(in))) {
            return -1;
        }

        double baubleTopLeftX = ((int)(x/cellWidth()/4)) * cellWidth() * 4;
        for (int i = 0; i < in.message().numArguments(); i++) {
            double targetX = getArgumentValuePositionX(baubleTopLeftX, i);
            if (x >= targetX && x <= (targetX + getBaubleWidth())) {
                
                return i;
            }
        }
        return -1;
        
    }

    int pointToFieldBauble(Invocation in, double x, double y) {
        // Rebuilds drawFieldBaubles' layout from raw times and walks the fields with the same skip
        // rule, so the index returned is the tuple index of the field, or -1.
        if (showingFieldBaubles() == false) {
            return -1;
        }
        double width = cellWidth() * 4;
        boolean aliveAreas;
        JCanvas g = jcanvas();
        aliveAreas = (g.xscale()*width) > 20;

        if (!aliveAreas) return -1;

        double areaForFields = width / 4;
      
        int numberOfFieldBaublesPerRow = fieldBaublesPerRow(areaForFields);
        int rows = fieldBaubleRows(in, numberOfFieldBaublesPerRow);
        double baubleYOffset = getObjectBaubleYOffset();
        double cellLeadIn = getObjectBaubleXOffset(areaForFields, 
                                                   numberOfFieldBaublesPerRow);
        double objectBarTopY = getObjectBarTopY(in);
        double objectBarRealHeight = getObjectBarBottomY(in) - objectBarTopY;
        objectBarRealHeight = Math.abs(objectBarRealHeight);
        if (!(numberOfFieldBaublesPerRow > 0)) return -1;
        if (!(objectBarRealHeight > (baubleYOffset +
                                    (getBaubleHeight()*rows)))) return -1;

        double baubleTopLeftX = 
            ((int)(x/cellWidth()/4)) * width;
        double baubleLeftX = 
            baubleTopLeftX + (3 * width)/4 + cellLeadIn;
        int fieldNumber = 0;
        double baubleTopY = objectBarTopY + baubleYOffset;
        for (int j = 0; j < rows; j++) {
            double rowYStart = baubleTopY;
            double rowYEnd = rowYStart + getBaubleHeight();
            double fieldInXStart = baubleLeftX;
            // hidden fields still consume an index but no space
            for (int k = 0; 
                 k < numberOfFieldBaublesPerRow &&
                 fieldNumber < in.object().numFieldsIncludingInherited();
                 k++, fieldNumber++) {
                JField currentField = in.object().
                               getFieldIncludingInherited(fieldNumber);
                if (!showThisField(currentField)) continue;
                double fieldInXEnd = fieldInXStart + getBaubleWidth();
                // Return the index of the matching location in the field
                if (y >= rowYStart && y <= rowYEnd && 
                    x >= fieldInXStart && x <= fieldInXEnd){
                    return fieldNumber;
                }
                fieldInXStart += getBaubleWidth();
            }
            baubleTopY += getBaubleHeight();
        }
        return -1;
    }

    boolean pointToReturnBauble(Invocation in, double x, double y) {
        // Each failed check breaks out of the labelled block case1 to the shared false at the end.
        if (showingReturnBaubles() == false) {
            return false;
        }
        JCanvas g = jcanvas();
        double width = cellWidth() * 4;
        if (in.message().returnsVoid()){
            return false;
        }
        boolean aliveAreas = (g.xscale()*width) > 20;
        if (false == aliveAreas) {
            return false;
        }
        double height_osb= getObjectBarBottomY(in) -
                                     getObjectBarTopY(in);
        height_osb= Math.abs(height_osb);
        double fontHeight = (double)g.getFont().getSize()/g.yscale();
        boolean tallEnough = (height_osb > 
                              (getBaubleHeight()*getMethodBaubleLinesNeeded(in)) +
                              (1.1*fontHeight));
        case1: {
            if (false == tallEnough) break case1;
            if ((getBaubleWidth()*3) >= ((3*width)/4)) break case1;
            if (y > getReturnBaubleBottomY(getReturnBaubleTopY(in))) break case1;

            double baubleTopLeftX = ((int)(x/cellWidth()/4)) * cellWidth() * 4;
            double targetX = getReturnValuePositionX(baubleTopLeftX);
            if (x >= targetX && x <= targetX + getBaubleWidth()) {
                return true;
            }
        }
         return false;
    }

    protected void popupOn(JThread t, double x, double y) {	// null thread means "GC"

        JCanvas g = jcanvas();
        if (g == null) return;
        _popupThread = t;
        Object popup = _menuFactory.createPopupMenu();
        // Show threads as ...
        Object item = _menuFactory.createMenuItem(SHOW_THIS_THREAD_ONLY);
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);
        // Show threads as ...
        item = _menuFactory.createMenuItem(HIDE_THIS_THREAD);
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);
        _menuFactory.addSeparator(popup);
        // Selection Menu Items
        item = _menuFactory.createMenuItem(SELECT_SINGLE_THREAD);
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);
        item = _menuFactory.createMenuItem(SELECT_ADD_THREAD);
        // Only allow if we are selecting Threads to add to
        _menuFactory.setEnabled(item, 
            _selectionmodel.type() == ThreadDataAdapter.type());
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);
        // SelectMenuItems end
        _menuFactory.addSeparator(popup);

        // Add the selection menu
        _menuFactory.buildSelectedMenu(_view, popup, workspace());

        // Show the popup
        _menuFactory.showPopupMenu(popup, g, 
                                   g.denormX(x), 
                                   g.denormY(y));
    }

    protected void popupOn(Invocation in, double x, double y) {

        JCanvas g = jcanvas();
        if (g == null) return;
        _popupInv = in;
        Object popup = _menuFactory.createPopupMenu();

        Object item = _menuFactory.createMenuItem(DETECT_REPET);
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);

        item = _menuFactory.createMenuItem(REMOVE_REPET);
        _menuFactory.add(popup, item);
        _menuFactory.addActionListener(item, this);

        _menuFactory.addSeparator(popup);

        // Add the selection menu
        _menuFactory.buildSelectedMenu(_view, popup, workspace());

        _menuFactory.addSeparator(popup);

        if (!_selectionmodel.isEmpty() &&
            _selectionmodel.type() == InvocationDataAdapter.type()) {
            // Selection Menu Items
            item = _menuFactory.createMenuItem(SELECT_ADD_INVOCATION);
            _menuFactory.add(popup, item);
            _menuFactory.addActionListener(item, this);
        }
        else {
            item = _menuFactory.createMenuItem(SELECT_SINGLE_INVOCATION);
            _menuFactory.add(popup, item);
            _menuFactory.addActionListener(item, this);
        }

        if (Torrerio.advancedFeaturesEnabled()) {
            item = _menuFactory.createMenuItem(SELECT_INVOCATION_AND_SUBTREE);
            _menuFactory.add(popup, item);
            _menuFactory.addActionListener(item, this);
        }

        // SelectMenuItems end
        _menuFactory.addSeparator(popup);

        Torrerio.getLiveConfiguration().
                                addLiveValuesMenuStuff(_menuFactory, popup, 
                                                       in.message(), in);

        // Show the popup
        _menuFactory.showPopupMenu(popup, g, 
                                   g.denormX(x), 
                                   g.denormY(y));
    }

    protected void push(int stack_depth, Invocation c, double x, double y, 
                        double width, double height) {
        JCanvas g = jcanvas();
        if (stack_depth >= MAXINV || g == null) return;
        if (_drawArray[stack_depth] != null) {
            boolean tall_enough = false;
            double y_scale = g.yscale();
            double canvas_y2 = (y + height - _y[stack_depth]) * y_scale;
            if (canvas_y2 < 1) {
                 if (tall_enough) {
                     drawBookmarksForInvocation(c, _x[stack_depth], _y[stack_depth], 
                                                _w[stack_depth], _h[stack_depth]);
                 }
                return; // less than a pixel apart, keep the pending invocation
            }
            // only label the pending invocation if there is room for text
            double canvas_y1 = (y - _y[stack_depth]) * y_scale;
            drawInvocation(_drawArray[stack_depth], 
                           _x[stack_depth], _y[stack_depth],
                           _w[stack_depth], _h[stack_depth], 
                           canvas_y1 > 8);
        }
        _drawArray[stack_depth] = c;
        _x[stack_depth] = x;
        _y[stack_depth] = y;
        _w[stack_depth] = width;
        _h[stack_depth] = height;
    }

    /**
     * Only marks the strategy dirty; painting happens in bgRedraw.
     */
    public void redraw() {
        setDirty();
    }

    /**
     * Replacing the map unfolds every run in every thread.
     */
    protected void removeLinearPatterns() {
        _foldedInvocations = new Hashtable();
    }

    /**
     * Removes the patterns of this invocation and of every descendant.
     */
    protected void removeLinearPatterns(Invocation callee) {

        _foldedInvocations.remove(callee);
        int n = callee.numberOfCallees();
        for (int i = 0; i < n; i++) {
            Invocation curr_c = callee.callee(i);
            removeLinearPatterns(curr_c);
        }
        return;
    }

    public void selected(double x, double y, double width, double height, 
    					boolean consumed, boolean shift, boolean meta) {
        Vector selection = new Vector();
        double selX = x;
        double selY = y;

        double selW = width;
        double selH = height;

        int startThread = 0;
        int stopThread = 0;

        startThread = (int) ((selX - gcWidth()) / treeWidth());
        stopThread
            = (int) Math.min((selX - gcWidth() + selW) / treeWidth(),
                             _threads.size() - 1);

        for (int i = startThread; i <= stopThread; i++) {
            double startingEligibleX = 0;
            double stoppingEligibleX = treeWidth();
            JThread t = (JThread) _threads.elementAt(i);
            if (i == startThread) startingEligibleX = 
                            (selX - gcWidth() ) % treeWidth();
            if (i == stopThread) stoppingEligibleX = 
                            (selX - gcWidth() + selW ) % treeWidth();
            startingEligibleX /= (cellWidth() * 4);
            int firstLevel = (int) startingEligibleX;
            stoppingEligibleX /= (cellWidth() * 4);
            int lastLevel = (int) stoppingEligibleX;
            addInvocationsFromSubtree(selection, _treemodel.root(t), selY,
                selY + selH, firstLevel, lastLevel, 0);
        }
        _selectionmodel.select(InvocationDataAdapter.type(), selection);
    }

    public void selected(double x, double y, boolean consumed, boolean shift, 
    					boolean meta) {	// x,y model (not window) coords

        if (consumed) return;
        double localy = y;
        double localx = x;
        double tempx = localx;
        double tempy = localy;

        if (x <= (gcWidth())) {
            if (meta) {
                popupOn((JThread) null, tempx, tempy);
                return;
            }
            else {
                int nr_objects = _gcmodel.numberOfObjects();
                for (int i=0 ; i<nr_objects ; i++) {
                    // iterate over collected Objects
                    JObject o = _gcmodel.object(i);
                    double ts = o.collectionTime();
                    double ypolled2 = (ts * timescale) + (double) titleMargin();
                    if ((y >= ypolled2) && (y <= ypolled2 + cellHeight() * 2)) {
                        _selectionmodel.select(o);
                        return;
                    }
                }
                return;
            }
        }
        localx -= gcWidth();
        // depend on this if navigating "thread" .. 
        int thread_id = (int) (localx / treeWidth());

        if (thread_id >= 0 && thread_id < _threads.size()) {
            JThread thread = (JThread) _threads.elementAt(thread_id);
            localx %= treeWidth();

            Invocation p2 = 
                subtreeContains(_treemodel.root(thread), localx, localy, 0);

            if (p2 != null) {
                JObjectValue clickedOnThis = pointToAnyJObjectBauble(p2, 
                                                                     localx, 
                                                                     localy);
                if (clickedOnThis != null) {
                    _selectionmodel.adjustSelection(clickedOnThis.getJObject(), shift);
                }
                else {
                    if (meta) {
                        popupOn(p2, tempx, tempy);
                        // selection handled in popup menu selection
                    }
                    else {
                        // pick class or obj based upon x
                        if ((localx % (cellWidth() * 4)) < 3 * cellWidth()) {
                            _selectionmodel.adjustSelection(p2.message(), shift);
                        }
                        else {
                            _selectionmodel.adjustSelection(p2.object(), shift);
                        }
                    }
                }
            }
            else {
                if (meta) {
                    popupOn(thread, tempx, tempy); // sent thread popup
                    // selection handled in popup menu selection
                }
                else {
                    _selectionmodel.select((JMessage) null);
                }
            }
        }
	}

    /**
     * Sets every checkbox in the options menu, the GC item included.
     */
    public void setAllCheckboxMenuItems(boolean state) {
        if (_optionsmenu == null)
            return;

        int l = _menuFactory.getItemCount(_optionsmenu);
        Object o;

        for (int i = 0; i < l; i++) {
           o = _menuFactory.getItem(_optionsmenu, i);
           if (_menuFactory.isCheckbox(o)) {
               _menuFactory.setCheckboxState(o, state);
           }
        }
    }

    /**
     * Sets every checkbox whose label equals the given text.
     */
    public void setCheckboxMenuItem(String label, boolean state) {
       if (_optionsmenu == null)
          return;

       int l = _menuFactory.getItemCount(_optionsmenu);
       Object o;

       for (int i = 0; i < l; i++) {
           o = _menuFactory.getItem(_optionsmenu, i);
           if (!_menuFactory.isCheckbox(o)) continue;
           if (_menuFactory.getLabel(o).equals(label)) {
               _menuFactory.setCheckboxState(o, state);
           }
       }
    }

    public boolean showingArgumentBaubles() {
        return _showArgumentBaubles;
    }

    public boolean showingDynamicFieldBaubles() {
        return _showDynamicFieldBaubles;
    }

    /**
     * Field baubles are drawn when any of the three field kinds is enabled; showThisField then
     * filters each field.
     */
    public boolean showingFieldBaubles() {
        return showingDynamicFieldBaubles() || 
               showingStaticFieldBaubles() ||
               showingFinalFieldBaubles();
    }

    public boolean showingFinalFieldBaubles() {
        return _showFinalFieldBaubles;
    }

    public boolean showingReturnBaubles() {
        return _showReturnBaubles;
    }

    public boolean showingStaticFieldBaubles() {
        return _showStaticFieldBaubles;
    }

    /**
     * Static is tested first, so a static final field follows the static option.
     */
    boolean showThisField(JField f) {
        if (f.isStatic())
            return showingStaticFieldBaubles();
        else if (f.isFinal())
            return showingFinalFieldBaubles();
        else 
            return showingDynamicFieldBaubles();
    }
    
    /**
     * Stops listening to all four event types and stops the background drawing thread.
     */
    public void shutdown() {
        SelectionEvent.unregister(this);
        WorkspaceChangeEvent.unregister(this);
        UpdateEvent.unregister(this);
        BookmarkEvent.unregister(this);
        BgDrawingThread.forceStop(_bgDrawThread);
        _bgDrawThread = null;
    }

    private void sort() {
        _threads.sort();
    }

    public String status() {
        return _status;
    }

    /**
     * A StatusEvent is sent only when the text actually changes.
     */
    protected void status(String s) {
        if (!_status.equals(s)) {
            _status=s;
            StatusEvent.deliver(new StatusEvent(this, _status));
        }
    }

	/**
	 * Hit test starting with no time correction.
	 */
	protected Invocation subtreeContains(Invocation callee, double x, double y, 
											int depth) {
		return subtreeContains(0, callee, x, y, depth);
	}

    protected Invocation subtreeContains(long timeCorrection, Invocation callee, 
											double x, double y, int depth) {
        // Hit test that mirrors drawTree. The target depth is x / 80. It descends into the callee
        // whose corrected bar still covers y, and gives null when y falls before the next callee's
        // start or when the depth is too deep. Folded runs are checked only when x lies more than
        // 2 cells into the callee column, against the stretched members that drawRepetition draws.
        int c;
        if (callee == null) return null;

        // if this is the level we're interested in, then handle it
        c = (int) ((x / cellWidth()) / 4);
        if (depth == c) {
            return callee;
        }

        if (depth > c) {
            // too deep in tree.
            return null;
        }

        Invocation curr_c = null;

        LinearPattern lp = null;
        if ((x / cellWidth()) > ((depth + 1) * 4) + 2 ) {
            lp = linearPattern(callee);
        }

		long timeCorrectionForTree = 0;
		if (this.includeOverheadCompensation()) {
			long myTracingOverhead = ((StdInvocation)callee).getMyTracingOverhead();
			timeCorrectionForTree = timeCorrection + myTracingOverhead;
		}

        int n = callee.numberOfCallees();
        if ((this.includeOverheadCompensation()) && (n >= 1)) {
				long calleeStart = callee.start() - timeCorrection;	
				long calleeCalleeStart = callee.callee(0).start() - timeCorrectionForTree;

				// Don't fall off of the beginning!
				if ((calleeCalleeStart != 0) && (calleeCalleeStart < calleeStart)) {
					timeCorrectionForTree -= (calleeStart - calleeCalleeStart);
				}
        }

        for (int i = 0; i < n; i++) {
            curr_c = callee.callee(i);

			long cs_totalTracingOverhead = 0;
			if (this.includeOverheadCompensation()) {
				cs_totalTracingOverhead = ((StdInvocation) curr_c).getTotalTracingOverhead();
			}

            // The scan stops with null at the first callee that starts below the pointer.
            if (y < (curr_c.start() - timeCorrectionForTree) * timescale + (double) titleMargin()) {
                return null;
            }
            int k = 1;
            if (lp != null) k = lp.repetition(i);
            // Inside a run, the pointer is tested against the stretched first repetition with the
            // same ratio and height/20 offset that drawRepetition uses, and the member whose drawn
            // box holds y is returned.
            if (lp != null && k != 1) {
                int len = lp.length(i);
                if (i >= n) return null;
                double begin = (callee.callee(i).start() * timescale) + (double) titleMargin();
				double end = (callee.callee(i + (len * k) -1).end() * timescale)+ (double) titleMargin();
                if ( (y >= begin) && (y <= end)) {
                    if ((lp != null) && (k > 1)) {
                        if ((x /cellWidth()) > ((depth + 1) * 4) + 7) {	
                            return null;
                        }
                    }
                    double height = end - begin;
				    double local_end = (callee.callee(i + len - 1).end() * timescale)+ (double) titleMargin() - begin;

                    if (local_end < 0) local_end = 0;
                    double ratio = 1;
                    if (local_end > 0) ratio = ((end-begin)/local_end) 
                                               * (9f/10f);
                    for (int l = 0; l < len; l++) {
                        Invocation curr_c2 = callee.callee(i + l);

                        double compress_start = (curr_c2.start() * timescale) 
                                                + (double) titleMargin(); 
                        double compress_end = (curr_c2.end() * timescale) 
                                              + (double) titleMargin() - compress_start;

                        double min_y = begin + ((compress_start - begin) * ratio) + height / 20d;
                        double height2 = (compress_end * ratio);
                        if (y < min_y) {
                            return null;
                        }
                        if (y < min_y + height2) {
                            return curr_c2;
                        }
                    }
                }
                // Jumps past the run's remaining callees whether or not a member was hit.
                i  = i + ((len * k) -1);
            }
            else{
                // descend into the callee whose bar still covers y
                if (curr_c.end() == -1 || 
                             ((((curr_c.end()- timeCorrectionForTree - cs_totalTracingOverhead) *timescale)+ (double) titleMargin())  >= y)) {
                    return  subtreeContains(timeCorrectionForTree, curr_c, x, y, depth + 1);
                }
            }
			if (this.includeOverheadCompensation()) {
				timeCorrectionForTree = timeCorrectionForTree + 
					cs_totalTracingOverhead + Slice.getInvokerBlamedJVMOverhead();
			}
        }
        return null;
    }

    public String title() {
        return "Execution ";
    }

    /**
     * Room at the top for the headers; every time-to-y conversion adds this margin.
     */
    protected int titleMargin() {
        return 40;
    }

    /**
     * Width of a thread column: 80 units per depth level, for ten levels rounded up by whole tens
     * of _maxdepth. Example: depth 0 to 9 gives 800, and depth 10 to 19 gives 1600. A _maxdepth of
     * 0 is first recomputed from the shown thread roots.
     */
    protected int treeWidth() {
        if (_maxdepth == 0) {
            Enumeration en = _threads.elements();
            while (en.hasMoreElements()) {
                JThread t = (JThread) en.nextElement();
                Invocation root = _treemodel.root(t);
                if (root == null) continue;
                int l = root.depth();
                if (l > _maxdepth) _maxdepth = l;
            }
        }
        return cellWidth() * 4 *
               (NRLABELS + ((_maxdepth / NRLABELS)* NRLABELS));
    }

    public void updateMappings() {
        redraw();
    }

    /**
     * Each value option is combined with &= against what the trace recorded, so this can switch an
     * option off but never on. The static and final field options are not tied to the trace.
     * Checkboxes that exist are then synced to the flags.
     */
    public void updateValueBaubleOptions() {
        if (_transceiver != null) {
            _showArgumentBaubles &= _transceiver.traceHasArgValueEvents();
            _showReturnBaubles &= _transceiver.traceHasReturnValueEvents();
            _showDynamicFieldBaubles &= _transceiver.traceHasFieldValueEvents();
        }
        if (_showArgumentsCheckbox != null) {
            _menuFactory.setCheckboxState(_showArgumentsCheckbox, showingArgumentBaubles());
        }
        if (_showReturnsCheckbox != null) {
            _menuFactory.setCheckboxState(_showReturnsCheckbox, showingReturnBaubles());
        }
        if (_showDynamicFieldsCheckbox != null) {
            _menuFactory.setCheckboxState(_showDynamicFieldsCheckbox, showingDynamicFieldBaubles());
        }
        if (_showStaticFieldsCheckbox != null) {
            _menuFactory.setCheckboxState(_showStaticFieldsCheckbox, showingStaticFieldBaubles());
        }
        if (_showFinalFieldsCheckbox != null) {
            _menuFactory.setCheckboxState(_showFinalFieldsCheckbox, showingFinalFieldBaubles());
        }
    }

    /**
     * GC column plus one column per shown thread, plus one unit.
     */
    public double width() {
        return (gcWidth() + _threads.size() * treeWidth() + 1);
    }

    /**
     * Picks the threads by the chosen strategy, then zooms to the burst's span, using the
     * compensated times when compensation is on.
     */
    public void zoomToBurst(Burst b) {
        if (_threadBurstZoomingStrategy == ON_BURST_LOAD_ONLY_KNOWN_THREADS){
        	loadThreads(b.knownThreads(), true);
		}
		else if (_threadBurstZoomingStrategy == ON_BURST_LOAD_ONLY_ACTIVE_THREADS){
        	loadThreads(b.activeThreads(), true);
		}
        else {
        	loadAllThreads();
        }
        long endTime;
        long startTime;
        if (_includeOverheadCompensation) {
        	endTime = b.getEndTimeWithOverheadCompensation();
        	startTime = b.getStartTimeWithOverheadCompensation();
		}
		else {
        	endTime = b.getEndTime();
        	startTime = b.getStartTime();
		}
		zoomToTimeInterval(startTime, endTime);
    }

    /**
     * Zooms to the first burst the selection turns into; query errors and empty results do
     * nothing.
     */
    public void zoomToSelectedBurst() {
        DataSet b;
        try {
            b = Torrerio.selectionModel().
                castOrTransform(
                _workspace.base(),
                BurstDataAdapter.type(),
                null);
            if (b.getRowCount() >= 1) {
                zoomToBurst((Burst) b.getObject(0));
            }
        } catch (QueryEvaluationException e) {
            // ignored
        }
    }

    /**
     * Marking dirty first makes a paint in progress give up at its next isDirty check, before the
     * real zoom waits for _redrawMonitor.
     */
    public void zoomToTimeInterval(long startTime, long stopTime) {
        setDirty();
        zoomToTimeInterval_real(startTime, stopTime);
    }

    public void zoomToTimeInterval_real(long startTime, long stopTime) {
        // While holding the monitor, resets the depth, area and origin, and scales the whole
        // canvas to fit the visible area. It then zooms to the interval's y span, at least 10
        // units, padded by 15% on each side, and then again with 1.5 bookmark heights added at
        // both ends. Example: 1000 to 2000 gives y 140 and height 100, padded to y 125 and height
        // 130; a bookmark height of 8 then gives y 113 and height 154.
        synchronized (_redrawMonitor) {
        	JCanvas g = jcanvas();

	        _maxdepth = 0;
	        resetArea();
	        g.resetOrigin();
	        int screenWidthInPixels = g.getVisible().width;
	        double canvasWidth = g.width();

	        int screenHeightInPixels = g.getVisible().height;
	        double canvasHeight = g.height();

	        g.xscale(screenWidthInPixels / canvasWidth);
	        g.yscale(screenHeightInPixels / canvasHeight);

	        double startY = (startTime * timescale) + (double) titleMargin();
	        double scaledHeight = (stopTime - startTime) * timescale;
	        double startX = g.left();
	        double scaledWidth = g.width();
	        if (scaledHeight < 10) scaledHeight = 10;
	        // pad the interval above and below
	        final double PADDING_FRACTION = 0.15;
            double verticalPadding = 
                        scaledHeight * PADDING_FRACTION; 
	        startY -= verticalPadding;
	        scaledHeight += verticalPadding * 2;
	        g.zoomRect(startX, startY , scaledWidth, scaledHeight);

            // leave room for bookmarks at both ends
            double bookmarkStartY = startY;
            double bookmarkHeight = scaledHeight;
            final double BOOKMARK_SAFE_FACTOR = 1.5;
            double bookmarkMargin = BOOKMARK_SAFE_FACTOR * g.getBookmarkHeight();
            bookmarkHeight += 2 * bookmarkMargin;
            bookmarkStartY -= bookmarkMargin;
            g.zoomRect(startX, bookmarkStartY, scaledWidth, bookmarkHeight);

            redraw();
			}
    }
	/**
	 * Lock and wait object shared by getVisibleInvocations and bgRedraw; the flag below is the
	 * condition they wait on.
	 */
	Object _visibleInvocationsCondVar = new Object();
	boolean _desireVisibleInvocations = false;
}
