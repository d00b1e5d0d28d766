/*
 * Shows a hidden window whose left tree lists each adapter of the workspace schema, with one child
 * per column that is not of type DataSet, and whose right panel shows the values editor of the
 * selected column. valueChanged records the current adapter and the column index (-1 when nothing
 * or an adapter node is chosen), swaps that editor into the panel, and then refreshes the buttons
 * and Edit menu items. The three buttons work on the selected ValuesEditor. Get Values fills a
 * list editor, and the two slice buttons apply the editor's edits and ask the workspace for one
 * subset, or for one subset per value. Close, Select All and Clear Selection are passed to the
 * superclass.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.Slice;
import torrerio.ui.SwingView;
import torrerio.ui.Workspace;

/**
 * CLASSIFICATION EDITOR WIDGET
 * ----------------------------
 *
 * Syntax:  new ClassificationEditor(workspace)
 *
 * Creates a hidden editor whose tree lists the attributes of the
 * schema's adapters.
 *
 */

public class ClassificationEditor extends SwingView implements ActionListener, ChangeListener, TreeSelectionListener {

	protected JTree					_tree;
	protected DefaultTreeModel		_treeModel;
	protected DefaultMutableTreeNode	_treeRoot;
	/**
	 * Last node selected in the tree; it keeps its old value when the selection is cleared.
	 */
	protected DefaultMutableTreeNode	_currentSelection;

	protected DataAdapter			_currentAdapter;
	/**
	 * Column index of the selected ValuesEditor, or -1 when none is selected; this value alone
	 * decides whether the slice buttons and Edit items are enabled.
	 */
	protected int					_currentAttribute;

	protected JPanel				_classificationPanel;
	protected JMenu				_classificationMenu;
	protected JMenu				_editMenu;
	protected JMenuItem			_closeMenuItem;
	protected JMenuItem			_selectAllMenuItem;
	protected JMenuItem			_clearSelectionMenuItem;
	protected JButton				_getValues;
	protected JButton				_createOneSlice;
	protected JButton				_createManySlices;

	static final String CLASSIFICATION_EDITOR = "Classification Editor";
	static final String CLASSIFICATION = "Classification";
	static final String EDIT = "Edit";
	static final String SELECT_ALL = "Select All";
	static final String CLEAR_SELECTION = "Clear Selection";
	static final String GET_VALUES = "Get Values";
	static final String CREATE_ONE_SLICE = "New Slice From Selected Values";
	static final String CREATE_MANY_SLICES = "New Slice For Each Selected Value";
	static final String CLOSE = "Close";

/* LIFECYCLE */

public ClassificationEditor(Workspace workspace) {
	super(workspace);
	this.setName(CLASSIFICATION_EDITOR);
	_currentSelection = null;
	_currentAdapter = null;
	// Starting at -1 makes updateButtons and updateEditMenu disable their widgets until a column
	// is picked.
	_currentAttribute = -1;

	super.createGUI();
	this.getJFrame().setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

	Container contentPane = this.getJFrame().getContentPane();
	contentPane.setLayout(new BorderLayout());

	_treeRoot = new DefaultMutableTreeNode("Filters");
	_treeModel = new DefaultTreeModel(_treeRoot);
	_tree = new JTree(_treeModel);
	// With the root hidden and its handles shown, each adapter appears as a top-level node that
	// can be expanded.
	_tree.setRootVisible(false);
	_tree.setShowsRootHandles(true);
	// Single selection means valueChanged only ever deals with one node.
	_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	_tree.setCellRenderer(new ClassificationTreeCellRenderer(this));
	_tree.addTreeSelectionListener(this);
	JScrollPane treeScroll = new JScrollPane(_tree);

	_classificationPanel = new JPanel();
	_classificationPanel.setLayout(new BorderLayout());
	JScrollPane classificationScroll = new JScrollPane(_classificationPanel);

	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, classificationScroll);
	splitPane.setDividerLocation(130);
	splitPane.setDividerSize(1);

	contentPane.add(splitPane, BorderLayout.CENTER);

	JPanel southPanel = new JPanel(new BorderLayout());
	contentPane.add(southPanel, BorderLayout.SOUTH);
	JPanel buttonPanel = new JPanel(new FlowLayout());
	southPanel.add(buttonPanel);
	_getValues = new JButton(GET_VALUES);
	_createOneSlice = new JButton(CREATE_ONE_SLICE);
	_createManySlices = new JButton(CREATE_MANY_SLICES);
	buttonPanel.add(_getValues);
	buttonPanel.add(_createOneSlice);
	buttonPanel.add(_createManySlices);
	_getValues.addActionListener(this);
	_createOneSlice.addActionListener(this);
	_createManySlices.addActionListener(this);
	// Each update call runs after the widgets it touches are created; updateEditMenu reads the
	// Edit menu items, so it only runs after createEditMenu.
	this.updateButtons();

	JMenuBar jMenuBar = this.getJFrame().getJMenuBar();
	this.createClassificationMenu();
	jMenuBar.add(_classificationMenu);
	this.updateClassificationMenu();
	this.createEditMenu();
	jMenuBar.add(_editMenu);
	this.updateEditMenu();
	this.addHelpMenu();

	// The tree is filled from the schema only after the model and the renderer are set up.
	this.initTree();

