/*
 * Runs a workspace as a Swing window. The window has a menu bar with File, Views, Windows,
 * Tracing, Search and Help menus, and the trace monitor panel fills the content pane. Menu items
 * are matched by their text in actionPerformed. Each menu is rebuilt from scratch whenever trace
 * progress or view changes could alter what it should show. The workspace listens to its own frame
 * and to every view frame. Closing, iconifying and activating those windows closes views, hides or
 * shows them, or refreshes the Windows menu. Slice colours are read from and written to the filter
 * mapping's buckets, and each write delivers a visual change event.
 */
package torrerio.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import torrerio.data.FilterClassification;
import torrerio.data.Slice;
import torrerio.event.TraceProgressEvent;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.main.Torrerio;
import torrerio.mapping.ClassificationEditor;
import torrerio.mapping.DiscreteColorScheme;

public class GUIWorkspace extends Workspace implements ActionListener, WindowListener {

    /**
     * Each label is shown in a menu and is also the key that actionPerformed compares against item
     * text, so renaming one changes both.
     */
    private static final String HELP = "Help";
    private static final String ABOUT = "About...";
    private static final String EMPTY_WORKSPACE = "Create a New Workspace";
    private static final String RENAME_WORKSPACE = "Rename Workspace...";
    private static final String CLOSE_WORKSPACE = "Close Workspace";
    private static final String EXIT_TORRERIO = "Exit Torrerio";
    private static final String OPEN_TRACE = "Open a Trace File...";
    private static final String CONNECT = "Connect to a Java VM...";
    private static final String FILTER_TRACE = "Set Trace Filter...";
    private static final String LIVE_CONFIGURATION = "Live Configuration...";
    private static final String HIDE_ALL = "Hide All";
    private static final String SHOW_ALL = "Show All";
    private static final String CLOSE_ALL = "Close All";
    private static final String SHOW_CLASSIFICATION = "Classification Editor";
    private static final String BLEND = "Blend Colors when Slices Overlap";

    protected JMenuBar _menuBar;
    protected JMenu _fileMenu;
    protected JMenu _liveMenu;
    protected JMenu _viewsMenu;
    protected JMenu _windowsMenu;
    protected JMenu _helpMenu;
    protected JMenu _searchMenu;
    /**
     * Kept as fields so updateFileMenu can disable them after the rest of the File menu is built.
     */
    protected JMenuItem _openTraceMenuItem;
    protected JMenuItem _liveConnectMenuItem;
    /**
     * Null until displayGUI runs, so window() and every menu method need displayGUI first.
     */
    MyJFrame _frame;

    public GUIWorkspace(Slice slice) {
        super(slice);
    }

    public GUIWorkspace() {
        super();
    }

    public MyJFrame window() {
        return _frame;
    }

    /**
     * MyJFrame also passes the flag on to each view frame, so disabling the workspace disables its
     * views too.
     */
    public void setEnabled(boolean b) {
        window().setEnabled(b);
    }

    /**
     * Only OPEN events rebuild the File and Search menus. The Tracing menu is rebuilt on every
     * progress event because each item's enabled state comes from the current transceiver state.
     */
    public void handle(TraceProgressEvent event) {
        if (event.eventType() == TraceProgressEvent.OPEN) {
            updateFileMenu();
            updateSearchMenu(_searchMenu);
        }
        updateLiveMenu();
    }

    public void notifyExit() {
        JOptionPane.showMessageDialog(null, "Exiting Torrerio",
                "Exiting Torrerio", JOptionPane.INFORMATION_MESSAGE);
    }

