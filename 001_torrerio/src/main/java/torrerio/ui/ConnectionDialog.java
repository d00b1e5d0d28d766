package torrerio.ui;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import torrerio.event.TorrerioPAConnectionDesiredEvent;
import torrerio.event.WSADPAConnectionDesiredEvent;

// --* ConnectionDialog ---------------------------------------
/**
* A modal dialog in which the user specifies where to connect to
* for events and whether to save the trace to a file.
*/
public class ConnectionDialog extends JDialog {

  // -- static members

                                       // - labels, tooltips and operations
                                       //   of one connection tab
  interface Connector {
                                       // - text labels for various components
    String HOST = "Host";
    String PORT = "Port";
    String FILENAME = "Save to file";
    String BROWSE = "Browse...";
    String OK = "OK";
    String CANCEL = "Cancel";
                                       // - important tooltips
    String HOST_TOOLTIP = "Enter the hostname on which the VM is running.";
    String PORT_TOOLTIP = "The VM prints a port number to stderr. Enter that here.";
    String FILENAME_TOOLTIP = "While reading, do you want to save the trace to a file?";
                                       // - more descriptive tooltips
    String ONLYTOFILECB_LABEL = "Only save to file, don't process events";
    String ONLYTOFILECB_TOOLTIP = "Allows you to save huge traces for later processing.";


                                       // - build the ui to host the connection
                                       //   specification portion
    public Component ui();

                                       // - publish a connection-desired event
                                       //   with the entered connection data,
                                       //   filename if any, and only-to-file mode
    public void publish();

                                       // - is this ActionEvent signalling OK?
    public boolean isOkEvent(ActionEvent ae);

                                       // - is this ActionEvent signalling cancel?
    public boolean isCancelEvent(ActionEvent ae);

                                       // - do we have from the user all the info we need?
    public boolean isProper();
  }

  /**
   * Inner, not static, because it disposes the enclosing ConnectionDialog. Shares the file-saving
   * fields and the OK/cancel handling across both tabs.
   */
  abstract class AbstractTeeConnector implements Connector, ActionListener {
    final JTextField _filenameField = new JTextField(20);
    final JButton _browse = new JButton(BROWSE);
    final JCheckBox _onlyToFileCB = new JCheckBox(ONLYTOFILECB_LABEL);
    final JButton _ok = new JButton(OK);
    final JButton _cancel = new JButton(CANCEL);
    /**
     * Owner for the browse FileDialog.
     */
    final Frame _parent;

    public AbstractTeeConnector(Frame parent) {
      _parent = parent;
      // Enter in the filename field counts as OK; see isOkEvent.
      _filenameField.addActionListener(this);
      _filenameField.setToolTipText(FILENAME_TOOLTIP);
      _browse.addActionListener(this);
      _browse.setToolTipText(FILENAME_TOOLTIP);
      _onlyToFileCB.setToolTipText(ONLYTOFILECB_TOOLTIP);
    }

                                       // - our own listener, listening 
                                       //   to browse, ok and cancel
    public void actionPerformed(ActionEvent ae) {

      if (ae.getSource() == _browse) {
                                       // - handle the browse button
        FileDialog fd = new FileDialog(_parent, "Save trace as...", FileDialog.SAVE);
        // Blocks until the user closes the file dialog.
        fd.show();
        String dir = fd.getDirectory();
        // A null directory or file means the user cancelled; the field keeps its old text.
        if (dir != null) {
          String filename = fd.getFile();
          if (filename != null) {
            // Directory and file are joined with "/".
            if (dir != null) filename = dir + "/" + filename;
            _filenameField.setText(filename);
          }
        }
      } else if (isOkEvent(ae)) {
                                       // - handle the ok button
        if (isProper()) {
          // The dialog closes before the event is delivered. If isProper fails nothing happens and
          // the dialog stays open.
          ConnectionDialog.this.dispose();
          publish();
        }
      } else if (isCancelEvent(ae)) {
                                       // - handle the cancel button
        ConnectionDialog.this.dispose();
      }
    }


                                       // - is this ActionEvent signalling OK?
                                       //   if so, that can also be if the 
                                       //   <ul>
                                       //   <li>OK button was pressed,
                                       //   <li>or a <code>ActionEvent</code> event
                                       //       came from the <code>JTextField</code>
                                       //   </ul>
    public boolean isOkEvent(ActionEvent ae) {
      // Subclasses add their own fields to this list.
      return ae.getSource() == _ok || ae.getSource() == _filenameField;
    }

                                       // - is this ActionEvent signalling cancel?
    public boolean isCancelEvent(ActionEvent ae) {
      return ae.getSource() == _cancel;
    }

    Component makeButtonsPanel() {
      JPanel buttons = new JPanel();
      // Listeners are added here, so calling this twice would deliver each click twice.
      buttons.add(_ok);      _ok.addActionListener(this);
      buttons.add(_cancel);  _cancel.addActionListener(this);
      return buttons;
    }

    Component makeTeeFilePanel() {

                                       // - to spec, filename, and 
                                       //   "only to file?"
      Box filePanel = Box.createVerticalBox();
      JPanel filenamePanel = new JPanel();
      {
        JLabel filenameLabel = new JLabel(FILENAME);
        filenameLabel.setToolTipText(FILENAME_TOOLTIP);
        filenamePanel.add(filenameLabel);
        filenamePanel.add(_filenameField);
        filenamePanel.add(_browse);
      }
      
      filePanel.add(filenamePanel);
      filePanel.add(_onlyToFileCB);
      return filePanel;
    }
    
  }

