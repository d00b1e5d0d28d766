package torrerio.ui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import torrerio.main.Torrerio;

// --* AboutBox ---------------------------------------
class AboutBox extends JDialog
implements WindowListener, ActionListener {

  // -- Construction

  // ---( AboutBox | method )-----------------------------------------
  public AboutBox(JFrame owner) {

    // - create the actual dialog
    super(owner, "About Torrerio", true);
    setResizable(false);
    // Creates the native peer before any content is added, so the dialog is already displayable
    // while it is being built.
    addNotify();

    // - create the contents
    Box all = Box.createVerticalBox();

    JPanel first = new JPanel();
    first.setBackground(Color.white);
    first.add(new JLabel(Torrerio.version(), SwingConstants.CENTER));

    JPanel guts = new JPanel();
    guts.setBackground(Color.white);
    // Ten rows of one column with 10-pixel gaps; only seven labels are added, so the remaining
    // rows stay blank below them.
    guts.setLayout(new GridLayout(10,1,10,10));
    guts.add(new JLabel("IBM *", SwingConstants.CENTER));
    guts.add(new JLabel("Licensed Materials - Property of IBM", SwingConstants.CENTER));
    guts.add(new JLabel("(C) Copyright IBM Corp. 1998-2002 All Rights Reserved.", SwingConstants.CENTER));
    guts.add(new JLabel("* Trademark of International Business Machines", SwingConstants.CENTER));
    // An empty label acts as a blank spacer row between the legal notice and the credits.
    guts.add(new JLabel());
    guts.add(new JLabel("Alice Smith, Bob Jones, Carol White, Dave Brown, Eve Black, Frank Green, Grace Gray, Hank Stone, Ivy Lane",
                        SwingConstants.CENTER));
    guts.add(new JLabel("IBM Research", SwingConstants.CENTER));

    all.add(first);
    all.add(guts);

    // - finally, put it all together
    getContentPane().setBackground(Color.white);
    getContentPane().add(all);

    addWindowListener(this);

    setLocation(300, 300);
    // pack sizes the dialog from its contents' preferred sizes and keeps the fixed location set
    // just before.
    pack();
  }

  // -- Event handling

  // ---( AboutBox | method )-----------------------------------------
  public void actionPerformed(ActionEvent e) {
    dispose();
  }

  // ---( AboutBox | method )-----------------------------------------
  public void windowActivated(WindowEvent e) { }

  // ---( AboutBox | method )-----------------------------------------
  public void windowClosed(WindowEvent e) { }

  // ---( AboutBox | method )-----------------------------------------
  public void windowClosing(WindowEvent e) {
    // Closing the window disposes the dialog, which ends the modal wait of whoever showed it.
    dispose();
  }

  // ---( AboutBox | method )-----------------------------------------
  public void windowDeactivated(WindowEvent e) {}

  // ---( AboutBox | method )-----------------------------------------
  public void windowDeiconified(WindowEvent e) {}

  // ---( AboutBox | method )-----------------------------------------
  public void windowIconified(WindowEvent e) {}

  // ---( AboutBox | method )-----------------------------------------
  public void windowOpened(WindowEvent e) {}
}
