/*
 * Draws a left-to-right reference tree of heap objects on a canvas, starting from a root set the
 * user picks: newest-generation objects, roots, class objects, non-JDK objects, the current
 * selection, objects near possible leaks, or a remembered data set. Each search method fills a
 * fresh SymObject with the matching objects, groups them by class and stores it in _viewroot;
 * expandAndDrawTree then collapses every node and reopens them down to _maxdepth, and bgRedraw
 * paints the result. Painting runs drawTree twice: first with _hidedetails set, which records each
 * node's position, draws the edges and marks leak candidates, then again to draw node boxes,
 * labels and arrows back to earlier equal nodes. Clicks and hovers are mapped back to nodes by
 * subtreeContains, which repeats drawTree's layout arithmetic, so the two must change together.
 * The start-with paths, regrouping and direction changes hold _redrawMonitor, the same lock
 * bgRedraw takes for a whole repaint.
 */
package torrerio.views;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.transformations.FringeTransformation;

import java.awt.Button;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JArray;
import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.trace.Transceiver;
import torrerio.tree.ObjectEnumerator;
import torrerio.tree.ObjectEnumeratorData;
import torrerio.tree.SymObject;
import torrerio.ui.MenuFactory;
import torrerio.ui.View;
import torrerio.ui.Workspace;
import torrerio.util.SpectrumColorMap;

public class ReferencePatternDrawStrategy extends StdDrawStrategy implements ActionListener, GenerationHandler, ItemListener, KeyListener, SelectionHandler {


	
    /**
     * Bottom y of the root-type legend, written by drawRootTypeLegend; bgRedraw sizes the grey
     * backdrop to at least this so the backdrop still reaches below the legend when the tree is
     * short.
     */
    int _legendMaxY = 0;


	/**
	 * Cell size in canvas units, 55 with big fonts and 32 otherwise; almost every coordinate below
	 * is a fraction or multiple of these, and each tree level takes a column 4 cell widths wide.
	 */
	static final int _cellHeight = Torrerio.useBigFonts()?55:32;	
	static final int _cellWidth = Torrerio.useBigFonts()?55:32;
	
	/**
	 * True when the system property "RP" is set at class load; it enables reciprocalEdge and,
	 * through _inTestingFeatures, the extra menu entries.
	 */
	static final boolean _NMMresearchyStuff = System.getProperty("RP")!=null;
			/**
			 * Gates the two leak-proximity items in optionsMenu and the old-versus-new ungroup
			 * item in popupOn.
			 */
			static final boolean _inTestingFeatures = _NMMresearchyStuff||Torrerio.advancedFeaturesEnabled();

    /**
     * Root-type colours; getRootIndicatorColor chooses one per object and drawRootTypeLegend shows
     * the same colour-to-label pairs, so a change here must be made in both places.
     */
    Color JAVA_STACK_ROOT_COLOR = Color.green;
    Color JNI_LOCAL_ROOT_COLOR = Color.orange;
    Color JNI_GLOBAL_ROOT_COLOR = Color.red;
    Color THREAD_ROOT_COLOR = Color.blue;
    Color NATIVE_STACK_ROOT_COLOR = Color.gray;
    Color UNKNOWN_ROOT_COLOR = Color.black;
    Color MONITOR_ROOT_COLOR = Color.magenta;
    Color STICKY_CLASS_ROOT_COLOR = Color.yellow;

	/**
	 * These labels double as command identifiers: actionPerformed compares the button or menu item
	 * label with them, so changing the text of one also changes which branch handles it.
	 */
	public final static String ZOOM_IN = "+";
	public final static String ZOOM_OUT = "-";
	public final static String NEW_GEN = "New Generation";
	public final static String SELECTION = "Selected Items";
	public final static String SELECTION_NEW = "Selected Items in New Generation";
	public final static String ALL_NEW_CLASS_OBJECTS = "Class Objects in New Generation ";
	public final static String ALL_CLASS_OBJECTS = "All Class Objects";
	public final static String NON_JDK_OBJS = "Non-JDK and Non-Array Objects";
	public final static String NEW_NON_JDK_OBJS = "Non-JDK and Non-Array Objects in New Generation";
	public final static String NEW_GENERATION = "All Objects in New Generation";
	public final static String ROOTS = "Java and JNI Roots";
	public final static String EXPAND_OLD_CLASS = "Expand to Old and Class Objects";
	/**
	 * Chosen once at class load, so the ungroup label and its dispatch in actionPerformed depend
	 * on whether advanced features were enabled at that moment.
	 */
	public final static String UNGROUPOBJECTS = Torrerio.advancedFeaturesEnabled()?"Ungroup Objects Completely":"Ungroup Objects";
	public final static String UNGROUPOBJECTS2 = "Ungroup Objects by Old versus New";
	public final static String REGROUPOBJECTS = "Regroup Objects";
	public final static String REGROUPOBJECTS2 = "Regroup Old and New Objects";
	public final static String SELECT = "Select:";
	public final static String PRINT_REPORT = "Print Report to data.ctl";
	public final static String STARTWITH = "Start with";
	public final static String SORTMULT = "Sort by Number of References";
	static final String NEAR_TO_LEAKS = "Objects close to possible leak roots";
	static final String NEAR_TO_LEAKS_NONJDK = "Objects close to possible leak roots (non-JDK, non-root)";
	public final static String DIR_LEFT="<<<";
	public final static String DIR_RIGHT=">>>";

	protected final static double MAG_STEP = 2.0;

	/**
	 * Values for _selectionmode; direction() re-runs the search that belongs to the current value,
	 * and drawLegend picks its heading from the same value.
	 */
	protected final static int NOSELECT = 0;
	protected final static int SELOBJ = 1;
	protected final static int SELCLASS = 2;
	protected final static int SELRANGE = 3;
	protected final static int SELNEWCLASSOBJS = 4;
	protected final static int SELROOTS = 5;
	protected final static int SELCLASSOBJS = 6;
	protected final static int SELNONJDKOBJS = 7;
	protected final static int SELNEWCLASS = 8;
	protected final static int SELNEWNONJDKOBJS = 9;
	protected final static int SELSELECTION = 10;
	protected final static int SELNEWSELECTION = 11;
	protected final static int NEAR_TO_LEAKS_MODE = 12;
	protected final static int NEAR_TO_LEAKS_NONJDK_MODE = 13;
	protected final static int FROM_DATASET_MODE = 14;

	/**
	 * At most this many objects are listed in a popup; the object-line handler in actionPerformed
	 * scans the same number of objects when matching a chosen label.
	 */
	protected final static int MAXPOPUPLEN = 10;

    /**
     * Levels opened below the view root for small root sets; determineMaxDepthFromRootSize lowers
     * it for large ones.
     */
    static final int DEFAULT_MAX_DEPTH = 2;

	private JObject _targetobj;
	private double _firstequalx=0.0;
	private double _firstequaly=0.0;
	private int _maxdepth = DEFAULT_MAX_DEPTH;
	/**
	 * Top node holding the chosen start objects grouped by class; drawTree never draws it as a
	 * box, and null means there is nothing to show.
	 */
	private SymObject _viewroot;
	private SelectionModel _selectionmodel;
	private String _status = "";
	private String _title = "";
	/**
	 * Either 0 or 1; picks which end of each edge gets the arrowhead in drawTree and is also
	 * handed to groupChildrenByClass.
	 */
	private int _drawmode=0;
	private int _selectionmode=NOSELECT;
	/**
	 * Scratch result of the hit test in subtreeContains; cleared before each test and read right
	 * after it.
	 */
	private SymObject _selobj=null;
	/**
	 * Node the last popup was opened on; the popup item handlers in actionPerformed act on it and
	 * return early while it is null.
	 */
	private SymObject _selectedPopupObj=null;
	/**
	 * When true, objects are added to the new root in enumeration order; when false they are first
	 * collected into an ObjectEnumerator and sorted. The same flag is passed to every new
	 * SymObject.
	 */
	private boolean _sortMult = true;
	private Transceiver _transceiver;
	/**
	 * True during the first drawTree pass of bgRedraw, when node bodies and back-arrows are
	 * skipped; handleLeakDetectionForObject also uses it to tell the marking pass from the
	 * painting pass.
	 */
	private boolean _hidedetails = true;																								
	private BgDrawingThread _bgDrawThread;

	/**
	 * Menu item handles created in optionsMenu and kept so the event handlers can enable or
	 * disable them later; they stay null until optionsMenu has run.
	 */
	private Object _toselection;
	private Object _toallobjects;
	private Object _tonewselection;
	private Object _tonewclassobjects;
	private Object _tonewgeneration;
	private Object _roots;
	private Object _tonewallobjects;

	/**
	 * Expansion modes for expandAndDrawTree: FULL_TREE uses expandTree, the other two use
	 * expandSparseTree with the matching target rule.
	 */
	static final byte FULL_TREE = 0;
	static final byte OLD_AND_CLASS_OBJECTS = 1;
	static final byte NEW_OBJECTS = 2;

    /**
     * Display and grouping defaults; the split and float flags are passed to every SymObject
     * grouping call, and their setters rebuild the tree when a value changes.
     */
    public static final boolean DEFAULT_SHOW_FINALIZERS = true;
	boolean _showFinalizers = DEFAULT_SHOW_FINALIZERS;

    public static final boolean DEFAULT_SPLIT_CLASS_OBJECTS_GLOBALLY = true;
	boolean _splitClassObjectsGlobally = DEFAULT_SPLIT_CLASS_OBJECTS_GLOBALLY;

    public static final boolean DEFAULT_SPLIT_OLD_OBJECTS_GLOBALLY = false;
	boolean _splitOldObjectsGlobally = DEFAULT_SPLIT_OLD_OBJECTS_GLOBALLY;

    public static final boolean DEFAULT_FLOAT_OLD_TO_TOP = true;
	boolean _floatOldToTop = DEFAULT_FLOAT_OLD_TO_TOP;

	final MenuFactory _menuFactory;																														
	final View _view;																														

	/**
	 * Leak-hint state: set by setSuspectedLeakInterval; until then drawTree skips leak detection
	 * and _suspectLeaks stays null.
	 */
	boolean _known_suspectedLeakInterval = false;
	int _suspectedLeakInterval;
	Hashtable _suspectLeaks;
	/**
	 * Marker values stored in _suspectLeaks and compared by identity: POSSIBLE_LEAK for a
	 * first-level group of the suspected size, upgraded to the second marker once a deeper node is
	 * found beneath it.
	 */
	static final Object POSSIBLE_LEAK = new Object();
	static final Object POSSIBLE_LEAK_POINTED_TO_BY_OLD = new Object();
	static final Color LEAK_COLOR = Color.blue;

