/*
 * Serves a list of filters as a Swing table model, with one row per filter and one column per
 * schema property in schema order. It also builds the table panel with its editors, tooltips and
 * add/remove buttons. Table edits go through setValueAt into the filter, and each add broadcasts a
 * configuration event. The panel registers for selection events, so "Filter Selected" is enabled
 * only when the selection is non-empty and the subclass accepts its type. makeButtonPanel must run
 * before any selection handling, because that handling enables a button it creates.
 */
package torrerio.filters;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.event.LiveValueConfigurationEvent;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.main.Torrerio;
import torrerio.models.SelectionModel;
import torrerio.trace.EventSource;
import torrerio.util.WholeNumberField;

public abstract class FilterSet extends AbstractTableModel implements Cloneable, SelectionHandler {

  // Constants
  static final String ADD_FILTER_LABEL = "Add Filter";
  static final String ADD_FILTER_TOOLTIP = "Click here if you want to filter on a new set of methods.";
  static final String ADD_FILTER_FROM_SELECTION_LABEL = "Filter Selected";
  static final String ADD_FILTER_FROM_SELECTION_TOOLTIP = "Click here to add filters for selected items.";
  static final String REMOVE_FILTERS_LABEL = "Remove Selected Filters";
  static final String REMOVE_FILTERS_TOOLTIP = "Click here if you want to remove the selected filters.";
  
  // Internals
  protected final FilterSchema _filterSchema;
  /**
   * Rows in display order: row n of the table is element n.
   */
  final Vector _filters;

  JTable _table;
  JButton _addEntryButton;
  JButton _addEntryFromSelectionButton;
  JButton _removeEntryButton;

  // Class objects for types
  static Class stringClass;
  static Class integerClass;
  static Class booleanClass;

  // Constructors
  public FilterSet(FilterSchema schema) {
    this(schema, new Vector());
  }

  public FilterSet(FilterSchema schema, FilterSet that) {
    // Only the vector is copied, so both sets share the same Filter objects.
    this(schema, (Vector)that._filters.clone());
  }

  FilterSet(FilterSchema schema, Vector filters) {
    _filterSchema = schema;
    _filters = filters;
  }

  // Adding/Removing Elements
  void add(Filter entry) {
    _filters.addElement(entry);
    fireTableDataChanged();
    // Listeners hear of the new filter after the table has been told to refresh.
    LiveValueConfigurationEvent.broadcastFilterAdd(entry);
  }
  
  abstract void addEntryFromData(Data elem, BooleanFilterProperty property); 

  abstract boolean canAddEntryFromType(DataAdapter type);

  public void clear() {
    // Enumerate a copy, since remove() shrinks _filters
    Enumeration filters = ((Vector)_filters.clone()).elements();
    while (filters.hasMoreElements()) {
      remove((Filter)filters.nextElement());
    }
    // Fires once more so the table refreshes even when the set was already empty.
    fireTableDataChanged();
  }
  
  // from Object
  public abstract Object clone();
  
