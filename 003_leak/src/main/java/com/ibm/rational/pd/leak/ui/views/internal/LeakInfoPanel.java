package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;
import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * The panel over the leak candidates table. It shows the status the leak status tracker gives it
 * and, until it is given one, the heap dumps the candidates were found in and the threshold
 * used (or, without candidates, the tracker's status). It also exports the table, with those heap dumps, to an HTML file.
 */
public class LeakInfoPanel
{
  private final LeakCandidates _candidates;

  private final Text _text;

  public LeakInfoPanel(Composite parent, LeakCandidates candidates)
  {
    _candidates = candidates;
    _text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
  }

  public Control getControl()
  {
    return _text;
  }

  /**
   * Shows the status text in place of what the panel showed.
   */
  public void displayStatusText(String statusText)
  {
    if (_text.isDisposed())
      return;

    _text.setText(statusText != null ? statusText : LeakbotConstants.EMPTY_STRING);
    _text.getParent().layout(true);
  }

  /**
   * Shows the heap dumps of the candidates again; without candidates, the status of the agent's
   * leak status tracker, if it has one.
   */
  public void refresh()
  {
    String text = getHeapDumpStrings();

    if (text.length() == 0)
    {
      TRCAgentProxyImpl agent = _candidates.getAgent();
      LeakStatusTracker tracker = agent == null ? null : LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);

      if (tracker != null)
        text = tracker.getStatusText(tracker.get_type(), tracker.get_phase());
    }
    displayStatusText(text);
  }

  /**
   * @return one line for each heap dump of the last leak analysis of the shown object's process,
   *         and a line with its threshold; "" if there was no analysis
   */
  public String getHeapDumpStrings()
  {
    TRCLeakCandidateRun run = getLeakCandidateRun(_candidates.getAgent());

    if (run == null || run.getHeapDump1() == null || run.getHeapDump2() == null)
      return LeakbotConstants.EMPTY_STRING;

    return new StringBuffer()
      .append(Messages.getString("LeakInfoPanel.STR_HEAP_DUMP1", heapDumpString(run.getHeapDump1()))) //$NON-NLS-1$
      .append(LeakbotConstants.NEWLINE_STRING)
      .append(Messages.getString("LeakInfoPanel.STR_HEAP_DUMP2", heapDumpString(run.getHeapDump2()))) //$NON-NLS-1$
      .append(LeakbotConstants.NEWLINE_STRING)
      .append(Messages.getString("LeakInfoPanel.STR_THRESHOLD", String.valueOf((int)Math.round(run.getThreshold() * 100.0)))) //$NON-NLS-1$
      .toString();
  }

  /**
   * Asks for an HTML file and writes the heap dumps and the table, as shown, into it.
   */
  public void exportColumns()
  {
    if (_text.isDisposed())
      return;

    FileDialog dialog = new FileDialog(_text.getShell(), SWT.SAVE);
    dialog.setText(Messages.getString("LeakInfoPanel.STR_EXPORT_DIALOG_TITLE")); //$NON-NLS-1$
    dialog.setFilterExtensions(new String[] {"*.html", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
    dialog.setOverwrite(true);

    String fileName = dialog.open();

    if (fileName == null)
      return;

    try
    {
      writeHtml(fileName);
    }
    catch (IOException e)
    {
      MessageBox box = new MessageBox(_text.getShell(), SWT.ICON_ERROR | SWT.OK);
      box.setText(Messages.getString("LeakInfoPanel.STR_EXPORT_DIALOG_TITLE")); //$NON-NLS-1$
      box.setMessage(Messages.getString("LeakInfoPanel.STR_EXPORT_ERROR", fileName)); //$NON-NLS-1$
      box.open();
    }
  }

  public void dispose()
  {
    if (!_text.isDisposed())
      _text.dispose();
  }

  /**
   * Writes the page: a title, the heap dump lines as paragraphs, then the table, in the font of
   * the table.
   */
  void writeHtml(String fileName) throws IOException
  {
    FontData[] fonts = _candidates.getTable().getFont().getFontData();
    String font = fonts.length > 0 ? fonts[0].getName() : "Arial"; //$NON-NLS-1$
    int size = fonts.length > 0 ? fonts[0].getHeight() : 10;
    String title = Messages.getString("LeakCandidatesViewer.STR_LEAK_CANDIDATES_TITLE"); //$NON-NLS-1$

    PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")); //$NON-NLS-1$
    try
    {
      out.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"); //$NON-NLS-1$
      out.println("<title>" + escape(title) + "</title>"); //$NON-NLS-1$ //$NON-NLS-2$
      out.println("<style type=\"text/css\">"); //$NON-NLS-1$
      out.println(LeakbotConstants.HTML_CMDS_0 + font + LeakbotConstants.HTML_CMDS_1 + size + "pt" + LeakbotConstants.HTML_END_BRACKET); //$NON-NLS-1$
      out.println(LeakbotConstants.HTML_CMDS_2 + font + LeakbotConstants.HTML_CMDS_3);
      out.println("</style></head><body>"); //$NON-NLS-1$
      out.println("<h3>" + escape(title) + "</h3>"); //$NON-NLS-1$ //$NON-NLS-2$

      String heapDumps = getHeapDumpStrings();
      if (heapDumps.length() > 0)
      {
        String[] lines = heapDumps.split(LeakbotConstants.NEWLINE_STRING);
        for (int i = 0; i < lines.length; i++)
          out.println("<p>" + escape(lines[i]) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      out.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">"); //$NON-NLS-1$
      String[] headers = _candidates.getColumnHeaders();
      out.print("<tr>"); //$NON-NLS-1$
      for (int i = 0; i < headers.length; i++)
        out.print("<th>" + escape(headers[i]) + "</th>"); //$NON-NLS-1$ //$NON-NLS-2$
      out.println("</tr>"); //$NON-NLS-1$

      String[][] rows = _candidates.getRowTexts();
      for (int i = 0; i < rows.length; i++)
      {
        out.print("<tr>"); //$NON-NLS-1$
        for (int j = 0; j < rows[i].length; j++)
          out.print("<td>" + escape(rows[i][j]) + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("</tr>"); //$NON-NLS-1$
      }
      out.println("</table></body></html>"); //$NON-NLS-1$
    }
    finally
    {
      out.close();
    }
    if (out.checkError())
      throw new IOException(fileName);
  }

  private static String escape(String text)
  {
    StringBuffer s = new StringBuffer();

    for (int i = 0; text != null && i < text.length(); i++)
    {
      char c = text.charAt(i);

      switch (c)
      {
        case '&': s.append("&amp;"); break;   //$NON-NLS-1$
        case '<': s.append("&lt;"); break;    //$NON-NLS-1$
        case '>': s.append("&gt;"); break;    //$NON-NLS-1$
        case '"': s.append("&quot;"); break;  //$NON-NLS-1$
        default: s.append(c);
      }
    }
    return s.toString();
  }

  private static String heapDumpString(LeakHeapDump heapDump)
  {
    return LeakTraceUtil.makeHDString(heapDump);
  }

  /**
   * @return the first run of the leak candidates agent beside the agent, null if none
   */
  private static TRCLeakCandidateRun getLeakCandidateRun(TRCAgentProxyImpl agent)
  {
    if (agent == null || agent.getProcessProxy() == null)
      return null;

    TRCAgentProxy candidatesAgent = LeakTraceUtil.getLeakCandidateAgent(agent);

    if (candidatesAgent == null || candidatesAgent.getAgent() == null)
      return null;

    AbstractTRCProcess process = candidatesAgent.getAgent().getProcess();

    if (!(process instanceof TRCLeakCandidateProcess) || ((TRCLeakCandidateProcess)process).getRun().isEmpty())
      return null;

    return (TRCLeakCandidateRun)((TRCLeakCandidateProcess)process).getRun().get(0);
  }
}
