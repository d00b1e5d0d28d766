package torrerio.ui;

import java.awt.Frame;

import torrerio.data.Slice;

/**
 * Interface implemented by any data-consuming window component.
 * @see Slice
 */

public interface View
{
  //constants
  public static final int HISTOGRAM         = 1;
  public static final int EXECUTION         = 2;
  public static final int EXECUTION_PATTERN = 3;
  public static final int REFERENCE_PATTERN = 4;
  public static final int TABLE             = 5;
  public static final int CALL_TREE         = 6;

  /**
   * SwingView implements all of these. Its setComputationSlice and setDataSetFromSlice do nothing
   * unless a subclass overrides them.
   */
  public boolean autoUpdateToSelection ();
  public void deiconify ();
  public Frame getFrame ();
  public void iconify ();
  public boolean liveUpdate ();
  public String name ();

  public void setAutoUpdateToSelection (boolean ass);
  
  /**
   * Assign a computation slice to the View
   * @param slice The Slice to be used in computations
   * @see Slice
   */
  public void setComputationSlice (Slice slice);
  
  /**
   * Assign a data slice to the View
   * @param slice The Slice to be used in data extraction
   * @see Slice
   */
  public void setDataSetFromSlice (Slice slice);

  public void setLiveUpdate (boolean ass);

  /**
   * Sets the user-friendly name of the View
   * @param name Name string
   */
  public void setName (String name);
  /**
   * In SwingView this shows or hides the frame, and iconify and deiconify fall back to it on older
   * runtimes.
   */
  public void setVisible (boolean visible);
  
  /**
   * Shut down the view.
   */
  public void shutdown();


  /**
   * Get the workspace containing this view
   */
  public GUIWorkspace workspace();
}