	/**
	 * Generation model from initModels; supplies generation counts, root membership and input to
	 * grouping.
	 */
	private GenerationModel _gm;
	


/**
 * Models are looked up before this object registers for events and starts its background thread,
 * since the handlers and the drawing code read _selectionmodel and _gm; the thread is stopped
 * again in shutdown.
 */
public ReferencePatternDrawStrategy (View view, MenuFactory menuFactory, Workspace workspace) {
	super (workspace);
	initModels();
	SelectionEvent.register (this);
	GenerationEvent.register (this);
	_bgDrawThread = new BgDrawingThread (this, "BgDrawingThread_" + toString());
	_bgDrawThread.start();
	UpdateEvent.deliver(new UpdateEvent(this));
	_menuFactory = menuFactory;
	_view = view;
	}

/**
 * Dispatches on the event source: an AWT Button labelled NEW_GEN, or a menu item whose label is
 * compared with the label constants. The selection entries also snapshot the new root with
 * rememberCurrentRoot, so later direction or grouping changes replay the same object set in
 * FROM_DATASET_MODE. Focus is requested and an UpdateEvent delivered after every action.
 */
public void actionPerformed (ActionEvent e) {
	if ( e.getSource() instanceof Button ) {

		if (((Button)e.getSource()).getLabel().equals(NEW_GEN)) {
			synchronized (_redrawMonitor) {
				_selectionmode = SELRANGE;
				_targetobj = null;
				searchRangePattern();

				expandAndDrawTree(true);
				}

			}

		}
	else if (_menuFactory.isMenuItem(e.getSource())) {
		String label = _menuFactory.getLabel (e.getSource());
		if ( label.equals (SELECTION)) {
			synchronized (_redrawMonitor) {
				_selectionmode = FROM_DATASET_MODE;
				_targetobj = null;
				searchSelection (null, false);
				rememberCurrentRoot ();	
				expandAndDrawTree (true);
				}
			}
		else if ( label.equals (SELECTION_NEW)) {
			synchronized (_redrawMonitor) {
				_selectionmode = FROM_DATASET_MODE;
				_targetobj = null;			
				searchSelection (null, true);
				rememberCurrentRoot ();	
				expandAndDrawTree (true);
				}
			}
		else if ( label.equals(NEW_GENERATION)) {
			startWithAllNewObjects ();
			}
		else if ( label.equals(ALL_NEW_CLASS_OBJECTS)) {
			startWithAllNewClassObjects ();
			}
		else if ( label.equals(ROOTS)) {
			startWithRoots ();
			}
		else if ( label.equals (ALL_CLASS_OBJECTS)) {
			startWithAllClassObjects ();
			}
		else if ( label.equals (NON_JDK_OBJS)) {
			startWithNonJdkObjects ();
			}
		else if ( label.equals (PRINT_REPORT)) {
			printReport (_viewroot, 0);
			}
		else if ( label.equals (NEAR_TO_LEAKS)) {
			startWithNearbyLeaks (false);
			}
		else if ( label.equals (NEAR_TO_LEAKS_NONJDK)) {
			startWithNearbyLeaks (true);
			}

		else if ( label.equals (ReferencePatternDrawStrategy.NEW_NON_JDK_OBJS)) {
			startWithNewNonJdkObjects ();
			}
		else if (label.startsWith("  ")) {
			if (_selectedPopupObj == null)
				return;
			int nobj = _selectedPopupObj.numberOfActualObjects();
			for (int i=0; (i<nobj) && (i<MAXPOPUPLEN);i++) {
				JObject o = _selectedPopupObj.actualObject(i);
				JClass c = (JClass)o.instanceOf();
				String s = "";
				if (c != null)
					s = c.shortName();
				if (label.startsWith(s+"."+o+" ",4)){
					_selectionmodel.select(o);
					break;
					}
				}
			}
		else if ( label.equals(UNGROUPOBJECTS) || label.equals(UNGROUPOBJECTS2)   ) {
			if (_selectedPopupObj == null){
			   return;
			}
			
			synchronized (_redrawMonitor) {
				SymObject parentsymobj = _selectedPopupObj.parentSymObject();
				JClass c = _selectedPopupObj.instanceOf();
				if ((parentsymobj != null) && (c != null)) {
					status ("Ungrouping...");
					if ( label.equals(UNGROUPOBJECTS2) ) {
						 parentsymobj.ungroupByOldVersusNewest (c);
						}
					else
						parentsymobj.ungroup (c);
					parentsymobj.unsort();
					if (parentsymobj.instanceOf() == null) {
						status ("Sorting...");
						groupSelfByClass(parentsymobj);
						}
					}
				drawTree();
				}
			}
		else if (label.startsWith(REGROUPOBJECTS) || label.equals(REGROUPOBJECTS2)) {
			if (_selectedPopupObj == null){
			  return;
			}
			synchronized (_redrawMonitor) {
				SymObject parentsymobj = _selectedPopupObj.parentSymObject();
				JClass c = _selectedPopupObj.instanceOf();
				if ((parentsymobj != null) && (c != null)) {
					status ("Regrouping...");
					if ( label.equals (REGROUPOBJECTS2) ) {
						 parentsymobj.regroupByOldVersusNewest(c);
						}
					else
						parentsymobj.regroup (c);
					parentsymobj.unsort();
					if (parentsymobj.instanceOf() == null) {
						status ("Sorting...");
						groupSelfByClass(parentsymobj);
						}
					}
				drawTree();
				}
			}
		}
	requestFocus();
    
    UpdateEvent.deliver(new UpdateEvent(this));

}

/**
 * Full repaint, holding _redrawMonitor throughout. The root column starts at x = -cellWidth and
 * each level is 4 cells wide, so with 32-unit cells the first visible level sits at x = 96 and the
 * grey backdrop, from x = 10 to 222, lies behind it. The second tree pass relies on node positions
 * and leak marks the first pass recorded.
 */
public void bgRedraw() {
	synchronized (_redrawMonitor) {
		JCanvas c = jcanvas();
		if (c == null)
			return;
		status ("Rendering tree...");
		c.clear();

		drawTreeDepthBorder ();
		if (_viewroot != null) {
			_hidedetails = true;
			// background area behind the tree
			c.fill3DRect(10 ,30 ,(7 * cellWidth()) - 12,
							Math.max(_legendMaxY, height()-30),Color.lightGray);
			drawTree (_viewroot, 0, -cellWidth(), titleMargin());
			_hidedetails = false;
			drawTree (_viewroot, 0, -cellWidth(), titleMargin());
			}
		drawLegend ();
		Toolkit.getDefaultToolkit().sync();
		c.refresh();
		status ("");
		}
	}

protected int cellHeight () {
	return _cellHeight;
	}

protected int cellWidth () {
	return _cellWidth;
	}

/**
 * Marks every node in the subtree collapsed, so an expansion that follows starts from a known
 * state instead of adding to nodes opened earlier.
 */
protected void collapseAllNodes (SymObject symobj) {
	symobj.collapsed(true);
	int nsymobj = symobj.numberOfSymObjects();
	for (int i=0;i<nsymobj;i++) {
		collapseAllNodes (symobj.symObject(i));
		}
	}

/**
 * Number of visible levels: a null node counts 0, a collapsed node 1, an open node 1 plus its
 * deepest child. An open root with one open child whose children are leaves gives 3; width() uses
 * this count.
 */
protected int depth (SymObject symobj) {
	if (symobj == null)
		return 0;
	int d=0;
	int nsymobj = symobj.numberOfSymObjects();
	if (!symobj.collapsed()) {
		for (int i=0;i<nsymobj;i++) {
			d=Math.max(depth (symobj.symObject(i)), d);
			}
		}
	return d+1;
	}

/**
 * Returns the drawmode
 */
public int direction() {
	return _drawmode;
    }

/**
 * Sets the drawmode
 */
public void direction(int drawmode) {
	synchronized (_redrawMonitor) {
		_drawmode = drawmode;


		switch (_selectionmode) {
			case SELRANGE:
				searchRangePattern ();
				break;
			case SELNEWCLASSOBJS:
				searchRangeClassPattern ();
				break;
			case SELROOTS:
				searchRootsPattern ();
				break;
			case SELCLASSOBJS:
				searchClassObjectsPattern ();
				break;
			case SELNONJDKOBJS:
				searchNonJDKObjectsPattern ();
				break;
			case SELNEWNONJDKOBJS:
				searchNewNonJDKObjectsPattern ();
			    break;
			case SELSELECTION:
				searchSelection (null, false);
				break;
			case SELNEWSELECTION:
				searchSelection (null, true);
				break;
			case NEAR_TO_LEAKS_MODE:
				searchForNearbyLeaks (false, false);
				break;
			case NEAR_TO_LEAKS_NONJDK_MODE:
				searchForNearbyLeaks (false, true);
				break;
			case FROM_DATASET_MODE:
				searchDataSet ();
				break;
			default:
				System.err.println ("ReferencepatterndrawStratey: direction () not implemented");
				}
		expandAndDrawTree(true);
		}
    UpdateEvent.deliver(new UpdateEvent(this));
	}

/**
 * Writes the mode heading with the root's object count at the top left, then the root-type legend
 * just below; nothing is drawn without a root or when the root holds no objects. With a 12-point
 * font the heading baseline is at y = 47 and the legend starts at y = 49.
 */
protected void drawLegend () {
	JCanvas c = jcanvas();
	if (c==null)
		return;
	int n = 0;
	if (_viewroot != null)
		n = _viewroot.numberOfActualObjects();
	else
		return;
	if (n<1)
		return;
	int x = 16;
	int y = 35+c.getFont().getSize();
	switch (_selectionmode) {
		case SELRANGE:
			c.drawString (NEW_GENERATION + " (" + n + " objs)", x, y, Color.black);
			break;
		case SELNEWCLASSOBJS:
			c.drawString (ALL_NEW_CLASS_OBJECTS+" (" + n + " objs)", x, y, Color.black);
			break;
		case SELROOTS:
			c.drawString ("Roots" + " (" + n + " objs)", x, y, Color.black);
			break;
		case SELCLASSOBJS:
			c.drawString (ALL_CLASS_OBJECTS+" (" + n + " objs)", x, y, Color.black);
			break;
		case SELNONJDKOBJS:
			c.drawString (NON_JDK_OBJS+" (" + n + " objs)", x, y, Color.black);
			break;
		case SELNEWNONJDKOBJS:
			c.drawString (NEW_NON_JDK_OBJS+" (" + n + " objs)", x, y, Color.black);
			break;
		case SELSELECTION:
			c.drawString (SELECTION+" (" + n + " objs)", x, y, Color.black);
			break;
		case SELNEWSELECTION:
			c.drawString (SELECTION_NEW+" (" + n + " objs)", x, y, Color.black);
			break;
		case NEAR_TO_LEAKS_MODE:
			c.drawString (NEAR_TO_LEAKS+" (" + n + " objs)", x, y, Color.black);
			break;
		case NEAR_TO_LEAKS_NONJDK_MODE:
			c.drawString (NEAR_TO_LEAKS_NONJDK+" (" + n + " objs)", x, y, Color.black);
			break;
		case FROM_DATASET_MODE:
			c.drawString ("From previous selection ("  + n + " objs)", x, y, Color.black);
				break;
		default:
			c.drawString (" (" + n + " objs)", x, y, Color.black);
			break;
			}
	drawRootTypeLegend (x, y+c.getFont().getSize()/5);
	}

/**
 * Draws eight rows, each a small oval a quarter cell in size followed by its label. With 32-unit
 * cells and a 12-point font the ovals are 8 by 8, labels start 14 to the right, rows are 14 apart,
 * and _legendMaxY ends at y + 122.
 */
void drawRootTypeLegend (int x, int y) {
	
	JCanvas c = jcanvas();
	if (c==null)
		return;

	int w = cellWidth()/4;
	int h = cellHeight()/4;
	int sep = w + c.getFont().getSize()/2;
	int delta = h+c.getFont().getSize()/2;
	int lx = x + sep;
	int ly = y + h;
	c.fillOval (x,  y, w, h, UNKNOWN_ROOT_COLOR);
	c.drawSmallString ("Unknown Root Source", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, MONITOR_ROOT_COLOR);
	c.drawSmallString ("Entered Monitors", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, STICKY_CLASS_ROOT_COLOR);
	c.drawSmallString ("System Classes", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, NATIVE_STACK_ROOT_COLOR);
	c.drawSmallString ("Native Stacks", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, JAVA_STACK_ROOT_COLOR);
	c.drawSmallString ("Java Stacks", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, THREAD_ROOT_COLOR);
	c.drawSmallString ("Thread Blocks", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, JNI_LOCAL_ROOT_COLOR);
	c.drawSmallString ("JNI Local", lx, ly, Color.black);
	y += delta; ly += delta;
	c.fillOval (x,  y, w, h, JNI_GLOBAL_ROOT_COLOR);
	c.drawSmallString ("JNI Global", lx, ly, Color.black);
	_legendMaxY = ly+2*h;
	}
	
/**
 * Runs for every node in both drawTree passes while a suspected interval is known; level is the
 * tree depth, 1 meaning a direct child of the view root. A first-level group whose size is within
 * 2 of the interval is marked in the first pass (interval 100 matches 98 to 102). A deeper node
 * upgrades the nearest marked ancestor. Because drawTree handles children before their parent, the
 * upgrade happens in the second pass, just before that parent is checked and labelled "leak?" two
 * cells to its left.
 */
void handleLeakDetectionForObject (SymObject symobj, double x, double y, int level) {
	if (level == 1) {
		if (_hidedetails) {
			int n = symobj.numberOfActualObjects();
			if (Math.abs (_suspectedLeakInterval - n) < 3)
				_suspectLeaks.put (symobj, POSSIBLE_LEAK);
			}
		else {
			Object o = _suspectLeaks.get (symobj);
			if (o == POSSIBLE_LEAK_POINTED_TO_BY_OLD) {
				JCanvas c = jcanvas();
    			if (c == null)
					return;
    			if (y+cellHeight() < c.visibleTop())
        			return;
				int y1 = cellHeight()*3/8;
				c.drawString ("leak? ---->", x-cellWidth()*2, y + y1, LEAK_COLOR);
				}
			}
		}
	else {
		SymObject o = recursivelyPointsToPossibleLeak (symobj);
		if (o != null)
			_suspectLeaks.put (o, POSSIBLE_LEAK_POINTED_TO_BY_OLD);
		}
	}

/**
 * Paints one group: a yellow highlight when selected, a root-type dot, the count and short class
 * name (plus an old-object count in bold red when there are old members), a shadow box when it
 * holds more than one object, a diamond instead of a square when it holds class objects, and an
 * expand box. Nodes wholly above the visible area are skipped.
 */
protected void drawObject (SymObject symobj, double x, double y) {
    JCanvas c = jcanvas();
    if (c == null)
			return;
    if (y+cellHeight() < c.visibleTop())
        return;
	String s = "";
	Color color = Color.black;
	if (symobj.instanceOf() != null) {
		color = SpectrumColorMap.color(symobj.instanceOf().toString());
		s = symobj.instanceOf().shortName();
		// Names wider than 2.5 cells are cut to 15 characters, but only on nodes that have
		// children.
		if (c.getFontMetrics().stringWidth(s) > cellWidth()*2.5) {
			if (symobj.numberOfSymObjects() > 0)
				s = s.substring(0, Math.min(s.length(), 15));
			}
		// Array classes get a leading '[' when the short name lacks one.
		if (symobj.instanceOf() instanceof JArrayClass) {
			if (s.charAt(0)!='[')
				s = "[" + s;
			}
		}
	int n = symobj.numberOfActualObjects();
	int m = numberOfOldObjects (symobj);
	int mc = numberOfClassObjects (symobj);
	Color textColor = Color.black;

	// text color default
	if (m > 0)
		textColor = Color.red;
	else if (_known_suspectedLeakInterval && (_suspectLeaks.get (symobj) == POSSIBLE_LEAK_POINTED_TO_BY_OLD))
		textColor = LEAK_COLOR;
	else if (!showFinalizers() && symobj.isChainedFinalizable()) {
		textColor = Color.blue;
	}

	if (symobj.isSelected())
		c.fill3DRect(x+cellWidth()*3/8, y-4, cellWidth()*3/4+10, cellHeight()+4, Color.yellow);
	Color rootIndicatorColor = symobj.getRootIndicatorColor(this);
	if (rootIndicatorColor != null)
		c.fillOval (x+cellWidth()/4, y, cellWidth()*3/8, cellHeight()*3/8, rootIndicatorColor);
	// Labels are drawn only at a vertical scale of 0.5 or more, starting 11/8 of a cell right of
	// x; with 32-unit cells that is x + 44, and the old-count line sits 22 units lower.
	if (c.yscale() >= 0.5) {
		symobj.parentSymObject();
		if (m > 0) {
			c.drawBoldString (n + " " + s, x+cellWidth()*11/8, y+cellHeight()/4+4, textColor, 1.0f);
			c.drawBoldString ("(" + m + " old)", x+cellWidth()*11/8, y+cellHeight()*11/16+4, Color.red, 1.0f);
			}
		else
			c.drawString (n + " " + s, x+cellWidth()*11/8, y+cellHeight()/4+4, textColor);
		}

	if (n > 1)
		c.fill3DRect(x+cellWidth()*3/8+cellWidth()/5, y, cellWidth()*3/4, cellHeight()*3/4, color);
	if (mc>0)
		c.fill3DDiamond(x+cellWidth()*3/8+cellWidth()/16, y+cellHeight()/8, cellWidth()*3/4, cellHeight()*3/4, color);
	else
		c.fill3DRect(x+cellWidth()*3/8+cellWidth()/16, y+cellHeight()/8, cellWidth()*3/4, cellHeight()*3/4, color);

	// The expand box is shown when the node is not yet sorted or has children; the vertical stroke
	// added when collapsed turns its minus into a plus. selected() tests clicks against the same
	// vertical bands.
	if ((!symobj.sorted()) || (symobj.numberOfSymObjects() > 0)) { 
		c.drawRect(x, y+cellHeight()*3/16+4, cellWidth()*3/8, cellHeight()*3/8, Color.black);
		c.drawLine(x+2, y+cellHeight()*3/8+4, x+cellWidth()*3/8-2, y+cellHeight()*3/8+4, Color.black);
		if (symobj.collapsed()) {
			c.drawLine(x+cellWidth()*3/16, y+cellHeight()*3/16+6, x+cellWidth()*3/16, y+cellHeight()*9/16+2, Color.black);
			}
		}
	}

/**
 * Opens the tree from the root down to _maxdepth without collapsing it first, so nodes the user
 * opened deeper keep their state; used after ungroup and regroup to keep the current shape.
 */
protected void drawTree() {
	JCanvas c = jcanvas();
	if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Expanding reference tree...");
		}
	if (_viewroot != null)
		expandTree (_viewroot, 0);
	if (c != null) {
		status("");
		resetArea();
		endCursorFeedback (c);
		}
	}

