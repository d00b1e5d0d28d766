/*
 * Opens load and save file dialogs and returns the chosen directory and file name joined by a
 * slash, or null on cancel. Both methods share one static last directory: each starts in it when
 * it is set and overwrites it after a successful choice, so a save after a load opens where the
 * load ended.
 */
package torrerio.ui;

import java.awt.FileDialog;
import java.awt.Frame;

// --* FileChooserDialog ---------------------------------------
public abstract class FileChooserDialog {

                                       // - the previous directory
                                       //   chosen by the user
  protected static String _previousDirectory = null;

                                       // - a <code>FileDialog</code> at loading time
  public static String openLoadDialog(String title, Frame owner) {
    FileDialog fd = new FileDialog(owner, title, FileDialog.LOAD);
    if (_previousDirectory != null) fd.setDirectory(_previousDirectory);
    fd.show();
    String dir = fd.getDirectory();
    if (dir != null) {
      String filename = fd.getFile();
      if (filename != null) {
        // Updated only when a file was picked, so a cancelled dialog leaves the remembered
        // directory unchanged.
        _previousDirectory = dir;
        if (dir != null) filename = dir + "/" + filename;
        return filename;
      }
    }      
    return null;
  }

                                       // - a <code>FileDialog</code> at save time
  public static String openSaveDialog(String title, Frame owner, String defaultname) {
    FileDialog fd = new FileDialog(owner, title, FileDialog.SAVE);
    if (_previousDirectory != null) fd.setDirectory(_previousDirectory);
    fd.setFile(defaultname);
    fd.show();
    String dir = fd.getDirectory();
    if (dir != null) {
      String filename = fd.getFile();
      if (filename != null) {
        _previousDirectory = dir;
        if (dir != null) filename = dir + "/" + filename;
        return filename;
      }
    }      
    return null;
  }

}
