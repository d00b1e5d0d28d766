/*
 * Renders each call tree node as the name of its InvocationGroup, short or full by the view's
 * setting, with the full name as its tooltip. A color icon marks the group's discriminant: a slice
 * takes the workspace's color for it, while a message or a class is colored through
 * SpectrumColorMap from a string key.
 */
package torrerio.views;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import torrerio.data.Data;
import torrerio.data.DataTree;
import torrerio.data.DataTreeNode;
import torrerio.data.Slice;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.tree.InvocationGroup;
import torrerio.ui.ColorIcon;
import torrerio.util.SpectrumColorMap;

public class CallTreeViewTreeCellRenderer extends DefaultTreeCellRenderer {

  public CallTreeViewTreeCellRenderer(CallTreeView callTreeView) {
    super();
    _callTreeView = callTreeView;
    _format = new DecimalFormat("#0.0%");
  }

  public Component getTreeCellRendererComponent (JTree tree, Object value,
      boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    setOpaque(true);
    if (selected) {
      setForeground(Color.black);
      setBackground(Color.yellow);
    }
    else {
      setForeground(Color.black);
      setBackground(tree.getBackground());
    }

    // The tree must be backed by a DataTree whose nodes hold InvocationGroup data; any other model
    // fails these casts.
    DataTree model = (DataTree) tree.getModel();
    DataTreeNode node = (DataTreeNode) value;
    InvocationGroup invGroup = (InvocationGroup) node.getData();
    setText(_callTreeView.showShortNames() ? invGroup.name() : invGroup.fullname());
    setToolTipText(invGroup.fullname());

    // color coding

    Data data = invGroup.discriminant();
    Color color = null;
    if (data != null) {
      if (data instanceof Slice) {
        Slice slice = (Slice) data;
        color = _callTreeView.workspace().color(slice);
      }
      else if (data instanceof JMessage) {
        JMessage jmessage = (JMessage) data;
        // Messages are keyed on their implementor, so all messages of one implementor look up the
        // same color key.
        String colorKey = jmessage.implementor().toString();
        color = SpectrumColorMap.color(colorKey);
      }
      else if (data instanceof JClass) {
        JClass jclass = (JClass) data;
        String colorKey = jclass.toString();
        color = SpectrumColorMap.color(colorKey);
      }
    }
    if (color != null) {
      // The open icon is replaced too, so expanded nodes keep the color swatch.
      ColorIcon colorIcon = ColorIcon.createColorIcon(color, tree);
      setIcon(colorIcon);
      setOpenIcon(colorIcon);
    }
    else {
      // Without a discriminant color the node shows no icon at all.
      setIcon(null);
    }
    return this;
  }

  protected CallTreeView _callTreeView;
  protected boolean _showPercent;
  protected NumberFormat _format;
}