/**
 * True only with the "RP" property set and each node one-to-one with the other; such an edge is
 * drawn as a double arrow, and drawTree and subtreeContains skip a reciprocal child that matches
 * the grandparent so the pair is not shown twice.
 */
boolean reciprocalEdge (SymObject a, SymObject b) {
	return _NMMresearchyStuff && a.oneToOne(b) && b.oneToOne(a);
	}

/**
 * Lays out and paints the subtree at (x, y) and returns the height it used, which the caller adds
 * to place the next sibling below. A collapsed or childless node uses one cell height, an open one
 * the sum of its shown children. With 32-unit cells, a node at y = 80 with two leaf children puts
 * them at 80 and 112 and returns 64. Returns 0 while the canvas is dirty or once y passes the
 * visible bottom.
 */
protected double drawTree (SymObject symobj, int depth, double x, double y) {
    JCanvas c = jcanvas();
    if ((isDirty()) || (c == null))
        return 0;
	if (symobj!=null) {
	    if (y > c.visibleBottom())
    	    return 0;
		// Collapsed nodes, and, while finalizers are hidden, classed nodes in a finalizer chain,
		// show no children.
		boolean drawhide = (symobj.collapsed() || ((!_showFinalizers)&&(symobj.instanceOf()!=null)&&(symobj.isChainedFinalizable())));
		// Stored positions are read later by selected() for the expand-box test and by the
		// back-arrows that point to a first equal node.
		symobj.x = x;
		symobj.y = y;
		double shift=0;
		if (!drawhide) {
			// Grouping is lazy: a node's children are grouped the first time it is laid out.
			if (!symobj.sorted())
				groupChildrenByClass (symobj);
			int nsymobj = symobj.numberOfSymObjects();
			for (int i=0; i<nsymobj; i++) {
				SymObject child = symobj.symObject(i);
				if (showFinalizers() || (!child.isJavaLangRefFinalizer())) {
					boolean reciprocalEdge = reciprocalEdge(symobj, child);
					if ((!reciprocalEdge) || (!symobj.parentSymObject().matches(child))) {
						int m = numberOfOldObjects (symobj);
						int m1 = numberOfOldObjects (child);
						Color color;
						// The edge turns red where old objects first appear: the child has old
						// members and this node has none.
						if ( (m == 0) && (m1 > 0) )
							color = Color.red;
						else
							color = Color.black;								    
						// No edges leave the classless root. Each edge runs from just right of
						// this node's box to the next column, 4 cells over; mode 1 puts the head
						// at the child, mode 0 at this node.
						if (symobj.instanceOf()!=null) {
							if (reciprocalEdge)
								c.drawDoubleArrow(x+9*cellWidth()/8+6,y+cellHeight()*3/8+4,x+4*cellWidth(),y+shift+cellHeight()*3/8+4, color);
							else if (_drawmode==1)
								c.drawArrow(x+9*cellWidth()/8+6,y+cellHeight()*3/8+4,x+4*cellWidth(),y+shift+cellHeight()*3/8+4, color);
							else if (_drawmode==0)
								c.drawArrow(x+4*cellWidth(),y+shift+cellHeight()*3/8+4,x+9*cellWidth()/8+6,y+cellHeight()*3/8+4, color);
							}
						shift+=drawTree (child, depth+1, x+4*cellWidth(), y+shift);
						}
					}
				}
			}
		if (shift==0)
			shift=cellHeight();
		// The root is never drawn as a box, and node bodies only in the second pass.
		if ((symobj!=_viewroot) && (!_hidedetails))
			drawObject(symobj, x, y);
		if (_known_suspectedLeakInterval)
			handleLeakDetectionForObject (symobj, x, y, depth);

		// A node equal to one met earlier from the root is a repeat: it gets a short blue tick
		// upward, and when its circularVisible flag is on (toggled in selected()) a blue arrow to
		// the first occurrence, aimed at its right or left side depending on _drawmode.
		if (!_hidedetails) {
			SymObject x0 = firstEqualSymObject (_viewroot, symobj);
			if ((x0!=null) && (x0!=symobj)) {

					if (symobj.circularVisible()) {
						c.drawLine(x+cellWidth()*3/16,y+cellHeight()*3/16+4,x+cellWidth()*3/16,y-cellHeight()/8+4, Color.blue);
						if (_drawmode==1)
							c.drawArrow(x+cellWidth()*3/16,y-cellHeight()/8+4,x0.x+11*cellWidth()/8,x0.y+cellWidth()*3/8+4, Color.blue);
						else 
							c.drawArrow(x+cellWidth()*3/16,y-cellHeight()/8+4,x0.x-cellWidth()/4,x0.y+cellWidth()*3/8+4, Color.blue);
						}
					else
						c.drawArrow(x+cellWidth()*3/16,y+cellHeight()*3/16+4,x+cellWidth()*3/16,y-cellHeight()/8+4, Color.blue);
				}
			}

		return shift;
		}
	return 0;
	}

	/**
	 * Depth-control geometry, shared with the click test in selected(). With 32-unit cells the
	 * boxes are 24 wide and 20 high, with a gap of 4.
	 */
	final int depthBoxWidth = 3*cellWidth()/4;
	final int gapBetweenDepthBoxes = cellWidth()/7;
	final int depthBoxHeight = (int)(0.625*cellHeight());

	/**
	 * Draws the two depth buttons either side of a centre line at ((_maxdepth + 2) * 4 - 1) cell
	 * widths. With 32-unit cells and _maxdepth 2 the centre is 480, the left box spans 452 to 476
	 * and the right box 484 to 508, both at the visible top.
	 */
	protected void drawTreeDepthBorder () {
		JCanvas c;
		if ( (c = jcanvas()) == null)
			return;
		double left = ((_maxdepth+2)*4-1)*cellWidth();
		left -= gapBetweenDepthBoxes;
		left -= depthBoxWidth;
		int depthboxwidth = depthBoxWidth, depthboxheight = depthBoxHeight;
		c.fill3DRect (left, c.visibleTop(), depthboxwidth, depthboxheight, Color.lightGray);
		left += 2*gapBetweenDepthBoxes;
		left += depthBoxWidth;


		c.fill3DRect (left, c.visibleTop(), depthboxwidth, depthboxheight, Color.lightGray);	

		// Each arrow is 3/4 of a box wide and centred in it: with the numbers above the left one
		// runs from 473 to 455 pointing left, the right one from 487 to 505 pointing right.
		int arrowLength = 3*depthboxwidth/4;
		int bufferAroundArrow = depthboxwidth - arrowLength;
		left = ((_maxdepth+2)*4-1)*cellWidth()-gapBetweenDepthBoxes-bufferAroundArrow/2-arrowLength;
		c.drawArrow (left+arrowLength, c.visibleTop()+depthboxheight/2, left, c.visibleTop()+depthboxheight/2, Color.black);
		left = ((_maxdepth+2)*4-1)*cellWidth()+gapBetweenDepthBoxes+bufferAroundArrow/2;
		c.drawArrow (left, c.visibleTop()+depthboxheight/2, left+arrowLength, c.visibleTop()+depthboxheight/2, Color.black);

		// Label placed one gap past the right box, at x = 512 in the example above.
		c.drawString ("Depth",((_maxdepth+2)*4-1)*cellWidth()+gapBetweenDepthBoxes+depthboxwidth+gapBetweenDepthBoxes, c.visibleTop()+ c.getFont().getSize(),Color.black);
	}

