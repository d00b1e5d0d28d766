package com.ibm.rational.pd.leak.ui.views.adapter.internal;

import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.DefaultPage;

/**
 * The page the leak candidates view shows while it has no candidates to show: a message, which
 * during data collection is the status of the agent's leak status tracker. The page keeps the
 * message it shows and the agent that message is about.
 */
public class DataCollectionDefaultPage extends DefaultPage
{
  private String _message = ""; //$NON-NLS-1$

  private TRCAgentProxyImpl _agent = null;

  public void setMessage(String message)
  {
    _message = message != null ? message : ""; //$NON-NLS-1$
    super.setMessage(message);
  }

  /**
   * @return the message shown, "" if none was set
   */
  public String getMessage()
  {
    return _message;
  }

  public void setAgent(TRCAgentProxyImpl agent)
  {
    _agent = agent;
  }

  /**
   * @return the agent the message is about, null if none
   */
  public TRCAgentProxyImpl getAgent()
  {
    return _agent;
  }
}
