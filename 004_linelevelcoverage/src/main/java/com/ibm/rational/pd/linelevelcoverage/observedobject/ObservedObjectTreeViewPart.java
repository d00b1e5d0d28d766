/*
 * Shows an observed-object tree in an Eclipse view, with a cover bar drawn to the left of it.
 * createPartControl builds a composite laid out by PrivateLayout, then wires the tree's signals to
 * the cover bar, the tree viewer and this view, and subscribes to SelectionManager signals. Those
 * signals drive updateSelection and refreshView. refreshView reloads the tree from
 * SelectionManager's hierarchy node and restores the previous selection by matching item texts
 * along its path. The context menu and the view's drop-down menu offer an open-source action only
 * when the selected item's first trace node is a TRCMethod or TRCClass. dispose disconnects the
 * SelectionManager signals and then emits sig_disposed.
 */
package com.ibm.rational.pd.linelevelcoverage.observedobject;

import com.ibm.rational.jscrib.signals.Signal;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCContextIds;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;
import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.trace.ui.IDeleteListener;
import org.eclipse.hyades.trace.views.actions.internal.OpenSourceAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

public class ObservedObjectTreeViewPart extends ViewPart implements IDeleteListener {

	
    /**
     * Places the cover bar at the left edge of the composite and the tree viewer in the remaining
     * width; it reads the view's fields, so both must be set before the first layout pass.
     */
    static class PrivateLayout extends Layout 
    {
    	private final ObservedObjectTreeViewPart viewPart;
    		
    	protected PrivateLayout(ObservedObjectTreeViewPart viewPart) {
			super();
			this.viewPart = viewPart;
		}

		/**
		 * Uses the last child's preferred size, which is the tree because createPartControl
		 * creates it after the cover bar, and adds 20 pixels when a cover bar exists; a
		 * 300-pixel-wide tree gives 320.
		 */
		protected Point computeSize(Composite parent, int hint, int hint2, boolean frc) 
        {
        	Control[] children= parent.getChildren();
        	Point p= children[children.length - 1].computeSize(-1, -1, frc);
    		
        	if (viewPart.oocoverbar != null)
        		p.x = p.x + 20;

        	return p;
        }

		protected void layout(Composite parent,boolean flushCache) {
            

			// With a 400x300 client area, a bar width of 16 and a 15-pixel horizontal scroll bar,
			// the bar gets (0,0,16,285) and the tree gets (16,0,384,300), so the bar stops above
			// the tree's scroll bar.
			Rectangle clientArea= parent.getClientArea();
			
			if (viewPart.oocoverbar != null) {
				int hBarHeight = viewPart.ootreeviewer.getHorizontalBarHeight();
				int bw = viewPart.oocoverbar.preferedWidth();
				viewPart.oocoverbar.setBounds(0,0,bw,clientArea.height - hBarHeight);
				viewPart.ootreeviewer.setBounds(bw,0,clientArea.width - bw,clientArea.height);
			} else {
				viewPart.ootreeviewer.setBounds(0,0,clientArea.width,clientArea.height);
			}
		}
   }
    
    public ObservedObjectTreeViewPart() {
    	
        super();
        
        // Registers this instance with the plugin's default instance during construction, before
        // any controls exist.
        LineLevelCoveragePlugin.getDefault().setObservedObject(this);

    }

    /**
     * Both stay null until createPartControl runs; PrivateLayout, setFocus and updateSelection
     * read them.
     */
    private OOTreeViewer   ootreeviewer = null;     
    private OOCoverBar     oocoverbar   = null; 
	private SortingActionGroup group = null;
	private Composite ooparent = null;

    
	/**
	 * Emitted as the last step of dispose, after the SelectionManager slots are disconnected.
	 */
	public Signal sig_disposed = new Signal("disposed()");
	
	public void dispose() 
	{
		LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.dispose()");
		super.dispose();
		
		// disconnect all signals
		SelectionManager.manager().sig_UpdateTraceSelection.disconnect(this);
		SelectionManager.manager().sig_NewHierachySelection.disconnect(this);
		SelectionManager.manager().sig_UpdateTraceContents.disconnect(this);
		
		sig_disposed.emit();
	}


