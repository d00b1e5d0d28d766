package torrerio.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import torrerio.data.Searchable;
import torrerio.data.Slice;
import torrerio.main.Torrerio;

/**
 * Super-class for all data-consuming view components.  Implements View.
 * @see Slice
 */
public abstract class SwingView implements View, ActionListener
{
  ////////////////////////////////////////////////////////////////////////////////
  //////////////////////////       F I E L D S       /////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////

  protected String                              _name;
  protected GUIWorkspace                    _workspace;
  protected boolean                             _autoUpdateToSelection;
  protected boolean                             _liveUpdate;
  
  protected JFrame                              _frame;
	protected JMenuBar														_menuBar;
	protected JMenu																_selectedMenu;
	protected JMenu																_searchMenu;
	protected JMenu																_helpMenu;

	protected static final String                 HELP = "Help";

  protected static final String                 SELECTED = "Selected";

  protected static final String                 SEARCH   = "Search";

  static final int                              MIN_WIDTH  = 600;
  static final int                              MIN_HEIGHT = 400;

  /**
   * Constructs a SwingView by creating a JFrame to contain the View, and
   * registering it with the given {@link torrerio.ui.Workspace Workspace}.
   * @param workspace The Workspace this View is a part of
   */
  public SwingView (Workspace workspace)
  {
    // The workspace must be a GUIWorkspace; any other implementation fails here with a
    // ClassCastException.
    _workspace             = (GUIWorkspace) workspace;
    _name                  = new String ("");
    // The frame asks the view for its preferred size, so a subclass overriding getPreferredSize
    // controls the window size.
    _frame                 = new JFrame ()
    {
      public Dimension getPreferredSize ()
      {
        return SwingView.this.getPreferredSize();
      }
    };
    _autoUpdateToSelection = false;
    _liveUpdate            = false;

    // Registration runs in the superclass constructor, before any subclass fields are initialised.
    // shutdown undoes the Torrerio registration.
    Torrerio.registerComponent (this);
    _workspace.addView (this);
  }

  public void actionPerformed(ActionEvent e)
  {
  	// Only the item labelled HELP reacts; every other source is ignored.
  	if ((e.getSource() instanceof JMenuItem) &&
  			((JMenuItem)e.getSource()).getText().equals(HELP))
  	{
  		Torrerio.popupBrowser("index.htm");

  	}
  }
  
  /**
   * Add a Help menu to the main menu
   */
  protected void addHelpMenu()
  {
    _helpMenu = new JMenu(HELP);
    // createGUI must run first, otherwise getJMenuBar returns null. The same holds for the
    // Selected and Search menus.
    getJFrame().getJMenuBar().add(_helpMenu);
    updateHelpMenu();
  }

  
  /**
   * Add a menu to the main menu for selection related operations
   */
  protected void addSelectedMenu()
  {
    _selectedMenu = new JMenu(SELECTED);
    getJFrame().getJMenuBar().add(_selectedMenu);
    updateSelectedMenu();
  }
  
  /**
   * Add a menu to the main menu to search the view 
   */
  protected void addSearchMenu(Searchable searchable)
  {
    _searchMenu = new JMenu(SEARCH);
    getJFrame().getJMenuBar().add(_searchMenu);
    updateSearchMenu(searchable);
  }

  ////////////////////////////////////////////////////////////////////////////////
  //////////////////////////     M E T H O D S      //////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////

  public boolean autoUpdateToSelection ()
  {
    return _autoUpdateToSelection;
  }

  /**
   * Create the list of menu items for the Selected menu
   * @param menu A reference to the menu instance for this view
   */
	public void buildSelectedMenu(JComponent menu)
	{
		// A new factory is created on every build; it holds no state.
		SelectedMenu.buildMenu(new SwingMenuFactory(),
		                       workspace(), menu);
	}

  public void buildSearchMenu(JComponent menu, Searchable searchable)
  {
    SearchDialog.buildMenu(new SwingMenuFactory(),
                           workspace(), menu, searchable);
  }
  
  /**
   * Create the GUI
   */
	public void createGUI()
	{
		//create a menu bar
		_menuBar = new JMenuBar();
		_menuBar.setBorderPainted(false);
		_frame.setJMenuBar(_menuBar);	
	}

  public void deiconify ()
  {
    // Frame.setState is used only on Java 2. Older runtimes fall back to hiding and showing the
    // frame.
    if (Torrerio.isRunningJava2())
    {
      getFrame().setState (Frame.NORMAL);
    } else
    {
      setVisible (true);
    }
  }

  public Frame getFrame ()
  {
    return _frame;
  }

  public JFrame getJFrame()
  {
    return _frame;
  }

  /**
   * @return the preferred size for the View
   */
  public Dimension getPreferredSize ()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
    // Half the screen in each direction, but at least 600x400. A 1920x1080 screen gives 960x540; a
    // 1024x768 screen gives 600x400, because 512 and 384 are raised to the minimums.
    int height = Math.max (MIN_HEIGHT, (int) (0.5 * screenSize.height));
    int width  = Math.max (MIN_WIDTH, (int) (0.5 * screenSize.width));
    
    return new Dimension (width, height);
  }
  
  public void iconify ()
  {
    if (Torrerio.isRunningJava2())
    {
      getFrame().setState (Frame.ICONIFIED);
    } else
    {
      setVisible (false);
    }
  }

  public boolean liveUpdate ()
  {
    return _liveUpdate;
  }

  public String name ()
  {
    return _name;
  }

  public void setAutoUpdateToSelection (boolean ass)
  {
    _autoUpdateToSelection = ass;
  }

  /**
   * No-op defaults that subclasses may override.
   */
  public void setComputationSlice (Slice s) {}
  public void setDataSetFromSlice (Slice s) {}

  public void setLiveUpdate (boolean ass)
  {
    _liveUpdate = ass;
  }

  /**
   * Set the name of the View and update the window title
   */
  public void setName (String name)
  {
    _name = name;

    titleChanged ();
  }
  
  /**
   * Show or hide the window containing the View
   */
  public void setVisible (boolean visible)
  {
    _frame.setVisible (visible);
  }
  
  public void setWindowLocation ()
  {
    Point p = GUIWorkspace.nextWindowLocation ();

    getFrame().setLocation (p.x, p.y);
  }
  
  public void shutdown()
  {
    Torrerio.unregisterComponent (this);
    _frame.dispose();
  }

  protected void titleChanged ()
  {
    // The title is "name [workspace]"; with the default empty name it becomes " [workspace]".
    getFrame().setTitle(_name + " [" + _workspace.getName () + "]");
  }

	protected void updateHelpMenu()
	{
	  JMenuItem item;

	  // The menu is cleared before rebuilding, so repeated updates do not duplicate entries.
	  _helpMenu.removeAll();
		_helpMenu.add (item = new JMenuItem(HELP));
		item.addActionListener(this);
	}
	
  /**
   * Update the Selected menu
   */
  protected void updateSelectedMenu()
  {
    // Rebuilt from scratch, because the entries depend on the selection at the time of the call.
    _selectedMenu.removeAll();
    buildSelectedMenu (_selectedMenu);
  }

  
  protected void updateSearchMenu(Searchable searchable)
  {
    _searchMenu.removeAll();
    buildSearchMenu(_searchMenu, searchable);
  }

  public GUIWorkspace workspace()
  {
    return _workspace;
  }
}
