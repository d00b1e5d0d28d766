/*
 * Edits a PredicateList as a vertical stack of rows: a "not" check box and an ExpressionEditor,
 * with an operator combo box below them. Three parallel Vectors share one index per predicate.
 * initPredicates resizes all three and rebuilds the panel, creating widgets only for empty slots
 * and reusing the rest. Choosing AND or OR in the last combo adds a row, while choosing the null
 * operator cuts the rows after it. apply writes the rows into the predicate list and drops any
 * surplus predicates; setState copies the list back into the widgets.
 */
package torrerio.mapping;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import torrerio.data.DataAdapter;
import torrerio.data.Expression;
import torrerio.data.Operator;
import torrerio.data.PredicateList;
import torrerio.data.Query;

/*
 * Panel for editing a predicate list
 *
 * @see PredicateList
 */
public class PredicateListEditor extends JPanel implements ActionListener {

  PredicateList _predicateList;
  DataAdapter _type;
  /**
   * Parallel vectors: index i holds row i's expression editor, negation box and operator combo.
   */
  Vector _editors;
  Vector _negations;
  Vector _operators;

  public PredicateListEditor(DataAdapter type, PredicateList predicateList) {
    _predicateList = predicateList;
    _type = type;
    // A null or empty list still gets one blank row.
    int numEditors =
        (_predicateList != null && _predicateList.size() != 0)
          ? _predicateList.size()
        : 1;
    // The widgets start blank; setState copies the list's predicates into them.
    initPredicates(numEditors);
  }

  /** 
   * Performs necessary reconfiguration of the panel depending upon user's
   * actions.
   */
  public void actionPerformed(ActionEvent ev) {
    Object object = ev.getSource();
    int pos;
    // Check box events also reach this listener, but they match no operator combo and are ignored.
    if((pos = _operators.indexOf(object)) != -1) {
      Operator operator =
        (Operator) ((JComboBox)_operators.elementAt(pos)).getSelectedItem();
      if (operator == Operator.AND || operator == Operator.OR) {
        // Only extend the predicate list when the last operator is set
        if (pos == _operators.size() - 1) {
          // pos + 2 keeps rows 0..pos and adds one row after it. For example, setting AND in row 1
          // of 2 rows grows the editor to 3 rows.
          initPredicates(pos + 2);
        }
      } else if(operator == Operator.NULLOPERATOR) {
        // Shrinks to pos + 1 rows. Vector.setSize discards the widgets beyond that point, so their
        // contents are lost.
        initPredicates(pos + 1);
      }
    }
  }

  /** 
   * Applies edits defined by this predicate list editor to the indicated 
   * Query.
   *
   * @throws QuerySpecificationException if the indicated <code>Query</code>
   *   is incompatible with the predicate represented by this editor
   */
  public void apply(Query query)
      throws QuerySpecificationException {
    if(_predicateList == null) {
      // The list is created and attached to the query only on the first apply; later applies
      // update the same object.
      _predicateList = new PredicateList(_type, query);
      query.setPredicate(_predicateList);
    }
    for (int i = 0; i < _editors.size(); i++) {
      ((ExpressionEditor)_editors.elementAt(i)).apply(query);
      Expression expr = ((ExpressionEditor)_editors.elementAt(i)).expression();
      // The last row's operator is passed as null, because no predicate follows it.
      Operator operator =
        i < _editors.size() - 1
          ? (Operator) ((JComboBox)_operators.elementAt(i)).getSelectedItem()
          : null;
      boolean flag = ((JCheckBox)_negations.elementAt(i)).isSelected();
      // A lone row whose attribute is NULL_ATTRIBUTE is not written into an empty list, so an
      // untouched editor leaves the list empty. Every other row updates index i.
      if(_editors.size() != 1
          || expr.attribute() != Expression.NULL_ATTRIBUTE
          || _predicateList.size() != 0) {
        _predicateList.update(i, expr, flag, operator);
      }
    }
    // Remove extra predicates
    for (int i = _predicateList.size() - 1; i >= _editors.size(); i--) {
      _predicateList.remove(i);
    }
  }

  public void clear() {
    // Nulling the vectors makes initPredicates create fresh widgets for the single row instead of
    // reusing the old ones.
    _editors = null;
    _operators = null;
    _negations = null;
    initPredicates(1);
  }

  protected void initPredicate(int index) {
    // Only empty slots get new widgets, so rows kept across a resize keep their current values.
    if (_editors.elementAt(index) == null) {
      JComboBox op = new JComboBox();
      op.addItem(Operator.NULLOPERATOR);
      op.addItem(Operator.AND);
      op.addItem(Operator.OR);
      _operators.setElementAt(op, index);
      op.addActionListener(this);
      JCheckBox not = new JCheckBox("not");
      _negations.setElementAt(not, index);
      not.addActionListener(this);
      ExpressionEditor expression = new ExpressionEditor(_type, null);
      _editors.setElementAt(expression, index);
    } 
  }

  public void initPredicates(int size) {
    // Each row panel is rebuilt from scratch; only the widgets held in the vectors carry over.
    removeAll();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    if (_editors == null) {
      _editors = new Vector();
    }
    if (_negations == null) {
      _negations = new Vector();
    }
    if (_operators == null) {
      _operators = new Vector();
    }
    _editors.setSize(size);
    _negations.setSize(size);
    _operators.setSize(size);
    for (int i = 0; i < size; i++) {
      initPredicate(i);
      JPanel thisRow = new JPanel();
      thisRow.setLayout(new FlowLayout(FlowLayout.LEFT));
      thisRow.add((JComponent) _negations.elementAt(i));
      thisRow.add((JComponent) _editors.elementAt(i));
      thisRow.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      add(thisRow);
      JPanel lowerRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
      lowerRow.add((JComponent) _operators.elementAt(i));
      lowerRow.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      add(lowerRow);
    }
    revalidate();
  }

  public PredicateList predicateList() {
    return _predicateList;
  }

  /*
   * Resets the user interface state according to the predicate list
   */
  public void setState() {
    // Expects the vectors to hold at least _predicateList.size() entries, as sized by the
    // constructor from the same list.
    if (_predicateList != null) {
      for (int i = 0; i < _predicateList.size(); i++) {
        ((JCheckBox) _negations.elementAt(i)).setSelected(
          _predicateList.negation(i));
        // The last predicate has no following operator, so its combo is left unchanged.
        if (i < _predicateList.size() - 1) {
          ((JComboBox) _operators.elementAt(i)).setSelectedItem(
            _predicateList.operator(i));
        }
        Expression expression = (Expression) _predicateList.predicate(i);
        if (expression != null) {
          ExpressionEditor editorPanel =
            (ExpressionEditor) _editors.elementAt(i);
          // Swaps in the expression only when it is a different object, then refreshes the
          // editor's widgets either way.
          if (editorPanel.expression() != expression) {
            editorPanel.setExpression(expression);
          }
          ((ExpressionEditor)_editors.elementAt(i)).setState();
        }
      }
    }
  }
}
