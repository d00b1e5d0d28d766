/*
 * Shows a call tree of invocation groups in a tree-table window. The data set can come from the
 * global selection, from a workspace slice or from a thread's root invocation. setDataSet feeds
 * updateTreeData, which hands the set to the DataTree model, retitles the window, reapplies the
 * expansion depth and re-highlights rows. The model reshapes the set through a
 * CallTreeTransformation, rebuilt whenever the menus change direction (callees or callers) or
 * grouping. Selection runs both ways: picked rows become the global selection in valueChanged, and
 * global selection events highlight matching rows in refreshSelection. The _refreshingSelection
 * flag keeps these two paths from feeding each other.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.DataTableColumnDescription;
import torrerio.data.DataTree;
import torrerio.data.DataTreeNode;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.QueryEvaluationException;
import torrerio.data.Slice;
import torrerio.entities.JThread;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.tasks.CallTreeTransformation;
import torrerio.tasks.InvocationsRepresentedByGroupTransformation;
import torrerio.tasks.Transformation;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;
import torrerio.ui.ColorIcon;
import torrerio.ui.ExportDialog;
import torrerio.ui.JTreeTable;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.SwingMenuFactory;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;
import torrerio.util.CSVPrintWriter;
import torrerio.util.TreeTableModel;
import torrerio.util.TreeTableModelAdapter;

/**
 * Acts as its own listener for menu actions, radio-item changes, table selection, model structure
 * changes, mouse clicks and the application's workspace and selection events.
 */
