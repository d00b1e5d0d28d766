package torrerio.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An Action that is fired by menu items when they are pressed
 * by the user.
 * <P>
 * The purpose of this Action is to bring the window associated
 * with the View to the top.
 */
public class ViewActivateAction extends AbstractAction
{
  protected View	   _view;

  public ViewActivateAction (View win)
  {
    // The action label is the view name at construction time; later renames do not update it.
    super (win.name ());
    
    _view  = win;
  }
  
  public void actionPerformed (ActionEvent e)
  {
    _view.getFrame().toFront();
  }
}
