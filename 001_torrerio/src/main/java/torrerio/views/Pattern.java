/*
 * Pattern is an AWT window that shows a pattern draw strategy on a scrollable canvas. Below the
 * canvas it has zoom buttons, burst-navigation buttons and a status label, and above it a menu
 * bar. The constructor builds the strategy first, then the widgets, then the menus, because the
 * menus need both. It then installs the strategy, optionally loads or zooms to the data from a
 * transformation, registers for five event types, and lays out and shows the window. Update and
 * status events from the strategy keep the title and status label current. Selection and EOBEvent
 * events move the view to a burst when auto zoom is checked, and shutdown unregisters all five
 * event types before disposing.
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

import torrerio.data.BurstDataAdapter;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.Burst;
import torrerio.event.EOBEvent;
import torrerio.event.EOBHandler;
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

/**
 * Implements the AWT listener interfaces and the event handler interfaces itself, so the same
 * instance is registered with buttons, menu items, the window and the event classes.
 */
public class Pattern extends AwtView
        implements ActionListener, ItemListener, StatusHandler, UpdateHandler, SelectionHandler, WorkspaceChangeHandler, WindowListener, EOBHandler {

    /**
     * Initial state of the auto-zoom checkbox that zoomMenu creates.
     */
    static final boolean DEFAULT_AUTO_ZOOM_TO_BURST = true;

    // MenuItem Constants
    /** next burst menu item name */
    public static final String NEXT_BURST = "b+";
    /** previous burst menu item name */
    public static final String PREVIOUS_BURST = "b-";
    /** exit menu item name */
    public static final String EXIT = "Exit";
    /** file menu name */
    public static final String FILE = "File";
    /** font scaling menu item name */
    public static final String FONT_SCALING = "Font Scaling";
    /** help menu name */
    public static final String HELP = "Help";
    /** color by query menu item name */
    public static final String COLOR_BY_QUERY = "Color by Slice";
    /** automatically zoom to burst menu item name */
    public static final String ZOOM_TO_BURST = "Auto Zoom To Burst";
    /** zoom to selected burst menu item name */
    public static final String ZOOM_TO_SELECTED_BURST = "Zoom to Selected Burst";
    
    /** home menu item name */
    public static final String HOME = "Home";
    /** compress time menu item name */
    public static final String COMPRESS_TIME = "Compress Time";
    /** expand time menu item name */
    public static final String EXPAND_TIME = "Expand Time";
    /** toggle zoom menu item */
    public static final String TOGGLE_ZOOM = "Toggle Zoom";
    /** bookmark zoom menu item name */
    public static final String BOOKMARK_ZOOM = "Mark Zoom";
    /** zoom to mark menu item name */
    public static final String ZOOM_TO_MARK = "Zoom To Mark";
    /** zoom back menu item name */
    public static final String ZOOM_BACK = "Zoom Back";
    /** zoom forward menu item name */
    public static final String ZOOM_FORWARD = "Zoom Forward";

    /**
     * Null until initMenus runs zoomMenu; handle(EOBEvent) and handle(SelectionEvent) read its
     * state to decide whether to zoom.
     */
    CheckboxMenuItem _autoZoomToBurst;
    
    /** zoom scaling factor */
    protected final double MAG_STEP = 2.0D;

    /** menus */
    private Menu _fileMenu, _optionsMenu, _helpMenu, _specialMenu, _zoomMenu;

    /**
     * The zoom buttons send the commands "+" and "-" straight to the canvas, while the burst
     * buttons send their commands to this view.
     */
    private Button _zoomIn, _zoomOut, _nextBurst, _previousBurst;

    private Label _status;

    /**
     * The canvas and the scroller hold references to each other; initWidgets wires them both ways
     * before anything else uses them.
     */
    private JCanvas _canvas;

    private JCanvasScroller _scroller;

    /** current drawstrategy */
    private PatternDrawStrategy _curDS;

    /** pattern drawstrategy */
    private PatternDrawStrategy _patDS;

    /**
     * flag set when this view has been initially activated; used to detect
     * first window activation
     */
    private boolean _windowopened = false;

    /** current focused burst */
    Burst _focusedBurst;

    /**
     * Constructor
     */
    public Pattern(Workspace workspace, boolean makeLobeView, Transformation transformation) {
        super(workspace);
        // Must run first: initMenus passes _patDS to menu items, and optionsMenu also reads
        // _canvas, so initWidgets must come before initMenus as well.
        initStrategies();
        initWidgets();
        initMenus();

        // Needs the _menuBar built by initMenus. The window is not showing yet, so no redraw
        // happens here.
        setDrawStrategy(_patDS);
        if (makeLobeView) {
            // With a non-null transformation whose result is not invocation data, threads are
            // loaded only when the result is thread data; any other result type leaves the
            // strategy untouched. A null transformation or invocation results lead to the fuzzy
            // zoom instead.
            if (transformation != null && transformation.resultType() != InvocationDataAdapter.type()) {
                if (transformation == null || transformation.resultType() == ThreadDataAdapter.type()) { // ONLY
                                                                                                         // if
                                                                                                         // input
                                                                                                         // data
                                                                                                         // set
                                                                                                         // is
                                                                                                         // thread
                    _patDS.loadSelectedThreads(transformation);
                    _patDS.resetArea();
                }
            } else {
                _patDS.fuzzyZoomAroundSelectedInvocations(transformation);
            }
        }
        // Each registration here is matched by an unregister call in shutdown.
        addWindowListener(this);
        StatusEvent.register(this);
        UpdateEvent.register(this);
        SelectionEvent.register(this);
        WorkspaceChangeEvent.register(this);
        EOBEvent.register(this);

        // Packs, positions and shows the window; the title and status below are then read from the
        // installed strategy.
        createGUI();

        updateTitle();
        updateStatus();
        // Starts the view with the whole pattern in view.
        _patDS.fitEverything();
    }

    /**
     * Burst buttons are recognised by their action command, and menu items by their label. Exit
     * returns at once, because the window has been disposed and the focus request at the end is
     * skipped. Every other path hands focus back to the canvas.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(PREVIOUS_BURST)) {
            gotoPreviousBurst();
        } else if (e.getActionCommand().equals(NEXT_BURST)) {
            gotoNextBurst();
        } else if ((e.getSource()) instanceof MenuItem) {
            String label = ((MenuItem) e.getSource()).getLabel();
            if (label.equalsIgnoreCase(EXIT)) {
                shutdown();
                return;
            } else if (label.equals(HOME)) {
                _curDS.fitEverything();
            } else if (label.equals(ZOOM_TO_SELECTED_BURST)) {
                zoomToSelectedBurst();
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
            } else if (label.equals(HELP)) {
                Torrerio.popupBrowser("refman/exec.htm");
            } else if (label.equals(COMPRESS_TIME)) {
                // Zooms about the horizontal centre of the canvas at the top edge. For an
                // 800-pixel-wide canvas the centre is normX(400), and axis 1 is scaled by 0.5 here
                // and by 2.0 for Expand Time.
                final double x = _canvas.normX(_canvas.getSize().width / 2);
                final double y = _canvas.normY(0);
                _canvas.zoom(1, MAG_STEP / 4, x, y);
            } else if (label.equals(EXPAND_TIME)) {
                final double x = _canvas.normX(_canvas.getSize().width / 2);
                final double y = _canvas.normY(0);
                _canvas.zoom(1, MAG_STEP, x, y);
            }
        }
        _canvas.requestFocus();
    }

    /**
     * Builds a fresh GridBagConstraints for each component, so no settings leak from one call to
     * the next; GridBagLayout keeps its own copy of the constraints it is given.
     */
    private void add(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill,
            int anchor, Insets inset, java.awt.Component item, GridBagLayout gridbag) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.fill = fill;
        c.anchor = anchor;
        c.insets = inset;
        gridbag.setConstraints(item, c);
        add(item);
    }

    /**
     * Row 0 holds the framed scroller, which spans all five columns and takes all extra space. Row
     * 1 holds zoom in, zoom out, previous burst, next burst and the status label in columns 0 to
     * 4, with only the status label stretching horizontally. Positions come from gridx, not from
     * the order of the add calls.
     */
    private void createGUI() {
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);

        setBackground(Color.lightGray);
        // _menuBar was filled by initMenus and by setDrawStrategy before this runs.
        setMenuBar(_menuBar);

        // Window specific GUI components
        add(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0),
                new ShadowFramer(_scroller, ShadowFramer.INSET), gridbag);
        add(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomIn,
                gridbag);
        add(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _zoomOut,
                gridbag);
        add(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(2, 4, 2, 0),
                new ShadowFramer(_status, ShadowFramer.INSET), gridbag);
        add(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2),
                _previousBurst, gridbag);
        add(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), _nextBurst,
                gridbag);

        // The window is sized from its components before it is positioned and shown.
        pack();
        setWindowLocation();
        show();
    }

    private Menu fileMenu() {
        // Built on first use only; later calls return the same menu.
        if (_fileMenu == null) {
            _fileMenu = new Menu(FILE);
            MenuItem menuitem;
            _fileMenu.add(menuitem = new MenuItem(EXIT));
            menuitem.addActionListener(this);
        }
        return _fileMenu;
    }

    /**
     * Clears the focus and retitles; the view is not zoomed anywhere.
     */
    public void unfocusBurst() {
        _focusedBurst = null;
        updateTitle();
    }

    /**
     * focus over next burst if one exists give burst focus and zoom to it
     */
    void gotoNextBurst() {
        // With no focus, the current burst becomes focused; otherwise focus moves to the next
        // burst if there is one. The view zooms and retitles only when the focus actually changed.
        // For example, at the last burst getNextBurst is null, focus stays the same and nothing
        // happens.
        final Burst lastBrst = _focusedBurst;
        if (lastBrst == null) {
            if (Burst.current() != null) {
                _focusedBurst = Burst.current();
            }
        } else if (lastBrst.getNextBurst() != null) {
            _focusedBurst = lastBrst.getNextBurst();
        }

        if (_focusedBurst != null && _focusedBurst != lastBrst) {
            _curDS.zoomToBurst(_focusedBurst);
            updateTitle();
        }
    }

    /**
     * focus over previous burst if one exists give burst focus and zoom to
     * it
     */
    void gotoPreviousBurst() {
        // Mirror of gotoNextBurst using getPreviousBurst, so at the first burst nothing changes.
        final Burst lastBrst = _focusedBurst;
        if (lastBrst == null) {
            if (Burst.current() != null) {
                _focusedBurst = Burst.current();
            }
        } else if (lastBrst.getPreviousBurst() != null) {
            _focusedBurst = lastBrst.getPreviousBurst();
        }

        if (_focusedBurst != null && _focusedBurst != lastBrst) {
            _curDS.zoomToBurst(_focusedBurst);
            updateTitle();
        }
    }

    /**
     * Refreshes the value options, optionally zooms to and focuses the current burst, then always
     * fires an UpdateEvent with _curDS as its subject. This view accepts that event too, so
     * handle(UpdateEvent) retitles and reinstalls the strategy.
     */
    public void handle(EOBEvent e) {
        _curDS.updateValueBaubleOptions();
        if (_autoZoomToBurst.getState()) {
            _curDS.zoomToBurst(Burst.current());
            _focusedBurst = Burst.current();
        }
        new UpdateEvent(_curDS).deliver();
    }

    /**
     * Arrives only from the global selection model (see interestedIn). Only burst selections zoom,
     * and only when auto zoom is checked.
     */
    public void handle(SelectionEvent e) {
        updateSelectedMenu();

        if (_autoZoomToBurst.getState() && e.model().type() == BurstDataAdapter.type()) {
            _curDS.zoomToSelectedBurst();
            updateTitle();
        }
    }

    /**
     * Events about the coloring strategy only retitle the window; events about _curDS also
     * reinstall it, which swaps its special menu and redraws if the window is showing.
     */
    public void handle(UpdateEvent e) {
        updateTitle();
        if (e.subject() == _curDS && _curDS != null) {
            setDrawStrategy(_curDS);
        }
    }

    public void handle(WorkspaceChangeEvent e) {
        // STRUCTURE_CHANGE and VISUAL_CHANGE refresh the selected menu, WORKSPACE_NAME_CHANGE
        // retitles, and all other codes are ignored.
        switch (e.action()) {
        case WorkspaceChangeEvent.STRUCTURE_CHANGE:
        case WorkspaceChangeEvent.VISUAL_CHANGE:
            updateSelectedMenu();
            break;
        case WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE:
            titleChanged();
        }
    }

    /**
     * Only status events whose subject is the current strategy reach here.
     */
    public void handle(StatusEvent e) {
        updateStatus();
    }

    private Menu helpMenu() {
        // Built on first use; its single item opens the reference page through actionPerformed.
        if (_helpMenu == null) {
            _helpMenu = new Menu(HELP);
            MenuItem item;
            _helpMenu.add(item = new MenuItem(HELP));
            item.addActionListener(this);
        }
        return _helpMenu;
    }

    /**
     * Menu bar order is Options, Zoom, the selected menu, then Help; setDrawStrategy later appends
     * the strategy's own menu after Help.
     */
    private void initMenus() {
        _menuBar = new MenuBar();
        _menuBar.add(optionsMenu());
        _menuBar.add(zoomMenu());
        addSelectedMenu();
        _menuBar.add(helpMenu());
    }

    private void initStrategies() {
        _patDS = new PatternDrawStrategy(this, new AwtMenuFactory(), workspace());
    }

    private void initWidgets() {
        _scroller = new JCanvasScroller();
        // The canvas is built around the scroller, then handed back to it, completing the two-way
        // link.
        _canvas = new JCanvas(_scroller);
        _scroller.setCanvas(_canvas);
        _canvas.setBackground(Color.white);

        _zoomIn = new Button("+");
        _zoomOut = new Button("-");
        _zoomIn.setFont(Torrerio.getSmallFont());
        _zoomOut.setFont(Torrerio.getSmallFont());
        _zoomIn.setActionCommand("+");
        _zoomOut.setActionCommand("-");
        // The canvas handles zoom in and out itself from the "+" and "-" commands.
        _zoomIn.addActionListener(_canvas);
        _zoomOut.addActionListener(_canvas);

        _nextBurst = new Button("b+");
        _nextBurst.setFont(Torrerio.getSmallFont());
        _previousBurst = new Button("b-");
        _previousBurst.setFont(Torrerio.getSmallFont());
        _nextBurst.setActionCommand(NEXT_BURST);
        _previousBurst.setActionCommand(PREVIOUS_BURST);
        _nextBurst.addActionListener(this);
        _previousBurst.addActionListener(this);

        _status = new Label();
        _status.setFont(Torrerio.getLargeFont());
    }

    public boolean interestedIn(EOBEvent e) {
        return true;
    }

    public boolean interestedIn(SelectionEvent e) {
        // Only selections in the application-wide selection model are handled.
        return e.model() == Torrerio.selectionModel();
    }

    public boolean interestedIn(UpdateEvent e) {
        // Dereferences _curDS, which the constructor sets before registering for events.
        return ((e.subject() == _curDS) || (e.subject() == _curDS.getInvocationColoringStrategy()));
    }

    public boolean interestedIn(WorkspaceChangeEvent e) {
        // Ignores changes to other workspaces.
        return e.workspace() == workspace();
    }

    public boolean interestedIn(StatusEvent e) {
        return e.subject() == _curDS;
    }

    /**
     * Only the Font Scaling and Auto Zoom To Burst checkboxes send their events here. Font scaling
     * flips the canvas flag instead of reading the checkbox, so the two stay in step only while
     * nothing else changes the flag.
     */
    public void itemStateChanged(ItemEvent e) {
        if (!(e.getSource() instanceof CheckboxMenuItem))
            return;
        String label = ((CheckboxMenuItem) e.getSource()).getLabel();

        if (label.equals(FONT_SCALING)) {
            _canvas.scalingFonts(!_canvas.scalingFonts());
            _canvas.redraw();
        } else if (label.equals(ZOOM_TO_BURST)) {
            setAutoZoomToBurst(((CheckboxMenuItem) e.getSource()).getState());
        }
    }

    /**
     * Most items send their events straight to _patDS, so this view never sees them. The Font
     * Scaling item is created early to read the canvas state, but it is added after the second
     * separator and wired to this view last.
     */
    private Menu optionsMenu() {
        if (_optionsMenu == null) {
            _optionsMenu = new Menu("Options");

            CheckboxMenuItem item = new CheckboxMenuItem("Draw Collected Objects Empty", false);
            item.addItemListener(_patDS);
            _optionsMenu.add(item);

            CheckboxMenuItem item4 = new CheckboxMenuItem("Short Names", true);
            item4.addItemListener(_patDS);
            _optionsMenu.add(item4);

            MenuItem item5 = new MenuItem("Detect All Repetitions");
            item5.addActionListener(_patDS);
            _optionsMenu.add(item5);

            MenuItem item6 = new MenuItem("Remove All Repetitions");
            item6.addActionListener(_patDS);
            _optionsMenu.add(item6);

            CheckboxMenuItem item2 = new CheckboxMenuItem(FONT_SCALING, _canvas.scalingFonts());
            _optionsMenu.add(new MenuItem("-"));

            // The strategy builds these menus through AwtMenuFactory, so the results are cast to
            // AWT Menu.
            _optionsMenu.add((Menu) _patDS.makeLiveValuesOptionsMenu());
            _optionsMenu.add((Menu) _patDS.getInvocationColoringStrategy()
                    .makeColoringStrategiesMenu(new AwtMenuFactory(), "Coloring strategy"));

            // Shown only when advanced features are on. The listener retitles because updateTitle
            // reports the overhead compensation flag.
            if (Torrerio.advancedFeaturesEnabled()) {
                final CheckboxMenuItem includeOverheadCompensation = new CheckboxMenuItem(
                        "Factor in Overhead Compensation", false);
                _optionsMenu.add(includeOverheadCompensation);
                includeOverheadCompensation.addItemListener(new ItemListener() {
                    public void itemStateChanged(final ItemEvent e) {
                        _patDS.includeOverheadCompensation(includeOverheadCompensation.getState());
                        updateTitle();
                    }
                });
            }

            _optionsMenu.add(new MenuItem("-"));

            _optionsMenu.add(item2);

            CheckboxMenuItem stretchMenuItem = new CheckboxMenuItem("Stretch while Zooming", _patDS.isNonPropZoom());
            stretchMenuItem.addItemListener(_patDS);
            _optionsMenu.add(stretchMenuItem);

            item2.addItemListener(this);
        }
        return _optionsMenu;
    }

    public void setAutoZoomToBurst(boolean state) {
        _autoZoomToBurst.setState(state);
    }

    private void setDrawStrategy(PatternDrawStrategy ds) {
        // Before switching, detaches the old strategy from the canvas and removes its menu from
        // the bar. Reinstalling the same strategy therefore removes its menu and adds it again.
        if (_curDS != null && _specialMenu != null) {
            _menuBar.remove(_specialMenu);
            _curDS.jcanvas(null);
        }
        _curDS = ds;
        _specialMenu = (Menu) _curDS.optionsMenu();
        if (_specialMenu != null) {
            _menuBar.add(_specialMenu);
        }
        _curDS.jcanvas(_canvas);
        // Before the window is shown, nothing is drawn; the constructor's later steps handle the
        // first display.
        if (isShowing()) {
            _curDS.redraw();
        }
    }

    /**
     * extends function in AwtView, unregister events and dispose of view
     */
    public void shutdown() {
        // Unregisters all five event types that the constructor registered, shuts down the pattern
        // strategy, then disposes the window.
        super.shutdown();
        StatusEvent.unregister(this);
        UpdateEvent.unregister(this);
        SelectionEvent.unregister(this);
        WorkspaceChangeEvent.unregister(this);
        EOBEvent.unregister(this);

        if (_patDS != null) {
            _patDS.shutdown();
        }
        dispose();
    }

    private Menu specialMenu() {
        // Returns an empty menu on first use and the existing menu afterwards.
        if (_specialMenu == null) {
            _specialMenu = new Menu();
        }
        return _specialMenu;
    }

    protected void updateStatus() {
        // Reads the text from the current strategy, so a StatusEvent about that strategy updates
        // the label.
        _status.setText(_curDS.status());
    }

    /**
     * Updates the view window name to correspond to the contents of the viewed
     * window.
     */
    protected void updateTitle() {
        // For example, a strategy title T with coloring C, a focused burst B and compensation on
        // gives "T [Coloring C] [Burst B] [Overhead Compensation]". The compensation flag is read
        // from _patDS, not from _curDS.
        String s = _curDS.title();
        s = s + " [Coloring " + _curDS.getInvocationColoringStrategy().toStringy() + "]";
        if (_focusedBurst != null) {
            s = s + " [Burst " + _focusedBurst + "]";
        }
        if (_patDS.includeOverheadCompensation()) {
            s = s + " [Overhead Compensation]";
        }
        setName(s);
    }

    public void windowActivated(WindowEvent e) {
        // Moves focus to the canvas only on the first activation; later activations leave focus
        // where it is.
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
        // Also gives the canvas focus when the window first opens.
        _canvas.requestFocus();
    }

    private Menu zoomMenu() {
        // The shortcuts are T for Toggle Zoom, A for Mark Zoom, M for Zoom To Mark, and the left
        // and right arrows for back and forward. All plain items go to actionPerformed, which
        // dispatches on their labels, and the auto-zoom checkbox goes to itemStateChanged.
        if (_zoomMenu == null) {
            _zoomMenu = new Menu("Zoom");
            MenuItem item;
            _zoomMenu.add(item = new MenuItem(HOME));

            _zoomMenu.add("-");
            _autoZoomToBurst = new CheckboxMenuItem(ZOOM_TO_BURST, DEFAULT_AUTO_ZOOM_TO_BURST);
            _zoomMenu.add(_autoZoomToBurst);
            _autoZoomToBurst.addItemListener(this);

            _zoomMenu.add("-");
            MenuItem item2;
            _zoomMenu.add(item2 = new MenuItem(TOGGLE_ZOOM));
            item2.setShortcut(new MenuShortcut(KeyEvent.VK_T));

            _zoomMenu.add("-");
            MenuItem item3;
            _zoomMenu.add(item3 = new MenuItem(BOOKMARK_ZOOM, new MenuShortcut(KeyEvent.VK_A)));
            MenuItem item4;
            _zoomMenu.add(item4 = new MenuItem(ZOOM_TO_MARK, new MenuShortcut(KeyEvent.VK_M)));

            _zoomMenu.add("-");
            MenuItem item5;
            _zoomMenu.add(item5 = new MenuItem(ZOOM_BACK, new MenuShortcut(KeyEvent.VK_LEFT)));
            MenuItem item6;
            _zoomMenu.add(item6 = new MenuItem(ZOOM_FORWARD, new MenuShortcut(KeyEvent.VK_RIGHT)));

            _zoomMenu.add("-");
            MenuItem item7;
            _zoomMenu.add(item7 = new MenuItem(COMPRESS_TIME));
            MenuItem item8;
            _zoomMenu.add(item8 = new MenuItem(EXPAND_TIME));

            item.addActionListener(this);
            item2.addActionListener(this);
            item3.addActionListener(this);
            item4.addActionListener(this);
            item5.addActionListener(this);
            item6.addActionListener(this);
            item7.addActionListener(this);
            item8.addActionListener(this);
        }
        return _zoomMenu;
    }

    public void zoomToBurst(Burst burst) {
        // Delegates to whichever strategy is currently installed; the focused burst and the title
        // are left unchanged.
        _curDS.zoomToBurst(burst);
    }

    public void zoomToSelectedBurst() {
        _curDS.zoomToSelectedBurst();
    }

}