/**
 * Full-tree form used by the start-with paths, the depth buttons and the direction changes.
 */
protected void expandAndDrawTree (boolean limitDepth) {
	expandAndDrawTree(FULL_TREE, true);
	}

/**
 * Collapses everything, then reopens from the root: FULL_TREE opens every branch down to
 * _maxdepth, the other modes open only paths that lead to matching nodes. Cursor feedback and
 * status are shown only when a canvas exists.
 */
protected void expandAndDrawTree (byte mode, boolean limitDepth) {
	JCanvas c = jcanvas();
	if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Expanding reference tree...");
		}
	if (_viewroot !=null) {
		collapseAllNodes(_viewroot);
		if (mode==FULL_TREE)
			expandTree (_viewroot, 0, limitDepth);
		else
			expandSparseTree (_viewroot, 0, limitDepth, mode);
		}
	if (c != null) {
		status("");
		resetArea();
		endCursorFeedback (c);
		}
	
	}

/**
 * Returns true when a found node lies in this subtree, opening the nodes on the way. A node is a
 * target when it holds class objects, or old objects in OLD_AND_CLASS_OBJECTS mode, or
 * newest-generation objects in NEW_OBJECTS mode; a target counts as found only below depth 3,
 * where it is left collapsed and the search stops. Nodes with nothing found below are collapsed
 * again, except the root. Example: in NEW_OBJECTS mode with only a node at depth 5 matching, that
 * node stays collapsed and depths 1 to 4 above it stay open.
 */
protected boolean expandSparseTree (SymObject symobj, int depth, boolean limitDepth, byte mode) {
	if (limitDepth && (depth>_maxdepth+1))
		return false;
	symobj.collapsed(false);
	SymObject x0 = firstEqualSymObject (_viewroot, symobj);
	if ((x0!=null) && (x0!=symobj)) {
		symobj.collapsed(true);
		return false;
		}
	int n = symobj.numberOfActualObjects();
	int m, mc;
	m=mc=0;
	boolean newestGeneration = false;
	// m and mc are only 0 or 1 flags, not counts; every member is scanned.
	for (int i=0; i<n; i++) {
		JObject actualObject = symobj.actualObject(i);
		if (actualObject.isFromNewestGeneration())
			newestGeneration = true;
		else
			m = 1;
		if (actualObject.isClassObject())
			mc=1;
		}
	// A shallow target (depth 3 or less) falls through and is searched like any other node.
	if ( ((mode==OLD_AND_CLASS_OBJECTS)&&(m>0)) || (mc>0) || ((mode==NEW_OBJECTS)&&(newestGeneration))) {
		if (depth > 3) {
			symobj.collapsed(true);
			return true;
			}
		}
	if (!symobj.sorted())
		groupChildrenByClass (symobj);
	int nsym = symobj.numberOfSymObjects();
	boolean haschild = false;
	for (int i=0; i<nsym;i++) {
		if (expandSparseTree (symobj.symObject(i), depth+1, limitDepth, mode))
			haschild=true;
		}
	if (haschild)
		return true;
	if (depth > 0)
		symobj.collapsed(true);
	return false;
	}

	/**
	 * Public entry points that expand without a depth limit, so only repeated nodes and found
	 * targets stop the recursion.
	 */
	public void expandToNewObjs () {
		expandAndDrawTree(NEW_OBJECTS, false);
		}

	public void expandToOldAndClassObjs () {
		expandAndDrawTree(OLD_AND_CLASS_OBJECTS, false);
		}
	
protected void expandTree (SymObject symobj, int depth) {
	expandTree (symobj, depth, true);
	}

/**
 * Opens nodes down to _maxdepth, or without limit when limitDepth is false. A node equal to one met
 * earlier from _viewroot stays collapsed, so an equal subtree is expanded only once, at its first
 * occurrence. Children are grouped lazily here on first expansion.
 */
protected void expandTree (SymObject symobj, int depth, boolean limitDepth) {
	// The root is depth 0, so with _maxdepth 2 the root and nodes at depths 1 and 2 are opened;
	// nodes at depth 3 are shown but keep their earlier collapsed state.
	if ((limitDepth) && (depth>_maxdepth))
		return;
	symobj.collapsed(false);
	SymObject x0 = firstEqualSymObject (_viewroot, symobj);
	if ((x0!=null) && (x0!=symobj)) {
		symobj.collapsed(true);
		return;
		}
	if (!symobj.sorted())
		groupChildrenByClass (symobj);
	int nsym = symobj.numberOfSymObjects();
	for (int i=0; i<nsym;i++)
		expandTree (symobj.symObject(i), depth+1, limitDepth);
	}

