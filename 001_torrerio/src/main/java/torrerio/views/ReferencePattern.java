/*
 * Shows one reference-pattern draw strategy in an AWT frame: a scrollable canvas, a direction
 * button, zoom buttons, a status line and menus. The constructor registers the frame for status,
 * update, generation, selection and workspace-change events. It then builds the strategy, widgets
 * and menus in that order, installs the strategy, lays out and shows the frame, and fills in the
 * title and status. Menu items and the direction button are dispatched by their label text to
 * canvas zoom operations or to the strategy. The interestedIn methods decide which events reach
 * the handle methods. shutdown undoes every registration and shuts down the strategy before
 * disposing of the frame.
 */
package torrerio.views;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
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

import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.event.UpdateEvent;
import torrerio.event.UpdateHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.event.WorkspaceChangeHandler;
import torrerio.main.Torrerio;
import torrerio.tasks.Transformation;
import torrerio.ui.AwtMenuFactory;
import torrerio.ui.AwtView;
import torrerio.ui.Workspace;

// Reference Pattern UI is built on top of this strategy based implementation, 
// which allows for multiple Draw Strategies to feed in to the UI - but it is
// tightly related to the ReferencePattern UI.
//
public class ReferencePattern
    extends AwtView
    implements ActionListener,
               ItemListener,
               StatusHandler,
               UpdateHandler,
               GenerationHandler,
               SelectionHandler,
               WindowListener,
               WorkspaceChangeHandler {


    // File menu entries
    static final String EXIT = "Exit";
    static final String FILE = "File";

    // Options menu entries
    static final String FONT_SCALING = "Font Scaling";
    /**
     * HELP is used both as the Help menu title and as its single item label, and actionPerformed
     * matches that label.
     */
    static final String HELP = "Help";
    static final String SHOW_FINALIZERS = "Show Finalizers";
    static final String SPLIT_CLASS_OBJECTS_GLOBALLY = "Always Split Class Objects";
    static final String SPLIT_OLD_OBJECTS_GLOBALLY = "Always Split Old Objects";
    static final String FLOAT_OLD_TO_TOP = "Float Old Objects To Top";
    static final String EXPAND_TO_NEW = "Expand to New Objects";
    
    /**
     * These public labels are both the menu item text and the keys actionPerformed compares
     * against, so editing one string keeps display and dispatch in step.
     */
    public static final String HOME = "Home";
    public static final String TOGGLE_ZOOM = "Toggle Zoom";
    public static final String BOOKMARK_ZOOM = "Mark Zoom";
    public static final String ZOOM_TO_MARK = "Zoom To Mark";
    public static final String ZOOM_BACK = "Zoom Back";
    public static final String ZOOM_FORWARD = "Zoom Forward";

    // Canvas viewpoint magnification/demagnification step amount
    protected final float MAG_STEP = 2f;

    /**
     * Each menu is built once by its builder method on first call and cached in one of these
     * fields.
     */
    private Menu _fileMenu;
    private Menu _optionsMenu;
    private Menu _helpMenu;
    /**
     * Holds whichever menu the current strategy supplies; setDrawStrategy swaps it in and out of
     * the menu bar.
     */
    private Menu _specialMenu;
    private Menu _zoomMenu;

    // Widgets
    private Button
	_zoomIn,
	_zoomOut,
	_searchrange,
        _dir;

    // Menu items/checkboxes
    private CheckboxMenuItem
        _sortmult,
        _showFinalizers,
        _splitClassObjectsGlobally,
        _splitOldObjectsGlobally,
        _floatOldToTop;
    /**
     * _showanchors is enabled only while the current strategy reports generation times, and it is
     * re-checked on generation and update events.
     */
    private MenuItem
        _expandToNew,
        _showanchors;
    
    private Label _status;
    /**
     * Canvas and scroller hold references to each other, and both are created together in
     * initWidgets.
     */
    private JCanvas _canvas;
    private JCanvasScroller _scroller;

    // Different Draw Strategy modes
    private ReferencePatternDrawStrategy _curDS, _referencePatternDS;

    /**
     * Makes windowActivated request canvas focus only on the first activation.
     */
    private boolean _windowopened = false;


    // Create and display a new ReferencePattern view.
    // If "fromSelection" is true then the view is initialized
    // from the given transformation.
    //
    public ReferencePattern( Workspace workspace,
                             boolean fromSelection,
                             Transformation transformation,
                             int interval)
    {
        // The three-argument constructor has already installed _referencePatternDS as _curDS, so
        // the interval goes to that strategy.
        this( workspace, fromSelection, transformation);
        _curDS.setSuspectedLeakInterval(interval);
    }
                             
    public ReferencePattern(Workspace workspace,
                             boolean fromSelection,
                             Transformation transformation)
    {
        // initialize base class with given workspace
        super(workspace);

        // Each register call adds this frame to that event type's static registry, so later
        // deliveries can reach the matching handle method.
        addWindowListener(this);
        StatusEvent.register(this);
        UpdateEvent.register(this);
        GenerationEvent.register(this);
        SelectionEvent.register(this);
        WorkspaceChangeEvent.register(this);

        // Order matters: initMenus reads _referencePatternDS and calls _canvas.scalingFonts, so
        // the strategy and the canvas must already exist.
        initStrategies();
        initWidgets();
        initMenus();

        // Set the current draw strategy and set up the screen
        //
        setDrawStrategy(_referencePatternDS);

        // Display the frame
        //
        createGUI();

        // Both title and status are read from _curDS, which setDrawStrategy has just set.
        updateTitle();

        updateStatus();

        // Seeding happens only after the frame is laid out and shown.
        if (fromSelection) {
            // Seed the view from the selection.
            //
            _referencePatternDS.initFromSelection(transformation);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Menu items are identified by label text. EXIT is compared ignoring case and every other
        // label exactly.
        if (e.getSource() instanceof MenuItem) {
            String s = ( (MenuItem) e.getSource()).getLabel();

            if ( s.equalsIgnoreCase(EXIT) ) {
                shutdown();
            }
            else if (s.equals(TOGGLE_ZOOM)) {
                _canvas.toggleZoom();
            }
            else if (s.equals(BOOKMARK_ZOOM)) {
                _canvas.bookmarkZoomConfiguration();
            }
            else if (s.equals(ZOOM_TO_MARK)) {
                _canvas.zoomToBookmarkConfiguration();            
            }
            else if (s.equals(ZOOM_BACK)) {
                _canvas.zoomBack();
            }
            else if (s.equals(ZOOM_FORWARD)) {
                _canvas.zoomForward();
            }
            else if (s.equals(HOME)) {
                _canvas.home();
            }
            else if (s.equals(HELP)) {
                Torrerio.popupBrowser("refman/refpat.htm");
            }
            else if (s.equals("Expand to Old and Class Objects")) {
                _referencePatternDS.expandToOldAndClassObjs();
            }
            else if (s.equals("Expand to New Objects")) {
                _referencePatternDS.expandToNewObjs();
            }
        }
        else if (e.getSource() instanceof Button) {
            String s = ( (Button) e.getSource()).getLabel();

            // The label toggles on each click. For example, pressing ">>>" sets direction 1 and
            // relabels the button "<<<", and the next press sets direction 0. The canvas is homed
            // after each change.
            if (s.equals(">>>")) {
                _dir.setLabel("<<<");
                _referencePatternDS.direction(1);
                _canvas.home();
            }
            else if (s.equals("<<<")) {
                _dir.setLabel(">>>");
                _referencePatternDS.direction(0);
                _canvas.home();
            }
        }
        // Every menu or button action ends by returning keyboard focus to the canvas.
        _canvas.requestFocus();
    }

    private void add(int x, int y, int w, int h,
                     double wx,  double wy,
                     int fill,
                     int anchor,
                     Insets i,
                     Component c,
                     GridBagLayout gbl) {
        // A fresh constraints object is built for each component, and it is registered with the
        // layout before the component is added.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.weightx = wx;
        gbc.weighty = wy;
        gbc.fill = fill;
        gbc.anchor = anchor;
        gbc.insets = i;
        gbl.setConstraints(c,gbc);
        add(c);
    }

    /**
     * Lays out a grid six columns wide. Row 0 holds the framed scroller across all six columns and
     * takes all spare space (weights 1.0, 1.0). Row 1 holds the direction button in column 0, the
     * zoom buttons in columns 2 and 3, and the status label in column 4, which takes the spare
     * width.
     */
    private void createGUI() {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        setBackground(Color.lightGray);
        // _menuBar must already be built by initMenus at this point.
        setMenuBar(_menuBar);

        add(0, 0, 6, 1,
            1.0, 1.0,
            GridBagConstraints.BOTH,
            GridBagConstraints.NORTHWEST,
            new Insets(     0, 0, 0, 0 ),
            new ShadowFramer( _scroller, ShadowFramer.INSET ),
            gbl);

        add(0, 1, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets(     2, 2, 2, 2 ),
            _dir,
            gbl);

        add(2, 1, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets(     2, 2, 2, 2 ),
            _zoomIn,
            gbl);

        add(3, 1, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NONE,
            GridBagConstraints.WEST,
            new Insets(     2, 2, 2, 2 ),
            _zoomOut,
            gbl);

        add(4, 1, 1, 1,
            1.0, 0.0,
            GridBagConstraints.HORIZONTAL,
            GridBagConstraints.WEST,
            new Insets(     2, 4, 2, 0),
            new ShadowFramer( _status, ShadowFramer.INSET ),
            gbl);

        // The frame is packed to its preferred size first, then positioned, then made visible.
        pack();
        setWindowLocation();
        show();
    }

 private Menu fileMenu() {
        // Built lazily with one Exit item handled by actionPerformed.
        if ( _fileMenu == null ) {
            _fileMenu = new Menu(FILE);
            MenuItem mi = null;

            _fileMenu.add( mi = new MenuItem(EXIT) );
            mi.addActionListener(this);	

        }

        return _fileMenu;
    }

     public void handle(GenerationEvent event) {
        // Enables the expansion item only when the current strategy has generation times.
        _showanchors.setEnabled( _curDS.hasGenerationTimes() );
        _canvas.requestFocus();
    }

    public void handle(SelectionEvent event) {
	// Any selection event refreshes the selected-objects menu.
	updateSelectedMenu();
     }


    public void handle(UpdateEvent event) {
        updateTitle();
        _showanchors.setEnabled( _curDS.hasGenerationTimes() );
    }

    public void handle(StatusEvent event) {
        updateStatus();
    }
    
    public void handle(WorkspaceChangeEvent event) {
        updateTitle();
    }
 
    private Menu helpMenu() {
 	if ( _helpMenu == null ) {
	    _helpMenu = new Menu(HELP);
	    MenuItem mi;

	    _helpMenu.add( mi = new MenuItem(HELP) );
	    mi.addActionListener(this);

	}
	
	return _helpMenu;
    }

    // Initialize menus.
    //
    private void initMenus() {
        // The menu bar order is Options, Zoom, the selected menu, Help, then the special menu.
        _menuBar = new MenuBar();

	_menuBar.add(optionsMenu());
        _menuBar.add(zoomMenu());
        addSelectedMenu();
        _menuBar.add(helpMenu());
        _menuBar.add(specialMenu());

    }
    
    // Initialize draw strategies
    private void initStrategies() {
        // The strategy is given this view, a menu factory and the workspace, so it can report back
        // through status and update events.
        _referencePatternDS = new ReferencePatternDrawStrategy(this, new AwtMenuFactory(), workspace());

    }
    
    // Initialize widgets
    private void initWidgets() {
        _scroller = new JCanvasScroller();
	_canvas = new JCanvas(_scroller);
	// The scroller is linked back to the canvas only after the canvas is built around it.
	_scroller.setCanvas(_canvas);
        _canvas.setBackground(Color.white);

        _dir = new Button(">>>");
        // The action command is set here, but actionPerformed dispatches on the button label
        // instead.
        _dir.setActionCommand("New Generation");
        _dir.addActionListener(this);

        _zoomIn = new Button("+");
        _zoomOut = new Button("-");

        _zoomIn.setActionCommand("+");
        _zoomOut.setActionCommand("-");

	// The zoom buttons bypass actionPerformed, and the canvas receives their "+" and "-" commands
	// directly.
	_zoomIn.addActionListener(_canvas);
	_zoomOut.addActionListener(_canvas);

        _status = new Label();
        _status.setFont(Torrerio.getSmallFont());

        _canvas.requestFocus();
    }

    public boolean interestedIn(GenerationEvent event) {
        return true;
    }

    public boolean interestedIn(SelectionEvent event) {
        return true;
    }

    public boolean interestedIn(UpdateEvent event) {
        // Subject is compared by identity, so only updates raised by the current strategy are
        // handled.
        return event.subject() == _curDS;
    }

     public boolean interestedIn(StatusEvent event) {
        // Subject is compared by identity, so only status changes from the current strategy
        // refresh the label.
        return event.subject() == _curDS;
    }

    public boolean interestedIn(WorkspaceChangeEvent event) {
        // Only changes to this view's own workspace, compared by identity, retitle the frame.
        return (event.workspace() == workspace());
    }
    
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() instanceof CheckboxMenuItem) {
            CheckboxMenuItem cmi = (CheckboxMenuItem) event.getSource();
            // Font scaling is matched by label because its checkbox is not kept in a field. The
            // other checkboxes are matched by identity.
            if (cmi.getLabel().equals(FONT_SCALING)) {
		_canvas.scalingFonts(cmi.getState());
		// A redraw is needed so the new font scaling shows at once.
		_canvas.redraw();
            } else if (cmi == _sortmult) {
                // When advanced features are off, the split and float fields stay null, so those
                // comparisons never match.
                _referencePatternDS.sortNumRefs(cmi.getState());
            } else if (cmi == _showFinalizers) {
                _referencePatternDS.showFinalizers(cmi.getState());
            } else if (cmi == _splitClassObjectsGlobally) {
                _referencePatternDS.splitClassObjectsGlobally(cmi.getState());
            } else if (cmi == _splitOldObjectsGlobally) {
                _referencePatternDS.splitOldObjectsGlobally(cmi.getState());
            } else if (cmi == _floatOldToTop) {
                _referencePatternDS.floatOldToTop(cmi.getState());
            }
        }
        _canvas.requestFocus();
    }

    private Menu optionsMenu() {
	// Requires _referencePatternDS and _canvas to exist before the first call.
	if ( _optionsMenu == null ) {
	    _optionsMenu = new Menu("Options");
				
	    _showanchors = new MenuItem("Expand to Old and Class Objects");
	    _optionsMenu.add (_showanchors);
            _showanchors.addActionListener(this);
	    _showanchors.setEnabled( _referencePatternDS.hasGenerationTimes() );

	    _sortmult = new CheckboxMenuItem( "Sort by Number of References", _referencePatternDS.sortNumRefs() );
	    _optionsMenu.add(_sortmult);
	    _sortmult.addItemListener(this);

	    // Font scaling is forced on first, so the checkbox below reads true and starts checked.
	    _canvas.scalingFonts( true );
	    CheckboxMenuItem cmi = new CheckboxMenuItem(FONT_SCALING,
						       _canvas.scalingFonts() );
	    cmi.addItemListener(this);
	    _optionsMenu.add(cmi);

	    _optionsMenu.addSeparator();

	    // Initial check states are only displayed. The strategy hears of a setting only when the
	    // user toggles it.
	    _showFinalizers = new CheckboxMenuItem(SHOW_FINALIZERS, true);
	    _optionsMenu.add(_showFinalizers);
	    _showFinalizers.addItemListener(this);
            
            // The three split and float options exist only with advanced features enabled, and
            // otherwise their fields stay null.
            if (Torrerio.advancedFeaturesEnabled()) {
                _splitClassObjectsGlobally = new CheckboxMenuItem(SPLIT_CLASS_OBJECTS_GLOBALLY, true);
                _optionsMenu.add(_splitClassObjectsGlobally);
                _splitClassObjectsGlobally.addItemListener(this);

                _splitOldObjectsGlobally = new CheckboxMenuItem(SPLIT_OLD_OBJECTS_GLOBALLY, false);
                _optionsMenu.add(_splitOldObjectsGlobally);
                _splitOldObjectsGlobally.addItemListener(this);
            
                _floatOldToTop = new CheckboxMenuItem(FLOAT_OLD_TO_TOP, true);
                _optionsMenu.add(_floatOldToTop);
                _floatOldToTop.addItemListener(this);
            }

	    _optionsMenu.addSeparator();

            MenuItem mi = new MenuItem("Print Report to data.ctl");
            _optionsMenu.add(mi);
            // The report item is handled by the strategy itself, not by this frame.
            mi.addActionListener(_referencePatternDS);

	}
	
	return _optionsMenu;
    }

     // Set the draw strategy
    //
    private void setDrawStrategy(ReferencePatternDrawStrategy strategy) {
        // Re-installing the current strategy does nothing.
        if (strategy != _curDS) {
            // Take down old stuff...
            if (_curDS != null) {
                // The outgoing strategy loses its menu and its canvas before the new one is
                // attached.
                _menuBar.remove(_specialMenu);
                _curDS.jcanvas(null);
            }

            // Set up new stuff...
            _curDS = strategy;
            // The strategy may supply no menu. In that case nothing is added to the bar.
            _specialMenu = (Menu) _curDS.optionsMenu();
            _curDS.jcanvas(_canvas);
            if (_specialMenu != null) { _menuBar.add(_specialMenu); }
		
            // The strategy redraws only when the frame is visible; during construction the frame
            // is not yet shown.
            if (isShowing()) {
                _curDS.redraw();
            }
        }
    }


    // Shutdown method
    //
    public void shutdown() {
        // The base shutdown runs first, then the frame unregisters from each registry it joined in
        // the constructor.
        super.shutdown();
        StatusEvent.unregister(this);
        UpdateEvent.unregister(this);
        GenerationEvent.unregister(this);
        SelectionEvent.unregister(this);
        WorkspaceChangeEvent.unregister(this);
        // The current strategy is shut down before the frame is disposed.
        if (_curDS != null) _curDS.shutdown();
        dispose();
    }

    private Menu specialMenu() {
        // Special menu entries for some draw strategies
        if (_specialMenu == null) { _specialMenu = new Menu(); }
        return _specialMenu;
    }

    // Start with all class objects
    //
    public void startWithAllClassObjects() {
        // Each start-with method forwards to whichever strategy is current.
        _curDS.startWithAllClassObjects();
    }
 
    // Start with all new class objects
    //
    public void startWithAllNewClassObjects() {
        _curDS.startWithAllNewClassObjects();
    }

    // Start with all new objects
    //
    public void startWithAllNewObjects() {
        _curDS.startWithAllNewObjects();
    }

    // Start with all new objects, expanding only the leak suspects
    public void startWithAllNewObjects_expandOnlyLeakSuspects () {
        _curDS.startWithAllNewObjects_expandOnlyLeakSuspects();        
    }

    // Start with all new non-JDK objects
    //
    public void startWithNewNonJdkObjects() {
        _curDS.startWithNewNonJdkObjects();
    }

    // Start with all non-JDK objects
    //
    public void startWithNonJdkObjects() {
        _curDS.startWithNonJdkObjects();
    }

	
    // Update the status label
    //
    protected void updateStatus() {
        // The label shows whatever status text the current strategy reports.
        _status.setText(_curDS.status());
    }

    // Update the title
    //
    protected void updateTitle() {
        // The strategy's title is stored through setName.
        setName(_curDS.title());
    }

    public void windowActivated(WindowEvent e) {
	// Focus goes to the canvas only the first time the window is activated.
	if (!_windowopened) {
	    _canvas.requestFocus();
	    _windowopened = true;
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
	_canvas.requestFocus();
    }

    private Menu zoomMenu() {
        // Built lazily with shortcuts T (toggle), A (mark), M (go to mark), and the left and right
        // arrows for back and forward.
        if (_zoomMenu == null) {
            _zoomMenu = new Menu("Zoom");
            MenuItem mi;
            _zoomMenu.add( mi = new MenuItem(HOME));
            mi.addActionListener(this);

            _zoomMenu.add( mi = new MenuItem(TOGGLE_ZOOM));
            mi.setShortcut( new MenuShortcut( KeyEvent.VK_T ) );
            mi.addActionListener(this);

            _zoomMenu.addSeparator();
            
            _zoomMenu.add( mi = new MenuItem(BOOKMARK_ZOOM, new MenuShortcut( KeyEvent.VK_A ) ));
            mi.addActionListener(this);
            
            _zoomMenu.add( mi = new MenuItem(ZOOM_TO_MARK, new MenuShortcut( KeyEvent.VK_M ) ));
            mi.addActionListener(this);

            _zoomMenu.addSeparator();
            
            _zoomMenu.add( mi = new MenuItem(ZOOM_BACK, new MenuShortcut( KeyEvent.VK_LEFT ) ));
            mi.addActionListener(this);

            _zoomMenu.add( mi = new MenuItem(ZOOM_FORWARD, new MenuShortcut( KeyEvent.VK_RIGHT ) ));
            mi.addActionListener(this);
        }
        
        return _zoomMenu;
    }
}
