/*
 * Renders call tree table cells into one shared JLabel. The view decides per model column whether
 * a value is a share shown as a percent; other numbers go through a locale number format, and
 * anything else through toString. Numbers are right-aligned, and selected rows get a yellow
 * background.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import torrerio.util.TreeTableModelAdapter;

public class CallTreeViewTableCellRenderer implements TableCellRenderer {

  public CallTreeViewTableCellRenderer(CallTreeView callTreeView) {
    _callTreeView = callTreeView;
    _label = new JLabel();
    _label.setBorder(null);
  }

  public Component getTableCellRendererComponent (JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    TreeTableModelAdapter model = (TreeTableModelAdapter) table.getModel();
    int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
    boolean showPercent = _callTreeView.showPercentOfTotal(modelIndex);

    // format value

    String text = "";
    if (value == null) {
      _label.setText("");
      _label.setIcon(null);
    }
    else if (showPercent) {
      double d = ((Double)value).doubleValue();
      if (d == 0.0) {
        text = _percentFormat_noFractions.format(0);
      }
      else if (d < 0.01) {
        text = "<" + _percentFormat_noFractions.format(0.01);
      }
      else {
        text = _percentFormat_withFractions.format(d);
      }
    }
    else if (value instanceof Long) {
      text = _numberFormat.format(((Number) value).longValue());
    }
    else if (value instanceof Double) {
      text = _numberFormat.format(((Number) value).doubleValue());
    }
    else if (value instanceof Float) {
      text = _numberFormat.format(((Number) value).doubleValue());
    }
    else {
      text = value.toString ();
    }

    // right justify numeric values

    if (value instanceof Number) {
      // Only the runtime type decides alignment, so a percent Double is right-aligned too.
      _label.setHorizontalAlignment(JLabel.RIGHT);
    }
    else {
      _label.setHorizontalAlignment(JLabel.LEADING);
    }

    // set text and tooltip

    _label.setIcon(null);
    // Text and tooltip are the same, so a cell too narrow for its value can still be read on
    // hover.
    _label.setText(text);
    _label.setToolTipText(text);
    _label.setOpaque(true);
    _label.setBackground(isSelected ? Color.yellow : Color.white);
    _label.setForeground(Color.black);
    return _label;
  }

  final CallTreeView _callTreeView;
  final JLabel _label;
  static final NumberFormat _numberFormat;
  static final NumberFormat _percentFormat_withFractions;
  static final NumberFormat _percentFormat_noFractions;

  static {
    _percentFormat_withFractions = NumberFormat.getPercentInstance();
    _percentFormat_withFractions.setMaximumFractionDigits(1);
    _percentFormat_withFractions.setMinimumFractionDigits(1);
    _percentFormat_noFractions = NumberFormat.getPercentInstance();
    _percentFormat_noFractions.setMaximumFractionDigits(0);
    _percentFormat_noFractions.setMinimumFractionDigits(0);
    // Up to four fraction digits with none forced: 3.14159 shows as "3.1416", and the Long 1234567
    // as "1,234,567" in an English locale.
    _numberFormat = NumberFormat.getNumberInstance();
    _numberFormat.setMinimumFractionDigits(0);
    _numberFormat.setMaximumFractionDigits(4);
  }
}