/**
 * Every repeat check in this class goes through here.
 */
protected SymObject firstEqualSymObject (SymObject root, SymObject symobj) {
	return SymObject.firstEqualSymObject(root, symobj);
	
	}

	/**
	 * Checks the root kinds in a fixed order and returns the colour of the first that matches, or
	 * null for an object that is no root; an object that is several kinds shows only the first.
	 * drawObject reaches this by passing this strategy to the SymObject.
	 */
	public Color getRootIndicatorColor(JObject o) {
		if (_gm.isJavaStackRoot(o)!=null) {
			return JAVA_STACK_ROOT_COLOR;
		} else if (_gm.isJNILocalRoot(o)!=null) {
			return JNI_LOCAL_ROOT_COLOR;
		} else if (_gm.isThreadRoot(o)!=null) {
			return THREAD_ROOT_COLOR;
		} else if (_gm.isNativeStackRoot(o)!=null) {
			return NATIVE_STACK_ROOT_COLOR;
		} else if (_gm.isUnknownRoot (o)) {
			return UNKNOWN_ROOT_COLOR;
		} else if (_gm.isMonitorRoot (o)) {
			return MONITOR_ROOT_COLOR;
		} else if (_gm.isStickyClassRoot (o)) {
			return STICKY_CLASS_ROOT_COLOR;
		} else if (_gm.isJNIGlobalRoot (o)) {
			return JNI_GLOBAL_ROOT_COLOR;
		}
		return null;
	}

	/**
	 * Grouping wrappers that pass the current split and float flags; the child form also passes
	 * _drawmode, which is why a direction change rebuilds the tree.
	 */
	void groupSelfByClass (SymObject symobj) {
		symobj.groupSelfByClass(_gm, splitClassObjectsGlobally(), splitOldObjectsGlobally(), floatOldToTop());
		}

	void groupChildrenByClass (SymObject symobj) {
		symobj.groupChildrenByClass(_drawmode, _gm, splitClassObjectsGlobally(), splitOldObjectsGlobally(), floatOldToTop());
		}

/**
 * Items that need generation data are enabled only when there are at least two generations, and
 * the title suffix is cleared.
 */
public void handle (GenerationEvent e) {
	_menuFactory.setEnabled (_tonewclassobjects, hasGenerationTimes());							
	_menuFactory.setEnabled (_tonewgeneration, hasGenerationTimes());							
	_menuFactory.setEnabled (_tonewallobjects, hasGenerationTimes());							
	_title="";
	new UpdateEvent (this).deliver();
	}

/**
 * Handle the given selection event
 */
public void handle (SelectionEvent e) {
	// The selection entry needs at least one selection; the new-generation selection entry also
	// needs generation data.
	_menuFactory.setEnabled (_toselection, _selectionmodel.numberOfSelections() > 0);							
	_menuFactory.setEnabled (_tonewselection, (_selectionmodel.numberOfSelections() > 0) && hasGenerationTimes());							
	redraw ();
	}

/**
 * True only with two or more generations.
 */
public boolean hasGenerationTimes () {
	return _gm.numberOfGenerations() > 1;
	}

/**
 * Canvas height: one cell, plus the tree height, plus the 80-unit title margin.
 */
public double height () {
	return cellHeight()
            + height(_viewroot ) + titleMargin();
	}

/**
 * Height of the open part of a subtree: each collapsed or childless node adds one cell height.
 * Unsorted nodes are grouped on the way, as in drawTree. An open root with three collapsed
 * children gives 96 with 32-unit cells.
 */
protected double height (SymObject root) {
	if (root==null)
		return 0;
	int h=0;
	if (!root.collapsed()) {
		if (!root.sorted())
			groupChildrenByClass (root);
		int nsymobj = root.numberOfSymObjects();
		for (int i=0;i<nsymobj;i++)
			h+=height(root.symObject(i));
		}
	if (h==0)
		h=cellHeight();
	return h;
	}


/**
 * Objects of the root saved by rememberCurrentRoot and replayed by searchDataSet in
 * FROM_DATASET_MODE; null until a selection start has run.
 */
DataSet _startingDataSet = null;

void searchDataSet () {
	if (_startingDataSet == null)
		return;
	searchDataSet (_startingDataSet);
	}

/**
 * Rebuilds the root from the rows of dataset that pass the workspace's base slice. Rows are cast
 * to JObject. With _sortMult they are added directly, otherwise collected and sorted first.
 * Without a canvas it returns and leaves _viewroot unchanged.
 */
void searchDataSet (DataSet dataset) {
	JCanvas c = jcanvas();
	if (c == null)
        return;
	beginCursorFeedback (StdDrawStrategy.WAIT, c);
	status ("Populating set...");
	
	Slice basedataset = _workspace.base();
	ObjectEnumerator tmp = null;
	if (!_sortMult) {
		tmp = new ObjectEnumerator();
		}
	SymObject symobj = new SymObject(sortNumRefs());
	for (int i=0;i<dataset.getRowCount();i++) {	
		JObject o = (JObject) dataset.getObject(i);
		if (basedataset.evaluate(o)) {
			if (!_sortMult) {
				tmp.add(o);
				}
			else
				symobj.addActualObject(o, _gm);
			}
		}
	_title=" - "+"From previous selection ";
	if (!_sortMult) {
		tmp.sort();
		while (tmp.hasMoreElements())
			symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
		}	
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();
	resetArea();
	endCursorFeedback (c);
	}

void rememberCurrentRoot () {
	if (_viewroot != null) {
		// Saving the actual objects rather than the tree lets a later rebuild regroup them with
		// the current options.
		_startingDataSet = new DataSet (ObjectDataAdapter.type(), _viewroot.actualObjects());
		}
	}
	
/**
 * Same steps as the selection menu entry, but applying the given transformation to the selection.
 */
public void initFromSelection (Transformation transformation) {
	_selectionmode = FROM_DATASET_MODE;
	searchSelection (transformation, false);
	rememberCurrentRoot ();	
	expandAndDrawTree (true);
	}
/**
 * Initialize this object's model(s)
 */
private void initModels () {
	_selectionmodel = (SelectionModel)findModel ("torrerio.models.SelectionModel");     
	_transceiver = (Transceiver)findModel ("torrerio.trace.Transceiver");
	_gm = (GenerationModel)findModel ("torrerio.models.GenerationModel");
	}

/**
 * Always interested in generation events
 */
public boolean interestedIn (GenerationEvent e) {
	return true;
	}

/**
 * Return true if the event comes from this view's selection model
 */
public boolean interestedIn (SelectionEvent e) {
	return (e.model() == _selectionmodel);
	}

/**
 * Any checkbox change leads to a redraw.
 */
public void itemStateChanged (ItemEvent e) {

	if (_menuFactory.isCheckbox (e.getSource())) {
		_menuFactory.getLabel (e.getSource());
		redraw ();
		}
	requestFocus();
	}
/**
 * After the base class's handling, ',' or '<' or keypad '/' zooms out by MAG_STEP, and '.' or '>'
 * or keypad '*' zooms in by it; the zoom is anchored at the horizontal middle of the canvas and
 * its top. Two zoom-ins give a factor of 4.
 */
public void keyPressed (KeyEvent e) {
    super.keyPressed(e);
	JCanvas c = jcanvas ();
	if (c == null)
		return;
	double x = c.normX (c.getSize().width/2);
	if ( (e.getKeyChar() == ',') || (e.getKeyChar() == '<') || (e.getKeyCode() == KeyEvent.VK_DIVIDE)) {
		// Zoom out
		c.zoom (1, 1/MAG_STEP, x, c.normY (0));
		}
	else if ( (e.getKeyChar() == '.') || (e.getKeyChar() == '>') || (e.getKeyCode() == KeyEvent.VK_MULTIPLY)) {
		// Zoom in
		c.zoom (1, MAG_STEP, x, c.normY (0));
		}
	requestFocus();
	} 													

/**
 * Hover feedback: finds the node under the pointer and shows its object count and class in the
 * status line, the summed size() of its members, the allocated element count for a single array,
 * and numRefs when its parent has a class. Three 16-byte objects show "(self: 48 bytes)". The
 * status is cleared when no node is hit.
 */
public void moved (double x, double y) {
	if (_viewroot==null)
		return;
	_selobj = null;
	subtreeContains (_viewroot, 0, titleMargin(), x, y);
	if (_selobj != null) {
		int n = _selobj.numberOfActualObjects();
		String count="";
		String s="";
		JClass c = _selobj.instanceOf();
		Object pattern = null;
		Object reference = null;

		if (c!=null) {

			int size=0;
			for (int i=0; i< n; i++)
				size += _selobj.actualObject(i).size();
			count = "(self: "+size+" bytes)";
			
			s = c.toString();
		}	
		
		String sRefs = "";
		if (_selobj.parentSymObject()!=null) {
			if (_selobj.parentSymObject().instanceOf()!=null) {
				sRefs = ", num of refs: " + _selobj.numRefs();
				}
			}
		status (n+" "+s + ((n==1) ? (" object ") : " objects ") + ((n==1 && _selobj.instanceOf() instanceof JArrayClass) ? (" with "+((JArray)_selobj.actualObject(0)).card()+" allocated elements ") : "")+count+sRefs);
	} else {
		status ("");
	}	
}

protected int numberOfClassObjects (SymObject symobj) {

	return symobj.numberOfClassObjects();
	}

