package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The contents of a leak candidates page: an information panel over a table of the leak
 * candidates of the page's object, one row for each top-level region the last leak analysis of
 * its process found (see LeakTraceUtil.getAllLeakCandidates), by falling rank. Clicking a column
 * header sorts by that column, clicking it again reverses the order; a double click shows the
 * object references of the row.
 */
public class LeakCandidates
{
  /**
   * A column of the table: the key of its header in Messages, its width and alignment.
   */
  public static class ColumnData
  {
    private final String _headerKey;
    private final int _width;
    private final int _alignment;

    public ColumnData(String headerKey, int width, int alignment)
    {
      _headerKey = headerKey;
      _width = width;
      _alignment = alignment;
    }

    public String getHeaderKey()
    {
      return _headerKey;
    }

    public int getWidth()
    {
      return _width;
    }

    public int getAlignment()
    {
      return _alignment;
    }
  }

  // Column indexes, in the order of getColumnDataList.
  private static final int COL_RANK        = 0;
  private static final int COL_TYPE        = 1;
  private static final int COL_OWNER_CHAIN = 2;
  private static final int COL_UNITS       = 3;
  private static final int COL_UNIT_GROWTH = 4;
  private static final int COL_OBJECTS     = 5;
  private static final int COL_BYTES       = 6;
  private static final int COL_BYTE_GROWTH = 7;

  private final LeakCandidatesPage _page;

  private final Composite _control;

  private final LeakInfoPanel _infoPanel;

  private final TableViewer _tableViewer;

  private final Table _table;

  private final LeakCandidatesSorter _sorter = new LeakCandidatesSorter();