	/**
	 * Emitted by widgetDefaultSelected, which the tree's default-selection signal reaches.
	 */
	public Signal sig_coverageNavigatorDoubleClick = 
		new Signal("coverageNavigatorDoubleClick()"); 	
    public void createPartControl(Composite parent) {

		LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.createPartControl()");
        ooparent = new Composite(parent, SWT.NONE);
	    LineLevelCoveragePlugin.setHelp(parent, LLCContextIds.OBSERVED_OBJECT_VIEW);

	    // The cover bar must be created before the tree so the tree is the last child, which
	    // PrivateLayout.computeSize relies on.
	    ooparent.setLayout(new PrivateLayout(this));
	    		
    	// create the cover bar shown beside the tree
    	oocoverbar = new OOCoverBar(ooparent);
    	
        // now create the observed object tree control
        
        OOTree tree = new OOTree(ooparent);
        
        ootreeviewer = new OOTreeViewer(tree);
    	// Plain and default selections both reach the cover bar and the viewer; only default
    	// selection is also routed to this view.
    	tree.sig_TreeDefaultSelected.connect(oocoverbar,"slot_widgetSelected(org.eclipse.swt.events.SelectionEvent)");
    	tree.sig_TreeSelected.connect(oocoverbar,"slot_widgetSelected(org.eclipse.swt.events.SelectionEvent)");
        
    	tree.sig_TreeDefaultSelected.connect(ootreeviewer,"widgetSelected(org.eclipse.swt.events.SelectionEvent)");
    	tree.sig_TreeSelected.connect(ootreeviewer,"widgetSelected(org.eclipse.swt.events.SelectionEvent)");
    	
    	tree.sig_TreeDefaultSelected.connect(this,"widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)");
    	
    	tree.sig_TreeExpanded.connect(oocoverbar,"slot_treeExpanded(org.eclipse.swt.events.TreeEvent)");
    	tree.sig_TreeCollapsed.connect(oocoverbar,"slot_treeCollapsed(org.eclipse.swt.events.TreeEvent)");
    	
    	tree.sig_PaintTree.connect(oocoverbar,"slot_paintControl(org.eclipse.swt.events.PaintEvent)");
    	tree.sig_VScrollTree.connect(oocoverbar,"slot_verticalScroll(org.eclipse.swt.events.SelectionEvent)");
    	
    	// Gives the bar the tree's background so the two read as one control.
    	oocoverbar.setBackground(ootreeviewer.getTree().getBackground());
    	   
    	oocoverbar.setTree(tree);
        getSite().setSelectionProvider(ootreeviewer);

        // register view for these selections
        SelectionManager.manager().sig_UpdateTraceSelection.connect(this,"updateSelection(java.util.List)");
        SelectionManager.manager().sig_NewHierachySelection.connect(this,"refreshView(org.eclipse.emf.ecore.EObject)");
        SelectionManager.manager().sig_UpdateTraceContents.connect(this,"refreshView(java.util.List)");
        			
		group = new SortingActionGroup(ootreeviewer,oocoverbar);
		// Sorting stays disabled until refreshView is called with a non-null input.
		group.enableActionGroup(false);
		
		registerToolbarActions(getViewSite().getActionBars());
		
		// set the context menu for the tree
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, so contextMenuAboutToShow rebuilds it against
		// the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				contextMenuAboutToShow(manager);
			}
		});
		fMenu = menuMgr.createContextMenu(tree);
		tree.setMenu(fMenu);
		
		
		
    	// display the selected hierarchy
    	EObject hnode = SelectionManager.manager().getHierarchyNode();
    	// Fills the tree at once when a hierarchy node was already chosen before the view opened.
    	if(hnode != null)    		
    	    refreshView(hnode);
    }
    
	
	  /**
	   * Adds the open-source action only when the first selected element is a TreeItem whose
	   * NodeItem has a non-empty trace node list starting with a TRCMethod or TRCClass; the
	   * action's selection holds every trace node of that item, not just the first.
	   */
	  protected void contextMenuAboutToShow(IMenuManager menu) {
		    Object firstElement = ((IStructuredSelection) ootreeviewer.getSelection()).getFirstElement();

		    if (firstElement instanceof TreeItem) {
		    	TreeItem item = (TreeItem) firstElement;
		    	OOTreeViewer.NodeItem nitem = (OOTreeViewer.NodeItem) item.getData();
		    	List snodes = nitem.tracenodes;
				if (snodes != null) {
					Object[] selobjects = snodes.toArray();
					if(selobjects != null && selobjects.length > 0) {
						// get the first trcnode object
						
						// the open source action is only offered for
						// trace nodes of type TRCMethod or TRCClass
						Object o = snodes.get(0);
				    	if(o !=null && 
				    			(o instanceof TRCMethod || o instanceof TRCClass)){
				    		IStructuredSelection ss = null;
				    		ss = new StructuredSelection(selobjects);
				    		
							String stringres = LLCResourceText
									.getString("STR_ASRC_OPEN_SRC");
							OpenSourceAction oaction = new OpenSourceAction(stringres);
							
							oaction.selectionChanged(oaction,ss);
							menu.add(oaction);
												
				    	}
		    		 }
		    		}
		    	}
		   		


		  
		  }  
    /**
     * The sorting actions go on the toolbar once, while the view menu is emptied on each showing
     * and refilled by dropdownMenuAboutToShow, so the items added here only cover the menu's state
     * before it is first shown.
     */
    private void registerToolbarActions(IActionBars actionBars) {
    	
        // Toolbar
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        if (toolBarManager != null) {
            group.contributeToToolBar(toolBarManager);
        }

        // View menu
        IMenuManager viewMenu = actionBars.getMenuManager();
        viewMenu.setRemoveAllWhenShown(true);
        viewMenu.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                dropdownMenuAboutToShow(manager);
            }
        });
        group.addInDropDownMenu(viewMenu); 
        
        viewMenu.add(new Separator());
		String stringres = LLCResourceText.getString("STR_ASRC_OPEN_SRC");
		OpenSourceAction oaction = new OpenSourceAction(stringres); 
		
	    Object firstElement = ((IStructuredSelection) ootreeviewer.getSelection()).getFirstElement();

	    if (firstElement instanceof TreeItem) {
	    	TreeItem item = (TreeItem) firstElement;
	    	OOTreeViewer.NodeItem nitem = (OOTreeViewer.NodeItem) item.getData();
	    	List snodes = nitem.tracenodes;
	    	// A null trace node list gives a null array, which takes the disabled branch below.
	    	Object[] selobjects = snodes != null ? snodes.toArray() : null;
	    	
	    	if(selobjects != null && selobjects.length > 0){
		    	Object o = snodes.get(0);
		    	if(o !=null && 
		    			(o instanceof TRCMethod || o instanceof TRCClass)){
		    		IStructuredSelection ss = null;
		    		ss = new StructuredSelection(selobjects);
		    		
		    			oaction.setEnabled(true);
		    			oaction.selectionChanged(oaction,ss);
				} else 
					// nothing to open, disable action 
					oaction.setEnabled(false);	    		
		    }else 
				// nothing to open, disable action 
				oaction.setEnabled(false);
		} else
			// nothing to open, disable action 
			oaction.setEnabled(false);
		
		viewMenu.add(oaction);
		actionBars.updateActionBars();
    }
    
    /**
     * Adds the sorting actions and the open source action
     * to the pull down menu of the view.
     * 
     * @param manager
     *            Pull down menu of the view.
     */
    protected void dropdownMenuAboutToShow(IMenuManager manager) {
		
    	group.addInDropDownMenu(manager);
		
    	manager.add(new Separator());
		String stringres = LLCResourceText.getString("STR_ASRC_OPEN_SRC");
		// A new action is created each time the menu opens, so its enabled state always reflects
		// the selection at that moment.
		OpenSourceAction oaction = new OpenSourceAction(stringres); 
		
	    Object firstElement = ((IStructuredSelection) ootreeviewer.getSelection()).getFirstElement();

	    if (firstElement instanceof TreeItem) {
	    	TreeItem item = (TreeItem) firstElement;
	    	OOTreeViewer.NodeItem nitem = (OOTreeViewer.NodeItem) item.getData();
	    	List snodes = nitem.tracenodes;
	    	Object[] selobjects = snodes != null ? snodes.toArray() : null;
	    	
	    	if(selobjects != null && selobjects.length > 0){
		    	Object o = snodes.get(0);
		    	if(o !=null && 
		    			(o instanceof TRCMethod || o instanceof TRCClass)){
		    		IStructuredSelection ss = null;
		    		ss = new StructuredSelection(selobjects);
		    		
		    			oaction.setEnabled(true);
		    			oaction.selectionChanged(oaction,ss);
				} else 
					// nothing to open, disable action 
					oaction.setEnabled(false);	    		
		    }else 
				// nothing to open, disable action 
				oaction.setEnabled(false);
		} else
			// nothing to open, disable action 
			oaction.setEnabled(false);
		
		manager.add(oaction);
	}

    
    /**
     * Context menu created from the MenuManager in createPartControl and attached to the tree.
     */
    private Menu fMenu;
    
    
    /**
	 * @see IWorkbenchPart#setFocus()
	 */
    public void setFocus() 
    {
    	// Guards a focus request that arrives before createPartControl has built the viewer.
    	if(ootreeviewer != null)
    	    ootreeviewer.setFocus();
    }
    
    /**
     * Passes a new trace selection to the tree viewer and redraws the cover bar.
     */
    public void updateSelection(List newsel) 
    {
    	LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.updateSelection()");
    	// A null list keeps the viewer's selection, but the cover bar is still redrawn.
    	if(newsel != null) {
	        ootreeviewer.seteSelection(newsel);
    	}
    	if(oocoverbar != null) {
    		if(!oocoverbar.isDisposed())
    		    oocoverbar.redraw();
    	}
    }	

	/**
	 * Walks the item-text path in sels from depth pos downward, taking the first node at each
	 * level whose text matches, expanding and revealing it, and returns the deepest match; for the
	 * path {"pkg","Cls","m()"} with "m()" gone it returns the "Cls" item, and it returns null when
	 * nothing at the top level matches.
	 */
	private TreeItem openTreeToSelection(TreeItem nodes[],Object sels[],int pos) {
		if (pos < sels.length) {
			for(int i=0;i<nodes.length;i++) {
				LineLevelCoveragePlugin.debugMsg(""+pos+"-"+nodes[i].getText());
				if(sels[pos].equals(nodes[i].getText())) {
					ootreeviewer.expandToLevel(nodes[i].getData(),pos);
					ootreeviewer.reveal(nodes[i].getData());
					TreeItem retitem = openTreeToSelection(nodes[i].getItems(),sels,pos+1);
					if (retitem == null) 
						return nodes[i];	
					return retitem;
				}
			}
		}
        return null;
	}
    
	
    /**
     * Reloads the tree from the current hierarchy node and restores
     * the previous selection where possible.
     */
    public void refreshView(EObject newsel) {
    	refreshView((Object)newsel);
    }
    
    public void refreshView(List newsel) {
    	refreshView((Object)newsel);
    }
    
    /**
     * The tree is always reloaded from SelectionManager's hierarchy node; input only decides
     * whether the sorting actions are enabled.
     */
    public void refreshView(Object input) 
    {
    	LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.refreshView()");
    	
    	// Signals can arrive after the tree widget has been disposed; then there is nothing to
    	// refresh.
    	if(ootreeviewer.getControl() == null 
    		|| ootreeviewer.getControl().isDisposed())
    		return;
    	
    	Object sels[] = null;
    	boolean expanded = false;
    	
    	// back up the last selection to restore it
        // after refreshing the tree view
        Tree t = ootreeviewer.getTree();
        if(t != null) {
	    	TreeItem ti[] = t.getSelection();
	    	if(ti != null && ti.length > 0) {
		    	List l = new ArrayList();
		    	// Inserting at index 0 while climbing the parents leaves the list ordered from the
		    	// root down to the selected item, which is the order openTreeToSelection expects.
		    	l.add(0,ti[0].getText());
		    	TreeItem pi = ti[0].getParentItem();
		    	while (pi != null) {
		    		l.add(0,pi.getText());
		    		pi = pi.getParentItem();
		    	}
		    	sels = l.toArray();
		    	expanded = ti[0].getExpanded();
	    	}
        }
    	
    	ootreeviewer.setInput(SelectionManager.manager().getHierarchyNode());
        
    	// Marks the cover bar stale before the refresh so its next paint rebuilds from the new
    	// tree contents.
    	oocoverbar.setNeedRedraw(true);
    	ootreeviewer.refresh();
    	
        // restore the previous selection
    	Tree t2 = ootreeviewer.getTree();
    	TreeItem ti2[] = t2.getItems();
    	
    	// A selection is restored or set only when the first top-level item has children;
    	// otherwise the tree is left without one.
    	if(ti2 != null && ti2.length > 0 && ti2[0].getItems() != null 
    		&& ti2[0].getItems().length > 0) {
    			if (sels != null && sels.length > 0) {
    				TreeItem ti3 = openTreeToSelection(t2.getItems(),sels,0);
    				if (ti3 != null) {
    					
    					// Restores the expansion state the item had before the refresh, overriding
    					// any expansion openTreeToSelection applied to it.
    					ti3.setExpanded(expanded);
        				t2.setSelection(new TreeItem[] {ti3});
    					
    					List snodes = ((OOTreeViewer.NodeItem)ti3.getData()).tracenodes;
    					LineLevelCoveragePlugin.debugMsg("selection preserved: "+(snodes != null ? snodes.get(0) : "<null>"));
    				} else {
        				// When no part of the old path exists any more, the first top-level item
        				// is selected instead.
        				t2.setSelection(new TreeItem[] {ti2[0]});
    				}	
    			} else {
    				t2.setSelection(new TreeItem[] {ti2[0]});
    			}
        }
    	
    	if (input == null)
    		group.enableActionGroup(false);
    	else
    		group.enableActionGroup(true);
    	
    }
    	
       	
    public void deregister(Object input) {
    	LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.deregister()");
    	// Empties only the tree widget; the viewer input and the cover bar are not reset here.
    	ootreeviewer.getTree().removeAll();

    }

	public void widgetDefaultSelected(SelectionEvent e) {
		LineLevelCoveragePlugin.debugMsg("ObservedObjectTreeViewPart.widgetDefaultSelected(SelectionEvent)");
		
		// Turns a default selection in the tree (for example a double-click) into the view's
		// public navigator signal.
		sig_coverageNavigatorDoubleClick.emit();
	}

}