public class CallTreeView
	extends SwingView
	implements ActionListener, ItemListener, WorkspaceChangeHandler,
		ListSelectionListener, TreeModelListener, SelectionHandler,
		MouseListener {

/**
 * Invocations currently shown; stays null until a start method sets it, and updateTreeData only
 * passes it to the model when it is non-null.
 */
protected DataSet _dataSet;
/**
 * Set to the chosen slice by setDataSetFromSlice, and set back to null when starting from the
 * selection or from a thread.
 */
protected Slice _sourceSlice;
/**
 * Replaced by updateTransformation each time the direction or grouping changes.
 */
protected CallTreeTransformation _transformation;
protected DataTree _model;

/**
 * Model column indexes; they must match the order in which setupModelColumns adds the
 * descriptions. NUMCOLUMNS only sizes that vector.
 */
public static final int THIS_COLUMN = 0;
public static final int NAME_COLUMN = 1;
public static final int PERCENT_CONTRIBUTION_COLUMN = 2;
public static final int CONTRIBUTION_COLUMN = 3;
public static final int NUM_CALLS_COLUMN = 4;
public static final int NUMCOLUMNS = 5;

/**
 * Passed to the DataTree constructor as the initial sort column; setSorting re-sorts the model
 * without updating this field.
 */
protected int _sortColumn;
/**
 * Holds one of the CallTreeTransformation grouping constants (METHOD, CLASS or SLICE).
 */
protected int _discriminantType;
/**
 * Holds CallTreeTransformation.CALLEES or CALLERS; it decides headers, the window title and the
 * CSV column labels.
 */
protected int _direction;
protected boolean _showPercentOfRoot = true;
protected boolean _showShortNames = true;
/**
 * Tree depth applied by setDepth; the default of 3 expands the root and its children.
 */
protected int _currentDepth = 3;

protected JMenuItem _closeMenuItem;
protected JMenu _fileMenu;
protected JMenu _showMenu;
protected JMenu _showSlicesMenu;
protected JMenu _showThreadMenu;
protected JMenu _treeMenu;
protected JMenu _setDepthMenu;
protected JMenuItem _showSelectedMenuItem;
protected JMenuItem _chooseColumnAttributes;
protected JMenuItem _chooseColumnSlices;
protected JCheckBoxMenuItem _showSelectedAutoMenuItem;
protected JCheckBoxMenuItem _showShortNamesMenuItem;
protected JCheckBoxMenuItem _showPercentOfRootMenuItem;
protected JRadioButtonMenuItem _showCallees;
protected JRadioButtonMenuItem _showCallers;
protected JRadioButtonMenuItem _groupByMethod;
protected JRadioButtonMenuItem _groupByClass;
protected JRadioButtonMenuItem _groupBySlice;
protected JMenuItem _sortByElapsedTime;
protected JMenuItem _sortByName;

protected JTreeTable _treeTable;
protected DataTreeNode _root;
protected JScrollPane _scrollingPane;
protected JScrollBar _zoomControl;
protected int _lastZoomPosition;

/**
 * True while the view itself rewrites the table selection or the model data, so valueChanged does
 * not push those changes to the global selection and treeStructureChanged does not recurse.
 */
protected boolean _refreshingSelection = false;

/**
 * Labels of the menu items; actionPerformed dispatches several items by comparing their text to
 * these strings, so a label change also changes dispatch.
 */
protected static final String CLOSE = "Close";
protected static final String SHOW = "Start with";
protected static final String SHOW_SLICES = "Start with all elements in slice";
protected static final String TREE = "Tree";
protected static final String THREADS = "Start with thread";
protected static final String SELECTED = "Start with current selection";
protected static final String SELECTED_AUTO =
	"Auto update when selection changes";
protected static final String SHOW_PERCENT_OF_ROOT = "Measure percent from root";
protected static final String SHOW_SHORT_NAMES = "Show short names of methods";
protected static final String EXPORT = "Export to file...";
protected static final String SHOW_CALLEES = "Show callees";
protected static final String SHOW_CALLERS = "Show callers";
protected static final String GROUP_BY_METHOD = "Group by method";
protected static final String GROUP_BY_CLASS = "Group by class";
protected static final String GROUP_BY_SLICE = "Group by slice";
protected static final String SORT_BY_NAME = "Sort by name";
protected static final String SORT_BY_CONTRIBUTION = "Sort by cumulative time contribution";
protected static final String SET_DEPTH = "Expand / collapse to depth";

public
CallTreeView (Workspace workspace, CallTreeTransformation transformation) {
	super (workspace);
	
	super.createGUI();
	getJFrame().setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

	Container contentPane = getJFrame().getContentPane();
	contentPane.setLayout (
		new BoxLayout (contentPane, BoxLayout.Y_AXIS));

	// Must be set before the DataTree is built, because it is passed to the constructor as the
	// initial sort column.
	_sortColumn = CONTRIBUTION_COLUMN;
	
	_model =
		new DataTree (
			workspace,
			InvocationGroupDataAdapter.type(),
			_sortColumn,
			false);
		
	// Column descriptions must exist before any data set reaches the model.
	setupModelColumns();

	// Loads the current global selection as invocations; _treeTable is still null here, so
	// setDepth and refreshSelection return early.
	setDataSetFromSelection (null);

	// Without a transformation to copy, the view starts grouped by method and showing callees.
	if (transformation == null) {
		_discriminantType = CallTreeTransformation.METHOD;
		_direction = CallTreeTransformation.CALLEES;
	} else {
		_discriminantType = transformation.discriminantType();
		_direction = transformation.direction();
	}

	// Installs the transformation and computes the tree before the JTreeTable is built on the
	// model.
	updateTransformation();

	_treeTable = new JTreeTable (_model);

	_treeTable.setFont (Torrerio.getMediumFont());			// normal text
	_treeTable.getTree().setFont (Torrerio.getMediumFont());		// tree text

	// adjust row height to match the font size
	int fontSize = _treeTable.getFont().getSize();
	// Takes the larger of the default height and the font size, so rows never shrink; for example,
	// a default of 16 and a 12-point font keep 16.
	_treeTable.setRowHeight (
		Math.max (
			_treeTable.getRowHeight(),
			fontSize));

	int treeRowHeight = _treeTable.getTree().getRowHeight();
	_treeTable.getTree().setRowHeight (
		Math.max (
			treeRowHeight,
			fontSize));

	_treeTable.setIntercellSpacing (
		new Dimension (5, 0));
		
	_treeTable.setRowSelectionAllowed (true);
	_treeTable.setGridColor (new Color (240, 240, 240));
	_treeTable.setShowVerticalLines (true);
	_treeTable.setShowHorizontalLines (false);
	_treeTable.setSelectionBackground (Color.yellow);
	_treeTable.setSelectionForeground (Color.black);
	_treeTable.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));

	// Needs the built JTreeTable, because it edits that table's column model.
	setupViewColumns();

	// Listeners are attached only after the initial load, so building the first tree does not
	// overwrite the global selection.
	_refreshingSelection = false;
	_treeTable.getSelectionModel().addListSelectionListener (this);
	_model.addTreeModelListener (this);
	_treeTable.addMouseListener (this);

	_scrollingPane = new JScrollPane (_treeTable);
	contentPane.add (_scrollingPane);
	// Auto-resize is off so the preferred widths from setupViewColumns hold, with horizontal
	// scrolling when needed.
	_treeTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
	_scrollingPane.setVerticalScrollBarPolicy (
    	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

	createFileMenu();
	createShowMenu();
	createTreeMenu();

	JMenuBar menuBar = getJFrame().getJMenuBar();
	menuBar.add (_fileMenu);
	menuBar.add (_showMenu);
	menuBar.add (_treeMenu);
	addSelectedMenu();
	addHelpMenu();

	// Both registrations are undone in shutdown.
	WorkspaceChangeEvent.register (this);
	SelectionEvent.register (this);

	// Replaces the title that updateName already set during the initial load, as a prompt when
	// nothing is selected.
	if (Torrerio.selectionModel().isEmpty()) {
		setName ("Call Tree: \"Start with\" a thread or a selection from another view");
	} 

	// Called again now that the tree exists; the earlier calls returned before doing anything.
	setDepth (_currentDepth);
    _treeTable.setPreferredScrollableViewportSize (
    	new Dimension (550, 320));

    getJFrame().pack();
	setWindowLocation();
	getJFrame().setVisible (true);
}
/**
 * Some items are matched by label text and others by object identity. Anything unmatched, and any
 * source that is not a button, goes to the superclass.
 */