	this.getJFrame().setSize(600, 300);
	// The window starts hidden, and HIDE_ON_CLOSE keeps this instance usable after the user closes
	// it.
	this.getJFrame().setVisible(false);
}
/* EVENT HANDLING */
public void actionPerformed(ActionEvent e) {
	// The slice buttons are enabled only when _currentAttribute is not -1, and valueChanged sets
	// that only for a ValuesEditor node, so this cast matches the selection.
	if (e.getSource() == _createOneSlice) {
		ValuesEditor editor = (ValuesEditor) _currentSelection.getUserObject();
		// apply runs first so that values() returns the edits that are still pending in the
		// editor.
		editor.apply();
		workspace().addSubsetFromValues(
			editor.adapter(), editor.attribute(), editor.values(), false);
	} else if (e.getSource() == _createManySlices) {
		ValuesEditor editor = (ValuesEditor) _currentSelection.getUserObject();
		editor.apply();
		workspace().addSubsetsFromValues(
			editor.adapter(), editor.attribute(), editor.values());
	} else if (e.getSource() == _getValues) {
		// Get Values is never disabled, so it checks the selection itself and acts only on list
		// editors.
		if (_currentSelection != null && _currentSelection.getUserObject() instanceof ValuesListEditor) {
			((ValuesListEditor) _currentSelection.getUserObject()).populate();
		}
	} else {
		// Close, Select All and Clear Selection have no branch here and are handled by the
		// superclass.
		super.actionPerformed(e);
	}
}

/* BASIC OPERATIONS */

protected void addTypeToTreeModel(DataAdapter adapter) {
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(adapter);
	_treeRoot.add(node);
	for (int i = 0; i < adapter.getColumnCount(); i++) {
		// Columns of type DataSet get no node; for example, an adapter whose column 1 is a DataSet
		// gets children for columns 0 and 2 only.
		if (adapter.getColumnClass(i) != DataSet.class) {
			ValuesEditor classMember = ValuesEditor.create(adapter, i, null);
			node.add(new DefaultMutableTreeNode(classMember));
		}
	}
}

/* HELPERS */

protected void createClassificationMenu() {
	_classificationMenu = new JMenu(CLASSIFICATION);
	_closeMenuItem = new JMenuItem(CLOSE);
	_classificationMenu.add(_closeMenuItem);
	_closeMenuItem.addActionListener(this);
	this.updateClassificationMenu();
}
protected void createEditMenu() {
	_editMenu = new JMenu(EDIT);
	_selectAllMenuItem = new JMenuItem(SELECT_ALL);
	_clearSelectionMenuItem = new JMenuItem(CLEAR_SELECTION);
	_editMenu.add(_selectAllMenuItem);
	_editMenu.add(_clearSelectionMenuItem);
	_selectAllMenuItem.addActionListener(this);
	_clearSelectionMenuItem.addActionListener(this);
	this.updateEditMenu();
}
protected void initTree() {
	Enumeration adapterEnum = this.workspace().schema().adapters();
	while (adapterEnum.hasMoreElements()) {
		this.addTypeToTreeModel((DataAdapter) adapterEnum.nextElement());
	}
	// Nodes were added to the root directly rather than through the model, so reload tells the
	// tree to rebuild itself.
	_treeModel.reload();
}
public void removeSliceFromTreeModel(Slice slice) {
	// Only the top-level children are searched, and the first child matching by identity is
	// removed.
	Enumeration e = _treeRoot.children();
	while (e.hasMoreElements()) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
		if (slice == (Slice) node.getUserObject()) {
			_treeModel.removeNodeFromParent(node);
			return;
		}
	}
}
public void shutdown() {
	super.shutdown();
}
public void stateChanged(ChangeEvent event) {}
protected void updateButtons() {
	boolean flag = _currentAttribute != -1;
	_createOneSlice.setEnabled(flag);
	_createManySlices.setEnabled(flag);
}
protected void updateClassificationMenu() {}
protected void updateEditMenu() {
	boolean flag = _currentAttribute != -1;
	_selectAllMenuItem.setEnabled(flag);
	_clearSelectionMenuItem.setEnabled(flag);
}
public void valueChanged(TreeSelectionEvent event) {
	// The panel is emptied first so that only the new editor, or nothing, is shown; validate and
	// repaint lay out the change.
	_classificationPanel.removeAll();
	TreePath selectedPath = event.getNewLeadSelectionPath();
	if (selectedPath != null) {
		_currentSelection = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
		Object o = _currentSelection.getUserObject();
		if (o instanceof ValuesEditor) {
			ValuesEditor editor = (ValuesEditor) o;
			_currentAdapter = editor.adapter();
			_currentAttribute = editor.attribute();
			_classificationPanel.add(editor);
		} else if (o instanceof DataAdapter) {
			_currentAdapter = (DataAdapter) o;
			// An adapter node sets the column to -1, which disables the slice buttons even though
			// an adapter is still current.
			_currentAttribute = -1;
		}
	} else {
		_currentAdapter = null;
		_currentAttribute = -1;
	}
	this.getJFrame().validate();
	this.getJFrame().repaint();
	this.updateClassificationMenu();
	this.updateEditMenu();
	this.updateButtons();
}
}
