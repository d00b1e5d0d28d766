/*
 * Builds and runs a window that shows a summary pattern on a scrollable JCanvas through a
 * SummaryPatternDrawStrategy created from a Transformation. The constructor must run in its order:
 * the strategy exists before the widgets that listen to it, the canvas before the menus that read
 * it, the menu bar before setDrawStrategy edits it, and all of them before layout and show. Menu
 * actions are dispatched by label to canvas zoom operations, help or shutdown; some option
 * checkboxes go straight to the strategy, and the rest come back here. Selection, status and
 * update events keep the Update button, status label and window name in step with the current
 * strategy.
 */
package torrerio.views;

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
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

/**
	Top level component for a summary pattern view.
	*/
public class SummaryPattern extends AwtView implements ActionListener, ItemListener, SelectionHandler, StatusHandler, UpdateHandler, WindowListener {

	//
	// widget labels
	//

	public static final String EXIT= "Exit", FILE= "File", FONT_SCALING= "Font Scaling",
		SELECTED_AUTO= "Auto update when selection changes",
		HELP= "Help", HOME= "Home", COMPRESS_TIME= "Compress Time", EXPAND_TIME= "Expand Time", TOGGLE_ZOOM= "Toggle Zoom",
		BOOKMARK_ZOOM= "Mark Zoom", ZOOM_TO_MARK= "Zoom To Mark", ZOOM_BACK= "Zoom Back", ZOOM_FORWARD= "Zoom Forward";

	//
	// instance variables
	//

	protected final float MAG_STEP= 2.0f;
	
	private Menu _fileMenu;
	private Menu _optionsMenu;
	private Menu _helpMenu;
	private Menu _specialMenu;
	private Menu _zoomMenu;

	/**
	 * The zoom buttons send their "+" and "-" action commands straight to the canvas, not to this
	 * window.
	 */
	private Button _zoomIn, _zoomOut;
	private Button _search, _previous, _next;
	private Label _status;

	private JCanvas _canvas;
	private JCanvasScroller _scroller;

	/**
	 * The current strategy and the single summary strategy; setDrawStrategy makes _curDS point at
	 * the latter.
	 */
	private SummaryPatternDrawStrategy _curDS, _summaryPatternDS;

	/**
	 * Set on first activation, so focus is only forced onto the canvas once.
	 */
	private boolean _windowopened = false;

	//
	// constructors
	//

	public SummaryPattern(Workspace root, Transformation trans) {
		super(root);
		// The strategy is created first because initWidgets and optionsMenu attach it as a
		// listener.
		initStrategies(trans);
		initWidgets();
		initMenus();
		// Attaches the canvas to the strategy after the menu bar exists, because setDrawStrategy
		// adds the strategy's own menu to it.
		setDrawStrategy(_summaryPatternDS);
		addWindowListener(this);
		SelectionEvent.register(this);
		StatusEvent.register(this);
		UpdateEvent.register(this);

		createGUI();

		updateTitle();
		updateStatus();
	}

