package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.CollapseCommand;
import com.ibm.rational.pd.prof.directedgraph.command.ExpandCommand;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraphListener;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.internal.DirectedGraphLayout;
import com.ibm.rational.pd.prof.ui.views.internal.ToolTip;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * The AbstractNodeGraphViewerPage class is the abstract superclass for
 * directed graph oriented views drawn on an SWT canvas.
 * 
 *
 */
public abstract class AbstractNodeGraphViewerPage extends AbstractDirectedGraphViewerPage implements KeyListener, TraverseListener, FocusListener

{    

	/** Returns the DirectedGraphListener.
	 */
	public DirectedGraphListener getGraphListener() {
		return listener;
	}
	
	protected Object currentNodeID;

	public Object getCurrentNodeID()
	{
		return currentNodeID;
	}
	/**
	 * @param currentNodeID
	 */
	public void setCurrentNodeID(Object currentNodeID)
	{
		this.currentNodeID = currentNodeID;
	}

	protected DirectedGraphLayout graphLayout;
    
    public DirectedGraphLayout getLayout()
    {
    	return graphLayout;
    }
    
	/**
	 * The listener must be declared
	 * here as the viewer uses it for adding and removing the menu
	 * action listener.
	 */
    protected AbstractNodeGraphListener listener;
	
	/**
	 * AbstractNodeGraphViewerPage contructor
	 */
	public AbstractNodeGraphViewerPage(EObject mofObject, TraceViewer viewer, DirectedGraph edgeGraph)
	{
		super(mofObject, viewer, edgeGraph);
		// The screen reader adapter exists from construction, because createViewContents registers
		// it on the surface before any control is built.
		_graphReader = new NodeGraphScreenReaderAdapter(this);
	}
	
	/**
	 * Method to be implemented for reset view during a 
	 * data set reload or data set change
	 * 
	 */
	public abstract void onDataSetChangedResetView();
	
	/**
	 * Method to be implemented for restore view during a 
	 * data set reload or data set change
	 * 
	 */
	public abstract void onDataSetChangedRestoreView();
	
	/** 
	 * onRedoLayout() reloads the preferences and redoes the layout
	 * without initializing the viewer.
	 */
	public void onRedoLayout()
	{
		// perform a layout checking objects
		loadPreferences();
		// The layout is redone with false, so the viewer is not initialized again.
		doLayout(false);
	}
	
    /**
     * Handles user/system requested layout & viewer initialization
     * 
     * @param bInitializeViewer set to true to set up viewer and layout. 
     */
    protected void doLayout(boolean bInitializeViewer)
    {
        // Before createControl there is no layout, and this call does nothing.
        if (graphLayout == null) return;

        // The surface and overview are repainted after every layout, because the layout changes
        // node positions.
        graphLayout.doLayout(bInitializeViewer);
        
        // Force a repaint
        m_surface.redraw();
        m_overview.redraw();
    }


    // Graphics & layout variables
    protected Display display; ///< Display for creating resources
    private Composite m_frame; ///< Parent composite for the viewer
    protected Canvas m_surface; ///< Viewer drawing surface
    protected ScrolledComposite m_scroll;
    Canvas m_overview; ///< Overview map - thumbnail level graph visualization of entire graph
    private boolean m_bShowOverview; ///< Set to true to show overview panel, false to hide it    

    // Menubar area panels
    private Canvas m_paneStatus; ///< Four panel status bar at bottom of viewer
    protected CLabel m_paneVisible; ///< logical visible count
    protected CLabel m_paneHighlighted;
    protected CLabel m_paneName;

    // Toolbar area items
    private Composite m_bar; ///< Horizontal composite containing controls in the toolbar area
    private CoolBar m_coolBar;
    private CoolItem m_itemScale;
    private int m_uFontHeight;
    private Font m_fontZoom;
    Scale m_zoom;
    protected Label m_labelZoom;
    protected Combo m_comboHighlight;
    protected Label m_labelHighlight;

    // colors
    // These are pure SWT generated colors
    private Color paintColorWhite;
    private Color paintColorBlack;
    private Color paintColorGray;
    private Color paintColorDarkGray;
    private Color paintColorDarkBlue;
    private Color paintColorDarkCyan;
    private Color paintColorBlue;
    
    private String m_strTimeScale;
    private String m_strPrecision;
    private boolean m_bShowGrouping;
    
    // initially selected node
    private int iSelectedNodeIndex;

    // Mouse event track variables
    private Point m_ptDragStart;
    private final int m_iDragThreshold = 2;
    private boolean m_bDragInProgress;
    boolean m_bScrollInProgress;

    // Event based scrolling variables
    private Cursor m_cursorScroll;
    private Cursor m_cursorDefault;
    private Point m_ptScrollDisplay;
    
    // Remember the focus rectangle 
    private Rectangle m_rectFocus;

    // Flag for layout only
    private boolean m_bLayoutOnly;

    /**
     * Creates  window contents
     * 
     * @param parent Parent of the created composite
     */
    private void createViewContents(Composite parent)
    {
        // Initialize all "this" related fields
        initViewContents(parent);

        // Get Display to create resources
        display = parent.getDisplay();
        
        // Create the cursors
        m_cursorScroll = new Cursor(display, SWT.CURSOR_HAND);
        m_cursorDefault = new Cursor(display, SWT.CURSOR_ARROW);

        // Create the colors
        paintColorWhite = new Color(display, 255, 255, 255);
        paintColorBlack = new Color(display, 0, 0, 0);
        paintColorGray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        paintColorDarkGray = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        paintColorDarkBlue = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
        paintColorDarkCyan = Display.getDefault().getSystemColor(SWT.COLOR_DARK_CYAN);
        paintColorBlue = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);

        // Pull the preferences
        loadPreferences();

        // Create the frame
        m_frame = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        layout.verticalSpacing = 2;
        m_frame.setLayout(layout);

