package torrerio.util;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * This filters TableModel and passes all information through to the
 * model listeners. Subclasses of TableMap can override:
 *
 *     Class getColumnClass(int column)
 *     int getColumnCount()
 *     String getColumnName(int column)
 *     int getRowCount()
 *     Object getValueAt(int row, int column)
 *     boolean isCellEditable(int row, int column)
 *     void setValueAt(Object value, int row, int column)
 */
public class TableMap extends AbstractTableModel implements TableModelListener {
	/**
	 * Null until setModel is called. Only the row and column counts tolerate that; the other
	 * methods need a model.
	 */
	protected TableModel	model;

	public Class getColumnClass(int column) {
    return model.getColumnClass(column);
	}

	public int getColumnCount() {
		return ((model == null) ? 0 : model.getColumnCount());
	}

	public String getColumnName(int column) {
    return model.getColumnName(column);
	}

	public TableModel getModel() {
		return model;
	}

	public int getRowCount() {
		return ((model == null) ? 0 : model.getRowCount());
	}

	public Object getValueAt(int row, int column) {
    return model.getValueAt(row, column);
	}

	public boolean isCellEditable(int row, int column) {
    return model.isCellEditable(row, column);
	}

  public void setModel(TableModel newModel) {
		this.model = newModel;
		// Registering here makes changes in the wrapped model reach this map's listeners through
		// tableChanged.
		newModel.addTableModelListener(this);
  }

	public void setValueAt(Object aValue, int row, int column) {
    model.setValueAt(aValue, row, column);
  }
  
	// Implementation of the TableModelListener interface.

	// By default forwards all events to all the listeners.
	public void tableChanged(TableModelEvent e) {
		// Events pass on unchanged, so their row and column indexes refer to the wrapped model.
		fireTableChanged(e);
	}
}
