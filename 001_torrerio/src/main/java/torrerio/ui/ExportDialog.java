/*
 * Asks for a file to export to with a save dialog and returns the directory and file name joined
 * by a slash, or null when the user cancels.
 */
package torrerio.ui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

// --* ExportDialog ---------------------------------------
public abstract class ExportDialog {

  public static String openExportDialog(String title, Frame owner, String defaultname) {
    FileDialog fd = new FileDialog(owner, title, FileDialog.SAVE);
    fd.setFile(defaultname);
    fd.show();
    String dir = fd.getDirectory();
    if (dir != null) {
      String filename = fd.getFile();
      if (filename != null) {
        if (dir != null) filename = dir + "/" + filename;
	File file = new File(filename);
	if (file.exists()) {
          // An existing file is only replaced if the user answers OK, whose value is 0; any other
          // answer returns null.
          if (JOptionPane.showConfirmDialog(owner, 
                                            filename + " already exists.  Do you want to replace it?",
                                            "",
                                            JOptionPane.OK_CANCEL_OPTION) != 0) return null;
	}
        return filename;
      }
    }
      
    return null;
  }

}