  abstract class RemotePAConnector 
    extends AbstractTeeConnector {

    /**
     * Defaults to "localhost", so the host check passes unless the user clears it.
     */
    final JTextField _hostField = new JTextField("localhost", 12);
    final Box _box = Box.createVerticalBox();

    public RemotePAConnector(Frame parent) { 
      super(parent); 
      _hostField.addActionListener(this);
      _hostField.setToolTipText(HOST_TOOLTIP);
    }

                                       // - we'll accept the host field as an ok action
    public boolean isOkEvent(ActionEvent ae) {
      return super.isOkEvent(ae) || ae.getSource() == _hostField;
    }

                                       // - hostname mandatory
    public boolean isProper() {
      // Any non-empty text counts, including blanks.
      return _hostField.getText().length() > 0;
    }

                                       // - build the host panel
    public Component ui() {
      // Each call adds another set of panels to the same box, so it is meant to run once per
      // connector.
      _box.add(makeHostPanel());
      _box.add(makeTeeFilePanel());
      _box.add(makeButtonsPanel());
      return _box;
    }

                                       // - build the host-specification panel,
                                       //   leaving the file checkbox button,
                                       //   filename field and 
                                       //   ok/cancel buttons alone
    abstract Component makeHostPanel();
    
  }

  class TorrerioPAConnector
    extends RemotePAConnector {

    /**
     * Four columns only sets the width; longer text is still accepted.
     */
    final JTextField _portField = new JTextField(4);

                                       // - we accept ourselves, the host field,
                                       //   and also the port field here
    public boolean isOkEvent(ActionEvent ae) {
      // Enter in the host, port or filename field counts as OK.
      return super.isOkEvent(ae) || ae.getSource() == _portField;
    }

                                       // - port number mandatory in addition
                                       //   to the host name 
    public boolean isProper() {
      // Checks presence and that the port text parses as an int, so publish can read it.
      if (!super.isProper() || _portField.getText().length() == 0) return false;
      try {
        Integer.parseInt(_portField.getText());
        return true;
      } catch (NumberFormatException e) {
        return false;
      }
    }

    public TorrerioPAConnector(Frame parent) {
      super(parent);
    }

                                       // - build a panel to specify the
                                       //   host and port to get events from
    Component makeHostPanel() {

                                       // - to spec, host and port
      JPanel hostPanel = new JPanel();
      JLabel hostLabel = new JLabel(HOST);
      JLabel portLabel = new JLabel(PORT);
      hostLabel.setToolTipText(HOST_TOOLTIP);
      portLabel.setToolTipText(PORT_TOOLTIP);
      hostPanel.add(hostLabel);
      hostPanel.add(_hostField);

      hostPanel.add(portLabel);
      // Enter in the port field is handled only once this panel has been built.
      hostPanel.add(_portField);      _portField.addActionListener(this);  
      _portField.setToolTipText(PORT_TOOLTIP);

      return hostPanel;
    }

                                       // - publish a TorrerioPAConnectionDesiredEvent
                                       //   with the host name, port, filename if any,
                                       //   and only-to-file mode
    public void publish() {
      String hostname = _hostField.getText();
      // The port text must parse as an int; this runs after the dialog has already closed.
      int port = new Integer(_portField.getText()).intValue();
      // An empty field gives an empty string, not null.
      String filename = _filenameField.getText();
      boolean onlyToFile = _onlyToFileCB.isSelected();
      TorrerioPAConnectionDesiredEvent ev = new TorrerioPAConnectionDesiredEvent(hostname, 
                                                                                 port, 
                                                                                 filename, 
                                                                                 onlyToFile);
      ev.deliver();
    }
  }
  
  class WSADPAConnector
    extends RemotePAConnector {

    public WSADPAConnector(Frame parent) {
      super(parent);
    }

                                       // - build a panel to specify the
                                       //   host to get events from
    Component makeHostPanel() {

                                       // - to spec: just the host name
      JPanel hostPanel = new JPanel();
      JLabel hostLabel = new JLabel(HOST);
      hostLabel.setToolTipText(HOST_TOOLTIP);
      hostPanel.add(hostLabel);
      hostPanel.add(_hostField);

      return hostPanel;
    }

                                       // - publish a WSADPAConnectionDesiredEvent
                                       //   with the host name, filename if any,
                                       //   and only-to-file mode
    public void publish() {
      String hostname = _hostField.getText();
      String filename = _filenameField.getText();
      boolean onlyToFile = _onlyToFileCB.isSelected();
      WSADPAConnectionDesiredEvent ev = new WSADPAConnectionDesiredEvent(hostname, 
                                                                         filename, 
                                                                         onlyToFile);
      ev.deliver();
    }

  }

  // -- Constructor
  public ConnectionDialog(Frame parent, String title) {
    
    super(parent, title, true);

                                       // - a tabbed panel with each tab representing
                                       //   a subclass of RemotePAConnector
    JTabbedPane jtp = new JTabbedPane();

                                       // - the torrerio connector
    final Connector jiPAConnector = new TorrerioPAConnector(parent);

                                       // - the wsad connector
    final Connector wsadPAConnector = new WSADPAConnector(parent);

    // Both connectors are built up front, each with its own fields; the visible tab decides whose
    // OK is pressed.
    jtp.add("Torrerio", jiPAConnector.ui());
    jtp.add("WSAD", wsadPAConnector.ui());
    getContentPane().add(jtp);
    // Closing the window acts like Cancel: no event is published.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Modal; pack only sizes it, and the caller shows it.
    pack();
  }

}