  public JComponent createTablePanel() {
    final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
      // Attaches a per-cell tooltip from the subclass; getCellRenderer uses this renderer only for
      // cells where specialToolTips returns true.
      public Component getTableCellRendererComponent(JTable table, Object value, boolean iss, boolean hass, int row, int col) {
        Component c = super.getTableCellRendererComponent(table, value, iss, hass, row, col);
        if (c instanceof JComponent) {
          FilterProperty cp = _filterSchema.getProperty(col);
          Filter row_entry = get(row);
          ((JComponent)c).setToolTipText(specialToolTipText(row_entry, cp));
        }
        return c;
      }
    };
    _table = new JTable(this) {
      public TableCellRenderer getCellRenderer(int row, int col) {
        FilterProperty cp = _filterSchema.getProperty(col);
        Filter row_entry = FilterSet.this.get(row);
        // Cells without special tooltips fall back to the class-based default renderer.
        if (specialToolTips(row_entry, cp)) {
          return renderer;
        } else {
          return super.getCellRenderer(row, col);
        }
      }
    };
    // Create header so that tooltips can be added
    _table.setTableHeader(new JTableHeader(_table.getColumnModel()) {
      public String getToolTipText(MouseEvent event) {
        // The header tooltip is the description of the property under the mouse.
        int col = columnAtPoint(event.getPoint());
        FilterProperty p = _filterSchema.getProperty(col);
        return p.getDescription();
      }
    });
    // Reordering is off because column indexes map straight to schema positions.
    _table.getTableHeader().setReorderingAllowed(false);
    JScrollPane scrollPane = new JScrollPane(_table);
    int totalWidth = 0;
    for (int i = 0; i < _table.getColumnModel().getColumnCount(); i++) {
      FontMetrics metrics = _table.getFontMetrics(_table.getFont());
      TableColumn column = _table.getColumnModel().getColumn(i);
      // Every column is at least as wide as its name plus one "m" of padding.
      int headerWidth = metrics.stringWidth("m" + getColumnName(i));
      FilterProperty p = _filterSchema.getProperty(i);
      int columnWidth = headerWidth;
      if (getColumnClass(i) == (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
        // String columns get room for about fifteen "m" characters, for example 150 pixels when
        // "m" is 10 pixels wide.
        columnWidth = 15 * metrics.stringWidth("m");
      } else if (getColumnClass(i) == (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
        WholeNumberField numberField = new WholeNumberField(0);
        // Text that does not parse as an int, such as an empty field or "12a", is stored as 0.
        column.setCellEditor(new DefaultCellEditor(numberField) {
          public Object getCellEditorValue() {
            String s = (String)super.getCellEditorValue();
            try {
              return new Integer(Integer.parseInt(s));
            } catch (NumberFormatException e) {
              return new Integer(0);
            }
          }
        });
      } else if (getColumnClass(i) == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
        JCheckBox checkBox = new JCheckBox();
        column.setCellEditor(new DefaultCellEditor(checkBox));
      } else if (getColumnProperty(i) instanceof MultiValueFilterProperty) {
        MultiValueFilterProperty mvfp = (MultiValueFilterProperty)p;
        // Create a combo box with just the allowable values
        JComboBox combo = new JComboBox(mvfp);
        column.setCellEditor(new DefaultCellEditor(combo));
        int safetyWidth = metrics.stringWidth("m");
        for (int j = 0; j < mvfp.getSize(); j++) {
          // The width grows to the longest allowed value plus one "m". For example, values 40 and
          // 70 pixels wide with "m" at 10 give 80, unless the header is wider.
          columnWidth = Math.max(columnWidth, safetyWidth + metrics.stringWidth((String)mvfp.getElementAt(j)));
        }
      }
      columnWidth = Math.max(columnWidth, headerWidth);
      column.setPreferredWidth(columnWidth);
      totalWidth += columnWidth;
    }
    final int minimumRowDisplayed = 6;
    Dimension size = _table.getPreferredScrollableViewportSize();
    size.width = totalWidth;
    // The viewport height fits six rows, and its width is the sum of the preferred column widths.
    size.height = (_table.getRowHeight() + _table.getRowMargin()) * minimumRowDisplayed;
    _table.setPreferredScrollableViewportSize(size);
    JPanel panel = new JPanel();
    Box box = Box.createVerticalBox();
    box.add(scrollPane);
    box.add(makeButtonPanel());
    panel.add(box);

    // Registers for later selection changes, then applies the current selection once so the button
    // starts in the right state. This relies on makeButtonPanel above having created the button.
    SelectionEvent.register(this);
    handleSelectionSpecifics(Torrerio.selectionModel());

    return panel;
  }

  protected Enumeration filterElements() {
    // Enumerates the live vector, not a copy.
    return _filters.elements();
  }
  
  void finishEditing() {
    if (_table != null) {
      // Commits any in-progress cell edit so its value reaches the filter.
      CellEditor editor = _table.getCellEditor();
      if (editor != null) {
        if (editor instanceof CellEditor) {
          editor.stopCellEditing();
        } else {
          _table.removeEditor();
        }
      }
    }
  }
  
  public Filter get(int n) {
    return (Filter)_filters.elementAt(n);
  }

  public Class getColumnClass(int columnIndex) {
    return _filterSchema.getProperty(columnIndex).getClazz();
  }

  public int getColumnCount() {
    return _filterSchema.numProperties();
  }

  public String getColumnName(int columnIndex) {
    return _filterSchema.getProperty(columnIndex).getName();
  }

  public FilterProperty getColumnProperty(int columnIndex) {
    return _filterSchema.getProperty(columnIndex);
  }

  abstract BooleanFilterProperty[] getFilterOptions();

  public int getRowCount() {
    return _filters.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    FilterProperty p = _filterSchema.getProperty(columnIndex);
    return get(rowIndex).getPropertyValue(p);
  }

  // from SelectionHandler
  public void handle(SelectionEvent event) {
    handleSelectionSpecifics(event.model());
  }

  void handleSelectionSpecifics(SelectionModel model) {
    // Enabled only for a non-empty selection whose type the subclass can turn into filters.
    _addEntryFromSelectionButton.setEnabled(!model.isEmpty() && canAddEntryFromType(model.type()));
  }
  
  // from SelectionHandler
  public boolean interestedIn(SelectionEvent event) {
    return true;
  }

  public abstract void interactiveAddEntryFromData(Data elem, AddFilterConfiguration configuration);

  public abstract void interactiveRemoveEntryFromData(Data elem);

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    FilterProperty cp = _filterSchema.getProperty(columnIndex);
    return _filterSchema.isEditable(cp);
  }

  public Filter lookup(Filter p) {
    // indexOf uses equals, which for AbstractFilter compares index property values. A different
    // object with the same index values therefore matches.
    int where = _filters.indexOf(p);
    if (where < 0) {
      return null;
    }
    return get(where);
  }

