/*
 * Renders the call tree table's column headers with a raised bevel border and centered content.
 * The tree column's header shows an icon for the view's call direction, and every other header
 * shows short text from the CallTreeView with the long text as its tooltip. The same component is
 * reconfigured and returned for every header cell.
 */
package torrerio.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import torrerio.main.Torrerio;
import torrerio.tasks.CallTreeTransformation;
import torrerio.util.TreeTableModel;

public class CallTreeViewHeaderCellRenderer extends DefaultTableCellRenderer {

  public CallTreeViewHeaderCellRenderer(CallTreeView callTreeView) {
    super();
    _callTreeView = callTreeView;

    // get icon for callers/callees
    URL calls_gif = Torrerio.class.getResource("/calls.gif");
    // Icons are loaded once from resources at the classpath root, resolved through the Torrerio
    // class.
    _calleesIcon = new ImageIcon(calls_gif);
    URL calledBy_gif = Torrerio.class.getResource("/calledby.gif");
    _callersIcon = new ImageIcon(calledBy_gif);

    setLayout(new BorderLayout());
    // The empty border adds two pixels of padding below the bevel.
    setBorder(BorderFactory.createCompoundBorder (
        BorderFactory.createBevelBorder(BevelBorder.RAISED),
        BorderFactory.createEmptyBorder (0, 0, 2, 0)
    ));
    setHorizontalAlignment(CENTER);
    setVerticalAlignment(CENTER);
  }

  public Component getTableCellRendererComponent (JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // Row -1 marks a header cell; for any other row the component is returned as last configured.
    if (row == -1) {
      TableModel model = table.getModel();
      int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
      // The tree column shows only an icon: the callees icon for CALLEES, the callers icon for
      // any other direction.
      if (model.getColumnClass(modelIndex) == TreeTableModel.class) {
        setText("");
        if (_callTreeView.getDirection() == CallTreeTransformation.CALLEES) {
          setIcon(_calleesIcon);
          setToolTipText("callees");
        }
        else {
          setIcon(_callersIcon);
          setToolTipText("callers");
        }
      }
      else {
        // Header text is looked up by model index, so it stays with its column even after the
        // columns are reordered.
        String shortText = _callTreeView.getHeaderText(modelIndex, false);
        String longText = _callTreeView.getHeaderText(modelIndex, true);
        setText(shortText);
        setToolTipText(longText);
        setIcon(null);
      }
    }
    return this;
  }

  protected CallTreeView _callTreeView;
  protected ImageIcon _callersIcon;
  protected ImageIcon _calleesIcon;
}
