/*
 * Wraps a PredicateListEditor for one Query of a given data type. initQuery rebuilds the panel
 * around a fresh predicate editor built from the query's predicate, and setState then pushes the
 * query's values into the widgets, which is why the constructor and setQuery call them in that
 * order. apply creates the query if there is none, lets the predicate editor write into it and
 * validates it. It then reports whether the query differs from a copy taken before editing.
 */
package torrerio.mapping;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import torrerio.data.DataAdapter;
import torrerio.data.PredicateList;
import torrerio.data.Query;

/*
 * Panel for editing a selection query
 *
 * @see Query
 */
public class QueryEditor extends JPanel {

  Query _query;
  DataAdapter _type;
  PredicateListEditor _predicateListEditor;
  JTextField _variableTextField;

  public QueryEditor(DataAdapter type, Query query) {
    _query = query;
    _type = type;
    initQuery();
    setState();
  }

  /** 
   * Applies edits defined by this query editor to <code>_query</code>.
   *
   * @return true if query has been modified
   * @throws QuerySpecificationException on inconsistent query editor settings
   */
  public boolean apply() throws QuerySpecificationException {
    // A newly created query always counts as modified; an existing one counts only if it no longer
    // equals its copy from before the edit.
    boolean isModified = true;
    Query oldQuery = null;
    if(_query == null) {
      _query = new Query(_type);
    } else {
      // The copy is taken before editing because the predicate editor changes _query in place.
      oldQuery = _query.copy();
    }
    _predicateListEditor.apply(_query);
    _query.validate();

    if(oldQuery != null) {
      if(_query.equals(oldQuery)) {
        isModified = false;
      }
    }
    return isModified;
  }

  public void clear() {
    _predicateListEditor.clear();
  }

  /*
   * Initialize the editor panel
   */
  public void initQuery() {
    removeAll();
    setLayout(new BorderLayout());
    if (_query == null || _query.predicate() == null) {
      _predicateListEditor = new PredicateListEditor(_type, null);
    } else {
      // Casts the query's predicate to PredicateList.
      _predicateListEditor =
          new PredicateListEditor(_type, (PredicateList) _query.predicate());
    }
    add(_predicateListEditor, BorderLayout.NORTH);

    add(new JPanel(new BorderLayout()), BorderLayout.SOUTH);

    JPanel thisRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    thisRow.add(new JLabel("Alias"));
    _variableTextField = new JTextField(4);
    thisRow.add(_variableTextField);

    revalidate();
  }

  public Query query() {
    return _query;
  }

  public void setQuery(Query query) {
    _query = query;
    initQuery();
    setState();
  }

  /*
   * Resets the user interface state according to the query
   */
  public void setState() {
    if (_query != null) {
      // Query variable
      if (_query.variable() != null) {
        // The alias field is set only when the query has a variable; otherwise it keeps its
        // current text.
        _variableTextField.setText(_query.variable().name());
      }
      _predicateListEditor.setState();
    }
  }

  public String toString() {
    // The editor displays as its data type's plural name.
    return _type.pluralName();
  }

  public DataAdapter type() {
    return _type;
  }
}
