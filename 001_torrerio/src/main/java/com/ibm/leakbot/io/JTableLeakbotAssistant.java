/*
 * Shows leak-analysis region views in a sortable Swing table, with a wrapping status log below it,
 * inside one frame that has a menu bar. The constructor registers the assistant for region-view,
 * growth and traversal-invalidated events, then builds the Sorter before MyTableModel, because the
 * model's constructor seeds the Sorter's sort columns. Event handlers add to _regions or re-sort,
 * fire a table change and append a line to the status document. The table shows no rows until
 * LeakbotAnalysisDoneEvent sets _analysisComplete. Menu actions and the analysis-done handler
 * dereference _leakbot, so setBot must run before them.
 */
package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.bot.LeakbotAnalysisDoneEvent;
import com.ibm.leakbot.bot.OnlineLeakbot;
import com.ibm.leakbot.entities.GenericLeakbotStatusEvent;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.entities.PossibleLeakrootEvent;
import com.ibm.leakbot.regions.MonitoredRegionChangeDetector;
import com.ibm.leakbot.regions.NewRegionViewEvent;
import com.ibm.leakbot.regions.NewRegionViewHandler;
import com.ibm.leakbot.regions.RCDAlternaterEvent;
import com.ibm.leakbot.regions.RCDFlatlineEvent;
import com.ibm.leakbot.regions.RCDGrowthEvent;
import com.ibm.leakbot.regions.RCDGrowthHandler;
import com.ibm.leakbot.regions.RCDSampleProbabilityUpdateEvent;
import com.ibm.leakbot.regions.RCDShrinkEvent;
import com.ibm.leakbot.regions.RegionChangeDetector;
import com.ibm.leakbot.regions.RegionView;
import com.ibm.leakbot.regions.TraversalInvalidatedEvent;
import com.ibm.leakbot.util.SwingMenuFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class JTableLeakbotAssistant
	extends AbstractLeakbotAssistant
	implements NewRegionViewHandler, RCDGrowthHandler {

	static final boolean DEFAULT_SHOW_PACKAGE_NAMES = false;

	/**
	 * Set by setBot; menu callbacks, the likelihood handler's minimumValue and
	 * handle(LeakbotAnalysisDoneEvent) all read it.
	 */
	Leakbot                _leakbot;
	/**
	 * RegionView objects in arrival order; a model row number is an index into this list, and
	 * Sorter._indexes maps view rows onto it.
	 */
	final ArrayList        _regions = new ArrayList();
	final JFrame           _frame;
	final JTextComponent   _statusViewer;
	final Document         _status;
	final MyTableModel     _tm;
	final Sorter           _sorter;
	final SwingMenuFactory _menuFactory = new SwingMenuFactory();
	final Object           _pauseMenuItem =
		_menuFactory.createCheckboxMenuItem("probe enabled", false);
	final Object _probeIntervalMenu =
		_menuFactory.createMenu("probe interval...");
	/**
	 * Holds the probe-interval radio items in the same order as
	 * OnlineLeakbot.possibleProbeIntervals(); setActive depends on that order to pick an item.
	 */
	final ButtonGroup   _intervals = new ButtonGroup();
	/**
	 * Shared by the string column handlers; setShowPackageNames changes it in place and then fires
	 * a table change so every cell is formatted again.
	 */
	final ObjectPrinter _objectPrinter =
		new ObjectPrinter(DEFAULT_SHOW_PACKAGE_NAMES);
	boolean _analysisComplete = false;

	boolean _hidePotentialGarbage = false;

	/**
	 * Row count seen by the table model: zero while analysis runs, so regions collect unseen, and
	 * the full list size once analysis is done.
	 */
	int numRegions() {
		if (_analysisComplete) {
			return _regions.size();
		}
		return 0;
	}
	public JTableLeakbotAssistant() {
		this(new SwingInputAssistant());
	}
	/**
	 * Instance field initialisers (the column Handler objects and the menu items) run before this
	 * body, so they already exist when MyTableModel and makeMenus use them.
	 */
	public JTableLeakbotAssistant(LeakbotInputAssistant input) {
		super(input);

		// Registers this object for new region views, growth and traversal invalidation; the other
		// handle methods depend on registration done elsewhere.
		NewRegionViewEvent.register(this);
		RCDGrowthEvent.register(this);
		TraversalInvalidatedEvent.register(this);

		_frame = new JFrame();
		_frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// Must come before the model, since MyTableModel's constructor calls
		// _sorter.addSortingColumn.
		_sorter = new Sorter();
		_tm = new MyTableModel();

		final JTable table = new JTable(_tm);
		_tm.associate(table);
		_sorter.associate(table);

		// Keeps rows at least as tall as the font's point size, so bar and text cells are not
		// clipped.
		final int size = table.getFont().getSize();
		table.setRowHeight(Math.max(table.getRowHeight(), size));
		// The sorter listens on the header, so a click on a column heading sorts by that column.
		table.getTableHeader().addMouseListener(_sorter);
		final JScrollPane tablePane = new JScrollPane(table);
		tablePane.setPreferredSize(new Dimension(800, 150));
		table.setGridColor(new Color(200, 200, 200));
		table.setBackground(Color.white);
		table.setSelectionBackground(Color.yellow);
		table.setSelectionForeground(Color.black);

		// Overriding the getters turns on word-wrapped lines without calling the setters.
		_statusViewer = new JTextArea(3, 0) {
			public boolean getLineWrap() {
				return true;
			}
			public boolean getWrapStyleWord() {
				return true;
			}
		};
		_statusViewer.setBackground(Color.white);
		_status = _statusViewer.getDocument();
		final JScrollPane statusViewerPane = new JScrollPane(_statusViewer);
		statusViewerPane.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		final JSplitPane splitter =
			new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				tablePane,
				statusViewerPane);
		splitter.setDividerSize(2);
		// A resize weight of 1.0 gives all extra height to the table and keeps the status pane at
		// its own size.
		splitter.setResizeWeight(1.0);

		final JMenuBar     menuBar = new JMenuBar();
		_frame.setJMenuBar(menuBar);
		makeMenus(_menuFactory, menuBar);
		_frame.getContentPane().add(splitter);
		_frame.pack();
	}
	/**
	 * Enables the probe menus only in online mode, ticks the pause item to match active, and
	 * selects the radio item at the index where probeRate appears in possibleProbeIntervals(); if
	 * probeRate is not in that list, the selection is left unchanged.
	 */
	public void setActive(boolean active, int probeRate) {
		if (LeakbotPreferences.inLeakbotOnlineMode()) {
			_menuFactory.setEnabled(_pauseMenuItem, true);
			_menuFactory.setEnabled(_probeIntervalMenu, true);
		}
		_menuFactory.setCheckboxState(_pauseMenuItem, active);
		final int[] probeRates = OnlineLeakbot.possibleProbeIntervals();
		final Enumeration e = _intervals.getElements();
		for (int i = 0; i < probeRates.length; i++) { // !!! logic to select the right menuitem; crock: use ordering of elements in the menu
			final JRadioButtonMenuItem item =
				(JRadioButtonMenuItem) e.nextElement();
			if (probeRate == probeRates[i]) {
				_intervals.setSelected(item.getModel(), true);
				break;
			}
		}
	}
	public void setBot(Leakbot leakbot) {
		_leakbot = leakbot;
		_frame.setTitle(_leakbot.version() + "    [Performing analysis... please wait]");
	}
	/**
	 * Builds the "Leakbot" menu (probe toggle, probe intervals, HTML export) and the "Display
	 * Options" menu, then adds both to the bar. The probe items stay disabled until setActive runs
	 * in online mode.
	 */
	void makeMenus(SwingMenuFactory menuFactory, JMenuBar menuBar) {
		final Object menu = menuFactory.createMenu("Leakbot");

		menuFactory.add(menu, _pauseMenuItem);
		menuFactory.setEnabled(_pauseMenuItem, false);
		menuFactory.addItemListener(_pauseMenuItem, new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					_leakbot.startTracking();
				} else {
					_leakbot.pauseTracking();
				}
			}
		});

		menuFactory.add(menu, _probeIntervalMenu);
		menuFactory.setEnabled(_probeIntervalMenu, false);
		final int[] probeRates = OnlineLeakbot.possibleProbeIntervals();
		for (int i = 0; i < probeRates.length; i++) {
			// Labels are in whole seconds, for example 5000 ms gives "5 seconds" and 1000 ms gives
			// "1 second". The action sends seconds*1000 back, which equals the listed interval
			// when that interval is a whole number of seconds.
			final int seconds = probeRates[i] / 1000;
			final TextAction action =
				new TextAction(
					seconds + (seconds == 1 ? " second" : " seconds")) {
				public void actionPerformed(ActionEvent e) {
					// The cast to OnlineLeakbot is done only in online mode, so offline bots never
					// receive an interval change.
					if (LeakbotPreferences.inLeakbotOnlineMode()) {
						((OnlineLeakbot) _leakbot).setProbeInterval(
							seconds * 1000);
					}
				}
			};
			final JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			_intervals.add(item);
			menuFactory.add(_probeIntervalMenu, item);
		}

		menuFactory.addSeparator(menu);

		final Object menuItem = menuFactory.createMenuItem("Output to HTML");
		menuFactory.add(menu, menuItem);
		menuFactory.addActionListener(menuItem, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the leak-root candidates of the current bot to the chosen file as HTML;
				// if the file cannot be opened, an error dialog shows the exception text.
				JFileChooser fileChooser = new JFileChooser();
				if (fileChooser.showOpenDialog(_frame) == 
					JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					try {
						final HTMLLogger logger =
							new HTMLLogger(new FileOutputStream(file));
						logger.log(
							_leakbot,
							_leakbot.getLeakrootCandidates(),
							0,
							null,
							null,
							1,
							2,
							null);
					} catch (FileNotFoundException ex) {
						displayErrorMessage(ex.toString());
					}
				}
			}
		});

		final Object displayOptionsMenu =
			menuFactory.createMenu("Display Options");
		final Object menuItem2 =
			menuFactory.createCheckboxMenuItem(
				"Show package names",
				DEFAULT_SHOW_PACKAGE_NAMES);
		menuFactory.add(displayOptionsMenu, menuItem2);
		// Reads the checkbox state on each action and passes it on, so the printer always matches
		// the tick mark.
		menuFactory.addActionListener(menuItem2, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowPackageNames(menuFactory.getCheckboxState(menuItem2));
			}
		});
		menuBar.add((JMenu) menu);
		menuBar.add((JMenu) displayOptionsMenu);
	}
	void setHidePotentialGarbage(boolean hide) {
		_hidePotentialGarbage = hide;
		_tm.fireTableDataChanged();
	}
	void setShowPackageNames(boolean show) {
		_objectPrinter.setShowPackageNames(show);
		_tm.fireTableDataChanged();
	}
	public void show() {
		_frame.setVisible(true);
	}
	public void hide() {
		_frame.setVisible(false);
	}
	public void destroy() {
		hide();
	}
	public void displayErrorMessage(String msg) {
		JOptionPane.showMessageDialog(
			null,
			msg,
			"Leakbot error",
			JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Removes the whole status text from the start position to the document length; a
	 * BadLocationException is ignored, leaving the text as it was.
	 */
	void clearStatus() {
		try {
			_status.remove(
				_status.getStartPosition().getOffset(),
				_status.getLength());
		} catch (BadLocationException ex) {
		}
	}
	/**
	 * Appends a newline, the message and a period, so each message reads as its own sentence on a
	 * new line. Moving the caret to the end makes the scroll pane follow the newest line.
	 */
	void status(String msg) {
		try {
			_status.insertString(_status.getLength(), "\n", null);
			_status.insertString(_status.getLength(), msg, null);
			_status.insertString(_status.getLength(), ".", null);
		} catch (BadLocationException ex) {
		}
		_statusViewer.setCaretPosition(_status.getLength());
	}
	public boolean interestedIn(NewRegionViewEvent e) {
		return true;
	}
	/**
	 * Before analysis ends, initIndexes sees a row count of zero and keeps the index map empty;
	 * afterwards the new region is sorted into place. The data-change event then makes the table
	 * read the row count again.
	 */
	public void handle(NewRegionViewEvent e) {
		_regions.add(e.regionView());
		if (_analysisComplete) {
			_sorter.sort();
		} else {
			_sorter.initIndexes();
		}
		_tm.fireTableDataChanged();
	}
	public void handle(PossibleLeakrootEvent e) {
  	}

    String statusUnknown() {
        // !!! how is this ever viewed?
        return "not enough information, yet";
    }
    String statusShrinker() {
        return "shrinker";
    }
    String statusFlatliner() {
        return "flatliner";
    }
    String statusGrower() {
        return "grower";
    }
    String statusAlternater() {
        return "alternater";
    }
    String statusInvalidated() {
        return "traversal no longer valid";
    }
    /**
     * Maps a signed change to a status word: 0 gives "flatliner", any positive value such as 3
     * gives "grower", and any negative value gives "shrinker".
     */
    String tick(int ts) {
        if (ts == 0)
            return statusFlatliner();
        if (ts > 0)
            return statusGrower();
        return statusShrinker();
    }
	public boolean interestedIn(TraversalInvalidatedEvent evt) {
		return true;
	}
	public void handle(TraversalInvalidatedEvent evt) {
		for (Iterator i = evt.traversal().detectorsForThisTraversal();
			i.hasNext();
			) {
			final RegionChangeDetector rcd = (RegionChangeDetector) i.next();
		}
		// Re-sorts every row and repaints, then logs which traversal was invalidated.
		_sorter.sort(); // !!! sort selectively
		_tm.fireTableDataChanged();
		status("Traversal invalidated for " + evt.traversal());
	}
	public boolean interestedIn(RCDSampleProbabilityUpdateEvent e) {
		return true;
	}
	/**
	 * Re-sorts only after analysis is done, so the index map is not rebuilt while rows are hidden.
	 */
	public void handle(RCDSampleProbabilityUpdateEvent evt) {
		evt.updatedRCD();
		if (_analysisComplete) {
			_sorter.sort(); // !!! sort selectively
		}
		_tm.fireTableDataChanged();
		// Compares the new probability with the value updatedRCD() reports now; "Decreasing" is
		// logged when the two are equal as well as when the new value is lower.
		final boolean increase =
			evt.newSampleProbability() > evt.updatedRCD().sampleProbability();
		status(
			(increase ? "Increasing" : "Decreasing")
				+ " arm rate of "
				+ evt.updatedRCD()
				+ " to "
				+ evt.newSampleProbability());
	}
	public void handle(GenericLeakbotStatusEvent evt) {
		status(evt.message());
	}
	public void handle(RCDShrinkEvent ev) {
		final MonitoredRegionChangeDetector mrcd = ev.updatedRCD();
		if (_analysisComplete) {
			_sorter.sort();
		} // !!! sort
		_tm.fireTableDataChanged();
		status(
			"Tracking shrinker in "
				+ mrcd
				+ "; size estimate="
				+ mrcd.region().currentChangeProxySize());
	}
	public void handle(RCDFlatlineEvent ev) {
		final MonitoredRegionChangeDetector mrcd = ev.updatedRCD();
		if (_analysisComplete) {
			_sorter.sort();
		} // !!! sort
		_tm.fireTableDataChanged();
		status(
			"Tracking flatliner in "
				+ mrcd
				+ "; size estimate="
				+ mrcd.region().currentChangeProxySize());
	}
	/**
	 * Unlike the shrink, flatline and alternate handlers, this one writes a status line only after
	 * analysis is done.
	 */
	public void handle(RCDGrowthEvent ev) {
		final MonitoredRegionChangeDetector mrcd = ev.updatedRCD();
		if (_analysisComplete) {
			_sorter.sort();
		} // !!! sort
		_tm.fireTableDataChanged();
		if (_analysisComplete) {
			status(
				"Tracking grower in "
					+ mrcd
					+ "; size estimate="
					+ mrcd.region().currentChangeProxySize());
		}
	}
	public void handle(RCDAlternaterEvent ev) {
		final MonitoredRegionChangeDetector mrcd = ev.updatedRCD();
		if (_analysisComplete) {
			_sorter.sort();
		} // !!! sort
		_tm.fireTableDataChanged();
		status(
			"Tracking alternater in "
				+ mrcd
				+ "; size estimate="
				+ mrcd.region().currentChangeProxySize());
	}
	public boolean interestedIn(RCDShrinkEvent e) {
		return true;
	}
	public boolean interestedIn(RCDFlatlineEvent e) {
		return true;
	}
	public boolean interestedIn(RCDGrowthEvent e) {
		return true;
	}
	public boolean interestedIn(RCDAlternaterEvent e) {
		return true;
	}

	/**
	 * The flag is set before sorting because sort calls initIndexes, which sizes the index map
	 * from getRowCount; with the flag still false the map would stay empty. The title drops the
	 * "please wait" note added by setBot.
	 */
	public void handle(LeakbotAnalysisDoneEvent event) {
		_analysisComplete = true;
		_sorter.sort();
		_tm.fireTableDataChanged();
		_frame.setTitle(_leakbot.version());
		JOptionPane.showMessageDialog(
			null,
			"LeakBot analysis complete.");
	}

	/**
	 * Keeps a view-row to model-row index map (_indexes) and a list of sort keys, each a model
	 * column with its direction. It rebuilds the map with a stable merge sort, and it is also the
	 * header's mouse listener.
	 */
	class Sorter extends MouseAdapter {

		JTable _table;
		int[]  _indexes;

		final Vector _sortingColumns = new Vector();

		final Vector _sortingColumnsAscending = new Vector();

		public Sorter() {
		}
		public void associate(JTable table) {
			_table = table;

			initIndexes();
		}
		/**
		 * Translates a view row into an index in _regions; the argument must be below the length
		 * the map had when initIndexes last ran.
		 */
		public int remapRow(int i) {
			return _indexes[i];
		}
		boolean _ascending;
		/**
		 * Resets the map to identity, 0..n-1, sized from the model's current row count, which is
		 * zero until analysis is done.
		 */
		void initIndexes() {
			final int n = _tm.getRowCount();
			_indexes = new int[n];
			for (int i = 0; i < n; i++) {
				_indexes[i] = i;
			}
		}
		void addSortingColumn(int column, boolean ascending) {
			_sortingColumns.addElement(new Integer(column));
			_sortingColumnsAscending.addElement(new Boolean(ascending));
		}
		void clearSortingColumns() {
			_sortingColumns.removeAllElements();
			_sortingColumnsAscending.removeAllElements();
		}
		/**
		 * Compares by model row, not view row, and casts the first value to Comparable, so both
		 * cells of a column must hold mutually comparable values such as two Doubles.
		 */
		int compareRowsByColumn(int row1, int row2, int column) {
			final Object o1 = _tm.getValueAtUnsorted(row1, column);
			final Object o2 = _tm.getValueAtUnsorted(row2, column);
			return ((Comparable) o1).compareTo(o2);
		}
		/**
		 * Compares lexicographically over the sort keys: the first key that gives a non-zero
		 * result decides, negated for a descending key. Rows equal on every key compare as 0,
		 * which the stable merge keeps in their earlier order.
		 */
		int compare(int row1, int row2) {
			for (int level = 0; level < _sortingColumns.size(); level++) {
				final int comp =
					compareRowsByColumn(row1, row2, whichColumn(level));
				if (comp != 0) {
					final boolean ascending = isAscending(level);
					return ascending ? comp : -comp;
				}
			}
			return 0;
		}
		int whichColumn(int level) {
			return ((Integer) _sortingColumns.elementAt(level)).intValue();
		}
		boolean isAscending(int level) {
			return ((Boolean) _sortingColumnsAscending.elementAt(level))
				.booleanValue();
		}
		/**
		 * Merge sort over [low, high) that swaps the roles of from and to at each level, so each
		 * merge reads the halves the level below wrote into from. Both arrays must hold the same
		 * contents on entry. For low=0 and high=5, middle=2, giving halves [0,2) and [2,5). Taking
		 * from the left half on ties (<= 0) keeps the sort stable.
		 */
		void shuttlesort(int[] from, int[] to, int low, int high) {
			if (high - low < 2) {
				return;
			}
			final int middle = (low + high) / 2;
			shuttlesort(to, from, low, middle);
			shuttlesort(to, from, middle, high);
			int p = low;
			int q = middle;

			/* This is an optional short-cut; at each recursive call,
			check to see if the elements in this subset are already
			ordered.  If so, no further comparisons are needed; the
			sub-array can just be copied.  The array must be copied rather
			than assigned otherwise sister calls in the recursion might
			get out of sinc.  When the number of elements is three they
			are partitioned so that the first set, [low, mid), has one
			element and and the second, [mid, high), has two. We skip the
			optimisation when the number of elements is three or less as
			the first compare in the normal merge will produce the same
			sequence of steps. This optimisation seems to be worthwhile
			for partially ordered lists but some analysis is needed to
			find out how the performance drops to Nlog(N) as the initial
			order diminishes - it may drop very quickly.  */
			if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
				for (int i = low; i < high; i++) {
					to[i] = from[i];
				}
				return;
			}

			// A normal merge.
			for (int i = low; i < high; i++) {
				if (q >= high
					|| (p < middle && compare(from[p], from[q]) <= 0)) {
					to[i] = from[p++];
				} else {
					to[i] = from[q++];
				}
			}
		}
		/**
		 * Makes column the only sort key and re-sorts; a header click replaces the two keys the
		 * model set up.
		 */
		void sort(int column, boolean ascending) {
			clearSortingColumns();
			addSortingColumn(column, ascending);
			sort();
		}
		/**
		 * Returns without change when no sort key is set. Selected view rows are first turned into
		 * model rows through the old map, the map is rebuilt and sorted, and each model row is
		 * then found in the new map and selected again. For example, a selected view row 0 that
		 * held region 4 is reselected at whichever view row now maps to 4.
		 */
		public void sort() {
			if (_sortingColumns.size() <= 0) {
				return;
			}

			// Remember which rows were selected.
			final int[] selectedRows = _table.getSelectedRows();
			_table.clearSelection();
			for (int i = 0; i < selectedRows.length; i++) {
				selectedRows[i] = remapRow(selectedRows[i]);
			}

			initIndexes();
			// The clone gives shuttlesort two identical identity arrays, which its role swapping
			// needs; the sorted result ends up in _indexes.
			final int[] otherIndexes = _indexes.clone();
			shuttlesort(otherIndexes, _indexes, 0, _indexes.length);

			for (int k = 0; k < selectedRows.length; k++) {
				final int row = selectedRows[k];
				for (int i = 0; i < _indexes.length; i++) {
					if (_indexes[i] == row) {
						_table.getSelectionModel().addSelectionInterval(i, i);
					}
				}
			}

		}
		/**
		 * getColumnIndexAtX returns -1 outside any column, and converting -1 gives -1, so a click
		 * off the columns is ignored, as are double clicks. Holding Shift sorts ascending; a plain
		 * click sorts descending.
		 */
		public void mouseClicked(MouseEvent e) {
			final TableColumnModel colModel = _table.getColumnModel();
			final int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
			final int modelIndex = _table.convertColumnIndexToModel(columnModelIndex);
			if (e.getClickCount() != 1 || modelIndex == -1) {
				return;
			}
			final boolean ascending =
				(e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
			sort(modelIndex, ascending);
		}
	}

	/**
	 * Column i of the table is handled by the Handler at position i of _columnHandlers. getValueAt
	 * maps view rows through the sorter, while the sorter itself reads raw rows through
	 * getValueAtUnsorted.
	 */
	class MyTableModel extends AbstractTableModel {
		final Vector _columnHandlers = new Vector();
		public MyTableModel() {
			final boolean inLeakbotOnlineMode =
				LeakbotPreferences.inLeakbotOnlineMode();
			// The first seven columns are the same in both modes; offline adds byte and object
			// counts, and online adds trend and tick.
			_columnHandlers.add(RegionLikelihood);
			_columnHandlers.add(Leakroot);
			_columnHandlers.add(OwnerProxy);
			_columnHandlers.add(ChangeProxy);
			_columnHandlers.add(ChangeProxySize);
			_columnHandlers.add(DeltaChangeProxySize);
			_columnHandlers.add(NumRegionsInView);
			if (!inLeakbotOnlineMode) {
				_columnHandlers.add(BytesLeaked);
			}
			if (!inLeakbotOnlineMode) {
				_columnHandlers.add(ObjectsLeaked);
			}
			if (inLeakbotOnlineMode) {
				_columnHandlers.add(Trend);
			}
			if (inLeakbotOnlineMode) {
				_columnHandlers.add(Tick);
			}
			final int likelihoodCol = 0;
			// Both modes end up with nine columns. Online, 9-3=6 picks "# regions"; offline, 9-1=8
			// picks "objects leaked". Either one breaks ties in likelihood, descending.
			final int secondarySortCol =
				(inLeakbotOnlineMode ? _columnHandlers.size() - 3 : _columnHandlers.size() -1);
				
			_sorter.addSortingColumn(likelihoodCol, false);
			_sorter.addSortingColumn(secondarySortCol, false);
		}
		/**
		 * Widths are measured in "m" widths. For example, if "m" is 10 px and a header is 55 px
		 * wide, a width-0 column gets max(10+55, 0) = 65 px, while ChangeProxy's width of 20 asks
		 * for at least 200 px. A value of -1 leaves the column at the JTable default. Fixed
		 * columns are pinned by setting min, max and preferred width to the same value.
		 */
		public void associate(JTable table) {
			final FontMetrics m = table.getFontMetrics(table.getFont());
			final int ams = m.stringWidth("m");
			final int cc = getColumnCount();
			for (int j = 0; j < cc; j++) {
				final int w = getColumnHandler(j).width();
				if (w != -1) {
					final int pw =
						Math.max(ams + m.stringWidth(getColumnName(j)), ams * w);
					table.getColumnModel().getColumn(j).setPreferredWidth(pw);
					if (getColumnHandler(j).isFixedWidth()) {
						table.getColumnModel().getColumn(j).setResizable(false);
						table.getColumnModel().getColumn(j).setMaxWidth(pw);
						table.getColumnModel().getColumn(j).setMinWidth(pw);
					}
				}
				if (getColumnHandler(j).isNumeric()) {
					table.getColumnModel().getColumn(j).setCellRenderer(new NumericCellRenderer());
				}
			}
		}

		/**
		 * Returns one shared JLabel carrying a shared BarIcon for every bar cell, set up again on
		 * each call; cells whose handler has no bar get the default renderer's component.
		 */
		class NumericCellRenderer
			extends DefaultTableCellRenderer {
			final JLabel     _label;
			final BarIcon    _bar;
			final NumberFormat _nf;

			NumericCellRenderer() {
				_nf = NumberFormat.getInstance();
				// For example, 0.8567 shows as 0.86 in a locale that uses a decimal point.
				_nf.setMaximumFractionDigits(2);
				_label = new JLabel();
				_label.setBorder(null);
				_label.setVerticalAlignment(SwingConstants.TOP);
				final Color barColor = new Color(128, 128, 255);
				_bar = new BarIcon(barColor, Color.white);
				_label.setIcon(_bar);
			}
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
				final Component c =
					super.getTableCellRendererComponent(
						table,
						value,
						isSelected,
						hasFocus,
						row,
						column);
				// The cast holds because this renderer is only installed on columns whose handler
				// reports isNumeric(), and those handlers extend AbstractNumericHandler. The view
				// column is converted first because handlers are indexed by model column.
				final NumericHandler nh =
					(NumericHandler) getColumnHandler(table.convertColumnIndexToModel(column));
				if (nh.renderBar()) {
					final Rectangle cellRect =  table.getCellRect(row, column,false);
					// The bar is scaled to the cell's size and to the handler's minimum-maximum
					// range; the value must be a Number.
					_bar.setValues(
							cellRect.height,
							cellRect.width,
							nh.minimumValue(),
							nh.maximumValue(),
							((Number) value).doubleValue());
		
					final String text = _nf.format(((Number) value).doubleValue());
					if (nh.renderText()) {
						_label.setFont(c.getFont());
						_bar.setText(text);
					} else {
						_bar.setText(null);
					}
		
					_label.setToolTipText("Likelihood of being a leak=" + text);
					_label.setOpaque(true);
					_label.setBackground(isSelected ? Color.yellow : Color.white);
					return _label;
				} else {
					return c;
				}
			}
		}
		public int getColumnCount() {
			return _columnHandlers.size();
		}
		public Class getColumnClass(int i) {
			return getColumnHandler(i).clazz();
		}
		public String getColumnName(int i) {
			return getColumnHandler(i).name();
		}
		public int getRowCount() {
			return numRegions();
		}
		Handler getColumnHandler(int i) {
			return (Handler) _columnHandlers.get(i);
		}
		/**
		 * The view row goes through the sorter's map before the region is read, so the displayed
		 * order follows the last sort.
		 */
		public Object getValueAt(int i, int j) {
			return getValueAtUnsorted(_sorter.remapRow(i), j);
		}
		public Object getValueAtUnsorted(int i, int j) {
			final RegionView rv = (RegionView) _regions.get(i);
			return getColumnHandler(j).handle(rv);
		}
	}

	/**
	 * Describes one table column: header name, cell class, width in "m" units (-1 for the JTable
	 * default), and how a RegionView becomes a cell value.
	 */
	public interface Handler {
		String name();
		Class clazz();
		int width();
		Object handle(RegionView region);
		boolean isFixedWidth();
		boolean isNumeric();
	}

	/**
	 * Extra settings for numeric columns: whether to draw a bar and text, and the value range that
	 * the bar spans.
	 */
	interface NumericHandler {
		boolean renderBar();
		boolean renderText();
		boolean isNumeric();
		double minimumValue();
		double maximumValue();
	}

	/**
	 * Defaults: default width, resizable and not numeric.
	 */
	abstract class AbstractHandler implements Handler {
		public int width() {
			return -1;
		}
		public boolean isFixedWidth() {
			return false;
		}
		public boolean isNumeric() {
			return false;
		}
	}

	/**
	 * Defaults: text without a bar, on a 0.0 to 1.0 scale.
	 */
	abstract class AbstractNumericHandler
		extends AbstractHandler
		implements NumericHandler {
		public boolean renderBar() {
			return false;
		}
		public boolean renderText() {
			return true;
		}
		public boolean isNumeric() {
			return true;
		}
		public double minimumValue() {
			return 0.0;
		}
		public double maximumValue() {
			return 1.0;
		}
	}

	Handler Leakroot = new AbstractHandler() {
		public String name() {
			return "root of leak";
		}
		public Class clazz() {
			return stringClass == null
				? (stringClass = loadClass("java.lang.String"))
				: stringClass;
		}
		public Object handle(RegionView rv) {
			return rv.rootView(_objectPrinter);
		}
	};
	Handler OwnerProxy = new AbstractHandler() {
		public String name() {
			return "container type";
		}
		public Class clazz() {
			return stringClass == null
				? (stringClass = loadClass("java.lang.String"))
				: stringClass;
		}
		public Object handle(RegionView rv) {
			return rv.ownerProxyView(_objectPrinter);
		}
	};
	Handler ChangeProxy = new AbstractHandler() {
		public String name() {
			return "what's leaking?";
		}
		public Class clazz() {
			return stringClass == null
				? (stringClass = loadClass("java.lang.String"))
				: stringClass;
		}
		public int width() {
			return 20;
		}
		public Object handle(RegionView rv) {
			return rv.changeProxyView(_objectPrinter);
		}
	};
	/**
	 * The only handler that draws a bar. The bar runs from the bot's region rank threshold up to
	 * 100 online or 1 offline, so this column reads _leakbot.
	 */
	Handler RegionLikelihood = new AbstractNumericHandler() {
		public String name() {
			return "likelihood";
		}
		public Class clazz() {
			return doubleClass == null
				? (doubleClass = loadClass("java.lang.Double"))
				: doubleClass;
		}
		public int width() {
			return 0;
		}
		public boolean isFixedWidth() {
			return true;
		}
		public Object handle(RegionView rv) {
			return new Double(rv.rank());
		}
		public boolean renderBar() {
			return true;
		}
		public double minimumValue() {
			return _leakbot.regionRankThreshold();
		}
		public double maximumValue() {
			return LeakbotPreferences.inLeakbotOnlineMode()? 100: 1;
		}
	};
	Handler NumRegionsInView = new AbstractNumericHandler() {
			public String name() {
	     		return "# regions";
		        }
			public Class clazz() {
	     		return integerClass == null
		        		? (integerClass = loadClass("java.lang.Integer"))
			                : integerClass;
	        	}
			public int width() {
		        return 0;
		        }
			public boolean isFixedWidth() {
				return true;
	        	}
			public Object handle(RegionView rv) {
				return new Integer(rv.viewSize());
				}
        	};
	Handler ChangeProxySize = new AbstractNumericHandler() {
		public String name() {
			return "# leaks";
		}
		public Class clazz() {
			return integerClass == null
				? (integerClass = loadClass("java.lang.Integer"))
				: integerClass;
		}
		public int width() {
			return 0;
		}
		public boolean isFixedWidth() {
			return true;
		}
		public Object handle(RegionView rv) {
			return new Integer(rv.currentChangeProxySize());
		}
	};
	/**
	 * Current change-proxy count minus the historic count, for example 12 current and 9 historic
	 * give 3; the result can be negative.
	 */
	Handler DeltaChangeProxySize = new AbstractNumericHandler() {
		public String name() {
			return "recent growth";
		}
		public Class clazz() {
			return integerClass == null
				? (integerClass = loadClass("java.lang.Integer"))
				: integerClass;
		}
		public int width() {
			return 0;
		}
		public boolean isFixedWidth() {
			return true;
		}
		public Object handle(RegionView rv) {
			return new Integer(
				rv.currentChangeProxySize()
					- rv.numberOfHistoricChangeProxyInstances());
		}
	};
	Handler BytesLeaked = new AbstractNumericHandler() {
		public String name() {
			return "bytes leaked";
		}
		public Class clazz() {
			return longClass == null
				? (longClass = loadClass("java.lang.Long"))
				: longClass;
		}
		public int width() {
			return 0;
		}
		public boolean isFixedWidth() {
			return true;
		}
		public Object handle(RegionView rv) {
			return new Long(rv.offlineNumBytesContained());
		}
	};
	Handler ObjectsLeaked = new AbstractNumericHandler() {
		public String name() {
			return "objects leaked";
		}
		public Class clazz() {
			return longClass == null
				? (longClass = loadClass("java.lang.Long"))
				: longClass;
		}
		public int width() {
			return 0;
		}
		public boolean isFixedWidth() {
			return true;
		}
		public Object handle(RegionView rv) {
			return new Long(rv.offlineNumObjectsContained());
		}
	};
	Handler Trend = new AbstractHandler() {
		public String name() {
			return "trend";
		}
		public Class clazz() {
			return stringClass == null
				? (stringClass = loadClass("java.lang.String"))
				: stringClass;
		}
		public Object handle(RegionView rv) {
			return rv.trendNoun();
				}
	};
	Handler Tick = new AbstractHandler() {
		public String name() {
			return "tick";
				}
		public Class clazz() {
			return stringClass == null
				? (stringClass = loadClass("java.lang.String"))
				: stringClass;
				}
		public Object handle(RegionView rv) {
			return rv.tickNoun();
				}
	};

	// Lazily loaded column classes for the handlers above.
	static Class stringClass;
	static Class doubleClass;
	static Class integerClass;
	static Class longClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so clazz()
	 * can call it without a throws clause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