public void
actionPerformed (ActionEvent event) {
	Object source = event.getSource();
	
	if (source instanceof AbstractButton) {
		String text = ((AbstractButton)event.getSource()).getText();
	
		if (text.equals (CLOSE))
			shutdown();
		else if (text.equals (EXPORT))
			openExportDialog();
		else if (text.equals (SELECTED))
			setDataSetFromSelection (null);  
		else if (text.equals(SELECTED_AUTO)) {
	
			// The checkbox state has already toggled when the action fires; turning auto update on
			// reloads from the current selection at once.
			setAutoUpdateToSelection (_showSelectedAutoMenuItem.getState());
	
			if (autoUpdateToSelection())
				setDataSetFromSelection(null);
		} else if (source == _sortByName)
			setSorting (CallTreeView.NAME_COLUMN);
		else if (source == _sortByElapsedTime)
			setSorting (CallTreeView.CONTRIBUTION_COLUMN);
		else if (source == _showShortNamesMenuItem)
			setShowShortNames (_showShortNamesMenuItem.getState());
		else if (source == _showPercentOfRootMenuItem)
			setShowPercentOfRoot (_showPercentOfRootMenuItem.getState());
		else if (text.equals("Help"))
			Torrerio.popupBrowser ("refman/calltree.htm");
		else
			super.actionPerformed (event);
	} else super.actionPerformed (event);
}
/**
 * Each slice item gets two listeners: an adapter bound to the slice, and this view, whose
 * actionPerformed passes unmatched labels to the superclass.
 */
private void
addSliceToShowSlicesMenu (Slice slice) {
	JMenuItem slicesItem = new JMenuItem (slice.name());

	slicesItem.setIcon (
		ColorIcon.createColorIcon (workspace().color (slice), slicesItem));

	_showSlicesMenu.add (slicesItem);
	slicesItem.addActionListener (
		new SourceSliceSelectedAdapter (this, slice));
	slicesItem.addActionListener (this);
}
/**
 * Export and Close are dispatched in actionPerformed by their labels.
 */
protected void
createFileMenu() {
	_fileMenu = new JMenu ("File");
	JMenuItem item = new JMenuItem (EXPORT);
	_fileMenu.add (item);
	item.addActionListener (this);

	_fileMenu.addSeparator();
	_closeMenuItem = new JMenuItem (CLOSE);
	_fileMenu.add (_closeMenuItem);
	_closeMenuItem.addActionListener (this);
	updateFileMenu();
}
/**
 * updateShowMenu creates the menu when it is null, so one method both builds and rebuilds it.
 */
public void
createShowMenu() {
	updateShowMenu();
}
public void
createTreeMenu() {
	updateTreeMenu();
}
/**
 * Writes the rows the JTree currently shows, one per line. Each line holds the full name of every
 * node on the row's path, then the three metric columns. With a maximum path length of 3, a row at
 * path length 2 becomes A,B,,x,y,z: the padding loop adds one empty field, so the metrics line up
 * under the header.
 */
public void
exportCSVFile (String fileName) {
	CSVPrintWriter outputWriter = null;
	// Percent values are fractions, so they are multiplied by 100 and printed with one decimal in
	// the default locale; 0.1234 becomes 12.3%.
	NumberFormat normalFormatter = NumberFormat.getInstance();
	normalFormatter.setMaximumFractionDigits (1);
	normalFormatter.setMinimumFractionDigits (1);

	try {
		outputWriter = new CSVPrintWriter(
			new BufferedWriter(new FileWriter(fileName)));
		final JTree tree = _treeTable.getTree();
		final TreeTableModelAdapter tableModel =
			(TreeTableModelAdapter)_treeTable.getModel();
		// getRowCount counts only visible rows, so collapsed subtrees are not exported.
		final int numRows = tree.getRowCount();

		// first pass: compute max depth
		int rowDepth;
		// The first pass finds the longest path, so every line can be padded to the same number of
		// name columns.
		int maxDepth = 0;
		TreePath path;
		
		for (int i = 0; i < numRows; i++) {
			path = tree.getPathForRow (i);
			rowDepth = path.getPathCount();
			
			if (rowDepth > maxDepth)
				maxDepth = rowDepth;
		}
		// header line
		outputWriter.printField ("root");
		// The header has one root column plus one callees or callers column for each deeper level,
		// followed by the short-form metric headers.
		for (int index = 1; index < maxDepth; ++index)
			if (_direction == CallTreeTransformation.CALLEES) {
				outputWriter.printSeparator();
				outputWriter.printField ("callees");
			} else {
				outputWriter.printSeparator();
				outputWriter.printField ("callers");
			}
		outputWriter.printSeparator();
		outputWriter.printField (getHeaderText (PERCENT_CONTRIBUTION_COLUMN, false));
		outputWriter.printSeparator();
		outputWriter.printField (getHeaderText (CONTRIBUTION_COLUMN, false));
		outputWriter.printSeparator();
		outputWriter.printField (getHeaderText (NUM_CALLS_COLUMN, false));
		outputWriter.println();

		// second pass: write out data lines
		for (int i = 0; i < numRows; i++) {
			path = tree.getPathForRow (i);
			rowDepth = path.getPathCount();
			for (int depth = 0; depth < rowDepth; ++depth) {
				DataTreeNode pathNode =
					(DataTreeNode)path.getPathComponent (depth);
				if (depth != 0)
					outputWriter.printSeparator();
	
				outputWriter.printField (
					((InvocationGroup)pathNode.getData()).fullname());
			}
			for (int index = rowDepth; index < maxDepth; ++index)
				outputWriter.printSeparator();
				
			for (int column = PERCENT_CONTRIBUTION_COLUMN;
					column <= NUM_CALLS_COLUMN; column++) {
				Object value = tableModel.getValueAt (i, column);

				// In setupModelColumns only the percent column is flagged as percent-of-total, so
				// the Double cast is reached only for that column.
				if (_model.getColumnDescription(column).percentOfTotal()) {
					outputWriter.printSeparator();
					outputWriter.printField (
						normalFormatter.format (((Double)value).doubleValue() * 100.0) +
						"%");
				} else {
					outputWriter.printSeparator();
					outputWriter.printField (value.toString());
				}
			}
			outputWriter.println();
		}
	} catch (IOException e) {
		System.err.println (e);
		JOptionPane.showMessageDialog (
			getJFrame(),
			"Could not export to " + fileName + ": " + e.getMessage(),
			"Export",
			JOptionPane.ERROR_MESSAGE);
	}
	if (outputWriter != null)
		outputWriter.close();
}
public int
getDirection() {
	return _direction;
}
/**
 * Returns an empty string for the THIS and NAME columns and for any direction other than the two
 * handled. In callers mode the percent header depends on the percent-of-root toggle.
 */
