/*
 * Draws a histogram of methods in which each row is one class and each cell one of that class's
 * methods. Each cell is colored by one of four modes: base CPU time, number of calls, cumulative
 * time on stack, or the workspace filter mapping. Popup menu actions walk every thread's
 * invocation tree to collect call edges into _lines, and drawOverlay paints those edges as arrows
 * or self-loops labelled with counts. The color mode chooses the attribute shown in the
 * DISPLAY_ATTRIBUTE column and the mapping range, and setColorMode refreshes both. Mouse positions
 * map to a cell as row = y / cellHeight() and column = (x - leftMargin()) / cellWidth().
 */
package torrerio.views;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.QuantitativeClassification;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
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
import torrerio.util.MLine;
import torrerio.util.UniqueSet;

/**
 * Implements both event handlers so that selection and workspace changes registered in the
 * constructor trigger a redraw; shutdown must unregister them.
 */
public class MethodDrawStrategy extends HistoDrawStrategy implements
		SelectionHandler, WorkspaceChangeHandler
{
	/**
	 * Checkbox labels; itemStateChanged picks the mode by comparing the clicked item's label with
	 * these strings, so the four must stay distinct.
	 */
	public final static String ELAPSED_TIME = "Base Time";

	public final static String NUM_CALLS = "Number of Calls";

	public final static String TIME_ON_STACK = "Cumulative Time";

	public final static String COLOR_BY_QUERY = "Color by Slice";

	/**
	 * Legend titles returned by objectMappingTitle; they are kept apart from the menu labels
	 * above.
	 */
	public final static String TITLE_ELAPSED_TIME = "Base Time";

	public final static String TITLE_NUM_CALLS = "Number of Calls";

	public final static String TITLE_TIME_ON_STACK = "Cumulative Time";

	/**
	 * Popup labels; actionPerformed dispatches by equality on these strings, so a renamed label
	 * must match in both places.
	 */
	public static final String SELECT_METHOD_CALLS = "Show Callers";

	public static final String SELECT_METHOD_CALLEES = "Show Callees";

	public static final String SELECT_METHOD_CALLS_TOP5 = "Show Callers (Top 5)";

	public static final String SELECT_METHOD_CALLEES_TOP5 = "Show Callees (Top 5)";

	public static final String SELECT_METHOD_BREAK = "Set Breakpoint";

	public static final String SELECT_CLASS_CALLS = "Show All Callers";

	public static final String SELECT_CLASS_CALLEES = "Show All Callees";

	public static final String SELECT_CLASS_BREAK = "Set Breakpoints";

	/**
	 * The four color modes.
	 */
	private static final int NCPUTICKS = 0;

	private static final int NCALLS = 1;

	private static final int TIMEONSTACK = 2;
	
	/**
	 * In MAPPING mode colors come from the workspace filter mapping, and objectMappingMax and
	 * objectMappingTitle fall through to 0 and null.
	 */
	private static final int MAPPING = 3;

	/**
	 * Index into _lines; every addLine call in this class uses METHOD_LAYER.
	 */
	private static final int METHOD_LAYER = 0;

	private static final int CONSTRUCTOR_LAYER = 1;

	/**
	 * Floor applied by recalibrateColors so a column maximum of 0 still leaves a positive scale;
	 * objectMappingMax casts it to long, where 0.01 becomes 0.
	 */
	private static final double COLOR_SCALE_MIN = 0.01f;

	/**
	 * Drives methodColor, barColor, classColor, the mapping range and title, and which attribute
	 * the DISPLAY_ATTRIBUTE column holds.
	 */
	private int _colorMode = NCPUTICKS;

	/**
	 * Kept apart from _objectMapping so updateObjectMapping can switch back to it after leaving
	 * MAPPING mode.
	 */
	private Mapping _objectNumericMapping;

	private TreeModel _treeModel;
	
	private Transceiver _transceiver;

	/**
	 * Created by optionsMenu; resetItems dereferences all four, so it may only run after the menu
	 * has been built.
	 */
	private CheckboxMenuItem _elapsedtime, _timeonstack, _numcalls, _colorbyquery;

	/**
	 * Target of the last class popup; set by popupOn and read by actionPerformed when a class menu
	 * item is chosen.
	 */
	private JClass _popupClass;

	/**
	 * Target of the last method popup, read by actionPerformed for the method items.
	 */
	private JMessage _popupMessage;
	
	private BgDrawingThread _bgDrawThread;
	
	private boolean _filterEmptyMethods = true;

	/**
	 * Mappings and models are set up before registering for events and starting the drawing
	 * thread, so neither a handler nor the thread sees unset fields.
	 */
	public MethodDrawStrategy(Workspace workspace)
	{
		super(workspace, MessageDataAdapter.type());
		initMappings();
		initModels();
		SelectionEvent.register(this);
		WorkspaceChangeEvent.register(this);
		_bgDrawThread = new BgDrawingThread(this,
				"BgDrawingThread_" + this.toString());
		_bgDrawThread.start();
	}

	/**
	 * Handled labels end with redraw, focus and an UpdateEvent; any other source or label goes to
	 * the superclass untouched.
	 */
	public void actionPerformed(ActionEvent e)
	{
		boolean done = true;
		JCanvas canvas = jcanvas();
		if (e.getSource() instanceof MenuItem)
		{
			String lbl = ((MenuItem) e.getSource()).getLabel();
			if (lbl.equals("Pan to Selection"))
				panToSelection();
			else if (lbl.equals("Recalibrate Colors"))
			{
				if (canvas != null)
					recalibrateColors();
			}
			else if (lbl.equals("Increase Color Scale"))
			{
				if (canvas != null)
				{
					// Any mode other than NCALLS, MAPPING included, scales the time maximum; for
					// example 500 becomes 5000.
					if (_colorMode == NCALLS)
						_col_scale_calls_max *= 10;
					else
						_col_scale_time_max *= 10;
					updateObjectMapping();
				}
			}
			else if (lbl.equals("Decrease Color Scale"))
			{
				if (canvas != null)
				{
					// Dividing by ten inverts the increase, so 5000 returns to 500.
					if (_colorMode == NCALLS)
						_col_scale_calls_max /= 10;
					else
						_col_scale_time_max /= 10;
					updateObjectMapping();
				}
			}
			else if (lbl.equals(SELECT_METHOD_CALLS))
			{
				// The wait cursor brackets the traversal because drawCaller and its siblings walk
				// every thread's whole tree.
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawCaller(_popupMessage);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_METHOD_CALLEES))
			{
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawCallee(_popupMessage);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_METHOD_CALLS_TOP5))
			{
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawTop5Callers(_popupMessage);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_METHOD_CALLEES_TOP5))
			{
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawTop5Callees(_popupMessage);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_METHOD_BREAK))
			{
				// Sends one control-stream command built from the literal prefix and the message's
				// string form.
				_transceiver.printControlStream("b " + _popupMessage);
			}
			else if (lbl.equals(SELECT_CLASS_CALLS))
			{
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawCallers(_popupClass);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_CLASS_CALLEES))
			{
				beginCursorFeedback(StdDrawStrategy.WAIT, canvas);
				drawCallees(_popupClass);
				endCursorFeedback(canvas);
			}
			else if (lbl.equals(SELECT_CLASS_BREAK))
			{
				setBreakpoints(_popupClass);
			}
			else
				done = false;
		}
		else
			done = false;
		if (!done)
			super.actionPerformed(e);
		else
		{
			redraw();
			requestFocus();
			UpdateEvent.deliver(new UpdateEvent(this));
		}
	}

	protected void addLine(JMessage m1, JMessage m2,
			Integer classkey, int layer)
	{
		addLine(m1, m2, classkey, layer, 1);
	}

	/**
	 * Accumulates a call edge per (m1, m2, classkey) and layer. The first call creates _lines and
	 * shows the line legend. A repeated edge adds count to the existing line, so three calls with
	 * count 1 give _value 3. Lookup uses LineKey.key while insertion uses a new LineKey, so both
	 * must yield equal keys for the same triple.
	 */
	protected void addLine(JMessage m1, JMessage m2,
			Integer classkey, int layer, int count)
	{
		if (_lines == null)
		{
			_lines = new Vector();
			showLineLegend();
		}
		// setSize pads the new slots with null, which is why contains and drawOverlay skip null
		// tables.
		if (_lines.size() <= layer)
			_lines.setSize(layer + 1);

		Hashtable lineTable = (Hashtable) _lines.elementAt(layer);
		if (lineTable == null)
		{
			lineTable = new Hashtable();
			_lines.setElementAt(lineTable, layer);
		}
		MLine line = (MLine) lineTable.get(LineKey.key(m1, m2, classkey));
		if (line == null)
		{
			line = new MLine(m1, m2, classkey);
			line._value = count;
			lineTable.put(new LineKey(m1, m2, classkey), line);
		}
		else
		{
			line._value += count;
		}
	}

	/**
	 * Used for the collapsed bar drawn when cells are too small. It divides the class's display
	 * value by its method count, so 600 over 3 methods is colored as 200, with integer truncation.
	 */
	protected Color barColor(JClass clas, int row)
	{
		Color col = Color.yellow;
		int nm = clas.numberOfMethods();
		// nm == 0 also keeps the division below from running with a zero divisor.
		if (nm == 0
				|| _colorMode == MAPPING)
		{
			col = _objectMapping.colorScheme().unknown();
		}
		else
		{
			long val = ((Number) _classes.getValueAt(row, DISPLAY_ATTRIBUTE)).longValue();
			col = _objectMapping.color(val / nm);
		}
		return col;
	}

	protected double cellHeight()
	{
		return 16;
	}

	protected double cellWidth(JClass clas)
	{
		return 32;
	}

	/**
	 * Outside MAPPING mode the color comes from the class's whole display value, not the
	 * per-method average that barColor uses.
	 */
	protected Color classColor(JClass clas, int row)
	{
		Color col = Color.black;
		if (_colorMode == MAPPING) 
		{
			col = _objectMapping.color(clas);
		}
		else
		{
			long val = ((Number) _classes.getValueAt(row, DISPLAY_ATTRIBUTE)).longValue();
			col = _objectMapping.color(val);
		}
		return col;
	}

	/**
	 * Hit test for the overlay lines, which repeats drawOverlay's geometry; a change to either
	 * must be made in both or hovering stops matching what is drawn.
	 */
	protected MLine contains(double x, double y)
	{
		if (_lines == null)
			return null;
		if (jcanvas() == null)
			return null;
		double leftMargin = leftMargin();
		for (int i = 0; i < _lines.size(); ++i)
		{
			Hashtable lineTable = (Hashtable) _lines.elementAt(i);
			if (lineTable == null)
				continue;
			for (Enumeration e = lineTable.elements(); e.hasMoreElements();)
			{
				MLine line = (MLine) e.nextElement();
				JClass clas1 = line._m1.implementor();
				int row1 = _classes.indexOf(clas1);
				// Lines whose endpoint class or method is not currently listed are skipped, as
				// drawOverlay skips them.
				if (row1 == -1)
					continue;
				int col1 = methodIndex(row1, line._m1);
				if (col1 == -1)
					continue;
				JClass clas2 = line._m2.implementor();
				int row2 = _classes.indexOf(clas2);
				if (row2 == -1)
					continue;
				int col2 = methodIndex(row2, line._m2);
				if (col2 == -1)
					continue;
				double w1 = cellWidth(clas1);
				double w2 = cellWidth(clas2);
				double h = cellHeight();
				_lineMapping.color(line._type);
				if (line._m1 == line._m2)
				{
					// A self-loop is hit inside the box running from the cell centre 3/4 of a cell
					// to the right, and from the row top down to h/2 + 9h/16.
					if (leftMargin + w1 * (col1 + 0.5f) <= x
							&& row1 * h <= y
							&& leftMargin + w1 * (col1 + 0.5f) + w1
									* 3.0 / 4 >= x
							&& row1 * h + h / 2 + h * 9.0 / 16 >= y)
					{
						return line;
					}
				}
				else
				{
					// Endpoints sit at the horizontal cell centre, 5/8 of the way down the row,
					// matching the arrow endpoints in drawOverlay.
					double x1 = leftMargin + w1 * (col1 + 0.5f);
					double y1 = row1 * h + h * 5.0 / 8;
					double x2 = leftMargin + w2 * (col2 + 0.5f);
					double y2 = row2 * h + h * 5.0 / 8;
					double dx = x2 - x1;
					double dy = y2 - y1;
					double cross = dx * (y - y1) - dy
							* (x - x1);
					// inside the arrow's bounding box and close to its line
					if (Math.min(x1, x2) - 1 <= x
							&& Math.min(y1, y2) - 1 <= y
							&& Math.max(x1, x2) + 1 >= x
							&& Math.max(y1, y2) + 1 >= y)
					{
						// cross is the segment length times the point's distance from the line, so
						// this holds when the distance is under sqrt(10), about 3.16 units; with a
						// segment of length 10, cross must stay below about 31.6.
						if (cross * cross < 10 * (dx * dx + dy * dy))
							return line;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Passing null to select clears the whole selection.
	 */
	public void deselectAll()
	{
		_selectionModel.select((JMessage) null);
	}
    
	/**
	 * For each thread, every invocation of m in its tree adds one to the edge toward each of its
	 * callees, so line values count call occurrences over all threads.
	 */
	protected void drawCallee(JMessage m)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			JThread t;
			for(Enumeration e = JThread.all(); e.hasMoreElements(); )
			{
				t = (JThread)e.nextElement();
				Invocation help = _treeModel.root(t);
				if(help == null)
					continue;
				for(InvocationEnumerator enu = new InvocationEnumerator(help, m); enu.hasMoreElements(); )
				{
					help = (Invocation)enu.nextElement();
					for(int i = 0; i < help.numberOfCallees(); ++i)
					{
						JMessage m2 = help.callee(i).message();
						addLine(m, m2, Histogram.LINE_CALLS, METHOD_LAYER);
					}
				}
			}
		}
	}

	/**
	 * Like drawCallee, but it starts from every invocation implemented by clas, so edges leave all
	 * of the class's methods.
	 */
	protected void drawCallees(JClass clas)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			JThread t;
			for(Enumeration e = JThread.all(); e.hasMoreElements(); )
			{
				t = (JThread)e.nextElement();
				Invocation help = _treeModel.root(t);
				if(help == null)
					continue;
				InvocationEnumerator enu = new InvocationEnumerator();
				enu.addByImplementor(help, clas);
				for(; enu.hasMoreElements(); )
				{
					help = (Invocation)enu.nextElement();
					JMessage m = help.message();
					for(int i = 0; i < help.numberOfCallees(); ++i)
					{
						JMessage m2 = help.callee(i).message();
						addLine(m, m2, Histogram.LINE_CALLS, METHOD_LAYER);
					}
				}
			}
		}
	}

	/**
	 * Each invocation of m adds one to the edge from its caller; invocations without a caller add
	 * nothing.
	 */
	protected void drawCaller(JMessage m)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			JThread t;
			for(Enumeration e = JThread.all(); e.hasMoreElements(); )
			{
				t = (JThread)e.nextElement();
				Invocation help = _treeModel.root(t);
				if(help == null)
					continue;
				for(InvocationEnumerator enu = new InvocationEnumerator(help, m); enu.hasMoreElements(); )
				{
					help = (Invocation)enu.nextElement();
					help = help.caller();
					if(help != null)
					{
						JMessage m2 = help.message();
						addLine(m2, m, Histogram.LINE_CALLS, METHOD_LAYER);
					}
				}
			}
		}
	}

	/**
	 * Keeps each enumerated invocation as the callee so the edge runs from its caller's message to
	 * it.
	 */
	protected void drawCallers(JClass clas)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			JThread t;
			for(Enumeration e = JThread.all(); e.hasMoreElements(); )
			{
				t = (JThread)e.nextElement();
				Invocation help = _treeModel.root(t);
				if(help == null)
					continue;
				InvocationEnumerator enu = new InvocationEnumerator();
				enu.addByImplementor(help, clas);
				for(; enu.hasMoreElements(); )
				{
					Invocation callee = (Invocation)enu.nextElement();
					help = callee.caller();
					if(help != null)
					{
						JMessage m = callee.message();
						JMessage m2 = help.message();
						addLine(m2, m, Histogram.LINE_CALLS, METHOD_LAYER);
					}
				}
			}
		}
	}

	protected void drawClass(JClass clas, int row, double x, double y,
			double width, double height)
	{
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		// Rows outside the visible vertical range are skipped before any label or cell is drawn.
		if (!canvas.visible(canvas.visibleLeft(), y, canvas.visibleWidth(), y
				+ height))
			return;
		drawClassLabel(clas, row, x, y, width, height);

		int numElems = numElements(row);
		DataSet methods = (DataSet) _classes.getValueAt(row, ELEMENTS);
		// Cells are drawn one by one only when a cell is wider than one screen pixel; width 32 at
		// xscale 0.02 gives 0.64, so one bar colored by barColor stands in for the row.
		if (canvas.xscale() * width > 1.0)
		{
			for (int i = 0; i < numElems; i++)
			{
				JMessage method = (JMessage) methods.getObject(i);
				drawMethod(method, leftMargin() + x + i * width, y, width,
						height);
			}
		}
		else
			canvas.fillRect(leftMargin() + x, y + width / 8, width * numElems,
					height * 3.0 / 4, barColor(clas, row));
	}

	/**
	 * With the 32 by 16 cells the inner cell starts 4 units in and is 24 by 12. A selected method
	 * first gets a yellow 3D rectangle at 5/4 size, shifted left by width/8, behind that cell.
	 */
	protected void drawMethod(JMessage method, double x, double y,
			double width, double height)
	{
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		if (_selectionModel.contains(method))
		{
			canvas.fill3DRect(x - width / 8, y, 5.0 * width / 4,
					5.0 * height / 4, Color.yellow);
		}
		canvas.fillRect(x + width / 8, y + width / 8, width * 3.0 / 4,
				height * 3.0 / 4, methodColor(method));
	}

	/**
	 * Paints _lines as arrows between cell centres or loops for self-calls, each labelled with its
	 * count in gray.
	 */
	protected void drawOverlay()
	{
		if (_lines == null)
			return;
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		double leftMargin = leftMargin();
		for (int i = 0; i < _lines.size(); ++i)
		{
			Hashtable lineTable = (Hashtable) _lines.elementAt(i);
			if (lineTable == null)
				continue;
			
			// Drawing stops as soon as isDirty() is true; it is checked once per layer, before
			// that layer's lines.
			if(isDirty())
				return;
			
			for (Enumeration e = lineTable.elements(); e.hasMoreElements();)
			{
				MLine line = (MLine) e.nextElement();
				JClass clas1 = line._m1.implementor();
				int row1 = _classes.indexOf(clas1);
				if (row1 == -1)
					continue;
				int col1 = methodIndex(row1, line._m1);
				if (col1 == -1)
					continue;
				JClass clas2 = line._m2.implementor();
				int row2 = _classes.indexOf(clas2);
				if (row2 == -1)
					continue;
				int col2 = methodIndex(row2, line._m2);
				if (col2 == -1)
					continue;
				double w1 = cellWidth(clas1);
				double w2 = cellWidth(clas2);
				double h = cellHeight();
				Color color = _lineMapping.color(line._type);
				if (line._m1 == line._m2)
				{
					canvas.drawLoop(leftMargin + w1 * (col1 + 0.5f), row1
							* h + h * 5.0 / 8, w1 * 3.0 / 4, h
							* 9.0 / 16, color);
					// The count for a self-call is drawn near the top left of the cell, since
					// there is no arrow midpoint.
					canvas.drawString(Integer.toString(line._value), leftMargin
							+ w1 * col1 + 3.0 * w1 / 16, row1 * h
							+ h / 4, Color.gray);
				}
				else
				{
					double x1 = leftMargin + w1 * (col1 + 0.5);
					double y1 = row1 * h + h * 5.0 / 8;
					double x2 = leftMargin + w2 * (col2 + 0.5);
					double y2 = row2 * h + h * 5.0 / 8;
					canvas.drawArrow(x1, y1, x2, y2, color);
					canvas.drawString(Integer.toString(line._value),
							(x1 + x2) / 2, (y1 + y2) / 2,
							Color.gray);
				}
			}
		}
	}

	/**
	 * Collects callee messages with counts in a UniqueSet over all threads, sorts it and draws the
	 * first min(size, 5) edges. Each edge's value is the count held for that entry, not 1.
	 */
	protected void drawTop5Callees(JMessage m)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			UniqueSet val = new UniqueSet();
			JThread t;
			for (Enumeration e = JThread.all(); e.hasMoreElements();)
			{
				t = (JThread) e.nextElement();
				Invocation help = _treeModel.root(t);
				if (help == null)
					continue;
				for (InvocationEnumerator enu = new InvocationEnumerator(help,
						m); enu.hasMoreElements();)
				{
					help = (Invocation) enu.nextElement();
					for (int i = 0; i < help.numberOfCallees(); ++i)
					{
						val.put(help.callee(i).message());
					}
				}
			}
			val.sort();
			int max = Math.min(val.size(), 5);
			for (int j = 0; j < max; ++j)
			{
				JMessage m2 = (JMessage) val.elementAt(j);
				addLine(m, m2, Histogram.LINE_CALLS, METHOD_LAYER, val.count(j));
			}
		}
	}

	/**
	 * Mirror of drawTop5Callees for callers; invocations without a caller add nothing to the set.
	 */
	protected void drawTop5Callers(JMessage m)
	{
		JCanvas canvas = jcanvas();
		if (_treeModel != null && canvas != null)
		{
			UniqueSet val = new UniqueSet();
			JThread t;
			for (Enumeration e = JThread.all(); e.hasMoreElements();)
			{
				t = (JThread) e.nextElement();
				Invocation help = _treeModel.root(t);
				if (help == null)
					continue;
				for (InvocationEnumerator enu = new InvocationEnumerator(help,
						m); enu.hasMoreElements();)
				{
					help = ((Invocation) enu.nextElement()).caller();
					if (help != null)
					{
						val.put(help.message());
					}
				}
			}
			val.sort();
			int max = Math.min(val.size(), 5);
			for (int j = 0; j < max; ++j)
			{
				JMessage m2 = (JMessage) val.elementAt(j);
				addLine(m2, m, Histogram.LINE_CALLS, METHOD_LAYER, val.count(j));
			}
		}
	}

	public void handle(SelectionEvent e)
	{
		redraw();
	}

	public void handle(WorkspaceChangeEvent e)
	{
		// Refreshing the table before redraw lets rows reflect the workspace change.
		_classes.refresh();
		redraw();
	}

	/**
	 * Rebuilds every column. DISPLAY_ATTRIBUTE starts as method base time, matching the default
	 * NCPUTICKS mode, and ELEMENTS holds the active methods of each class for the source slice.
	 * Rows sort by SORT_ATTRIBUTE.
	 */
	protected void initColumns()
	{
		_classes.removeAllColumns();
		_classes.insertColumn(CLASS, 0, null, false, false);
		_classes.insertColumn(CLASS_NAME, 1, null, false, false);
		_classes.insertColumn(SORT_ATTRIBUTE, 1, null, false, false);
		_classes.insertColumn(DISPLAY_ATTRIBUTE, ClassDataAdapter.METHODBASETIME, _computationSlice, false, false);
		_classes.insertColumn(ELEMENTS, ClassDataAdapter.ACTIVEMETHODS, _sourceSlice, false, false);
		_classes.clearSortingColumns();
		_classes.addSortingColumn(SORT_ATTRIBUTE);
	}

	protected void initMappings()
	{
		// updateObjectMapping needs _objectNumericMapping set first, because outside MAPPING mode
		// it copies that mapping into _objectMapping.
		_objectNumericMapping = defaultObjectMethodMapping();
		updateObjectMapping();
		_lineMapping = defaultLineMappingByType();
	}

	private void initModels()
	{
		// Models are looked up by fully qualified class-name strings and cast, so a renamed class
		// needs these strings changed.
		_transceiver = (Transceiver) findModel("torrerio.trace.Transceiver");
		_treeModel = (TreeModel) findModel("torrerio.models.TreeModel");
		_selectionModel = (SelectionModel) findModel("torrerio.models.SelectionModel");
	}

	public boolean interestedIn(SelectionEvent e)
	{
		return e.model() == _selectionModel;
	}

	public boolean interestedIn(WorkspaceChangeEvent e)
	{
		return e.workspace() == workspace();
	}

	/**
	 * The four color items behave as a radio group: all are cleared, then the clicked one is
	 * checked. Any checkbox event, even one with an unmatched label, ends with resetArea, focus
	 * and an UpdateEvent.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() instanceof CheckboxMenuItem)
		{
			CheckboxMenuItem cb = (CheckboxMenuItem) e.getSource();
			String l = cb.getLabel();
			if (l.equals(ELAPSED_TIME))
			{
				resetItems();
				cb.setState(true);
				setColorMode(NCPUTICKS);
			}
			else if (l.equals(TIME_ON_STACK))
			{
				resetItems();
				cb.setState(true);
				setColorMode(TIMEONSTACK);
			}
			else if (l.equals(NUM_CALLS))
			{
				resetItems();
				cb.setState(true);
				setColorMode(NCALLS);
			}
			else if (l.equals(COLOR_BY_QUERY))
			{
				resetItems();
				cb.setState(true);
				setColorMode(MAPPING);
			}
			else if (l.equals("Short Names"))
			{
				_shortNames = cb.getState();
			}
			resetArea();
			requestFocus();
			UpdateEvent.deliver(new UpdateEvent(this));
		}
	}

	/**
	 * All x arithmetic for cells, hit tests, panning and width goes through this, so a non-zero
	 * margin shifts them together.
	 */
	protected double leftMargin()
	{
		return 0;
	}

	/**
	 * initColumns removes and recreates the columns, so it has to run after setDataSet and before
	 * resetArea lays out the area.
	 */
	protected void loadClasses(DataSet classes)
	{
		_classes.setDataSet(classes);
		initColumns();
		resetArea();
	}

	protected JMessage message(int row, int col)
	{
		DataSet methods = (DataSet) _classes.getValueAt(row, ELEMENTS);
		// A column past the class's method count yields null rather than an exception.
		if (methods == null || col >= methods.getRowCount())
		{
			return null;
		}
		return (JMessage) methods.getObject(col);
	}

	/**
	 * Each numeric mode reads a different per-method metric for _computationSlice; an unrecognised
	 * mode leaves yellow.
	 */
	protected Color methodColor(JMessage method)
	{
		Color col = Color.yellow;
		if (_colorMode == NCPUTICKS)
		{
			col = _objectMapping.color(method.cpuTime(_computationSlice));
		}
		else if (_colorMode == NCALLS)
		{
			col = _objectMapping.color(method.numCalls(_computationSlice));
		}
		else if (_colorMode == TIMEONSTACK)
		{
			col = _objectMapping.color(method.timeOnStack(_computationSlice));
		}
		else if (_colorMode == MAPPING)
		{
			col = _objectMapping.color(method);
		}
		return col;
	}

	/**
	 * Returns -1 when the row has no element set, or whatever indexOf gives for a method not in
	 * it.
	 */
	protected int methodIndex(int classIndex, JMessage method)
	{
		DataSet methods = (DataSet) _classes.getValueAt(classIndex, ELEMENTS);
		if (methods == null)
		{
			return -1;
		}
		return methods.indexOf(method);
	}

	protected int methodIndex(JMessage method)
	{
		JClass clas = method.implementor();
		int classIndex = _classes.indexOf(clas);
		if (classIndex == -1)
		{
			// Yikes, not in our class list.
			return -1;
		}
		return methodIndex(classIndex, method);
	}

	/**
	 * Status text precedence: outside the rows or left of the margin clears it, a hovered line
	 * describes the call edge, and otherwise the cell's method metrics are shown. For example, eY
	 * 40 with height 16 gives row 2, and eX 70 with width 32 gives column 2.
	 */
	public void moved(double eX, double eY)
	{
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		int r = (int) (eY / cellHeight());
		if (r < 0 || r >= _classes.getRowCount())
		{
			status("");
			return;
		}
		JClass c = clas(r);
		if (eX < leftMargin())
		{
			status("");
			return;
		}
		MLine l = contains(eX, eY);
		if (l != null)
		{
			status(l._m1.implementor() + "." + l._m1 + " calls "
					+ l._m2.implementor() + "." + l._m2 + "  (" + l._value
					+ " X)");
			return;
		}
		int j = (int) ((eX - leftMargin()) / cellWidth(c));
		if (j < 0 || j >= numElements(r))
		{
			status("");
			return;
		}
		JMessage m = message(r, j);
		String cname = "";
		String mname = "";
		if (_shortNames)
		{
			cname = c.shortName();
			mname = m.name();
		}
		else
		{
			cname = c.toString();
			mname = m.toString();
		}
		status(cname + "." + mname + ", base time: "
				+ m.cpuTime(_computationSlice) + ", cum time: "
				+ m.timeOnStack(_computationSlice) + ", # calls: "
				+ m.numCalls(_computationSlice));
	}

	public void movedOverNames(double eX, double eY)
	{
		if (namesCanvas() == null)
			return;
		int r = (int) (eY / cellHeight());
		if (r < 0 || r >= _classes.getRowCount())
		{
			status("");
			return;
		}
		JClass c = clas(r);

		// Shows class totals for the computation slice instead of the per-method figures that
		// moved shows.
		status(c.toString() + " : " + c.numberOfActiveMethods(_computationSlice)
				+ " methods, base time: " + c.methodCpuTime(_computationSlice)
				+ " cum time: " +
				c.methodTimeOnStack(_computationSlice)
				+ ", # calls: " + c.numMethodCalls(_computationSlice));

	}

	/**
	 * Both time modes share _col_scale_time_max. The double is truncated, so 1234.9 becomes 1234,
	 * and MAPPING yields 0.
	 */
	protected long objectMappingMax()
	{
		double max = 0;
		switch (_colorMode)
		{
		case NCPUTICKS:
		case TIMEONSTACK:
			max = _col_scale_time_max;
			break;
		case NCALLS:
			max = _col_scale_calls_max;
			break;
		}
		return (long) max;
	}

	protected long objectMappingMin()
	{
		return 1;
	}

	/**
	 * Returns null for MAPPING; updateObjectMapping sets the title only for a quantitative
	 * classification.
	 */
	protected String objectMappingTitle()
	{
		String val = null;
		switch (_colorMode)
		{
		case NCPUTICKS:
			val = TITLE_ELAPSED_TIME;
			break;
		case TIMEONSTACK:
			val = TITLE_TIME_ON_STACK;
			break;
		case NCALLS:
			val = TITLE_NUM_CALLS;
			break;
		}
		return val;
	}

	/**
	 * Builds fresh checkbox items on each call and checks the one for the current mode, replacing
	 * the fields that resetItems uses.
	 */
	protected Menu optionsMenu()
	{
		Menu res = new Menu("Method Colors");
		_elapsedtime = new CheckboxMenuItem(ELAPSED_TIME);
		if (_colorMode == NCPUTICKS)
			_elapsedtime.setState(true);
		addCheckboxMenuItem(res, _elapsedtime);
		_timeonstack = new CheckboxMenuItem(TIME_ON_STACK);
		if (_colorMode == TIMEONSTACK)
			_timeonstack.setState(true);
		addCheckboxMenuItem(res, _timeonstack);
		_numcalls = new CheckboxMenuItem(NUM_CALLS);
		if (_colorMode == NCALLS)
			_numcalls.setState(true);
		addCheckboxMenuItem(res, _numcalls);
		_colorbyquery = new CheckboxMenuItem(COLOR_BY_QUERY);
		if (_colorMode == MAPPING)
			_colorbyquery.setState(true);
		addCheckboxMenuItem(res, _colorbyquery);
		return res;
	}

	/**
	 * Pans to the first selection: a class pans to its first cell, a method to its own cell. The
	 * scroll amount in pixels is the cell centre minus the visible centre, times the scale. With a
	 * visible left of 0, a width of 200 and a centre at 400, that is 300 * xscale.
	 */
	protected void panToSelection()
	{
		int j = 0;
		JCanvas canvas = jcanvas();
		Data selection = null;
		if (_selectionModel.numberOfSelections() > 0)
		{
			selection = _selectionModel.selection(0);
		}
		if (selection == null || canvas == null)
		{
			return;
		}
		JClass clas = null;
		JMessage method = null;
		int classIndex = -1;
		int methodIndex = -1;
		if (selection instanceof JClass)
		{
			clas = (JClass) selection;
			methodIndex = 0;
		}
		else if (selection instanceof JMessage)
		{
			method = (JMessage) selection;
			clas = method.implementor();
			methodIndex = methodIndex(method);
		}
		else
		{
			// selection is not something we know how to pan to.
			return;
		}
		classIndex = _classes.indexOf(clas);
		if (classIndex == -1 || methodIndex == -1)
		{
			// Class/method not visible or can't be found. Don't bother panning.
			return;
		}
		double cx = leftMargin() + cellWidth(clas) * (methodIndex + 0.5f);
		double cy = classIndex * cellHeight() + cellHeight() / 2;
		double cw = canvas.visibleWidth();
		double ch = canvas.visibleHeight();
		double lx = canvas.visibleLeft();
		double ty = canvas.visibleTop();
		j = -(int) Math.round((lx + cw / 2 - cx) * canvas.xscale());
		int yAmount = -(int) Math.round((ty + ch / 2 - cy) * canvas.yscale());
		canvas.scrollBy(j, yAmount);
	}

	protected void popupOn(JClass clas, double offsx, double offsy)
	{
		JCanvas canvas = namesCanvas();
		if (canvas == null)
			return;
		// Stored before showing the menu because actionPerformed runs later and reads this field.
		_popupClass = clas;
		PopupMenu popup = new PopupMenu();
		addMenuItem(popup, new MenuItem(SELECT_CLASS_CALLS));
		addMenuItem(popup, new MenuItem(SELECT_CLASS_CALLEES));
		addMenuItem(popup, new MenuItem("-"));
		AwtView.buildSelectedMenu(popup, workspace());
		trackPopup(popup);
		// The popup is added to the canvas before show, and its coordinates are converted from
		// model units to pixels.
		canvas.add(popup);
		popup.show(canvas, canvas.denormX(offsx), canvas.denormY(offsy));
	}

	protected void popupOn(JMessage method, double offsx, double offsy)
	{
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		_popupMessage = method;
		PopupMenu popup = new PopupMenu();
		addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLS));
		addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLS_TOP5));
		addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLEES));
		addMenuItem(popup, new MenuItem(SELECT_METHOD_CALLEES_TOP5));
		addMenuItem(popup, new MenuItem("-"));
		AwtView.buildSelectedMenu(popup, workspace());
		trackPopup(popup);
		canvas.add(popup);
		popup.show(canvas, canvas.denormX(offsx), canvas.denormY(offsy));
	}

	/**
	 * Sets the maximum for the current mode to the largest DISPLAY_ATTRIBUTE value, then raises
	 * both maxima to at least COLOR_SCALE_MIN. MAPPING mode leaves the scale untouched.
	 */
	protected void recalibrateColors()
	{
		if (_colorMode == MAPPING)
		{
			return;
		}
		double max = _classes.statistics(DISPLAY_ATTRIBUTE).max();
		if (_colorMode == NCALLS)
		{
			_col_scale_calls_max = max;
		}
		else if (_colorMode == NCPUTICKS)
		{
			_col_scale_time_max = max;
		}
		else if (_colorMode == TIMEONSTACK)
		{
			_col_scale_time_max = max;
		}
		_col_scale_time_max = Math.max(_col_scale_time_max, COLOR_SCALE_MIN);
		_col_scale_calls_max = Math.max(_col_scale_calls_max, COLOR_SCALE_MIN);
		updateObjectMapping();
	}

	protected void resetItems()
	{
		_elapsedtime.setState(false);
		_timeonstack.setState(false);
		_numcalls.setState(false);
		_colorbyquery.setState(false);
	}

	/**
	 * Shift-clicks are ignored. A click outside any cell clears all lines when it is a popup click,
	 * and clears the selection otherwise.
	 */
	public void selected(double eX, double eY, boolean shift, boolean ctrl,
			boolean popup)
	{
		// Selection clicks pass ctrl on to adjustSelection. A popup click first runs moved so the
		// status line describes the method under the menu.
		JCanvas canvas = jcanvas();
		if (canvas == null)
			return;
		if (shift)
		{
			return;
		}
		boolean wasMisclick = true;
		int r = (int) (eY / cellHeight());
		if (r < 0 || r >= _classes.getRowCount())
		{
		}
		else
		{
			JClass c = clas(r);
			if (eX < leftMargin())
			{
			}
			else
			{
				int j = (int) ((eX - leftMargin()) / cellWidth(c));
				if (j < 0 || j >= numElements(r))
				{
				}
				else
				{
					JMessage m = message(r, j);
					if (popup)
					{
						moved(eX, eY);
						popupOn(m, eX, eY);
					}
					else
					{
						_selectionModel.adjustSelection(m, ctrl);
					}
					wasMisclick = false;
				}
			}
		}
		if (wasMisclick)
		{
			if (popup)
				removeAllLines();
			else
				deselectAll();
		}
	}

	public void selectedFromNames(double eX, double eY, boolean shift,
			boolean ctrl, boolean popup)
	{
		if (namesCanvas() == null)
			return;
		if (shift)
		{
			return;
		}
		// Any row hit counts, whatever the x position, since the names canvas has one label per
		// class row.
		boolean wasMisclick = true;
		int r = (int) (eY / cellHeight());
		if (r < 0 || r >= _classes.getRowCount())
		{
		}
		else
		{
			JClass c = clas(r);
			if (popup)
			{
				movedOverNames(eX, eY);
				popupOn(c, eX, eY);
			}
			else
			{
				_selectionModel.adjustSelection(c, ctrl);
			}
			wasMisclick = false;
		}

		if (wasMisclick)
		{
			if (popup)
				removeAllLines();
			else
				deselectAll();
		}
	}

	/**
	 * Sends one command per method of the class, using numberOfMethods, which is not limited to
	 * the active methods shown in the row.
	 */
	protected void setBreakpoints(JClass clas)
	{
		for (int i = 0; i < clas.numberOfMethods(); i++)
		{
			_transceiver.printControlStream("bm " + clas.message(i));
		}
	}

	/**
	 * Maps the mode to a ClassDataAdapter attribute, with 0 for MAPPING, and reloads
	 * DISPLAY_ATTRIBUTE before updateObjectMapping reads the new mode. The checkbox states are
	 * left as they are.
	 */
	public void setColorMode(int mode)
	{
		_colorMode = mode;
		int type = 0;
		switch (_colorMode)
		{
		case NCPUTICKS:
			type = ClassDataAdapter.METHODBASETIME;
			break;
		case NCALLS:
			type = ClassDataAdapter.NUMMETHODCALLS;
			break;
		case TIMEONSTACK:
			type = ClassDataAdapter.METHODELAPSEDTIME;
			break;
		case MAPPING:
			type = 0;
			break;
		}
		_classes.modifyColumn(DISPLAY_ATTRIBUTE, type, _computationSlice, false, false);
		_classes.refresh();
		updateObjectMapping();
	}

	/**
	 * Undoes the constructor: it unregisters both handlers, stops the drawing thread and drops the
	 * tracked popup.
	 */
	public void shutdown()
	{
		SelectionEvent.unregister(this);
		WorkspaceChangeEvent.unregister(this);
		BgDrawingThread.forceStop(_bgDrawThread);
		_bgDrawThread = null;
		trackPopup(null);
	}

	public Dimension size()
	{
		return new Dimension(500, 500);
	}

	protected void sort()
	{
		// Sorts by full or short class name according to _shortNames.
		_classes.modifyColumn(SORT_ATTRIBUTE, _shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME, null, false, false);
		_classes.sortByColumn(SORT_ATTRIBUTE, true);
	}

	protected void sortColors()
	{
		// Sorts by the attribute currently displayed, using the opposite order flag to sort().
		_classes.modifyColumn(SORT_ATTRIBUTE, _classes.getColumn(DISPLAY_ATTRIBUTE)
				.attribute(), _computationSlice, false, false);
		_classes.sortByColumn(SORT_ATTRIBUTE, false);
	}

	public String title()
	{
		return "Histogram of methods";
	}

	/**
	 * Chooses the workspace filter mapping in MAPPING mode, otherwise the numeric one. A
	 * quantitative classification gets the mode's title and the range objectMappingMin() to
	 * objectMappingMax(), and the legend is refreshed if it exists.
	 */
	protected void updateObjectMapping()
	{
		if (_colorMode == MAPPING)
		{
			_objectMapping = workspace().filterMapping();
		}
		else
		{
			_objectMapping = _objectNumericMapping;
		}
		if (_objectMapping.classification() instanceof QuantitativeClassification)
		{
			_objectMapping.setTitle(objectMappingTitle());
			((QuantitativeClassification) _objectMapping.classification())
					.setRange(objectMappingMin(), objectMappingMax());
			if (_objectLegend != null)
				_objectLegend.updateLegend(_objectMapping);
		}
	}

	/**
	 * The widest row plus one spare cell; with a largest row of 10 methods, 11 * 32 gives 352.
	 */
	public double width()
	{
		double res = 0;
		int i = 0;
		for (; i < classes().getRowCount(); ++i)
		{
			JClass c = clas(i);
			res = Math.max(res, (numElements(i) + 1)
					* cellWidth(c));
		}
		return res + leftMargin();
	}
}
