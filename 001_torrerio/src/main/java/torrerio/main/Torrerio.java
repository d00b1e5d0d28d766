package torrerio.main;

import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.io.RegionLogger;

import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import torrerio.entities.Burst;
import torrerio.event.WSADPAConnectionDesiredEvent;
import torrerio.models.GcModel;
import torrerio.models.GenerationModel;
import torrerio.models.PropertyValueModel;
import torrerio.models.SelectionModel;
import torrerio.models.TreeModel;
import torrerio.models.UserEventModel;
import torrerio.trace.EventSource;
import torrerio.trace.Transceiver;
import torrerio.ui.GUIWorkspace;
import torrerio.ui.LiveConfiguration;
import torrerio.ui.NoGUIWorkspace;
import torrerio.ui.Workspace;

/**
 * Torrerio is an M-V-C framework that provides a GUI for browsing
 * method traces in two different ways:
 *
 * <ul>
 *   <li> using a tree where nodes represent <i>nested</i> method calls.
 *   <li> in a Burst display, using a graph where nodes represent <i>sequenced</i> method calls.
 * </ul>
 *
 * Traces are obtained either
 *
 * <ul>
 *   <li> directly from running the target application as it runs, or
 *   <li> from a trace file containing method events generated during
 * a previous run of the target application.
 * </ul>
 */
 public class Torrerio {

public static boolean inPopLiteMode() {
  return _popliteMode;
}

public static boolean useBigFonts() {
  return _useBigFonts;
}

public static int getTinyFontSize() {
  // Only sizes 0, 1 and 2 are mapped; any other value, such as BIGFONTS=7 or a negative one, falls
  // through to the largest tier.
  switch (_useBigFontSize) {
    case 0: return 5;
    case 1: return 10;
    case 2: return 15;
  }
  return 15;
}

public static int getSmallFontSize() {
  switch (_useBigFontSize) {
    case 0: return 11;
    case 1: return 14;
    case 2: return 19;
  }
  return 19;
}

public static int getMediumFontSize() {
  switch (_useBigFontSize) {
    case 0: return 12;
    case 1: return 18;
    case 2: return 22;
  }
  return 22;
}

public static int getLargeFontSize() {
  switch (_useBigFontSize) {
    case 0: return 14;
    case 1: return 20;
    case 2: return 25;
  }
  return 25;
}

public static Font getTinyFont() {
  return _tinyFont;
}

public static Font getSmallFont() {
  return _smallFont;
}

public static Font getMediumFont() {
  return _mediumFont;
}

public static Font getLargeFont() {
  return _largeFont;
}

/**
 * checkMemory trips once totalMemory exceeds 80% of _maxheap.
 */
private static final float MEMSAT = .80f; // memory saturation threshold

// set in leakbot mode or when the POP_LITE property is defined
static final boolean _popliteMode = LeakbotPreferences.inLeakbotMode() || (System.getProperty("POP_LITE") != null);

static Font _tinyFont, _smallFont, _mediumFont, _largeFont;
static boolean _useBigFonts;
static int _useBigFontSize;
static {
  // BIGFONTS present with any value, even empty, turns big fonts on.
  _useBigFonts = (System.getProperty("BIGFONTS") != null);
  if (_useBigFonts) {
    // A non-numeric BIGFONTS, including an empty one, means tier 1, so for example BIGFONTS=x
    // gives sizes 10, 14, 18 and 20.
    try { _useBigFontSize = Integer.parseInt(System.getProperty("BIGFONTS")); } catch (NumberFormatException e) { _useBigFontSize = 1; }
  } else {
    _useBigFontSize = 0;
  }

  // The size tier must be set before this point, because the font getters read it; outside GUI
  // mode every font getter returns null.
  if (LeakbotPreferences.inLeakbotGUIMode()) {
    _tinyFont = new Font("sansserif", Font.PLAIN, getTinyFontSize());
    _smallFont = new Font("sansserif", Font.PLAIN, getSmallFontSize());
    _mediumFont = new Font("sansserif", Font.PLAIN, getMediumFontSize());
    _largeFont = new Font("sansserif", Font.PLAIN, getLargeFontSize());
  }
  else {
    _tinyFont = null;
    _smallFont = null;
    _mediumFont = null;
    _largeFont = null;
  }
}

// the set of application-defined components to be used by the application
private static java.util.Hashtable _registry = new java.util.Hashtable();

private static String _trace = null;  //  get rid of this in favor of the EventSource
private static int _heapDump1Id = 1;
private static int _heapDump2Id = 2;
private static String _agentURI = "";
private static int _pid = 1234;
private static java.util.Date _analysisStartTime;
private static java.util.Date _analysisStopTime;
private static long _maxheap = Long.MAX_VALUE;
private static boolean _memoryDanger = false;
private static com.ibm.leakbot.bot.Leakbot _bot;
private static EventSource _eventSource;

static LiveConfiguration _liveConfiguration;

private static Transceiver _trans;
private static TreeModel _treemodel;
private static GcModel _gcmodel;
private static SelectionModel _selectionmodel;
private static UserEventModel _usereventmodel;
private static GenerationModel _generationmodel;
private static PropertyValueModel _propertyvaluemodel;

private static boolean _advancedFeaturesEnabled;
private static boolean _externalRelease;
/**
 * Returns whether a particular insight's advanced functions are enabled
 * @return true if a particular insight's advanced functions are enabled
 */
public final static boolean advancedFeaturesEnabled() {
  return _advancedFeaturesEnabled;
}

/**
 * Checks whether there is risk of memory saturation.
 * @return true if memory use has gone beyond the &lt;code&gt;MEMSAT&lt;/code&gt;
 * limit on this call; false otherwise, and on every call after the limit was reached
 */
public static boolean checkMemory() {
	// After the limit is reached, each call only rewrites the same console line through carriage
	// returns and returns false, so callers see true exactly once.
	if (_memoryDanger) {
		System.err.print("\r\r\r\r\r\r\r\r\r\rMemory at " + ((int)(100 * memorySaturation()))+ " % of max capacity  ");
		return false;
	}
	else if (memorySaturation() > MEMSAT) {
		// The filter change and the warning happen on the single call that crosses the limit.
		TreeModel.setFilter(-1);
		System.err.println("Warning: memory is getting limited. No longer recording sequence of methods");
		_memoryDanger = true;
	}
	return _memoryDanger;
}

private static void checkRedundantRegistration(String key, Object impl) {
  // Warns only when the very same object is already under this key; a different object is replaced
  // without notice.
  if (getComponent(key) == impl) {
    System.err.println("Torrerio error: component " + impl.toString() + " multiply registered under \"" + key + "\"");
  }
}

/**
 * Returns whether trace is from a socket connection
 * @return whether trace is from a socket connection
 */
public static boolean connectionIsLive() {
  // Needs the EventSource created in the constructor.
  return (eventSource().isSocketConnection() || eventSource().isWSADConnection());
}
/**
 * Returns whether trace is from a previously recorded event trace
 * @return whether trace is from a previously recorded event trace
 */
public static boolean connectionIsPostMortem() {
  return eventSource().getSourceType() == EventSource.FILE;
}
/**
 * Obtains the source of events, which may be a real-time socket connection
 * or a post-mortem event trace
 */
public static EventSource eventSource() {
  return _eventSource;
}
/**
 * Returns whether a particular insight's external build is being released.
 * @return true if a particular insight's external build is being released.
 */
public final static boolean externalRelease() {
  return _externalRelease;
}
/**
 * Retrieve the named GUI component
 */
public static Object getComponent(String name) {
  return _registry.get(name);
}

/**
 * Gets the Live Configuration Dialog Model.
 * This object is intended to be used by the UI.
 */
public static LiveConfiguration getLiveConfiguration() {
  // Created lazily on first use, without synchronization.
  if (_liveConfiguration == null) {
    _liveConfiguration = new LiveConfiguration();
	}
  return _liveConfiguration;
}
/**
 * Get the trace file name
 * @return file name of event trace, or possibly null to
 * indicate the user wishes to run from a socket connection
 */
public static String getTrace() {
  return _trace;
}

protected void initSwing() throws Exception {
  String lookAndFeel = System.getProperty("torrerio.plaf");

  if (lookAndFeel == null) {
    lookAndFeel = UIManager.getSystemLookAndFeelClassName();
  }

  UIManager.setLookAndFeel(lookAndFeel);
}
/**
 *  Whether we are running under Java 1.2 or later
 */
public static final boolean isRunningJava2()
{
   // For "1.3.1", majorversion is 1 and subversion 3, giving true; "1.1.8" gives false.
   String version = System.getProperty("java.version");
   int firstDot = version.indexOf(".");
   if (firstDot < 0)
      firstDot = version.length();
   int lastDot = version.lastIndexOf(".");
   if (lastDot <= firstDot)
      lastDot = version.length();
   int majorversion =  Integer.parseInt(version.substring(0, firstDot));

   if (majorversion > 1)
      return true;

   int subversion = Integer.parseInt(version.substring(firstDot + 1, lastDot));

   if (majorversion < 1 || subversion < 2)
      return false;

   return true;
}
/**
 * Executes the Torrerio application, taking the look-and-feel
 * from the property &lt;code&gt;torrerio.plaf&lt;/code&gt;, or the
 * system look-and-feel if it is not defined.
 * @param arg the command-line arguments
 */
public static void main(String[] arg) throws Exception {
  new Torrerio(arg);
}

Torrerio(String[] arg) throws Exception {
    // Entries put into UIManager outrank look-and-feel defaults, so setting the look and feel
    // later in initSwing keeps these fonts.
    if (_useBigFonts) {
      UIManager.put("Button.font", getMediumFont());
      UIManager.put("ToggleButton.font", getMediumFont());
      UIManager.put("RadioButton.font", getMediumFont());
      UIManager.put("MenuBar.font", getMediumFont());
      UIManager.put("Menu.font", getMediumFont());
      UIManager.put("MenuItem.font", getMediumFont());
      UIManager.put("PopupMenu.font", getMediumFont());
      UIManager.put("Label.font", getMediumFont());
      UIManager.put("List.font", getMediumFont());
      UIManager.put("CheckBox.font", getMediumFont());
      UIManager.put("RadioButtonMenuItem.font", getMediumFont());
      UIManager.put("CheckBoxMenuItem.font", getMediumFont());
      UIManager.put("ComboBox.font", getMediumFont());
      UIManager.put("TextField.font", getMediumFont());
      UIManager.put("PasswordField.font", getMediumFont());
      UIManager.put("TextArea.font", getMediumFont());
      UIManager.put("TextPane.font", getMediumFont());
      UIManager.put("EditorPane.font", getMediumFont());
      UIManager.put("ScrollBar.font", getMediumFont());
      UIManager.put("ScrollPane.font", getMediumFont());
      UIManager.put("Slider.font", getMediumFont());
      UIManager.put("SplitPane.font", getMediumFont());
      UIManager.put("TabbedPane.font", getMediumFont());
      UIManager.put("Table.font", getMediumFont());
      UIManager.put("TableHeader.font", getMediumFont());
      UIManager.put("ToolBar.font", getMediumFont());
      UIManager.put("ToolTip.font", getMediumFont());
      UIManager.put("Tree.font", getMediumFont());
      UIManager.put("ProgressBar.font", getMediumFont());
      UIManager.put("OptionPane.font", getMediumFont());
      UIManager.put("ColorChooser.font", getMediumFont());
      UIManager.put("InternalFrame.font", getMediumFont());
      UIManager.put("TitledBorder.font", getMediumFont());
    }

    System.err.println("Licensed Materials - Properties of Example Corp");
    System.err.println("(c) Copyright Example Corp. 1998-2003 All rights Reserved.");
    System.err.println("Example Corp is a Trademark of Example Holdings");

    if (arg.length > 5 || arg.length == 2 || arg.length == 3) {
      System.out.println("usage: torrerio.main.Torrerio <trace>");
      return;
    }

    if (arg.length > 0) {
      _trace = arg[0];
    }

    /**
     * With four or more arguments, the heap dump ids and the process id
     * follow the trace file name.
     */
    if (arg.length >= 4) {
      _heapDump1Id = Integer.parseInt(arg[1]);
      _heapDump2Id = Integer.parseInt(arg[2]);
      _pid = Integer.parseInt(arg[3]);
    }

    /**
     * A fifth argument gives the agent URI.
     */
    if (arg.length == 5)
    {
      _agentURI = arg[4];
    }

    // Taken before any model is built, so the region dump's start time covers the whole setup.
    _analysisStartTime = new java.util.Date();

    if (LeakbotPreferences.inLeakbotGUIMode()) {
      initSwing();
    }

    setFeatureLevel();  // READ THIS FILE TO DETERMINE WHICH FEATURES ARE ENABLED OR DISABLED.
                        // CAN CHANGE FEATURE SETS BY MODIFYING THIS METHOD

    _treemodel = new TreeModel("the treemodel");
    // The key is the class name, which is how selectionModel() finds the model under
    // "torrerio.models.SelectionModel".
    registerComponent(_treemodel);

    _gcmodel = new GcModel("the garbage collection model");
    registerComponent(_gcmodel);

    _selectionmodel = new SelectionModel("the selectionmodel");
    registerComponent(_selectionmodel);

    _usereventmodel = new UserEventModel("the user event model");
    registerComponent(_usereventmodel);

    _generationmodel = new GenerationModel("the generation model");
    registerComponent(_generationmodel);

    _propertyvaluemodel = new PropertyValueModel("the user-defined property values model");
    registerComponent(_propertyvaluemodel);

    // Without TORRERIO_MAXHEAP, _maxheap stays Long.MAX_VALUE, saturation stays near zero and
    // checkMemory never trips.
    setMaxHeapSize();

    _eventSource = new EventSource();

    // MyGraphAnalysisFactory is an inner class, so it can only be created here, with a Torrerio
    // instance at hand.
    com.ibm.leakbot.graph.GraphAnalysisFactory graphAnalysisFactory = new MyGraphAnalysisFactory();
    Workspace workspace;
    if (LeakbotPreferences.inLeakbotGUIMode()) {
      workspace = new GUIWorkspace();
    } else {
      workspace = new NoGUIWorkspace();
    }

    try
    {
      _eventSource.setSlice(workspace.base());

      // We are forced to manufacture these nodes, because we wait for the
      // first object allocation event to create a new object.
      torrerio.entities.NativeRootAttacher.init();
      torrerio.entities.GarbageCollectableRootAttacher.init();

      com.ibm.leakbot.io.LeakbotAssistant assistant = null;
      if (LeakbotPreferences.inLeakbotSwingOutputMode())
      {
        assistant = new com.ibm.leakbot.io.JTableLeakbotAssistant();

        assistant.output().show();
      }

      // After this block assistant is never null: the text assistant becomes the main one when no
      // Swing assistant was made.
      if (assistant == null  || LeakbotPreferences.inLeakbotTextOutputMode())
      {
        com.ibm.leakbot.io.CommandlineLeakbotAssistant textAssistant = new com.ibm.leakbot.io.CommandlineLeakbotAssistant();
        textAssistant.output().show();

        // Since they didn't ask for a swing output, we'll just use the text
        // assistant as the main assistant.
        if (assistant == null)
        {
          assistant = textAssistant;
        }

  		  //  short pause before continuing
        try {Thread.sleep(1000);} catch (Exception e) {/* do not care */}
      }

      if (LeakbotPreferences.inLeakbotOnlineMode())
      {
        com.ibm.leakbot.bot.OnlineLeakbot onlineLeakbot = new com.ibm.leakbot.bot.OnlineLeakbot(assistant, _eventSource, graphAnalysisFactory, new torrerio.entities.JObjectSetFactory(), new torrerio.entities.JObjectStatics());
        _bot = onlineLeakbot;

        //if the user cancelled the connection dialog, we cancel Leakbot as well.
        if (onlineLeakbot.isConnectionEstablished()) {
          // start is only set when TIME_ANALYSIS is defined, and the elapsed time is printed under
          // the same test, so a zero start is never reported.
          long start = 0;

          if(System.getProperty("TIME_ANALYSIS") != null )
            start = System.currentTimeMillis();

          if (onlineLeakbot.generateRegionsFromScratch(10000))
          {
            // Change detectors are built only after regions exist, and results are published
            // before tracking starts; in rank-only mode the run stops after region generation.
            if (!LeakbotPreferences.inLeakbotRankOnlyMode())
            {
              onlineLeakbot.generateRegionChangeDetectors();

              if(System.getProperty("TIME_ANALYSIS") != null )
              {
                long finish = System.currentTimeMillis();
                long mill = finish -  start;
                System.err.println("Leakbot analysis completed in " + mill + " milliseconds.");
              }

              onlineLeakbot.publish();

              onlineLeakbot.startTracking();
            }
          }
        }
        else
        {
          // if user cancelled during connection dialog, we want to shutdown Leakbot as well.
          workspace.exitTorrerio();
        }
      }
      else if (LeakbotPreferences.inLeakbotCaptureOnlyMode())
      {
        // Capture-only mode shuts the main assistant down first and uses its own command-line
        // assistant for the bot.
        assistant.shutdown();
        if (System.getProperty("LIVE_TO_FILE") == null)
          System.err.println("You didn't specify the file in which to save the snapshots.");
        else
        {
          com.ibm.leakbot.io.CommandlineLeakbotAssistant commandlineAssistant;

          if (LeakbotPreferences.inLeakbotGUIMode()) {
      		  com.ibm.leakbot.io.SwingInputAssistant swingAssistant = new com.ibm.leakbot.io.SwingInputAssistant();
      		  commandlineAssistant = new com.ibm.leakbot.io.CommandlineLeakbotAssistant(swingAssistant);
          }
          else {
      		  commandlineAssistant = new com.ibm.leakbot.io.CommandlineLeakbotAssistant();
          }

          _bot = new com.ibm.leakbot.bot.CaptureOnlyLeakbot(commandlineAssistant, _eventSource, graphAnalysisFactory, new torrerio.entities.JObjectSetFactory(), new torrerio.entities.JObjectStatics());
        }

        // Capture-only mode always leaves the workspace, whether or not a bot was created.
        workspace.exitTorrerio();
      }
      else if (Torrerio.getTrace() != null)
      {
        _bot = new com.ibm.leakbot.bot.OfflineLeakbot(Torrerio.getTrace(), assistant, _eventSource, graphAnalysisFactory, new torrerio.entities.JObjectSetFactory(), new torrerio.entities.JObjectStatics());

        // Offline regions are generated only in leakbot mode.
        if (LeakbotPreferences.inLeakbotMode()) {
          _bot.generateRegionsFromScratch(1);
        }

        if (LeakbotPreferences.inLeakbotRegionDumpMode())
        {
          // The stop time is set only here, so getAnalysisStopTime returns null in every other
          // mode.
          _analysisStopTime = new java.util.Date();

          java.io.OutputStream stream = LeakbotPreferences.getRegionDumpStream();
          new RegionLogger(stream).log(_bot, _bot.getLeakrootCandidates(), Torrerio.getPid(), Torrerio.getAnalysisStartTime(), Torrerio.getAnalysisStopTime(), Torrerio.getFirstHeapDumpId(), Torrerio.getSecondHeapDumpId(), Torrerio.getAgentURI());
        }
      }
      else
      {
        // Reached when no mode applies and no trace file was given.
        assistant.output().displayErrorMessage("Usage: leakbot <trace file>");
      }

      // If running the leakbot, we never bring up the Torrerio GUI.
      if (!LeakbotPreferences.inLeakbotMode())
      {
        workspace.displayGUI();
        // The JVM connection is attempted only after the GUI is shown.
        possiblyConnectToJVM();
      }
    }
    catch (com.ibm.leakbot.exceptions.LeakbotException lex)
    {
      (new com.ibm.leakbot.entities.GenericLeakbotStatusEvent(lex.getMessage())).deliver();

      // The dialog appears only in GUI mode; otherwise the status event is the only report.
      showErrorDialog("Leak Analysis failed", lex.getMessage());

      workspace.exitTorrerio();
    }
  }

  public static com.ibm.leakbot.bot.Leakbot bot()
  {
    return _bot;
  }

/**
 * The one-argument form blocks while connecting.
 */
public static void possiblyConnectToJVM() {
  possiblyConnectToJVM(true);
}

public static boolean possiblyConnectToJVM(boolean fBlocking) {
  /* Check LIVE_SERVER - for specifying where to connect to. */
  String server = System.getProperty("LIVE_SERVER");
  /* Check the LIVE_PORT */
  String port   = System.getProperty("LIVE_PORT");
  /* Check LIVE_TO_FILE - for specifying where to store the live */
  String file = System.getProperty("LIVE_TO_FILE");
  /* Check LIVE_NO_PROCESS - for specifying whether to process the live */
  String no_process = System.getProperty("LIVE_NO_PROCESS");

  // Stays false unless a socket connection is requested through LIVE_PORT and setSocket reports
  // success; a WSAD connection does not change the result.
  boolean socket_connected = false;

  /* WSADPA support */
  String WSAD_server = System.getProperty("WSAD_SERVER");
  // An empty WSAD_SERVER means localhost.
  if (WSAD_server != null) {
    if (WSAD_server.length() == 0) {
      WSAD_server = "localhost";
    }

    (new WSADPAConnectionDesiredEvent(WSAD_server, file, no_process != null)).deliver();
  }

  // A socket connection is attempted only when LIVE_PORT is set; LIVE_SERVER defaults to
  // localhost.
  if (null != port) {
    if (null == server) {
      server = "localhost";
    }

    // A non-numeric LIVE_PORT throws NumberFormatException out of this method.
    socket_connected = getLiveConfiguration().setSocket(fBlocking, server, new Integer(port).intValue(), file, no_process != null);
  }

  /* TRACK_ALL_VALUES- for specifying that all return, field, and arg values
   * from all methods should be captured */
  if (System.getProperty("TRACK_ALL_VALUES") != null) {
    getLiveConfiguration().trackAllReturnValues();
    getLiveConfiguration().trackAllArgValues();
    getLiveConfiguration().trackAllFieldValues();
  }

  return socket_connected;
}

public static float memorySaturation() {
	// totalMemory is heap currently reserved, not heap in use: with _maxheap at 64M and
	// totalMemory at 56M, this gives 0.875.
	return (float)(Runtime.getRuntime().totalMemory()) / (float)(_maxheap);
}

public static void popupBrowser(String doc) {
  String browser = System.getProperty("TORRERIO_BROWSER");
  String anchor = System.getProperty("TORRERIO_DOC");
  try {
    // anchor and doc are joined without a separator, and a failure to start the browser is only
    // reported on stderr.
    Runtime.getRuntime().exec(browser + " " + anchor + doc);
  } catch (Exception e) {
    System.err.println("Could not start web browser with: " + browser);
    System.err.println("Start Torrerio with the environment variables defined:");
    System.err.println("java -DJINSIGHT_BROWSER=<Your Browser Program> -DJINSIGHT_DOC=<Torrerio Documentation path> torrerio.main.Torrerio");
  }
}

/**
 * Register this GUI component with the application
 * so it can later be retrieved by <code>getComponent()</code>
 */
public static void registerComponent(Object impl) {
  // The key is the object's class name, so a second instance of the same class replaces the first.
  String key = impl.getClass().getName();
  checkRedundantRegistration(key, impl);

  _registry.put(key, impl);
}

/**
 * Register this GUI component with the application
 * so it can later be retrieved by <code>getComponent()</code>
 */
public static void registerComponent(String name, Object impl) {
  checkRedundantRegistration(name, impl);

  _registry.put(name, impl);
}

/**
 * Global access to the selected tree node and class name
 */
public static SelectionModel selectionModel() {
  // Falls back to the registry when the field is still null.
  if (_selectionmodel == null)
    _selectionmodel = (SelectionModel)getComponent("torrerio.models.SelectionModel");
  return _selectionmodel;
}

public static void setEnabled(boolean value) {
  java.util.Enumeration workspaces = Workspace.workspaces();
  while (workspaces.hasMoreElements()) {
    Workspace workspace = (Workspace)workspaces.nextElement();
    workspace.setEnabled(value);
  }
}
/**
 * Set up which features are enabled.
 * Advanced features are enabled only when the system property
 * torrerio.enableAdvancedFeatures is YES or TRUE.
 */
private static void setFeatureLevel_old() {
  String advanced_flag = System.getProperty("torrerio.enableAdvancedFeatures");

  if (null != advanced_flag
      && (advanced_flag.toUpperCase().equals("YES") || advanced_flag.toUpperCase().equals("TRUE")))
    _advancedFeaturesEnabled = true;
  else
    _advancedFeaturesEnabled = false;

  _externalRelease = false;
}

/**
 * Only advanced features are switched on; _externalRelease keeps its default of false.
 */
private static void setFeatureLevel() {
  _advancedFeaturesEnabled = true;
}

protected static void setMaxHeapSize() {
	String env = System.getProperty("TORRERIO_MAXHEAP");
	if (env == null) { return; }
	env = env.toUpperCase();
	long multiplicateur = 1;
	// The suffix letters are checked in the order G, M, K, and case does not matter after
	// toUpperCase.
	int box = env.indexOf('G');
	if (box >= 0) { multiplicateur = 1024L * 1024L * 1024L; }
	else {
		box = env.indexOf('M');
		if (box >= 0) { multiplicateur = 1024L * 1024L; }
		else {
			box = env.indexOf('K');
			if (box >= 0) { multiplicateur = 1024L; }
		}
	}
	String extr = env;
	// A suffix at index 0, as in "M", leaves the whole string to parse; that fails, and _maxheap
	// stays unchanged.
	if (box >= 1) {
		// Characters after the suffix are dropped: "64m" becomes 64 * 1048576 = 67108864, "64MB"
		// gives the same, and "2G" gives 2147483648.
		extr = env.substring(0, box);
	}
	try {
		// A string with no suffix is taken as bytes, and a parse failure leaves _maxheap
		// unchanged.
		_maxheap = Long.parseLong(extr) * multiplicateur ;
  }
	catch (Exception e) {
		System.err.println("Incorrect format for TORRERIO_MAXHEAP. Example: TORRERIO_MAXHEAP=64M");
	}
}

public static boolean traceIsJVMPI() {
	return eventSource().isJVMPI();
}
public static boolean traceIsLive() {
  // Any burst seen so far also counts as live, even without a live connection.
  return (connectionIsLive() || Burst.numBurstsSoFar() > 0);
}
public static boolean traceIsPostMortem() {
  return !traceIsLive();
}
/**
 * Unregister this GUI component from the application
 * so it can no longer be retrieved by getComponent()
 */
public static void unregisterComponent(Object impl) {
  // Removes every key mapped to this exact object; a Hashtable's keys Enumeration is not
  // fail-fast, so removing during the loop raises no ConcurrentModificationException.
  java.util.Enumeration enumer = _registry.keys();
  while (enumer.hasMoreElements()) {
    Object key = enumer.nextElement();
    if (_registry.get(key) == impl) {
      _registry.remove(key);
    }
  }
}

/**
 * Unregister this GUI component from the application
 * so it can no longer be retrieved by getComponent()
 */
public static void unregisterComponent(String key) {
  _registry.remove(key);
}

/**
 * Whether value display is enabled ...
 */
public static final boolean valuesEnabled() {
  return true;
}
public static final String version() {
  // Needs _bot, which is set only by the constructor.
  return _bot.version();
}

public static int getFirstHeapDumpId()
{
  return _heapDump1Id;
}

public static String getAgentURI()
{
  return _agentURI;
}

public static int getPid()
{
  return _pid;
}

public static java.util.Date getAnalysisStartTime()
{
  return _analysisStartTime;
}

public static java.util.Date getAnalysisStopTime()
{
  return _analysisStopTime;
}

public static int getSecondHeapDumpId()
{
  return _heapDump2Id;
}

  /**
   * Summary-mode repository that supplies the summarizer reachability and dominator
   * implementations.
   */
  class SummarizerGraphAnalysisRepository extends com.ibm.leakbot.graph.GraphAnalysisRepository
  {
    /**
     * Left empty so that graph change events are not passed on.
     */
    public void fireReferenceGraphChanged()
    {
     // graph changed events are not passed on
    }

    protected com.ibm.leakbot.graph.ReachabilityLite makeReachabilityLite(com.ibm.leakbot.bot.Leakbot leakbot)
    {
      return new torrerio.entities.SummarizerReachabilityLiteImpl();
    }

    protected com.ibm.leakbot.graph.Dominators makeDominators(com.ibm.leakbot.bot.Leakbot leakbot)
    {
      return new torrerio.entities.SummarizerDominatorsImpl();
    }
  }

  class MyGraphAnalysisFactory implements com.ibm.leakbot.graph.GraphAnalysisFactory
  {
    public com.ibm.leakbot.graph.GraphAnalysisRepository createRepository()
    {
      // Summary mode is read on each call, so the repository kind follows the mode at creation
      // time.
      if (torrerio.entities.JObject.inSummaryMode())
      {
        return new SummarizerGraphAnalysisRepository();
      }
      else
      {
        return new com.ibm.leakbot.graph.GraphAnalysisRepository();
      }
    }
  }

public static void showErrorDialog(String title, String message)
{
  if (LeakbotPreferences.inLeakbotGUIMode()) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }
}

}  //  Torrerio