  /**
   * Makes the panel and the table in the parent, with their columns and the candidates of the
   * page's object.
   */
  public LeakCandidates(Composite parent, LeakCandidatesPage page)
  {
    _page = page;

    _control = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    _control.setLayout(layout);

    _infoPanel = new LeakInfoPanel(_control, this);
    _infoPanel.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    _table = new Table(_control, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    _table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    _table.setHeaderVisible(true);
    _table.setLinesVisible(true);

    _tableViewer = new TableViewer(_table);
    _tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    _tableViewer.setLabelProvider(new LeakCandidatesLabelProvider());
    _tableViewer.setComparator(_sorter);

    _tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        LeakCandidates.this.selectionChanged();
      }
    });

    _tableViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      public void doubleClick(DoubleClickEvent event)
      {
        Action action = _page.openObjReference();

        if (action != null && action.isEnabled())
          action.run();
      }
    });

    updateUI(getColumnDataList());
  }

  public Control getControl()
  {
    return _control;
  }

  public Table getTable()
  {
    return _table;
  }

  public TableViewer getTableViewer()
  {
    return _tableViewer;
  }

  public LeakInfoPanel getInfoControl()
  {
    return _infoPanel;
  }

  /**
   * @return the columns of the table, a new list of ColumnData each time
   */
  public ArrayList getColumnDataList()
  {
    ArrayList list = new ArrayList();

    list.add(new ColumnData("LeakCandidates.STR_COL_RANK", 80, SWT.RIGHT));                //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_TYPE", 200, SWT.LEFT));                //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_OWNER_CHAIN", 300, SWT.LEFT));         //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_UNITS", 90, SWT.RIGHT));               //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_UNIT_GROWTH", 90, SWT.RIGHT));         //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_OBJECTS", 90, SWT.RIGHT));             //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_BYTES", 100, SWT.RIGHT));              //$NON-NLS-1$
    list.add(new ColumnData("LeakCandidates.STR_COL_BYTE_GROWTH", 100, SWT.RIGHT));        //$NON-NLS-1$

    return list;
  }

  /**
   * Makes the table's columns from the list of ColumnData, if it has other columns or the page
   * asks for new ones, names them, and reads the candidates again.
   */
  public void updateUI(ArrayList columnDataList)
  {
    if (_table.isDisposed())
      return;

    TableColumn[] columns = _table.getColumns();

    if (columns.length != columnDataList.size() || _page.isResetColumns())
    {
      for (int i = 0; i < columns.length; i++)
        columns[i].dispose();

      for (int i = 0; i < columnDataList.size(); i++)
      {
        ColumnData data = (ColumnData)columnDataList.get(i);
        final int index = i;

        TableColumn column = new TableColumn(_table, data.getAlignment());
        column.setWidth(data.getWidth());
        column.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
          {
            _sorter.setColumn(index);
            _tableViewer.refresh();
          }
        });
      }
      columns = _table.getColumns();
    }

    for (int i = 0; i < columns.length; i++)
      columns[i].setText(Messages.getString(((ColumnData)columnDataList.get(i)).getHeaderKey()));

    _page.setResetColumns(false);

    refresh();
  }

  /**
   * Reads the candidates of the page's object and the heap dumps they were found in again.
   */
  public void refresh()
  {
    if (_table.isDisposed())
      return;

    Object selected = getCurrentSelection();

    _tableViewer.setInput(getLeakCandidates());

    if (selected != null)
      _tableViewer.setSelection(new StructuredSelection(selected), true);

    _infoPanel.refresh();

    selectionChanged();
  }

  /**
   * The selection of the table changed: the actions that depend on it are updated.
   */
  public void selectionChanged()
  {
    LeakCandidatesViewer viewer = _page.getViewer();

    if (viewer != null)
      viewer.updateObjectReferencesAction();
  }

  /**
   * The page got the focus: the selected row is scrolled into view and the actions are updated.
   */
  public void showNewSelection()
  {
    if (_table.isDisposed())
      return;

    _table.showSelection();
    selectionChanged();
  }

  /**
   * @return the region of the selected row, null if none is selected
   */
  public Object getCurrentSelection()
  {
    if (_table.isDisposed())
      return null;

    IStructuredSelection selection = (IStructuredSelection)_tableViewer.getSelection();

    return selection.isEmpty() ? null : selection.getFirstElement();
  }

  /**
   * Fills the context menu of the table with the view's actions.
   */
  public void menuAboutToShow(IMenuManager menu)
  {
    LeakCandidatesViewer viewer = _page.getViewer();

    if (viewer == null)
      return;

    viewer.updateObjectReferencesAction();

    if (viewer.getObjectReferencesAction() != null)
      menu.add(viewer.getObjectReferencesAction());
    menu.add(new Separator());
    if (viewer.getAnalyzeAction() != null)
      menu.add(viewer.getAnalyzeAction());
    if (viewer.getCaptureAction() != null)
      menu.add(viewer.getCaptureAction());
  }

  public void dispose()
  {
    _infoPanel.dispose();

    if (!_control.isDisposed())
      _control.dispose();
  }

  /**
   * @return the agent of the page's object, null if it has none
   */
  TRCAgentProxyImpl getAgent()
  {
    EObject object = _page.getMOFObject();

    return object == null ? null : LeakCandidatesPage.findAgentObject(object);
  }

  /**
   * @return the leak candidates of the page's object, none if it has no agent
   */
  private Object[] getLeakCandidates()
  {
    TRCAgentProxyImpl agent = getAgent();

    if (agent == null || agent.getProcessProxy() == null)
      return new Object[0];

    return LeakTraceUtil.getAllLeakCandidates(agent).clone();
  }

  /**
   * @return the texts of the rows shown, in their order, each an array with one text for each
   *         column
   */
  String[][] getRowTexts()
  {
    int rows = _table.getItemCount();
    int columns = _table.getColumnCount();
    String[][] texts = new String[rows][columns];

    for (int i = 0; i < rows; i++)
      for (int j = 0; j < columns; j++)
        texts[i][j] = _table.getItem(i).getText(j);

    return texts;
  }

  /**
   * @return the headers of the columns
   */
  String[] getColumnHeaders()
  {
    TableColumn[] columns = _table.getColumns();
    String[] headers = new String[columns.length];

    for (int i = 0; i < columns.length; i++)
      headers[i] = columns[i].getText();

    return headers;
  }

  /**
   * @return the value of the region in the column: a Double, Long or String; null for anything
   *         but a region
   */
  static Object getValue(Object region, int column)
  {
    if (region instanceof TRCLeakGroupRegion)
    {
      TRCLeakGroupRegion group = (TRCLeakGroupRegion)region;

      switch (column)
      {
        case COL_RANK:        return Double.valueOf(group.getOfflineRank());
        case COL_TYPE:        return group.getUnitType();
        case COL_OWNER_CHAIN: return group.getOwnerChain();
        case COL_UNITS:       return Long.valueOf(group.getUnits());
        case COL_UNIT_GROWTH: return Long.valueOf(group.getUnitGrowth());
        case COL_OBJECTS:     return Long.valueOf(group.getObjects());
        case COL_BYTES:       return Long.valueOf(group.getBytes());
        case COL_BYTE_GROWTH: return Long.valueOf(group.getByteGrowth());
      }
    }
    else if (region instanceof TRCLeakLeafRegion)
    {
      TRCLeakLeafRegion leaf = (TRCLeakLeafRegion)region;

      switch (column)
      {
        case COL_RANK:        return Double.valueOf(leaf.getOfflineRank());
        case COL_TYPE:        return leaf.getUnitType();
        case COL_OWNER_CHAIN: return leaf.getOwnerChain();
        case COL_UNITS:       return Long.valueOf(leaf.getUnits());
        case COL_UNIT_GROWTH: return Long.valueOf(leaf.getUnitGrowth());
        case COL_OBJECTS:     return Long.valueOf(leaf.getObjects());
        case COL_BYTES:       return Long.valueOf(leaf.getBytes());
        case COL_BYTE_GROWTH: return Long.valueOf(leaf.getByteGrowth());
      }
    }
    return null;
  }

  /**
   * The texts of a row: the rank as a percentage, numbers with grouping, a missing text as "".
   */
  private static class LeakCandidatesLabelProvider extends LabelProvider implements ITableLabelProvider
  {
    private final NumberFormat _percent = NumberFormat.getPercentInstance();
    private final NumberFormat _number = NumberFormat.getIntegerInstance();

    public Image getColumnImage(Object element, int columnIndex)
    {
      return null;
    }

    public String getColumnText(Object element, int columnIndex)
    {
      Object value = getValue(element, columnIndex);

      if (value instanceof Double)
        return _percent.format(((Double)value).doubleValue());
      if (value instanceof Long)
        return _number.format(((Long)value).longValue());
      return value == null ? "" : value.toString(); //$NON-NLS-1$
    }
  }

  /**
   * Keeps the analysis' order (falling rank, groups first) until a column is chosen; then sorts
   * by that column, numbers from the largest, texts alphabetically; choosing it again reverses
   * the order.
   */
  private static class LeakCandidatesSorter extends ViewerComparator
  {
    private int _column = -1;
    private boolean _reverse = false;

    void setColumn(int column)
    {
      _reverse = column == _column ? !_reverse : false;
      _column = column;
    }

    public int compare(Viewer viewer, Object e1, Object e2)
    {
      if (_column < 0)
        return 0;

      Object v1 = getValue(e1, _column);
      Object v2 = getValue(e2, _column);
      int result;

      if (v1 instanceof Number && v2 instanceof Number)
        result = Double.compare(((Number)v2).doubleValue(), ((Number)v1).doubleValue());
      else
        result = String.valueOf(v1 == null ? "" : v1).compareToIgnoreCase(String.valueOf(v2 == null ? "" : v2)); //$NON-NLS-1$ //$NON-NLS-2$

      return _reverse ? -result : result;
    }
  }
}
