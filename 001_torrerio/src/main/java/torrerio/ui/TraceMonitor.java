/*
 * Shows the state of the global event source in a panel of two labels and Load/Stop buttons, and
 * keeps that panel current. The constructor registers the monitor for trace progress events and
 * builds the widgets. It then either refreshes the display or opens the trace file that Torrerio
 * was given. handle updates three flags from each event and actionPerformed starts or stops the
 * source; both then call updateTraceMonitor. That method rebuilds the label texts and button
 * states from the source, the flags, and the tree and generation models. Outside GUI mode no
 * widgets are built and every refresh returns at once.
 */
package torrerio.ui;

import com.ibm.leakbot.entities.LeakbotPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import torrerio.entities.Burst;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.TreeModel;
import torrerio.trace.EventSource;

/**
 * TraceMonitor shows the user the status of the
 * trace source.
 */

public class TraceMonitor implements ActionListener, TraceProgressHandler
{
  ////////////////////////////////////////////////////////////////////////////
  /////////////////////////////   F I E L D S    /////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  //state flags
  boolean _samplerIsLoading = false;
  /**
   * Set only by SAMPLE_WAITING and cleared by every other sampling event, so it and
   * _samplerIsLoading are never both true. updateTraceMonitor reads them only while the source is
   * in sampling mode.
   */
  boolean _samplerIsWaiting = false;
  /**
   * True from a PENDING_OPEN event until an OPEN event.
   */
  boolean _eventSourcePending = false;

  //GUI elements
  private static final String LOAD = "Load";
            
  /**
   * Initial button captions; while a live connection is running, updateTraceMonitor replaces both
   * with burst-specific texts.
   */
  private static final String STOP = "Stop";

  private Box _box;

  private JLabel _label, _progressLabel;

  /**
   * Compared by identity in actionPerformed to tell which button fired; both stay null outside GUI
   * mode.
   */
  private JButton _load,_stop;

  /**
   * Stays null outside GUI mode, so panel() then returns null.
   */
  JPanel _mainPanel;

  //The workspace this consumer populates
  final Workspace _workspace;

  public JPanel panel()
  {
    return _mainPanel;
  }

  public TraceMonitor(Workspace w)
  {
    _workspace = w;

    // Subscribes to trace progress events; interestedIn accepts every type.
    TraceProgressEvent.register(this);

    initGUIElements();

    //this methods check if Torrerio is setup to 
    //monitor a trace file, then set the file
    //in the trace monitor and updates it
    if ((source() != null && source().operative()) || 
        Torrerio.getTrace() == null)
    {
      // No file needs opening: either the source is already operative or no trace was configured,
      // so only the display is refreshed.
      updateTraceMonitor();
    }
    else
    {
      // A configured trace file that is not yet open is opened here, and setTraceFile also
      // refreshes the display.
      setTraceFile(Torrerio.getTrace());
    }
  }


  //// G U I

  void initGUIElements()
  {
	  // Outside GUI mode nothing is built and every widget field stays null, which is why
	  // updateTraceMonitor returns early in the same case.
	  if (! LeakbotPreferences.inLeakbotGUIMode() )
    {
      return;
    }

    _mainPanel = new JPanel ();
    panel().setLayout(new BorderLayout());
    panel().setBackground(Color.white);

    _box = Box.createVerticalBox();
    _box.setBackground(Color.white);
    panel().add(_box);

    // main message
    _label = new JLabel();
    _label.setBackground(Color.white);
    _label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    JPanel labelpanel = new JPanel(new BorderLayout());
    labelpanel.setBackground(Color.white);
    labelpanel.add(_label);

    // second message
     _progressLabel = new JLabel();
    _progressLabel.setBackground(Color.white);
    _progressLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    JPanel progresspanel = new JPanel(new BorderLayout());
    progresspanel.add(_progressLabel);
    progresspanel.setBackground(Color.white);

    // two buttons below
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBackground(Color.white);
    // One row with zero columns lets the two buttons sit side by side at equal widths.
    buttonPanel.setLayout(new GridLayout(1,0));

    //these two members are also accessed by updateTraceMonitor
    //hence we don't make them local.
    _load = new JButton(LOAD);
    _load.addActionListener(this);

    _stop = new JButton(STOP);
    _stop.addActionListener(this);

    buttonPanel.add(_load);
    buttonPanel.add(_stop);
    // Adding order fixes vertical position: progress text on top, main message below it, buttons
    // last.
    _box.add(progresspanel);
    _box.add(labelpanel);
    _box.add(buttonPanel);

    panel().revalidate();
  }