public String
getHeaderText (int column, boolean longForm) {
	String result = "";
		
	switch (_direction) {
		case CallTreeTransformation.CALLEES : {
			switch (column) {
    			case CallTreeView.PERCENT_CONTRIBUTION_COLUMN :
			        result = (longForm ?
    			        "cumulative time contribution %" :
        			    "contribution %");
					break;
    			case CallTreeView.CONTRIBUTION_COLUMN :
        			result = (longForm ?
        			    "cumulative time contribution" :
            			"contribution");
					break;
				case CallTreeView.NUM_CALLS_COLUMN :
					result = (longForm ?
						"number of calls" : 
						"number of calls");
					break;
			}
			break;
		}
		case CallTreeTransformation.CALLERS : {
			switch (column) {
    			case CallTreeView.PERCENT_CONTRIBUTION_COLUMN :
			        if (_showPercentOfRoot)
			        	result = (longForm ?
			        		"percentage of cumulative time in root invocations " +
			        		"due to this calling path" :
			        		"% of root time");
    				else
    			    	result = (longForm ?
    			    		"percentage of cumulative time in parent invocations " +
    			    		"due to this calling path" :
    			    		"% parent time");
    				break;
    			case CallTreeView.CONTRIBUTION_COLUMN :
    				result = (longForm ?
    					"cumulative time in root invocations " +
    					"due to this calling path" :
    					"time in root");
					break;
        		case CallTreeView.NUM_CALLS_COLUMN :
        			result = (longForm ?
        				"number of root invocations " +
        				"due to this calling path" :
        				"# of root calls");
       				break;
    		}
    		break;
    	}
	}
	return result;
}
/**
 * The work is deferred to the Swing event thread. It either reloads the data from the selection
 * (auto update) or only re-highlights rows. updateSelectedMenu runs right away on the calling
 * thread, before the deferred work.
 */
public void
handle (final SelectionEvent event) {
	SwingUtilities.invokeLater(
		new Runnable() {
			public void run() {
				if (autoUpdateToSelection())
					setDataSetFromSelection(null);
				else
					refreshSelection();
			}
		});
	updateSelectedMenu();
}
/**
 * A rename only retitles the window. Any other change rebuilds the tree and the Show menu, whose
 * slice list comes from the workspace.
 */
public void
handle (WorkspaceChangeEvent event) {
	if (event.action() == WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE)
		titleChanged();
	else {
		updateTreeData();
		updateShowMenu();
		updateSelectedMenu();
		_scrollingPane.revalidate();
	}
}
/**
 * Reacts only to the application-wide selection model and, below, only to this view's own
 * workspace.
 */
public boolean
interestedIn (SelectionEvent event) {
	return event.model() == Torrerio.selectionModel();
}
public boolean
interestedIn (WorkspaceChangeEvent event) {
	return event.workspace() == workspace();
}
/**
 * Radio items fire item events on deselection as well as on selection, so this can run more than
 * once per switch. It decides from which button reports selected rather than from the event
 * itself.
 */