        // Create the menubar panel for the graph view
        m_bar = new Composite(m_frame, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = 1;
        m_bar.setLayoutData(gd);
        
        GridLayout ln = new GridLayout();
        ln.numColumns = 4;
        ln.makeColumnsEqualWidth = false;
        ln.marginHeight = 0;
        ln.marginWidth = 0;
        m_bar.setLayout(ln);

        // Toolbar size hint
        m_bar.addListener
        (
            SWT.Resize
          , new Listener()
            {
                public void handleEvent(Event event)
                {
                    Point ptSize = m_bar.getSize();
                    // A zero width arrives before the bar is first laid out, and there is nothing
                    // to adjust then.
                    if (ptSize.x == 0)
                        return;

                        GridData gdHighlightCombo = (GridData)m_comboHighlight.getLayoutData();
                    Point default1 = m_bar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    // When the bar is no wider than its preferred width, the highlight combo's
                    // grid data is set to grab excess space; when it is wider, that is switched
                    // off. The bar is re-laid out only when the flag actually changes, so a resize
                    // does not trigger a layout every time.
                    if (ptSize.x <= default1.x)
                    {
                        if (gdHighlightCombo != null && gdHighlightCombo.grabExcessHorizontalSpace != true)
                        {
                            gdHighlightCombo.grabExcessHorizontalSpace = true;
                            m_bar.layout(true);
                        }
                    }
                    else
                    {
                        if (gdHighlightCombo != null && gdHighlightCombo.grabExcessHorizontalSpace != false)
                        {
                            gdHighlightCombo.grabExcessHorizontalSpace = false;
                            m_bar.layout(true);
                        }
                    }
                }
            }
        );

        m_labelZoom = new Label(m_bar, SWT.NONE);
        m_labelZoom.setText(Messages.getString("VIEWER.STR_ZOOM_LABEL")); //$NON-NLS-1$

        m_zoom = new Scale(m_bar, SWT.HORIZONTAL);
        // The zoom range is 2 to 18 font points, moving 2 per arrow step and 4 per page step. The
        // initial selection comes from m_uFontHeight, which is 8 at this point and is reset from
        // the real surface font further down.
        m_zoom.setMaximum(18);
        m_zoom.setMinimum(2);
        m_zoom.setSelection(m_uFontHeight);
        m_zoom.setIncrement(2);
        m_zoom.setPageIncrement(4);
        m_zoom.setToolTipText(Messages.getString("VIEWER.STR_ZOOM_GRAPH_LABEL")); //$NON-NLS-1$
        m_zoom.addSelectionListener(new SelectionAdapter()
                                        {
                                            public void widgetSelected(SelectionEvent event)
                                            {
                                                int uNewFontHeight = m_zoom.getSelection();

                                                // Only a real change in height triggers the notice
                                                // and relayout. Re-selecting the current value does
                                                // nothing, because m_uFontHeight is updated once the
                                                // change is applied.
                                                if (uNewFontHeight != m_uFontHeight)
                                                {
                                                    // The modal notice shell is built and opened before
                                                    // the layout starts. The layout runs on the UI
                                                    // thread and blocks the event loop, so the notice
                                                    // must already be on screen.
                                                    final Shell shell = new Shell(display, SWT.APPLICATION_MODAL|SWT.BORDER);
                                                	GridLayout gridLayout = new GridLayout();
                                                	shell.setLayout(gridLayout);
                                                	Label label = new Label(shell, SWT.NONE);
    					                            label.setText(Messages.getString("VIEWER.STR_ZOOM_WARNING"));
                                                	label.setBounds(label.getBounds());
                                                	Button buttonOK = new Button(shell, SWT.PUSH | SWT.BORDER);
                                                    GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
                                                    buttonOK.setLayoutData(gridData);
                                                	label = new Label(shell, SWT.NONE);
    					                            label.setText(Messages.getString("VIEWER.STR_PLEASE_WAIT"));
                                                    label.setBounds(label.getBounds());
                                                    buttonOK.setText(Messages.getString("VIEWER.STR_WARNING_OK"));
                                                    buttonOK.addSelectionListener(new SelectionAdapter()
                                                                                  {
                                                                                      public void widgetSelected(SelectionEvent event)
                                                                                      {
                                                                                          shell.close();
                                                                                      }
                                                                                  });
                                                    // The notice is sized 150 by 110 and placed by the
                                                    // layout's centerInPrimary.
                                                    shell.setBounds(graphLayout.centerInPrimary(150, 110));
                                                    shell.open();
                                                    shell.layout();
                                                    shell.setActive();
                                                    // redraw and update together force an immediate
                                                    // paint of the notice. Without them the shell would
                                                    // stay blank until the blocking layout below
                                                    // finishes.
                                                    shell.redraw();
                                                    shell.update();

                                                    Font oldFontZoom = m_fontZoom;
                                                    FontData fontData = m_surface.getFont().getFontData()[0];
                                                    fontData.setHeight(uNewFontHeight);
                                                    m_fontZoom = new Font(display, fontData);
                                                    m_surface.setFont(m_fontZoom);
                                                    oldFontZoom.dispose();
                                                    // Recording the height here is what makes the check
                                                    // above skip repeated selections of the same value.
                                                    m_uFontHeight = uNewFontHeight;
                                                    prefs.fontHeight = uNewFontHeight;

                // temporary compensation for burst
				final int originalIncrement = prefs.nGraphHorizontalIncrement;
				// The layout runs with the horizontal increment raised by two and a half times the
				// new font height, so larger text gets wider columns. Integer division applies:
				// height 10 adds 20 + 5 = 25, height 9 adds 18 + 4 = 22.
				prefs.nGraphHorizontalIncrement += uNewFontHeight * 2 + uNewFontHeight / 2;
                                                    doLayout(true);
				// The original increment is put back right after the layout, so the raised value
				// lasts only for this zoom layout. A later layout from onRedoLayout or refresh
				// uses the stored preference.
				prefs.nGraphHorizontalIncrement = originalIncrement;
                                                    refresh();
                                                }
                                            }
                                        });

        m_labelHighlight = new Label(m_bar, SWT.NONE);
        m_labelHighlight.setText(Messages.getString("VIEWER.STR_HIGHLIGHT_LABEL")); //$NON-NLS-1$

        // Create the highlight mode combo box
        m_comboHighlight = new Combo(m_bar, SWT.DROP_DOWN|SWT.READ_ONLY);
        GridData gdCombo = new GridData();
        gdCombo.horizontalAlignment = SWT.FILL;
        gdCombo.grabExcessHorizontalSpace = false;
        m_comboHighlight.setLayoutData(gdCombo);
        // Add the highlight commands (None must always be the first one)
        addHighlightCommand(COMMAND.HIGHLIGHT_NONE_LITERAL);
        m_comboHighlight.setToolTipText(Messages.getString("VIEWER.STR_HIGHLIGHT_MODES")); //$NON-NLS-1$
        m_comboHighlight.addSelectionListener(new SelectionAdapter()
                                              {
                                                  public void widgetSelected(SelectionEvent event)
                                                  {
                                                      int i = m_comboHighlight.getSelectionIndex();
                                                      // An index of -1 means the combo has no selection.
                                                      if (i == -1) return;
                                                      
                                                      String strCommandName = m_comboHighlight.getItem(i);
                                                      COMMAND hl = (COMMAND)(m_comboHighlight.getData(strCommandName));
                                                      // The command is looked up by its display name. A
                                                      // name with no data attached is ignored.
                                                      if (hl == null) return;

                                                      // Set the as the current highlight command
                                                      graph.setHighlightCommand(hl);

                                                      // Update the highlights 
                                                      graph.onHighlightReset(hl);
                                                      graph.notifyListeners(4);
                              ((AbstractDirectedGraphViewer)_viewer).setActionUpdate  (COMMAND.SHOW_NEXT_LITERAL, 
                          			  // Should eventually be "grayed out" vs. grey
                          			  hl != COMMAND.HIGHLIGHT_NONE_LITERAL);
                              ((AbstractDirectedGraphViewer)_viewer).setActionUpdate  (COMMAND.SHOW_PREVIOUS_LITERAL, 
                                        // Should eventually be "grayed out" vs. grey
                                        hl != COMMAND.HIGHLIGHT_NONE_LITERAL);
                                    }
                                });


        // Create the scrolled composite tool to do our work for us
        m_scroll = new ScrolledComposite(m_frame, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
        m_surface = new Canvas(m_scroll, SWT.NONE);
        m_surface.addKeyListener(this);
        m_surface.addTraverseListener(this);
        m_surface.addFocusListener(this);
        // The same adapter answers both name and control queries from assistive tools.
        m_surface.getAccessible().addAccessibleListener(_graphReader);
        m_surface.getAccessible().addAccessibleControlListener(_graphReader);
        
        // The drawing surface will initially be a little Canvas (tiny!)
        // This will be resized to an appropriate size when data is received
        // from the Layout manager
        m_surface.setSize(m_surface.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        m_scroll.setContent(m_surface);
        m_scroll.addListener
        (
            SWT.Resize
          , new Listener()
            {
                public void handleEvent(Event event)
                {
                    Rectangle client = m_scroll.getClientArea();
                    Point gr = graphLayout.getGraphSize();
                    Point gp = m_surface.getSize();
                    // The surface is kept at least as large as the visible client area, so the
                    // background fills the view. Scroll bars then appear only when the graph
                    // itself is larger.
                    gp.x = Math.max(gr.x, client.width);
                    gp.y = Math.max(gr.y, client.height);
                    m_surface.setSize(gp.x, gp.y);
                }
            }
        );  
        GridData gdOne = new GridData();
        gdOne.horizontalAlignment = SWT.FILL;
        gdOne.verticalAlignment = SWT.FILL;
        gdOne.grabExcessHorizontalSpace = true;
        gdOne.grabExcessVerticalSpace = true;
        gdOne.horizontalSpan = 1;
        m_scroll.setLayoutData(gdOne);

        // Hook up the scroll bars to the surface to invalidate the overview map on the fly
        ScrollBar sb;
        sb = m_scroll.getHorizontalBar();
        if (sb != null)
        {
            sb.addListener(SWT.Selection, new Listener()
                                                        {
                                                            public void handleEvent(Event event)
                                                            {
                                                                // Scrolling by scroll bar changes the visible
                                                                // region, so the overview's viewport marker is
                                                                // repainted.
                                                                m_overview.redraw();
                                                            }
                                                        });

        }
        sb = m_scroll.getVerticalBar();
        if (sb != null)
        {
            sb.addListener(SWT.Selection, new Listener()
                                                        {
                                                            public void handleEvent(Event event)
                                                            {
                                                                m_overview.redraw();
                                                            }
                                                        });
        }
        
        m_surface.setBackground(prefs.colorGraphBG);
        m_surface.setLayoutData(new FillLayout());
        
        // Create the overview map (Thumbnail for GraphView)
        m_overview = new Canvas(m_frame, SWT.BORDER);
        GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
        gd2.horizontalSpan = 1;
        if (m_bShowOverview)
        {
            gd2.heightHint = 90;
            gd2.verticalSpan = 1; 
        }
        else
        {
            gd2.heightHint = 0;
            gd2.verticalSpan = 0; 
        }
        m_overview.setLayoutData(gd2);
        m_overview.setBackground(prefs.colorBG);
        m_overview.setVisible(m_bShowOverview);
        m_overview.addPaintListener(new PaintListener()
                                    {
                                        public void paintControl(PaintEvent event)
                                        {
                                            // The overview is drawn only when it is shown and the
                                            // graph has at least one node and one arc. Otherwise
                                            // the canvas shows just its background.
                                            if (m_bShowOverview && graph.getNumNodes() != 0 && graph.getNumArcs() != 0)
                {
                    graphLayout.drawOverview(m_overview, m_scroll, event.gc);    
                }
                        }
                    });

        // Create the status bar
        m_paneStatus = new Canvas(m_frame, SWT.NONE);
        GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
        gd1.grabExcessHorizontalSpace = true;
        gd1.grabExcessVerticalSpace = false;
        gd1.horizontalSpan = 1;
        m_paneStatus.setLayoutData(gd1);
        GridLayout layout1 = new GridLayout();
        layout1.numColumns = 4;
        layout1.makeColumnsEqualWidth = true;
        layout1.marginHeight = 0;
        layout1.marginWidth = 0;
        m_paneStatus.setLayout(layout1);

        m_paneVisible = new CLabel(m_paneStatus, SWT.SHADOW_IN | SWT.LEFT);
        m_paneVisible.setText(Messages.getString("VIEWER.STR_VISIBLE_STATUS_TEXT")); //$NON-NLS-1$
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        m_paneVisible.setLayoutData(gridData);

        m_paneHighlighted = new CLabel(m_paneStatus, SWT.SHADOW_IN | SWT.LEFT);
        m_paneHighlighted.setText(Messages.getString("VIEWER.STR_HIGHLIGHTED_STATUS_TEXT")); //$NON-NLS-1$
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        m_paneHighlighted.setLayoutData(gridData);

        m_paneName = new CLabel(m_paneStatus, SWT.SHADOW_IN | SWT.LEFT);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        m_paneName.setLayoutData(gridData);
        
        // Set default font for zoom management
        m_fontZoom = new Font(display, m_surface.getFont().getFontData()[0]);
        // The zoom font is a copy of the surface font's first FontData. Its height replaces the
        // default of 8 set in initViewContents, and the scale is moved to match.
        m_uFontHeight = m_fontZoom.getFontData()[0].getHeight();
        m_zoom.setSelection(m_uFontHeight);

        // Tell the view to be able to paint    
        m_surface.addPaintListener(new PaintListener()
                                    {
                                        public void paintControl(PaintEvent event)
                                        {
                                            // With no nodes nothing is drawn and the surface keeps
                                            // its current size.
                                            if (graph.getNumNodes() == 0) return;
                                            
                                            graphLayout.draw(event.gc);

                                            Point ptSize = null;
                                            boolean bGotNewSize = false;

                                            // Get the default size in case we fail
                                            ptSize = m_surface.getSize();
                                            
                                            // Reset the size so that the surface can also get smaller
                                            Log.verbose("Default size = (" + ptSize.x + ", " + ptSize.y + ")");
                                            // Example: a graph of 800 by 600 in a client area of
                                            // 500 by 700 gives a surface of 800 by 700. Each
                                            // dimension is the larger of graph size and client
                                            // size.
                                            ptSize.x = 0;
                                            ptSize.y = 0;

                                            Point ptGraphSize = graphLayout.getGraphSize();

                                            // Now that we have both sizes, compare
                                            // the graph size and the current scroll pane size
                                            if (ptGraphSize.x > ptSize.x)
                                            {
                                                ptSize.x = ptGraphSize.x;
                                                bGotNewSize = true;
                                            }

                                            if (ptGraphSize.y > ptSize.y)
                                            {
                                                ptSize.y = ptGraphSize.y;
                                                bGotNewSize = true;
                                            }
                                            
                                            Rectangle client = m_scroll.getClientArea();
                                            if (client.width > ptSize.x)
                                            {
                                                ptSize.x = client.width;
                                                bGotNewSize = true;
                                            }

                                            if (client.height > ptSize.y)
                                            {
                                                ptSize.y = client.height;
                                                bGotNewSize = true;
                                            }
                                                        
                                            // Pass new size up to composite for scrollbar management
                                            if (bGotNewSize == true)
                                            {
                                                m_surface.setSize(ptSize.x, ptSize.y);
                                                Log.verbose("New Size = (" + ptSize.x + ", " + ptSize.y + ")");

                                                // Get the horizontal/vertical scroll bar (s) and set
                                                // the page increments appropriately
                                                ScrollBar scrollbar = m_scroll.getHorizontalBar();
                                                if (scrollbar != null)
                                                {
                                                    // Scroll steps follow the graph size, not the
                                                    // surface size. A graph 2000 wide gives a line step
                                                    // of 100 and a page step of 200.
                                                    scrollbar.setIncrement(Math.round(ptGraphSize.x * 0.05f));
                                                    scrollbar.setPageIncrement(Math.round(ptGraphSize.x * 0.10f));
                                                }

                                                scrollbar = m_scroll.getVerticalBar();
                                                if (scrollbar != null)
                                                {
                                                    scrollbar.setIncrement(Math.round(ptGraphSize.y * 0.05f));
                                                    scrollbar.setPageIncrement(Math.round(ptGraphSize.y * 0.10f));
                                                }
                                            }
                                            
                // Center on the view focus node (external request for view centering)
                GRFNode nodeVF = graph.getViewFocusNode();
                // The view focus node is a one-shot request. It is cleared after scrolling so
                // later paints do not pull the view back to it.
                if (nodeVF != null)
                {
                    scrollToNode(nodeVF);    
                    graph.setViewFocusNode(null);
                    Log.info("Graph Paint: Scrolling to node " + nodeVF.getLabel());
                }
                                        }
                                    });

        // Mouse down
        m_surface.addMouseListener(new MouseAdapter()
                                        {
                                            public void mouseDown(MouseEvent event)
                                            {
                                            	GRFNode node = null; 
                                            	// Only buttons 1 and 3 are hit-tested. Any other
                                            	// button leaves node null and falls through to the
                                            	// scroll check, which itself acts only on button 1.
                                            	if(event.button == 1 || event.button == 3)
                                            	{
	                                                GRFObject obj = graphLayout.findMouseEventTarget(event);
	                                                if (obj instanceof GRFNode)
	                                                {
	                                                    node = (GRFNode)obj;
	                                                }
                                            	}

                                                if(node != null)
                                                {
                                                    // A left click on the expand/collapse indicator
                                                    // expands or collapses the node
                                                    if(event.button == 1)
                                                    {
                                                        if (graphLayout.indicatorHit(node, event.x, event.y) == true)
                                                        {
                                                        	int indicator = ((GRFNodeViewInfo)node.getViewInfo()).getIndicator();

                                                        	switch (indicator)
                                                        	{
                                                        		// Indicator values 1 and 3 expand all immediate
                                                        		// descendants, 2 collapses, and any other value does
                                                        		// nothing. The focus change below still happens in
                                                        		// every case.
                                                        		case 1 :
                                                        		case 3 :
                                                                { 
                                                                	// expand for any unexplored node
                                                                    graph.execViewCommand
                                                                    (
                                                                        new ExpandCommand(graph, node, COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS_LITERAL)
                                                                      , true
                                                                    );
	                                                                break;
                                                                }
                                    	                        	case 2 :
                            	                                { 
                                	                            	// collapse for any explored node
                                    	                            graph.execViewCommand
                                        	                        (
                                            	                        new CollapseCommand(graph, node, COMMAND.COLLAPSE_LITERAL)
                                                	                  , true
                                                    	            );
                        	                            			break;
                            	                        		}
	                                                        	default: {}
                                                        }
                                                    }
                                                    }

                                                    // Don't change the focus on a right click to one already selected
                                                    if (node == graph.getCurrentNode()) 
                                                    {
                                                    	if(event.button == 3)
                                                    	{
                                                    		return;
                                                    	}
                                                    }

                                                    // Turn on show details
                                                    ((AbstractDirectedGraphViewer)_viewer).getShowNodeDetailsAction().setEnabled(true);
                                                    
                                                    // Set focus-node (even for right click)
                                                    graph.setCurrentNode(node);  
                                                    // The current node is set before listeners are
                                                    // notified, the model selection is updated, and the
                                                    // highlight command is re-run. Everything that
                                                    // reacts sees the new node.
                                                    graph.notifyListeners(8, listener);

                                                    // Update the mof selection
                                                    updateModelSelection(node);

                                                    // If a highlight command is operational call it
                                                    COMMAND hl = graph.getHighlightCommand(); 
                                                    // The active highlight is re-evaluated for the
                                                    // clicked node only when a highlight command is set.
                                                    if (hl != null)
                                                    {
                                                        graph.onHighlight(hl, node);
                                                        graph.notifyListeners(4);
                                                    }

                                                    // Record 
                                                    graph.getNavigationHistory().markLocation(node);
                                                    // Returning here means a press on a node never
                                                    // starts a hand scroll.
                                                    return;
                                                }
                                                
                                                // A left press that misses every node starts a hand
                                                // scroll. This only happens when the graph is larger
                                                // than the client area in at least one dimension;
                                                // otherwise there is nothing to scroll.
                                                if(event.button == 1)
                                                {
                                                    // Kick off a satellite scroll if the graph is larger than our window
                                                    Point ptSize = graphLayout.getGraphSize();
                                                    Rectangle client = m_scroll.getClientArea();
                                                    if (ptSize.x > client.width || ptSize.y > client.height)                    
                                                    {
                                                        HandScrollStart(new Point(event.x, event.y));
                                                    }
                                                }
                                            }
                                            
                                            public void mouseUp(MouseEvent event)
                                            {
                                                Point ptCurrent = new Point(event.x, event.y);
                                                // The scroll is ended only if one was started by a
                                                // press on empty space.
                                                if (m_bScrollInProgress)
                                        {
                                            HandScrollStop(ptCurrent);
                                        }
                                            }
                                            
                                            public void mouseDoubleClick(MouseEvent event)
                                            {
                                                // Open the object associated with the node
                                                GRFNode node = null;
                                                GRFObject obj = graphLayout.findMouseEventTarget(event);
                                                if (obj instanceof GRFNode)
                                                {
                                                    node = (GRFNode)obj;
                                                }
                                                
                                                if (node != null)
                                                {
                        			// Open the object properties
                                                    Action showNodeDetails = ((AbstractDirectedGraphViewer)_viewer).getShowNodeDetailsAction();
					    showNodeDetails.setEnabled(true);
                        			// The details action is run with a synthetic event whose data
                        			// is this page's model object. The clicked node is not passed
                        			// in the event.
                        			Event dummyEvent = new Event();
                        			dummyEvent.data = _mofObject;
                        			showNodeDetails.runWithEvent(dummyEvent);
                                    return;
                                                }
                                            }
                                        });
      
        m_surface.addMouseTrackListener(new MouseTrackAdapter()
                                        {
                                            public void mouseHover(MouseEvent event)
                                            {
                                                GRFObject obj = graphLayout.findMouseEventTarget(event);
            					// associate this object with the tool tip
                                                toolTip.setToolTipObject(obj, prefs.showPackage, prefs.showClassName, prefs.showArgs);
                                                graph.setTipObject(obj);
                                            }
                                        });

        // MouseMove Listener
        // keeps track of the location of the
        // mouse on the graph
        m_surface.addMouseMoveListener(new MouseMoveListener()
                                       {
                                           public void mouseMove(MouseEvent event)
                                           {
                                               Point ptCurrent = new Point(event.x, event.y);
                                               // Moves change the view only during a hand scroll.
                                               if (m_bScrollInProgress)
                        {
                            HandScrollMove(ptCurrent);
                        }
                                           }
                                       });

        // Ensure that we dispose of the cursor resource
        m_surface.addDisposeListener(new DisposeListener()
                                     {
                                         public void widgetDisposed (DisposeEvent event)
                                         {
                                             Canvas src = (Canvas)event.getSource();
                                             // Only the two cursors, the zoom font and the two colors built with
                                             // new Color are disposed here. The other paint colors
                                             // come from getSystemColor, and system colors belong
                                             // to the display.
                                             if (m_cursorScroll != null && m_cursorScroll.isDisposed() == false) 
                                                 m_cursorScroll.dispose();
                                             
                                             if (m_cursorDefault != null && m_cursorDefault.isDisposed() == false) 
                                                 m_cursorDefault.dispose();
                                             
                                             if (paintColorWhite != null && paintColorWhite.isDisposed() == false) 
                                                 paintColorWhite.dispose();
                                             
                                             if (paintColorBlack != null && paintColorBlack.isDisposed() == false) 
                                                 paintColorBlack.dispose();

                                             if (m_fontZoom != null && m_fontZoom.isDisposed() == false) 
                                                 m_fontZoom.dispose();

                                             // Get rid of the prefs object allocated resources
                                             prefs.dispose();
                                         }
                                     });
      
        // Attach the tool tip
        toolTip = new ToolTip(m_surface);
        // Focus starts on the surface so keyboard navigation works at once.
        m_surface.setFocus();
    }

    /*
     * loadPreferences
     * 
     * This method is called when the view contents are created, by onRedoLayout()
     * and by refresh() to ensure that all preferences are current.
     */
    public void loadPreferences()
    {
    	// The colors below are built on the display field, so this must run after display is set.
    	// createViewContents assigns display before its first call.
    	super.loadPreferences();
    	
        boolean cg = ((AbstractDirectedGraphViewer) _viewer).isCG();
        
        // Get the preferences
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();

    	// Each key is chosen by the viewer's isCG flag, picking the Cg or Rg preference set. Every
    	// call builds a new set of Color objects, after disposing of the set the last call built.
    	prefs.dispose();
    	RGB rgb = PreferenceConverter.getColor(store, cg ? "CgColorLine" : "RgColorLine");
        prefs.colorLine = new Color(display, rgb);
        
        rgb = PreferenceConverter.getColor(store, cg ? "CgColorText" : "RgColorText");
        prefs.colorText = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorTextBackground" : "RgColorTextBackground");
        prefs.colorTextBG = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorGraphBackground" : "RgColorGraphBackground");
        prefs.colorGraphBG = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorHighlight" : "RgColorHighlight");
        prefs.colorHighlight = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorHover" : "RgColorHover");
        prefs.colorHover = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorForeground" : "RgColorForeground");
        prefs.colorFG = new Color(display, rgb);

        // Overview map
        rgb = PreferenceConverter.getColor(store, cg ? "CgColorBackground" : "RgColorBackground");
        prefs.colorBG = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorViewport" : "RgColorViewport");
        prefs.colorViewPort = new Color(display, rgb);

        rgb = PreferenceConverter.getColor(store, cg ? "CgColorSelection" : "RgColorSelection");
        prefs.colorSelection = new Color(display, rgb);

        // Selected node drawing color
        prefs.colorSelected = display.getSystemColor(SWT.COLOR_DARK_CYAN);
        
        // Set up any attributes needed for the tooltip colors
        prefs.colorToolTipFG = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
        prefs.colorToolTipBG = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
        // Overview map display
        
        m_bShowOverview = store.getBoolean((cg ? "CgShowOverview" : "RgShowOverview"));
        
        // Set up to watch for time unit display changes
        m_strTimeScale = store.getString("TimeUnits");
        
        // Time units, precision and grouping are read from keys shared by both preference sets.
        m_strPrecision = store.getString("TimePrecision");
        
        m_bShowGrouping = store.getBoolean("ShowGrouping"); 
    }

    protected ToolTip toolTip = null;
    
    /**
     * Add a highlight command to the highlight pull down
     */ 
    protected void addHighlightCommand(COMMAND command)
    {     
        // Add command to the menu
        m_comboHighlight.add(command.getName());
        // The command is stored under its name as the data key. Two commands with the same name
        // would share one key, and the later one wins.
        m_comboHighlight.setData(command.getName(), command);
    }

    /**
     * Initializes the m_ fields to their default state
     * 
     * @param parent Parent composite
     */
     private void initViewContents(Composite parent)
     {
         // No drag in progress
        m_ptDragStart = new Point(-1, -1);
        m_bDragInProgress = false;

        // No scroll in progress
        m_bScrollInProgress = false;
        m_ptScrollDisplay = new Point(-1, -1);
        
         // Initialize overview map state to false, we are going with the default
         // of no overview map each time we view a page
        m_bShowOverview = false;
        
         // no previous focus rect
        m_rectFocus = new Rectangle(0, 0, 0, 0);

        // -1 means no node is selected initially.
        iSelectedNodeIndex = -1;

        m_bLayoutOnly = false;

         m_uFontHeight = 8;
     }

    /**
     * Creates the control
     * Sets up the graphics, creates the toolbars and menu bars    
     */
    public void createControl(Composite parent)
    {
        // Create the view contents
        createViewContents(parent);

        // Attach the popup menu
        setContextMenu(m_surface, (AbstractDirectedGraphViewer)_viewer);
        
        // Create the layout and install it
        graphLayout = new DirectedGraphLayout(m_surface, graph, prefs);
        // The tooltip is created in createViewContents, so it exists before it is given the graph
        // and layout here.
        toolTip.setGraph(graph, graphLayout);
    
        // Create the node graph keyboard navigation delegate
        _keyboardNavigation = new NodeGraphTraverseKeyAdapter(this);
    }
    
    /**
     * Disposes of the page resources
     */
    public void dispose()
    {
        // The superclass is disposed only if the frame was created.
        if (m_frame != null) super.dispose();
        // Remove the listeners
        if (graph != null && listener != null)
        {
            graph.removeDirectedGraphListener(listener);
        }
        
        // Get rid of the graph based layout
        if (graphLayout != null)
        {
            graphLayout.dispose(); 
        }

        // The layout and model object are cleared after disposal, so later calls see null.
        graphLayout = null;
        _mofObject = null;
    } 
    
     /**
      * Set the focus to this object
      */
    public void setFocus()
    {
         // Grab focus
         if (m_surface.isDisposed() == false)
        {
            m_surface.setFocus();
        }
    }
    
     /**
      * Refresh all the objects on the page
      */
    public void refresh()
    {
         // Pull in new preferences - this must be before layout to get the 
         // preferences to the layout object
        loadPreferences();

        // set preferences to the graph layout
        graphLayout.setPrefs(prefs);
        
        // Setup all new color objects for the surface
        m_surface.setBackground(prefs.colorGraphBG);
        // Both canvases take the freshly loaded background colors and are repainted.
        m_overview.setBackground(prefs.colorBG);
        m_surface.redraw();
        m_overview.redraw();
    }
    
    //----- Requests of the viewer's actions -----//

    /**
     * Zooms in one step of the zoom scale, up to its maximum.
     */
    public void increaseAllZoom()
    {
        setZoom(prefs.fontHeight + m_zoom.getIncrement());
    }

    /**
     * Zooms out one step of the zoom scale, down to its minimum.
     */
    public void decreaseAllZoom()
    {
        setZoom(prefs.fontHeight - m_zoom.getIncrement());
    }

    /**
     * Draws the labels at the font height, kept within the zoom scale's range.
     */
    private void setZoom(int height)
    {
        height = Math.max(m_zoom.getMinimum(), Math.min(m_zoom.getMaximum(), height));
        prefs.fontHeight = height;
        m_zoom.setSelection(height);
        // setPrefs makes the layout measure the labels again at the new height
        graphLayout.setPrefs(prefs);
        m_surface.redraw();
        m_overview.redraw();
    }

    /**
     * Follows the viewer's unweighted-lines action: checked draws every arc alike
     * (LINETHICKNESS_NONE), unchecked by weight (LINETHICKNESS_LINEAR). The choice becomes the
     * viewer's line scale factor and its preference, and the graph listeners are told (32).
     */
    public void setUnweightedArcs()
    {
        AbstractNodeGraphViewer viewer = (AbstractNodeGraphViewer)_viewer;
        int factor = viewer.getLineWeightUnweightedAction().isChecked() ? COMMAND.LINETHICKNESS_NONE : COMMAND.LINETHICKNESS_LINEAR;
        viewer.setLineScaleFactor(factor);
        UiPlugin.getDefault().getPreferenceStore().setValue(viewer.getLineScaleKey(), factor);
        graph.notifyListeners(32);
    }

    /**
     * Lays the graph out again, as the viewer's redo-layout action asks.
     *
     * @param bInitializeViewer scroll to the current node afterwards
     * @param bLayoutOnly lay out without repainting
     * @param bReloadPreferences read the preferences (refresh) first
     * @param bFullLayout place every node anew; false keeps the columns of the nodes placed
     */
    public void doLayout(boolean bInitializeViewer, boolean bLayoutOnly, boolean bReloadPreferences, boolean bFullLayout)
    {
        if (graphLayout == null) return;
        if (bReloadPreferences) refresh();
        graphLayout.doLayout(!bFullLayout);
        if (bInitializeViewer) scrollToNode(graph.getCurrentNode());
        if (!bLayoutOnly)
        {
            m_surface.redraw();
            m_overview.redraw();
        }
    }

    /**
     * Shows the overview if it is hidden and hides it if it is shown, as the viewer's overview
     * action asks; the frame is stacked again and the preference follows (OnToggleOverview).
     */
    public void setRestackRequired()
    {
        OnToggleOverview();
    }

     /**
      * Toggle the overview map
      */
    public void OnToggleOverview()
    {
        if (m_bShowOverview)
        {
            m_overview.setVisible(false);
            m_bShowOverview = false;
            // layout the overview to be "hidden"
            GridData gd2 = (GridData)m_overview.getLayoutData();
            // A height hint of 0 plus a vertical span of 0 collapse the overview row.
            // m_frame.layout(true) is needed for the grid to apply the changed data.
            gd2.heightHint = 0;
            gd2.verticalSpan = 0; 
            m_overview.setLayoutData(gd2);
            m_frame.layout(true);
        }
        else
        {
            m_overview.setVisible(true);
            m_bShowOverview = true;
            // layout the overview to be "visible"
            GridData gd2 = (GridData)m_overview.getLayoutData();
            // Restoring the height hint to 90 and the span to 1 matches the values used when the
            // overview is created visible.
            gd2.heightHint = 90;
            gd2.verticalSpan = 1; 
            m_overview.setLayoutData(gd2);
            m_frame.layout(true);
        }

        // Get the preferences
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        // The key is chosen by graph type 1 for the Cg preference, and the new state is saved at
        // once.
        store.setValue(graph.getType() == 1 ? "CgShowOverview" : "RgShowOverview", m_bShowOverview ? true : false);
        UiPlugin.getDefault().savePreferences();
    }
    
    /**
     * Updates the highlight status pane from the given highlight command
     */
    public void updateHighlightStatus(HighlightCommand hl)
    {
        if (hl == null) return;
        
        // Update the highlight status
        int nNumHighlightedNodes = hl.getNumHighlightedNodes();
        int nNumVisibleHighlightedNodes = hl.getNumVisibleHighlightedNodes();
        // The message is filled with the visible highlighted count, and the total highlighted
        // count is appended after it.
        m_paneHighlighted.setText(Messages.getString("VIEWER.STR_HIGHLIGHTED_STATUS", String.valueOf(nNumVisibleHighlightedNodes)) + nNumHighlightedNodes); //$NON-NLS-1$
        m_paneHighlighted.redraw();
    }
    
    /**
     * Updates the visible node status.
     * The visible status reflects the number of nodes that are currently "visible"
     * out of the total number of nodes.
     */        
    public void updateVisibleStatus()
    {
        // The message is filled with the visible node count, and the total node count is appended
        // after it.
        m_paneVisible.setText(Messages.getString("VIEWER.STR_VISIBLE_STATUS", String.valueOf(graph.getNumVisibleNodes(true))) + graph.getNumNodes()); //$NON-NLS-1$
        m_paneVisible.redraw();
    }

    /**
     * Updates the status bar name area based on the current focus node
     */        
    public void updateNameStatus()
    {
	    GRFNode node = graph.getCurrentNode();
	    if(node == null)
	    {
	    	// With no current node the name pane is cleared.
	    	m_paneName.setText("");
	    }
	    else
	    	m_paneName.setText(node.getLabel(graph, true, true, true, 512));
    }
        
    /*
     * updateSelectedNode()
     * 
     * Scrolls the viewer to the given node.
     */
	public void updateSelectedNode(GRFNode node)
	{
	    // A null node is ignored here, unlike scrollToNode, which would fall back to the root.
	    if (node == null)
	        return;

	    scrollToNode(node);
	}
    
     /**
      * Returns the composite.
      * 
      * @return Frame composite
      */
    public Control getControl()
    {
        return m_frame;
    }

     /**
      * Mouse Response to left down in surface area that
      * we can started scrolling the surface with the left mouse
      * key depressed
      */
    public void HandScrollStart(Point ptDisplay)
    {
        m_bScrollInProgress = true;
        // The hand cursor is shown for the length of the drag and restored in HandScrollStop.
        m_surface.setCursor(m_cursorScroll);
        // The start point is kept in display coordinates, not surface coordinates. The surface
        // itself moves as the origin changes, so surface-relative points would drift while
        // dragging.
        m_ptScrollDisplay = m_surface.toDisplay(ptDisplay);
    }

     /**
      * Mouse response to end of drag mode of the (hand) scroll 
      */
    public void HandScrollStop(Point ptDisplay)
    {
         // Come out of scroll mode
        m_bScrollInProgress = false;
        m_surface.setCursor(m_cursorDefault);
        // The point (-1, -1) means no hand scroll is active, matching the value set in
        // initViewContents.
        m_ptScrollDisplay.x = -1;
        m_ptScrollDisplay.y = -1;
    }

     /**
      * Mouse response to a move of the hand on the surface
      */
    public void HandScrollMove(Point ptDisplay)
    {
         // Compute the increment since the last known display position
        Point ptNewDisplay = m_surface.toDisplay(ptDisplay);
        // The delta is measured from the last move, not from the drag start. The stored point is
        // advanced right after, so each move applies only its own step.
        int nIncrementHorizontal = ptNewDisplay.x - m_ptScrollDisplay.x;
        int nIncrementVertical = ptNewDisplay.y - m_ptScrollDisplay.y;

        m_ptScrollDisplay.x = ptNewDisplay.x;
        m_ptScrollDisplay.y = ptNewDisplay.y;

        // Get the current scroll offset for the current orgin
        Point ptOffset = m_scroll.getOrigin();
        // The origin moves opposite to the hand so the content follows the pointer. Dragging 10
        // pixels right lowers origin.x by 10.
        ptOffset.x -= nIncrementHorizontal;
        ptOffset.y -= nIncrementVertical;
        m_scroll.setOrigin(ptOffset);
        
         // Update the overview map
        m_overview.redraw();
    }

     /**
      * Scroll the graph viewport to the coordinates of the node
      */
    public void scrollToNode(GRFNode node)
    {
         // Set the scroll page to the given node
        if (node == null)
        {
            // A null node falls back to the graph root. With no root the view is left where it is.
            node = graph.getRoot();
            if (node == null) return;
        }

        Rectangle nodebounds = graphLayout.getNodePos(node);
        Rectangle viewport = m_scroll.getClientArea();

        // The node's top-left corner is placed at the viewport centre. A node at (1000, 800) in a
        // 400 by 300 viewport gives an origin of (800, 650).
        m_scroll.setOrigin(nodebounds.x - viewport.width/2, nodebounds.y - viewport.height/2);
        
         // Update the overview map
        m_overview.redraw();
    }
    
    //----- Keyboard navigation functions -----/
    private NodeGraphTraverseKeyAdapter _keyboardNavigation;
    
    /**
     * For keyboard functions to work, this KeyListener interface needs entry point    
     */
    public void keyPressed(KeyEvent event)
    {
        // The key handling is delegated to the navigation adapter, which is null until
        // createControl runs.
        if (_keyboardNavigation != null)
            _keyboardNavigation.keyPressed(event);
    }

    public void keyReleased(KeyEvent event)
    {
        if (_keyboardNavigation != null)
            _keyboardNavigation.keyReleased(event);
    }

    //----- TraverseListener Interface -----//
    public void keyTraversed(TraverseEvent event)
    {
        if (_keyboardNavigation != null)
            _keyboardNavigation.keyTraversed(event);
    }

    //----- FocusListener Interface -----//
    public void focusGained(FocusEvent arg0)
    {
        // Repaint the focus rectangle
        m_surface.redraw();
    }

    public void focusLost(FocusEvent arg0)
    {
        // Clear the focus rectangle
        m_surface.redraw();
    }
        
    //----- Accessibility support -----//
    protected NodeGraphScreenReaderAdapter _graphReader;
        
    public void initAccessible(String strID, String strMsg, String strRMB)
    {
        // Notify the screen reader about the given place
        if (_graphReader != null)
            _graphReader.initAccessible(strID, strMsg, strRMB);    
    }
    
    public void setTimeUnits(int nTimeMode)
    {
        String strTimeMode = null;
        // Only modes 1, 2 and 3 map to a unit string. Any other value keeps the current time
        // scale.
        switch (nTimeMode)
        {
            case CallGraph.TIME_UNITS_SECONDS:
                strTimeMode = Messages.getString("VIEWER.STR_SECONDS"); //$NON-NLS-1$
                break;

            case CallGraph.TIME_UNITS_MILLISECONDS:
                strTimeMode = Messages.getString("VIEWER.STR_MILLISECONDS"); //$NON-NLS-1$
                break;

            case CallGraph.TIME_UNITS_MICROSECONDS:
                strTimeMode = Messages.getString("VIEWER.STR_MICROSECONDS"); //$NON-NLS-1$
                break;
            
            default:
                break;
        }
            
        if (strTimeMode != null)
            m_strTimeScale = strTimeMode;    
    }
    
    public void setTimePrecision(String strPrecision)
    {
        m_strPrecision = strPrecision;
    }
}