  //// EVENT HANDLING

  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == _load)
    {
      //------ LIVE SOURCE -------------
      if (Torrerio.connectionIsLive())
      {
        // A live JVM connection loads one burst; any other source is started as a whole.
        Torrerio.getLiveConfiguration().startBurst();
      }
      //------ NON-LIVE SOURCE ---------
      else
      {
        source().start();
      }
      updateTraceMonitor();
    }
    else if(e.getSource() == _stop)
    {
      // Requests a stop from the source, then refreshes labels and buttons from its current state.
      source().requestJVMStop();
      updateTraceMonitor();
    }
  }

  /**
   * Maps event types to the state flags and always refreshes the display afterwards. STOP blocks
   * the calling thread until base-slice validation completes. Unknown types only refresh.
   */
  public void handle(TraceProgressEvent event)
  {
    switch (event.eventType())
    {
    case TraceProgressEvent.OPEN:
      _eventSourcePending = false;
      break;

    case TraceProgressEvent.STOP:
      _workspace.base().waitTillValidationCompletes();
      break;

    case TraceProgressEvent.SAMPLE_MODE_ENTER:
    case TraceProgressEvent.SAMPLE_MODE_EXIT:
      _samplerIsLoading = false;
      _samplerIsWaiting = false;
      break;

    case TraceProgressEvent.SAMPLE_LOADING:
      _samplerIsLoading = true;
      _samplerIsWaiting = false;
      break;

    case TraceProgressEvent.SAMPLE_WAITING:
      _samplerIsLoading = false;
      _samplerIsWaiting = true;
      break;
      
    case TraceProgressEvent.PENDING_OPEN:
      _eventSourcePending = true;
      break;

    default:
      break;
    }
    updateTraceMonitor();
  }

  /**
   * Returning true means handle receives every event type, including those it only refreshes on.
   */
  public boolean interestedIn(TraceProgressEvent event)
  {
    // interested in all option
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////   M E T H O D S   /////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  
  public void setTraceFile(String fileName)
  {
    if (fileName == null)
    {
      return;
    }

    // If opening does not make the source operative, no OPEN event is sent. The refresh then shows
    // the open-a-trace prompt, unless an earlier PENDING_OPEN left _eventSourcePending set.
    source().openTraceFile(fileName);
    if (source().operative())
    {
      // The OPEN event reaches handle, which clears _eventSourcePending and refreshes the
      // display.
      new TraceProgressEvent(TraceProgressEvent.OPEN, 0).deliver();
    }
    updateTraceMonitor();
  }

  public EventSource source()
  {
    return Torrerio.eventSource();
  }

  /**
   * Update the main and progress labels
   * In addition, the Load- and Stop- button are
   * (de-)activated.
   */
  protected void updateTraceMonitor()
  {
    // trace source?
    if (! LeakbotPreferences.inLeakbotGUIMode())
    {
      return;
    }
    // Without an operative source, the label tells whether a connection is pending, the progress
    // text is cleared and both buttons are disabled.
    if (! source().operative())
    {
      if (_eventSourcePending)
      {
        _label.setText("Waiting for connection to event source.");
      }
      else
      {
        _label.setText("Open a Trace File or Connect a Java VM to begin");
      }
      
      _progressLabel.setText("");
      _load.setEnabled(false);
      _stop.setEnabled(false);
      return;
    }

    String progressText = "";
    
    boolean traceDone = source().transceiver().done();
    int eventsRead = source().transceiver().currentEvent();
    int maxEvents = source().transceiver().maxEvents();
    
    // A finished trace reports the raw count; for example, one event gives "end of trace - 1 event
    // read".
    if (traceDone) {
      progressText = new StringBuffer()
          .append("end of trace").append(" - ")
          .append(eventsRead)
          .append((eventsRead == 1)? " event" : " events")
          .append(" read").toString();
    }
    else
    {
      // A positive maximum gives a percentage, and integer division truncates it, so 999 of 1000
      // shows 99%. Without a maximum, only a nonzero count is shown.
      if (maxEvents > 0) {
        // Integer percentage: 250 of 1000 gives "25% of 1000 events read". The product is taken
        // as a long so that large counts stay in range.
        progressText = new StringBuffer()
            .append((((long) eventsRead*100)/maxEvents))
            .append("% of ")
            .append(maxEvents)
            .append(" events read").toString();
      }
      else if (eventsRead > 0) {
        progressText = new StringBuffer()
            .append(eventsRead).append((eventsRead == 1)? " event" : " events")
            .append(" read").toString();
      }

      
      // Live captions are set only while the trace is not done; otherwise the buttons keep
      // whatever text they had before.
      if(Torrerio.connectionIsLive())
      {
        _load.setText("Start One Burst");
        _load.setToolTipText("Loads one burst from the JVM.");

        if (source().isInSamplingMode())
        {
          _stop.setText("Stop Burst Sampling");
          _stop.setToolTipText("Exits sampling mode (after current burst finishes).");
        }
        else
        {
          _stop.setText("Stop This Burst");
          _stop.setToolTipText("Prematurely stop the current burst.");
        }
      }
    }

    String str;
    // Becomes true once an opening parenthesis has been written, so later counts are joined with
    // ", " and a closing ")" is added at the end. For example, 3 invocations and 2 generations
    // give " (3 invocations, 2 generations)".
    boolean          subcolon = false;
    
    // append number of invocations created if > 0

    if (traceDone || eventsRead > 0)
    {
      TreeModel tm;
      tm = (TreeModel) Torrerio.getComponent( "torrerio.models.TreeModel" );
      if( tm.all().size() > 0 )
      {
        progressText += " (" + tm.all().size ()+ 
          ((tm.all().size() == 1) ? " invocation" : " invocations");
        subcolon = true;
      }
      GenerationModel gm;
      gm = (GenerationModel) Torrerio.getComponent( "torrerio.models.GenerationModel" );
      if( gm.numberOfGenerations() > 0 )
      {
        progressText += (subcolon ? ", " : " (") + gm.numberOfGenerations() +
          ((gm.numberOfGenerations() == 1) ? " generation" : " generations");
        subcolon = true;
      }
    }

    //append number of bursts created so far
    if (Torrerio.traceIsLive())
    {
      // Bursts are appended only when there is already progress text to attach them to.
      if (progressText.length() > 0 && Burst.numBurstsSoFar() > 0)
      {
        progressText += (subcolon ? ", " : " (") + Burst.numBurstsSoFar() +
          ((Burst.numBurstsSoFar() == 1) ? " method burst" :
           " method bursts");
        subcolon = true;
      }
      
      if (Torrerio.connectionIsLive())
      {
        str = "live connection to"; 
      }
      else
      {
        str = "previously live connection from this file:";
      }
    }
    else
    {
      str = "trace source is this file:";
    }
    // The source name always follows the prefix chosen above; sample-mode notes are appended to
    // this text further down.
    _label.setText(str + " " + source().name());
    
    if (subcolon)
    {
      progressText += ")";
    }

    // An empty progress text leaves the previous progress label in place rather than clearing it.
    if (progressText.length() > 0)
    {
      _progressLabel.setText(progressText);
    }

    //(de-)activate buttons

    if (Torrerio.eventSource().isInSamplingMode())
    {
      // In sampling mode only Stop is usable.
      _load.setEnabled(false);
      _stop.setEnabled(true);
    }
    else
    {
      // Outside sampling mode, Load is enabled only when the trace is neither running, bursting
      // nor done. Stop is enabled only when it is running or bursting and not done.
      boolean traceIsRunning = source().transceiver().running();
      boolean eventSourceIsBursting = source().bursting();
      boolean traceIsOnHot = traceIsRunning && (! eventSourceIsBursting);
      _load.setEnabled( ! traceIsOnHot && ! eventSourceIsBursting && ! traceDone);
      _stop.setEnabled((traceIsRunning || eventSourceIsBursting) && ! traceDone );
    }


    // The suffix is added to the label text just set above, so each refresh rebuilds it from the
    // current flags.
    if (source().isInSamplingMode ())
    {
      if (_samplerIsLoading)
      {
        _label.setText(_label.getText() + " [SAMPLE MODE: loading sample]");
      }
      else if (_samplerIsWaiting)
      {
        _label.setText(_label.getText() + " [SAMPLE MODE: pausing between samples]");
      }
    }
  }
}