public void
itemStateChanged (ItemEvent event) {
	Object source = event.getSource();

	if (source == _showCallees || source == _showCallers)
		if (_showCallees.isSelected())
			setDirection (CallTreeTransformation.CALLEES);
		else
			setDirection (CallTreeTransformation.CALLERS);
	else if (source == _groupByMethod ||
			 source == _groupByClass ||
			 source == _groupBySlice)
		if (_groupByMethod.isSelected())
			setDiscriminantType (CallTreeTransformation.METHOD);
		else if (_groupByClass.isSelected())
			setDiscriminantType (CallTreeTransformation.CLASS);
		else if (_groupBySlice.isSelected())
			setDiscriminantType (CallTreeTransformation.SLICE);
}
/**
 * Exposed as a DefaultTreeModel so updateVisual can call nodeChanged on it.
 */
public DefaultTreeModel
model() {
	return _model;
}
/**
 * Header clicks are ignored. A right click moves the selection to the row under the pointer unless
 * that row is already selected, which keeps a multi-row selection. It then opens a popup with the
 * selected-items menu and the live configuration entries. rowAtPoint gives -1 below the last row,
 * and the selection is left as it is.
 */
public void
mouseClicked (MouseEvent event) {
	if (event.getComponent() == _treeTable.getTableHeader())
		{}
	else if (event.isMetaDown()) {		// right button
		int row = _treeTable.rowAtPoint (event.getPoint());
		
		if (row != -1) {
			if (!_treeTable.isRowSelected (row))	//move selection
				_treeTable.setRowSelectionInterval (row, row);
		}
		JPopupMenu popup = new JPopupMenu();
		buildSelectedMenu (popup);
		LiveConfiguration.buildMenu (
			new SwingMenuFactory(),
			workspace(),
			popup);
		popup.show (
			_treeTable,
			event.getX(), event.getY());
	}
}
public void
mouseEntered (MouseEvent event) {
}
public void
mouseExited (MouseEvent event) {
}
public void
mousePressed (MouseEvent event) {
}
public void
mouseReleased (MouseEvent event) {
}
/**
 * A null file name means the dialog was cancelled.
 */
protected void
openExportDialog() {
	String fileName = 
		ExportDialog.openExportDialog(
			"Export to a text file (comma-separated value format)",
			getFrame(),
			"CallTree.csv");
	
	if (fileName != null)
		exportCSVFile (fileName);
}
/**
 * Clears the table selection, then selects each visible row whose group represents at least one
 * invocation in the global selection. The inner loop stops at the first match. The flag and the
 * adjusting mode keep valueChanged from echoing these changes back.
 */
public synchronized void
refreshSelection() {
	if (_treeTable == null) {
		return;
	}
	_refreshingSelection = true;

	ListSelectionModel treeSelectionModel =
		_treeTable.getSelectionModel();

	SelectionModel globalSelectionModel = Torrerio.selectionModel();

	treeSelectionModel.clearSelection();

	treeSelectionModel.setValueIsAdjusting (true);
	for (int row = 0; row < _treeTable.getRowCount(); row++)
		for (Enumeration e = 
			((InvocationGroup)_treeTable.getValueAt (row, 0)).invocationsRepresentedByGroup();
				e.hasMoreElements();)
				
			if (globalSelectionModel.contains ((StdInvocation)e.nextElement())) {
				treeSelectionModel.addSelectionInterval (row, row);
				break;
			}
		
	treeSelectionModel.setValueIsAdjusting (false);
	_refreshingSelection = false;
}
public void
setDataSet (DataSet dataSet) {
	_dataSet = dataSet;
	updateTreeData();
}
/**
 * Converts the global selection into invocations against the workspace base. If the query fails,
 * the error is printed, the previous data set stays, and the Show menu is still rebuilt.
 */
public void
setDataSetFromSelection (Transformation transformation) {
	_sourceSlice = null;
	try {
		setDataSet (
			Torrerio.selectionModel().castOrTransform (
				_workspace.base(), InvocationDataAdapter.type(), transformation));
	} catch (QueryEvaluationException e) {
		System.err.println (e);
	}
	updateShowMenu();
}
/**
 * Shows every invocation in the slice.
 */
public void
setDataSetFromSlice (Slice slice) {
	_sourceSlice = slice;
	setDataSet (slice.evaluate (InvocationDataAdapter.type().all()));
}
/**
 * Stores the depth even before the table exists, so a later call can apply it. Path counts start
 * at 1 for the root. A row is expanded while its path count is below the target and collapsed when
 * above it. Rows under 1% contribution (0.01) get a target of 1, so they stay collapsed.
 * getRowCount is read on every pass, so rows revealed by an expansion are visited too.
 */
public void
setDepth (int depth) {
	_currentDepth = depth;

	if (_treeTable == null)
		return;
	
	JTree tree = _treeTable.getTree();
	TreePath path;
	DataTreeNode groupNode;
	int rowDepth;
	int desiredDepth;

	for (int index = 0; index < tree.getRowCount(); index++) {
		path = tree.getPathForRow (index);
		rowDepth = path.getPathCount();
		groupNode = (DataTreeNode)path.getLastPathComponent();

		// This value depends on the percent-of-root setting, so toggling that setting can change
		// which rows count as small.
		if (((Number)
			_model.getValueAt (groupNode, PERCENT_CONTRIBUTION_COLUMN)).doubleValue() >= 0.01d)
			desiredDepth = _currentDepth;
		else
			desiredDepth = 1;
			
		if (rowDepth < desiredDepth)
			tree.expandRow (index);
		else if (rowDepth > desiredDepth) {
			for (int removeIndex = 0;
				removeIndex < rowDepth - desiredDepth;
				removeIndex++)
				tree.collapseRow (index);
		}
	}
}
/**
 * Both setters rebuild the transformation, which recomputes the whole tree.
 */
