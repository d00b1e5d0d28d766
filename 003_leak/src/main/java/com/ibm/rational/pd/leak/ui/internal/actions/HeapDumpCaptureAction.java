/*
 * Offers a menu action that captures heap dumps for whatever heap dump navigator items are
 * selected. A setObject call first stores the items' data in _list. isEnabledFor then allows the
 * action only when every entry is a heap dump of one agent and the wrapped
 * LeakCaptureHeapDumpAction agrees for that agent's proxy. run passes the same list to the wrapped
 * action's doAction. If setObject has never been called, _list stays null, so the action is
 * disabled and run does nothing.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import java.util.ArrayList;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Leakbot's action to capture a heapdump for the selected heap dumps.
 */
public class HeapDumpCaptureAction extends Action
{
    /**
     * Always returns the localized string from Messages, whatever text a constructor passed to the
     * superclass.
     */
    public String getText()
    {

        return Messages.getString("LeakCandidatesBaseView.STR_CAPTURE_HEAPDUMP_ACTION"); //$NON-NLS-1$
    }

    public ImageDescriptor getImageDescriptor()
    {

        return super.getImageDescriptor();
    }

    LeakCaptureHeapDumpAction _captureAction;
    TRCProcess _proc = null;
    ArrayList  _list;

    /**
     * Every constructor creates its own wrapped capture action, sets the lcl16 capthdump_menu.gif
     * images and assigns the plug-in-prefixed help id. LeakbotUIPlugin.setHelp skips the help id
     * when no workbench is running.
     */
    public HeapDumpCaptureAction()
    {
        _captureAction = new LeakCaptureHeapDumpAction();
        LBPluginImages.setImageDescriptors(this, "lcl16", "capthdump_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        LeakbotUIPlugin.setHelp(this, LeakbotUIPlugin.makeHelpString("pd_lb_mnu_capture_heap_dump")); //$NON-NLS-1$
    }

    public HeapDumpCaptureAction(String text)
    {
        super(text);
        _captureAction = new LeakCaptureHeapDumpAction();
        LBPluginImages.setImageDescriptors(this, "lcl16", "capthdump_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        LeakbotUIPlugin.setHelp(this, LeakbotUIPlugin.makeHelpString("pd_lb_mnu_capture_heap_dump")); //$NON-NLS-1$
    }

    public HeapDumpCaptureAction(String text, int style)
    {
        super(text, style);
        _captureAction = new LeakCaptureHeapDumpAction();
        LBPluginImages.setImageDescriptors(this, "lcl16", "capthdump_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        LeakbotUIPlugin.setHelp(this, LeakbotUIPlugin.makeHelpString("pd_lb_mnu_capture_heap_dump")); //$NON-NLS-1$
    }

    public HeapDumpCaptureAction(String text, ImageDescriptor image)
    {
        super(text, image);
        _captureAction = new LeakCaptureHeapDumpAction();
        LBPluginImages.setImageDescriptors(this, "lcl16", "capthdump_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        LeakbotUIPlugin.setHelp(this, LeakbotUIPlugin.makeHelpString("pd_lb_mnu_capture_heap_dump")); //$NON-NLS-1$
    }
    
    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run()
    {
        // Runs the wrapped action's doAction with the stored objects.
        // In the trace perspective the wrapped action is first pointed at the trace viewer.
    	
        IWorkbenchWindow window = UIPlugin.getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        
        // The wrapped action is aimed at the profiling UIPlugin's viewer only when the trace
        // perspective is active; in any other perspective it keeps the view it already had. The
        // null check on page avoids asking for a perspective when no page is open.
        if( page!=null
                && page.getPerspective().getId().equals("org.eclipse.hyades.trace.internal.ui.tracePerspective") //$NON-NLS-1$
                && _captureAction != null )
        {
            _captureAction.setView(UIPlugin.getDefault().getViewer());
        }

        // A null or empty list skips the capture. Any exception from doAction is printed and
        // swallowed, so run itself never throws it.
        if ( _list != null && _list.size() > 0 ) {
            try {
                _captureAction.doAction(_list);
            }catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * collect the data of all heap dump navigator items in the selection
    * @param selection
    */
   public void setObject(IStructuredSelection selection )
   {
       // An empty selection leaves the previous _list in place. Otherwise a new list is built
       // holding the getData of HeapDumpNavigatorItem entries only; other objects are silently
       // dropped, so the list can end up empty.
       Object[] objects = selection.toArray();
       if ( objects.length > 0 )
       {
    	   _list = new ArrayList();
    	   for ( int i = 0; i < objects.length ; ++i ) {
    		   if (objects [i] instanceof HeapDumpNavigatorItem) {
    			   _list.add(((HeapDumpNavigatorItem)objects[i]).getData());
    		   }
    	   }
       }
   }

   /**
    * get selection object
    * @param selection
    */
   public void setObject(HeapDumpNavigatorItem selection )
   {
       // A null item likewise keeps the earlier list rather than clearing it.
       if ( selection != null )
       {
    	   _list = new ArrayList();
           _list.add(selection.getData());
       }
   }

   public boolean isEnabledFor()
   {
       boolean enabled = true;
       TRCAgent existingAgent = null;

       // This loop stops at the first entry that is not a TRCHeapDumpImpl, or whose agent differs
       // from the first one found. For example, dumps from agents A, A and B return false at the
       // third entry.
       if (_list != null) {
           for ( int i = 0; i < _list.size(); ++i ) {
               Object obj = _list.get(i);
               if (obj instanceof TRCHeapDumpImpl) {
                   TRCHeapDumpImpl heapdump = (TRCHeapDumpImpl) obj;
                   TRCAgent agent = heapdump.getProcess().getAgent();
                   TRCAgentProxyImpl agentProxy =
                                           (TRCAgentProxyImpl)agent.getAgentProxy();
                   if (existingAgent == null) {
                       existingAgent = agent;
                   } else if (!existingAgent.equals(agent)){
                       // Enable the action only if the heap dumps all belong to the same agent.
                       return false;
                   }
               }
               else {
                   return false;
               }
           }
           // Let the capture action decide for the common agent.
           enabled = existingAgent != null && _captureAction.canEnableFor(existingAgent.getAgentProxy());
       } else {
           // With no stored list there is nothing to capture. An empty list also ends up false,
           // because existingAgent stays null.
           enabled = false;
       }

       return enabled;
   }

}
