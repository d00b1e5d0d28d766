/*
 * Holds the live-tracing setup: one filter set plus Swing controls for burst-ending rules and
 * display options, and turns them into commands on the event source. The constructor registers for
 * configuration and trace-progress events, and the widgets exist only when the preferences report
 * GUI mode, so every getter and make method relies on initGUIElements having run. The context-menu
 * builders add Enable/Disable items; a click looks up or adds the filter for a class and method,
 * flips a property, broadcasts an interactive update and merges the filter.
 * handle(LiveValueConfigurationEvent) retunes the end-burst checkboxes as triggers appear or
 * vanish, unless the user has clicked those boxes. publish pushes each setting and then the
 * filters to an event source, and updateButtonStates makes the buttons match the connection state.
 */
package torrerio.ui;

import com.ibm.leakbot.entities.LeakbotPreferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import torrerio.data.Data;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.event.LiveValueConfigurationHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.filters.AddFilterConfiguration;
import torrerio.filters.Filter;
import torrerio.filters.FilterProperty;
import torrerio.filters.FilterSet;
import torrerio.filters.LiveValueFilter;
import torrerio.filters.LiveValueFilterSet;
import torrerio.main.Torrerio;
import torrerio.trace.EventSource;
import torrerio.tree.Invocation;
import torrerio.util.SignatureParser;
import torrerio.util.WholeNumberField;
import torrerio.values.JObjectValue;
import torrerio.values.TupleValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/**
 * Both interestedIn methods return true, so this object receives every event of both kinds it
 * registers for.
 */