protected int numberOfOldObjects (SymObject symobj) {


	return symobj.numberOfOldObjects();
	}

	/**
	 * Builds the "Start with" menu. Handles of items whose state changes later are kept in fields
	 * for the event handlers; items that need generation data start disabled unless there are two
	 * or more generations. The leak-proximity items appear only with testing features on.
	 */
	public Object optionsMenu() {
		Object menu = _menuFactory.createMenu(STARTWITH);
		_toselection = _menuFactory.createMenuItem(SELECTION);
		_menuFactory.add(menu,_toselection);
		_menuFactory.addActionListener(_toselection,this);
		_menuFactory.setEnabled (_toselection, _selectionmodel.numberOfSelections() > 0);							
		_roots = _menuFactory.createMenuItem(ROOTS);
		_menuFactory.add(menu,_roots);
		_menuFactory.addActionListener(_roots,this);
		_roots = _menuFactory.createMenuItem(ALL_CLASS_OBJECTS);
		_menuFactory.add(menu,_roots);
		_menuFactory.addActionListener(_roots,this);
		_toallobjects = _menuFactory.createMenuItem(NON_JDK_OBJS);
		_menuFactory.add(menu,_toallobjects);
		_menuFactory.addActionListener(_toallobjects,this);
		_menuFactory.addSeparator(menu);
		_tonewselection = _menuFactory.createMenuItem(SELECTION_NEW);
		_menuFactory.add(menu,_tonewselection);
		_menuFactory.addActionListener(_tonewselection,this);
		_menuFactory.setEnabled (_tonewselection, (_selectionmodel.numberOfSelections() > 0) && hasGenerationTimes());							
		_tonewclassobjects = _menuFactory.createMenuItem(ALL_NEW_CLASS_OBJECTS);
		_menuFactory.add(menu,_tonewclassobjects);
		_menuFactory.addActionListener(_tonewclassobjects,this);
		_menuFactory.setEnabled (_tonewclassobjects, hasGenerationTimes());							
		_tonewallobjects = _menuFactory.createMenuItem(ReferencePatternDrawStrategy.NEW_NON_JDK_OBJS);
		_menuFactory.add(menu,_tonewallobjects);
		_menuFactory.addActionListener(_tonewallobjects,this);
		_menuFactory.setEnabled (_tonewallobjects, hasGenerationTimes());							
		_tonewgeneration = _menuFactory.createMenuItem(NEW_GENERATION);
		_menuFactory.add(menu,_tonewgeneration);
		_menuFactory.addActionListener(_tonewgeneration,this);
		_menuFactory.setEnabled (_tonewgeneration, hasGenerationTimes());							

		if (_inTestingFeatures) {
			_menuFactory.addSeparator(menu);

			Object m = _menuFactory.createMenuItem(NEAR_TO_LEAKS);
			_menuFactory.add(menu, m);
			_menuFactory.addActionListener(m, this);
			_menuFactory.setEnabled (m, hasGenerationTimes());

			m = _menuFactory.createMenuItem(NEAR_TO_LEAKS_NONJDK);
			_menuFactory.add(menu, m);
			_menuFactory.addActionListener(m, this);
			_menuFactory.setEnabled (m, hasGenerationTimes());
			}
		return menu;
		}

/**
 * Builds the context menu for a node: ungroup when it holds several objects, regroup when its
 * class is ungrouped in the parent, then "Select:", up to MAXPOPUPLEN object lines and the shared
 * selection entries. The node is kept in _selectedPopupObj for actionPerformed.
 */
protected void popupOn (SymObject symobj, double x, double y) {
    
	JCanvas c = jcanvas();
    if (c == null)
        return;


	_selectedPopupObj = symobj;
	Object menu = _menuFactory.createPopupMenu();



	int n = symobj.numberOfActualObjects();
	boolean sep = false;
	Object m;
	SymObject parentsymobj = symobj.parentSymObject();
	JClass c2 = symobj.instanceOf();
	if (n > 1) {
		m = _menuFactory.createMenuItem(UNGROUPOBJECTS);
		_menuFactory.add(menu, m);
		_menuFactory.addActionListener(m, this);
		int recentCount = numberOfOldObjects (symobj);
		// The old-versus-new split is offered only with testing features, a class, members of both
		// kinds (recentCount is the old count) and no such split already in place.
		if ( (c2 != null) && ! parentsymobj.isUngroupedByOldVersusNewest(c2) && (recentCount > 0) && (n-recentCount > 0) && _inTestingFeatures) {
			m = _menuFactory.createMenuItem(UNGROUPOBJECTS2);
			_menuFactory.add(menu, m);
			_menuFactory.addActionListener(m, this);
			}
		sep = true;
		}

	if ((parentsymobj != null) && (c2 != null) && parentsymobj.isUngrouped(c2)) {
		if(parentsymobj.isUngroupedByOldVersusNewest(c2)) {
			m = _menuFactory.createMenuItem(REGROUPOBJECTS2);
			}
		else {
			m = _menuFactory.createMenuItem(REGROUPOBJECTS);
			}
		_menuFactory.add(menu, m);
		_menuFactory.addActionListener(m, this);
		sep = true;
		}
	if (sep)
		_menuFactory.addSeparator(menu);

		m = _menuFactory.createMenuItem(SELECT);
		_menuFactory.add(menu, m);
		_menuFactory.addActionListener(m, this);


	int nActual = n;
	if (n > MAXPOPUPLEN)
		nActual = MAXPOPUPLEN;
	for (int i=0; i<nActual; i++) {
		JObject o = symobj.actualObject(i);
		JClass oc = (JClass)o.instanceOf();
		String s = "";
		if (oc != null)
			s = oc.shortName();
			// Selected objects are prefixed "  * " and others four spaces, so every object line
			// starts with two spaces and its class name at offset 4, the format actionPerformed
			// parses.
			String sel = null;
			String sel2 = "    ";
			if (_selectionmodel.contains (o))
				sel = new String ("  * ");
			if (sel != null)
				sel2 = sel;
			// Each line adds the creating thread (or "reported at"), the generation and the size;
			// arrays also show their allocated element count.
			String sthr;
			if (o.creatingThread() == null)
				sthr = " reported at ";
			else
				sthr = " created in "+o.creatingThread()+" at ";
			s = sel2 + s + "."+o + sthr+o.generation() + ", " +(o.isArrayObject()?((JArray)o).card()+" allocated elements ("+o.size()+" bytes)":(o.size()+" bytes"));
			// Only the first matching root kind is appended.
			JThread t;
			if ((t = _gm.isJavaStackRoot(o)) != null)
				s += ", on Java stack of thread " + t;
			else if ((t = _gm.isJNILocalRoot(o)) != null)
				s += ", on JNI stack of thread " + t;		
			else if ((t =_gm.isThreadRoot(o)) != null)
				s += ", on thread block of thread " + t;
			else if ((t =_gm.isNativeStackRoot(o)) != null)
				s += ", on native stack of thread " + t;	
				else if (_gm.isJNIGlobalRoot(o)) 
					s += ", JNI Global";	
				else if (_gm.isUnknownRoot (o))
					s += ", unknown root";
				else if (_gm.isMonitorRoot (o))
					s += ", entered monitor";
				else if (_gm.isStickyClassRoot (o))	
                    s += ", system class";
			if (o.isClassObject())
				s += ", class object";
			m = _menuFactory.createMenuItem(s);
			_menuFactory.add(menu, m);
			_menuFactory.addActionListener(m, this);		
		}
	// Its label matches no branch in actionPerformed, so choosing it does nothing.
	if (n>MAXPOPUPLEN) {
		m = _menuFactory.createMenuItem("(not all objects listed)");
		_menuFactory.add(menu, m);
		_menuFactory.addActionListener(m, this);		
		}
		_menuFactory.addSeparator(menu);
		_menuFactory.buildSelectedMenu (_view, menu, workspace());
		// Menu coordinates are converted from canvas units to component pixels.
		_menuFactory.showPopupMenu (menu, c, c.denormX (x), c.denormY (y));

	}

/**
 * Writes one line per node to the control stream: indent of level spaces, the class text, object
 * count, old and class-object counts, and "(dupl)" for a repeat of an earlier equal node.
 */
protected void printObject (SymObject symobj, int level) {
	String s = "";
	for (int i=0; i<level; i++) {
		s = s + " ";
		}
	if (symobj.instanceOf() != null)
		s = s + symobj.instanceOf().toString() + "." + symobj.instanceOf().toString();
	else
		s = s + "**** all objects ****";
	int n = symobj.numberOfActualObjects();
	int m = numberOfOldObjects (symobj);
	int mc = numberOfClassObjects (symobj);
	String s2="";
	SymObject x = firstEqualSymObject (_viewroot, symobj);
	if ((x!=null) && (x!=symobj))
		s2+=" (dupl)";
	_transceiver.printControlStream(s + " "+n+" objects: "+m+" old, "+mc+" classobjs, "+ s2);
	}

/**
 * Preorder walk of the open part of the tree, so the report follows the current expansion;
 * unsorted nodes are grouped on the way.
 */
protected void printReport (SymObject x, int level) {
	if (x==null)
		return;
	printObject (x, level);
	if (x.collapsed())
		return;
	if (!x.sorted())
		groupChildrenByClass (x);
	int nsymobj = x.numberOfSymObjects();
	for (int i=0;i<nsymobj;i++)
		printReport(x.symObject(i), level+1);
	}

/**
 * Walks up the parents and returns the nearest ancestor marked POSSIBLE_LEAK, or null at the top;
 * symobj itself is not checked.
 */
SymObject recursivelyPointsToPossibleLeak (SymObject symobj) {
	SymObject p = symobj.parentSymObject();
	if (p == null)
		return null;
	if (_suspectLeaks.get (p) == POSSIBLE_LEAK)
		return p;
	return recursivelyPointsToPossibleLeak (p);
	}

/**
 * Refresh requested for this view
 */
public void redraw () {
	setDirty();
	}

/**
 * Collects the class object of every known class, skipping dead ones unless NOIGNOREDEAD is set
 * and keeping only those in the base slice. Needs a canvas, else leaves the root unchanged.
 */
protected void searchClassObjectsPattern () {
	JCanvas c = jcanvas();
    if (c == null)
        return;
	beginCursorFeedback (StdDrawStrategy.WAIT, c);
	status ("Populating set...");
	
	Slice basedataset = _workspace.base();
	SymObject symobj = new SymObject(sortNumRefs());
    ObjectEnumerator tmp = null;
    if (!_sortMult) {
        tmp = new ObjectEnumerator();
        }
	for (Enumeration e2 = JClass.all(); e2.hasMoreElements();) {
		JClass cls = (JClass)e2.nextElement();
		JObject o = cls.getClassObject();
		if ( o != null)
			if (noIgnoreDead() || o.isLive())
				if (basedataset.evaluate(o)) {
	            	if (!_sortMult) {
	                	tmp.add(o);
	                	}
	            	else
			        	symobj.addActualObject (o, _gm);
					}
			}
		
	_title=" - "+

			ALL_CLASS_OBJECTS+
			" ";

	if (!_sortMult) {
		tmp.sort();
		while (tmp.hasMoreElements())
			symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
		}	
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();	
	resetArea();
	endCursorFeedback (c);
	}