protected void
setDirection (int direction) {
	_direction = direction;
	updateTransformation();
}
protected void
setDiscriminantType (int discriminantType) {
	_discriminantType = discriminantType;
	updateTransformation();
}
/**
 * reload resets the JTree's expansion, so the depth is reapplied afterwards.
 */
protected void
setShowPercentOfRoot (boolean showIt) {
	_showPercentOfRoot = showIt;
	_model.getColumnDescription (PERCENT_CONTRIBUTION_COLUMN).setPercentOfRoot (showIt);
	_model.reload();
	setDepth (_currentDepth);
}
/**
 * Switches the name column between short and full names; updateVisual then marks the visible nodes
 * changed so their labels repaint.
 */
protected void
setShowShortNames (boolean showIt) {
	_showShortNames = showIt;
	_model.setColumnAttribute (NAME_COLUMN,
		showIt ?
			InvocationGroupDataAdapter.NAME :
			InvocationGroupDataAdapter.FULLNAME);
	updateVisual();
}
/**
 * Numeric columns sort descending, so the largest contribution comes first; name sorts ascending.
 * The depth is reapplied after re-sorting.
 */
public void
setSorting (int column) {
	boolean ascending = true;;

	if (_model.isColumnNumeric (column))
		ascending = false;
		
	_model.sortByColumn (column, ascending);
	setDepth (_currentDepth);
}
/**
 * Both contribution columns read the same attribute. The first differs only in being flagged as a
 * percentage, relative to the root or to the parent according to _showPercentOfRoot.
 */
protected void
setupModelColumns() {
	Vector descriptions = new Vector (NUMCOLUMNS);
	InvocationGroupDataAdapter element = InvocationGroupDataAdapter.type();
	Slice rootSlice = workspace().base();
	
	descriptions.addElement (
		new DataTableColumnDescription (
			element, InvocationGroupDataAdapter.THIS, rootSlice, 
			false, false, false));
			
	descriptions.addElement (
		new DataTableColumnDescription (
			element, (_showShortNames ?
				InvocationGroupDataAdapter.NAME :
				InvocationGroupDataAdapter.FULLNAME),
			rootSlice,
			false,
			false,
			false));
			
	descriptions.addElement (
		new DataTableColumnDescription (
			element, InvocationGroupDataAdapter.CONTRIBUTION /* cumulative time */, rootSlice,
			false, true /* percent */, _showPercentOfRoot));
			
	descriptions.addElement (
		new DataTableColumnDescription (
			element, InvocationGroupDataAdapter.CONTRIBUTION /* cumulative time */, rootSlice,
			false, false, false));

	descriptions.addElement (
		new DataTableColumnDescription (
			element, InvocationGroupDataAdapter.NUMCALLS, rootSlice,
			false, false, false));

	_model.setColumnDescriptions (descriptions);
}
/**
 * Removes the name column from the table's view only; the model keeps it. The tree column gets 260
 * pixels, the others 90 and the view's table renderer.
 */
protected void
setupViewColumns() {
	_treeTable.getColumnModel().removeColumn (
		_treeTable.getColumnModel().getColumn (NAME_COLUMN));
	
	JTree tree = _treeTable.getTree();
	tree.setRootVisible (true);
	tree.setCellRenderer (
		new CallTreeViewTreeCellRenderer (this));

	TableColumnModel tableModel = _treeTable.getColumnModel();
	int columnCount = tableModel.getColumnCount();
	TableColumn tableColumn;
	
	for (int index = 0; index < columnCount; index++) {
		tableColumn = tableModel.getColumn (index);
		tableColumn.setHeaderRenderer (new CallTreeViewHeaderCellRenderer (this));

		if (_model.getColumnClass (index) == TreeTableModel.class)
			tableColumn.setPreferredWidth (260);
		else {
			tableColumn.setCellRenderer (new CallTreeViewTableCellRenderer (this));
			tableColumn.setPreferredWidth (90);
		}
	}
}
public boolean
showPercentOfRoot() {
	return _showPercentOfRoot;
}
public boolean
showPercentOfTotal (int column) {
	return _model.getColumnDescription (column).percentOfTotal();
}
public boolean
showShortNames() {
	return _showShortNames;
}
/**
 * Unregisters from both event sources before the superclass shuts down.
 */
public void
shutdown() {
	WorkspaceChangeEvent.unregister (this);
	SelectionEvent.unregister (this);
	super.shutdown();
}
/**
 * Fetches the tree model component by class name to get the thread's root invocation. With no
 * root, it shows a data set holding an InvocationGroup built from null data.
 */
