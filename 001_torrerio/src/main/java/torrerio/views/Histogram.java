/*
 * Builds an AWT window that shows a histogram of a workspace's data and hands drawing, most menu
 * commands, status text and the title to a HistoDrawStrategy picked from the data adapter. The
 * constructor runs in a fixed order: it creates the strategy and loads the first data set, then
 * builds the widgets and menus, wires the strategy to the canvases and legend, registers for
 * events, and finally lays out and shows the window. Menu clicks are routed by comparing item
 * labels in actionPerformed and itemStateChanged. The Classes menu is rebuilt from the workspace's
 * slices whenever the data set or the slices change. Selection, filter, workspace, update and
 * status events are filtered by the interestedIn methods and passed to the same data-set methods,
 * and shutdown unregisters all five before disposing the window.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import torrerio.data.DataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.mapping.LegendsPanel;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

/**
 * A class containing all the AWT component
 * logic needed to run a histogram.
 */
public class Histogram extends AwtView
		implements ActionListener, ItemListener, StatusHandler,
		UpdateHandler, SelectionHandler, WindowListener, WorkspaceChangeHandler, FilterChangeHandler {

	/**
	 * The menu labels below also serve as command keys: actionPerformed and itemStateChanged
	 * compare the clicked item's label against them, so editing a string changes which branch
	 * runs.
	 */
	public static final String METHODS = "Methods";

	public static final String OBJECTS = "Objects";

	public static final String HOME = "Home";

	public static final String FONT_SCALING = "Font Scaling";

	public static final String EXIT = "Exit";

	public static final String HELP = "Help";

	public static final String SHOW_LEGENDS_PANEL = "Show Legend";

	public static final String SHOW_MAPPING_EDITOR = "Show Mapping";

	public static final String CLEAR_LINES = "Clear Lines";

	public static final String CLEAR_SELECTION = "Clear Selection";

	protected static final String SHOW = "Classes";

	protected static final String SHOW_ALL = "Display all classes";

	protected static final String SHOW_SLICES = "Display all classes in slice";

	protected static final String SELECTED = "Display selected classes";

	protected static final String SELECTED_AUTO = "Auto update when selection changes";

	protected static final String LIVE_AUTO = "Auto update when more trace data loaded";

	public static final Integer LINE_CALLS = new Integer(0);

	public static final Integer LINE_CREATES = new Integer(1);

	public static final Integer LINE_REFERS_TO = new Integer(2);

	public static final String TITLE_LINE_CALLS = "Calls";

	public static final String TITLE_LINE_CREATES = "Creates";

	public static final String TITLE_LINE_REFERS_TO = "Refers to";

	private Menu _fileMenu;

	private Menu _optionsMenu;

	private Menu _showMenu;

	private Menu _showSlicesMenu;

	private Menu _helpMenu;

	private Menu _specialMenu;

	private MenuItem _showSelectedMenuItem;

	private MenuItem _showAllMenuItem;

	/**
	 * Replaced on every updateShowMenu call, so it always points at the checkbox currently in the
	 * Classes menu; itemStateChanged reads its state.
	 */
	private CheckboxMenuItem _showSelectedAutoMenuItem;

	// Widgets
	// //////////////////////////////

	private Panel _lowerpanel;

	private Button _zoomIn;

	private Button _zoomOut;

	private Label _status;

	private JCanvas _canvas;

	private JCanvasScroller _scroller;

	private JCanvas _namesCanvas;

	private JCanvasScroller _namesScroller;

	private LegendsPanel _legendsPanel;

	// Drawing strategy for the histogram
	// ///////////////////////////////////////
	private HistoDrawStrategy _curDS;

	/**
	 * Set on the first windowActivated so that activation moves focus to the canvas only once.
	 */
	private boolean _windowopened = false;

	/**
	 * Initial state of the Show Legend checkbox; setLegendsVisible keeps it in step.
	 */
	private boolean _legendsVisible = true;

	/**
	 * Slice the current data set comes from: the workspace base for the all or selection views, or
	 * the slice picked in the slices submenu.
	 */
	protected Slice _sourceSlice;

	protected Slice _computationSlice;

	// //////////////////////////////
	// Class Methods
	// //////////////////////////////
	/**
	 * Creates a new histogram.
	 */
	public Histogram(Workspace workspace, DataAdapter dataAdapter, boolean fromSelection, Transformation transformation) {
		super(workspace);

		// The strategy must exist before the menus, which register it as a listener, and the
		// widgets before the menus, since optionsMenu reads the names canvas font-scaling state;
		// setDrawStrategy then adds the strategy's menu to the bar that initMenus built.
		initStrategies(dataAdapter, fromSelection, transformation);
		initWidgets();
		initMenus();
		setDrawStrategy();

		addWindowListener(this);
		// Each of these registrations is undone in shutdown; the interestedIn methods decide which
		// events reach the handle methods.
		StatusEvent.register(this);
		UpdateEvent.register(this);
		SelectionEvent.register(this);
		WorkspaceChangeEvent.register(this);
		FilterChangeEvent.register(this);

		// Needs the menu bar and every widget, so it runs after all setup and before the title and
		// status are read from the strategy.
		createGUI();

		updateTitle();
		updateStatus();
	}

	/**
	 * Event handler for the menu items
	 */
	public void actionPerformed(ActionEvent e) {
		// Only menu items are dispatched here, because the zoom buttons report to the canvas.
		// Labels not matched below, such as Compress, reach the strategy instead, which
		// optionsMenu also registers on those items.
		if (e.getSource() instanceof MenuItem) {
			String cmd = ((MenuItem) e.getSource()).getLabel();
			if (cmd.equals(HOME))
				_canvas.home();
			else if (cmd.equals(HELP))
				Torrerio.popupBrowser("refman/histo.htm");
			else if (cmd.equalsIgnoreCase(EXIT))
				shutdown();
			else if (cmd.equals(CLEAR_SELECTION))
				_curDS.deselectAll();
			else if (cmd.equals(CLEAR_LINES))
				_curDS.removeAllLines();
			else if (cmd.equals(SHOW_ALL))
				setDataSetFromAll();
			else if (cmd.equals(SELECTED))
				setDataSetFromSelection(null);
		}
	}

	/**
	 * Lays out a component using a GridBag Layout
	 */
	private void add(int x, int y, int width, int height, double sizex, double sizey, int stretch, int align,
			Insets margins, Component com, GridBagLayout gbag) {
		// Fresh constraints are built for each component so settings never carry over between
		// calls; a weight of 0 keeps the cell at its preferred size.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = width; // RELATIVE, REMAINDER
		gc.gridheight = height; // RELATIVE, REMAINDER
		gc.weightx = sizex; // 0==fix
		gc.weighty = sizey; // 0==fix
		gc.fill = stretch; // NONE, HORIZONTAL, VERTICAL, BOTH
		gc.anchor = align; // NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH,
							// SOUTHWEST, WEST, NORTHWEST, CENTER
		gc.insets = margins;
		gbag.setConstraints(com, gc);
		add(com);
	}

	/**
	 * Covers only the items present when called, separators included; items added to the menu
	 * afterwards get no listener.
	 */
	private void addActionListener(ActionListener listener, Menu menu) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			menu.getItem(i).addActionListener(listener);
		}
	}

	/**
	 * Each item gets its own SourceSliceSelectedAdapter built from this view and that slice, so a
	 * click is tied to the slice object, not looked up by its label.
	 */
	private void addSliceToShowSlicesMenu(Slice slice) {
		MenuItem m = new MenuItem(slice.name());
		_showSlicesMenu.add(m);
		m.addActionListener(new SourceSliceSelectedAdapter(this, slice));
	}

	/**
	 * The upper part shows the legends above the class names canvas, which
	 * sits to the left of the main canvas.
	 * <p>
	 * The lower part holds two buttons for zooming in and out and a status
	 * bar.
	 */
	private void createGUI() {
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

		setBackground(Color.lightGray);
		setMenuBar(_menuBar);

		// create both panels and layout canvas/legends vertically
		Panel dsUpperPanel = new Panel();
		dsUpperPanel.setLayout(new BorderLayout(0, 1));
		Panel fancyPanel = new Panel();
		fancyPanel.setBackground(Color.lightGray);
		fancyPanel.setLayout(new BorderLayout(1, 0));
		fancyPanel.add(_namesScroller, BorderLayout.WEST);
		fancyPanel.add(_scroller, BorderLayout.CENTER);
		// Fixes the names column width at the strategy's minimum class name width, rounded to
		// whole pixels.
		_namesScroller.setWidth((int) Math.round(HistoDrawStrategy.minClassNameWidth()));
		dsUpperPanel.add(_legendsPanel, BorderLayout.NORTH);
		dsUpperPanel.add(new ShadowFramer(fancyPanel, ShadowFramer.INSET, 1), BorderLayout.CENTER);

		// Row 0 spans five columns with weight 1 in both directions, so all extra window space
		// goes to the legend and the canvases.
		add(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
				new Insets(0, 0, 0, 0), dsUpperPanel, gridbag);

		// putup the zoom buttons and status bar
		add(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 0, 2), _zoomIn,
				gridbag);
		add(1, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 0, 2), _zoomOut,
				gridbag);
		// The status bar takes the rest of row 2 and the only horizontal weight in it, so it
		// stretches while both zoom buttons keep their preferred size.
		add(2, 2, GridBagConstraints.REMAINDER, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
				new Insets(2, 4, 0, 0), new ShadowFramer(_status, ShadowFramer.INSET), gridbag);

		// pack sizes the window from its components' preferred sizes before it is placed and
		// shown.
		validate();
		pack();

		// position the browser
		setWindowLocation();
		show();
	}

	/**
	 * Created on the first call and reused afterwards; it holds only Exit, which actionPerformed
	 * handles.
	 */
	private Menu fileMenu() {
		if (_fileMenu == null) {
			_fileMenu = new Menu("File");
			MenuItem item;
			_fileMenu.add(item = new MenuItem(EXIT));
			item.addActionListener(this);
		}
		return (_fileMenu);

	}

	/*** Methods needed to register for notifications ***/

	public void handle(FilterChangeEvent e) {
		// setDataSetFromAll clears the auto-update flag, so the flag is saved first and restored
		// afterwards. A filter change then reloads all classes without turning off selection
		// tracking.
		boolean selectAutoUpdate = autoUpdateToSelection();
		setDataSetFromAll();
		setAutoUpdateToSelection(selectAutoUpdate);
		updateSelectedMenu();
	}

	public void handle(SelectionEvent e) {
		// Refreshes the selection menu on every selection, but reloads the data set only while
		// auto-update is on.
		updateSelectedMenu();
		if (autoUpdateToSelection())
			setDataSetFromSelection(null);
	}

	public void handle(UpdateEvent e) {
		updateTitle();
	}

	public void handle(WorkspaceChangeEvent e) {
		switch (e.action()) {
		// Structure and visual changes share one branch because both can alter the workspace's
		// slices, which the Classes menu lists.
		case WorkspaceChangeEvent.STRUCTURE_CHANGE: // falls through
		case WorkspaceChangeEvent.VISUAL_CHANGE:
			// the set of slices changed
			updateShowMenu();
			updateSelectedMenu();
			break;
		case WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE:
			titleChanged();
			break;
		}
	}

	public void handle(StatusEvent e) {
		updateStatus();
	}

	private Menu helpMenu() {
		if (_helpMenu == null) {
			_helpMenu = new Menu("Help");
			MenuItem item;
			_helpMenu.add(item = new MenuItem(HELP));
			item.addActionListener(this);
		}
		return (_helpMenu);
	}

	private void initMenus() {
		// The order of these calls sets the left-to-right order of the menus, with addSelectedMenu
		// placed between Classes and Help.
		_menuBar = new MenuBar();

		_menuBar.add(optionsMenu());
		_menuBar.add(showMenu());
		addSelectedMenu();
		_menuBar.add(helpMenu());
		_menuBar.add(specialMenu());
	}

	/**
	 * Creates strategies based on the type of histogram This also initializes the first dataset and displays it.
	 */
	private void initStrategies(DataAdapter dataAdapter, boolean fromSelection, Transformation transformation) {
		// Compared by identity with the object adapter type; any other adapter, null included,
		// gets the method strategy.
		if (dataAdapter == ObjectDataAdapter.type()) {
			// this is the default object DS
			_curDS = new ObjectDrawStrategy(workspace());
		} else {
			// this is the default method DS
			_curDS = new MethodDrawStrategy(workspace());
		}

		// initialize the data set, restrict it if from a transformation
		setComputationSlice(workspace().base());
		// The transformation is used only for a selection-based histogram; otherwise all classes
		// are loaded and the argument is ignored.
		if (fromSelection)
			setDataSetFromSelection(transformation);
		else
			setDataSetFromAll();
	}

	private void initWidgets() {
		// set JCanvas options
		_scroller = new JCanvasScroller();
		// Scroller and canvas refer to each other, so the scroller is made first and then given
		// its canvas.
		_canvas = new JCanvas(_scroller);
		_scroller.setCanvas(_canvas);
		_canvas.setBackground(Color.white);

		// names scroller, don't show the vertical scroller
		_namesScroller = new JCanvasScroller();
		_namesScroller.setShowVsb(JCanvasScroller.NEVER);
		_namesCanvas = new JCanvas(_namesScroller);
		_namesScroller.setCanvas(_namesCanvas);
		_namesCanvas.setBackground(Color.white);

		// both scrollers will have the same space for the horizontal bar
		_scroller.setShowHsb(JCanvasScroller.ALWAYS);
		_namesScroller.setShowHsb(JCanvasScroller.ALWAYS);

		_zoomIn = new Button("+");
		_zoomOut = new Button("-");
		_zoomIn.setActionCommand("+");
		_zoomOut.setActionCommand("-");
		// The zoom buttons send their + and - commands straight to the canvas, bypassing
		// actionPerformed.
		_zoomIn.addActionListener(_canvas);
		_zoomOut.addActionListener(_canvas);

		// create the status label and set the font
		_status = new Label();
		_status.setFont(new Font("Arial", Font.PLAIN, 11));
		_legendsPanel = new LegendsPanel(false);
	}

	/**
	 * Filter changes are acted on only while live updating is switched on.
	 */
	public boolean interestedIn(FilterChangeEvent e) {
		return liveUpdate();
	}

	public boolean interestedIn(SelectionEvent e) {
		return true;
	}

	/**
	 * Update and status events are matched by identity with the current strategy, so events whose
	 * subject is any other object are ignored.
	 */
	public boolean interestedIn(UpdateEvent e) {
		return e.subject() == _curDS;
	}

	public boolean interestedIn(WorkspaceChangeEvent e) {
		return e.workspace() == workspace();
	}

	public boolean interestedIn(StatusEvent e) {
		return e.subject() == _curDS;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof CheckboxMenuItem) {
			CheckboxMenuItem mi = ((CheckboxMenuItem) e.getSource());
			String cmd = mi.getLabel();
			// Matched by a literal label rather than a constant, so it must stay equal to the
			// label given in optionsMenu.
			if (cmd.equals("Short Names"))
				_curDS.shortNames(mi.getState());
			else if (cmd.equals(FONT_SCALING)) {
				// Both canvases get the same setting and are redrawn, so names and bars stay in
				// scale with each other.
				_namesCanvas.scalingFonts(mi.getState());
				_canvas.scalingFonts(mi.getState());
				_namesCanvas.redraw();
				_canvas.redraw();
			} else if (cmd.equals(SHOW_LEGENDS_PANEL)) {
				setLegendsVisible(mi.getState());
			} else if (cmd.equals(SELECTED_AUTO)) {
				// Turning auto-update on loads the current selection at once instead of waiting
				// for the next selection event; turning it off leaves the current data set as it
				// is.
				setAutoUpdateToSelection(_showSelectedAutoMenuItem.getState());
				if (autoUpdateToSelection()) {
					setDataSetFromSelection(null);
				}
			}
		}
	}

	private Menu optionsMenu() {
		if (_optionsMenu == null) {
			_optionsMenu = new Menu("Options");
			MenuItem item;
			_optionsMenu.add(item = new MenuItem(HOME));
			item.addActionListener(this);
			_optionsMenu.add(new MenuItem("Compress"));
			_optionsMenu.add(new MenuItem("Expand"));
			_optionsMenu.add(new MenuItem("Pan to Selection"));
			_optionsMenu.add(new MenuItem("-"));
			CheckboxMenuItem showLegendsPanelMI = new CheckboxMenuItem(SHOW_LEGENDS_PANEL, _legendsVisible);
			_optionsMenu.add(showLegendsPanelMI);
			MenuItem showEditorItem = new MenuItem(SHOW_MAPPING_EDITOR);
			_optionsMenu.add(showEditorItem);
			_optionsMenu.add(new MenuItem("Increase Color Scale"));
			_optionsMenu.add(new MenuItem("Decrease Color Scale"));
			_optionsMenu.add(new MenuItem("Recalibrate Colors"));
			_optionsMenu.add(new MenuItem("-"));
			CheckboxMenuItem shortMI = new CheckboxMenuItem("Short Names");
			CheckboxMenuItem fontScaleMI = new CheckboxMenuItem(FONT_SCALING, _namesCanvas.scalingFonts());
			_optionsMenu.add(new MenuItem("Sort Class Names Now"));
			_optionsMenu.add(new MenuItem("Sort Class Colors Now"));
			showLegendsPanelMI.addItemListener(this);
			showEditorItem.addActionListener(this);
			// strategy defines these
			addActionListener(_curDS, _optionsMenu);
			_optionsMenu.add(new MenuItem("-"));
			MenuItem clearLinesMI = new MenuItem(CLEAR_LINES);
			_optionsMenu.add(clearLinesMI);
			clearLinesMI.addActionListener(this);
			MenuItem clearSelection = new MenuItem(CLEAR_SELECTION);
			_optionsMenu.add(clearSelection);
			clearSelection.addActionListener(this);
			_optionsMenu.add(new MenuItem("-"));

			_optionsMenu.add(shortMI);
			_optionsMenu.add(fontScaleMI);
			shortMI.addItemListener(this);
			fontScaleMI.addItemListener(this);
		}
		return (_optionsMenu);
	}

	/**
	 * Keeps the view's copy and the strategy's copy in step, then rebuilds the Classes menu.
	 */
	public void setComputationSlice(Slice slice) {
		_computationSlice = slice;
		_curDS.setComputationSlice(slice);
		updateShowMenu();
	}

	/**
	 * Puts up the histogram with all the classes in the workspace. This is totally global!
	 */
	public void setDataSetFromAll() {
		// Switches off selection tracking first, so the rebuilt Classes menu shows the auto-update
		// checkbox cleared and the next selection does not replace this view.
		setAutoUpdateToSelection(false);
		_sourceSlice = workspace().base();
		_curDS.setDataSetFromAll();
		updateShowMenu();
	}

	/**
	 * Restricts the histogram to only the classes in the selection.
	 */
	public void setDataSetFromSelection(Transformation source) {
		// Leaves the auto-update flag unchanged, since auto-updates also take this path; the
		// source slice goes back to the workspace base.
		_sourceSlice = workspace().base();
		_curDS.setDataSetFromSelection(source);
		updateShowMenu();
	}

	public void setDataSetFromSlice(Slice slice) {
		// As with showing all classes, choosing a slice stops selection tracking so the slice view
		// stays until changed.
		setAutoUpdateToSelection(false);
		_sourceSlice = slice;
		_curDS.setDataSetFromSlice(slice);
		updateShowMenu();
	}

	/**
	 * Sets up GUI based on the drawing strategy
	 */
	private void setDrawStrategy() {
		// Takes the strategy's own options menu, which may be null, and gives the strategy both
		// canvases and the legend panel. During construction the window is not yet showing, so no
		// redraw happens here.
		_specialMenu = _curDS.optionsMenu();
		_curDS.jcanvas(_canvas);
		_curDS.namesCanvas(_namesCanvas);
		_curDS.setupLegends(_legendsPanel);

		if (_specialMenu != null) {
			_menuBar.add(_specialMenu);
		}

		if (isShowing())
			_curDS.redraw();
	}

	/**
	 * validate re-lays out the window after the legend panel is shown or hidden.
	 */
	protected void setLegendsVisible(boolean state) {
		_legendsVisible = state;
		_legendsPanel.setVisible(state);
		validate();
	}

	public Menu showMenu() {
		// Rebuilds first, so callers always get a menu that lists the current slices.
		updateShowMenu();
		return (_showMenu);
	}

	public void shutdown() {
		// Leaves every event registry joined in the constructor before shutting down the strategy
		// and disposing the window.
		super.shutdown();
		StatusEvent.unregister(this);
		UpdateEvent.unregister(this);
		SelectionEvent.unregister(this);
		WorkspaceChangeEvent.unregister(this);
		FilterChangeEvent.unregister(this);

		if (_curDS != null) {
			_curDS.shutdown();
		}

		dispose();
	}

	/**
	 * If the strategy has supplied no menu, an empty one is created on the first call; since it
	 * has no items yet, the listener loop attaches nothing.
	 */
	private Menu specialMenu() {
		if (_specialMenu == null) {
			_specialMenu = new Menu();
			addActionListener(_curDS, _specialMenu);
		}
		return (_specialMenu);
	}

	protected void updateShowMenu() {
		// The same Menu object is emptied and refilled rather than replaced, so the menu bar that
		// already holds it shows the new items; the item fields are recreated each time.
		if (_showMenu == null) {
			_showMenu = new Menu(SHOW);
		} else {
			_showMenu.removeAll();
		}
		_showSelectedMenuItem = new MenuItem(SELECTED);
		_showMenu.add(_showSelectedMenuItem);
		_showSelectedMenuItem.addActionListener(this);
		// The checkbox starts from the current auto-update flag, which is why callers change that
		// flag before they rebuild this menu.
		_showSelectedAutoMenuItem = new CheckboxMenuItem(SELECTED_AUTO, autoUpdateToSelection());
		_showMenu.add(_showSelectedAutoMenuItem);
		_showSelectedAutoMenuItem.addItemListener(this);

		_showMenu.add(new MenuItem("-"));

		// Show a histo of all classes in a single slice
		// first one is always for all
		_showAllMenuItem = new MenuItem(SHOW_ALL);
		_showMenu.add(_showAllMenuItem);
		_showAllMenuItem.addActionListener(this);

		_showSlicesMenu = new Menu(SHOW_SLICES);
		_showMenu.add(_showSlicesMenu);
		// The base slice is listed first, then subsets in index order; with two subsets the
		// submenu holds three items.
		addSliceToShowSlicesMenu(workspace().base());

		for (int i = 0; i < workspace().numSubsets(); i++) {
			Slice slice = workspace().subset(i);
			addSliceToShowSlicesMenu(slice);
		}

		// add checkbox for live auto-updating
		final CheckboxMenuItem liveUpdateMenuItem = new CheckboxMenuItem(LIVE_AUTO, liveUpdate());
		_showMenu.add(liveUpdateMenuItem);
		// Reads the state of the captured checkbox and passes it to setLiveUpdate; interestedIn
		// for filter changes checks the same setting.
		liveUpdateMenuItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				setLiveUpdate(liveUpdateMenuItem.getState());
			}
		});
	}

	protected void updateStatus() {
		// The status text comes entirely from the strategy and is refreshed on each status event
		// whose subject is that strategy.
		_status.setText(_curDS.status());
	}

	protected void updateTitle() {
		// Stores the strategy's title with setName; it runs again on every update event for the
		// strategy.
		setName(_curDS.title());
	}

	public void windowActivated(WindowEvent e) {
		// Only the first activation moves focus to the canvas; later activations leave focus where
		// it is.
		if (!_windowopened) {
			_windowopened = true;
			_canvas.requestFocus();
		}
	}

	/**
	 * The remaining window events need no action here.
	 */
	public void windowClosed(WindowEvent e) {
		return;
	}

	public void windowClosing(WindowEvent e) {
		return;
	}

	public void windowDeactivated(WindowEvent e) {
		return;
	}

	public void windowDeiconified(WindowEvent e) {
		return;
	}

	public void windowIconified(WindowEvent e) {
		return;
	}

	public void windowOpened(WindowEvent e) {
		// Opening the window also moves focus to the canvas, separately from the first-activation
		// check.
		_canvas.requestFocus();
	}
}