/**
 * Newest-generation objects whose class is not a Sun, Java or array class. With no generations at
 * all the root is cleared and the title says so. A canvas is optional here.
 */
protected void searchNewNonJDKObjectsPattern () {
	if (_gm.numberOfGenerations() == 0) {
		_title = " - No Generation Defined";
		_viewroot = null;
		return;
		}
	JCanvas c = jcanvas();
    if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Populating set...");
		}
	Slice basedataset = _workspace.base();
	SymObject symobj = new SymObject(sortNumRefs());


    ObjectEnumerator tmp = null;
    if (!_sortMult) {
        tmp = new ObjectEnumerator();
        }
	for (Enumeration e = JObject.all(); e.hasMoreElements();) {
		JObject o = (JObject)e.nextElement();
		if (!((JClass)o.instanceOf()).isSunOrJavaOrArray())
			if (noIgnoreDead()||o.isLive())
				if (o.isFromNewestGeneration())
					if (basedataset.evaluate(o)) {
                    if (!_sortMult) {
                        tmp.add(o);
                        }
                    else
			            symobj.addActualObject(o, _gm);
        		}
	    	}

	_title = " - "+
		NEW_NON_JDK_OBJS
				;

    if (!_sortMult) {
        tmp.sort();
        while (tmp.hasMoreElements()) 
			symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
        }
	groupSelfByClass(symobj);
	_viewroot = symobj;	
	determineMaxDepthFromRootSize ();
	if (c != null)
		endCursorFeedback (c);
	}

/**
 * Walks classes and their instances instead of all objects, so whole classes are skipped by one
 * test.
 */
protected void searchNonJDKObjectsPattern () {
	JCanvas c = jcanvas();
    if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Populating set...");
		}
	Slice basedataset = _workspace.base();
	SymObject symobj = new SymObject(sortNumRefs());
    ObjectEnumerator tmp = null;
    if (!_sortMult) {
        tmp = new ObjectEnumerator();
        }
	for (Enumeration e0 = JClass.all(); e0.hasMoreElements();) {
		JClass c2 = (JClass)e0.nextElement();
		if (!c2.isSunOrJavaOrArray())
			for (int i=0,n=c2.numberOfInstances(); i<n; i++) {
				JObject o = c2.instance(i);
				if (noIgnoreDead()||o.isLive())
					if (basedataset.evaluate(o)) {
                    	if (!_sortMult) {
                        	tmp.add(o);
                        	}
                    	else
					        symobj.addActualObject(o, _gm);
						}
	    			}
			}
   	
	_title = " - "+
		NON_JDK_OBJS
               ;

    if (!_sortMult) {
        tmp.sort();
        while (tmp.hasMoreElements()) 
			symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
        }	
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();
	if (c != null)
		endCursorFeedback (c);
	}

/**
 * Newest-generation class objects; needs generations and a canvas.
 */
protected void searchRangeClassPattern () {
	if (_gm.numberOfGenerations() == 0) {
		_title = " - No Generation Defined";
		_viewroot = null;
		return;
		}

	JCanvas c = jcanvas();
    if (c == null)
        return;
	beginCursorFeedback (StdDrawStrategy.WAIT, c);
	status ("Populating set...");
	
	Slice basedataset = _workspace.base();
	SymObject symobj = new SymObject(sortNumRefs());
    ObjectEnumerator tmp = null;
    if (!_sortMult) {
        tmp = new ObjectEnumerator();
        }
	for (Enumeration e = JObject.all(); e.hasMoreElements();) {
		JObject o = (JObject)e.nextElement();
		if (_noIgnoreDead||o.isLive())
			if (o.isClassObject())
				if (o.isFromNewestGeneration())
					if (basedataset.evaluate(o)) {
            	        if (!_sortMult) {
                	        tmp.add(o);
                    	    }
	                    else
						symobj.addActualObject(o, _gm);
    	        		}
	    	}

	String s = " end ";
	_title=" - "+

			ALL_NEW_CLASS_OBJECTS;

    if (!_sortMult) {
        tmp.sort();
        while (tmp.hasMoreElements())
            symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
        }
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();
	resetArea();
	endCursorFeedback (c);
	}

/**
 * Unless pinned by fixMaxDepth, sets the start depth from the root's size: more than 10000 objects
 * or 500 groups gives 0, more than 5000 or 250 gives 1, else DEFAULT_MAX_DEPTH. 6000 objects in
 * 100 groups gives 1. Depth chosen with the buttons is replaced on each new search. Callers set
 * _viewroot first.
 */
void determineMaxDepthFromRootSize () {
	
	if (!fixMaxDepth()) {
		int n = _viewroot.numberOfActualObjects();
		int nSym = _viewroot.numberOfSymObjects();
		if (n > 10000 || nSym > 500)
			_maxdepth = 0;
		else if (n > 5000 || nSym > 250)
			_maxdepth = 1;
		else
			_maxdepth = DEFAULT_MAX_DEPTH;
		}
	}

/**
 * Every live object from the newest generation within the base slice; with no generations the root
 * is cleared.
 */
protected void searchRangePattern () {
	if (_gm.numberOfGenerations() == 0) {
		_title = " - No Generation Defined";
		_viewroot = null;
		return;
		}

	JCanvas c = jcanvas();
    if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Populating set...");
		}
	Slice basedataset = _workspace.base();
	SymObject symobj = new SymObject(sortNumRefs());
    ObjectEnumerator tmp = null;
    if (!_sortMult) {
        tmp = new ObjectEnumerator();
        }
	for (Enumeration e = JObject.all(); e.hasMoreElements();) {
		JObject o = (JObject)e.nextElement();
		if (_noIgnoreDead||o.isLive())
			if (o.isFromNewestGeneration())
				if (basedataset.evaluate(o)) {
            	if (!_sortMult) {
                	tmp.add(o);
                    }
                else
					symobj.addActualObject(o, _gm);
            	}
	    }

	String s = " end ";
	_title = " - "+
				ReferencePatternDrawStrategy.NEW_GENERATION;

    if (!_sortMult) {
        tmp.sort();
        while (tmp.hasMoreElements())
            symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
        }
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();
	if (c != null) 	
		endCursorFeedback (c);
	}

/**
 * Root objects from the generation model pass the liveness and base-slice tests and are added
 * through addUnique; the enumerator is used in both sort modes and sorted only when _sortMult is
 * off.
 */
