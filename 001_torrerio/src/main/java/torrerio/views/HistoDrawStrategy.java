/*
 * Abstract base for a view that shows classes as rows, with cells drawn on a main canvas and
 * labels drawn on a separate names canvas kept aligned with it. A subclass fills _classes through
 * loadClasses from a data set taken from all classes, the current selection or a slice. redraw
 * only marks the view dirty; bgRedraw then repaints every row through the abstract drawClass and
 * drawOverlay, stopping early once isDirty reports true. Menu items and keys zoom the main canvas
 * by MAG_STEP. Mouse events on the names canvas go to the abstract selectedFromNames and
 * movedOverNames, and events from other components go to the superclass.
 */
package torrerio.views;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.LinearClassification;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.data.UniqueValueClassification;
import torrerio.entities.JClass;
import torrerio.event.UpdateEvent;
import torrerio.main.Torrerio;
import torrerio.mapping.ContinuousColorScheme;
import torrerio.mapping.DiscreteColorScheme;
import torrerio.mapping.Legend;
import torrerio.mapping.LegendsPanel;
import torrerio.mapping.Mapping;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.ui.Workspace;
import torrerio.util.ColoredFLine;

public abstract class HistoDrawStrategy extends StdDrawStrategy 
		implements ActionListener, ItemListener {
	/**
	 * Zoom factor for Expand and the '.' keys; Compress and the ',' keys use its inverse, 1/2.
	 */
	protected final double MAG_STEP = 2.0D;

	public static final String INCR_COLOR_SCALE = "Increase Color Scale";

	public static final String DECR_COLOR_SCALE = "Decrease Color Scale";

	public static final String RECALIBRATE = "Recalibrate Colors";

	public static final String SORT_CLASSES = "Sort Class Names Now";

	public static final String SORT_CLASSES_COLOR = "Sort Class Colors Now";

	public static final String EXPAND = "Expand";

	public static final String COMPRESS = "Compress";

	public static final String PANTOSELECTION = "Pan to Selection";

	public static final String NORM_SIZE = "Normal Size";

	public static final String SHORT_CLASS_NAMES = "Short Names";

	protected double _col_scale_calls_max = 1000.0D;

	protected double _col_scale_time_max = 1000000.0D;

	protected boolean _shortNames = false;

	protected Vector _lines;

	private String _status = "";

	protected DataAdapter _type;

	protected DataTable _classes;

	/**
	 * Column indices into _classes shared by every row; NUM_COMMON_COLUMNS counts these five.
	 */
	protected static final int CLASS = 0;

	protected static final int CLASS_NAME = 1;

	protected static final int SORT_ATTRIBUTE = 2;

	protected static final int DISPLAY_ATTRIBUTE = 3;

	protected static final int ELEMENTS = 4;

	protected static final int NUM_COMMON_COLUMNS = 5;

	protected Slice _sourceSlice;

	protected Slice _computationSlice;

	protected JCanvas _namesCanvas;

	protected Mapping _objectMapping;

	protected Mapping _lineMapping;

	protected Legend _objectLegend;

	protected Legend _lineLegend;

	protected LegendsPanel _legendsPanel;

	protected SelectionModel _selectionModel;

	public HistoDrawStrategy(Workspace workspace, DataAdapter type) {
		super(workspace);
		_type = type;
		_classes = new DataTable(ClassDataAdapter.type());
	}

	/**
	 * Only MenuItem sources are handled, matched by labels equal to the SORT_CLASSES,
	 * SORT_CLASSES_COLOR, EXPAND and COMPRESS strings. Both zooms anchor at the left edge and
	 * vertical middle of the canvas.
	 */
	public void actionPerformed(ActionEvent ae) {
		JCanvas jcanvas = jcanvas();
		if (jcanvas == null)
			return;
		if (ae.getSource() instanceof MenuItem) {
			String label = ((MenuItem) ae.getSource()).getLabel();
			if (label.equals("Sort Class Names Now"))
				sort();
			else if (label.equals("Sort Class Colors Now"))
				sortColors();
			else if (label.equals("Expand")) {
				double normY = jcanvas.normY(jcanvas.getSize().height / 2);
				jcanvas.zoom(MAG_STEP, 1.0D, jcanvas.normX(0), normY);
			} else if (label.equals("Compress")) {
				double d = jcanvas.normY(jcanvas.getSize().height / 2);
				jcanvas.zoom(1 / MAG_STEP, 1.0D, jcanvas.normX(0), d);
			} else {
				// An unrecognised label returns here, so no redraw, focus request or UpdateEvent
				// follows.
				return;
			}
			redraw();
			requestFocus();
			UpdateEvent.deliver(new UpdateEvent(this));
		}
	}

	protected void addCheckboxMenuItem(Menu menu, CheckboxMenuItem item) {
		item.addItemListener(this);
		menu.add(item);
	}

	/**
	 * _lines is indexed by lineType, and each slot holds a Vector of ColoredFLine. Example: with
	 * _lines empty and lineType 2, setSize(3) leaves slots 0 and 1 null and creates a new list in
	 * slot 2.
	 */
	protected void addLine(double x0, double y0, double x1, double y1,
			Color color, int lineType) {
		if (_lines == null)
			_lines = new Vector();
		if (_lines.size() <= lineType) {
			_lines.setSize(lineType + 1);
		}
		if (_lines.elementAt(lineType) == null)
			_lines.setElementAt(new Vector(), lineType);
		((Vector) _lines.elementAt(lineType)).addElement(new ColoredFLine(x0,
				y0, x1, y1, color));
	}

	/**
	 * Returns whenever isDirty() is true, both before starting and between rows. It also paints
	 * nothing in a pass where alignVertical reports true.
	 */
	public void bgRedraw() {
		if (isDirty())
			return;
		JCanvas mainCanvas = jcanvas();
		JCanvas nCanvas = namesCanvas();
		if (mainCanvas == null || nCanvas == null)
			return;
		if (nCanvas.alignVertical(mainCanvas))
			return;
		mainCanvas.clear();
		nCanvas.clear();
		for (int i = 0; i < classes().getRowCount(); i++) {
			if (isDirty())
				return;
			JClass klass = (JClass) _classes.getValueAt(i, CLASS);
			// Row i starts at x 0 and y i times cellHeight(); with a cell height of 12, row 3 is
			// drawn at y 36.
			drawClass(klass, i, 0.0D, i * cellHeight(), cellWidth(klass),
					cellHeight());
		}
		drawOverlay();
		// Flushes the toolkit's pending drawing before both canvases refresh.
		Toolkit.getDefaultToolkit().sync();
		refresh();
	}

	protected abstract double cellHeight();

	protected abstract double cellWidth(JClass paramJClass);

	protected JClass clas(int row) {
		return (JClass) _classes.getValueAt(row, CLASS);
	}

	protected abstract Color classColor(JClass paramJClass, int paramInt);

	protected DataTable classes() {
		return _classes;
	}

	protected String classLabel(JClass klass) {
		return _shortNames ? klass.shortName() : klass.toString();
	}

	protected Mapping defaultLineMappingByType() {
		DiscreteColorScheme colorScheme = new DiscreteColorScheme();
		colorScheme.add(Color.green);
		colorScheme.add(Color.red);
		colorScheme.add(Color.blue);
		colorScheme.setUnknown(null);
		UniqueValueClassification classification = new UniqueValueClassification();
		// Line types map to colours in order of addition: Calls green, Creates red, Refers to
		// blue. Other values get a null unknown colour.
		classification.addValue(Histogram.LINE_CALLS, "Calls");
		classification.addValue(Histogram.LINE_CREATES, "Creates");
		classification.addValue(Histogram.LINE_REFERS_TO, "Refers to");
		Mapping mapping = new Mapping(classification, colorScheme, "", 1);
		mapping.setDescription("Default histogram lines by type");
		return mapping;
	}

	/**
	 * Reuses the value mapping's colour scale and bucketing, but with shape 1 in place of 0 for
	 * drawing lines.
	 */
	protected Mapping defaultLineMappingByValue() {
		Mapping m = defaultObjectMethodMapping();
		m.setShape(1);
		return m;
	}

	/**
	 * Continuous scale over 12 linear buckets: hue runs from 0.6666667 to 1.0, saturation stays 1,
	 * and value rises from 0.75 to 1. Null values fall in a bucket labelled "0", and unknown
	 * values are black.
	 */
	protected Mapping defaultObjectMethodMapping() {
		ContinuousColorScheme fillColorScheme = new ContinuousColorScheme();
		fillColorScheme.addHControlPoint(0.0F, 0.6666667F);
		fillColorScheme.addHControlPoint(1.0F, 1.0F);
		fillColorScheme.addSControlPoint(0.0F, 1.0F);
		fillColorScheme.addSControlPoint(1.0F, 1.0F);
		fillColorScheme.addVControlPoint(0.0F, 0.75F);
		fillColorScheme.addVControlPoint(1.0F, 1.0F);
		fillColorScheme.setUnknown(Color.black);
		LinearClassification classification = new LinearClassification();

		classification.setNumBuckets(12);
		classification.setNullBucketLabel("0");
		Mapping mapping = new Mapping(classification, fillColorScheme, "", 0);
		mapping.setDescription("Default histogram value mapping");
		return mapping;
	}

	/**
	 * A single linear bucket, so every classified value comes out red; unknown values are black.
	 */
	protected Mapping defaultThreadsMapping() {
		DiscreteColorScheme colors = new DiscreteColorScheme();
		colors.add(Color.red);
		colors.setUnknown(Color.black);
		LinearClassification linear = new LinearClassification();
		linear.setNumBuckets(1);
		return new Mapping(linear, colors, "", 0);
	}

	protected abstract void deselectAll();

	protected abstract void drawClass(JClass paramJClass, int paramInt,
			double paramDouble1, double paramDouble2, double paramDouble3,
			double paramDouble4);

	protected void drawClassLabel(JClass klass, int row, double ulx,
			double uly, double width, double height) {
		JCanvas canvas = namesCanvas();
		if (canvas == null)
			return;
		// Selected classes get a yellow band across the full canvas width, starting 1 unit left
		// and 2 up and 2 units taller than the cell.
		if (_selectionModel.contains(klass))
			canvas.fill3DRect(ulx - 1.0D, uly - 2.0D, canvas.width(),
					height + 2.0D, Color.yellow);
		Color color = classColor(klass, row);
		// At vertical scales below 0.5 text would be unreadable, so a bar of half the minimum name
		// width (62.5) and half the cell height is drawn instead. nameWidth uses the same 0.5
		// threshold, so the names area matches what is drawn.
		if (canvas.yscale() >= 0.5D)
			canvas.drawString(classLabel(klass), namesLeftMargin() + ulx, uly
					+ height * 3.0D / 4.0D, color);
		else
			canvas.fillRect(namesLeftMargin() + ulx, uly,
					minClassNameWidth() / 2.0D, height / 2.0D, color);
	}

	protected abstract void drawOverlay();

	/**
	 * Logs to stderr and returns null when Torrerio has no component by that name; callers must
	 * handle null.
	 */
	protected Object findModel(String name) {
		Object model = Torrerio.getComponent(name);
		if (model == null)
			System.err.println(getClass().getName() + " couldn't find "
					+ name);
		return model;
	}

	/**
	 * One extra cell height beyond the row count; 10 rows of height 12 give 132.
	 */
	public double height() {
		return (classes().getRowCount() + 1) * cellHeight();
	}

	/**
	 * Relies on _legendsPanel having been set by setupLegends.
	 */
	public void hideLineLegend() {
		if (_lineLegend != null) {
			_lineLegend.setVisible(false);
			_legendsPanel.validate();
		}
	}

	public boolean interestedIn(JCanvasRedrawEvent e) {
		return jcanvas() == e.jcanvas() || namesCanvas() == e.jcanvas();
	}

	/**
	 * The superclass handles the key first; zooming uses the same anchor as the Expand and
	 * Compress menu items.
	 */
	public void keyPressed(KeyEvent ke) {
		super.keyPressed(ke);
		JCanvas jcanvas = jcanvas();
		if (jcanvas == null)
			return;
		double y = jcanvas.normY(jcanvas.getSize().height / 2);
		// ',' '<' or keypad '/' compress; '.' '>' or keypad '*' expand
		if (ke.getKeyChar() == ',' || ke.getKeyChar() == '<'
				|| ke.getKeyCode() == KeyEvent.VK_DIVIDE)
			jcanvas.zoom(1 / MAG_STEP, 1.0D, jcanvas.normX(0), y);
		else if (ke.getKeyChar() == '.' || ke.getKeyChar() == '>'
				|| ke.getKeyCode() == KeyEvent.VK_MULTIPLY)
			jcanvas.zoom(MAG_STEP, 1.0D, jcanvas.normX(0), y);
	}

	protected abstract void loadClasses(DataSet paramDataSet);

	public double maxClassNameWidth() {
		// Without font metrics the width is estimated as three minimum widths, 375. Otherwise it
		// is the widest label, never less than 125; a 200-pixel label gives 204 after the 4-unit
		// margin.
		if (_namesCanvas.getFontMetrics() == null)
			return minClassNameWidth() * 3.0D;
		double w = minClassNameWidth();
		for (int i = 0; i < classes().getRowCount(); i++) {
			w = Math.max(nameWidth((JClass) classes().getValueAt(i, CLASS)), w);
		}
		return w;
	}

	public static double minClassNameWidth() {
		return 125.0D;
	}

	public void mouseClicked(MouseEvent me) {
		if (me.getComponent() != _namesCanvas) {
			super.mouseClicked(me);
			return;
		}
		// Only single clicks select; double clicks on the names canvas are ignored.
		if (me.getClickCount() == 1) {
			JCanvas nCanvas = _namesCanvas;
			selectedFromNames(nCanvas.normX(me.getX()),
					nCanvas.normY(me.getY()), me.isShiftDown(),
					me.isControlDown(), me.isMetaDown());
		}
	}

	/**
	 * Drags, presses and releases on the names canvas are swallowed here, so the superclass never
	 * sees them.
	 */
	public void mouseDragged(MouseEvent me) {
		if (me.getComponent() != _namesCanvas) {
			super.mouseDragged(me);
			return;
		}
	}

	public void mouseMoved(MouseEvent me) {
		if (me.getComponent() != _namesCanvas) {
			super.mouseMoved(me);
			return;
		}
		JCanvas nCanvas = _namesCanvas;
		movedOverNames(nCanvas.normX(me.getX()), nCanvas.normY(me.getY()));
	}

	public void mousePressed(MouseEvent me) {
		if (me.getComponent() != _namesCanvas) {
			super.mousePressed(me);
			return;
		}
	}

	public void mouseReleased(MouseEvent me) {
		if (me.getComponent() != _namesCanvas) {
			super.mouseReleased(me);
			return;
		}
	}

	public abstract void movedOverNames(double paramDouble1, double paramDouble2);

	public JCanvas namesCanvas() {
		return _namesCanvas;
	}

	/**
	 * Attaching the first names canvas registers for redraw events, and setting it to null
	 * unregisters. Listeners move from the old canvas to the new one, and the early return on the
	 * same canvas keeps listeners from being added twice.
	 */
	public void namesCanvas(JCanvas canvas) {
		if (canvas == _namesCanvas)
			return;
		if (_namesCanvas == null)
			JCanvasRedrawEvent.register(this);
		else {
			_namesCanvas.removeKeyListener(this);
			_namesCanvas.removeMouseListener(this);
			_namesCanvas.removeMouseMotionListener(this);
		}
		_namesCanvas = canvas;
		if (_namesCanvas == null)
			JCanvasRedrawEvent.unregister(this);
		else {
			_namesCanvas.addKeyListener(this);
			_namesCanvas.addMouseListener(this);
			_namesCanvas.addMouseMotionListener(this);
			resetNamesArea();
		}
	}

	public static double namesLeftMargin() {
		return 4.0D;
	}

	public double nameWidth(JClass klass) {
		if (_namesCanvas.yscale() >= 0.5D)
			return _namesCanvas.getFontMetrics().stringWidth(classLabel(klass))
					+ namesLeftMargin();
		return minClassNameWidth();
	}

	public int numElements(int row) {
		// A null element set counts as zero elements.
		DataSet elements = (DataSet) _classes.getValueAt(row, ELEMENTS);
		return elements == null ? 0 : elements.getRowCount();
	}

	protected abstract Menu optionsMenu();

	public void redraw() {
		setDirty();
	}

	public void refresh() {
		if (jcanvas() != null)
			jcanvas().refresh();
		if (namesCanvas() != null)
			namesCanvas().refresh();
	}

	/**
	 * Unlike removeLines, this also hides the line legend and schedules a repaint.
	 */
	protected void removeAllLines() {
		_lines = null;
		hideLineLegend();
		redraw();
	}

	/**
	 * Clears one line type's slot without shrinking the vector or repainting.
	 */
	protected void removeLines(int lineType) {
		if (_lines != null && _lines.size() > lineType)
			_lines.setElementAt(null, lineType);
	}

	/**
	 * Copies the main view's left and top so the labels scroll with it, then sizes the area to the
	 * widest name and the full row height.
	 */
	public void resetNamesArea() {
		JCanvas nCanvas = namesCanvas();
		if (nCanvas == null)
			return;
		nCanvas.left(left());
		nCanvas.top(top());
		nCanvas.setArea(maxClassNameWidth(), height());
	}

	public abstract void selectedFromNames(double paramDouble1,
			double paramDouble2, boolean paramBoolean1, boolean paramBoolean2,
			boolean paramBoolean3);

	public void setComputationSlice(Slice slice) {
		_computationSlice = slice;
		redraw();
	}

	public void setDataSet(DataSet set) {
		loadClasses(set);
	}

	/**
	 * The source slice becomes the workspace base, and all classes are loaded.
	 */
	public void setDataSetFromAll() {
		_sourceSlice = workspace().base();
		setDataSet(ClassDataAdapter.type().all());
	}

	/**
	 * Converts the current selection to classes through the transformation. If evaluation fails,
	 * the source slice and loaded data stay unchanged, and the error goes to stderr and the
	 * status.
	 */
	public void setDataSetFromSelection(Transformation transformation) {
		try {
			DataSet set = Torrerio.selectionModel().castOrTransform(
					_workspace.base(), ClassDataAdapter.type(), transformation);
			_sourceSlice = workspace().base();
			setDataSet(set);
		} catch (QueryEvaluationException qee) {
			System.err.println(qee);
			status(qee.toString());
		}
	}

	/**
	 * Loads only the classes that the slice's evaluation keeps from all classes.
	 */
	public void setDataSetFromSlice(Slice slice) {
		_sourceSlice = slice;
		setDataSet(slice.evaluate(ClassDataAdapter.type().all()));
	}

	/**
	 * Clears the panel and rebuilds it. The object legend is built once from _objectMapping, so
	 * that mapping must be set before the first call.
	 */
	public void setupLegends(LegendsPanel panel) {
		_legendsPanel = panel;
		_legendsPanel.removeAll();
		if (_objectLegend == null)
			_objectLegend = new Legend(_objectMapping, 0);
		_legendsPanel.add(_objectLegend);
		if (_lineLegend == null)
			;
		// The line legend is visible only while line data exists, and it is added to the panel
		// only if a legend object already exists.
		if (_lines == null)
			hideLineLegend();
		else
			showLineLegend();
		if (_lineLegend != null)
			_legendsPanel.add(_lineLegend);
	}

	/**
	 * Switches the CLASS_NAME column between short and full names. The names area is then resized,
	 * because label widths change.
	 */
	public void shortNames(boolean set) {
		_shortNames = set;
		_classes.modifyColumn(CLASS_NAME, _shortNames ? ClassDataAdapter.SHORTNAME : ClassDataAdapter.NAME, null, false, false);
		resetNamesArea();
		redraw();
	}

	public void showLineLegend() {
		if (_lineLegend != null) {
			_lineLegend.setVisible(true);
			_legendsPanel.validate();
		}
	}

	public abstract void shutdown();

	/** last popup menu added to a canvas */
	private PopupMenu _popup;

	/** Removes the previous popup menu from its canvas and keeps the given one (null at shutdown). */
	protected void trackPopup(PopupMenu popup) {
		// A popup that was never attached to a component has no parent, so nothing is removed for
		// it.
		if (_popup != null && _popup.getParent() != null)
			_popup.getParent().remove(_popup);
		_popup = popup;
	}

	protected abstract void sort();

	protected abstract void sortColors();

	public Slice sourceSlice() {
		return _sourceSlice;
	}

	public String status() {
		return _status;
	}

	protected void status(String s) {
		// A StatusEvent is delivered only when the text changes; since _status starts empty,
		// setting "" first sends nothing.
		if (!_status.equals(s)) {
			_status = s;
			StatusEvent.deliver(new StatusEvent(this, _status));
		}
	}
}