	//
	// ActionListener implementation
	//

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof MenuItem) {
			String label= ((MenuItem)evt.getSource()).getLabel();
			// Exit returns early, skipping the focus request at the end, since the window is
			// disposed.
			if (label.equalsIgnoreCase(EXIT)) {
				shutdown();
				return;

			} else if (label.equals(TOGGLE_ZOOM)) {
				_canvas.toggleZoom();
			} else if (label.equals(BOOKMARK_ZOOM)) {
				_canvas.bookmarkZoomConfiguration();
			} else if (label.equals(ZOOM_TO_MARK)) {
				_canvas.zoomToBookmarkConfiguration();
			} else if (label.equals(ZOOM_BACK)) {
				_canvas.zoomBack();
			} else if (label.equals(ZOOM_FORWARD)) {
				_canvas.zoomForward();
			} else if (label.equals(HOME)) {
				// Home zooms to fill with the same arguments used when the window opens.
				_canvas.zoomToFill(1.0, 1000.0);
			} else if (label.equals(COMPRESS_TIME)) {
				// Compress and Expand keep x at scale 1.0 and change only y by MAG_STEP, about the
				// horizontal centre and the top edge; with MAG_STEP 2 Compress scales y by 0.5 and
				// Expand by 2.
				double nx = _canvas.normX(_canvas.getSize().width/2);
				_canvas.zoom(1.0, 1 / MAG_STEP, nx, _canvas.normY(0));
			} else if (label.equals(HELP)) {
				Torrerio.popupBrowser("refman/execpat.htm");
			} else if (label.equals(EXPAND_TIME)) {
				double nx = _canvas.normX(_canvas.getSize().width/2);
				_canvas.zoom(1.0, MAG_STEP, nx, _canvas.normY(0));
			}
		}
				
		// Every handled menu action except Exit returns keyboard focus to the canvas.
		_canvas.requestFocus();
	}

	//
	// utility methods
	//

	private void add(int x, int y, int w, int h, double dx, double dy, int fill, int anchor, Insets i, Component c, GridBagLayout gbl) {
		// Builds fresh GridBagConstraints for one component from the given grid cell, span,
		// weights, fill, anchor and insets, then adds it.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.weightx = dx;
		gbc.weighty = dy;
		gbc.fill = fill;
		gbc.anchor = anchor;
		gbc.insets = i;
		gbl.setConstraints(c, gbc);
		add(c);
	}

	private void createGUI() {
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		setBackground(Color.lightGray);
		setMenuBar(_menuBar);
		// Row 0 is the framed scroller across all four columns, taking all spare space; row 1
		// holds the buttons at natural size and the status label, which alone stretches sideways.
		add(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0), new ShadowFramer(_scroller, ShadowFramer.INSET), gridbag);
		add(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _search, gridbag);
		add(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomIn, gridbag);
		add(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomOut, gridbag);		
		add(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(2, 4, 2, 0), new ShadowFramer(_status, ShadowFramer.INSET), gridbag);
		pack();		
		setWindowLocation();
		show();
	}

	private Menu fileMenu() {
		if (_fileMenu == null) {
			_fileMenu = new Menu(FILE);
			MenuItem mi;
			_fileMenu.add(mi= new MenuItem(EXIT));
			mi.addActionListener(this);
		}
		return _fileMenu;
	}

	public void handle(SelectionEvent evt) {
		// Update is enabled only when the current strategy reports it can search; with auto update
		// on, a new search runs at once.
		_search.setEnabled(_curDS.isSearchable());
		if (autoUpdateToSelection())
			_curDS.searchPattern(null);
		updateSelectedMenu();
	}

	public void handle(UpdateEvent evt) {
		updateTitle();
	}

	public void handle(StatusEvent evt) {
		updateStatus();
	}

	private Menu helpMenu() {
		if (_helpMenu == null) {
			_helpMenu = new Menu(HELP);
			MenuItem mi;
			_helpMenu.add(mi= new MenuItem(HELP));
			mi.addActionListener(this);
		}
		return _helpMenu;
	}

	private void initMenus() {
		// Order here is the left-to-right order of menus in the bar.
		_menuBar= new MenuBar();
		_menuBar.add(optionsMenu());
		_menuBar.add(zoomMenu());
		addSelectedMenu();
		_menuBar.add(helpMenu());
		_menuBar.add(specialMenu());
	}

	private void initStrategies(Transformation trans) {
		_summaryPatternDS = new SummaryPatternDrawStrategy(workspace(), trans);
	}

	private void initWidgets() {
		_scroller = new JCanvasScroller();
		_canvas = new JCanvas(_scroller);
		_scroller.setCanvas(_canvas);
		_canvas.setBackground(Color.white);

		_search= new Button("Update");
		_search.setEnabled(_summaryPatternDS.isSearchable());
		_search.setActionCommand("Update");
		_search.addActionListener(_summaryPatternDS);

		_zoomIn = new Button("+");
		_zoomOut = new Button("-");
		_zoomIn.setActionCommand("+");
		_zoomOut.setActionCommand("-");
		_zoomIn.addActionListener(_canvas);
		_zoomOut.addActionListener(_canvas);

		_status = new Label();
		_status.setFont(new Font("Arial", Font.PLAIN, 11));
	}


	public boolean interestedIn(SelectionEvent evt) {
		return true;
	}

	public boolean interestedIn(UpdateEvent evt) {
		// Update and status events count only when their subject is the current strategy.
		return evt.subject() == _curDS;
	}

	public boolean interestedIn(StatusEvent evt) {
		return evt.subject() == _curDS;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof CheckboxMenuItem) {
			String label= ((CheckboxMenuItem)e.getSource()).getLabel();
			if (label.equals(FONT_SCALING)) {
				JCanvas canvas= _canvas;
				// Flips the canvas's own font-scaling flag rather than reading the checkbox, then
				// redraws.
				canvas.scalingFonts(!canvas.scalingFonts());
				canvas.redraw();
			} else if (label.equals(SELECTED_AUTO)) {
				// Turning auto update on also runs a search at once, so the view matches the
				// current selection.
				setAutoUpdateToSelection(((CheckboxMenuItem)e.getSource()).getState());
				if (autoUpdateToSelection()) {
					_curDS.searchPattern(null);
				}
			}
		}
	}

	private Menu optionsMenu() {
		if (_optionsMenu == null) {
			_optionsMenu = new Menu("Options");
			CheckboxMenuItem cb= new CheckboxMenuItem("Average Time");
			cb.setState(false);
			// These checkboxes report to the strategy, which handles their labels; Font Scaling
			// and the auto-update item report to this window.
			cb.addItemListener(_summaryPatternDS);
			_optionsMenu.add(cb);
			cb= new CheckboxMenuItem("Short Names", true);
			cb.addItemListener(_summaryPatternDS);
			_optionsMenu.add(cb);
			// Font scaling starts off, and its checkbox is created to show that state.
			_canvas.scalingFonts(false);
			CheckboxMenuItem fontCb= new CheckboxMenuItem(FONT_SCALING, _canvas.scalingFonts());
			_optionsMenu.add(new MenuItem("-"));
			_optionsMenu.add(fontCb);
			cb= new CheckboxMenuItem("Stretch while Zooming", _summaryPatternDS.isNonPropZoom());
			cb.addItemListener(_summaryPatternDS);
			_optionsMenu.add(cb);
			cb= new CheckboxMenuItem(SELECTED_AUTO, autoUpdateToSelection());
			cb.addItemListener(this);
			_optionsMenu.add(new MenuItem("-"));
			_optionsMenu.add(cb);
			fontCb.addItemListener(this);
		}
		return _optionsMenu;
	}

	private void setDrawStrategy(SummaryPatternDrawStrategy ds) {
		// Setting the same strategy again does nothing; a previous one loses its menu and its
		// canvas before the new one is attached.
		if (ds != _curDS) {
			if (_curDS != null) {
				_menuBar.remove(_specialMenu);
				_curDS.jcanvas(null);
			}
			_curDS= ds;
			_specialMenu= _curDS.optionsMenu();
			_curDS.jcanvas(_canvas);
			if (_specialMenu != null) {
				_menuBar.add(_specialMenu);
			}
			// Redraws only if visible; during construction the window is not yet shown, so no
			// redraw happens here.
			if (isShowing())
				_curDS.redraw();
		}
	}

	public void shutdown() {
		// Unregisters from the three event kinds so no handler reaches a disposed window, then
		// shuts down the strategy.
		super.shutdown();
		SelectionEvent.unregister(this);
		StatusEvent.unregister(this);
		UpdateEvent.unregister(this);
		if (_summaryPatternDS != null) {
			_summaryPatternDS.shutdown();
		}
		dispose();
	}

	private Menu specialMenu() {
		if (_specialMenu == null) {
			_specialMenu= new Menu();
		}
		return _specialMenu;
	}

	protected void updateStatus() {
		_status.setText(_curDS.status());
	}

	protected void updateTitle() {
		setName(_curDS.title());
	}
	
	//
	// WindowListener
	//

	public void windowActivated(WindowEvent e) {
		if (!_windowopened) {
			_canvas.requestFocus();
			_windowopened= true;
		}
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
		// On open the canvas is zoomed to fill, as the Home item does, and given focus.
		_canvas.zoomToFill(1.0, 1000.0);
		_canvas.requestFocus();
	}

	private Menu zoomMenu() {
		if (_zoomMenu == null) {
			_zoomMenu = new Menu("Zoom");
			MenuItem home= new MenuItem(HOME); _zoomMenu.add(home);
			// Each item is built with its shortcut key, and all of them go to actionPerformed,
			// which tells them apart by label.
			MenuItem toggle= new MenuItem(TOGGLE_ZOOM, new MenuShortcut(KeyEvent.VK_T)); _zoomMenu.add(toggle);
			_zoomMenu.add("-");
			MenuItem bookmark= new MenuItem(BOOKMARK_ZOOM, new MenuShortcut(KeyEvent.VK_A)); _zoomMenu.add(bookmark);
			MenuItem toBookmark= new MenuItem(ZOOM_TO_MARK, new MenuShortcut(KeyEvent.VK_M)); _zoomMenu.add(toBookmark);
			_zoomMenu.add("-");
			MenuItem zoomBack= new MenuItem(ZOOM_BACK, new MenuShortcut(KeyEvent.VK_LEFT)); _zoomMenu.add(zoomBack);
			MenuItem zoomForward= new MenuItem(ZOOM_FORWARD, new MenuShortcut(KeyEvent.VK_RIGHT)); _zoomMenu.add(zoomForward);
			_zoomMenu.add("-");
			MenuItem compress = new MenuItem(COMPRESS_TIME); _zoomMenu.add(compress);
			MenuItem expand   = new MenuItem(EXPAND_TIME); _zoomMenu.add(expand);
			home.addActionListener(this);
			toggle.addActionListener(this);
			bookmark.addActionListener(this);
			toBookmark.addActionListener(this);
			zoomBack.addActionListener(this);
			zoomForward.addActionListener(this);
			compress.addActionListener(this);
			expand.addActionListener(this);
		}
		return _zoomMenu;
	}
}