public class LiveConfiguration
implements LiveValueConfigurationHandler, TraceProgressHandler {

	/**
	 * Starts true and is cleared for good when the user answers No to the reminder shown after
	 * enabling a property from a context menu; it lives only as long as this instance.
	 */
	boolean _showConfigurationWarningMessage = true;

	// initial values seen in GUI
	static final boolean DEFAULT_DEPTH_LIMIT_ENABLED = false;
	static final int DEFAULT_DEPTH_LIMIT = 3;
	/**
	 * The reset button restores only DEFAULT_ACCUMULATE_BURSTS, the max-events and max-time values
	 * and the three end-burst flags; the other defaults take effect only when the widgets are
	 * first built.
	 */
	static final int DEFAULT_MAX_EVENTS = 50000;
	static final int DEFAULT_MAX_TIME = 60;
	static final boolean DEFAULT_ACCUMULATE_BURSTS = true;
	static final boolean DEFAULT_END_BURST_AT_TRIGGER_END = false;
	static final boolean DEFAULT_END_BURST_AT_MAX_EVENTS = true;
	static final boolean DEFAULT_END_BURST_AT_MAX_TIME = true;
	static final boolean DEFAULT_PERSIST_THREAD_FILTERS = false;
	static final boolean DEFAULT_TRACK_MONITOR_CONTENTION = false;
	static final boolean DEFAULT_PRETTY_PRINT_STRINGS = true;
	static final boolean DEFAULT_PRETTY_PRINT_COLORS = true;
	static final boolean DEFAULT_PRETTY_PRINT_ARRAYS_MAX = true;
	static final boolean DEFAULT_GC_AT_BURST_END = false;


	// standard initial values for individual filters
	public static final boolean DEFAULT_IS_TRIGGER = false;
	/**
	 * These feed the shorter addMethodTrigger overloads, which fill in whatever the caller leaves
	 * out.
	 */
	public static final boolean DEFAULT_THREAD_LOCK = false;
	public static final int DEFAULT_TRIGGER_DELAY = 0;
	public static final String DEFAULT_TRIGGER_ACTION = "trace methods";

	/**
	 * Each prefix becomes part of a menu label: "Enable " or "Disable ", then the prefix, then
	 * "<Class.method>", for example "Enable recording Arguments of <Foo.bar>".
	 */
	static final String TRIGGER_MESSAGE_PREFIX = "triggering bursts on ";
	static final String METHOD_FILTER_MESSAGE_PREFIX = "limiting invocations to ";
	static final String ARGUMENT_TRACKING_MESSAGE_PREFIX = "recording Arguments of ";
	static final String FIELD_TRACKING_MESSAGE_PREFIX = "recording Fields of ";
	static final String RETURN_TRACKING_MESSAGE_PREFIX = "recording Return of ";

	static final String SOCKETCOMMAND_LABEL = "Low-level JVM command:";
	static final String SEND_LABEL = "Send this command";
	
	static final String PUBLISH_LABEL = "Apply current settings";
	static final String PUBLISH_TOOLTIP = "Note: Torrerio applies settings whenever you start a burst.";

	/**
	 * The connect button's listener compares its action command with CONNECT_LABEL to choose
	 * between connecting and disconnecting, so the updateConnectButtonTo methods change text and
	 * action command together.
	 */
	static final String CONNECT_LABEL = "Connect to VM";
	static final String DISCONNECT_LABEL = "Disconnect from VM";

	static final String FILTER_PANEL_TOOLTIP = "Each row corresponds to a SET of filtered methods, each filter with certain attributes.";
	static final String TIMEOUT_TOOLTIP = "A burst will end when any of the checked criteria are satisfied.";

	static final String MAX_EVENTS_LABEL = "after this many invocations";
	static final String MAX_EVENTS_TOOLTIP = "End burst after this many method enters/exits.";
	static final String MAX_TIME_LABEL = "after this many seconds";
	static final String MAX_TIME_TOOLTIP = "End burst after this many seconds";

	static final String ACCUMULATE_BURSTS_LABEL = "accumulate bursts";

	static final String END_BURST_AT_TRIGGER_END_LABEL = "at trigger exit";
	static final String END_BURST_AT_TRIGGER_END_TOOLTIP = "If burst triggered by method enter, end the burst when that method exits?";

	static final String PERSIST_THREAD_FILTERS_LABEL = "remember threads";

	static final String RESET_BUTTON_TEXT = "Restore defaults";
	static final String RESET_BUTTON_TOOLTIP = null;
	
	static final String DP_BUTTON_TEXT = "DP";
	static final String DP_BUTTON_TOOLTIP = "\"Dump Population\": request a dump of all live objects.";
	static final String DR_BUTTON_TEXT = "DR";
	static final String DR_BUTTON_TOOLTIP = "\"Dump References\": for each live object, dump the objects it points to.";
	
	/**
	 * The burst button listener compares the button text with START_BURST_LABEL to choose start or
	 * stop, and updateButtonStates switches the text between the two labels to match the bursting
	 * state.
	 */
	public static final String START_BURST_LABEL = "Start One Burst";
	public static final String STOP_BURST_LABEL = "Stop This Burst";
	public static final String START_BURST_TOOLTIP = "Loads one burst from the JVM.";
	public static final String STOP_BURST_TOOLTIP = "Prematurely stop the current burst.";

	/**
	 * The sampling button listener decides start or stop by comparing its text with this label,
	 * and handle(TraceProgressEvent) swaps the text on sample-mode enter and exit.
	 */
	static final String START_SAMPLING_LABEL = "Start Burst Sampling";
	public static final String STOP_SAMPLING_LABEL = "Stop Burst Sampling";
	/**
	 * The 5s in this text matches the 5*1000 milliseconds returned by getSamplingInterBurstTime.
	 */
	static final String START_SAMPLING_TOOLTIP = "Indefinitely loads bursts from the JVM, spaced 5s apart.";
	public static final String STOP_SAMPLING_TOOLTIP = "Exits sampling mode (after current burst finishes).";


	static final String PRETTY_PRINT_STRINGS_LABEL = "Pretty-print Strings";

	static final String PRETTY_PRINT_COLORS_LABEL = "Pretty-print Colors";

	static final String PRETTY_PRINT_ARRAYS_MAX_LABEL = "limit array size";
	/**
	 * The 100 here matches the limit that publishArraysMax sends when this box is checked.
	 */
	static final String PRETTY_PRINT_ARRAYS_MAX_TOOLTIP = "When tracing arrays, only show at most the first 100 elements?";

	static final String GC_AT_BURST_END_LABEL = "Force GC at burst end";
	static final String GC_AT_BURST_END_TOOLTIP = "So you will know which objects are short-lived, and which persist.";

	static final String TRACK_MONITOR_CONTENTION_LABEL = "track monitor contention";
	static final String TRACK_MONITOR_CONTENTION_TOOLTIP = "Have the application report monitor contention information.";

	static final String DEPTH_LIMIT_LABEL = "depth limit";
	static final String DEPTH_LIMIT_TOOLTIP = "Limit tracing to this stack depth (counted from when tracing starts).";


	/**
	 * Builds each checkbox, number field, the burst and sampling buttons and the connection label
	 * with their defaults; the constructor calls it only in GUI mode, and without it these fields
	 * stay null. The three end-burst boxes are subclassed so that a mouse click is recorded before
	 * the normal toggle.
	 */
	void initGUIElements() {
		_monitorContentionCheckbox = new JCheckBox(TRACK_MONITOR_CONTENTION_LABEL, DEFAULT_TRACK_MONITOR_CONTENTION);
		_depthLimitCheckbox = new JCheckBox(DEPTH_LIMIT_LABEL, DEFAULT_DEPTH_LIMIT_ENABLED);
		_depthLimit = new WholeNumberField(DEFAULT_DEPTH_LIMIT);
		_accumulateBursts = new JCheckBox(ACCUMULATE_BURSTS_LABEL, DEFAULT_ACCUMULATE_BURSTS );
		_endBurstAtTriggerEnd = new JCheckBox(END_BURST_AT_TRIGGER_END_LABEL, DEFAULT_END_BURST_AT_TRIGGER_END ) {
			// Only a mouse click sets the flag, and it does so before super toggles the box; calls
			// to setSelected from handle() or the reset button pass through no mouse event, so
			// they never count as a user choice.
			protected void processMouseEvent(MouseEvent e) {
				if (e.getID()==MouseEvent.MOUSE_CLICKED) {
					_userHasUpdatedEndBurstCriteria = true;
				}

				super.processMouseEvent(e);
			}
		};
		_endBurstAtMaxEvents = new JCheckBox(MAX_EVENTS_LABEL,DEFAULT_END_BURST_AT_MAX_EVENTS) {
			// Same click tracking as the trigger-exit box, so any of the three end-burst boxes
			// marks the criteria as user-chosen.
			protected void processMouseEvent(MouseEvent e) {
				if (e.getID()==MouseEvent.MOUSE_CLICKED) {
					_userHasUpdatedEndBurstCriteria = true;
				}

				super.processMouseEvent(e);
			}
		};
		_endBurstAtMaxTime = new JCheckBox(MAX_TIME_LABEL,DEFAULT_END_BURST_AT_MAX_TIME) {
			// Same click tracking as the other two end-burst boxes.
			protected void processMouseEvent(MouseEvent e) {
				if (e.getID()==MouseEvent.MOUSE_CLICKED) {
					_userHasUpdatedEndBurstCriteria = true;
				}

				super.processMouseEvent(e);
			}
		};
		_threadFiltersPersist = new JCheckBox(PERSIST_THREAD_FILTERS_LABEL, DEFAULT_PERSIST_THREAD_FILTERS);

		_maxEvents = new WholeNumberField(DEFAULT_MAX_EVENTS,8);
		_maxTime = new WholeNumberField(DEFAULT_MAX_TIME,8);

		_prettyStrings = new JCheckBox(PRETTY_PRINT_STRINGS_LABEL,DEFAULT_PRETTY_PRINT_STRINGS);
		_prettyColors = new JCheckBox(PRETTY_PRINT_COLORS_LABEL,DEFAULT_PRETTY_PRINT_COLORS);

		_arraysMax = new JCheckBox(PRETTY_PRINT_ARRAYS_MAX_LABEL, DEFAULT_PRETTY_PRINT_ARRAYS_MAX);

		_forceGC = new JCheckBox(GC_AT_BURST_END_LABEL, DEFAULT_GC_AT_BURST_END);

		_burstButton = new JButton(START_BURST_LABEL);
		_samplingButton = new JButton(START_SAMPLING_LABEL);
		_connectionLabel = new JLabel();
	}

	/**
	 * The one filter set shared by the context menus, the template lookups, publish and the table
	 * panel; it is final, so every reference made during setup stays valid.
	 */
	final LiveValueFilterSet _filters = new LiveValueFilterSet();
	/**
	 * Built lazily by getConfigurationWindow and null until then, so connectToJVM() passes a null
	 * owner before the window exists.
	 */
	JFrame _theConfigurationWindow;

	JCheckBox _monitorContentionCheckbox;
	JCheckBox _depthLimitCheckbox;
	WholeNumberField _depthLimit;
	JCheckBox _accumulateBursts;
	JCheckBox _endBurstAtTriggerEnd;
	JCheckBox _endBurstAtMaxEvents;
	JCheckBox _endBurstAtMaxTime;
	JCheckBox _threadFiltersPersist;
	WholeNumberField _maxEvents;
	WholeNumberField _maxTime;
	JCheckBox _prettyStrings;
	JCheckBox _prettyColors;
	JCheckBox _arraysMax;
	JCheckBox _forceGC;
	JButton _burstButton;
	JButton _samplingButton;
	/**
	 * The connect, reset, DR and DP buttons are created only in makeButtonPanel and stay null
	 * until the window is built; handle(TraceProgressEvent) checks _connectButton before calling
	 * updateButtonStates for that reason.
	 */
	JButton _connectButton;
	JButton _resetButton;
	JButton _drButton;
	JButton _dpButton;
	JLabel _connectionLabel;

	// if they've ever touched these boxes, then don't fiddle with them behind their back.
	boolean _userHasUpdatedEndBurstCriteria = false;

	static final boolean _aggregateReferencesOverTimeByDefault = false;
	public static boolean aggregateReferencesOverTimeByDefault(){return _aggregateReferencesOverTimeByDefault;}

	/**
	 * Registration happens in every mode and is undone by shutdown; only building the widgets
	 * depends on GUI mode.
	 */
	public LiveConfiguration() {
		TraceProgressEvent.register(this);
		LiveValueConfigurationEvent.register(this);
		if (LeakbotPreferences.inLeakbotGUIMode()) {
			initGUIElements();
		}
	}

	/**
	 * Adds one Enable/Disable item for recording the arguments of this message's implementor class
	 * and method.
	 */
	public void addArgsLiveConnectionContextToMenu(MenuFactory menuFactory, JMessage message, Object menu) {
		addLiveConnectionContextToMenu(menuFactory, message, menu, ARGUMENT_TRACKING_MESSAGE_PREFIX, LiveValueFilter.getArgsProperty());
	}

	public void addFieldsLiveConnectionContextToMenu(MenuFactory menuFactory, JMessage message, Object menu) {
		addLiveConnectionContextToMenu(menuFactory, message, menu, FIELD_TRACKING_MESSAGE_PREFIX, LiveValueFilter.getFieldsProperty());
	}

	/**
	 * Each element must be a Data and is handed, with config, to the filter set's interactive add;
	 * any other element type throws ClassCastException at the cast.
	 */
	public void addFiltersFromSelection(AddFilterConfiguration config, Enumeration selection) {
		while (selection.hasMoreElements())
			_filters.interactiveAddEntryFromData((Data)selection.nextElement(), config);
	}

	/**
	 * Same as the six-argument form with no secondary property.
	 */
	public void addLiveConnectionContextToMenu(MenuFactory menuFactory, JMessage message, Object menu, String msgPrefix, FilterProperty property) {
		addLiveConnectionContextToMenu(menuFactory, message, menu, msgPrefix, property, null);
	}

	/**
	 * The item reads Enable when no filter matches the class and method or the property is
	 * Boolean.FALSE, and Disable otherwise; for example, a matching filter whose property is TRUE
	 * gives "Disable limiting invocations to <C.m>". The item is greyed out unless the connection
	 * is live.
	 */
	public void addLiveConnectionContextToMenu(MenuFactory menuFactory, final JMessage message, Object menu, final String msgPrefix, final FilterProperty property,
			final FilterProperty ts_secondary) {
		// The template carries only class and method names; it serves as the lookup key now and
		// again when the item is clicked.
		final LiveValueFilter template = new LiveValueFilter();
		template.setClassName(message.implementor().name());
		template.setMethodName(message.name());

		boolean starting;
		String msgItem;
		// Whether this is an enable or a disable is fixed here, when the menu is built, and the
		// listener captures that choice.
		Filter filter = _filters.lookup(template);
		
		if (filter==null || filter.getPropertyValue(property).equals(Boolean.FALSE)) {
			starting = true;
			msgItem = "Enable " + msgPrefix;
		} else {
			starting = false;
			msgItem = "Disable " + msgPrefix;
		}

		Object config = menuFactory.createMenuItem(msgItem + "<" + message.implementor().name() + "." + message.name() + ">");
		menuFactory.add(menu, config);
		menuFactory.setEnabled(config, Torrerio.connectionIsLive());

		menuFactory.addActionListener(config, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The lookup is repeated at click time, and the filter is added if absent, because
				// the set may have changed since the menu was built.
				Filter filter = _filters.lookupOrAdd(template);

				if (starting) {
					// The secondary property (thread lock for trigger items) is always set to the
					// same value as the primary one.
					_filters.putPropertyValue(filter, property, new Boolean(true));
					if (ts_secondary!=null)
						_filters.putPropertyValue(filter, ts_secondary, new Boolean(true));

					// The broadcast reaches this class's own handle(), which for the trigger
					// property also turns on thread lock and may change the end-burst boxes.
					LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(filter, property);

					// The reminder appears only when enabling; answering No silences it for the
					// rest of this instance's life.
					if (_showConfigurationWarningMessage)
						if (JOptionPane.showConfirmDialog(null,
								"Remember to click \"Start a Burst\" when you're done configuring tracing.\nDo you wish to see this message again?",
								"Reminder!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
								== JOptionPane.NO_OPTION)
							_showConfigurationWarningMessage = false;
				} else {
					_filters.putPropertyValue(filter, property, new Boolean(false));
					if (ts_secondary!=null)
						_filters.putPropertyValue(filter, ts_secondary, new Boolean(false));

					LiveValueConfigurationEvent.broadcastInteractiveFilterUpdate(filter, property);
				}

				// The merge runs after the property change in both branches, so the set always
				// sees the final value.
				_filters.merge(filter, property);
			}
		});
	}

	/**
	 * Wraps a single message and invocation in one-element enumerations and passes a count of 1,
	 * so the items go straight into the four top-level menus instead of per-method submenus.
	 */
	public void addLiveValuesMenuStuff( MenuFactory menuFactory,
		final Object menu,
		JMessage message,
		Invocation invocation
	) {
		Vector messageVector = new Vector();
		Vector invocationVector = new Vector();
		messageVector.addElement(message);
		invocationVector.addElement(invocation);
		addLiveValuesMenuStuff(menuFactory, menu, 1, messageVector.elements(), invocationVector.elements());
	}

	/**
	 * With no invocations, the labels show only index and type, with no value.
	 */
	public void addLiveValuesMenuStuff(MenuFactory menuFactory, final Object menu, int numberOfMessages, Enumeration messages) {
		addLiveValuesMenuStuff(menuFactory, menu, numberOfMessages, messages, null);
	}

	/**
	 * Builds Method filtering, Arguments, Fields and Returns menus under menu. numberOfMessages
	 * only selects flat (1) or nested layout; it does not bound the loop, which runs until the
	 * driving enumeration is used up.
	 */
	public void addLiveValuesMenuStuff(MenuFactory menuFactory, final Object menu, int numberOfMessages, final Enumeration messages, final Enumeration invocations) {
		// either enumeration may be null; without messages, each message is taken from its invocation.

		Object methodFilteringMenu;
		Object argumentsMenu;
		Object fieldsMenu;
		Object returnMenu;

		methodFilteringMenu = menuFactory.createMenu("Method filtering");
		argumentsMenu = menuFactory.createMenu("Arguments");
		fieldsMenu = menuFactory.createMenu("Fields");
		returnMenu = menuFactory.createMenu("Returns");

		menuFactory.add(menu, methodFilteringMenu);
		menuFactory.add(menu, argumentsMenu);
		menuFactory.add(menu, fieldsMenu);
		menuFactory.add(menu, returnMenu);

		// At least one enumeration must be non-null. When both are given they are advanced in
		// lockstep, one element each per pass, so they must be the same length and in matching
		// order.
		Enumeration iterator = messages==null ? invocations : messages;
		while (iterator.hasMoreElements()) {
			final Invocation invocation = invocations==null ? null : (Invocation)invocations.nextElement();
			final JMessage message = messages==null ? invocation.message() : (JMessage)messages.nextElement();

			// with a single message, items go straight into the top-level menus.
			Object methodMenu;
			if (numberOfMessages==1) {
				methodMenu = methodFilteringMenu;
			} else {
				methodMenu = menuFactory.createMenu(message.implementor().name() + "." + message.name());
				menuFactory.add(methodFilteringMenu, methodMenu);
			}

			addMethodLiveConnectionContextToMenu(menuFactory, message, methodMenu);

			// argValues is null when there is no invocation, which the label code below treats as
			// type-only display.
			final TupleValue argValues = invocation==null ? null : invocation.argValues();

			int numArguments = message.numArguments();
			Object argumentsSubmenu;
			if (numberOfMessages==1) {
				argumentsSubmenu = argumentsMenu;
			} else {
				argumentsSubmenu = menuFactory.createMenu(message.toString());
				menuFactory.add(argumentsMenu, argumentsSubmenu);
			}
	
			// A method with no arguments keeps its Arguments submenu but disables it and adds no
			// toggle.
			menuFactory.setEnabled(argumentsSubmenu, numArguments>0);
			if (numArguments>0) {
				addArgsLiveConnectionContextToMenu(menuFactory, message, argumentsSubmenu);
				menuFactory.addSeparator(argumentsSubmenu);
			}

			// Label examples: no invocations gives "  argument #0: int"; invocations with values
			// give "  int = 5"; invocations without argValues give the type followed by the shared
			// unknown value.
			for (int i=0; i<numArguments; i++) {
				String argString = "  ";
				if (invocations==null) {
					argString += "argument #" + i + ": ";
				}

				argString += message.argType(i);
				if (argValues!=null) {
					argString += " = " + argValues.value(i);
				} else if (invocations!=null) {
					argString += " = "+UnknownValue.sharedInstance();
				}

				final int whichArg = i;
				Object menuItem = menuFactory.createMenuItem(argString);
				menuFactory.add(argumentsSubmenu, menuItem);

				// Only object-valued arguments get a click handler, which passes that object to
				// the selection model; primitive values show as text only.
				boolean isJObject = argValues!=null && argValues.value(i).isJObject();
				if (isJObject) {
					menuFactory.addActionListener(menuItem, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JObjectValue value = (JObjectValue)argValues.value(whichArg);
							Torrerio.selectionModel().adjustSelection(value.getJObject(), false);
						}
					});
				}
			}

			// Field snapshots taken at method enter and exit; either may be null, and their sizes
			// are counted separately below.
			TupleValue fieldValuesBefore = invocation==null ? null : invocation.fieldValuesAtEnter();
			TupleValue fieldValuesAfter = invocation==null ? null : invocation.fieldValuesAtExit();

			// The field list comes from the receiver object's fields, inherited ones included;
			// with no invocation the count is 0, so only the Fields toggle is added.
			int fieldCount = invocation==null ? 0 : invocation.object().numFieldsIncludingInherited();
			int fieldBefore=0, fieldAfter=0,fieldDifferent=0;

			if (fieldValuesBefore!=null) fieldBefore = fieldValuesBefore.numElements();
			if (fieldValuesAfter !=null) fieldAfter = fieldValuesAfter.numElements();
			fieldDifferent = Math.max(fieldBefore, fieldAfter);

			Object fieldsSubmenu;
			if (numberOfMessages==1) {
				fieldsSubmenu = fieldsMenu;
			} else {
				fieldsSubmenu = menuFactory.createMenu(message.toString());
				menuFactory.add(fieldsMenu, fieldsSubmenu);
			}

			addFieldsLiveConnectionContextToMenu(menuFactory, message, fieldsSubmenu);

			if (0<fieldCount)
				menuFactory.addSeparator(fieldsSubmenu);

			for (int i=0; i<fieldCount; i++) {
				JField field = invocation.object().getFieldIncludingInherited(i);

				String fieldString = "  ";
				if (invocations==null) {
					fieldString += "field #" + i + ":";
				}
				fieldString += SignatureParser.safeParse(field.signature());
				fieldString += " " + field.name();

				final int whichArg = i;
				boolean isJObject = false;
				// Three label forms: both snapshots null gives the unknown value; equal sizes with
				// equal values at i gives one value; otherwise "before  becomes  after", using the
				// unknown value for an index past either snapshot. Example: before has 2 elements
				// and after has 3, so i=2 shows the unknown value, then "becomes", then after[2].
				if (fieldValuesBefore==null && fieldValuesAfter==null) {
					fieldString += " = "+UnknownValue.sharedInstance();
				} else {
					if (fieldBefore==fieldAfter
						&& fieldValuesBefore!=null
						&& fieldValuesAfter!=null
						&& fieldValuesBefore.value(i).equals(fieldValuesAfter.value(i))
					) {
						fieldString += " = " + fieldValuesBefore.value(i);
						isJObject = fieldValuesBefore.value(i).isJObject();
					} else {
						if (i<fieldBefore) {
							fieldString += " = " + fieldValuesBefore.value(i).toString();
							isJObject = fieldValuesBefore.value(i).isJObject();
						} else    fieldString += " = " + UnknownValue.sharedInstance();
						fieldString += "  becomes  ";
						if (i<fieldAfter)  {
							fieldString += fieldValuesAfter.value(i).toString();
							// The item is clickable if either the before or the after value is an
							// object.
							isJObject |= fieldValuesAfter.value(i).isJObject();
						} else     fieldString += UnknownValue.sharedInstance();
					}
				}

				Object menuItem = menuFactory.createMenuItem(fieldString);
				menuFactory.add(fieldsSubmenu, menuItem);

				if (isJObject) {
					menuFactory.addActionListener(menuItem, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The click prefers the before value when it exists and is an object,
							// and otherwise falls back to the after value at the same index.
							Value before = (fieldValuesBefore==null || whichArg>=fieldValuesBefore.numElements()) ? null : fieldValuesBefore.value(whichArg);
							JObjectValue value = (JObjectValue)(before!=null && before.isJObject() ? before : fieldValuesAfter.value(whichArg));
							Torrerio.selectionModel().adjustSelection(value.getJObject(), false);
						}
					});
				}
			}

			// returnValue is null when there is no invocation; the label then shows only the type,
			// or the unknown value in invocation mode.
			Value returnValue = invocation==null ? null : invocation.returnValue();
			Object returnsSubmenu;

			if (numberOfMessages==1) {
				returnsSubmenu = returnMenu;
			} else {
				returnsSubmenu = menuFactory.createMenu(message.toString());
				menuFactory.add(returnMenu, returnsSubmenu);
			}
	
			// Void methods keep their Returns submenu but disable it and get neither a toggle nor
			// a value item.
			menuFactory.setEnabled(returnsSubmenu, !message.returnsVoid());
			if (!message.returnsVoid()) {
				addReturnLiveConnectionContextToMenu(menuFactory, message, returnsSubmenu);
				menuFactory.addSeparator(returnsSubmenu);
	
				String retString = "  ";
				if (invocations==null) {
					retString += "return value: ";
				}

				retString += message.returnType();
				boolean isJObject = false;
				if (returnValue!=null) {
					// The label prints returnValue.value() rather than returnValue itself, and the
					// click handler below casts that same inner value to JObjectValue.
					retString += " = " + returnValue.value().toString();
					isJObject = returnValue.isJObject();
				} else if (invocations!=null) {
					retString += " = "+UnknownValue.sharedInstance();
				}

				final Value retValue0 = returnValue;
				Object menuItem = menuFactory.createMenuItem(retString);
				menuFactory.add(returnsSubmenu, menuItem);

				if (isJObject) {
					menuFactory.addActionListener(menuItem, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JObjectValue value = (JObjectValue)retValue0.value();
							Torrerio.selectionModel().adjustSelection(value.getJObject(), false);
						}
					});
				}
			}
		}
	}

	/**
	 * Uses "*" as the method name so the filter covers the whole class, turns on method inclusion
	 * and merges under the include-method property.
	 */
	public void addMethodFilter( String className ) {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName(className);
		template.setMethodName("*");
		Filter filter = _filters.lookupOrAdd(template);
		((LiveValueFilter)filter).setIncludeMethod(true);
		_filters.merge(filter, LiveValueFilter.getIncludeMethodProperty());
	}

	/**
	 * Adds or reuses the filter for exactly this class and method and turns on method inclusion
	 * before merging it into the set.
	 */
	public void addMethodFilter( String className, String methodName ) {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName(className);
		template.setMethodName(methodName);
		Filter filter = _filters.lookupOrAdd(template);
		((LiveValueFilter)filter).setIncludeMethod(true);
		_filters.merge(filter, LiveValueFilter.getTriggerProperty());
	}

	/**
	 * Adds two items: the trigger toggle, with thread lock as its secondary so both flip together,
	 * and the include-method toggle.
	 */
	public void addMethodLiveConnectionContextToMenu(MenuFactory menuFactory, JMessage message, Object menu) {
		addLiveConnectionContextToMenu(menuFactory, message, menu, TRIGGER_MESSAGE_PREFIX, LiveValueFilter.getTriggerProperty(), LiveValueFilter.getThreadLockProperty());
		addLiveConnectionContextToMenu(menuFactory, message, menu, METHOD_FILTER_MESSAGE_PREFIX, LiveValueFilter.getIncludeMethodProperty());
	}

	/**
	 * Class-wide trigger: method "*" with thread lock passed as a literal false rather than
	 * DEFAULT_THREAD_LOCK.
	 */
	public void addMethodTrigger( String className ) {
		addMethodTrigger(className, "*", false);
	}

	public void addMethodTrigger( String className, String methodName ) {
		addMethodTrigger(className, methodName, DEFAULT_THREAD_LOCK);
	}

	/**
	 * Marks the filter as a trigger and fills in the default delay and action.
	 */
	public void addMethodTrigger( String className, String methodName, boolean isThreadLock ) {
		addMethodTrigger(className, methodName, true, isThreadLock, DEFAULT_TRIGGER_DELAY, DEFAULT_TRIGGER_ACTION );
	}

	/**
	 * lookupOrAdd reuses an existing filter with the same class and method, so a second call
	 * overwrites its trigger settings instead of adding a duplicate; the returned filter is the
	 * one held in the set.
	 */
	public Filter addMethodTrigger( String className, String methodName, boolean isTrigger0, boolean isThreadLock0, int triggerDelay0, String triggerAction0 ) {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName(className);
		template.setMethodName(methodName);
		LiveValueFilter filter = (LiveValueFilter)_filters.lookupOrAdd(template);
		filter.setIsTrigger(isTrigger0);
		filter.setIsThreadLock(isThreadLock0);
		filter.setTriggerDelay(triggerDelay0);
		filter.setTriggerAction(triggerAction0);
		_filters.merge(filter, LiveValueFilter.getTriggerProperty());
		return filter;
	}

	public void addReturnLiveConnectionContextToMenu(MenuFactory menuFactory, JMessage message, Object menu) {
		addLiveConnectionContextToMenu(menuFactory, message, menu, RETURN_TRACKING_MESSAGE_PREFIX, LiveValueFilter.getReturnProperty());
	}

	/**
	 * Leaves the menu untouched when nothing is selected; otherwise the selected type builds the
	 * menu.
	 */
	public static void buildMenu( MenuFactory menuFactory, Workspace workspace, Object menu)
	{
		if (!Torrerio.selectionModel().isEmpty())
			Torrerio.selectionModel().type().buildMenu(menuFactory, workspace, menu);
	}

	/**
	 * Removes entries one Data element at a time, through the same interactive path the add uses.
	 */
	public void clearFilters(Enumeration selection) {
		while (selection.hasMoreElements())
			_filters.interactiveRemoveEntryFromData((Data)selection.nextElement());
	}

	/**
	 * Owner is the configuration window, which is null until getConfigurationWindow has run.
	 */
	public void connectToJVM() {
		connectToJVM(_theConfigurationWindow);
	}

	public void connectToJVM(Frame owner) {
		ConnectionDialog dlg = new ConnectionDialog(owner, "Open a connection to a Java VM");
		dlg.show();
	}

	/**
	 * Sends "dp" and then starts loading; the command box routes a typed "dp" here too, so both
	 * paths take the same two steps.
	 */
	public void dumpPopulation() {
		Torrerio.eventSource().applyCommand("dp");
		Torrerio.eventSource().startLoading();
	}

	/**
	 * Same two steps as dumpPopulation, using the "dr" command.
	 */
	public void dumpReferences() {
		Torrerio.eventSource().applyCommand("dr");
		Torrerio.eventSource().startLoading();
	}

	/**
	 * The getters read the widgets directly; nothing is cached, so each call returns the current
	 * on-screen state.
	 */
	public boolean getAccumulateBursts() {
		return _accumulateBursts.isSelected();
	}

	/**
	 * Returns the field itself, so callers see and change the same set that menus and publish use.
	 */
	public FilterSet getActiveFilters(){
		return _filters;
	}

	public boolean getForceGC() {
		return _forceGC.isSelected();
	}

	public boolean getLimitArrays() {
		return _arraysMax.isSelected();
	}

	/**
	 * Builds the frame once and returns the same frame afterwards; owner is not used.
	 * updateButtonStates must come after makeButtonPanel, because it uses the buttons that method
	 * creates.
	 */
	public JFrame getConfigurationWindow(Frame owner) {
		if (_theConfigurationWindow==null) {
			_theConfigurationWindow = new JFrame(getDesiredWindowTitle());
			_theConfigurationWindow.getContentPane().add(makeUnifiedConfigurator(), BorderLayout.CENTER);
			_theConfigurationWindow.getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);
			_theConfigurationWindow.pack();
			updateButtonStates();
		}
		return _theConfigurationWindow;
	}

	public boolean getDepthLimitIsEnabled() {
		return _depthLimitCheckbox.isSelected();
	}

	public int getDepthLimit() {
		return _depthLimit.getValue();
	}

	public static final String getDesiredWindowTitle() {
		return "LiveVM Configuration";
	}

	public boolean getEndBurstAtMaxEvents() {
		return _endBurstAtMaxEvents.isSelected();
	}

	public boolean getEndBurstAtMaxTime() {
		return _endBurstAtMaxTime.isSelected();
	}

	public boolean getEndBurstAtTriggerEnd() {
		return _endBurstAtTriggerEnd.isSelected();
	}

	/**
	 * Parses the field text with new Integer, which throws NumberFormatException for empty or
	 * non-numeric text; publish sends the raw text instead and skips this parse.
	 */
	public int getMaxEvents() {
		return new Integer(getMaxEventsAsString()).intValue();
	}

	public String getMaxEventsAsString() {
		return _maxEvents.getText();
	}

	public int getMaxTime() {
		return new Integer(getMaxTimeAsString()).intValue();
	}

	public String getMaxTimeAsString() {
		return _maxTime.getText();
	}

	public boolean getMonitorContentionTrackingIsEnabled() {
		return _monitorContentionCheckbox.isSelected();
	}

	public boolean getPrettyPrintColors() {
		return _prettyColors.isSelected();
	}

	public boolean getPrettyPrintStrings() {
		return _prettyStrings.isSelected();
	}

	// milliseconds between sampled bursts
	public static int getSamplingInterBurstTime() {
		return 5*1000;
	}

	/**
	 * An interactive update that turns a trigger on also turns on thread lock, enables the depth
	 * limit and, unless the user clicked the end-burst boxes, switches to ending at trigger exit
	 * with the max-events and max-time limits off. A removal, or a non-interactive trigger update,
	 * that leaves no trigger filter undoes the trigger-exit setting and the depth limit.
	 */
	public void handle( LiveValueConfigurationEvent evt ) {
		if (evt.isInteractiveFilterUpdateEvent()) {
			if (evt.getProperty()==LiveValueFilter.getTriggerProperty()) {
				// made a trigger filter; maybe other settings ought to change?
				Boolean trigger = (Boolean)evt.getFilter().getPropertyValue(evt.getProperty());
				// An interactive disable falls through here and changes nothing; the revert branch
				// below runs only on removals or non-interactive trigger updates.
				if (trigger) {
					evt.getFilter().putPropertyValue(LiveValueFilter.getThreadLockProperty(),new Boolean(trigger.booleanValue()));

					if (!userHasUpdatedEndBurstCriteria()) {
						setEndBurstAtTriggerEnd(true);
						setEndBurstAtMaxEvents(false);
						setEndBurstAtMaxTime(false);
					}

					_depthLimitCheckbox.setEnabled(true);
				}
			}
		} else if (evt.isFilterRemoveEvent() || (evt.isFilterUpdateEvent() && evt.getProperty()==LiveValueFilter.getTriggerProperty())) {
			// A fresh template with no class or method set is the probe for whether any filter
			// still carries the trigger property.
			LiveValueFilter template = new LiveValueFilter();
			if (_filters.findFirstApplicableFilter(template, LiveValueFilter.getTriggerProperty())==null) {
				// if you remove the last trigger-method,
				//     1. nothing to trigger on, end-burst-at-trigger-end options no longer suit,
				//     2. revert to defaults if user never tweaked from initial settings.
				setEndBurstAtTriggerEnd(false);

				_depthLimitCheckbox.setEnabled(false);

				// Example: the user clicked the boxes and left max events on, so nothing is
				// restored; the user turned both limits off, so both come back on and the burst
				// still has a way to end.
				if (!userHasUpdatedEndBurstCriteria() || (!getEndBurstAtMaxEvents() && !getEndBurstAtMaxTime())) {
					setEndBurstAtMaxEvents(true);
					setEndBurstAtMaxTime(true);
				}
			}
		}
	}

	/**
	 * Swaps the sampling button label and tooltip on sample-mode enter and exit, then refreshes
	 * every button once the button panel exists.
	 */
	public void handle( TraceProgressEvent evt ) {
		if (evt.eventType()==TraceProgressEvent.SAMPLE_MODE_ENTER) { // sampling started
			_samplingButton.setText(STOP_SAMPLING_LABEL);
			_samplingButton.setToolTipText(STOP_SAMPLING_TOOLTIP);
		} else if (evt.eventType()==TraceProgressEvent.SAMPLE_MODE_EXIT) { // sampling stopped
			_samplingButton.setText(START_SAMPLING_LABEL);
			_samplingButton.setToolTipText(START_SAMPLING_TOOLTIP);
		}
		if (_connectButton!=null) updateButtonStates();
	}

	public boolean interestedIn( LiveValueConfigurationEvent evt )
	{
		return true;
	}

	public boolean interestedIn( TraceProgressEvent evt )
	{
		return true;
	}

	/**
	 * Each call sets the tooltip and adds another action listener to the same shared checkbox.
	 */
	JComponent makeAccumulateBurstsCheckbox() {
		_accumulateBursts.setToolTipText("When receiving a new burst, keep around old burst information?");
		_accumulateBursts.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) { setAccumulateBursts(getAccumulateBursts()); } });
		return _accumulateBursts;
	}

	JComponent makeArraysMaxCheckbox() {
		_arraysMax.setToolTipText(PRETTY_PRINT_ARRAYS_MAX_TOOLTIP);
		return _arraysMax;
	}

	/**
	 * Creates the reset, DP and DR buttons and, through makeVMConnectButton, the connect button;
	 * the burst and sampling buttons come from initGUIElements and only get tooltips and listeners
	 * here.
	 */
	JComponent makeButtonPanel() {
		_resetButton = new JButton(RESET_BUTTON_TEXT);
		_resetButton.setToolTipText(RESET_BUTTON_TOOLTIP);
		_resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset restores accumulate-bursts, both limits and the three end-burst flags,
				// then clears every filter; pretty-print, array limit, GC, monitor and depth-limit
				// settings and the user-click flag stay as they are.
				setAccumulateBursts(DEFAULT_ACCUMULATE_BURSTS);

				setMaxEvents(DEFAULT_MAX_EVENTS);
				setEndBurstAtMaxEvents(DEFAULT_END_BURST_AT_MAX_EVENTS);

				setMaxTime(DEFAULT_MAX_TIME);
				setEndBurstAtMaxTime(DEFAULT_END_BURST_AT_MAX_TIME);

				setEndBurstAtTriggerEnd(DEFAULT_END_BURST_AT_TRIGGER_END);
				_filters.clear();
			}
		});
		
		_dpButton = new JButton(DP_BUTTON_TEXT);
		_dpButton.setToolTipText(DP_BUTTON_TOOLTIP);
		_dpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dumpPopulation();
			}
		});
		_drButton = new JButton(DR_BUTTON_TEXT);
		_drButton.setToolTipText(DR_BUTTON_TOOLTIP);
		_drButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dumpReferences();
			}
		});

		_burstButton.setToolTipText(START_BURST_TOOLTIP);
		_burstButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Which action runs depends only on the current label, which updateButtonStates
				// keeps in step with the bursting state.
				if (_burstButton.getText().equals(START_BURST_LABEL))
					startBurst();
				else	stopBurst();
			}
		});

		_samplingButton.setToolTipText(START_SAMPLING_TOOLTIP);
		_samplingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Start or stop depends on the label that handle(TraceProgressEvent) swaps on
				// sample-mode events.
				if (_samplingButton.getText().equals(START_SAMPLING_LABEL))
					startSampling();
				else	stopSampling();
			}
		});

		JPanel ret = new JPanel();
		ret.add(makeVMConnectButton());
		ret.add(_resetButton);

		ret.add(_burstButton);
		ret.add(_samplingButton);

		ret.add(_dpButton);
		ret.add(_drButton);

		return ret;
	}

	/**
	 * Wraps a new configurator built from the same shared widgets that the window uses.
	 */
	public JPanel makeConfigurationPanel() {
		JPanel configurationPanel = new JPanel();
		configurationPanel.add(makeUnifiedConfigurator());
		return configurationPanel;
	}

	JComponent makeDepthLimitCheckbox() {
		_depthLimitCheckbox.setToolTipText(DEPTH_LIMIT_TOOLTIP);
		return _depthLimitCheckbox;
	}

	JComponent makeEndBurstAtMaxEventsCheckbox() {
		_endBurstAtMaxEvents.setToolTipText(MAX_EVENTS_TOOLTIP);
		_maxEvents.setToolTipText(MAX_EVENTS_TOOLTIP);
		return _endBurstAtMaxEvents;
	}

	JComponent makeEndBurstAtMaxTimeCheckbox() {
		_endBurstAtMaxTime.setToolTipText(MAX_TIME_TOOLTIP);
		_maxTime.setToolTipText(MAX_TIME_TOOLTIP);
		return _endBurstAtMaxTime;
	}

	JComponent makeEndBurstAtTriggerEndCheckbox() {
		_endBurstAtTriggerEnd.setToolTipText(END_BURST_AT_TRIGGER_END_TOOLTIP);
		return _endBurstAtTriggerEnd;
	}

	/**
	 * The filter table view is supplied by the filter set itself.
	 */
	JComponent makeFilterListPanel() {
		return _filters.createTablePanel();
	}

	JComponent makeForceGCCheckbox() {
		_forceGC.setToolTipText(GC_AT_BURST_END_TOOLTIP);
		return _forceGC;
	}

	JComponent makeMonitorContentionCheckbox() {
		_monitorContentionCheckbox.setToolTipText(TRACK_MONITOR_CONTENTION_TOOLTIP);
		return _monitorContentionCheckbox;
	}

	/**
	 * Each grid row pairs a control with either an empty label or its number field: three fixed
	 * rows, one more for monitor contention when advanced features are on, then depth limit,
	 * giving 5 or 4 rows.
	 */
	JComponent makeOptionsPanel() {
		JPanel ret = new JPanel();
		if (Torrerio.advancedFeaturesEnabled())
			ret.setLayout(new GridLayout(5,2));
		else	ret.setLayout(new GridLayout(4,2));
		ret.add(makeAccumulateBurstsCheckbox());
		ret.add(new JLabel());
		ret.add(makeThreadFiltersPersistCheckbox());
		ret.add(new JLabel());
		ret.add(makeArraysMaxCheckbox());
		ret.add(new JLabel());
		if (Torrerio.advancedFeaturesEnabled()) {
			ret.add(makeMonitorContentionCheckbox());
			ret.add(new JLabel());
		}
		ret.add(makeDepthLimitCheckbox());
		ret.add(_depthLimit);
		return ret;
	}

	JComponent makeThreadFiltersPersistCheckbox() {
		_threadFiltersPersist.setToolTipText("On subsequent bursts, trace only in previously-traced threads?");
		return _threadFiltersPersist;
	}

	/**
	 * Three rows of two: trigger exit with a blank cell, then each limit checkbox with its number
	 * field.
	 */
	JComponent makeTimeoutPanel() {
		JPanel ret = new JPanel();
		ret.setLayout(new GridLayout(3,2));
		ret.setToolTipText(TIMEOUT_TOOLTIP);
		ret.add(makeEndBurstAtTriggerEndCheckbox());
		ret.add(new JLabel()); // empty widget
		ret.add(makeEndBurstAtMaxEventsCheckbox());
		ret.add(_maxEvents);
		ret.add(makeEndBurstAtMaxTimeCheckbox());
		ret.add(_maxTime);
		return ret;
	}

	/**
	 * Returns a vertical split pane: the low-level command box on top and, below it, the filter
	 * table, the timeout and option panels and the connection label.
	 */
	JComponent makeUnifiedConfigurator() {
		JPanel main = new JPanel();

		JComponent options = makeOptionsPanel();
		JComponent timeouts = makeTimeoutPanel();

		JComponent filters = makeFilterListPanel();
		filters.setToolTipText(FILTER_PANEL_TOOLTIP);

		JPanel socketCommander = new JPanel();

		// Enter in the field and the Send button share one listener. "go" starts the event source,
		// "dp" and "dr" also start loading, and any other non-empty text is sent as is; an empty
		// field does nothing, and any exception is shown in an error dialog.
		final JTextField socketCommand = new JTextField("status",15);
		JButton submit = new JButton(SEND_LABEL);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String command = socketCommand.getText();
					if (command!=null && command.length()>0) {
						if (command.equals("go")) {
							Torrerio.eventSource().start();
						}
						else	if (command.equals("dp")) {
							dumpPopulation();
						} else if (command.equals("dr")) {
							dumpReferences();
						} else {
							Torrerio.eventSource().applyCommand(command);
						}
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(socketCommand, "The command could not be sent: " + ex,
							"Command failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		socketCommand.addActionListener(listener);
		submit.addActionListener(listener);

		socketCommander.add(new JLabel(SOCKETCOMMAND_LABEL));
		socketCommander.add(socketCommand);
		socketCommander.add(submit);

		Border bdr1 = BorderFactory.createEtchedBorder();
		Border bdr3 = BorderFactory.createEmptyBorder(6,6,6,6);
		Border t1 = BorderFactory.createTitledBorder(bdr1,"Options");
		Border t2 = BorderFactory.createTitledBorder(bdr1,"End a Burst...");
		Border t3 = BorderFactory.createTitledBorder(bdr1,"Filter Configuration");
		Border l1 = BorderFactory.createCompoundBorder(t1,bdr3);
		Border l2 = BorderFactory.createCompoundBorder(t2,bdr3);
		options.setBorder(l1);
		timeouts.setBorder(l2);
		filters.setBorder(t3);

		JPanel burstSettings = new JPanel();
		burstSettings.add(timeouts);
		burstSettings.add(options);

		Box leftSide = Box.createVerticalBox();
		leftSide.add(filters);
		leftSide.add(burstSettings);
		leftSide.add(_connectionLabel);

		main.add(leftSide);

		// The divider at 0 hides the command box at first; the one-touch arrows reveal it.
		JSplitPane theSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, socketCommander,main);
		theSplit.setOneTouchExpandable(true);
		theSplit.setDividerLocation(0);
		return theSplit; // a split pane, not just a panel
	}

	/**
	 * The action command, not the label, picks connect or disconnect; updateButtonStates sets it
	 * through the updateConnectButtonTo methods.
	 */
	JButton makeVMConnectButton() {
		_connectButton  = new JButton(CONNECT_LABEL);
		_connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (_connectButton.getActionCommand().equals(CONNECT_LABEL))
					connectToJVM();
				else	unsetSocket();
			}
		});
		return _connectButton;
	}

	/**
	 * Same command-then-load pattern as the dump methods.
	 */
	public void markGeneration() {
		Torrerio.eventSource().applyCommand("markgeneration");
		Torrerio.eventSource().startLoading();
	}

	/**
	 * Counts the filters in the set that have the trigger property.
	 */
	public int numTriggeringMethods() {
		return _filters.numFiltersWithProperty(LiveValueFilter.getTriggerProperty());
	}

	/**
	 * Sends each burst and display setting first, then the filters. publishAccumulateBursts sends
	 * nothing, so accumulation is read only on this side through getAccumulateBursts.
	 */
	public void publish(EventSource eventSource) {
		publishAccumulateBursts(eventSource);
		publishMaxEvents(eventSource);
		publishMaxTime(eventSource);
		
		publishEndBurstAtTriggerEnd(eventSource);
		
		publishPrettyPrintStrings(eventSource);
		publishPrettyPrintColors(eventSource);

		publishArraysMax(eventSource);
		publishForceGC(eventSource);

		publishMonitorContentionTracking(eventSource);

		_filters.publish(eventSource);
	}

	void publishAccumulateBursts(EventSource eventSource) {
		// nothing is sent for this setting
	}

	/**
	 * Sends 100 when the array limit is checked and -1 when it is not.
	 */
	void publishArraysMax(EventSource eventSource) {
		if (getLimitArrays())
			eventSource.applyCommand("prettyprintarraysmax", Integer.toString(100));
		else	eventSource.applyCommand("prettyprintarraysmax", Integer.toString(-1));
	}

	/**
	 * The two states are two separate commands rather than one command with a value.
	 */
	void publishEndBurstAtTriggerEnd(EventSource eventSource) {
		if (getEndBurstAtTriggerEnd())
			eventSource.applyCommand("endburstontrigger");
		else	eventSource.applyCommand("resetendburstontrigger");
	}

	void publishForceGC(EventSource source) {
		source.applyCommand("forcegc", getForceGC());
	}

	/**
	 * When the box is unchecked, Integer.MAX_VALUE (2147483647) is sent in place of the typed
	 * number, so the command goes out in both cases; the typed text is sent without being parsed.
	 */
	void publishMaxEvents(EventSource eventSource) {
		if (getEndBurstAtMaxEvents() )
			eventSource.applyCommand("maxevents", getMaxEventsAsString());
		else	eventSource.applyCommand("maxevents", Integer.toString(Integer.MAX_VALUE));
	}

	/**
	 * Same scheme as publishMaxEvents, using the seconds field and the bursttimeout command.
	 */
	void publishMaxTime(EventSource eventSource) {
		if (getEndBurstAtMaxTime())
			eventSource.applyCommand("bursttimeout", getMaxTimeAsString());
		else	eventSource.applyCommand("bursttimeout", Integer.toString(Integer.MAX_VALUE));
	}

	/**
	 * Uses the boolean form of applyCommand, as the GC and pretty-print methods do.
	 */
	void publishMonitorContentionTracking(EventSource eventSource) {
		eventSource.applyCommand("watchmonitors", getMonitorContentionTrackingIsEnabled());
	}

	public void publishPrettyPrintColors(EventSource eventSource) {
		eventSource.applyCommand("prettyprintcolors",getPrettyPrintColors());
	}

	public void publishPrettyPrintStrings(EventSource eventSource) {
		eventSource.applyCommand("prettyprintstrings",getPrettyPrintStrings());
	}

	public void removeFilter(Filter filter) {
		_filters.remove(filter);
	}

	/**
	 * These setters change only the widget state; they raise no mouse event, so they never set the
	 * user-click flag.
	 */
	void setAccumulateBursts(boolean accumulateBursts) {
		_accumulateBursts.setSelected(accumulateBursts);
	}

	void setEndBurstAtMaxEvents(boolean endBurstAtMaxEvents) {
		_endBurstAtMaxEvents.setSelected(endBurstAtMaxEvents);
	}

	void setEndBurstAtMaxTime(boolean endBurstAtMaxTime) {
		_endBurstAtMaxTime.setSelected(endBurstAtMaxTime);
	}

	void setEndBurstAtTriggerEnd(boolean endBurstAtTriggerEnd) {
		_endBurstAtTriggerEnd.setSelected(endBurstAtTriggerEnd);
	}

	void setMaxEvents(int maxEvents) {
		_maxEvents.setText(new Integer(maxEvents).toString());
	}

	void setMaxTime(int maxTime) {
		_maxTime.setText(Integer.toString(maxTime));
	}

	public void setPrettyPrintColors(boolean colors) {
		_prettyColors.setSelected(colors);
	}

	public void setPrettyPrintStrings(boolean strings) {
		_prettyStrings.setSelected(strings);
	}

	public boolean setSocket(boolean verbose, String host, int port, String teeFileName) {
		return setSocket(verbose, host, port, teeFileName, false);
	}

	/**
	 * A null host returns false without any attempt. The caller holds the monitor of a fresh lock
	 * object while starting the open and keeps it until wait() releases it, so a notify from the
	 * connection side cannot be issued before the wait begins. An interrupt ends the wait
	 * silently, and the result is whatever operative() reports afterwards.
	 */
	public boolean setSocket(boolean verbose, String host, int port, String teeFileName, boolean noProcess) {
		if (host!=null) {
			Object outcome = new Object();
			// wait until the connection attempt notifies us
			synchronized (outcome) {
				Torrerio.eventSource().openTorrerioPASocket(host, port, teeFileName, noProcess, outcome, verbose);
				try {
					outcome.wait();
				} catch (InterruptedException ix) {
				}
			}
			return Torrerio.eventSource().operative();
		}
		return false;
	}

	/**
	 * Undoes the two registrations made in the constructor.
	 */
	public void shutdown() {
		TraceProgressEvent.unregister(this);
		LiveValueConfigurationEvent.unregister(this);
	}

	boolean _dumpPopulationAtEndOfBurst = false;

	/**
	 * The depth limit takes precedence and starts a depth-limited run; otherwise the dump flag
	 * chooses a one-burst synchronous request before start, and the default is a plain start.
	 */
	public void startBurst() {
		if (getDepthLimitIsEnabled())
			Torrerio.eventSource().startFlashlight(getDepthLimit());
		else if (_dumpPopulationAtEndOfBurst) {
			Torrerio.eventSource().synchronousBurst(1);
			Torrerio.eventSource().start();
		} else {
			Torrerio.eventSource().start();
		}
	}

	public void startSampling() {
		Torrerio.eventSource().sample();
	}

	public void stopBurst() {
		Torrerio.eventSource().requestJVMStop();
	}

	/**
	 * Stopping sampling sends the same stop request as stopBurst; the sampling label changes back
	 * only when a SAMPLE_MODE_EXIT event arrives.
	 */
	public void stopSampling() {
		stopBurst();
	}

	public void synchronousBurst( int burst_n ) {
		Torrerio.eventSource().synchronousBurst(burst_n);
	}

	/**
	 * Uses "*" for both class and method and turns on argument recording on that one catch-all
	 * filter, reusing it if it already exists.
	 */
	public void trackAllArgValues() {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		LiveValueFilter filter = (LiveValueFilter)_filters.lookupOrAdd(template);
		filter.setIncludeArgs(true);
		_filters.merge(filter, LiveValueFilter.getArgsProperty());
	}

	/**
	 * Same catch-all filter as trackAllArgValues, with field recording turned on.
	 */
	public void trackAllFieldValues() {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		LiveValueFilter filter = (LiveValueFilter)_filters.lookupOrAdd(template);
		filter.setIncludeFields(true);
		_filters.merge(filter, LiveValueFilter.getFieldsProperty());
	}

	/**
	 * Same catch-all filter again, with return recording turned on.
	 */
	public void trackAllReturnValues() {
		LiveValueFilter template = new LiveValueFilter();
		template.setClassName("*");
		template.setMethodName("*");
		LiveValueFilter filter = (LiveValueFilter)_filters.lookupOrAdd(template);
		filter.setIncludeReturn(true);
		_filters.merge(filter, LiveValueFilter.getReturnProperty());
	}

	/**
	 * After closing, delivers an END progress event with 0; this class receives it as well, so its
	 * buttons refresh to the disconnected state.
	 */
	public void unsetSocket() {
		Torrerio.eventSource().close();
		new TraceProgressEvent(TraceProgressEvent.END,0).deliver();
	}

	/**
	 * Three states: no operative source disables everything but connect; an operative live
	 * connection sets buttons from the sampling, running, done and bursting flags; an operative
	 * source that is not live (file input) disables connect, burst and sampling. Example: running
	 * and bursting gives "Stop" enabled and sampling, DR and DP disabled; running but not bursting
	 * disables all four.
	 */
	void updateButtonStates() {
		if (!Torrerio.eventSource().operative()) {
			updateConnectButtonToConnect();
			_burstButton.setEnabled(false);
			_samplingButton.setEnabled(false);
			_drButton.setEnabled(false);
			_dpButton.setEnabled(false);
			_connectionLabel.setText("No connection, yet.");
		} else if (Torrerio.connectionIsLive()) {
			updateConnectButtonToDisconnect();

			// In sampling mode the sampling button is left as it is, so it stays available for
			// stopping.
			if(Torrerio.eventSource().isInSamplingMode()){
				_burstButton.setEnabled(false);
				_drButton.setEnabled(false);
				_dpButton.setEnabled(false);
			}else {
				boolean isDone      = Torrerio.eventSource().transceiver().done();
				boolean isRunning   = Torrerio.eventSource().transceiver().running();
				boolean isBurstMode = Torrerio.eventSource().bursting();
				boolean isNeutral   = isRunning && !isBurstMode;

				if (isBurstMode) {
					_burstButton.setText(STOP_BURST_LABEL);
					_burstButton.setToolTipText(STOP_BURST_TOOLTIP);
				} else {
					_burstButton.setText(START_BURST_LABEL);
					_burstButton.setToolTipText(START_BURST_TOOLTIP);
				}

				_burstButton.setEnabled(!isNeutral && !isDone);
				_samplingButton.setEnabled(!isRunning && !isDone);
	
				_drButton.setEnabled(!isRunning && !isDone);
				_dpButton.setEnabled(!isRunning && !isDone);
			}
			_connectionLabel.setText("Connected to " + Torrerio.eventSource());
		} else {
			updateConnectButtonToConnect();
			_connectButton.setEnabled(false);
			_burstButton.setEnabled(false);
			_samplingButton.setEnabled(false);
			_connectionLabel.setText("Reading from file. No live connection possible.");
		}
	}

	/**
	 * Text and action command are set together because the connect listener reads the action
	 * command.
	 */
	void updateConnectButtonToConnect() {
		_connectButton.setText(CONNECT_LABEL);
		_connectButton.setActionCommand(CONNECT_LABEL);
		_connectButton.setToolTipText("Click here to connect over a socket to a Java VM.");
	}

	void updateConnectButtonToDisconnect() {
		_connectButton.setText(DISCONNECT_LABEL);
		_connectButton.setActionCommand(DISCONNECT_LABEL);
		_connectButton.setToolTipText("Click here to disconnect your socket connection.");
	}

	boolean userHasUpdatedEndBurstCriteria() {
		return _userHasUpdatedEndBurstCriteria;
	}
}