public void
startFromThread (JThread thread) {
	_sourceSlice = null;

	DataSet dataSet;
	StdInvocation rootInvocation =
		(StdInvocation)((TreeModel)Torrerio.getComponent (
			"torrerio.models.TreeModel")).root (thread);

	_sourceSlice = null;
	
	if (rootInvocation != null)
		dataSet = new DataSet (rootInvocation);
	else
		dataSet = new DataSet (
			new InvocationGroup ((Data)null));
	setDataSet (dataSet);
}
public void
treeNodesChanged (TreeModelEvent e) {
}
public void
treeNodesInserted (TreeModelEvent e) {
}
public void
treeNodesRemoved (TreeModelEvent e) {
}
/**
 * Structure changes (reloads, re-sorts, new data) invalidate the row indexes, so the highlight is
 * recomputed unless this view is already doing that.
 */
public void
treeStructureChanged (TreeModelEvent e) {
	if (!_refreshingSelection)		// Uh-oh, a cascade!
		refreshSelection();
	_treeTable.repaint();
}
protected void
updateFileMenu() {
}
/**
 * Uses "from" for callees and "to" for callers; a full name over 96 characters falls back to the
 * short name, e.g. "Call Tree: Calls from Foo.bar(): 12 occurrences".
 */
public void
updateName() {
	String direction =
		(_direction == CallTreeTransformation.CALLEES ? "from" : "to");
	InvocationGroup rootGroup =
		(InvocationGroup)((DataTreeNode)_model.getRoot()).getData();

	if (rootGroup.numInvocations() > 0) {
		String name = rootGroup.fullname();
		if (name.length() > 96)
			name = rootGroup.name();
		
		setName ("Call Tree: Calls " + direction + " " + name + ": " +
			rootGroup.numInvocations() + " " +
			"occurrences");
	} else
		setName ("Call Tree: No Invocations");
}
protected void
updateSelectedMenu() {
	super.updateSelectedMenu();
}
/**
 * Keeps the same JMenu objects but rebuilds their contents each time: one radio item per thread,
 * the selection items, and the base slice followed by each workspace subset. The auto-update
 * checkbox is recreated with the current setting.
 */
protected void
updateShowMenu() {
	if (_showMenu == null)
		_showMenu = new JMenu (SHOW);
	else
		_showMenu.removeAll();	

	if (_showThreadMenu == null)
		_showThreadMenu = new JMenu (THREADS);
	else
		_showThreadMenu.removeAll();

	Enumeration threads = JThread.all();
	final ButtonGroup threadButtonGroup = new ButtonGroup();

	while (threads.hasMoreElements()) {
		final JThread thread = (JThread)threads.nextElement();
		JRadioButtonMenuItem threadItem =
			new JRadioButtonMenuItem (thread.toString());
			
		threadButtonGroup.add (threadItem);
		threadItem.addActionListener (
			new ActionListener() {
				public void actionPerformed (ActionEvent event) {
					startFromThread (thread);
				}
			});
		_showThreadMenu.add (threadItem);
	}
	_showMenu.add (_showThreadMenu);
	_showMenu.add (new JSeparator());
	
	_showSelectedMenuItem = new JMenuItem (SELECTED);
	_showMenu.add (_showSelectedMenuItem);
	_showSelectedMenuItem.addActionListener (this);

	_showSelectedAutoMenuItem = new JCheckBoxMenuItem (SELECTED_AUTO, autoUpdateToSelection());
	_showMenu.add (_showSelectedAutoMenuItem);
	_showSelectedAutoMenuItem.addActionListener (this);
	
	_showMenu.add (new JSeparator());

	_showSlicesMenu = new JMenu (SHOW_SLICES);
	_showMenu.add (_showSlicesMenu);
	addSliceToShowSlicesMenu (workspace().base());

	for (int index = 0; index < workspace().numSubsets(); index++)
		addSliceToShowSlicesMenu (workspace().subset (index));
}
/**
 * The transformation gets an empty name string.
 */
public void
updateTransformation() {
	_transformation = 
		new CallTreeTransformation (
			"", _direction, _discriminantType, workspace());
	
	_model.setTransformation (_transformation);
	updateTreeData();
}
/**
 * The flag stays set while the model swaps data, so rows rebuilt in the table are not pushed to
 * the global selection; refreshSelection then re-highlights rows from the global selection.
 */
public void
updateTreeData() {
	_refreshingSelection = true;
	if (_dataSet != null)
		_model.setDataSet (_dataSet);
	updateName();
	setDepth (_currentDepth);

	if (_treeTable != null)
		_treeTable.repaint();

	_refreshingSelection = false;
	refreshSelection();
}
/**
 * Rebuilt on each call; the direction, toggle and grouping items start in the states held by the
 * fields.
 */
