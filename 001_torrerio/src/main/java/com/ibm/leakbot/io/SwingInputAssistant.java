/*
 * Gathers operator input through modal Swing dialogs: an acknowledgement box, a numeric prompt and
 * a yes/no question.
 */
package com.ibm.leakbot.io;

import java.io.IOException;

import javax.swing.JOptionPane;

public class SwingInputAssistant implements LeakbotInputAssistant {
  // prompt with a dialog box
  public void holdTillConfirmation(String msg) {
    JOptionPane.showMessageDialog(null, msg+", click OK to continue.", "Click OK to continue", JOptionPane.INFORMATION_MESSAGE);
  }
  public int promptForInput(String msg) throws IOException {
    // Cancelling gives null and non-numeric text fails parsing; both surface as
    // NumberFormatException from Integer.parseInt.
    return Integer.parseInt(JOptionPane.showInputDialog(msg));
  }
  // prompt for a yes/no condition
  public boolean promptForBooleanInput(String msg) throws IOException {
    return (JOptionPane.showConfirmDialog(null, msg, "Leakbot Question", JOptionPane.YES_NO_OPTION)
              == JOptionPane.YES_OPTION);
  }
}
