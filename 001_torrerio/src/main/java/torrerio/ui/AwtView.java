/*
 * Supplies the shared AWT frame behavior of a view. On construction the frame registers itself
 * with the application and joins its GUIWorkspace, and shutdown undoes the registration and
 * disposes the window. Subclasses provide the menu bar; addSelectedMenu then adds a Selected menu,
 * and updateSelectedMenu rebuilds it from the workspace through SelectedMenu and AwtMenuFactory.
 * The title combines the view's name with the workspace's name, and iconify and deiconify choose
 * between frame state and visibility according to the Java level.
 */
package torrerio.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Toolkit;

import torrerio.data.Slice;
import torrerio.main.Torrerio;

// --* AwtView ---------------------------------------
public abstract class AwtView extends Frame 
  implements View {

  /**
   * Lower bounds in pixels for the preferred size, which otherwise takes half the screen in each
   * direction.
   */
  static final int MIN_WIDTH = 600;
  static final int MIN_HEIGHT = 400;
  
  // -- Members
                                       // - title
  String         _name;

                                       // - the "Selected" menu
  Menu           _selectedMenu;

                                       // - this view's workspace (immutable)
  GUIWorkspace  _workspace;

                                       // - flag determining
                                       //   whether the view follows
                                       //   the selection
  boolean        _autoUpdateToSelection;

                                       // - flag determining 
                                       //   whether the model is permanent or live
  boolean        _liveUpdate;

                                       // - this view's menu bar
  protected MenuBar      _menuBar;

  // -- Menu titles
  protected final static String SELECTED = "Selected";
  protected final static String DRILLDOWN = "Drill down";

  // -- Construction

  // ---( AwtView | method )----------------------------------------
  public AwtView(Workspace workspace) {
    // The workspace must be a GUIWorkspace; any other kind fails this cast.
    _workspace = (GUIWorkspace) workspace;
    _name = new String("");
    _autoUpdateToSelection = false;
    _liveUpdate = false;

    Torrerio.registerComponent(this);
    // The workspace receives this view while the constructor chain is still running, so fields a
    // subclass sets in its own constructor are not yet set at that moment.
    _workspace.addView(this);
  }

  // ---( AwtView | method )---------------------------------------
  protected void addSelectedMenu() {
    _selectedMenu = new Menu(SELECTED);
    // Requires _menuBar to have been created by the subclass beforehand.
    _menuBar.add(_selectedMenu);
    updateSelectedMenu();
  }

  // ---( AwtView | method )---------------------------------------
  public boolean autoUpdateToSelection() {
    return _autoUpdateToSelection;
  }

  // ---( AwtView | static method )---------------------------------------
  public static void buildSelectedMenu(Menu selectedMenu, Workspace workspace) {
    SelectedMenu.buildMenu(new AwtMenuFactory(), workspace, selectedMenu);
  }

  // ---( AwtView | method )---------------------------------------
  public void deiconify() {
    // Frame.setState exists only from Java 2 on, so older runtimes fall back to showing the frame
    // again.
    if (Torrerio.isRunningJava2()) {
      getFrame().setState(Frame.NORMAL);
    } else {
      setVisible(true);
    }
  }

  // ---( AwtView | method )---------------------------------------
  public Frame getFrame() {
    return this;
  }

  // ---( AwtView | method )---------------------------------------
  public Dimension getPreferredSize() {
    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();

    // For example, a 1024x768 screen gives 512 by 384, which the minimums raise to 600 by 400,
    // while a 1920x1080 screen gives 960 by 540.
    int height = Math.max(MIN_HEIGHT, (int)(.5 * screensize.height));
    int width = Math.max(MIN_WIDTH, (int)(.5 * screensize.width));

    return new Dimension(width, height);
  }

  // ---( AwtView | method )---------------------------------------
  public void iconify() {
    if (Torrerio.isRunningJava2()) {
      getFrame().setState(Frame.ICONIFIED);
    } else {
      setVisible(false);
    }
  }

  // ---( AwtView | method )---------------------------------------
  public boolean liveUpdate() {
    return _liveUpdate;
  }

  // ---( AwtView | method )---------------------------------------
  public String name() {
    return _name;
  }

  // ---( AwtView | method )---------------------------------------
  public void setAutoUpdateToSelection(boolean autoupdate) {
    _autoUpdateToSelection = autoupdate;
  }

  // ---( AwtView | method )---------------------------------------
  public void setComputationSlice(Slice model) { 
    // default behavior is to do nothing
  }

  // ---( AwtView | method )---------------------------------------
  public void setDataSetFromSlice(Slice model) { 
    // default behavior is to do nothing
  }

  // ---( AwtView | method )---------------------------------------
  public void setLiveUpdate(boolean liveupdate) {
    _liveUpdate = liveupdate;
  }

  // ---( AwtView | method )---------------------------------------
  public void setName(String name) {
    // This overrides Component.setName, so any call to it also retitles the window; the
    // constructor never calls it, so the name-based title is only set once this runs.
    _name = name;
    titleChanged();
  }

  // ---( AwtView | method )---------------------------------------
  public void setWindowLocation() {
    Point p = GUIWorkspace.nextWindowLocation();
    getFrame().setLocation(p.x, p.y);
  }

  // ---( AwtView | method )---------------------------------------
  public void shutdown() { 
    Torrerio.unregisterComponent(this);
    dispose(); 
  }

  // ---( AwtView | protected method )---------------------------------------
  protected void titleChanged() {
    // A view named Calls in a workspace named W1 gets the title Calls [W1].
    setTitle(_name + " [" + _workspace.getName() + "]");
  }

  // ---( AwtView | protected method )---------------------------------------
  protected void updateSelectedMenu() {
    // Clearing first keeps rebuilt entries from piling up after the old ones; this needs
    // addSelectedMenu to have created the menu.
    _selectedMenu.removeAll();
    buildSelectedMenu(_selectedMenu, workspace());
  }

  // ---( AwtView | method )---------------------------------------
  public GUIWorkspace workspace() {
    return _workspace;
  }

}
