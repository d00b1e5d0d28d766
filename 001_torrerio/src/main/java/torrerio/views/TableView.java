/*
 * Shows a DataSet of objects of one DataAdapter type in a JTable inside a SwingView window, and
 * keeps the table's row selection in step with the global selection model in both directions.
 * Columns come from two lists of column descriptions: each slice-independent attribute gives one
 * column, and each slice-dependent attribute gives one column per slice in _slices.
 * updateTableStructure turns these lists into DataTable columns and a fresh JTable column model.
 * Rows can come from all objects of the type, from the current selection (optionally re-read on
 * every selection event), or from one slice. Menu commands are dispatched by button text in
 * actionPerformed, and workspace, selection and filter events arrive through the handle methods
 * until shutdown unregisters them.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.DataTable;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.data.SliceDataAdapter;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.mapping.SliceEditor;
import torrerio.models.SelectionModel;
import torrerio.tasks.Transformation;
import torrerio.ui.ColorIcon;
import torrerio.ui.ExportDialog;
import torrerio.ui.GUIWorkspace;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.LongOperation;
import torrerio.ui.SwingMenuFactory;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;
import torrerio.util.EnumerationConcatenation;

public class TableView extends SwingView implements ActionListener, ItemListener, WorkspaceChangeHandler,
		AdjustmentListener, ListSelectionListener, TableModelListener, SelectionHandler, MouseListener, FilterChangeHandler, Searchable {

	/**
	 * Adapter whose objects form the rows. It is fixed at construction and compared by identity
	 * with SliceDataAdapter.type() to switch on the slice-table menus and behaviour.
	 */
	protected DataAdapter _type;
	/**
	 * Objects currently shown. It is null until the first setDataSet call, and updateTableData
	 * leaves the model alone while it is null.
	 */
	protected DataSet _dataSet;
	/**
	 * Descriptions of attributes whose value does not vary by slice. Each one gives exactly one
	 * column, and all of them come before every slice-dependent column.
	 */
	protected Vector _sliceIndependentAttributes;
	/**
	 * Descriptions of slice-dependent attributes. Each one gives one column per entry of _slices,
	 * in slice order.
	 */
	protected Vector _sliceDependentAttributes;
	/**
	 * Slices that slice-dependent attributes are split over. setDefaultAttributes fills it with
	 * the base followed by every subset, and a structure change removes subsets that left the
	 * workspace. column() divides by its size, so it must match the columns built last.
	 */
	protected Vector _slices;

	/**
	 * These display flags are copied into new column descriptions by setAttributes and into
	 * existing ones by the matching setters.
	 */
	protected boolean _showBars;
	protected boolean _showPercentOfBase;
	protected boolean _showPercentOfTotal;
	protected boolean _colorBySlice;

	protected JMenuItem _closeMenuItem;
	protected JMenu _fileMenu;
	protected JMenu _showMenu;
	protected JMenu _showSlicesMenu;
	protected JMenu _columnsMenu;
	protected JMenuItem _showAllMenuItem;
	protected JMenuItem _showSelectedMenuItem;
	protected JMenuItem _chooseColumnAttributes;
	protected JMenuItem _chooseColumnSlices;
	protected JCheckBoxMenuItem _showSelectedAutoMenuItem;
	protected JCheckBoxMenuItem _showBarsMenuItem;
	protected JCheckBoxMenuItem _showPercentOfBaseMenuItem;
	protected JCheckBoxMenuItem _showPercentOfTotalMenuItem;
	protected JCheckBoxMenuItem _colorBySliceMenuItem;

	protected JTable _table;
	/**
	 * Model behind _table. The view listens to it so that every model change, such as a reload or
	 * a sort, rebuilds the row selection bits.
	 */
	protected DataTable _model;
	protected JScrollPane _scrollingPane;

	/**
	 * Scroll bar in the scroll pane's upper right corner that works only as an expand/compress
	 * control. The direction in which its value moves picks the action; its position means nothing
	 * else.
	 */
	protected JScrollBar _zoomControl;
	/**
	 * Value of _zoomControl at the previous adjustment, kept so the next value can be compared
	 * against it.
	 */
	protected int _lastZoomPosition;

	/**
	 * True while the view itself rewrites JTable selection bits. valueChanged and tableChanged
	 * test it so that the rewrite is neither sent back to the selection model nor started again.
	 */
	protected boolean _refreshingSelection;

	// The more widely used menu commands
	protected static final String CLOSE = "Close";
	/**
	 * Menu texts double as command keys, because actionPerformed compares a button's text with
	 * these strings.
	 */
	protected static final String SHOW = "Rows";
	/**
	 * The show-all item appends the plural type name to this text, so actionPerformed recognises
	 * that item by object identity rather than by its text.
	 */
	protected static final String SHOW_ALL = "Display All ";
	protected static final String SHOW_SLICES_1 = "Display All ";
	protected static final String SHOW_SLICES_2 = " in Slice";
	protected static final String COLUMNS = "Columns";
	protected static final String CHOOSE_COLUMN_ATTRIBUTES = "Choose Attributes ...";
	protected static final String CHOOSE_COLUMN_SLICES = "Choose Slices ...";
	protected static final String SHOW_BARS = "Display Bars";
	protected static final String SHOW_PERCENT_OF_BASE = "Display Percentage of Base";
	protected static final String SHOW_PERCENT_OF_TOTAL = "Display Percentage of Total";
	protected static final String COLOR_BY_SLICE = "Color by Slice";
	protected static final String SELECTED = "Display Current Selection";
	protected static final String SELECTED_AUTO = "Auto update when selection changes";
	protected static final String LIVE_AUTO = "Auto update when more trace data loaded";

	// The parts of the File menu
	protected static final String EXPORT = "Export to File...";

	// Some case-specific menu commands for slice tables
	protected static final String SLICES = "Slices";

	/**
	 * Besides being menu texts, these two strings are the action commands of the keystrokes
	 * registered on the scroll pane.
	 */
	protected static final String COMPRESS = "Compress Rows";
	protected static final String EXPAND = "Expand Rows";
	protected static final String EXPAND_COMPRESS_TOOLTIP = "expand/compress rows";

	// The less widely used menu commands
	protected static final String SELECT_ALL = "Select All Rows";
	protected static final String CLEAR_SELECTION = "Clear Selection";

	// Commands for slice tables
	protected static final String CREATE_SLICE = "Create a New Slice";
	/**
	 * Every slice command acts on element 0 of the global selection.
	 */
	protected static final String RENAME_SLICE = "Rename Slice";
	protected static final String EDIT_SLICE_COLOR = "Edit Slice Color";
	protected static final String EDIT_SLICE_DEFINITION = "Edit Slice Definition";
	protected static final String CREATE_WORKSPACE_FROM_SLICE = "Create a New Workspace from Selected Slice";
	protected static final String DELETE_SLICE = "Delete Selected Slice(s) from Workspace";

	// Static fields
	static Class numberClass;

	//
	// public methods
	//

	public TableView(Workspace w, DataSet dataSet) {

		//
		// create a table view for a dataset of fixed objects
		//

		super(w);

		// The row type is taken from the given data set, so the table shows exactly that set's
		// kind of object.
		_type = dataSet.adapter();
		_showBars = false;
		_showPercentOfBase = false;
		_colorBySlice = false;

		// The frame, its menu bar and content pane exist only after createGUI, and everything
		// below uses them.
		super.createGUI();

		getJFrame().setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		Container parent = getJFrame().getContentPane();
		parent.setLayout(new javax.swing.BoxLayout(parent, javax.swing.BoxLayout.Y_AXIS));

		// The model is built for the type before any columns exist; updateTableStructure adds the
		// columns later.
		_model = new DataTable(_type);
		_table = new JTable(_model);

		_table.setGridColor(new Color(200, 200, 200));
		_table.setShowHorizontalLines(false);

		_table.setRowSelectionAllowed(true);
		_refreshingSelection = false;
		// User row selections reach valueChanged through this listener and are then pushed to the
		// global selection model.
		_table.getSelectionModel().addListSelectionListener(this);

		_table.setColumnSelectionAllowed(false);
		_table.setSelectionBackground(Color.yellow);
		// updateTableStructure installs its own TableColumns with custom renderers and widths. If
		// JTable created columns from the model on a structure change, they would be replaced.
		_table.setAutoCreateColumnsFromModel(false);

		_table.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		_table.setFont(Torrerio.getMediumFont());

		_model.addTableModelListener(this);

		_scrollingPane = new JScrollPane(_table);
		parent.add(_scrollingPane);

		// With auto resize off, columns keep the preferred widths set in updateTableStructure and
		// the pane scrolls horizontally instead.
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// The range covers the whole int span so the bar can be nudged many times before reaching
		// an end. Only the difference between successive values is used.
		_zoomControl = new JScrollBar();
		_zoomControl.setMaximum(Integer.MAX_VALUE);
		_zoomControl.setMinimum(Integer.MIN_VALUE);
		_zoomControl.setToolTipText(EXPAND_COMPRESS_TOOLTIP);
		_lastZoomPosition = 0;
		_zoomControl.addAdjustmentListener(this);

		_scrollingPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, _zoomControl);
		_scrollingPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The keys '>', '.' and '*' expand rows. These actions come from the scroll pane rather
		// than from a button, so actionPerformed handles them in its action-command branch.
		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('>'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('.'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('*'), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The keys '<', ',' and '/' compress rows through the same action-command branch.
		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('<'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke(','), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('/'), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// These create _fileMenu, _showMenu and _columnsMenu, which must exist before they are
		// added to the menu bar below.
		createFileMenu();
		createShowMenu();
		createColumnsMenu();

		JMenuBar menuBar = getJFrame().getJMenuBar();
		menuBar.add(_fileMenu);
		menuBar.add(_showMenu);
		menuBar.add(_columnsMenu);
		addSelectedMenu();
		addSearchMenu(this);
		addHelpMenu();

		// From here on the view receives workspace, selection and filter events, until shutdown
		// unregisters it.
		WorkspaceChangeEvent.register(this);
		SelectionEvent.register(this);
		FilterChangeEvent.register(this);

		_table.getTableHeader().addMouseListener(this);
		_table.addMouseListener(this);

		// The data set must be set before setDefaultAttributes, because setAttributes reads the
		// adapter from _dataSet. setDataSet itself only reloads the model and the title, and
		// neither touches the attribute lists.
		setDataSet(dataSet);
		_sliceIndependentAttributes = new Vector();
		_sliceDependentAttributes = new Vector();
		// This fills _slices and both attribute lists. updateTableStructure then turns them into
		// columns, so the two calls must run in this order.
		setDefaultAttributes();
		updateTableStructure();

		setName(_type.pluralName());

		// pack sizes the window to the preferred column widths just set.
		getJFrame().pack();
		setWindowLocation();
		getJFrame().setVisible(true);
	}

	/**
	 * Same setup as the other constructor, except that the font is left at its default and the
	 * data set is chosen from the selection or from all objects of the type.
	 */
	public TableView(Workspace w, DataAdapter type, boolean setFromSelection, Transformation t) {

		//
		// create a table view for a dataset where the objects may change
		// in response to workspace or selection events.
		//
		// When a selection event occurs, the table will change its item
		// selection if the selection model's objects intersect the data
		// set of the table
		//

		super(w);

		_type = type;
		_showBars = false;
		_showPercentOfBase = false;
		_colorBySlice = false;

		super.createGUI();

		getJFrame().setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		Container parent = getJFrame().getContentPane();
		parent.setLayout(new javax.swing.BoxLayout(parent, javax.swing.BoxLayout.Y_AXIS));

		_model = new DataTable(type);
		_table = new JTable(_model);

		_table.setGridColor(new Color(200, 200, 200));
		_table.setShowHorizontalLines(false);

		_table.setRowSelectionAllowed(true);
		_refreshingSelection = false;
		_table.getSelectionModel().addListSelectionListener(this);

		_table.setColumnSelectionAllowed(false);
		_table.setSelectionBackground(Color.yellow);

		_table.setAutoCreateColumnsFromModel(false);

		_table.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

		_model.addTableModelListener(this);

		_scrollingPane = new JScrollPane(_table);
		parent.add(_scrollingPane);

		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		_zoomControl = new JScrollBar();
		_zoomControl.setMaximum(Integer.MAX_VALUE);
		_zoomControl.setMinimum(Integer.MIN_VALUE);
		_zoomControl.setToolTipText(EXPAND_COMPRESS_TOOLTIP);
		_lastZoomPosition = 0;
		_zoomControl.addAdjustmentListener(this);

		_scrollingPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, _zoomControl);
		_scrollingPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('>'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('.'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, EXPAND, KeyStroke.getKeyStroke('*'), JComponent.WHEN_IN_FOCUSED_WINDOW);

		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('<'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke(','), JComponent.WHEN_IN_FOCUSED_WINDOW);
		_scrollingPane.registerKeyboardAction(this, COMPRESS, KeyStroke.getKeyStroke('/'), JComponent.WHEN_IN_FOCUSED_WINDOW);

		createFileMenu();
		createShowMenu();
		createColumnsMenu();

		JMenuBar menuBar = getJFrame().getJMenuBar();
		menuBar.add(_fileMenu);
		menuBar.add(_showMenu);
		menuBar.add(_columnsMenu);
		addSelectedMenu();
		addSearchMenu(this);
		addHelpMenu();

		WorkspaceChangeEvent.register(this);
		SelectionEvent.register(this);
		FilterChangeEvent.register(this);
		_table.getTableHeader().addMouseListener(this);
		_table.addMouseListener(this);

		// First tries the selection, converted to the type through t. If that leaves _dataSet
		// null, for example because the query threw and nothing was set, it falls back to every
		// object of the type.
		if (setFromSelection) {
			setDataSetFromSelection(t);
			if (_dataSet == null) {
				setDataSetFromAll();
			}
		} else {
			setDataSetFromAll();
		}
		_sliceIndependentAttributes = new Vector();
		_sliceDependentAttributes = new Vector();
		setDefaultAttributes();
		updateTableStructure();

		setName(_type.pluralName());

		getJFrame().pack();
		setWindowLocation();
		getJFrame().setVisible(true);

	}

	//
	// ActionListener interface
	//

	public void actionPerformed(ActionEvent e) {

		// Menu buttons are told apart by their text. Keyboard actions come from the scroll pane
		// instead, so they go to the action-command branch at the bottom.
		if (e.getSource() instanceof AbstractButton) {

			String command = ((AbstractButton) e.getSource()).getText();

			if (command.equals(CLOSE)) {
				shutdown();

			} else if (command.equals(EXPORT)) {
				openExportDialog();

			} else if (command.equals(SELECTED)) {
				// Loads the current selection once, with no transformation, and leaves the
				// auto-update flag as it is.
				setDataSetFromSelection(null);

			} else if (command.equals(SELECTED_AUTO)) {
				// The checkbox has already toggled when this runs. Turning it on loads the
				// selection at once instead of waiting for the next selection event.
				setAutoUpdateToSelection(_showSelectedAutoMenuItem.getState());
				if (autoUpdateToSelection()) {
					setDataSetFromSelection(null);
				}

			} else if (e.getSource() == _showAllMenuItem) {
				setDataSetFromAll();

			} else if (command.equals(CHOOSE_COLUMN_ATTRIBUTES)) {
				new TableViewAttributeSelectionDialog(this);

			} else if (command.equals(CHOOSE_COLUMN_SLICES)) {
				new TableViewSliceSelectionDialog(this);

			} else if (command.equals(COMPRESS)) {
				compress();

			} else if (command.equals(EXPAND)) {
				expand();

			} else if (command.equals(SELECT_ALL)) {
				// Selects every object of the model's data set under this view's type, which
				// replaces the global selection.
				Torrerio.selectionModel().select(_type, _model.getDataSet().toVector());

			} else if (command.equals(CLEAR_SELECTION)) {
				Torrerio.selectionModel().select(null);

			} else if (command.equals("Help")) {
				Torrerio.popupBrowser("refman/table.htm");

			} else if (command.equals(RENAME_SLICE)) {
				// The slice items that reach this point are enabled only when exactly one slice is
				// selected, so element 0 is that slice.
				Slice slice = (Slice) Torrerio.selectionModel().selection(0);
				String name = JOptionPane.showInputDialog(getJFrame(), "New name:", "Rename", JOptionPane.PLAIN_MESSAGE);
				if (name != null && name.length() > 0) {
					slice.setName(name);
				}
				// The visual change is delivered whether or not a name was entered, and views of
				// this workspace handle it, for example by rebuilding their menus.
				new WorkspaceChangeEvent(_workspace, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();

			} else if (command.equals(EDIT_SLICE_COLOR)) {
				Slice slice = (Slice) Torrerio.selectionModel().selection(0);
				Color oldColor = workspace().color(slice);
				// showDialog returns null on cancel, in which case the colour is left unchanged.
				Color newColor = JColorChooser.showDialog(getJFrame(), "Choose a color", oldColor);
				if (newColor != null) {
					_workspace.setColor(slice, newColor);
				}

			} else if (command.equals(EDIT_SLICE_DEFINITION)) {
				Slice slice = (Slice) Torrerio.selectionModel().selection(0);
				new SliceEditor(getJFrame(), slice);

			} else if (command.equals(CREATE_WORKSPACE_FROM_SLICE)) {
				Slice slice = (Slice) Torrerio.selectionModel().selection(0);
				new GUIWorkspace(slice);

			} else if (command.equals(DELETE_SLICE)) {
				// Deletes every selected element. The menu disables this item when the only
				// selected slice is the base.
				_workspace.deleteSlices(Torrerio.selectionModel().elements());

			} else if (command.equals(CREATE_SLICE)) {
				_workspace.createSubset();

			} else {
				super.actionPerformed(e);
			}

		} else { // !(e.getSource() instanceof AbstractButton)

			// Keystroke commands registered in the constructors arrive here with COMPRESS or
			// EXPAND as their action command.
			if (e.getActionCommand().equals(COMPRESS)) {
				compress();

			} else if (e.getActionCommand().equals(EXPAND)) {
				expand();

			} else {
				super.actionPerformed(e);
			}
		}
	}

	/**
	 * Appends the slice commands to either the popup menu or _selectedMenu, which is why the
	 * target is passed as Object to the menu factory. The single-slice commands need exactly one
	 * selected slice. Delete needs a slice selection that is not the base alone; isBase can only
	 * be true when unique is.
	 */
	protected void addSelectedMenuItemsForSlices(Object popUp) {

		boolean isSlice = Torrerio.selectionModel().type() == SliceDataAdapter.type();

		boolean unique = isSlice && Torrerio.selectionModel().numberOfSelections() == 1;
		boolean isBase = unique && Torrerio.selectionModel().selection(0) == _workspace.base();

		SwingMenuFactory f = new SwingMenuFactory();

		f.addSeparator(popUp);

		JMenuItem renameMenuItem = new JMenuItem(RENAME_SLICE);
		f.add(popUp, renameMenuItem);
		renameMenuItem.setEnabled(unique);
		renameMenuItem.addActionListener(this);

		JMenuItem editSliceColorMenuItem = new JMenuItem(EDIT_SLICE_COLOR);
		f.add(popUp, editSliceColorMenuItem);
		editSliceColorMenuItem.setEnabled(unique);
		editSliceColorMenuItem.addActionListener(this);

		JMenuItem editSliceDefinitionMenuItem = new JMenuItem(EDIT_SLICE_DEFINITION);
		f.add(popUp, editSliceDefinitionMenuItem);
		editSliceDefinitionMenuItem.setEnabled(unique);
		editSliceDefinitionMenuItem.addActionListener(this);

		JMenuItem createWorkspaceMenuItem = new JMenuItem(CREATE_WORKSPACE_FROM_SLICE);
		f.add(popUp, createWorkspaceMenuItem);
		createWorkspaceMenuItem.setEnabled(unique);
		createWorkspaceMenuItem.addActionListener(this);

		JMenuItem deleteSliceMenuItem = new JMenuItem(DELETE_SLICE);
		f.add(popUp, deleteSliceMenuItem);
		deleteSliceMenuItem.setEnabled(isSlice && !isBase);
		deleteSliceMenuItem.addActionListener(this);

	}

	/**
	 * Adds one entry per slice, labelled with the slice's name and an icon in its workspace
	 * colour. Both listeners receive the click: the adapter is bound to this slice, and this view
	 * also gets the event through its text-based dispatch.
	 */
	private void addSliceToShowSlicesMenu(Slice slice) {
		JMenuItem menuItem = new JMenuItem(slice.name());
		menuItem.setIcon(ColorIcon.createColorIcon(workspace().color(slice), menuItem));
		_showSlicesMenu.add(menuItem);
		menuItem.addActionListener(new SourceSliceSelectedAdapter(this, slice));
		menuItem.addActionListener(this);
	}

	// AdjustmentListener interface

	public void adjustmentValueChanged(AdjustmentEvent e) {

		// A falling value, from the up arrow or a click above the thumb, expands; a rising or
		// unchanged value compresses. For example, moving from 0 to -10 doubles the row height,
		// and moving from -10 to 0 halves it.
		int newPosition = e.getValue();
		if (newPosition - _lastZoomPosition < 0) {
			expand();
		} else {
			compress();
		}
		_lastZoomPosition = newPosition;

	}

	/**
	 * Independent descriptions come first and dependent ones second, the same order the columns
	 * are built in.
	 */
	public Enumeration attributes() {
		return new EnumerationConcatenation(_sliceIndependentAttributes.elements(),
				_sliceDependentAttributes.elements());
	}

	public boolean colorBySlice() {
		return _colorBySlice;
	}

	/**
	 * Maps a model column index back to its description by inverting the layout built by
	 * updateTableStructure. For example, with 2 independent attributes and 3 slices, columns 0 and
	 * 1 are independent, 2 to 4 belong to dependent 0, and 5 to 7 to dependent 1, since (5 - 2) /
	 * 3 = 1.
	 */
	public TableViewColumnDescription column(int n) {
		if (n < _sliceIndependentAttributes.size()) {
			return (TableViewColumnDescription) _sliceIndependentAttributes.elementAt(n);
		} else {
			return (TableViewColumnDescription) _sliceDependentAttributes.elementAt((n - _sliceIndependentAttributes
					.size())
					/ _slices.size());
		}
	}

	/**
	 * Halves the row height but stops once it is 2 or less. For example, 16 goes to 8, 4 and then
	 * 2, and 3 goes to 1.
	 */
	protected void compress() {
		int h = _table.getRowHeight();
		if (h > 2) {
			_table.setRowHeight(h / 2);
		}
	}

	/**
	 * updateColumnsMenu creates the menu when _columnsMenu is still null, so creating and
	 * rebuilding share one code path.
	 */
	public void createColumnsMenu() {
		updateColumnsMenu();
	}

	protected void createFileMenu() {

		_fileMenu = new JMenu("File");

		JMenuItem exportItem = new JMenuItem(EXPORT);
		_fileMenu.add(exportItem);
		exportItem.addActionListener(this);

		// Only slice tables get the create-slice command.
		if (_type == SliceDataAdapter.type()) {
			_fileMenu.addSeparator();

			JMenuItem createSliceMenuItem = new JMenuItem(CREATE_SLICE);
			_fileMenu.add(createSliceMenuItem);
			createSliceMenuItem.addActionListener(this);
		}

		_fileMenu.addSeparator();

		_closeMenuItem = new JMenuItem(CLOSE);
		_fileMenu.add(_closeMenuItem);
		_closeMenuItem.addActionListener(this);

		updateFileMenu();
	}

	public void createShowMenu() {
		updateShowMenu();
	}

	public DataSet dataset() {
		return _dataSet;
	}

	/**
	 * Doubles the row height with no upper bound; compress is the only way back.
	 */
	protected void expand() {

		_table.setRowHeight(_table.getRowHeight() * 2);
	}

	//
	// FilterChangeHandler interface
	//

	public void handle(FilterChangeEvent e) {

		// setDataSetFromAll switches auto-update off, so the previous setting is saved here and
		// restored afterwards.
		boolean wasSlaved = autoUpdateToSelection();
		setDataSetFromAll();
		setAutoUpdateToSelection(wasSlaved);
		refreshSelection();
		updateSelectedMenu();

	}

	public void handle(SelectionEvent ev) {

		//
		// if auto selection is set, change the data set
		// to the new model, then refresh the selection
		//

		if (autoUpdateToSelection()) {
			// Re-reads the selection as the row set only while auto-update is on. The selection
			// bits are refreshed either way.
			setDataSetFromSelection(null);
		}
		refreshSelection();
		updateSelectedMenu();

	}

	//
	// WorkspaceChangeHandler interface
	//

	public void handle(WorkspaceChangeEvent ev) {

		// A rename only changes the title. Every other action reloads the table data, and
		// structure or visual changes also rebuild the menus that list slice names and colours.
		int action = ev.action();

		if (action == WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE) {
			titleChanged();
		} else {
			if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE) {
				// drop columns of slices no longer in the workspace
				boolean changeTable = false;
				// Walks backwards so that removing element i does not shift any element still to
				// be visited. The base slice is never removed.
				for (int i = _slices.size() - 1; i >= 0; i--) {
					Slice s = (Slice) _slices.elementAt(i);
					if (s != _workspace.base())
						if (!_workspace.inSubsets(s)) {
							_slices.removeElementAt(i);
							changeTable = true;
						}
				}
				if (changeTable)
					updateTableStructure();

				// A slice table's rows are the workspace slices themselves, so they are rebuilt
				// from the base and the current subsets.
				if (_type == SliceDataAdapter.type()) {
					setDataSetFromAll();
				}
			}
			updateTableData();
			if (action == WorkspaceChangeEvent.STRUCTURE_CHANGE || action == WorkspaceChangeEvent.VISUAL_CHANGE) {
				updateShowMenu();
				updateSelectedMenu();
			}
			_scrollingPane.revalidate();
		}
	}

	public boolean interestedIn(FilterChangeEvent ev) {
		return false;
	}

	//
	// SelectionHandler interface
	//

	public boolean interestedIn(SelectionEvent ev) {
		// Only events from the global selection model are handled.
		return ev.model() == Torrerio.selectionModel();
	}

	public boolean interestedIn(WorkspaceChangeEvent ev) {
		// Only changes to this view's own workspace are handled.
		return ev.workspace() == workspace();
	}

	/**
	 * The checkbox items report through ItemListener, and each setter reads the new state from the
	 * item that changed.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == _showBarsMenuItem) {
			setShowBars(_showBarsMenuItem.getState());
		} else if (e.getSource() == _showPercentOfBaseMenuItem) {
			setShowPercentOfBase(_showPercentOfBaseMenuItem.getState());
		} else if (e.getSource() == _showPercentOfTotalMenuItem) {
			setShowPercentOfTotal(_showPercentOfTotalMenuItem.getState());
		} else if (e.getSource() == _colorBySliceMenuItem) {
			setColorBySlice(_colorBySliceMenuItem.getState());
		}
	}

	public DataTable model() {
		return _model;
	}

	//
	// MouseListener interface
	//

	public void mouseClicked(MouseEvent e) {

		// A click on the header sorts, and a click in the body may open a popup. isMetaDown marks
		// a right-button click in AWT mouse events.
		if (e.getComponent() == _table.getTableHeader()) {

			// Click on column header
			// Right-click does nothing
			// Left-click is sort, shift toggles default direction

			if (!e.isMetaDown()) {
				// A click outside every column gives -1, which the check below treats as no
				// column.
				int columnModelIndex = _table.getColumnModel().getColumnIndexAtX(e.getX());
				final int columnFinal = _table.convertColumnIndexToModel(columnModelIndex);
				if (e.getClickCount() == 1 && columnFinal != -1) {
					Class colClass = _model.getColumnClass(columnFinal);
					// A plain click sorts ascending and Shift reverses that. For a column whose
					// class directly extends Number, such as Integer, the direction is flipped, so
					// a plain click sorts numbers descending and Shift-click sorts them ascending.
					boolean ascendingFinal = (e.getModifiers() & Event.SHIFT_MASK) == 0;
					if (colClass.getSuperclass() == (numberClass == null ? (numberClass = TableView
							.loadClass("java.lang.Number")) : numberClass)) {
						ascendingFinal = !ascendingFinal;
					}
					final boolean sortAscending = ascendingFinal;
					// The sort runs through LongOperation with a wait message. The column and
					// direction are copied into finals because the anonymous Runnable captures
					// them.
					LongOperation.run(new Runnable() {
						public void run() {
							_model.sortByColumn(columnFinal, sortAscending);
						}
					}, "Sorting.  Please wait...", "Sorting");
				}
			}

		} else { // Click in row

			if (e.isMetaDown()) {

				// A right-click on an unselected row selects just that row, and that selection
				// reaches the global model through valueChanged before the popup is built. A
				// right-click on an already selected row keeps the whole multi-row selection. A
				// click below the last row gives -1 and the popup still opens.
				int row = _table.rowAtPoint(e.getPoint());

				if (row != -1) {
					if (!_table.isRowSelected(row)) {
						_table.setRowSelectionInterval(row, row);
					}
				}

				// A new popup is built on each click so that enabled items match the current
				// selection.
				JPopupMenu popUp = new JPopupMenu();
				buildSelectedMenu(popUp);
				if (_type == SliceDataAdapter.type()) {
					addSelectedMenuItemsForSlices(popUp);
				}
				LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), popUp);
				popUp.show(_table, e.getX(), e.getY());

			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	protected void openExportDialog() {

		// The suggested file name is the plural type name with .csv appended. A null result means
		// the dialog was cancelled and nothing is written.
		String filename = ExportDialog.openExportDialog("Export to a text file (comma-separated value format)",
				getFrame(), _type.pluralName() + ".csv");
		if (filename != null) {
			_model.exportCSVFile(filename);
		}
	}

	public synchronized void refreshSelection() {

		//
		// JTable keeps one selection bit per row, so the bits are
		// rebuilt here from the SelectionModel. _refreshingSelection
		// keeps valueChanged from sending the change back.
		//

		_refreshingSelection = true;

		// All bits are cleared first. A row is set again only when the global selection is of this
		// view's type and contains that row's object; otherwise the table shows no selection.
		ListSelectionModel selectionModel = _table.getSelectionModel();
		SelectionModel currentSelections = Torrerio.selectionModel();

		selectionModel.clearSelection();

		if (Torrerio.selectionModel().type() == _type) {
			for (int i = 0; i < _model.getRowCount(); i++) {
				if (currentSelections.contains(_model.getObject(i))) {
					selectionModel.addSelectionInterval(i, i);
				}
			}
		}

		_refreshingSelection = false;
	}

	protected void setAttributes(int[] attributeArray) {

		// The adapter comes from _dataSet, so a data set must already be set. The columns are not
		// rebuilt here; callers follow with updateTableStructure.
		DataAdapter type = _dataSet.adapter();

		_sliceIndependentAttributes.removeAllElements();
		_sliceDependentAttributes.removeAllElements();

		TableViewColumnDescription cd;

		int nAttributes = attributeArray.length;

		for (int attribute = 0; attribute < nAttributes; attribute++) {
			int a = attributeArray[attribute];
			// Bars and percent of total apply only to numeric attributes, and percent of base only
			// to attributes that are both numeric and slice-dependent. Colour by slice applies to
			// all. Each list keeps the input order.
			boolean numeric = type.isColumnNumeric(a);
			boolean dependent = type.isColumnSliceDependent(a);
			cd = new TableViewColumnDescription(type, a, _showBars && numeric, _showPercentOfBase && numeric
					&& dependent, _showPercentOfTotal && numeric, _colorBySlice);
			if (!dependent) {
				_sliceIndependentAttributes.addElement(cd);
			} else {
				_sliceDependentAttributes.addElement(cd);
			}
		}

	}

	/**
	 * Each element must be an Integer attribute index; any other element type fails the cast.
	 */
	protected void setAttributes(Vector someAttributes) {
		int[] array = new int[someAttributes.size()];
		for (int i = 0; i < someAttributes.size(); i++) {
			array[i] = ((Integer) someAttributes.elementAt(i)).intValue();
		}
		setAttributes(array);
	}

	public void setColorBySlice(boolean colorBySlice) {
		// Updates the flag on every description and then reloads the data, without rebuilding the
		// columns.
		_colorBySlice = colorBySlice;
		Enumeration e = new EnumerationConcatenation(_sliceIndependentAttributes.elements(),
				_sliceDependentAttributes.elements());
		while (e.hasMoreElements()) {
			((TableViewColumnDescription) e.nextElement()).setColorBySlice(colorBySlice);
		}
		updateTableData();
	}

	public void setDataSet(DataSet set) {
		// The title shows the row count, so it is refreshed together with the model.
		_dataSet = set;
		updateTableData();
		titleChanged();
	}

	public void setDataSetFromAll() {
		// Showing everything means the rows no longer follow the selection, so auto-update is
		// switched off. updateShowMenu then rebuilds the checkbox with its new state.
		setAutoUpdateToSelection(false);
		if (_type == SliceDataAdapter.type()) {
			// the base slice followed by all subsets of the workspace
			Vector slices = new Vector();
			slices.addElement(_workspace.base());
			Enumeration e = _workspace.subsets();
			while (e.hasMoreElements()) {
				slices.addElement(e.nextElement());
			}
			setDataSet(new DataSet(_type, slices));
		} else
			setDataSet(_type.all().copy());
		updateShowMenu();
	}

	public void setDataSetFromSelection(Transformation t) {
		try {
			// The global selection is cast or transformed into this view's type relative to the
			// workspace base, and t may be null. If the query fails, the error is printed and the
			// previous data set stays.
			setDataSet(Torrerio.selectionModel().castOrTransform(_workspace.base(), _type, t));
		} catch (QueryEvaluationException e) {
			System.err.println(e);
		}
		updateShowMenu();
	}

	public void setDataSetFromSlice(Slice slice) {
		// Filters all objects of the type through the slice and stops following the selection.
		setAutoUpdateToSelection(false);
		setDataSet(slice.evaluate(_type.all()));
		updateShowMenu();
	}

	protected void setDefaultAttributes() {
		// Resets the slice list to the base followed by the subsets in workspace order, then
		// builds descriptions from the type's default attributes.
		_slices = new Vector();
		_slices.addElement(workspace().base());
		for (int i = 0; i < workspace().numSubsets(); i++) {
			_slices.addElement(workspace().subset(i));
		}
		setAttributes(_type.getDefaultAttributes());
	}

	public void setShowBars(boolean showBars) {
		// Only numeric columns change, so non-numeric descriptions keep no bar.
		_showBars = showBars;
		Enumeration e = new EnumerationConcatenation(_sliceIndependentAttributes.elements(),
				_sliceDependentAttributes.elements());
		while (e.hasMoreElements()) {
			TableViewColumnDescription cd = (TableViewColumnDescription) e.nextElement();
			if (cd.adapter().isColumnNumeric(cd.attribute())) {
				cd.setShowBar(showBars);
			}
		}
		updateTableData();
	}

	public void setShowPercentOfBase(boolean showPercentOfBase) {
		// Slice-dependent descriptions are updated, and the existing model columns are patched
		// directly, since insertColumn received the flag when the columns were built. The base
		// column never shows a percentage of itself. For example, with base, A and B as slices,
		// only the A and B columns of each numeric dependent attribute change.
		_showPercentOfBase = showPercentOfBase;
		Enumeration e = _sliceDependentAttributes.elements();
		while (e.hasMoreElements()) {
			TableViewColumnDescription cd = (TableViewColumnDescription) e.nextElement();
			if (cd.adapter().isColumnNumeric(cd.attribute())) {
				cd.setShowPercentOfBase(showPercentOfBase);
			}
		}
		int nColumns = _model.getColumnCount();
		for (int c = 0; c < nColumns; c++) {
			if (_model.isColumnNumeric(c) && _model.isColumnSliceDependent(c))
				if (_model.getColumn(c).slice() != workspace().base())
					_model.getColumn(c).setPercentOfBase(showPercentOfBase);
		}
		updateTableData();
	}

	public void setShowPercentOfTotal(boolean showPercentOfTotal) {
		_showPercentOfTotal = showPercentOfTotal;
		Enumeration e = new EnumerationConcatenation(_sliceIndependentAttributes.elements(),
				_sliceDependentAttributes.elements());
		while (e.hasMoreElements()) {
			TableViewColumnDescription cd = (TableViewColumnDescription) e.nextElement();
			if (cd.adapter().isColumnNumeric(cd.attribute())) {
				cd.setShowPercentOfTotal(showPercentOfTotal);
			}
		}
		updateTableData();
	}

	public void setSlices(Vector slices) {
		// Replaces the list without rebuilding the columns. Call updateTableStructure afterwards,
		// because column() divides by the size of this list.
		_slices = slices;
	}

	public boolean showBars() {
		return _showBars;
	}

	public boolean showPercentOfBase() {
		return _showPercentOfBase;
	}

	public void shutdown() {
		// Unregisters from all three event kinds so that the closed view receives no more events,
		// then lets SwingView close the window.
		WorkspaceChangeEvent.unregister(this);
		SelectionEvent.unregister(this);
		FilterChangeEvent.unregister(this);
		super.shutdown();
	}

	public Enumeration slices() {
		return _slices.elements();
	}

	public JTable table() {
		return _table;
	}

	//
	// TableModelListener interface
	//

	public void tableChanged(TableModelEvent e) {

		// Any model change, such as a reload or a sort, can move or replace rows, so the selection
		// bits are rebuilt from the global model. The check skips the structure event fired inside
		// updateTableStructure, which refreshes on its own afterwards.
		if (!_refreshingSelection) {
			refreshSelection();
		}
	}

	protected void titleChanged() {

		// Appends the row count, formatted for the default locale, to the base title, for example
		// "[1,234 rows]" in an English locale. dataset() must not be null here.
		super.titleChanged();
		getFrame().setTitle(
				getFrame().getTitle() + " ["
						+ NumberFormat.getNumberInstance().format(dataset().getRowCount()) + " rows]");
	}

	protected void updateColumnsMenu() {

		// The same JMenu object is kept and only emptied, so the menu bar's reference stays valid.
		// The checkboxes are recreated with the current flag values.
		if (_columnsMenu == null) {
			_columnsMenu = new JMenu(COLUMNS);
		} else {
			_columnsMenu.removeAll();
		}

		_chooseColumnAttributes = new JMenuItem(CHOOSE_COLUMN_ATTRIBUTES);
		_columnsMenu.add(_chooseColumnAttributes);
		_chooseColumnAttributes.addActionListener(this);

		_chooseColumnSlices = new JMenuItem(CHOOSE_COLUMN_SLICES);
		_columnsMenu.add(_chooseColumnSlices);
		_chooseColumnSlices.addActionListener(this);

		_columnsMenu.add(new JSeparator());

		_showBarsMenuItem = new JCheckBoxMenuItem(SHOW_BARS, _showBars);
		_columnsMenu.add(_showBarsMenuItem);
		_showBarsMenuItem.addItemListener(this);

		_showPercentOfBaseMenuItem = new JCheckBoxMenuItem(SHOW_PERCENT_OF_BASE, _showPercentOfBase);
		_columnsMenu.add(_showPercentOfBaseMenuItem);
		_showPercentOfBaseMenuItem.addItemListener(this);

		_showPercentOfTotalMenuItem = new JCheckBoxMenuItem(SHOW_PERCENT_OF_TOTAL, _showPercentOfTotal);

		_colorBySliceMenuItem = new JCheckBoxMenuItem(COLOR_BY_SLICE, _colorBySlice);
		_columnsMenu.add(_colorBySliceMenuItem);
		_colorBySliceMenuItem.addItemListener(this);
	}

	/**
	 * Hook called at the end of createFileMenu; it does nothing here.
	 */
	protected void updateFileMenu() {
	}

	public void updateSelectedMenu() {

		// The superclass rebuilds _selectedMenu, so the slice commands and live-configuration
		// items are appended again on every update.
		super.updateSelectedMenu();
		if (_type == SliceDataAdapter.type()) {
			addSelectedMenuItemsForSlices(_selectedMenu);
		}
		LiveConfiguration.buildMenu(new SwingMenuFactory(), workspace(), _selectedMenu);

	}

	protected void updateShowMenu() {

		// The JMenu is reused for the same reason as in updateColumnsMenu. The items are recreated
		// so that the slice list and the auto-update checkbox match the current workspace.
		if (_showMenu == null) {
			_showMenu = new JMenu(SHOW);
		} else {
			_showMenu.removeAll();
		}

		_showSelectedMenuItem = new JMenuItem(SELECTED);
		_showMenu.add(_showSelectedMenuItem);
		_showSelectedMenuItem.addActionListener(this);

		// The checkbox reports through ActionListener rather than ItemListener, so actionPerformed
		// reads its state under SELECTED_AUTO.
		_showSelectedAutoMenuItem = new JCheckBoxMenuItem(SELECTED_AUTO, autoUpdateToSelection());
		_showMenu.add(_showSelectedAutoMenuItem);
		_showSelectedAutoMenuItem.addActionListener(this);

		_showMenu.add(new JSeparator());

		_showAllMenuItem = new JMenuItem(SHOW_ALL + _type.pluralName());
		_showMenu.add(_showAllMenuItem);
		_showAllMenuItem.addActionListener(this);

		_showSlicesMenu = new JMenu(SHOW_SLICES_1 + _type.pluralName() + SHOW_SLICES_2);

		_showMenu.add(_showSlicesMenu);

		addSliceToShowSlicesMenu(workspace().base());
		for (int s = 0; s < workspace().numSubsets(); s++) {
			addSliceToShowSlicesMenu(workspace().subset(s));
		}

		_showMenu.add(new JSeparator());

		JMenuItem expandMenuItem = new JMenuItem(EXPAND);
		_showMenu.add(expandMenuItem);
		expandMenuItem.addActionListener(this);

		JMenuItem compressMenuItem = new JMenuItem(COMPRESS);
		_showMenu.add(compressMenuItem);
		compressMenuItem.addActionListener(this);

		_showMenu.add(new JSeparator());

		JMenuItem selectAllMenuItem = new JMenuItem(SELECT_ALL);
		_showMenu.add(selectAllMenuItem);
		selectAllMenuItem.addActionListener(this);

		JMenuItem clearAllMenuItem = new JMenuItem(CLEAR_SELECTION);
		_showMenu.add(clearAllMenuItem);
		clearAllMenuItem.addActionListener(this);

		// A slice table's rows are always the workspace slices, so the commands that pick a
		// different data set are disabled.
		if (_type == SliceDataAdapter.type()) {
			_showAllMenuItem.setEnabled(false);
			_showSlicesMenu.setEnabled(false);
			_showSelectedMenuItem.setEnabled(false);
			_showSelectedAutoMenuItem.setEnabled(false);
		}

	}

	public void updateTableData() {
		// Pushes the current data set into the model. The model's resulting change event makes
		// tableChanged rebuild the selection.
		if (_dataSet != null)
			_model.setDataSet(_dataSet);
	}

	public synchronized void updateTableStructure() {

		// Columns are laid out as every independent attribute, then each dependent attribute
		// repeated once per slice, which is the layout column() inverts. Percent of base is never
		// set on the base slice's column.
		_model.removeAllColumns();

		int column = 0;
		int nIndependentAttributes = _sliceIndependentAttributes.size();
		for (int i = 0; i < nIndependentAttributes; i++) {
			TableViewColumnDescription cd = (TableViewColumnDescription) _sliceIndependentAttributes.elementAt(i);
			_model.insertColumn(column, cd.attribute(), null, false, cd.showPercentOfTotal());
			column = column + 1;
		}

		int nDependentAttributes = _sliceDependentAttributes.size();
		int nSlices = _slices.size();

		for (int i = 0; i < nDependentAttributes; i++) {
			TableViewColumnDescription cd = (TableViewColumnDescription) _sliceDependentAttributes.elementAt(i);
			for (int j = 0; j < nSlices; j++) {
				Slice s = (Slice) _slices.elementAt(j);
				_model.insertColumn(column, cd.attribute(), (Slice) _slices.elementAt(j), cd.showPercentOfBase() && s != workspace().base(), cd
						.showPercentOfTotal());
				column = column + 1;
			}
		}

		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		int nColumns = _model.getColumnCount();
		for (int i = 0; i < nColumns; i++) {
			TableColumn	tableColumn = new TableColumn(i);
			// The model's preferred width is scaled by 7. For example, 10 gives a 70-pixel column.
			tableColumn.setPreferredWidth(_model.getColumn(i).getPreferredWidth() * 7);
			tableColumn.setHeaderRenderer(new TableViewHeaderCellRenderer(this));
			tableColumn.setCellRenderer(new TableViewTableCellRenderer(this));
			columnModel.addColumn(tableColumn);
		}
		_table.setColumnModel(columnModel);

		int fontSize = _table.getFont().getSize();
		// The row height is raised to at least the font size but never lowered, so any expand or
		// compress already applied survives.
		_table.setRowHeight(Math.max(_table.getRowHeight(), fontSize));
		_table.setIntercellSpacing(new Dimension(5, 0));

		//
		// This clears the row selection bit map, so rebuild it.
		//

		_refreshingSelection = true;
		_model.fireTableStructureChanged();
		_refreshingSelection = false;
		refreshSelection();

	}

	//
	// ListSelectionListener interface
	//

	public void valueChanged(ListSelectionEvent e) {

		//
		// If the change comes from refreshSelection, or is still
		// adjusting, just return.
		//

		if (_refreshingSelection) {
			return;
		}
		if (e.getValueIsAdjusting()) {
			return;
		}
		// Selected rows are view indices. getDataIndex maps each one to the data set's own order,
		// which a sort may differ from. The whole set replaces the global selection, and an empty
		// table selection gives an empty vector.
		int[] rows = _table.getSelectedRows();
		Vector v = new Vector();
		int l = rows.length;
		for (int i = 0; i < l; i++) {
			v.addElement(_model.getDataSet().getObject(_model.getDataIndex(rows[i])));
		}
		Torrerio.selectionModel().select(_model.getDataSet().adapter(), v);

	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the lazy Number lookup
	 * in mouseClicked can run inside an expression.
	 */
	static Class loadClass(String className) {
		try {
			return (Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