    public void displayGUI() {
        // The frame must exist before createGUI, which reaches it through window().
        _frame = new MyJFrame();
        window().addWindowListener(this);
        createGUI();
        // pack sets the preferred size; it is read back only as an upper bound on the final size.
        window().pack();
        // Adjust our size to look good!
        Dimension packedSize = window().getSize();
        int minWidth, minHeight, initWidth, initHeight;
        // The look and feel is checked by class name, so no Windows class has to load. Under it
        // the minimum height is 140; otherwise it is 165.
        if (UIManager.getLookAndFeel().getClass().getName().equals(
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
            minWidth = 400;
            minHeight = 140;
            initHeight = 1 * minHeight;
        } else {
            minWidth = 400;
            minHeight = 165;
            initHeight = 1 * minHeight;
        }
        if (Torrerio.useBigFonts()) {
            initWidth = 2 * minWidth;
            initHeight = 2 * minHeight;
        } else {
            // Without big fonts, width starts at 1.2 times the minimum, 480, and height at the
            // minimum. With big fonts both are doubled: 800 wide and 280 or 330 high.
            initWidth = (int)(1.2 * minWidth);
        }
        // Each dimension is clamped to at least its minimum and at most its start value or packed
        // size. Example under Windows without big fonts, packed 600x100: width is max(400,
        // min(480, 600)) = 480, and height is max(140, min(140, 160)) = 140.
        int realinitwidth = Math.max(minWidth, Math.min(initWidth, packedSize.width));
        int realinitheight = Math.max(minHeight, Math.min(initHeight, (int)(1.6 * packedSize.height)));
        window().setSize(realinitwidth, realinitheight);
        Point location = nextWindowLocation();
        window().setLocation(location.x, location.y);
        updateTitle();
        window().show();
        // Set only after show, so the flag means the window is actually on screen.
        _guiIsDisplayed = true;
    }

    protected void addView(View view) {
        _views.addElement(view);
        updateWindowsMenu();
        // The workspace listens to each view frame so that windowClosing can shut the view down
        // and activation can refresh the Windows menu.
        view.getFrame().addWindowListener(this);
    }

    protected void createGUI() {
        // Closing is handled in windowClosing, which prompts before exiting when this is the last
        // workspace.
        window().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        _menuBar = new JMenuBar();
        _menuBar.setBorderPainted(false);
        window().setJMenuBar(_menuBar);
        _fileMenu = new JMenu("File");
        _menuBar.add(_fileMenu);
        _viewsMenu = new JMenu("Views");
        _menuBar.add(_viewsMenu);
        _windowsMenu = new JMenu("Windows");
        _menuBar.add(_windowsMenu);
        _liveMenu = new JMenu("Tracing");
        _menuBar.add(_liveMenu);
        _searchMenu = new JMenu("Search");
        // The Search menu is filled before it joins the bar. The other menus are filled by the
        // update calls at the end.
        updateSearchMenu(_searchMenu);
        _menuBar.add(_searchMenu);
        _helpMenu = new JMenu(HELP);
        _menuBar.add(_helpMenu);
        if (Torrerio.advancedFeaturesEnabled()) {
            // The editor must be set before updateWindowsMenu, which adds its item only when the
            // editor is non-null.
            _classificationEditor = new ClassificationEditor(this);
        } else {
            _classificationEditor = null;
        }
        window().getContentPane().add(_traceMonitor.panel());
        updateFileMenu();
        updateLiveMenu();
        updateViewsMenu();
        updateWindowsMenu();
        updateHelpMenu();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() instanceof JMenuItem) {
            // Only menu items are handled. Any other source is ignored, and each item's text
            // chooses the action.
            JMenuItem item = (JMenuItem)event.getSource();
            String selection = item.getText();
            if (selection.equals(OPEN_TRACE)) {
                openTraceFile();
            } else if (selection.equals(CONNECT)) {
                Torrerio.getLiveConfiguration().connectToJVM(window());
            } else if (selection.equals(FILTER_TRACE)) {
                _filterBox = new FilterBox(window());
                _filterBox.setVisible(true);
            } else if (selection.equals(LIVE_CONFIGURATION)) {
                Torrerio.getLiveConfiguration().getConfigurationWindow(window()).setVisible(true);
            } else if (selection.equals(EMPTY_WORKSPACE)) {
                Workspace workspace = new GUIWorkspace();
            } else if (selection.equals(RENAME_WORKSPACE)) {
                promptRename();
            } else if (selection.equals(BLEND)) {
                // The check box state sets whether a slice matches all buckets. The change event
                // then asks listeners to redraw.
                _filterMapping.setMatchAllBuckets(((JCheckBoxMenuItem)event.
                         getSource()).getState());
                new WorkspaceChangeEvent(this, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();
            } else if (selection.equals(CLOSE_WORKSPACE)) {
                // Closing the last workspace is treated as exiting, so it asks for confirmation.
                // Otherwise only this workspace shuts down.
                if (_workspaces.size() == 1) {
                    promptExitTorrerio();
                } else {
                    shutdown();
                }
            } else if (selection.equals(EXIT_TORRERIO)) {
                promptExitTorrerio();
            } else if (selection.equals(HIDE_ALL)) {
                hideAllViews();
            } else if (selection.equals(SHOW_ALL)) {
                showAllViews();
            } else if (selection.equals(CLOSE_ALL)) {
                closeAllViews();
            } else if (selection.equals(SHOW_CLASSIFICATION)) {
                // This item exists only when the editor was created, so the editor is non-null
                // here.
                _classificationEditor.setVisible(true);
            } else if (selection.equals(HELP)) {
                Torrerio.popupBrowser("index.htm");
            } else if (selection.equals(ABOUT)) {
                AboutBox about = new AboutBox(window());
                about.setVisible(true);
            }
        }
    }

    public Color color(Slice slice) {
        // The bucket comes from the filter classification, which must be a FilterClassification or
        // the cast fails. A bucket of -1 gets the scheme's unknown colour. Any other bucket is
        // coloured relative to the bucket count.
        int bucket = ((FilterClassification)_filterMapping.classification()).
                     bucketFromSlice(slice);
        int numBuckets = _filterMapping.classification().numBuckets();
        Color color = null;
        if (bucket == -1) {
            color = _filterMapping.colorScheme().unknown();
        } else {
            color = _filterMapping.colorScheme().color(bucket, numBuckets);
        }
        return color;
    }

    protected View getViewFromFrame(Frame frame) {
        // Frames are matched by identity in a linear search. The result is null when no view owns
        // the frame.
        for (int i = 0; i < _views.size(); i++) {
            View view = (View)_views.elementAt(i);
            if (view.getFrame() == frame) {
                return view;
            }
        }
        return null;
    }

    public static Point nextWindowLocation() {
        // A counter cycles through 0 to 23. The column is counter/4 and the group is counter%6,
        // giving x = 25*(group+column) and y = 45*group. Example: counter 5 gives group 5 and
        // column 1, so (150, 225); counter 23 gives (250, 225), and then the counter resets to 0.
        int division = 6;
        int group;
        group = _nextWindowLocation % division;
        int column = _nextWindowLocation / (division - 2);
        Point p = new Point(group * 25 + column * 25, group * 45);
        _nextWindowLocation++;
        if (_nextWindowLocation >= 24) {
            _nextWindowLocation = 0;
        }
        return p;
    }

    public void setColor(Slice slice, Color color) {
        // The colour is written into the bucket the slice maps to. The scheme must be a
        // DiscreteColorScheme.
        int bucket = ((FilterClassification)_filterMapping.classification()).
                     bucketFromSlice(slice);
        DiscreteColorScheme scheme = (DiscreteColorScheme)_filterMapping.
                                     colorScheme();
        scheme.setColor(bucket, color);
        new WorkspaceChangeEvent(GUIWorkspace.this, WorkspaceChangeEvent.VISUAL_CHANGE).deliver();
    }

    protected void updateSearchMenu(JMenu searchMenu) {
        final SwingMenuFactory menuFactory = new SwingMenuFactory();
        final JMenu menu = searchMenu;
        // The menu is cleared first so repeated calls do not pile up duplicate entries.
        if (menu.getItemCount() > 0) {
            menu.removeAll();
        }
        Object searchItem = menuFactory.createMenuItem("Search by name");
        menuFactory.add(menu, searchItem);
        // Each click opens a new dialog bound to this workspace.
        menuFactory.addActionListener(searchItem, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SearchDialog dialog = new SearchDialog(GUIWorkspace.this);
                dialog.setVisible(true);
            }
        });
    }

    public void windowActivated(WindowEvent event) {
        // Only view windows, not the workspace frame, trigger a Windows menu rebuild when their
        // activation changes.
        if (event.getWindow() != window()) {
            updateWindowsMenu();
        }
    }

    public void windowClosed(WindowEvent event) {
        if (event.getWindow() == window()) {}
    }

    public void windowClosing(WindowEvent event) {
        if (event.getWindow() == window()) {
            if (_workspaces.size() == 1) {
                promptExitTorrerio();
            } else {
                shutdown();
            }
        } else {
            // View windows are frames. A JFrame view is closed here only when its close operation
            // is DISPOSE_ON_CLOSE; non-JFrame frames always close. The view is shut down before it
            // leaves the list, and removeView then rebuilds the Windows menu.
            Frame frame = (Frame)(event.getWindow());
            if (!(frame instanceof JFrame) || ((JFrame)frame).getDefaultCloseOperation() == WindowConstants.DISPOSE_ON_CLOSE) {
                View view = getViewFromFrame(frame);
                view.shutdown();
                removeView(view);
            }
        }
    }

    public void windowDeactivated(WindowEvent event) {
        if (event.getWindow() != window()) {
            updateWindowsMenu();
        }
    }

    public void windowDeiconified(WindowEvent event) {
        if (event.getWindow() == window()) {
            // Views follow the workspace window: restoring it shows them, and minimizing it hides
            // them.
            showAllViews();
        }
    }

    public void windowIconified(WindowEvent event) {
        if (event.getWindow() == window()) {
            hideAllViews();
        }
    }

    public void windowOpened(WindowEvent event) {
        if (event.getWindow() == window()) {}
    }

    protected void updateFileMenu() {
        if (_fileMenu.getItemCount() > 0) {
            _fileMenu.removeAll();
        }
        _fileMenu.add(_openTraceMenuItem = new JMenuItem(OPEN_TRACE));
        _openTraceMenuItem.addActionListener(this);
        _liveConnectMenuItem = new JMenuItem(CONNECT);
        _fileMenu.add(_liveConnectMenuItem);
        _liveConnectMenuItem.addActionListener(this);
        _fileMenu.addSeparator();
        JMenuItem menuItem;
        _fileMenu.add(menuItem = new JMenuItem(FILTER_TRACE));
        menuItem.addActionListener(this);
        _fileMenu.addSeparator();
        _fileMenu.add(menuItem = new JMenuItem(EMPTY_WORKSPACE));
        menuItem.addActionListener(this);
        _fileMenu.add(menuItem = new JMenuItem(RENAME_WORKSPACE));
        menuItem.addActionListener(this);
        _fileMenu.addSeparator();
        // The check box starts from the mapping's current blend setting, so a rebuild keeps its
        // state.
        JCheckBoxMenuItem checkboxItem =
            new JCheckBoxMenuItem(BLEND,
                                  _filterMapping.matchAllBuckets());
        _fileMenu.add(checkboxItem);
        checkboxItem.addActionListener(this);
        _fileMenu.addSeparator();
        _fileMenu.add(menuItem = new JMenuItem(CLOSE_WORKSPACE));
        menuItem.addActionListener(this);
        _fileMenu.add(menuItem = new JMenuItem(EXIT_TORRERIO));
        menuItem.addActionListener(this);

        // With no trace monitor, or a source that is not operative, Open and Connect stay enabled.
        if (_traceMonitor == null || !_traceMonitor.source().operative()) {
            return;
        }

        // A trace source is already active: no new trace or connection
        _openTraceMenuItem.setEnabled(false);
        _liveConnectMenuItem.setEnabled(false);
    }

    protected void updateHelpMenu() {
        if (_helpMenu.getItemCount() > 0) {
            _helpMenu.removeAll();
        }
        JMenuItem menuItem;
        _helpMenu.add(menuItem = new JMenuItem(HELP));
        menuItem.addActionListener(this);
        _helpMenu.add(menuItem = new JMenuItem(ABOUT));
        menuItem.addActionListener(this);
    }

    protected void updateLiveMenu() {
        SwingMenuFactory createItems = new SwingMenuFactory();
        final JMenu menu = _liveMenu;
        if (menu.getItemCount() > 0) {
            menu.removeAll();
        }
        // Each transceiver query is guarded by the null check. Without a transceiver, running and
        // done both count as false.
        final boolean noTransceiverYet =
            (Torrerio.eventSource().transceiver() == null);
        final boolean isDone =
            (!noTransceiverYet && Torrerio.eventSource().transceiver().done());

        final boolean isRunning =
            (!noTransceiverYet && Torrerio.eventSource().transceiver().
             running());
        final boolean isBurstActive = Torrerio.eventSource().bursting();
        final boolean canDump = isRunning && !isBurstActive;

        Object menuItem = createItems.createMenuItem("Start One Burst");
        createItems.add(menu, menuItem);
        createItems.addActionListener(menuItem, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Torrerio.getLiveConfiguration().startBurst();
            }
        });
        // The action items (burst, sampling, marking and both dumps) are enabled only on a live
        // connection with a transceiver that is not running, no burst in progress, and a
        // transceiver that is not done.
        createItems.setEnabled(menuItem, Torrerio.connectionIsLive() &&
                               !isRunning && !isBurstActive && !isDone);
        menuItem = createItems.createMenuItem("Start Burst Sampling");
        createItems.add(menu, menuItem);
        createItems.addActionListener(menuItem, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Torrerio.getLiveConfiguration().startSampling();
            }
        });
        createItems.setEnabled(menuItem, Torrerio.connectionIsLive() &&
                               !isRunning && !isBurstActive && !isDone);
        // Mark Generation appears only when advanced features are on.
        if (Torrerio.advancedFeaturesEnabled()) {
            menuItem = createItems.createMenuItem("Mark Generation");
            createItems.add(menu, menuItem);
            createItems.addActionListener(menuItem, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Torrerio.getLiveConfiguration().markGeneration();
                }
            });
            createItems.setEnabled(menuItem, Torrerio.connectionIsLive() &&
                                   !isRunning && !isBurstActive && !isDone);
        }
        menuItem = createItems.createMenuItem("Dump Population");
        createItems.add(menu, menuItem);
        createItems.addActionListener(menuItem, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Torrerio.getLiveConfiguration().dumpPopulation();
            }
        });
        createItems.setEnabled(menuItem, Torrerio.connectionIsLive() &&
                               !isRunning && !isBurstActive && !isDone);
        menuItem = createItems.createMenuItem("Dump References");
        createItems.add(menu, menuItem);
        createItems.addActionListener(menuItem, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Torrerio.getLiveConfiguration().dumpReferences();
            }
        });
        createItems.setEnabled(menuItem, Torrerio.connectionIsLive() &&
                               !isRunning && !isBurstActive && !isDone);
        createItems.addSeparator(menu);
        menuItem = createItems.createMenuItem(LIVE_CONFIGURATION);
        createItems.add(menu, menuItem);
        createItems.addActionListener(menuItem, this);
        // don't allow setting of configuration if monitoring a post-mortem
        // trace
        if (Torrerio.connectionIsPostMortem()) {
            createItems.setEnabled(menuItem, false);
        }
    }

    protected void updateViewsMenu() {
        if (_viewsMenu.getItemCount() > 0) {
            _viewsMenu.removeAll();
        }
        OpenViewMenu.buildMenu(new SwingMenuFactory(), this, _viewsMenu, false,
                               null);
    }

    protected void updateWindowsMenu() {
        // Cleared even when empty, so each call leaves exactly the fixed items followed by one
        // entry per view.
        _windowsMenu.removeAll();
        JMenuItem menuItem;
        _windowsMenu.add(menuItem = new JMenuItem(HIDE_ALL));
        menuItem.addActionListener(this);
        _windowsMenu.add(menuItem = new JMenuItem(SHOW_ALL));
        menuItem.addActionListener(this);
        _windowsMenu.add(menuItem = new JMenuItem(CLOSE_ALL));
        menuItem.addActionListener(this);
        if (_classificationEditor != null) {
            _windowsMenu.addSeparator();
            _windowsMenu.add(menuItem = new JMenuItem(SHOW_CLASSIFICATION));
            menuItem.addActionListener(this);
        }
        // The separator is added only when at least one view entry may follow it.
        if (_views.size() > 0) {
            _windowsMenu.addSeparator();
        }
        for (int i = 0; i < _views.size(); i++) {
            // Classification editors are left out of the view list because they have their own
            // item above.
            if (!(_views.elementAt(i) instanceof ClassificationEditor)) {
                _windowsMenu.add(new ViewActivateAction((View)_views.elementAt(i)));
            }
        }
    }

    protected void updateTitle() {
        window().setTitle("Torrerio [" + _name + "]");
    }

    protected void disposeGUI() {
        window().dispose();
    }

    protected void removeView(View view) {
        super.removeView(view);
        updateWindowsMenu();
    }

    protected void promptRename() {
        // The dialog returns null on cancel. Both null and an empty string leave the name
        // unchanged.
        String name = JOptionPane.
                      showInputDialog(window(),
                      "Enter name: ", "Rename workspace",
                      JOptionPane.INFORMATION_MESSAGE);
        if (name != null) {
            if (name.length() > 0) {
                setName(name);
            }
        }
    }

    /**
     * Asks the user whether to exit Torrerio.
     */
    public boolean promptExit() {
        // Has no parent window and only reports the answer, unlike promptExitTorrerio, which is
        // parented to this window and exits on yes.
        int option =
            JOptionPane.showConfirmDialog(null, "Exit Torrerio?",
                                          "Exit Torrerio",
                                          JOptionPane.YES_NO_OPTION);
        return (option == JOptionPane.YES_OPTION);
    }

    protected void promptExitTorrerio() {
        int option =
            JOptionPane.showConfirmDialog(window(), "Exit Torrerio?",
                                          "Exit Torrerio",
                                          JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            exitTorrerio();
        }
    }

    private void openTraceFile() {
        FileDialog fileDialog = new FileDialog(window(), "Open trace...",
                FileDialog.LOAD);
        // show blocks until the user picks a file or cancels. Cancelling leaves the directory or
        // file null, so nothing changes.
        fileDialog.show();
        String directory = fileDialog.getDirectory();
        if (directory != null) {
            String filename = fileDialog.getFile();
            if (filename != null) {
                // The full path is the directory and file name joined directly, with no separator
                // added here.
                String fullPath = directory + filename;
                _traceMonitor.setTraceFile(fullPath);
            }
        }
    }

    protected void createFilterMapping() {
        // The superclass creates the mapping first; only then can the base slice be added to it in
        // gray.
        super.createFilterMapping();
        // Throw in a color for base slice.
        _filterMapping.addSlice(base(), Color.gray);
    }

    void invokeLater(Runnable code) {
        // Runs the code later on the Swing event thread.
        SwingUtilities.invokeLater(code);
    }

    static Class windowsLookAndFeelClass;

    static Class windowsLookAndFeelClass() {
        // Loaded once and cached. If the class is absent, loadClass throws NoClassDefFoundError;
        // displayGUI therefore compares the class name instead of calling this.
        return windowsLookAndFeelClass ==
        null ? (windowsLookAndFeelClass =
        loadClass("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) :
        windowsLookAndFeelClass;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so callers need no throws clause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Frame for the workspace window whose enabled state also applies to every current view frame.
     */
    class MyJFrame extends JFrame {

        public void setEnabled(boolean b) {
            super.setEnabled(b);
            for (Enumeration enumeration = _views.elements();
                                       enumeration.hasMoreElements(); ) {
                ((View)(enumeration.nextElement())).getFrame().setEnabled(b);
            }
        }

    }

}
