/*
 * Reports whether an invocation changed any fields by fetching the TreeModel component and
 * comparing the field values it records at entry and at exit.
 */
package torrerio.values;

import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tree.Invocation;

public class ValueAnalyzer {

  static boolean invocationModifiesFields(Invocation inv) {
    TupleValue tupleValueAtEnter;
    TupleValue tupleValueAtLeave;
    TreeModel treeModel = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
    tupleValueAtEnter = treeModel.fieldValuesAtEnter(inv);
    tupleValueAtLeave = treeModel.fieldValuesAtExit(inv);
    // A missing snapshot at either end counts as unmodified.
    if (tupleValueAtEnter != null && tupleValueAtLeave != null) {
      return !tupleValueAtEnter.equals (tupleValueAtLeave);
    }
    return false;
  }
}