protected void
updateTreeMenu() {
	if (_treeMenu == null)
		_treeMenu = new JMenu (TREE);
	else
		_treeMenu.removeAll();

	ButtonGroup group = new ButtonGroup();
	
	_showCallees = new JRadioButtonMenuItem (SHOW_CALLEES, _direction == CallTreeTransformation.CALLEES);
	_showCallees.addItemListener (this);
	group.add (_showCallees);
	_treeMenu.add (_showCallees);
	
	_showCallers = new JRadioButtonMenuItem (SHOW_CALLERS, _direction == CallTreeTransformation.CALLERS);
	_showCallers.addItemListener (this);
	group.add (_showCallers);
	_treeMenu.add (_showCallers);
	
	_treeMenu.add (new JSeparator());
	_showPercentOfRootMenuItem = new JCheckBoxMenuItem (SHOW_PERCENT_OF_ROOT, _showPercentOfRoot);
	_showPercentOfRootMenuItem.addActionListener (this);
	_treeMenu.add (_showPercentOfRootMenuItem);

	_showShortNamesMenuItem = new JCheckBoxMenuItem (SHOW_SHORT_NAMES, _showShortNames);
	_showShortNamesMenuItem.addActionListener (this);
	_treeMenu.add (_showShortNamesMenuItem);
	
	_treeMenu.add (new JSeparator());
	_setDepthMenu = new JMenu (SET_DEPTH);
	ButtonGroup depthMenuGroup = new ButtonGroup();

	// Depths 1 to 10 step by one, then by five: index 11 gives 15 and index 24 gives (24 - 10) * 5
	// + 10 = 80.
	for (int depthIndex = 1; depthIndex <= 24; depthIndex++) {
		int depth = depthIndex;
		if (depthIndex > 10)
			depth = ((depthIndex - 10) * 5) + 10;	// nonlinear above 10
		JMenuItem menuItem =
			new JCheckBoxMenuItem (
				new Integer (depth).toString(),
				depth == _currentDepth);
		_setDepthMenu.add (menuItem);
		depthMenuGroup.add (menuItem);
		// The listener parses the item's label back to a number, so labels must stay plain
		// integers.
		menuItem.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent event) {
				setDepth (new Integer (((JMenuItem)event.getSource()).getText()).intValue());
			}
		});
	}
	_treeMenu.add (_setDepthMenu);
	
	_treeMenu.add (new JSeparator());
	
	ButtonGroup discriminantGroup = new ButtonGroup();
	_groupByMethod = new JRadioButtonMenuItem (GROUP_BY_METHOD, _discriminantType == CallTreeTransformation.METHOD);
	_groupByMethod.addItemListener (this);
	discriminantGroup.add (_groupByMethod);
	_treeMenu.add (_groupByMethod);
	_groupByClass = new JRadioButtonMenuItem (GROUP_BY_CLASS, _discriminantType == CallTreeTransformation.CLASS);
	_groupByClass.addItemListener (this);
	discriminantGroup.add (_groupByClass);
	_treeMenu.add (_groupByClass);
	_groupBySlice = new JRadioButtonMenuItem (GROUP_BY_SLICE, _discriminantType == CallTreeTransformation.SLICE);
	_groupBySlice.addItemListener (this);
	discriminantGroup.add (_groupBySlice);
	_treeMenu.add (_groupBySlice);
	
	_treeMenu.add (new JSeparator());
	_sortByName = new JMenuItem (SORT_BY_NAME);
	_treeMenu.add (_sortByName);
	_sortByName.addActionListener (this);
	_sortByElapsedTime = new JMenuItem (SORT_BY_CONTRIBUTION);
	_treeMenu.add (_sortByElapsedTime);
	_sortByElapsedTime.addActionListener (this);
}
/**
 * Marks every visible node changed so the tree re-renders its labels.
 */
public void
updateVisual() {
	JTree tree = _treeTable.getTree();
	DataTreeNode groupNode;
	TreePath path;
	
	for (int index = 0; index < tree.getRowCount(); index++) {
		path = tree.getPathForRow (index);
		groupNode = (DataTreeNode)path.getLastPathComponent();
		model().nodeChanged (groupNode);
	}
	_treeTable.repaint();
}
/**
 * Skips events caused by the view itself and intermediate adjusting events. It maps selected rows
 * to their InvocationGroup data and expands them into their invocations against the workspace
 * base. The result becomes the global selection; an empty table selection clears it with a null.
 */
public void
valueChanged (ListSelectionEvent event) {
	if (_refreshingSelection || event.getValueIsAdjusting())
		return;
		
	int [] selectedRows = _treeTable.getSelectedRows();
	Vector selectedGroups = new Vector();

	for (int index = 0; index < selectedRows.length; index++)
		selectedGroups.addElement (
			((DataTreeNode)((TreeTableModelAdapter)_treeTable.getModel())
				.nodeForRow (selectedRows[index])).getData());

	if (selectedGroups.size() > 0) {
		DataSet selectedGroupsDataSet = 
			new DataSet (
				InvocationGroupDataAdapter.type(),
				selectedGroups);
		DataSet invocations =
			new InvocationsRepresentedByGroupTransformation().transform (
				selectedGroupsDataSet, workspace().base());
		Torrerio.selectionModel().setSelection (invocations);
	} else
		Torrerio.selectionModel().setSelection ((Data)null);
}
}
