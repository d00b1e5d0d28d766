package torrerio.views;

import com.ibm.leakbot.entities.LBClass;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.QuantitativeClassification;
import torrerio.entities.JArray;
import torrerio.entities.JClass;
import torrerio.entities.JConstructor;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.mapping.Mapping;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.trace.Transceiver;
import torrerio.tree.Invocation;
import torrerio.tree.InvocationEnumerator;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;
import torrerio.util.LineKey;
import torrerio.util.OLine;
import torrerio.util.UniqueSet;

/**
  * This class handles the drawing of a view of class histograms.
  * To the histogram it adds the ability to draw lines from one object
  * to another (or itself), indicating creation, method calls or refer-to
  * relationships.
  */
public class ObjectDrawStrategy
    extends HistoDrawStrategy
    implements SelectionHandler, WorkspaceChangeHandler
{
    /** contains the drawing instructions, to which this strategy responds */
    public static final String ELAPSED_TIME = "Color by Base Time";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String TIME_ON_STACK = "Color by Cumulative Time";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String NUM_CALLS = "Color by Number of Calls";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String NUM_THREADS = "Color by Number of Threads";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String MEMORY_SIZE_LIVE = "Memory Size Active";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String MEMORY_SIZE_TOTAL = "Memory Size Total";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String COLOR_BY_QUERY = "Color by Slice";
    /** title of a mapping */
    public static final String TITLE_ELAPSED_TIME = "Base Time";
    /** title of a mapping */
    public static final String TITLE_TIME_ON_STACK = "Cumulative Time";
    /** title of a mapping */
    public static final String TITLE_NUM_CALLS = "Number of Calls";
    /** title of a mapping */
    public static final String TITLE_NUM_THREADS = "Number of Threads";
    /** title of a mapping */
    public static final String TITLE_MEMORY_SIZE_LIVE = "Active Memory";
    /** title of a mapping */
    public static final String TITLE_MEMORY_SIZE_TOTAL = "Total Memory";
    /** title of a mapping */
    public static final String TITLE_TYPE = "";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String LINE_TYPE = "Color Lines by Type";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String LINE_NUM_CALLS = "Color Lines by Number of Calls";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CALLERS = "Who Calls Object";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CALLEES = "Object Calls Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CALLERS_TOP5 = "Who Calls Object (Top 5)";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CALLEES_TOP5 = "Object Calls Whom (Top 5)";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CREATORS = "Who Creates Object";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_CREATEES = "Object Creates Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_REFERS = "Who Refers to Object";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_REFEES = "Object Refers to Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_BREAK = "Set Breakpoint";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_OBJ_PRINT = "Print Content";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_CALLERS = "Who Calls Objects";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_CALLEES = "Objects Call Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_CREATORS = "Who Creates Objects";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_CREATEES = "Objects Create Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_REFERS = "Who Refers to Objects";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_REFEES = "Objects Refer to Whom";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_BREAK = "Set Breakpoints";
    /** contains the drawing instructions, to which this strategy responds */
    public static final String SELECT_CLASS_PRINT = "Print All Contents";

    /** When scale limits are modified, this is a rough indicator of how drastic the increment
        / decrement is */
    protected final double	MAG_STEP = 2.;
    /**
     * This is the top of the memory color range in bytes. The color scale menu items change it
     * tenfold at a time.
     */
    protected double		_col_scale_mem_max = 1000000; //max memory size in bytes


    // -------------------------------------------------------------------- //

    // state defaults:

    /** contains the current color mode of the bars in the histogram */
    private static final int	NCPUTICKS = 0;
    /** contains the current color mode of the bars in the histogram */
    private static final int	NCALLS = 1;
    /** contains the current color mode of the bars in the histogram */
    private static final int	NTHREADS = 2;
    /** contains the current color mode of the bars in the histogram */
    private static final int	TIMEONSTACK = 3;
    /** contains the current color mode of the bars in the histogram */
    private static final int	MEMORYTOTAL = 4;
    /** contains the current color mode of the bars in the histogram */
    private static final int	MEMORYLIVE = 5;
    /** contains the current color mode of the bars in the histogram */
    private static final int	TYPE = 6;
    /** contains the current color mode of the bars in the histogram */
    private static final int        MAPPING = 7;

    /** used in popup menu */
    private static final int 	CALLMODE = 0;
    /** used in popup menu */
    private static final int 	REFMODE = 1;
    /** used in popup menu */
    private static final int	BREAKMODE = 2;
    /** used in popup menu */
    private static final int	PRINTMODE = 3;

    /** line layers */
    private static final int 	METHOD_LAYER = 0;
    /** line layers */
    private static final int	REFS_LAYER = 1;
    /** line layers */
    private static final int	CONSTRUCTOR_LAYER = 2;

    /** lower bound of the maximum scale values for mappings */
    private static final double COLOR_SCALE_MIN = (double)0.01f;

    /** contains the current color mode of the bars in the histogram */
    private int			_colorMode = NCPUTICKS;
    /** contains the current color mode of the lines in the histogram */
    private int			_lineColorMode = TYPE;

    /** menu items:
      contains the current color mode of the bars in the histogram.
      Each signals the selected state of a color mode. */
    private CheckboxMenuItem	_elapsedtime;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_timeonstack;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_numcalls;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_numthreads;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_memorysizelive;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_memorysizetotal;
    /** contains the current color mode of the bars in the histogram,
      each signalling the selected state of a color mode */
    private CheckboxMenuItem	_colorbyquery;
    /** contains the current color mode of the lines in the histogram,
      each signalling the selected state of a line color mode */
    private CheckboxMenuItem	_linetype;
    /** contains the current color mode of the lines in the histogram,
      each signalling the selected state of a line color mode */
    private CheckboxMenuItem	_linenumcalls;

    /** for showing invocations */
    private TreeModel		_treeModel;
    /** for sending commands to program */
    private Transceiver		_transceiver;

    /** last class whose popup menu was brought up */
    private JClass		_popupClass;
    /** last object whose popup menu was brought up */
    private JObject		_popupObject;

    /** background drawing thread */
    private BgDrawingThread     _bgDrawThread;

    /** default mappings */
    protected Mapping		_objectNumericMapping;
    /** default mappings */
    protected Mapping		_objectThreadsMapping;
    /** default mappings */
    protected Mapping		_lineTypeMapping;
    /** default mappings */
    protected Mapping		_lineNumericMapping;

    // ---------------------------------------------------------------------- //

    /**
     * Constructor
     * @param w the workspace
     */

    public ObjectDrawStrategy(Workspace w) {
	super(w, ObjectDataAdapter.type());

	// The mappings are built before the models are looked up. This works because the default mode,
	// NCPUTICKS, needs no workspace filter mapping.
	initMappings();

	initModels();

	// register as SelectionHandler
	SelectionEvent.register(this);

	// and as a WorkspaceChangeHandler
	WorkspaceChangeEvent.register(this);

        // start background drawing thread
        _bgDrawThread = new BgDrawingThread(this,"BgDrawingThread_" + toString());
        // The thread name includes this view's toString, so each view's drawing thread is named
        // distinctly. shutdown() stops it and unregisters both handlers.
        _bgDrawThread.start();
    }

    // ---------------------------------------------------------------------- //

    /** this gets called when an item is selected from the popup */
    public void actionPerformed(ActionEvent e) {

	// canvas may be null. The draw* helpers then return without adding lines, and the scale
	// changes are skipped.
	JCanvas canvas = jcanvas();

	// see if it was a popup
        if (e.getSource() instanceof MenuItem) {
            MenuItem m = (MenuItem)e.getSource();
	    String label = m.getLabel();

	    if (label.equals("Pan to Selection")) {
		panToSelection();
	    }
	    else if (label.equals("Recalibrate Colors")) {
		if (canvas!=null) {
		    recalibrateColors();
		}
	    }
	    else if (label.equals("Increase Color Scale")) {
		// multiply the max value by ten
		if (canvas!=null) {
		    if (_colorMode==NCALLS) {
			// MAG_STEP*5 is 10, so the default memory maximum of 1000000 becomes 10000000.
			// NTHREADS and MAPPING leave every maximum unchanged, but both mappings are still
			// refreshed.
			_col_scale_calls_max *= MAG_STEP * 5;
		    }
		    else if (_colorMode==MEMORYLIVE || _colorMode==MEMORYTOTAL) {
			_col_scale_mem_max *= MAG_STEP * 5;
		    }
		    else if (_colorMode==NCPUTICKS || _colorMode==TIMEONSTACK) {
			_col_scale_time_max *= MAG_STEP * 5;
		    }
		    updateObjectMapping();
		    updateLineMapping();
		}
	    }
	    else if (label.equals("Decrease Color Scale")) {
		// divide the max value by ten
		if (canvas!=null) {
		    if (_colorMode==NCALLS) {
			// Repeated decreases keep dividing by 10. The COLOR_SCALE_MIN floor is applied only in
			// recalibrateColors.
			_col_scale_calls_max /= MAG_STEP * 5;
		    }
		    else if (_colorMode==MEMORYLIVE || _colorMode==MEMORYTOTAL) {
			_col_scale_mem_max /= MAG_STEP * 5;
		    }
		    else if (_colorMode==NCPUTICKS || _colorMode==TIMEONSTACK) {
			_col_scale_time_max /= MAG_STEP * 5;
		    }
		    updateObjectMapping();
		    updateLineMapping();
		}
	    }
	    else if (label.equals(SELECT_OBJ_CALLERS)) {
		// invoke callers drawing procedure
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCaller(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_CALLEES)) {
		// invoke callees drawing procedure
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCallee(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_CALLERS_TOP5)) {
		// invoke callers drawing procedure
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawTop5Callers(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_CALLEES_TOP5)) {
		// invoke callees drawing procedure
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawTop5Callees(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_CREATORS)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCreator(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_CREATEES)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCreatee(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_REFERS)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawRefer(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_REFEES)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawRefee(_popupObject);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_OBJ_BREAK)) {
		// The control command is the letter followed by the object's string form. _popupObject is
		// whatever object the last object popup was opened on.
		_transceiver.printControlStream("b " + _popupObject);
	    }
	    else if (label.equals(SELECT_OBJ_PRINT)) {
		_transceiver.printControlStream("p " + _popupObject);
	    }
	    else if (label.equals(SELECT_CLASS_CALLERS)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCaller(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_CALLEES)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCallee(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_CREATORS)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCreator(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_CREATEES)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawCreatee(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_REFERS)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawRefer(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_REFEES)) {
		beginCursorFeedback(StdDrawStrategy.WAIT,canvas);
		drawRefee(_popupClass);
		endCursorFeedback(canvas);
	    }
	    else if (label.equals(SELECT_CLASS_BREAK)) {
		setBreakpoints(_popupClass);
	    }
	    else if (label.equals(SELECT_CLASS_PRINT)) {
		printContents(_popupClass);
	    }
	    else {
		// it wasn't a popup item we recognize, pass it on
                super.actionPerformed(e);

		// it's ok if an update doesn't happen
		return;
	    }

	    // if it got handled, then update
	    redraw();
	    // Only handled popup items reach this point. Unknown items went to the superclass and
	    // returned early, so they never trigger this redraw and update broadcast.
	    requestFocus();
	    UpdateEvent.deliver(new UpdateEvent(this));
	}
	else {
	    // it wasn't a popup item we recognize, pass it on
	    super.actionPerformed(e);

	    // it's ok if an update doesn't happen
	    return;
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * adds a line from one object to another of a given type
     * @param o1 object from which the line is drawn (source)
     * @param o2 object to which the line is drawn (sink)
     * @param type line type
     * @param index the line_features type (methodcall, refersto, constructor)
     */

    protected void addLine(JObject o1, JObject o2, Integer type, int index) {
	// A count of 1 per call means a merged line ends up counting the matching invocations across
	// all threads.
	addLine(o1,o2,type,index,1);
    }

    /**
     * adds a line from one object to another of a given type
     * @param o1 object from which the line is drawn (source)
     * @param o2 object to which the line is drawn (sink)
     * @param type line type
     * @param index the line_features type (methodcall, refersto, constructor)
     * @param value method call count
     */

    protected void addLine(JObject o1, JObject o2, Integer type, int index, int value) {
	// _lines is a vector of hashtables, one per line layer,
	// each holding the unique lines of that layer;
	// lines with the same endpoints and type are merged

	if (_lines==null) {
	    // The line legend is shown only when the first line ever is added, that is, when _lines
	    // goes from null to a vector.
	    _lines = new Vector();
	    showLineLegend();
	}
	// setSize pads the vector with nulls up to the layer index. This is why every reader of _lines
	// skips null layers.
	if (_lines.size()<=index) {
	    _lines.setSize(index+1);
	}
	Hashtable lset = (Hashtable)_lines.elementAt(index);
	if (lset==null) {
	    lset = new Hashtable();
	    _lines.setElementAt(lset,index);
	}

	// Lines are merged by source, sink and type. An existing line adds the new value to its count
	// instead of adding a second entry, so repeated invocations show up as a larger number on one
	// arrow.
	OLine l = (OLine)lset.get(LineKey.key(o1,o2,type));
	if (l==null) {
	    // if it doesn't exist, insert the new OLine with the given count
	    OLine nl = new OLine(o1,o2,type);
	    nl._value = value;
	    // The stored key is a new LineKey built from the same three values as the lookup key, so
	    // later lookups for the same line find this entry.
	    lset.put(new LineKey(o1,o2,type), nl);
	}
	else {
	    // if it exists already, just increase its count
	    l._value += value;
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains a color represented by an object class index and an instance of that class
     * @param jcl the object class
     * @param i object index
     * @return color of the object
     */

    protected Color barColor(JClass jcl, int i) {

	Color	color = Color.black;

	int numinst = 0;
	int nlive = 0;
	// In MEMORYLIVE the average is taken over live instances only; every other mode uses all
	// instances of the computation slice.
	if (_colorMode==MEMORYLIVE) {
	    numinst = jcl.numberOfLiveInstances(_computationSlice);
	} else {
	    numinst = jcl.numberOfInstances(_computationSlice);
	}
	// MAPPING and NTHREADS have no per-class statistic here, so they fall back to the scheme's
	// unknown color, just as an empty class does.
	if (numinst==0 || _colorMode==MAPPING || _colorMode==NTHREADS) {
	    // empty class, set unknown color
	    color = _objectMapping.colorScheme().unknown();
	}
	else {
	    // This is the per-instance average of the class statistic, truncated by long division; for
	    // example, 1200 over 4 instances gives 300. The numinst==0 branch above is what keeps this
	    // division from dividing by zero.
	    long	col = ((Number)_classes.getValueAt(i,DISPLAY_ATTRIBUTE)).longValue() / numinst;

	    color = _objectMapping.color(col);
	}

	return color;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains height of an object bar.
        note - this does not include the margins above and below drawn by drawClass
        since this space between the bars would cause selection problems */
    protected double cellHeight() {
        // This is the full row pitch in canvas units. Row index r covers y from r*16 to r*16+16.
        return 16;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains width of an object bar,
      note - this does not include the margin at left drawn by drawClass
      since this space between the bars would cause selection problems
      @param jcl the object class
      @return cell width for this row
      */
    protected double cellWidth(JClass jcl) {
        if (_colorMode==MEMORYLIVE || _colorMode==MEMORYTOTAL) {
            /* with no size information, use a width of one */
            int size = jcl.instanceSize();
            // Classes without a positive size still get a one-unit cell, so they stay visible and
            // selectable in memory modes.
            if (size <= 0)
                size = 1;
            return size;
        }
        else {
	    return 8;
	}
    }

   // ---------------------------------------------------------------------- //

    /** Checks that memory information is available for all the classes, warning about those without it */
    protected boolean checkMemoryInformation(){

	boolean valid = true;
	Enumeration e = JClass.all();
	while (e.hasMoreElements()) {
	    JClass jcl = (JClass)e.nextElement();
	    // A size of zero or below is what is reported as missing.
	    if (jcl.instanceSize()<=0) {
		valid = false;
		System.err.println("Warning: missing size for class " + jcl);
	    }
	}
	return valid;
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains a color represented by an object class index
     * @param jcl the object class
     * @param i object index
     * @return color for the class
     */

    protected Color classColor(JClass jcl, int i) {

	Color color = Color.black;

        if (_colorMode==MAPPING) {
	    // class-based color
	    color = _objectMapping.color(jcl);
	}
	else if (_colorMode==NTHREADS) {
	    // uniform color
	    color = Color.black;
	}
	else {
	    // get the statistic value
	    long	col = ((Number)_classes.getValueAt(i,DISPLAY_ATTRIBUTE)).longValue();

	    color = _objectMapping.color(col);
	}

	return color;
    }

    // ---------------------------------------------------------------------- //

    /** Determines whether coordinate is drawn as a line between two objects of any type
	and, if so, returns the OLine
	@param x screen x coord
	@param y screen y coord
	@return the OLine representing the line
	*/
    protected OLine contains(double x, double y) {

	// assume not
	if (_lines==null) {
	    return null;
	}

	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return null;
	}

	double lm = leftMargin();

	// for each kind of line
	for (int i=0; i<_lines.size(); i++) {
	
	    Hashtable lset = (Hashtable)_lines.elementAt(i);
	    if (lset==null) {
		// ignore null hashtables
		continue;
	    }

	    // for each line of that kind
	    Enumeration dm = lset.elements();
	    while (dm.hasMoreElements()) {
		OLine l = (OLine)dm.nextElement();

		// find line in class:(col)index format

		JClass cl1 = (JClass)l._o1.instanceOf();
		int r1 = _classes.indexOf(cl1);
		if (r1==-1) {
		    continue;
		}
		int c1 = instanceIndex(r1, l._o1);
		if (c1==-1) {
		    continue;
		}

		JClass cl2 = (JClass)l._o2.instanceOf();
		int r2 = _classes.indexOf(cl2);
		if (r2==-1) {
		    continue;
		}
		int c2 = instanceIndex(r2, l._o2);
		if (c2==-1) {
		    continue;
		}

		// retrieve individual cell info
		double cw1 = cellWidth(cl1);
		double cw2 = cellWidth(cl2);

		// The hit areas below repeat the geometry used in drawOverlay, so the two must change
		// together. For a self-call loop with lm=2, cw=8, ch=16, column 2, row 0, the box spans x
		// 21..27 and y 0..17, where 17 = 16/2 + (3*16)/4*3/4.
		double ch = cellHeight();

		Color color = lineColor(l);

		// drawn as arrow of one of a various types
		// (method call, refers-to, creates...)
		if (l._o1==l._o2) {
		    // methods on self if on the same object
		    if (lm + cw1 * (c1+0.5f) - cw1/8 <= x &&
			    r1*ch <= y &&
			lm + cw1 * (c1+0.5f) - cw1/8 + (cw1*3)/4 >= x &&
			r1*ch+ch/2+(3*ch)/4*3/4 >= y)
		    {
			return l;
		    }
		}
		else {
		    // Each endpoint sits a little left of the cell centre, at 3/8 of its width, and at the
		    // vertical middle of its row. With lm=2, cw=8, column 2 this gives x = 2 + 8*2.5 - 1 =
		    // 21.
		    double x1 = lm + cw1 * (c1+0.5f) - cw1/8;
		    double y1 = r1*ch+ch/2;
		    double x2 = lm + cw2 * (c2+0.5f) - cw2/8;
		    double y2 = r2*ch+ch/2;

		    // within the bounding box and close enough to the line
		    double dx = x2-x1;
		    double dy = y2-y1;
		    double mindx = Math.min(x1,x2);
		    double mindy = Math.min(y1,y2);
		    double maxdx = Math.max(x1,x2);
		    double maxdy = Math.max(y1,y2);
		    // n is the cross product of the line direction and the cursor offset, so
		    // n*n/(dx*dx+dy*dy) is the squared perpendicular distance. A hit needs that distance
		    // under sqrt(10), about 3.2 units, and the cursor inside the endpoints' box padded by
		    // 1. Two distinct endpoints at the same spot give n=0 and length 0, which never hits.
		    double n = dx*(y-y1) - dy*(x-x1);
		    if (mindx-1<=x && mindy-1<=y &&
			    maxdx+1>=x && maxdy+1>=y &&
			n*n < 10.0*(dx*dx+dy*dy))
		    {
			return l;
		    }
		}
	    }
	}
	return null;
    }

    // ---------------------------------------------------------------------- //

    /** deselects all objects */
    public void deselectAll() {
	// deselect by selecting none
	_selectionModel.select((JObject)null);
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the union of all the callees of a given class across all threads
     * @param clas the object class
     */

    protected void drawCallee(JClass clas) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of a class,
	    // find its calls, for each call
	    //    draw a call from the object to the callee object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    // A thread whose invocation tree is not loaded is skipped, so the result covers only
	    // loaded threads.
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that class
	    InvocationEnumerator ime = new InvocationEnumerator();
	    ime.addByClass(treeRoot,clas);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its callees
		for (int i=0, numcallees = inv.numberOfCallees();
			i<numcallees; i++)
		{
		    // call with count == 1
		    addLine(inv.object(),inv.callee(i).object(),Histogram.LINE_CALLS,METHOD_LAYER);
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the union of all the callees of a given object across all threads
     * @param obj the object
     */

    protected void drawCallee(JObject obj) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of same object,
	    // find its calls, for each call
	    //    draw a call from the object to the target object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its callees
		for (int i=0, c=inv.numberOfCallees(); i<c; i++) {
		    // call with count == 1
		    addLine(obj,inv.callee(i).object(),Histogram.LINE_CALLS,METHOD_LAYER);
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the union of all the callers of a given class across all threads
     * @param clas the object class
     */

    protected void drawCaller(JClass clas) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of a class,
	    // find its calls, for each call
	    //    draw a call from the caller object to the object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that class
	    InvocationEnumerator ime = new InvocationEnumerator();
	    ime.addByClass(treeRoot,clas);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its caller
		Invocation caller = inv.caller();
		// Root invocations have no caller and add nothing.
		if (caller!=null) {
		    JObject obj1 = inv.object();

		    // call with count == 1
		    addLine(caller.object(),obj1,Histogram.LINE_CALLS,METHOD_LAYER);
		}
		// ignore invocations without parents
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains all the callers of a given object across all threads
     * @param obj the object
     */

    protected void drawCaller(JObject obj) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of same object,
	    // find its calls, for each call
	    //    draw a call from the caller object to the object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its caller
		Invocation caller = inv.caller();
		if (caller!=null) {
		    // call with count == 1
		    addLine(caller.object(),obj,Histogram.LINE_CALLS,METHOD_LAYER);
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

      /**
        Draws each class histogram in a vertical column, starting from the
        left edge of the canvas, drawing down.  Rows that are not visible
	are not drawn.

        @param jcl the object class
        @param i object index
        @param llx leftmost x coordinate
        @param lly bottom left y coordinate
        @param cellwidth width of each object segment
        @param cellheight height of each row

	In memory modes the bar is as long as the class's number of bytes.
      */

    protected void drawClass(JClass jcl, int i, double llx, double lly, double cellwidth, double cellheight) {
	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	// ignore rows if they aren't onscreen
	if (!canvas.visible(canvas.visibleLeft(),lly,canvas.visibleWidth(),lly+cellheight)) {
	    return;
	}

	double lm = leftMargin();
	drawClassLabel(jcl,i,llx,lly,cellwidth,cellheight);

	// number of instances to draw
	int numinst = 0;
	// In MEMORYLIVE the count is the live instances of _sourceSlice, not the row's element count.
	if (_colorMode==MEMORYLIVE) {
	    numinst = jcl.numberOfLiveInstances(_sourceSlice);
	} else {
	    numinst = numElements(i);
	}
	DataSet objects = (DataSet)_classes.getValueAt(i,ELEMENTS);

	// only draw elements until edge of screen
	/* offsets by margins */
	// get last object index that's visible

	int lastobj = (int)((canvas.visibleRight()-lm-llx) / cellwidth) + 1;
	// This is the first column index past the visible right edge, plus one spare, clamped to the
	// instance count. For example, visibleRight 180, lm 2, llx 0 and cellwidth 8 give 178/8+1 =
	// 23.
	if (numinst<lastobj) {
	    lastobj = numinst;
	}

	// get first object index that's visible
	int firstobj = (int)((canvas.visibleLeft()-lm-llx) / cellwidth) - 1;
	// This is one column left of the first visible one, floored at 0. With visibleLeft 100 and the
	// same numbers, 98/8-1 = 11, so columns 11..22 are drawn.
	if (firstobj<0) {
	    firstobj = 0;
	}

	// if zoomed to inscrutability
	// or we're drawing memory-sized classes
	if (_colorMode==MEMORYLIVE ||
		_colorMode==MEMORYTOTAL ||
		canvas.xscale()*cellwidth<=1)
	{
	    // just draw the entire class as one bar
	    double width = 0.;

	    // In memory modes the bar is as wide as the class's total or live byte size. Otherwise the
	    // row collapses to one bar once a cell is at most one pixel wide (xscale*cellwidth <= 1),
	    // and it spans columns 0 up to lastobj.
	    if (_colorMode==MEMORYTOTAL) {
		width = jcl.totalSize(_computationSlice);
	    }
	    else if (_colorMode==MEMORYLIVE) {
		width = jcl.liveSize(_computationSlice);
	    }
	    else {
		width = cellwidth * (lastobj);
	    }
	    canvas.fillRect(lm+llx, lly+cellheight/8,
		    width, 3*cellheight/4,
		    barColor(jcl, i));
	}
	else {

	    // otherwise, draw it in the normal way
	    for (int j = firstobj; j<lastobj; j++) {
		// draw a small bar for each element
		// draw object at xoffset j
		// part of the data adapter is the object data
		drawObject((JObject)objects.getObject(j),
			lm+llx + j*cellwidth,lly,cellwidth,cellheight);
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains all the createes of a given class across all threads
     * @param clas the object class
     */

    protected void drawCreatee(JClass clas) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of a class,
	    // find its calls, for each call
	    //    if the message is a constructor, add the new line
	    //    from the calling object to the callee

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that class
	    InvocationEnumerator ime = new InvocationEnumerator();
	    ime.addByClass(treeRoot,clas);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its callee
		for (int i=0, numcallees = inv.numberOfCallees();
			i<numcallees; i++)
		{
		    Invocation calleeinv = inv.callee(i);
		    // Only callees whose message is a constructor count as creation. A constructor invoked
		    // on the calling object itself is skipped, so no object is shown creating itself.
		    if (calleeinv.message() instanceof JConstructor) {
			JObject obj1 = inv.object();

			// call with count == 1
			JObject obj2 = calleeinv.object();
			if (obj2!=obj1) {
			    addLine(obj1,obj2,Histogram.LINE_CREATES,CONSTRUCTOR_LAYER);
			}
		    }
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains all the createes of a given object across all threads
     * @param obj the object
     */

    protected void drawCreatee(JObject obj) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of same object,
	    // find its calls, for each call, if the method
	    // is a constructor, draw a create line to the object created

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its callee
		for (int i=0, c=inv.numberOfCallees(); i<c; i++) {
		    Invocation calleeinv = inv.callee(i);
		    if (calleeinv.message() instanceof JConstructor) {
			// call with count == 1
			JObject obj2 = calleeinv.object();
			if (obj2!=obj) {
			    addLine(obj,obj2,Histogram.LINE_CREATES,CONSTRUCTOR_LAYER);
			}
		    }
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains all the creators of a given class across all threads
     * @param clas the object class
     */

    protected void drawCreator(JClass clas) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each constructor invocation of a class,
	    // get caller, if it exists, and draw a line
	    // from the caller object to the created object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that class
	    InvocationEnumerator ime = new InvocationEnumerator();
	    ime.addByClass(treeRoot,clas);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// Creation is read from the constructor invocation's caller. An invocation at a tree root
		// has no caller and draws nothing.
		if (inv.message() instanceof JConstructor) {
		    // for each invocation, get its caller
		    Invocation caller = inv.caller();
		    if (caller!=null) {
			JObject obj1 = inv.object();
			JObject obj2 = caller.object();
			if (obj2!=obj1) {
			    addLine(obj2,obj1,Histogram.LINE_CREATES,CONSTRUCTOR_LAYER);
			}
		    }
		    // ignore invocations without parents
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains all the creators of a given object across all threads
     * @param obj the object
     */

    protected void drawCreator(JObject obj) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each constructor invocation of same object,
	    // get its caller, if it exists, and draw a line
	    // from the caller object to the object

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		if (inv.message() instanceof JConstructor) {
		    // for each invocation, get its caller
		    Invocation caller = inv.caller();
		    if (caller!=null) {
			// A caller that is the created object itself, such as one constructor calling another
			// on the same object, is skipped.
			JObject obj2 = caller.object();
			if (obj2!=obj) {
			    addLine(obj2,obj,Histogram.LINE_CREATES,CONSTRUCTOR_LAYER);
			}
		    }
		    // ignore invocations without parents
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Draws an object rectangle
     * @param obj the object
     * @param x the upper left x coordinate in screen coordinates
     * @param y the upper left y coordiante in screen coordinates
     * @param width the width of the rectangle in screen coordinates
     * @param height the height of the rectangle in screen coordinates
     */

    protected void drawObject(JObject obj, double x, double y, double width, double height) {
	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	// check for object selection
	if (_selectionModel.contains(obj)) {
	    // The highlight is drawn first and is 1 unit larger on each side, so the object bar lands
	    // on top of it.
	    canvas.fill3DRect(x-1, y-2, width+2, height+2, Color.yellow);
	}

	// draw the rectangle obtained using the numeric mapping
	Color color = Color.white;
	// Any mode not listed below draws the object white and marks the view dirty.
	if (_colorMode==NCALLS) {
	    // method mapping
	    long col = obj.numCalls(_computationSlice);
	    color = _objectMapping.color(col);
	}
	else if (_colorMode==NCPUTICKS) {
	    // base time mapping
	    long col = obj.cpuTime(_computationSlice);
	    color = _objectMapping.color(col);
	}
	else if (_colorMode==TIMEONSTACK) {
	    // cumulative time mapping
	    long col = obj.timeOnStack(_computationSlice);
	    color = _objectMapping.color(col);
	}
	else if (_colorMode==NTHREADS) {
	    // number of threads mapping, 1 or 2+
	    long col = obj.multipleThreads() ? 2 : 1;
	    color = _objectMapping.color(col);
	}
        else if (_colorMode==MAPPING) {
	    // filter mapping:  query, normal, or removed
	    color = _objectMapping.color(obj);
	}
	else {
	    // natural size
	    color = Color.white;

	    // if we're natural size, up the dirty rate
	    setDirty();
	}

	if (obj.isClassObject()) {
	    canvas.drawDiamond(x, y+height/8, (3*width)/4, (3*height)/4, color,
		    obj.collectionTime()==0);
	}
	else {
	    // A collectionTime of 0 marks an object that has not been collected. Collected objects are
	    // drawn as an outline on white, and class objects as a diamond, filled only while
	    // uncollected.
	    if (obj.collectionTime()==0) {
		// The bar fills the left 3/4 of the cell width and the middle 3/4 of its height, starting
		// height/8 down. The gaps between bars are part of the cell and not a separate margin.
		canvas.fillRect(x, y+height/8, (3*width)/4, (3*height)/4, color);
	    }
	    else {
		// if collected, stroke the object box
		canvas.fillRect(x, y+height/8, (3*width)/4, (3*height)/4, Color.white);
		canvas.drawRect(x, y+height/8, (3*width)/4, (3*height)/4, color);
	    }
		
	}
    }

    // ---------------------------------------------------------------------- //

    /**
      Override to draw on the overlay canvas
      for each OLine, calculate the column of the object, and draw a colored
      line between those points
      */
    protected void drawOverlay() {

	if (_lines==null) {
	    return;
	}

	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	// lines aren't drawn for memory-sized classes
	if (_colorMode==MEMORYLIVE ||
		_colorMode==MEMORYTOTAL)
	{
	    // In memory modes rows are drawn as single byte-sized bars with no per-object columns, so
	    // line endpoints would have no position. moved() and the popups are disabled in these
	    // modes for the same reason.
	    return;
	}

	double lm = leftMargin();

	// for each kind of line
	for (int i=0; i<_lines.size(); i++) {
	
	    Hashtable lset = (Hashtable)_lines.elementAt(i);
	    if (lset==null) {
		// ignore null hashtables
		continue;
	    }

	    // interrupt if dirty
	    if (isDirty()) {
		// Drawing is abandoned part way whenever the view goes dirty. This is checked once per
		// layer, not per line, so one layer is always finished.
		return;
	    }

	    // for each line of that kind
	    Enumeration dm = lset.elements();

	    while (dm.hasMoreElements()) {
		OLine l = (OLine)dm.nextElement();

		// find line in class:(col)index format

		JClass cl1 = (JClass)l._o1.instanceOf();
		int r1 = _classes.indexOf(cl1);
		if (r1==-1) {
		    continue;
		}
		int c1 = instanceIndex(r1, l._o1);
		if (c1==-1) {
		    continue;
		}

		JClass cl2 = (JClass)l._o2.instanceOf();
		int r2 = _classes.indexOf(cl2);
		if (r2==-1) {
		    continue;
		}
		int c2 = instanceIndex(r2, l._o2);
		if (c2==-1) {
		    continue;
		}

		// retrieve individual cell info
		double cw1 = cellWidth(cl1);
		double cw2 = cellWidth(cl2);

		double ch = cellHeight();

		Color color = lineColor(l);

		// drawn as arrow of one of a various types
		// (method call, refers-to, creates...)
		if (l._o1==l._o2) {

		    // methods on self if on the same object
		    canvas.drawLoop(lm + cw1 * (c1+0.5f) - cw1/8,
			       r1*ch+ch/2,
			       (cw1*3)/4, (ch*3)/4*3/4, color);

		    // if it's a call, draw call count for the line
		    if (l._type==Histogram.LINE_CALLS) {
			// The call count is drawn only for call lines, at the top-left of the looping object's
			// cell.
			canvas.drawString(Integer.toString(l._value),
				lm + cw1*(c1) + cw1/16,
				r1*ch+ch/8,
				Color.gray);
		    }
		}
		else {
		    double x1 = lm + cw1 * (c1+0.5f) - cw1/8;
		    double y1 = r1*ch+ch/2;
		    double x2 = lm + cw2 * (c2+0.5f) - cw2/8;
		    double y2 = r2*ch+ch/2;

		    // The arrow runs from _o1 to _o2, so the callers, creators and referrers put the other
		    // object first and the object second.
		    canvas. drawArrow(x1, y1, x2, y2, color);
		    // if it's a call, draw call count for the line
		    if (l._type==Histogram.LINE_CALLS) {
			canvas.drawString(Integer.toString(l._value),
				(x1+x2)/2,
				(y1+y2)/2,
				Color.gray);
		    }
		}
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the refers-to relationships for each instance of a class
     * @param clas the object class
     */

    protected void drawRefee(JClass clas) {
	// gather the references of each instance of this class
	for (int i=0, n=clas.numberOfInstances(); i<n; i++) {
	    // This covers every instance of the class, not only those of the current slice.
	    drawRefee(clas.instance(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the refers-to relationships for a given object
     * @param obj the object
     */

    protected void drawRefee(JObject obj) {
	if (jcanvas()==null) {
	    return;
	}

	for (int i=0, nr=obj.numRefs(); i<nr; i++) {
	    JObject refobj = (JObject)obj.ref(i);
	    // Reference slots may be empty; those are skipped rather than drawn.
	    if (refobj==null) {
		continue;
	    }

	    addLine(obj,refobj,Histogram.LINE_REFERS_TO,REFS_LAYER);
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the refers-to relationships by instance to a given class
     * @param clas the object class
     */

    protected void drawRefer(JClass clas) {
	// gather the referrers of each instance of this class
	for (int i=0, n=clas.numberOfInstances(); i<n; i++) {
	    drawRefer(clas.instance(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the refers-to relationships by instance to a given object
     * @param obj the object
     */

    protected void drawRefer(JObject obj) {
	if (jcanvas()==null) {
	    return;
	}

	for (Iterator r=obj.referands(); r.hasNext();) {
	    JObject refobj = (JObject)r.next();

	    // The referrer is the line's source and this object its sink, the reverse of drawRefee.
	    addLine(refobj,obj,Histogram.LINE_REFERS_TO,REFS_LAYER);
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the five most called callee objects for a given object
     * @param obj the object
     */

    protected void drawTop5Callees(JObject obj) {

	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	// get all unique callees
	UniqueSet pairs = new UniqueSet();

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of same object,
	    // find its calls, for each call
	    //    add the callee to the set

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its callees
		for (int i=0, c=inv.numberOfCallees(); i<c; i++) {
		    // add the callee to our list
		    pairs.put(inv.callee(i).object());
		}
	    }
	}

	// After sorting, the first five entries are taken. Each one's count becomes the line value,
	// and it is added to any existing call line between the same pair.
	pairs.sort();

	// draw the lines to the top callees
	int numtopcallees = Math.min(pairs.size(),5);
	for (int i=0; i<numtopcallees; i++) {
	    addLine(obj,(JObject)pairs.elementAt(i),Histogram.LINE_CALLS,METHOD_LAYER, pairs.count(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * Obtains the five most calling caller objects for a given object
     * @param obj the object
     */

    protected void drawTop5Callers(JObject obj) {
	JCanvas canvas = jcanvas();
	if (_treeModel==null || canvas==null) {
	    return;
	}

	// get all unique callers
	UniqueSet pairs = new UniqueSet();

	for (Enumeration e = JThread.all(); e.hasMoreElements();) {
	    JThread thr = (JThread)e.nextElement();

	    // for each invocation tree of same object,
	    // find its callers, for each caller
	    //    add the caller to the set

	    // invocation tree of this thread; skip it if invocations aren't loaded yet
	    Invocation treeRoot = _treeModel.root(thr);
	    if (treeRoot==null) {
		continue;
	    }

	    // obtain a list of invocations for that object
	    InvocationEnumerator ime = new InvocationEnumerator(treeRoot,obj);

	    while (ime.hasMoreElements()) {
		Invocation inv = (Invocation)ime.nextElement();

		// for each invocation, get its caller
		Invocation caller = inv.caller();
		if (caller!=null) {
		    // add the caller to our list
		    pairs.put(caller.object());
		}
	    }
	}

	// This is as for the callees: at most five callers, each line carrying that caller's
	// occurrence count. If fewer than five exist, all are drawn.
	pairs.sort();

	// draw the lines from the top callers
	int numtopcallers = Math.min(pairs.size(),5);
	for (int i=0; i<numtopcallers; i++) {
	    addLine((JObject)pairs.elementAt(i),obj,Histogram.LINE_CALLS,METHOD_LAYER, pairs.count(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /** the selection model has changed  */
    public void handle(SelectionEvent e) {
	// redraw the selection
	redraw();
    }

    // ---------------------------------------------------------------------- //

    /** the workspace has changed */
    public void handle(WorkspaceChangeEvent e) {
	// redraw and resort
	_classes.refresh();
	redraw();
    }

    // ---------------------------------------------------------------------- //

    /** initializes the column views */
    protected void initColumns() {

	_classes.removeAllColumns();
	_classes.insertColumn(CLASS,ClassDataAdapter.THIS, null,false,false); // class instance key
	_classes.insertColumn(CLASS_NAME,ClassDataAdapter.NAME, null,false,false); // names
	_classes.insertColumn(SORT_ATTRIBUTE,ClassDataAdapter.NAME, null,false,false); // sorting column
	// Attribute 5 is the one setColorMode binds for NCPUTICKS, the default _colorMode. Without
	// that match, the first display would not agree with the checked menu item. The statistic is
	// computed over _computationSlice, while the object collection in column 4 comes from
	// _sourceSlice.
	_classes.insertColumn(DISPLAY_ATTRIBUTE,ClassDataAdapter.BASETIME,_computationSlice,false,false); // slice-based statistic
	_classes.insertColumn(ELEMENTS,ClassDataAdapter.OBJECTS,_sourceSlice,false,false); // sorted collection of objects

	// sort on the sorting column
	_classes.clearSortingColumns();
	_classes.addSortingColumn(SORT_ATTRIBUTE);
    }

    // ---------------------------------------------------------------------- //

    /** initializes the mappings */
    protected void initMappings() {
	// create a new palette
	_objectNumericMapping = defaultObjectMethodMapping();

	_objectThreadsMapping = defaultThreadsMapping();

	updateObjectMapping();

	_lineTypeMapping = defaultLineMappingByType();
	_lineNumericMapping = defaultLineMappingByValue();

	updateLineMapping();
    }

    // ---------------------------------------------------------------------- //

    /** initializes the models */
    private void initModels() {
	_transceiver = (Transceiver)findModel("torrerio.trace.Transceiver");
	_treeModel = (TreeModel)findModel("torrerio.models.TreeModel");
	_selectionModel = (SelectionModel)findModel("torrerio.models.SelectionModel");
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the object at a particular row and column
     @param classIndex the row
     @param instanceIndex the column
     @return the object at this row and column
     */

    protected JObject instance(int classIndex, int instanceIndex) {

	DataSet objects = (DataSet)_classes.getValueAt(classIndex, ELEMENTS);
	if (objects!=null && instanceIndex<objects.getRowCount()) {
	    return (JObject)objects.getObject(instanceIndex);
	}
	return null;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the column index of an object
      @param classIndex the row of the object class
      @param jobj the object
      @return the column index of the object
     */

    // find the index in the collection
    // search through the collection of objects in the row,
    // and find this object
    protected int instanceIndex(int classIndex, JObject jobj) {
	DataSet objects = (DataSet)_classes.getValueAt(classIndex, ELEMENTS);
	if (objects==null) {
	    return -1;
	}

	return objects.indexOf(jobj);
    }

    // ---------------------------------------------------------------------- //

    // find index in collection, return -1 if not present
    protected int instanceIndex(JObject jobj) {
	// This returns -1 when the object's class has no row in the view.
	LBClass clas = jobj.instanceOf();

	int row = _classes.indexOf(clas);
	if (row==-1) {
	    return -1;
	}

	return instanceIndex(row, jobj);
    }

    // ---------------------------------------------------------------------- //

    /** determines whether this class of events interests me?
        @param e the event
	@return true if this is what the caller wants to know */
    public boolean interestedIn(SelectionEvent e) {
	// Only events from this view's own selection model and workspace are handled.
	return e.model() == _selectionModel;
    }

    // ---------------------------------------------------------------------- //

    /** determines whether this class of events interests me?
        @param e the event
	@return true if this is what the caller wants to know */
    public boolean interestedIn(WorkspaceChangeEvent e) {
	return e.workspace() == workspace();
    }

    // ---------------------------------------------------------------------- //

    /** this gets called when an item is selected from the popup */
    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() instanceof CheckboxMenuItem) {
	    // one of the checkboxes got selected
	    CheckboxMenuItem m = (CheckboxMenuItem)e.getSource();
	    String label = m.getLabel();

	    // just a simple one, there are modes:
	    // elapsed and entries, number of methods...
	    if (label.equals(ELAPSED_TIME)) {
		// The checkboxes toggle independently in AWT, so all of them are cleared and the chosen
		// one re-checked to make the group act as one choice.
		resetItems();
		m.setState(true);
		setColorMode( NCPUTICKS);
	    }
	    else if (label.equals(TIME_ON_STACK)) {
		resetItems();
		m.setState(true);
		setColorMode( TIMEONSTACK);
	    }
	    else if (label.equals(NUM_CALLS)) {
		resetItems();
		m.setState(true);
		setColorMode( NCALLS);
	    }
	    else if (label.equals(NUM_THREADS)) {
		resetItems();
		m.setState(true);
		setColorMode( NTHREADS);
	    }
	    else if (label.equals(MEMORY_SIZE_LIVE)) {
		resetItems();
		m.setState(true);
		// This only prints warnings for classes without size data. The mode is switched to
		// regardless of the result.
		checkMemoryInformation();
		setColorMode(MEMORYLIVE);
	    }
	    else if (label.equals(MEMORY_SIZE_TOTAL)) {
		resetItems();
		m.setState(true);
		checkMemoryInformation();
		setColorMode(MEMORYTOTAL);
	    }
	    else if (label.equals(COLOR_BY_QUERY)) {
		resetItems();
		m.setState(true);
		setColorMode( MAPPING);
	    }
	    else if (label.equals(LINE_TYPE)) {
		resetLineItems();
		m.setState(true);
		_lineColorMode = TYPE;

		updateLineMapping();
	    }
	    else if (label.equals(LINE_NUM_CALLS)) {
		resetLineItems();
		m.setState(true);
		_lineColorMode = NCALLS;

		updateLineMapping();
	    }
	    else if (label.equals("Short Names")) {
		// toggle short names
		_shortNames = m.getState();
	    }

	    // it was a fatal change, reset to top
	    resetArea();
	    // resetArea runs for every checkbox change, including Short Names.
	    requestFocus();

	    // it was a fatal change, our views must all scroll to top
	    UpdateEvent.deliver(new UpdateEvent(this));
	}
    }

    // ---------------------------------------------------------------------- //

    /** Obtains left margin */
    protected double leftMargin() {
	return 2;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the color of an OLine
     @param l the oline
     @return the color of the line as specified by the line color mode
     */

    protected Color lineColor(OLine l) {

	// This is the fallback for any line mode other than TYPE or NCALLS.
	Color c = _lineMapping.colorScheme().unknown();
	if (_lineColorMode==TYPE) {
	    c = _lineMapping.color(l._type);
	}
	else if (_lineColorMode==NCALLS) {
	    c = _lineMapping.color(l._value);
	}
	return c;
    }

    // ---------------------------------------------------------------------- //

    /**
     * Load the class data from a DataSet
     * @param objects a DataSet collection of objects
     */
    protected void loadClasses(DataSet objects) {
	Vector classes = new Vector();

	// filter out classes that aren't used
	// or that have no name
	for (int i=0, num=objects.getRowCount(); i<num; i++) {
	    JClass jcl = (JClass)objects.getObject(i);
	    String jname = jcl.toString();
	    if (jcl.numberOfInstances()>0 && jname.length()>0) {
		classes.addElement(jcl);
	    }
	}

	// makes the collection from the class data adapter
	_classes.setDataSet(new DataSet(ClassDataAdapter.type(), classes));
	initColumns();

	resetArea();
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the maximum value of a mapping value for a given type of mapping */
    protected long mappingMax(int type) {

	double max = 0;

	switch (type) {
	case NCPUTICKS :
	case TIMEONSTACK :
	    max = _col_scale_time_max;
	    break;

	case NCALLS :
	    max = _col_scale_calls_max;
	    break;

	case NTHREADS :
	    max = 2;
	    break;

	case MEMORYTOTAL :
	case MEMORYLIVE :
	    max = _col_scale_mem_max;
	    break;

	case TYPE :
	    return 0;
	}

	// Casting to long truncates. A maximum at the 0.01 floor gives 0, and MAPPING, having no case,
	// also gives 0.
	return (long)max;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the minimum value of a mapping value for a given type of mapping */
    protected long mappingMin(int type) {

	// For NTHREADS the range runs from 1 to 2, matching the values 1 or 2 that drawObject feeds.
	if (type==NTHREADS) {
	    return 1;
	}

	return 1;
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the title of the mapping for the given color mode */

    protected String mappingTitle(int type) {
	String title = null;

	switch (type) {
	case NCPUTICKS :
	    title = TITLE_ELAPSED_TIME;
	    break;
	case TIMEONSTACK :
	    title = TITLE_TIME_ON_STACK;
	    break;
	case NCALLS :
	    title = TITLE_NUM_CALLS;
	    break;
	case TYPE :
	    title = TITLE_TYPE;
	    break;
	case NTHREADS :
	    title = TITLE_NUM_THREADS;
	    break;
	case MEMORYTOTAL :
	    title = TITLE_MEMORY_SIZE_TOTAL;
	    break;
	case MEMORYLIVE :
	    title = TITLE_MEMORY_SIZE_LIVE;
	    break;
        }

	return title;
    }

    // ---------------------------------------------------------------------- //

    /** the cursor has moved */
    public void moved(double x, double y) {

	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	// do some reverse lookups on indices in the objects

	// reverse lookup on leftmargin
	double lm = leftMargin();

	int r = (int)(y / cellHeight());		// row
	if (r<0 || r>=_classes.getRowCount()) {		// out of row
	    status("");
	    return;
	}
	if (_colorMode==MEMORYLIVE ||
		_colorMode==MEMORYTOTAL)
	{
		status("");
		return;
	}
	JClass jcl = clas(r);				// reverse lookup on row

	if (x<lm) {
	    // on names
	    status("");
	}
	else {
	    // it's not on a name, but maybe on a line
	    OLine l = contains(x,y);
	    // Lines are tested before objects, so hovering where an arrow crosses a cell reports the
	    // line.
	    if (l!=null) {
		if (l._type==Histogram.LINE_CALLS) {
		    status(l._o1.instanceOf() + "." + l._o1 + " calls " +
			l._o2.instanceOf() + "." + l._o2 +  "  (" + l._value + " X)");
		}
		else if (l._type==Histogram.LINE_CREATES) {
		    status(l._o1.instanceOf() + "." + l._o1 + " creates " +
			l._o2.instanceOf() + "." + l._o2);
		}
		else if (l._type==Histogram.LINE_REFERS_TO) {
		    status(l._o1.instanceOf() + "." + l._o1 + " refers to " +
			l._o2.instanceOf() + "." + l._o2);
		}
		return;
	    }

	    // on a column
	    int c = (int)((x-lm)/cellWidth(jcl));	// c
	    if (c>=0 && c<numElements(r)) {	// if row and column are both within bounds
		JObject o = instance(r,c);

		String classprefix = "";
		if (o.isClassObject()) {
		    classprefix = " class object ";
		}
		String collected = "";
		if (o.collectionTime()>0) {
		    collected = " (collected)";
		}
		String tid = null;
		// An object with no creating thread is shown as reported rather than created in a thread.
		if (o.creatingThread()==null) {
		    tid = ", reported";
		}
		else {
		    tid = ", created in " + o.creatingThread();
		}

		String osize = "";
		if (!o.isClassObject()) {
		    osize = ", bytes: " + o.size();
		}
		if (o instanceof JArray) {
		    osize = osize + ", " + ((JArray)o).card() + " elems";
		}

		String cname = null;
		if (_shortNames) {
		    cname = jcl.shortName();
		}
		else {
		    cname = jcl.toString();
		}

		status(classprefix + cname + "." + o +
			tid + " at " + o.creationTime() +
			collected +
			", base time: " + o.cpuTime(_computationSlice) +
			", cum time: " + o.timeOnStack(_computationSlice) +
			", # calls: " + o.numCalls(_computationSlice) +
			osize);
	    }
	    else {
		status("");
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /** the cursor has moved over the names,
      update the status line */
    public void movedOverNames(double x, double y) {
	if (namesCanvas()==null) {
	    return;
	}

	// do some reverse lookups on indices in the objects
	int r = (int)(y / cellHeight());		// row
	if (r<0 || r>=_classes.getRowCount()) {	// out of row
	    status("");
	    return;
	}

	// give some info on the histogram
	JClass jcl = clas(r);				// reverse lookup on row

	status(jcl.toString() + " : " +
		jcl.numberOfLiveInstances(_computationSlice) + " live, " +
		jcl.numberOfInstances(_computationSlice) + " tot instances, " +
		"base time: " + jcl.cpuTime(_computationSlice) +
		", cum time: " + jcl.timeOnStack(_computationSlice) +
		", # calls: " + jcl.numCalls(_computationSlice) +
		", bytes:" + jcl.liveSize(_computationSlice)
		);
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the options menu */
    protected Menu optionsMenu() {
	Menu options = new Menu("Object Appearance");

	_elapsedtime = new CheckboxMenuItem(ELAPSED_TIME);
	if (_colorMode==NCPUTICKS) {
	    _elapsedtime.setState(true);
	}
	addCheckboxMenuItem(options, _elapsedtime);

	_timeonstack = new CheckboxMenuItem(TIME_ON_STACK);
	if (_colorMode==TIMEONSTACK) {
	    _timeonstack.setState(true);
	}
	addCheckboxMenuItem(options, _timeonstack);

	_numcalls = new CheckboxMenuItem(NUM_CALLS);
	if (_colorMode==NCALLS) {
	    _numcalls.setState(true);
	}
	addCheckboxMenuItem(options, _numcalls);

	_numthreads = new CheckboxMenuItem(NUM_THREADS);
	if (_colorMode==NTHREADS) {
	    _numthreads.setState(true);
	}
	addCheckboxMenuItem(options, _numthreads);

	_memorysizelive = new CheckboxMenuItem(MEMORY_SIZE_LIVE);
	if (_colorMode==MEMORYLIVE) {
	    _memorysizelive.setState(true);
	}
	addCheckboxMenuItem(options, _memorysizelive);

	_memorysizetotal = new CheckboxMenuItem(MEMORY_SIZE_TOTAL);
	if (_colorMode==MEMORYTOTAL) {
	    _memorysizetotal.setState(true);
	}
	addCheckboxMenuItem(options, _memorysizetotal);

	_colorbyquery = new CheckboxMenuItem(COLOR_BY_QUERY);
	if (_colorMode==MAPPING) {
	    _colorbyquery.setState(true);
	}
	addCheckboxMenuItem(options, _colorbyquery);

	return options;
    }

    // ---------------------------------------------------------------------- //

    /** pan to the selection point */
    protected void panToSelection() {
	JCanvas canvas = jcanvas();

	Data selobj = null;
	if (_selectionModel.numberOfSelections()>0) {
	    // use the first selection
	    selobj = _selectionModel.selection(0);
	}

	if (selobj==null || canvas==null) {
	    return;
	}

	JClass jcl = null;
	int instindex = -1;
	JObject selsrc = null;

	if (selobj instanceof JClass) {
	    // find the class in the list,
	    // scroll to it
	    jcl = (JClass)selobj;
	    // A selected class is centred on its first column.
	    instindex = 0;
	}
	else if (selobj instanceof JObject) {
	    // find the object in the list,
	    // scroll to it
	    selsrc = (JObject)selobj;
	    jcl = (JClass)selsrc.instanceOf();

	    instindex = instanceIndex(selsrc);
	}
	else {
	    return;
	}

	int classindex = _classes.indexOf(jcl);

	// selection not found
	if (classindex==-1 || instindex==-1) {
	    return;
	}

	// find the column, which may or may not be available,
	// get the left position
	double left = leftMargin();

	// and add the proper offset
	left += cellWidth(jcl) * (instindex+0.5f);

	// get the top position
	double top = classindex * cellHeight();

	// get the middle position
	top += cellHeight() / 2;

	// scroll so that the obtained position is in the center
	double bauble_width = canvas.visibleWidth();
	// The scroll amount is the distance from the visible centre to the target, in pixels. For
	// example, visibleLeft 0, width 200 and target x 300 at scale 1 give -(100-300) = 200,
	// scrolling right.
	double bauble_height = canvas.visibleHeight();
	double edge_x = canvas.visibleLeft();
	double edge_y = canvas.visibleTop();

	// scroll horizontally and vertically
	canvas.scrollBy(
		// the offset to the zero
		-(int)Math.round((edge_x+bauble_width/2-left) *
			// scale
			canvas.xscale()),
		// the offset to the zero
		-(int)Math.round((edge_y+bauble_height/2-top) *
			// scale
			canvas.yscale()));
    }

    // ---------------------------------------------------------------------- //

    /**
     * creates menu for a class selected from the names canvas
     * note that the menu must be added to the canvas for cleanup
     * @param jcl the object class
     * @param x x coordinate of where the popup is brought up
     * @param y y coordinate of where the popup is brought up
     */
    protected void popupOn(JClass jcl, double x, double y) {

	JCanvas canvas = namesCanvas();
	if (canvas==null) {
	    return;
	}

	// what class we're doing by default
	_popupClass = jcl;

	// Items labelled "-" become AWT separators. The popup is added to the canvas before show(),
	// because AWT requires the popup to belong to the component it is shown on.
	PopupMenu popup = new PopupMenu();
	addMenuItem(popup,new MenuItem(SELECT_CLASS_CALLERS));
	addMenuItem(popup,new MenuItem(SELECT_CLASS_CREATORS));
	addMenuItem(popup,new MenuItem(SELECT_CLASS_REFERS));
	addMenuItem(popup,new MenuItem("-"));
	addMenuItem(popup,new MenuItem(SELECT_CLASS_CALLEES));
	addMenuItem(popup,new MenuItem(SELECT_CLASS_CREATEES));
	addMenuItem(popup,new MenuItem(SELECT_CLASS_REFEES));
	addMenuItem(popup,new MenuItem("-"));

	AwtView.buildSelectedMenu(popup,workspace());

	// this should remain independent when there's movement
	trackPopup(popup);
	canvas.add(popup);

	popup.show(canvas,canvas.denormX(x),canvas.denormY(y));
    }

    // ---------------------------------------------------------------------- //

    /**
     * creates menu for an object selected from the canvas
     * note that the menu must be added to the canvas for cleanup
     * @param jobj the object
     * @param x x coordinate of where the popup is brought up
     * @param y y coordinate of where the popup is brought up
     */
    protected void popupOn(JObject jobj, double x, double y) {

	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	// what object we're doing by default
	_popupObject = jobj;

	PopupMenu popup = new PopupMenu();
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CALLERS));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CALLERS_TOP5));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CREATORS));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_REFERS));
	addMenuItem(popup,new MenuItem("-"));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CALLEES));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CALLEES_TOP5));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_CREATEES));
	addMenuItem(popup,new MenuItem(SELECT_OBJ_REFEES));
	addMenuItem(popup,new MenuItem("-"));

	AwtView.buildSelectedMenu(popup,workspace());

	// this should remain independent when there's movement
	trackPopup(popup);
	canvas.add(popup);

	popup.show(canvas,canvas.denormX(x),canvas.denormY(y));
    }

    // ---------------------------------------------------------------------- //

    /** requests the contents of all instances of a class to be printed */
    protected void printContents(JClass jcl) {
	for (int i=0, c=jcl.numberOfInstances(); i<c; i++) {
	    // One print command is sent per instance, using the instance's string form as the target.
	    _transceiver.printControlStream("p " + jcl.instance(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /** Recalibrates the colors to the max value of the current statistic */
    protected void recalibrateColors() {

	// ignore for number of threads and slice modes
	if (_colorMode==NTHREADS || _colorMode==MAPPING) {
	    return;
	}

	// get the max
	double max = _classes.statistics(DISPLAY_ATTRIBUTE).max();

	// sync it up with the variable for future updates
	if (_colorMode==NCALLS) {
	    // The maximum is taken from column 3 over the displayed classes and becomes the new top of
	    // the color range for the current mode.
	    _col_scale_calls_max = max;
	}
	else if (_colorMode==NCPUTICKS) {
	    _col_scale_time_max = max;
	}
	else if (_colorMode==TIMEONSTACK) {
	    _col_scale_time_max = max;
	}
	else if (_colorMode==MEMORYLIVE) {
	    _col_scale_mem_max = max;
	}
	else if (_colorMode==MEMORYTOTAL) {
	    _col_scale_mem_max = max;
	}

	// ensure the minimum max size of 0.01
	_col_scale_time_max = Math.max(_col_scale_time_max, COLOR_SCALE_MIN);
	_col_scale_calls_max = Math.max(_col_scale_calls_max, COLOR_SCALE_MIN);
	_col_scale_mem_max = Math.max(_col_scale_mem_max, COLOR_SCALE_MIN);

	// recarve it up
	updateObjectMapping();
	updateLineMapping();
    }

    // ---------------------------------------------------------------------- //

    /** unchecks all object color mode items */
    protected void resetItems() {
	_elapsedtime.setState(false);
	_timeonstack.setState(false);
	_numcalls.setState(false);
	_numthreads.setState(false);
	_memorysizelive.setState(false);
	_memorysizetotal.setState(false);
	_colorbyquery.setState(false);
    }

    // ---------------------------------------------------------------------- //

    /** unchecks all line color mode items */
    protected void resetLineItems() {
	_linetype.setState(false);
	_linenumcalls.setState(false);
    }

    // ---------------------------------------------------------------------- //

    /** selection event */
    public void selected(double x, double y, boolean consumed, boolean add_viewsel, boolean isPopupTrigger) {

	JCanvas canvas = jcanvas();
	if (canvas==null) {
	    return;
	}

	if (consumed) {
	    // another handler got it
	    return;
	}

	// check the row
	// and check the column, evaluating if it's a
	// class name or member

	// if the mouse went down & up at the same point,
	// then it was a regular click, it selects
	boolean noselection = true;

	// do some reverse lookups on indices in the objects
	int r = (int)(y / cellHeight());		// row

	// find left margin
	double lm = leftMargin();

	// find the column
	// check its bounds first
	if (r>=0 && r<_classes.getRowCount()) {			// row
	    JClass jcl = clas(r);						// reverse lookup on row
	    if (x>=lm) {				// and if x is past it

		// something may be selected, now
		int c = (int)((x-lm)/cellWidth(jcl));	// c
		if (c>=0) {			// if the row and column are positive
		    // retrieve the object from the column
		    JObject o = instance(r,c);
		    if (o!=null) {
			if (isPopupTrigger) {
			    // no popup in memory modes
			    if (_colorMode!=MEMORYLIVE && _colorMode!=MEMORYTOTAL){
				// The status line is refreshed before the popup opens, so it names the object
				// under the popup.
				moved(x,y);
				popupOn(o,x,y);
			    }
			}
			else {
			    // and put it in the selection list
			    _selectionModel.adjustSelection(o, add_viewsel);
			}
			noselection = false;
		    }
		}
	    }
	}

	// A popup on empty space clears all lines, while a plain click there clears the selection.
	if (noselection) {
	    // nothing got selected
	    if (isPopupTrigger) {
		// mouse is over nothing, remove the lines
		removeAllLines();
	    }
	    else {
		// mouse is over nothing and object is selected, deselect
		deselectAll();
	    }
	}
    }

    /** action event coming from the names canvas */
    public void selectedFromNames(double x, double y, boolean consumed, boolean add_viewsel, boolean isPopupTrigger) {
	if (namesCanvas()==null) {
	    return;
	}

	if (consumed) {
	    // another handler got it
	    return;
	}

	// if the mouse went down & up at the same point,
	// then it was a regular click, it selects
	int noselection = 1;

	// do some reverse lookups on indices in the objects

	// find the row
	// check its bounds first
	int r = (int)(y / cellHeight());		// row

	if (r>=0 && r<_classes.getRowCount()) {			// row
	    JClass jcl = clas(r);						// reverse lookup on row
	    if (isPopupTrigger) {
		if (_colorMode != MEMORYLIVE && _colorMode != MEMORYTOTAL) {
		    // no popup in memory modes
		    movedOverNames(x, y);
		    popupOn(jcl, x, y);
		}
	    }
	    else {
		// put it in the selection list
		_selectionModel.adjustSelection(jcl, add_viewsel);
	    }
	    noselection = 0;
	}

	if (noselection!=0) {
	    if (isPopupTrigger) {
		// mouse is over nothing, remove the lines
		removeAllLines();
	    }
	    else {
		// mouse is over nothing and object is selected, deselect
		deselectAll();
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /**
     * sets breakpoints on all the instances of a class
     * @param clas the object class
     */

    protected void setBreakpoints(JClass clas) {
	for (int i=0, c=clas.numberOfInstances(); i<c; i++) {
	    // One breakpoint command is sent per instance, in the same "b <object>" form as the
	    // single-object menu item.
	    _transceiver.printControlStream("b " + clas.instance(i));
	}
    }

    // ---------------------------------------------------------------------- //

    /** Sets the color mode using the given global constant, by rebinding the collection.
     @param which the mode
     */

    protected void setColorMode(int which) {
	int x = 0;

	_colorMode = which;

	// The attribute ids here are bound into column 3, which barColor, classColor, sortColors and
	// recalibrateColors all read. MAPPING and NTHREADS both bind attribute 0. TYPE leaves x at 0.
	// The column must be rebound before refresh() so that the re-sort uses the new statistic.
	switch (_colorMode) {
	case NCALLS :
	    x = ClassDataAdapter.NUMCALLS;
	    break;
        case MAPPING :
	    x = 0;
	    break;
        case TIMEONSTACK :
	    x = ClassDataAdapter.ELAPSEDTIME;
	    break;
	case NCPUTICKS :
	    x = ClassDataAdapter.BASETIME;
	    break;
	case NTHREADS :
	    x = 0;
	    break;
	case MEMORYTOTAL :
	    x = ClassDataAdapter.TOTALSIZE;
	    break;
	case MEMORYLIVE :
	    x = ClassDataAdapter.LIVESIZE;
	    break;
	case TYPE :
	    break;
	}

	// rebind it
	_classes.modifyColumn(DISPLAY_ATTRIBUTE,x,_computationSlice,false,false); // slice-based statistic

	// update sort
	_classes.refresh();

	// ...and the mapping
	updateObjectMapping();
    }

    // ---------------------------------------------------------------------- //

    /**
     * shuts down the view
     */
    public void shutdown() {

	// unregister as an SelectionHandler
	SelectionEvent.unregister(this);

	// unregister as an WorkspaceChange Handler
	WorkspaceChangeEvent.unregister(this);

        BgDrawingThread.forceStop(_bgDrawThread);
        _bgDrawThread = null;
        trackPopup(null);
    }

    // ---------------------------------------------------------------------- //

    /** Sorts on names */
    protected void sort() {
	_classes.modifyColumn(SORT_ATTRIBUTE,_shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME,null,false,false); // short or long names
	_classes.sortByColumn(SORT_ATTRIBUTE, true);
    }

    // ---------------------------------------------------------------------- //

    /** Sorts on the values of the color statistic */
    protected void sortColors() {
	// NTHREADS and MAPPING bind attribute 0 to column 3, so they leave the current order alone.
	if (_colorMode==NTHREADS || _colorMode==MAPPING) {
	    // no statistic to sort on
	    return;
	}

	// The current statistic's attribute is copied into the sorting column, and the sort flag is
	// the opposite of the one sort() uses for names.
	_classes.modifyColumn(SORT_ATTRIBUTE,_classes.getColumn(DISPLAY_ATTRIBUTE).attribute(),_computationSlice,false,false);
	_classes.sortByColumn(SORT_ATTRIBUTE, false);
    }

    // ---------------------------------------------------------------------- //

    /**
     * Retrieves title for tab or window
     * @return the title
     * */
    public String title() {
	return "Histogram of objects";
    }

    // ---------------------------------------------------------------------- //

    /** Updates the line mapping */
    protected void updateLineMapping() {

	if (_lineColorMode==TYPE) {
	    // set the palette for the lines
	    _lineMapping = _lineTypeMapping;
	}
	else {
	    // set the palette for the lines
	    _lineMapping = _lineNumericMapping;
	}

	// For TYPE the title is the empty TITLE_TYPE, and only quantitative classifications get a
	// range.
	_lineMapping.setTitle(mappingTitle(_lineColorMode));

	// num_calls color mode can be recalibrated
	if (_lineMapping.classification() instanceof QuantitativeClassification) {
	    ((QuantitativeClassification)_lineMapping.classification()).setRange(
		    mappingMin(_lineColorMode),
		    mappingMax(_lineColorMode));
	}

	if (_lineLegend!=null) {
	    _lineLegend.updateLegend(_lineMapping);
	}
    }

    // ---------------------------------------------------------------------- //

    /** Updates the mapping */
    protected void updateObjectMapping() {

	if (_colorMode==MAPPING) {
	    // the workspace's filter mapping
	    _objectMapping = workspace().filterMapping();
	}
	else if (_colorMode==NTHREADS) {
	    // set the palette for the objects
	    _objectMapping = _objectThreadsMapping;
	}
	else {
	    // set the palette for the objects
	    _objectMapping = _objectNumericMapping;
	}

	// update the mapping for times, calls, and memory
	if (_objectMapping.classification() instanceof QuantitativeClassification) {

	    // The title and range are set only for quantitative mappings. The workspace filter mapping
	    // used in MAPPING mode is left as it is.
	    _objectMapping.setTitle(mappingTitle(_colorMode));

	    ((QuantitativeClassification)_objectMapping.classification()).setRange(
		    mappingMin(_colorMode),
		    mappingMax(_colorMode));
	    if (_objectLegend!=null) {
		_objectLegend.updateLegend(_objectMapping);
	    }
	}
    }

    // ---------------------------------------------------------------------- //

    /** Obtains the width of the view, the widest row plus the left margin */
    public double width() {

	double w = 0;
	for (int i=0; i<classes().getRowCount(); i++) {
	    JClass jcl = clas(i);
	    // The widest row is the largest cellWidth times element count. The margin is added only
	    // when a canvas exists.
	    w = Math.max(w,cellWidth(jcl)*numElements(i));
	}

	double marg = 0;
	if (jcanvas()!=null) {
	    marg = leftMargin();
	}
	return w + marg;
    }

    // ---------------------------------------------------------------------- //
}