  public Filter lookupOrAdd(Filter p) {
    Filter result = lookup(p);
    if (result == null) {
      // No equal filter exists, so the argument itself is added and returned.
      add(p);
      return p;
    }
    return result;
  }

  public JComponent makeButtonPanel() {
    _addEntryButton = new JButton(ADD_FILTER_LABEL);
    _addEntryButton.setToolTipText(ADD_FILTER_TOOLTIP);
    _addEntryButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Adds a blank row only if no existing filter equals an empty one.
          lookupOrAdd(makeEmptyFilter());
        }
      }
    );
    _addEntryFromSelectionButton = new JButton(ADD_FILTER_FROM_SELECTION_LABEL);
    _addEntryFromSelectionButton.setToolTipText(ADD_FILTER_FROM_SELECTION_TOOLTIP);
    _addEntryFromSelectionButton.addActionListener(
      new ActionListener() {
        // The options are fetched once, when the button panel is built. The first option is the
        // preselected choice, so the array must not be empty.
        BooleanFilterProperty[] options =	FilterSet.this.getFilterOptions();
        public void actionPerformed(ActionEvent e) {
          Object answer = JOptionPane.showInputDialog(null, "What do you want to filter on?", "Choose what to filter on", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
          BooleanFilterProperty property = (BooleanFilterProperty) answer;
          // One entry is added for each selected item, all with the chosen property.
          Enumeration selectedData = Torrerio.selectionModel().elements();
          while (selectedData.hasMoreElements()) {
            addEntryFromData((Data) selectedData.nextElement(), property);
          }
        }
      }
    );
    _removeEntryButton = new JButton(REMOVE_FILTERS_LABEL);
    _removeEntryButton.setToolTipText(REMOVE_FILTERS_TOOLTIP);
    _removeEntryButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int[] rows = _table.getSelectedRows();
          // Filters are collected before any removal, because each removal shifts the row indexes
          // of later rows.
          Filter[] targets = new Filter[rows.length];
          for (int i = 0; i < rows.length; i++) {
            targets[i] = get(rows[i]);
          }
          for (int i = 0; i < rows.length; i++) {
            remove(targets[i]);
          }
        }
      }
    );
    JPanel panel = new JPanel();
    panel.add(_addEntryButton);
    panel.add(_addEntryFromSelectionButton);
    panel.add(_removeEntryButton);
    return panel;
  }

  protected abstract Filter makeEmptyFilter();

  /**
   * Only refreshes the table; the caller has already changed the filter.
   */
  public void merge(Filter filt, FilterProperty p) {
    fireTableDataChanged();
  }

  public int numFiltersWithProperty(BooleanFilterProperty property) {
    int count = 0;
    Enumeration filters = filterElements();
    while (filters.hasMoreElements()) {
      // Unboxes the value, so every filter must hold a non-null Boolean for this property.
      boolean propertyValue = (Boolean)((Filter)filters.nextElement()).getPropertyValue(property);
      if (propertyValue) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * remove() calls this and then postRemove(). removeElement drops the first filter equal to
   * entry.
   */
  void preRemove(Filter entry) {
    _filters.removeElement(entry);
  }
  
  void postRemove(Filter entry) {
    fireTableDataChanged();
  }
  
  protected void publish(Filter filt, EventSource publisher) {
	filt.publish(publisher);
  }

  public void publish(EventSource publisher) {
    // Finishes any pending table edit first, so the published filters include it.
    finishEditing();
    Enumeration filters = filterElements();
    while (filters.hasMoreElements()) {
      publish((Filter)filters.nextElement(), publisher);
    }
  }

  public void putPropertyValue(Filter filt, FilterProperty p, Object value) {
    filt.putPropertyValue(p, value);
    // Remove barren filters
    if (filt.isEmpty()) {
      remove(filt);
    }
    fireTableDataChanged();
  }

  public void remove(Filter entry) {
    preRemove(entry);
    postRemove(entry);
  }

  public void setButtonsEnabled(boolean enabled) {
    // Sets all three buttons and overrides the selection-based state of "Filter Selected" until
    // the next selection event.
    _addEntryButton.setEnabled(enabled);
    _addEntryFromSelectionButton.setEnabled(enabled);
    _removeEntryButton.setEnabled(enabled);
  }

  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    FilterProperty p = _filterSchema.getProperty(columnIndex);
    Filter row_filt = get(rowIndex);
    // Writes straight into the filter, then merge() refreshes the table.
    row_filt.putPropertyValue(p, value);
    merge(row_filt, p);
  }

  protected boolean specialToolTips(Filter f, FilterProperty p) {
    // By default no cell gets a special tooltip.
    return false;
  }

  protected String specialToolTipText(Filter f, FilterProperty p) {
    return null;
}

	static Class loadClass(String name) {
		try {
		    return Class.forName(name);
		} catch (ClassNotFoundException e) {		
		    // Turns a missing class into an unchecked error, so the lazy Class caches need no
		    // checked exception handling.
		    throw new NoClassDefFoundError(e.getMessage());
		}
	  }
}