protected void searchRootsPattern () {
	JCanvas c = jcanvas();
    if (c == null)
        return;
	beginCursorFeedback (StdDrawStrategy.WAIT, c);
	status ("Populating set...");

	Slice basedataset = _workspace.base();
	ObjectEnumerator tmp = new ObjectEnumerator();
	Enumeration e = _gm.allRootObjects();
	while (e.hasMoreElements()) {
		JObject o = (JObject)e.nextElement();
		if (_noIgnoreDead||o.isLive())
			if (basedataset.evaluate(o))
        		tmp.addUnique(o);
		}
    if (!_sortMult) {
        tmp.sort();
        }

	SymObject symobj = new SymObject(sortNumRefs());
	_title = " - "+ROOTS;

	while (tmp.hasMoreElements())
		symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
	groupSelfByClass(symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize ();
	resetArea();
	endCursorFeedback (c);
	}

/**
 * Fills the root from objects reported by FringeTransformation.findFringe through the handler.
 * Unlike the other searches, no liveness or base-slice test is applied.
 */
void searchForNearbyLeaks (boolean dontIncludeRoots, boolean onlyNonJDK) {
	JCanvas c = jcanvas();
    if (c != null) {
		beginCursorFeedback (StdDrawStrategy.WAIT, c);
		status ("Populating set...");
		}
	final SymObject symobj = new SymObject(sortNumRefs());
	if (!_sortMult) {
		// Locals captured by the anonymous handlers must be final.
		final ObjectEnumerator tmp = new ObjectEnumerator();
		FringeTransformation.findFringe (Torrerio.bot(), dontIncludeRoots, onlyNonJDK,
				new LBObjectHandler() {
					public boolean handle (LBObject o) {
						tmp.add ((JObject)o);
						return false;
						}
					}, null);
		tmp.sort();
		while (tmp.hasMoreElements())
			symobj.addActualObject(((ObjectEnumeratorData)tmp.nextElement()).object(), _gm);
		}
	else {
		FringeTransformation.findFringe (Torrerio.bot(), dontIncludeRoots, onlyNonJDK,
				new LBObjectHandler() {
					public boolean handle (LBObject o) {
						symobj.addActualObject((JObject)o, _gm);
						return false;
						}
					}, null);
		}
	_title = " - " + (onlyNonJDK?NEAR_TO_LEAKS_NONJDK:NEAR_TO_LEAKS);
	groupSelfByClass (symobj);
	_viewroot = symobj;
	determineMaxDepthFromRootSize();
	if (c != null) 	
		endCursorFeedback (c);
	}

/**
 * Removes direct children that repeat an earlier equal node under symobj. Removal waits for the
 * scan to finish so that indices do not shift mid-loop.
 */
void pruneFirstEqual (SymObject symobj) {
	Vector c = new Vector ();
	
	for (int i=0;i<symobj.numberOfSymObjects();i++) {
		SymObject n = symobj.symObject(i);
		SymObject x = firstEqualSymObject (symobj, n);
		if ((x!=null) && (x!=n))
			c.addElement(n);
		}
	for (Enumeration e = c.elements(); e.hasMoreElements();)
		symobj.removeSymObject((SymObject)e.nextElement());
	}

/**
 * Turns the current selection, optionally transformed, into objects and keeps live ones in the
 * base slice, and with newOnly only newest-generation ones. The first flag records that anything
 * was added; if nothing was, the root is cleared and the title says "No Objects Selected". On
 * QueryEvaluationException the error is printed and objects collected so far are kept. _sortMult
 * ordering is not applied here.
 */
public void searchSelection (Transformation xform, boolean newOnly) {
	JCanvas c = jcanvas();
	if (c == null)
		return;
	
	status ("Populating set...");
	beginCursorFeedback (StdDrawStrategy.WAIT, c);
	
	SymObject symobj = new SymObject(sortNumRefs());
	boolean first = false;
	try {
		DataSet dataset = _selectionmodel.castOrTransform (_workspace.base(), ObjectDataAdapter.type(), xform);
		int len = dataset.getRowCount();

		Slice basedataset = _workspace.base();
		for (int i=0;i<len;i++) {

			JObject o = (JObject)dataset.getObject(i);
			if (_noIgnoreDead||o.isLive()) {
				if (newOnly) {
					if (o.isFromNewestGeneration()) {
						if (basedataset.evaluate(o)) {
							symobj.addActualObject(o, _gm);
							first = true;
							}
						}
					}

				else {
					if (basedataset.evaluate(o)) {
						symobj.addActualObject(o, _gm);
						first = true;	
						}
					}
				}
			}
		}
	catch (QueryEvaluationException e) {
		System.err.println (e);
		}

	String s = " end ";
	if (newOnly)
		_title = " - "+ReferencePatternDrawStrategy.SELECTION_NEW;
	else
		_title = " - "+ReferencePatternDrawStrategy.SELECTION;
		
	if (!first) {
		_title = " - "+"No Objects Selected";
		_viewroot = null;
		}
	else {
		groupSelfByClass(symobj);
		_viewroot = symobj;
		_viewroot.collapsed(false);
		}
	resetArea();
	endCursorFeedback (c);
	}

/**
 * The mouse was selected at (x,y); if 'popup' is true then show popup menu
 */
public void selected (double x, double y, boolean drag, boolean metaDown, boolean popup) {
	JCanvas c = jcanvas();
	if (c == null)
		return;
	if (drag)
		return;
	// Clicks in the depth-control strip. l is one cell past the drawn centre, hence the cellWidth
	// subtractions. With 32-unit cells and _maxdepth 2, l is 512: depth goes down for 452 < x <
	// 476 while above 0, and up for 484 < x < 540.
	if (y < c.visibleTop()+depthBoxHeight + 5) {
		double l =((_maxdepth+2)*4)*cellWidth();
		if (x > (l -depthBoxWidth-gapBetweenDepthBoxes-cellWidth())) {
			if ( (x < l - gapBetweenDepthBoxes-cellWidth()) && _maxdepth>0) {
				_maxdepth--;
				expandAndDrawTree(true);
				return;
				}
			if ((x > (l+ gapBetweenDepthBoxes-cellWidth())) && (x < (l+ gapBetweenDepthBoxes+depthBoxWidth))) {
				_maxdepth++;
				expandAndDrawTree(true);
				return;
				}

			}
		}

	
	if (_viewroot==null)
		return;
	_selobj = null;
	subtreeContains (_viewroot, 0, titleMargin(), x, y);
	if (_selobj != null) {
		if (!popup) {
			// Clicks in the expand-box column: the top band toggles the back-arrow of a repeat and
			// the next band toggles collapse. With 32-unit cells the bands end 10 and 22 units
			// below the node's top.
			if (x-_selobj.x < cellWidth()*3/8) {
				double m = y-_selobj.y;
				if (m <= cellHeight()*3/16+4)
					_selobj.circularVisible(!_selobj.circularVisible());
				else if (m < cellHeight()*9/16+4)
					_selobj.collapsed(!_selobj.collapsed());
				resetArea();
				}
			else {
                // A click on the node body selects all of its objects, with metaDown passed to
                // adjustSelection.
                DataSet tmp = new DataSet(ObjectDataAdapter.type(),_selobj.actualObjects());
				_selectionmodel.adjustSelection(tmp, metaDown);
				}
			}
		else {
			popupOn(_selobj, x, y);
			}
		}
	else if (!popup)
		_selectionmodel.select((JObject)null);
	}

/**
 * Turns on leak hints with a fresh, empty mark table.
 */
public void setSuspectedLeakInterval (int n) {
	_known_suspectedLeakInterval = true;		
	_suspectedLeakInterval = n;
	_suspectLeaks = new Hashtable ();
	}

public boolean showFinalizers() {
	return _showFinalizers;
	}

public void showFinalizers(boolean show) {
	_showFinalizers = show;
	}

/**
 * Shut down: unregister listeners and stop the background drawing thread
 */
public void shutdown () {
	SelectionEvent.unregister (this);
	GenerationEvent.unregister (this);
	BgDrawingThread.forceStop (_bgDrawThread);
	_bgDrawThread = null;
	}

/**
 * Is the Sort by Number of Reference attribute set?
 */
public boolean sortNumRefs() {
	return _sortMult;
    }

/**
 * Set the sort by Number of references attribute
 */
public void sortNumRefs(boolean sortMult) {
    if (_sortMult != sortMult) {
        _sortMult = sortMult;
        if (_viewroot != null)
			direction(direction());	
		expandAndDrawTree(true);
		}
    }

public boolean splitClassObjectsGlobally() {
	return _splitClassObjectsGlobally;
	}

public boolean splitOldObjectsGlobally() {
	return _splitOldObjectsGlobally;
	}
                                                                                                                                       
public boolean floatOldToTop() {
	return _floatOldToTop;
	}

/**
 * Depth is pinned around the rebuild so the depth the user chose survives;
 * determineMaxDepthFromRootSize leaves it alone while pinned.
 */
public void splitClassObjectsGlobally(boolean splitglobally) {
	if (splitglobally != _splitClassObjectsGlobally) {
		_splitClassObjectsGlobally = splitglobally;
		fixMaxDepth (true);
		direction(_drawmode);
		fixMaxDepth (false);
		}
	}
public void splitOldObjectsGlobally(boolean splitglobally) {
	if (splitglobally != _splitOldObjectsGlobally) {
		_splitOldObjectsGlobally = splitglobally;
		fixMaxDepth (true);
		direction(_drawmode);
		fixMaxDepth (false);
		}
	}                                                                                                                                     
public void floatOldToTop(boolean floattotop) {
	if (floattotop != _floatOldToTop) {
		_floatOldToTop = floattotop;
		fixMaxDepth (true);
		direction(_drawmode);
		fixMaxDepth (false);
		}
	}


/**
 * When true, determineMaxDepthFromRootSize keeps _maxdepth unchanged.
 */
boolean _fixMaxDepth = false;

void fixMaxDepth (boolean fix) {
	_fixMaxDepth = fix;
	}

boolean fixMaxDepth() {
	return _fixMaxDepth;
	}

/**
 * Each start path sets its mode, runs its search and expands while holding _redrawMonitor, so
 * bgRedraw waits until the new tree is built.
 */
public void startWithAllClassObjects () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELCLASSOBJS;
		_targetobj = null;

		searchClassObjectsPattern ();
		expandAndDrawTree(true);
		}
	}

public void startWithAllNewClassObjects () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELNEWCLASSOBJS;
		_targetobj = null;
		searchRangeClassPattern ();
		expandAndDrawTree(true);
		}
	}
public void startWithAllNewObjects () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELRANGE;
		_targetobj = null;
		searchRangePattern ();
		expandAndDrawTree(true);
		}

	}

/**
 * Only delegates to startWithAllNewObjects.
 */
public void startWithAllNewObjects_expandOnlyLeakSuspects () {
	startWithAllNewObjects ();
	}


public void startWithNewNonJdkObjects () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELNEWNONJDKOBJS;
		_targetobj = null;
		searchNewNonJDKObjectsPattern ();
		expandAndDrawTree(true);
		}
	}

public void startWithNearbyLeaks (boolean onlyNonJDK) {
	synchronized (_redrawMonitor) {
		if (onlyNonJDK)
			_selectionmode = NEAR_TO_LEAKS_NONJDK_MODE;
		else
			_selectionmode = NEAR_TO_LEAKS_MODE;
		_targetobj = null;
		searchForNearbyLeaks (false, onlyNonJDK);
		expandAndDrawTree(true);
		}
	}


public void startWithNonJdkObjects () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELNONJDKOBJS;
		_targetobj = null;
		searchNonJDKObjectsPattern ();
		expandAndDrawTree(true);
		}
	}


public void startWithRoots () {
	synchronized (_redrawMonitor) {
		_selectionmode = SELROOTS;
		_targetobj = null;
		searchRootsPattern ();
		expandAndDrawTree(true);
		}
	}


public String status () {
	
    
	return _status;
	}

/**
 * A StatusEvent goes out only when the text changes, so repeated identical messages send nothing.
 */
protected void status (String s) {
	if (!_status.equals(s)) {
		_status = s;
		StatusEvent.deliver(new StatusEvent(this, _status));
		}
	}

/**
 * Hit test that repeats drawTree's layout: same visible children, same skip rules, 4-cell columns
 * and stacked heights; it stores in _selobj the first node whose column and row band hold the
 * point, children before parents, and returns the subtree height. The root starts at 0 here but at
 * -cellWidth in bgRedraw; the +cellWidth in the test makes up for it, so with 32-unit cells the
 * first level answers for 96 ≤ x ≤ 224. Once a node is found, later calls return 0.
 */
protected double subtreeContains (SymObject x, double xl, double ty, double xpos, double ypos) {
	if ((x==null) || (_selobj != null))
		return 0;
	int nsymobj = x.numberOfSymObjects();
	double m=0;
	boolean drawhide = (x.collapsed() || ((!_showFinalizers)&&(x.instanceOf()!=null)&&(x.isChainedFinalizable())));
	if (!drawhide) {		
		for (int i=0; i<nsymobj; i++) {
			SymObject child = x.symObject(i);
			if (showFinalizers() || (!child.isJavaLangRefFinalizer())) {
				boolean reciprocalEdge = reciprocalEdge (x, child);
				if ( (!reciprocalEdge) || (!x.parentSymObject().matches(child)))	
					m += subtreeContains (child, xl+4*cellWidth(), ty+m, xpos, ypos);
				}
			}
		}
	if (m==0)
		m=cellHeight();

	if ((_selobj==null) && (xpos+cellWidth() >= xl) && (xpos+cellWidth() <= xl+4*cellWidth()) && (ypos >= ty) && (ypos <= ty+m))
		_selobj = x;	
	return m;
	}
/**
 * Returns the drawing area's title
 */
public String title() {
	return "Reference Pattern"+" "+_title;
	}

/**
 * Fixed top offset at which the tree starts, leaving room for the heading and depth controls.
 */
protected int titleMargin () {

	return 80;
	}

/**
 * One 4-cell column per visible level plus one; 3 levels with 32-unit cells give 512.
 */
public double width () {
	return cellWidth()*4*(depth(_viewroot)+1); 
	}

/**
 * When the NOIGNOREDEAD property is set, dead objects are included in the searches.
 */
final boolean _noIgnoreDead = System.getProperty("NOIGNOREDEAD")!=null;

boolean noIgnoreDead () {
	
	return _noIgnoreDead;
	}
}
